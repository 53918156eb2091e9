/*
 * Copies one file to another path by streaming it in 8 KB chunks, closing both streams even when a
 * read or write fails.
 */
package com.util.File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileControl {

	/** Copies the file at oldPath to newPath, replacing it. */
	public static void copyFile(String oldPath, String newPath) throws IOException {
		InputStream in = new FileInputStream(oldPath);
		try {
			// The output is opened inside the outer try, so if newPath cannot be opened the input
			// stream is still closed.
			OutputStream out = new FileOutputStream(newPath);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
