// Stand-in for the Cosmic platform's base exception, written from its callers in this project.
package kd.bos.exception;

public class KDException extends RuntimeException {
}
