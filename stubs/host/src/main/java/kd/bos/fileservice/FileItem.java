// Stand-in for the Cosmic platform's file service upload item, written from its callers in this project.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {

    private final String fileName;
    private final String path;
    private final InputStream inputStream;
    private boolean createNewFileWhenExists;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public boolean isCreateNewFileWhenExists() {
        return createNewFileWhenExists;
    }

    public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
        this.createNewFileWhenExists = createNewFileWhenExists;
    }
}
