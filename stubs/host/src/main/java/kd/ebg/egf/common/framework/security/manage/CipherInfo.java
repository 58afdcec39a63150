// Stand-in for the gateway framework's stored cipher text, written from its callers in this project.
package kd.ebg.egf.common.framework.security.manage;

public class CipherInfo {

    private int cipherVersion;
    private String cipherData;
    private byte[] fileBytes;

    public int getCipherVersion() {
        return cipherVersion;
    }

    public void setCipherVersion(int cipherVersion) {
        this.cipherVersion = cipherVersion;
    }

    public String getCipherData() {
        return cipherData;
    }

    public void setCipherData(String cipherData) {
        this.cipherData = cipherData;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }
}
