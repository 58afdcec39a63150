/*
 * Carries one certificate's ID, password, owning customer ID, file name and file content as text,
 * exposed through getters only.
 */
package kd.ebg.note.common.model;

public class CertInfo {
    private String certID;
    private String certPassword;
    private String customID;
    private String fileContent;
    private String fileName;

    public CertInfo() {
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
