/*
 * Copies bytes between streams and builds on that copy to read files, classpath resources and
 * arbitrary streams into strings, and to write strings to files. Every read or write goes through
 * the three-argument writeContentToOutputStream, which copies in 1024-byte chunks. Every path here
 * has it close both streams, so callers must not reuse a stream they pass in.
 */
package com.ibm.jse.util.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileContentManipulationUtil {
	/**
	 * The bytes are decoded with the platform default charset by ByteArrayOutputStream.toString,
	 * and the input stream is closed before this returns.
	 */
	public static String getContent(InputStream in) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeContentToOutputStream(in, out);
		return out.toString();
		
	}
	
	public static String getFileContent(String filepath) throws FileNotFoundException, IOException{
		FileInputStream in = new FileInputStream(filepath);
		return getContent(in) ;
	}
	public static void saveFileContent(String filepath, String content, boolean overWriteExistingFile) throws FileNotFoundException, IOException {
		// getBytes encodes with the platform default charset, the same charset getContent decodes
		// with.
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
		File f = new File(filepath);
		if(overWriteExistingFile)f.delete();
		FileOutputStream out = new FileOutputStream(f);
		writeContentToOutputStream(in, out, true);
	}
	
	
	public static String getFileContentFromFileInClassPath(ClassLoader classloader, String fileLocation) throws IOException {
		InputStream is = classloader.getResourceAsStream(fileLocation);
		return getContent(is);
	}
	
	public static void writeContentToOutputStream(InputStream in, OutputStream out) throws IOException {
		writeContentToOutputStream(in, out, true);
	}
	
	public static void writeContentToOutputStream(InputStream in, OutputStream out, boolean closeStreams) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead = -1;
		try {
			// read returns -1 only at end of stream; with a non-empty buffer it otherwise blocks
			// until at least one byte arrives, so every pass writes real data.
			for( ; (bytesRead = in.read(buffer)) > -1 ; ) {
				out.write(buffer, 0, bytesRead);
			}
		} finally {
			// Closing happens after a complete copy and also when an IOException from read or write
			// ends it.
			if(closeStreams) {
				try {
					in.close();
				} finally {
					out.close();
				}
			}
		}
	}
}
