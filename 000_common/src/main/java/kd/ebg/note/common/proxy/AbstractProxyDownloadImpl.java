/*
 * Sends a proxy command to the front-end machine over the current bank login's connection and
 * returns the reply text; subclasses supply the URI, the charset and the step that downloads a
 * file.
 */
package kd.ebg.note.common.proxy;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * 经前置机代理下载银行文件: 子类组装代理指令(JSON), 经当前银行登录的连接发给前置机并取回应答.
 */
public abstract class AbstractProxyDownloadImpl extends AbstractImpl {

    /**
     * 前置机代理下载服务的 URI, 为空时使用连接的默认 URI
     */
    public abstract String getDownloadFile();

    public abstract String getCharSetName();

    /**
     * @return 下载到本地的文件路径
     */
    public abstract String getFileByProxy(String fileId, String fileName);

    public String sendAndRecvMsg(String msg) {
        try {
            ConnectionFactory factory = getConnectionFactory();
            String uri = getDownloadFile();
            // The URI has to be set on the factory before the connection is built from it.
            if (uri != null && !uri.isEmpty()) {
                factory.setUri(uri);
            }
            IConnection conn = getConnection(factory);
            openConnection(conn);
            // The message is fully sent before the reply stream is opened; try-with-resources
            // closes the input stream first, then the output stream.
            try (OutputStream out = getOutputStream(conn)) {
                send(out, msg);
                try (InputStream in = getInputStream(conn)) {
                    return recv(in);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
