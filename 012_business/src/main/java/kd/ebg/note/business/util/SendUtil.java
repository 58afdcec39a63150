/*
 * Sends one request string over a connection built from the inherited AbstractImpl helpers and
 * returns the text received back. Failures while creating or opening the connection are logged and
 * rethrown as a service exception. Failures from getting the output stream onward are logged,
 * stored on the EBContext as a throwable raised after sending, and make the method return null.
 */
package kd.ebg.note.business.util;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

public class SendUtil extends AbstractImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(SendUtil.class);

    public String doBussiness(String data) {
        String responseStr = "";
        try {
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection iConnection = getConnection(connectionFactory);
            openConnection(iConnection);
            try {
                // The output stream stays open while the response is read, and closes only after
                // the receive step.
                try (OutputStream outputStream = getOutputStream(iConnection)) {
                    try {
                        send(outputStream, data);
                    } catch (Throwable e) {
                        logger.error("发送异常：", e);
                        EBContext.getContext().setThrowableAfterSend(e);
                        return null;
                    }
                    try (InputStream inputStream = getInputStream(iConnection)) {
                        responseStr = recv(inputStream);
                    } catch (Throwable e) {
                        logger.error("接收异常：", e);
                        EBContext.getContext().setThrowableAfterSend(e);
                        return null;
                    }
                }
            } catch (Throwable e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Throwable e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return responseStr;
    }
}
