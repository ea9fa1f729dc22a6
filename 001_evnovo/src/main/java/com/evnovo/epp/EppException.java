/*
 * Checked exception for proxy failures; EpConnection wraps a failed endpoint connect in it,
 * carrying over the original error's message and cause.
 */
package com.evnovo.epp;

public class EppException extends Exception {

	public EppException() {
	}

	public EppException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public EppException(String message, Throwable cause) {
		super(message, cause);
	}

	public EppException(String message) {
		super(message);
	}

	public EppException(Throwable cause) {
		super(cause);
	}

}
