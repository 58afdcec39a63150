// Stand-in for ICBC's open-platform SDK (com.icbc.api), written from the calls of 010_service: the client's failure.
package com.icbc.api;

public class IcbcApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public IcbcApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
