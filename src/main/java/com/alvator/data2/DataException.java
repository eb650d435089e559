package com.alvator.data2;

/** A data source could not be defined, loaded or run. */
public class DataException extends Exception {
	public DataException(String msg) {
		super(msg);
	}

	public DataException(String msg, Throwable cause) {
		super(msg, cause);
	}

	private static final long serialVersionUID = 1L;
}
