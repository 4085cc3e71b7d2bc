package com.garlevel.loan.network.retrofit.exception;

/**
 * A reply whose content does not have the expected format, with a code and a message.
 */
public class RxFormatException extends RuntimeException {

    private int code;

    public RxFormatException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
