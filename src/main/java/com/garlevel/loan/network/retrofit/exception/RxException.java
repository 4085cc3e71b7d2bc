package com.garlevel.loan.network.retrofit.exception;

/**
 * The single network error type. Its code is an HTTP status or an
 * {@link RxExceptionHandler.ERROR} value; its message is the text shown to the user.
 */
public class RxException extends RuntimeException {

    private int code;
    private String message;
    private boolean showToast = true;

    public RxException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public RxException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }
}
