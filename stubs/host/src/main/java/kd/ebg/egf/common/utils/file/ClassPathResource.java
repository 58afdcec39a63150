// Stand-in for the gateway framework's class-path resource, written from its callers in this project.
package kd.ebg.egf.common.utils.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ClassPathResource {

    private final String path;

    public ClassPathResource(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public InputStream getInputStream() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        if (in == null) {
            in = ClassPathResource.class.getClassLoader().getResourceAsStream(path);
        }
        if (in == null) {
            throw new FileNotFoundException("class path resource [" + path + "] not found");
        }
        return in;
    }
}
