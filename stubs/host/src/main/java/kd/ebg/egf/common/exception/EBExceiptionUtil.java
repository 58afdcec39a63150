// Stand-in for the gateway framework's exception factory, written from its callers in this project.
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(Throwable cause) {
        if (cause instanceof EBServiceException) {
            return (EBServiceException) cause;
        }
        return new EBServiceException(cause);
    }

    /** the cause's message follows the given text */
    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message + cause.getMessage(), cause);
    }

    public static EBServiceException serviceException(String errorCode, String message) {
        return new EBServiceException(errorCode, message);
    }

    public static EBPreCheckException preCheckException(String errorCode, String message) {
        return new EBPreCheckException(errorCode, message);
    }

    public static EBPreCheckException preCheckException(String message) {
        return new EBPreCheckException(message);
    }

    public static EBPreCheckException preCheckException(Throwable cause) {
        return new EBPreCheckException(cause);
    }

    /** A failure, unless the cause already says the result is unknown: then that stays. */
    public static RuntimeException payFailException(String message, Throwable cause) {
        if (cause instanceof EBPayUnknownException) {
            return (EBPayUnknownException) cause;
        }
        return new EBServiceException(message, cause);
    }

    public static EBPayUnknownException payUnknownException(String message, Throwable cause) {
        return new EBPayUnknownException(message, cause);
    }

    public static String stackTraceString(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                sb.append("\tat ").append(element).append(System.lineSeparator());
            }
        }
        return sb.toString();
    }
}
