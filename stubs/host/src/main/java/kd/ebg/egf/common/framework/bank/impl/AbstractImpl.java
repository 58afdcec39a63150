// Stand-in for the gateway framework's base of every bank class (connection and send/receive steps),
// written from its callers in this project.
package kd.ebg.egf.common.framework.bank.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractImpl {

    private static final Logger logger = LoggerFactory.getLogger(AbstractImpl.class);

    // steps of a bank call, kept in EBContext's process flag
    public static final int PROCESS_PACK = 1;
    public static final int PROCESS_CONNECTION = 2;
    public static final int PROCESS_CONNECTED = 3;
    public static final int PROCESS_PARSE = 4;

    /** A factory for the current bank login, after the bank class's configFactory hook. */
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        return factory;
    }

    /** Hook for a bank class to set the uri, headers, ... of its connection. */
    public void configFactory(ConnectionFactory factory) {
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createExchangeConnection();
    }

    public void openConnection(IConnection connection) {
        connection.openConnection();
    }

    public OutputStream getOutputStream(IConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    public InputStream getInputStream(IConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public void send(OutputStream os, String msg) throws IOException {
        logger.info("send to bank: {}", msg);
        IOUtils.sendFully(os, msg);
    }

    public String recv(InputStream is) throws IOException {
        String msg = IOUtils.readFully(is);
        logger.info("received from bank: {}", msg);
        return msg;
    }

    public void closeInputStreamQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                logger.warn("closing input stream failed", e);
            }
        }
    }

    public void closeOutputStreamQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                logger.warn("closing output stream failed", e);
            }
        }
    }
}
