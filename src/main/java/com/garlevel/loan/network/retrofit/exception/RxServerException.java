package com.garlevel.loan.network.retrofit.exception;

/**
 * A business error reported by the server, with the server's code and message.
 */
public class RxServerException extends RuntimeException {

    private int code;

    public RxServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
