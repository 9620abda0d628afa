/*
 * Immutable outcome pair. Success and failure are derived only from the code.
 */
package com.solsavia.appshare.receiver;

/**
 * Outcome of a billing operation: a response code (0 means success) and a message.
 */
public class OperationResult {
    private final int responseCode;
    private final String message;

    public OperationResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        // Any nonzero code counts as failure, whether positive or negative, such as 1 or -1.
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
