// Stand-in for a common agent: its file transfer listener, answering the requests of the file
// transfer wire protocol (com.ibm.esupport.filexfer.casimpl, versions 4000 and 4010) on this
// machine's files.
package com.ibm.tivoli.cas.agent;

import com.ibm.esupport.filexfer.casimpl.DataTransfer;
import com.ibm.esupport.filexfer.casimpl.RemoteException;
import com.ibm.esupport.filexfer.casimpl.RemoteFileInfo;
import com.ibm.esupport.filexfer.casimpl.RemoteFileInfoAuthorizer;
import com.ibm.esupport.filexfer.casimpl.Request;
import com.ibm.esupport.filexfer.casimpl.RequestBrowse;
import com.ibm.esupport.filexfer.casimpl.RequestCancel;
import com.ibm.esupport.filexfer.casimpl.RequestExchangeProps;
import com.ibm.esupport.filexfer.casimpl.RequestFSInfo;
import com.ibm.esupport.filexfer.casimpl.RequestFSInfoV4010;
import com.ibm.esupport.filexfer.casimpl.RequestFileDelete;
import com.ibm.esupport.filexfer.casimpl.RequestFileSize;
import com.ibm.esupport.filexfer.casimpl.RequestGet;
import com.ibm.esupport.filexfer.casimpl.RequestPut;
import com.ibm.esupport.filexfer.casimpl.RequestPutPacket;
import com.ibm.esupport.filexfer.casimpl.Response;
import com.ibm.esupport.filexfer.casimpl.ResponseGetPacket;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One session of the file transfer protocol: requests are answered in the order they come. A
 * browse lists a directory and as many levels below it as the request asks; a get sends the file
 * in packets and ends with an empty one; a put answers with the packet size, takes the packets
 * and ends with true; a file system info request of protocol 4000 is refused as not supported, so
 * that the client exchanges properties and speaks 4010.
 */
public class FileTransferListener implements RemoteFileInfoAuthorizer {

	static final int PACKET_SIZE = 32768;

	private final InputStream in;
	private final OutputStream out;
	private final Map<String, OutputStream> puts = new HashMap<String, OutputStream>();
	private final Map<String, File> putFiles = new HashMap<String, File>();

	public FileTransferListener(InputStream in, OutputStream out) {
		this.in = in;
		this.out = new BufferedOutputStream(out);
	}

	public boolean isAuthorized(String path) {
		return true;
	}

	public void run() throws IOException, ClassNotFoundException {
		try {
			while (true) {
				Request r;
				try {
					r = (Request) DataTransfer.read(in);
				} catch (EOFException e) {
					return;
				}
				answer(r);
				out.flush();
			}
		} finally {
			for (OutputStream o : puts.values()) {
				o.close();
			}
		}
	}

	private void answer(Request r) throws IOException {
		if (r instanceof RequestBrowse) {
			RequestBrowse b = (RequestBrowse) r;
			File f = new File(b.getFileName());
			respond(r, f.exists() ? new RemoteFileInfo(f, b.getRecursion() + 1, this) : notFound(f));
		} else if (r instanceof RequestFileSize) {
			File f = new File(((RequestFileSize) r).getFileName());
			respond(r, f.isFile() ? Long.valueOf(f.length()) : notFound(f));
		} else if (r instanceof RequestFileDelete) {
			Object answer = Boolean.TRUE;
			for (String name : ((RequestFileDelete) r).getFileNames()) {
				File f = new File(name);
				if (!f.exists()) {
					answer = notFound(f);
				} else if (!f.delete()) {
					answer = new RemoteException(RemoteException.ACCESS_DENIED, name);
				}
			}
			respond(r, answer);
		} else if (r instanceof RequestFSInfoV4010) {
			Properties p = new Properties();
			for (String key : new String[] { "os.name", "os.version", "os.arch", "file.separator", "path.separator", "user.home" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				p.setProperty(key, System.getProperty(key));
			}
			StringBuilder roots = new StringBuilder();
			for (File root : File.listRoots()) {
				roots.append(roots.length() == 0 ? "" : System.getProperty("path.separator")).append(root.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			p.setProperty("roots", roots.toString()); //$NON-NLS-1$
			respond(r, p);
		} else if (r instanceof RequestFSInfo) {
			respond(r, new RemoteException(RemoteException.NOTSUPPORTED_EXCEPTION, "protocol 4010")); //$NON-NLS-1$
		} else if (r instanceof RequestExchangeProps) {
			Properties p = new Properties();
			p.setProperty("protocolVersion", Integer.toString(DataTransfer.PROTOCOL_401)); //$NON-NLS-1$
			p.setProperty("minProtocolSupported", Integer.toString(DataTransfer.PROTOCOL_40)); //$NON-NLS-1$
			respond(r, p);
		} else if (r instanceof RequestGet) {
			get((RequestGet) r);
		} else if (r instanceof RequestPut) {
			RequestPut put = (RequestPut) r;
			File f = new File(put.getServerFileName());
			if (f.exists() && !put.getOverWrite()) {
				respond(r, new RemoteException(RemoteException.TARGET_FILE_EXISTS, f.getPath()));
				return;
			}
			if (f.getAbsoluteFile().getParentFile() != null) {
				f.getAbsoluteFile().getParentFile().mkdirs();
			}
			try {
				puts.put(r.getID(), new BufferedOutputStream(new FileOutputStream(f)));
				putFiles.put(r.getID(), f);
				respond(r, Integer.valueOf(PACKET_SIZE));
			} catch (IOException e) {
				respond(r, new RemoteException(RemoteException.ACCESS_DENIED, f.getPath()));
			}
		} else if (r instanceof RequestPutPacket) {
			RequestPutPacket p = (RequestPutPacket) r;
			OutputStream o = puts.get(p.getID());
			if (o == null) {
				return; // cancelled or refused
			}
			if (p.getBuffer().length > 0) {
				o.write(p.getBuffer());
			} else {
				o.close();
				puts.remove(p.getID());
				CommonAgent.log("Received " + putFiles.remove(p.getID())); //$NON-NLS-1$
				respond(r, Boolean.TRUE);
			}
		} else if (r instanceof RequestCancel) {
			String id = ((RequestCancel) r).getIdToCancel();
			OutputStream o = puts.remove(id);
			if (o != null) {
				o.close();
				putFiles.remove(id).delete();
			}
		}
	}

	private void get(RequestGet r) throws IOException {
		File f = new File(r.getServerFileName());
		if (!f.isFile()) {
			respond(r, notFound(f));
			return;
		}
		try (InputStream file = new FileInputStream(f)) {
			byte[] buffer = new byte[PACKET_SIZE];
			for (int n; (n = file.read(buffer)) > 0;) {
				byte[] packet = new byte[n];
				System.arraycopy(buffer, 0, packet, 0, n);
				Response.write(new ResponseGetPacket(r.getID(), packet), out);
			}
		}
		Response.write(new ResponseGetPacket(r.getID()), out);
		CommonAgent.log("Sent " + f); //$NON-NLS-1$
	}

	private static RemoteException notFound(File f) {
		return new RemoteException(RemoteException.FILE_NOT_FOUND, f.getPath());
	}

	private void respond(Request r, Object answer) throws IOException {
		Response.write(new Response(r.getID(), answer), out);
	}
}
