// Stand-in for the gateway framework's request check exception, written from its callers in this project.
package kd.ebg.egf.common.exception;

public class EBPreCheckException extends EBServiceException {

    public EBPreCheckException(String message) {
        super(message);
    }

    public EBPreCheckException(Throwable cause) {
        super(cause);
    }

    public EBPreCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBPreCheckException(String errorCode, String message) {
        super(errorCode, message);
    }
}
