package com.cydanix.utils;

import java.io.IOException;

public class Base64 {

	/** Decodes standard Base64 text; bad input is reported as an IOException. */
	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
