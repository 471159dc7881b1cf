package com.norvezo.chiji.utils;

import java.io.Closeable;

public class IOUtils {

	/** Closes the stream, if any, and swallows what closing throws. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
