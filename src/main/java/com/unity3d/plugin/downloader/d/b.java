package com.unity3d.plugin.downloader.d;

/**
 * Checked exception with an optional error message.
 */
public final class b extends Exception {

	/**
	 * Construct an exception with no message.
	 */
	public b() {
		
	}

	/**
	 * Construct an exception with the specified error message.
	 * 
	 * @param message The error message.
	 */
	public b(String message) {
		// Because the class extends Exception, callers must catch or declare it, unlike runtime
		// exceptions.
		super(message);
	}

}
