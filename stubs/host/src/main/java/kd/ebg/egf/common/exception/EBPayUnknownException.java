// Stand-in for the gateway framework's "result unknown after sending" exception, written from its callers in this project.
// Not an EBServiceException: callers treat EBServiceException as a failure and anything else as an unknown result.
package kd.ebg.egf.common.exception;

public class EBPayUnknownException extends RuntimeException {

    public EBPayUnknownException(String message, Throwable cause) {
        super(message, cause);
    }
}
