package com.talbetor.beautiful.battery.theme.exception;

/**
 * Exception thrown when theme can't be created
 */
public class ThemeCreatorException extends Exception {

	/**
	 * Fixed serial version so serialized instances stay compatible as long as this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -9196311919123521364L;

	public ThemeCreatorException(String msg) {
		super(msg);
	}
}
