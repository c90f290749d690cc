package com.ibm.collaboration.realtime.chatwindow.addon;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Several files and folders put into a chat window's send area at once.
 */
public class MultiFilesEmbeddable implements Runnable {

	private final List<FileEmbeddable> _files;
	private ChatWindowHandler _handler;

	public MultiFilesEmbeddable(List<FileEmbeddable> files) {
		_files = files;
	}

	public List<FileEmbeddable> getFileEmbeddables() {
		return _files;
	}

	public ChatWindowHandler getChatWindowHandler() {
		return _handler;
	}

	public void setChatWindowHandler(ChatWindowHandler handler) {
		_handler = handler;
		for (FileEmbeddable f : _files) {
			f.setChatWindowHandler(handler);
		}
	}

	/** The extension of each file (not folder) in the set. */
	public String[] getFileExtension() {
		List<String> exts = new ArrayList<String>();
		for (FileEmbeddable f : _files) {
			for (FileInfo fi : f.getFileInfoList()) {
				if (!fi.IsFolder()) {
					exts.add(fi.getFileExt());
				}
			}
		}
		return exts.toArray(new String[exts.size()]);
	}

	public List<FileInfo> getFileInfoList() {
		List<FileInfo> list = new ArrayList<FileInfo>();
		for (FileEmbeddable f : _files) {
			list.addAll(f.getFileInfoList());
		}
		return list;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (FileEmbeddable f : _files) {
			sb.append(sb.length() > 0 ? ", " : "").append(f.getShowName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	public void run() {
	}
}
