// Stand-in for the gateway framework's business exception, written from its callers in this project.
package kd.ebg.egf.common.exception;

public class EBServiceException extends RuntimeException {

    private String errorCode;

    public EBServiceException(String message) {
        super(message);
    }

    public EBServiceException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public EBServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBServiceException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
