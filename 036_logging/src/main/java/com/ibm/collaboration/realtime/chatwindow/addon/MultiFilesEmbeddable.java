package com.ibm.collaboration.realtime.chatwindow.addon;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Several files and folders put into a chat window's send area at once.
 */
public class MultiFilesEmbeddable implements Runnable {

	private final List<FileEmbeddable> _files;
	private ChatWindowHandler _handler;

	/** Takes the file embeddables of the list as it is now; other entries (null ones) are left out. */
	public MultiFilesEmbeddable(List<?> files) {
		_files = new ArrayList<FileEmbeddable>();
		for (Object o : files) {
			if (o instanceof FileEmbeddable) {
				_files.add((FileEmbeddable) o);
			}
		}
	}

	public List<FileEmbeddable> getFileEmbeddables() {
		return _files;
	}

	public ChatWindowHandler getChatWindowHandler() {
		return _handler;
	}

	public ImChatWindowHandler getImChatWindowHandler() {
		return (ImChatWindowHandler) _handler;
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

	/** The files (not folders) of the set, each with its name, path, relative path and size. */
	private List<FileInfo> getFiles() {
		List<FileInfo> files = new ArrayList<FileInfo>();
		for (FileInfo fi : getFileInfoList()) {
			if (!fi.IsFolder()) {
				files.add(fi);
			}
		}
		return files;
	}

	public String[] getFileNames() {
		List<FileInfo> files = getFiles();
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = files.get(i).getFileName();
		}
		return names;
	}

	public String[] getFilePaths() {
		List<FileInfo> files = getFiles();
		String[] paths = new String[files.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = files.get(i).getFilePath();
		}
		return paths;
	}

	public String[] getRelativePaths() {
		List<FileInfo> files = getFiles();
		String[] paths = new String[files.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = files.get(i).getRelativePath();
		}
		return paths;
	}

	public long[] getFileSizeLong() {
		List<FileInfo> files = getFiles();
		long[] sizes = new long[files.size()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = files.get(i).getFileSize();
		}
		return sizes;
	}

	public String[] getFileSize() {
		long[] sizes = getFileSizeLong();
		String[] strings = new String[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			strings[i] = String.valueOf(sizes[i]);
		}
		return strings;
	}

	public long getTotalSize() {
		long total = 0;
		for (long size : getFileSizeLong()) {
			total += size;
		}
		return total;
	}

	/** The folder each entry sits in, relative to the top folder sent (empty at the top). */
	public String[] getFolderNames() {
		List<FileInfo> infos = getFileInfoList();
		String[] names = new String[infos.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = infos.get(i).getFolderName();
		}
		return names;
	}

	/** The names shown for the top-level files and folders sent. */
	public String[] getShowNames() {
		String[] names = new String[_files.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = _files.get(i).getShowName();
		}
		return names;
	}

	public boolean hasFile() {
		for (FileEmbeddable f : _files) {
			if (!f.isFolder()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasFolder() {
		for (FileEmbeddable f : _files) {
			if (f.isFolder()) {
				return true;
			}
		}
		return false;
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
