/*
 * Signs the operator in with one P1OPME001 exchange. The request is packed, sent over a new
 * exchange connection, and the full reply read back; the reply is then parsed and checked.
 * Transport failures and bank rejections both raise a service exception, each with its own
 * message.
 */
package kd.ebg.note.banks.ccb.ccip.service.news;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;

/**
 * P1OPME001 操作员签到: 以电子银行合约号和操作员代码(报文头)经金蝶前置机签到, 之后的交易才被银行受理
 */
public class LoginUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginUtils.class);

    public static void login() {
        // No paging tag applies to sign-in, so null is passed.
        String reqStr = PackerUtil.toMessage(PackerUtil.packRequest("P1OPME001", null));
        String rspStr;
        try {
            IConnection connection = ConnectionFactory.getInstanceAutoInit().createExchangeConnection();
            connection.openConnection();
            try (OutputStream os = connection.getOutputStream()) {
                IOUtils.sendFully(os, reqStr);
                // The reply is read inside the output stream's try block, so the output side is
                // closed only after the whole response has arrived.
                try (InputStream is = connection.getInputStream()) {
                    rspStr = IOUtils.readFully(is);
                }
            }
        } catch (Exception e) {
            logger.error("签到异常：", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签到失败：%s", "LoginUtils_0",
                    "ebg-note-banks-ccb-ccip"), e.getMessage()), e);
        }
        // Parsing sits outside the try, so a bank rejection is reported with its code and message
        // instead of being logged as a communication error.
        CCBHCBankResponse rsp = CommonParser.getBankResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签到失败，%1$s %2$s。", "LoginUtils_1",
                    "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
    }
}
