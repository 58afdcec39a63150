/*
 * Sends one request string to the bank over a framework connection and returns the bank's reply as
 * a string.
 */
package kd.ebg.note.banks.cib.dc.services;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

public class SendMsg extends AbstractImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(SendMsg.class);

    public String sendAndRecvMsg(String msg) throws Exception {
        ConnectionFactory connectionFactory = getConnectionFactory();
        // The header is set on the factory before the connection is created from it.
        connectionFactory.setHttpHeader("Content-Type", "charset=GBK");
        IConnection connection = getConnection(connectionFactory);
        openConnection(connection);

        OutputStream os = getOutputStream(connection);
        String rsp = null;
        // Failures while opening the connection or getting the output stream happen before this
        // try and reach the caller. Failures while sending or receiving are recorded on the
        // context after send and leave rsp null.
        try {
            logger.info("向银行发送数据------------》" + msg);
            send(os, msg);
            try (InputStream is = getInputStream(connection)) {
                rsp = recv(is);
                logger.info("接收银行响应数据------------》" + rsp);
            }
        } catch (Throwable t) {
            EBContext.getContext().setThrowableAfterSend(t);
        }
        os.close();
        return rsp;
    }
}
