/*
 * Unchecked SDK exception. The no-argument form uses a fixed default message, and the Exception
 * form keeps only that exception's message.
 */
package com.weldeno.api;

public class WeldeNoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_EXCEPTION = "weldeno_exception";

    public WeldeNoException() {
        super(DEFAULT_EXCEPTION);
    }

    public WeldeNoException(String detailMessage) {
        super(detailMessage);
    }

    public WeldeNoException(Exception e) {
        super(e.getMessage());
    }
}
