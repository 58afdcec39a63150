package kd.ebg.note.common.model;

public class CertInfo {
    private String certID;
    private String certPassword;
    private String customID;
    private String fileContent;
    private String fileName;

    public CertInfo() {
    }

    public CertInfo(String certID, String customID, String fileContent) {
        this.certID = certID;
        this.customID = customID;
        this.fileContent = fileContent;
    }

    public String getCertID() {
        return certID;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public String getCustomID() {
        return customID;
    }

    public String getFileContent() {
        return fileContent;
    }

    public String getFileName() {
        return fileName;
    }
}
