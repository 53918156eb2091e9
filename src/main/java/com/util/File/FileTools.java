package com.util.File;

import java.io.File;
import java.io.IOException;

public class FileTools {

	/** Makes the folder dirPath and the file fileName in it when missing; returns that file. */
	public static File getFileDirAndFileName(String dirPath, String fileName) throws IOException {
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dirPath);
		}
		File file = new File(dir, fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
}
