// Stand-in for the gateway framework's connection factory, written from its callers in this project.
// Opens real HTTP(S) connections (POST to protocol://ip:port + uri) or plain TCP sockets to the bank login's ip and port.
package kd.ebg.egf.common.framework.communication;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionFactory {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionFactory.class);

    private String ip;
    private String port;
    private String protocol;
    private int timeoutMillis;
    private String uri = "";
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    /** A factory set up from the current bank login's config: ip, exchangePort, exchangeProtocol, timeout (minutes). */
    public static ConnectionFactory getInstanceAutoInit() {
        ConnectionFactory factory = new ConnectionFactory();
        factory.ip = trim(RequestContextUtils.getBankParameterValue("ip"));
        factory.port = trim(RequestContextUtils.getBankParameterValue("exchangePort"));
        String protocol = trim(RequestContextUtils.getBankParameterValue("exchangeProtocol"));
        factory.protocol = protocol.isEmpty() ? "http" : protocol.toLowerCase();
        int minutes = 3;
        String timeout = trim(RequestContextUtils.getBankParameterValue("timeout"));
        if (timeout.matches("\\d+") && Integer.parseInt(timeout) > 0) {
            minutes = Integer.parseInt(timeout);
        }
        factory.timeoutMillis = minutes * 60 * 1000;
        return factory;
    }

    public void setUri(String uri) {
        this.uri = uri == null ? "" : uri;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public IConnection createExchangeConnection() {
        if (ip.isEmpty()) {
            throw EBExceiptionUtil.serviceException("bank login config 'ip' is empty");
        }
        if ("tcp".equals(protocol)) {
            if (!port.matches("\\d+")) {
                throw EBExceiptionUtil.serviceException("bank login config 'exchangePort' is not a port: " + port);
            }
            return new TcpConnection(ip, Integer.parseInt(port), timeoutMillis);
        }
        String address = ip.contains("://") ? ip : protocol + "://" + ip;
        if (!port.isEmpty()) {
            address = address + ":" + port;
        }
        if (!uri.isEmpty() && !uri.startsWith("/")) {
            address = address + "/";
        }
        return new HttpConnection(address + uri, new LinkedHashMap<>(httpHeaders), timeoutMillis);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** POST of the message written to the output stream; the input stream is the answer body. */
    private static class HttpConnection implements IConnection {
        private final String url;
        private final Map<String, String> headers;
        private final int timeoutMillis;
        private HttpURLConnection conn;

        HttpConnection(String url, Map<String, String> headers, int timeoutMillis) {
            this.url = url;
            this.headers = headers;
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        public void openConnection() {
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(timeoutMillis);
                conn.setReadTimeout(timeoutMillis);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                logger.info("http connection to {}", url);
            } catch (IOException e) {
                throw EBExceiptionUtil.serviceException("cannot open connection to " + url, e);
            }
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return conn.getOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + " from " + url);
            }
            return conn.getInputStream();
        }

        @Override
        public void closeConnection() {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Plain socket: the request ends when the client half-closes its output, the answer ends when the server closes. */
    private static class TcpConnection implements IConnection {
        private final String host;
        private final int port;
        private final int timeoutMillis;
        private Socket socket;

        TcpConnection(String host, int port, int timeoutMillis) {
            this.host = host;
            this.port = port;
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        public void openConnection() {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), timeoutMillis);
                socket.setSoTimeout(timeoutMillis);
                logger.info("tcp connection to {}:{}", host, port);
            } catch (IOException e) {
                throw EBExceiptionUtil.serviceException("cannot connect to " + host + ":" + port, e);
            }
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                    endRequest();
                }
            };
        }

        @Override
        public InputStream getInputStream() throws IOException {
            endRequest();
            return socket.getInputStream();
        }

        private void endRequest() throws IOException {
            if (!socket.isClosed() && !socket.isOutputShutdown()) {
                socket.shutdownOutput();
            }
        }

        @Override
        public void closeConnection() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                logger.warn("closing socket failed", e);
            }
        }
    }
}
