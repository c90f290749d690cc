// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.filetransfer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/** The file transfer component: routes the server's transfer messages to the transfers. */
public class FileTransferComp extends STComp implements FileTransferService {

	private static int counter;
	private final List<FileTransferServiceListener> listeners = new CopyOnWriteArrayList<FileTransferServiceListener>();
	private final Map<String, FileTransfer> transfers = new HashMap<String, FileTransfer>();

	public FileTransferComp(STSession session) {
		super(session);
	}

	public void addFileTransferServiceListener(FileTransferServiceListener listener) {
		listeners.add(listener);
	}

	public void removeFileTransferServiceListener(FileTransferServiceListener listener) {
		listeners.remove(listener);
	}

	public FileTransfer createFileTransfer(STUser partner, java.io.InputStream in, String fileName, String fileDesc) {
		String id;
		synchronized (FileTransferComp.class) {
			id = session.getName() + "#ft" + (counter++);
		}
		int size = 0;
		try {
			size = in.available();
		} catch (java.io.IOException e) {
			// size unknown
		}
		return new FileTransfer(this, id, partner, in, fileName, fileDesc, size);
	}

	synchronized void register(FileTransfer ft) {
		transfers.put(ft.getId(), ft);
	}

	synchronized void unregister(FileTransfer ft) {
		transfers.remove(ft.getId());
	}

	boolean send(String... fields) {
		return link().send(fields);
	}

	protected void received(String command, String[] a) {
		if (!command.startsWith("FT_") || a.length == 0)
			return;
		if ("FT_OFFERED".equals(command)) {
			FileTransfer ft = new FileTransfer(this, a[0], new STUser(new STId(a[1], ""), a[2], ""), null, a[3], a[4],
					Integer.parseInt(a[5]));
			register(ft);
			FileTransferEvent event = new FileTransferEvent(ft, 1, 0);
			for (FileTransferServiceListener l : listeners)
				l.FileTransferInitiated(event);
			return;
		}
		FileTransfer ft;
		synchronized (this) {
			ft = transfers.get(a[0]);
		}
		if (ft != null)
			ft.received(command, a);
	}

	protected void loggedOut(int reason) {
		FileTransfer[] open;
		synchronized (this) {
			open = transfers.values().toArray(new FileTransfer[0]);
		}
		for (FileTransfer ft : open)
			ft.ended(reason);
	}
}
