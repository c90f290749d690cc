package com.ibm.collaboration.realtime.chatwindow.addon;

import java.io.File;

/**
 * One file or folder of a transfer, with its path relative to the top folder sent.
 */
public class FileInfo {

	private final File _file;
	private final String _relativePath;

	public FileInfo(File file, String relativePath) {
		_file = file;
		_relativePath = relativePath;
	}

	public boolean IsFolder() {
		return _file.isDirectory();
	}

	public String getFileName() {
		return _file.getName();
	}

	public String getFilePath() {
		return _file.getAbsolutePath();
	}

	public long getFileSize() {
		return _file.isDirectory() ? 0 : _file.length();
	}

	/** The folder the entry sits in, relative to the top folder sent; empty at the top. */
	public String getFolderName() {
		int slash = _relativePath.lastIndexOf('/');
		return slash < 0 ? "" : _relativePath.substring(0, slash); //$NON-NLS-1$
	}

	public String getRelativePath() {
		return _relativePath;
	}

	public String getFileExt() {
		String name = getFileName();
		int dot = name.lastIndexOf('.');
		return dot < 0 || _file.isDirectory() ? "" : name.substring(dot + 1); //$NON-NLS-1$
	}
}
