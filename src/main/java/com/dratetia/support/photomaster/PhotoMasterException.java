package com.dratetia.support.photomaster;

/**
 * Error of a photo screen. Codes: 1 camera, 2 no input, 3 permission, 5 other.
 */
public class PhotoMasterException extends Exception {
    /**
     * This should be one of the codes listed above; it is not checked, so any int is accepted.
     */
    private final int code;

    public PhotoMasterException(int code, String message) {
        super(message);
        this.code = code;
    }

    public PhotoMasterException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
