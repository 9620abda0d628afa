/*
 * Checked exception carrying an OperationResult. The code-and-message constructors build one, and
 * every constructor ends in the last one, which takes the exception message from it.
 */
package com.solsavia.appshare.receiver;

public class AppException extends Exception {
	OperationResult error;

	public AppException(int code, String message) {
		this(new OperationResult(code, message));
	}

	public AppException(int code, String message, Exception cause) {
		this(new OperationResult(code, message), cause);
	}

	public AppException(OperationResult err) {
		this(err, null);
	}

	public AppException(OperationResult err, Exception cause) {
		super(err.getMessage(), cause);
		error = err;
	}

	public OperationResult getError() {
		return error;
	}
}
