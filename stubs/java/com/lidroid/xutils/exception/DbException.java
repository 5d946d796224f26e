// Stand-in for xUtils 2.x (com.lidroid.xutils), written from this project's callers.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
