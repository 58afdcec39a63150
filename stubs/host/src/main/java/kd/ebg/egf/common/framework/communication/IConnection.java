// Stand-in for the gateway framework's connection to a bank, written from its callers in this project.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IConnection {

    void openConnection();

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    void closeConnection();
}
