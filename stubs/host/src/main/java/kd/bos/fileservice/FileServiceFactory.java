// Stand-in for the Cosmic platform's file service factory, written from its callers in this project.
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService ATTACHMENT_FILE_SERVICE = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }
}
