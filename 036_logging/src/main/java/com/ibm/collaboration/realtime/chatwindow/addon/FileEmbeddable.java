package com.ibm.collaboration.realtime.chatwindow.addon;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder put into a chat window's send area. It runs when the text is sent; the
 * parts that embed it say in run what sending it means.
 */
public class FileEmbeddable implements Runnable {

	private final File _file;
	private final boolean _isFolder;
	private ChatWindowHandler _handler;

	public FileEmbeddable(File file) {
		this(file.getAbsolutePath(), file.isDirectory());
	}

	public FileEmbeddable(String path, boolean isFolder) {
		_file = new File(path);
		_isFolder = isFolder;
	}

	public File getFile() {
		return _file;
	}

	public String getFileName() {
		return _file.getName();
	}

	public String getShowName() {
		return _file.getName();
	}

	public boolean isFolder() {
		return _isFolder;
	}

	public ChatWindowHandler getChatWindowHandler() {
		return _handler;
	}

	public void setChatWindowHandler(ChatWindowHandler handler) {
		_handler = handler;
	}

	/** The file itself, or the folder and everything under it, with paths relative to it. */
	public List<FileInfo> getFileInfoList() {
		List<FileInfo> list = new ArrayList<FileInfo>();
		addInfos(_file, _file.getName(), list);
		return list;
	}

	private static void addInfos(File file, String relativePath, List<FileInfo> list) {
		list.add(new FileInfo(file, relativePath));
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				addInfos(child, relativePath + '/' + child.getName(), list);
			}
		}
	}

	public void run() {
	}
}
