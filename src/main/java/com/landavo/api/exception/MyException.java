package com.landavo.api.exception;

/**
 * Checked error of the API clients; the message is the server's text or the client's own.
 */
public class MyException extends Exception {

    private static final long serialVersionUID = 1L;

    public MyException(String message) {
        super(message);
    }
}
