// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.filetransfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUser;

/**
 * One file sent to or from a partner. The sender offers it; once the partner accepts, the bytes go
 * through the server in pieces and the end is marked.
 */
public class FileTransfer {

	private static final int PIECE = 32 * 1024;
	private final FileTransferComp comp;
	private final String id;
	private final STUser partner;
	private final InputStream in;
	private final String fileName;
	private final String fileDesc;
	private final int fileSize;
	private final List<FileTransferListener> listeners = new CopyOnWriteArrayList<FileTransferListener>();
	private OutputStream out;
	private volatile long transferred;
	private volatile boolean stopped;

	FileTransfer(FileTransferComp comp, String id, STUser partner, InputStream in, String fileName, String fileDesc,
			int fileSize) {
		this.comp = comp;
		this.id = id;
		this.partner = partner;
		this.in = in;
		this.fileName = fileName;
		this.fileDesc = fileDesc;
		this.fileSize = fileSize;
	}

	String getId() {
		return id;
	}

	public STUser getPartner() {
		return partner;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileDesc() {
		return fileDesc;
	}

	public int getFileSize() {
		return fileSize;
	}

	public long getNumOfByteTransferred() {
		return transferred;
	}

	/** Updates come after each piece; the interval is not kept. */
	public void setUpdateInterval(int interval) {
	}

	public void addFileTransferListener(FileTransferListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeFileTransferListener(FileTransferListener listener) {
		listeners.remove(listener);
	}

	/** Offers the file to the partner. */
	public void start() {
		comp.register(this);
		if (!comp.send("FT_OFFER", id, partner.getId().getId(), fileName, fileDesc == null ? "" : fileDesc,
				Integer.toString(fileSize)))
			ended(STError.ST_USER_NOT_ONLINE);
	}

	/** Takes an offered file, writing its bytes to the stream. */
	public void accept(OutputStream outStream) {
		out = outStream;
		comp.send("FT_ACCEPT", id);
		fire(1, 0);
	}

	public void decline(int reason) {
		comp.unregister(this);
		comp.send("FT_DECLINE", id, Integer.toString(reason));
	}

	public void stop() {
		stopped = true;
		comp.send("FT_STOP", id, "0");
		ended(0);
	}

	void ended(int reason) {
		comp.unregister(this);
		close();
		fire(5, reason);
	}

	private void close() {
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void fire(int kind, int reason) {
		FileTransferEvent event = new FileTransferEvent(this, kind, reason);
		for (FileTransferListener l : listeners) {
			switch (kind) {
			case 1:
				l.fileTransferStarted(event);
				break;
			case 2:
				l.bytesTransferredUpdate(event);
				break;
			case 3:
				l.fileTransferCompleted(event);
				break;
			case 4:
				l.fileTransferDeclined(event);
				break;
			default:
				l.fileTransferStopped(event);
			}
		}
	}

	private void sendFile() {
		Thread t = new Thread("file transfer " + id) {
			public void run() {
				byte[] b = new byte[PIECE];
				try {
					int n;
					while (!stopped && (n = in.read(b)) > 0) {
						byte[] piece = new byte[n];
						System.arraycopy(b, 0, piece, 0, n);
						if (!comp.send("FT_DATA", id, Base64.getEncoder().encodeToString(piece)))
							throw new IOException("not connected");
						transferred += n;
						fire(2, 0);
					}
					if (stopped)
						return;
					comp.send("FT_END", id);
					comp.unregister(FileTransfer.this);
					close();
					fire(3, 0);
				} catch (IOException e) {
					comp.send("FT_STOP", id, "1");
					ended(1);
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	void received(String command, String[] a) {
		if ("FT_ACCEPT".equals(command)) {
			fire(1, 0);
			sendFile();
		} else if ("FT_DECLINE".equals(command)) {
			comp.unregister(this);
			close();
			fire(4, Integer.parseInt(a[1]));
		} else if ("FT_FAIL".equals(command) || "FT_STOP".equals(command)) {
			stopped = true;
			ended(Integer.parseInt(a[1]));
		} else if ("FT_DATA".equals(command)) {
			try {
				byte[] piece = Base64.getDecoder().decode(a[1]);
				out.write(piece);
				transferred += piece.length;
				fire(2, 0);
			} catch (IOException e) {
				comp.send("FT_STOP", id, "1");
				ended(1);
			}
		} else if ("FT_END".equals(command)) {
			comp.unregister(this);
			close();
			fire(3, 0);
		}
	}
}
