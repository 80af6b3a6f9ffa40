package com.privira;

/** Failure of a request: the status tells network/IO, HTTP status and parse failures apart. */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum EnumException {
		IOException, HttpException, ParseException
	}

	private final EnumException status;

	public AppException(EnumException status, String message) {
		super(message);
		this.status = status;
	}

	public AppException(EnumException status, Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
		this.status = status;
	}

	public EnumException getStatus() {
		return status;
	}
}
