/*
 * Sends one form message to the bank and returns the raw reply. send builds and configures a fresh
 * connection factory on every call, writes the message, reads the full reply and closes the
 * connection once it is open. sendMsg and sendMsgForPay differ only in the exception an
 * IOException becomes.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 招行开放平台(云直连)通讯: 表单报文 POST 到 ip:exchangePort + exchangeUri, 返回银行响应原文.
 */
public class PostUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PostUtil.class);

    /**
     * 各业务类的 configFactory 与此处发送共用的地址和请求头
     */
    public static void configFactory(ConnectionFactory factory) {
        // The business classes call this as well, so messages sent by the framework and messages
        // sent here use the same URI and content type.
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * 查询类报文: 任何异常都抛出
     */
    public static String sendMsg(String msg) {
        try {
            return send(msg);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("与银行通讯异常：%s。", "PostUtil_0",
                    "ebg-note-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    /**
     * 交易类报文: 连上银行之前的异常抛出(未发出, 失败); 开始发送之后的异常结果未知
     */
    public static String sendMsgForPay(String msg) {
        try {
            return send(msg);
        } catch (IOException e) {
            // An IOException from send becomes a pay-unknown exception, which leaves the
            // transaction's outcome undetermined instead of failed.
            throw EBExceiptionUtil.payUnknownException(String.format(ResManager.loadKDString("报文发出后通讯异常，结果未知：%s。", "PostUtil_1",
                    "ebg-note-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    private static String send(String msg) throws IOException {
        // A new factory per call, so no connection state is shared between messages.
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        IConnection connection = factory.createExchangeConnection();
        connection.openConnection();
        try {
            // The request is written in full and its stream closed before the reply stream is
            // opened.
            try (OutputStream os = connection.getOutputStream()) {
                IOUtils.sendFully(os, msg);
            }
            try (InputStream is = connection.getInputStream()) {
                String rsp = IOUtils.readFully(is);
                logger.info("招行返回：{}", rsp);
                return rsp;
            }
        } finally {
            // Runs both on success and on any exception after the connection has opened.
            connection.closeConnection();
        }
    }
}
