package com.norvezo.chiji.utils;

import java.io.File;

public class FileUtils {

	/** Deletes the file, when there is one. */
	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
