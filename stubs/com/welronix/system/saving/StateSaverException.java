// Stand-in for the maker's engine save-state error (com.welronix.system.saving.StateSaverException).
package com.welronix.system.saving;

public class StateSaverException extends Exception {
	public StateSaverException(String message) {
		super(message);
	}

	public StateSaverException(String message, Throwable cause) {
		super(message, cause);
	}
}
