package com.ibm.collaboration.realtime.appshare85tk.peertopeer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Canvas;

import com.lotus.sametime.appshare.viewer.event.STAppShareViewerEvent;

/**
 * Views a share through a direct connection to the host: connects to the host's address and
 * port and sends the share's key, then hands each region of the screen the host sends to the
 * listeners. When the connection can't be made the listeners are told, so the viewer pulls the
 * share from the meeting server instead.
 */
public class ViewerP2P {

	static final Logger logger = Logger.getLogger(ViewerP2P.class.getName());

	private static final int CONNECT_TIMEOUT = 5000;

	private final Canvas canvas;
	private final ListenerList listeners = new ListenerList();
	private final RemoteControlHandler remoteControlHandler = new RemoteControlHandler() {
	};
	private Socket socket = null;
	private boolean remoteControlAllowed = false;
	private boolean remoteControl = false;

	public ViewerP2P(Canvas canvas) {
		this.canvas = canvas;
	}

	public void addViewerListener(ViewerConnectionListener listener) {
		listeners.add(listener);
	}

	public void startViewing(String hostIpAddr, String hostIpName, int portNumber, String key) {
		String host = hostIpAddr != null ? hostIpAddr : hostIpName;
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, portNumber), CONNECT_TIMEOUT);
			OutputStream out = s.getOutputStream();
			out.write((key + "\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			out.flush();
			socket = s;
			final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			Thread reader = new Thread("appshare viewer") { //$NON-NLS-1$
				public void run() {
					receive(in);
				}
			};
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "startViewing: no connection to " + host + ":" + portNumber, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			try {
				s.close();
			} catch (IOException ignored) {
			}
			Object[] all = listeners.getListeners();
			for (int i = 0; i < all.length; i++) {
				((ViewerConnectionListener) all[i]).connectionFailed();
			}
		}
	}

	/**
	 * Each frame: the screen's width and height, the region's x and y, the length of its PNG, the
	 * PNG. A new screen size goes to the listeners first as a size change (5), each region as a
	 * repaint (7).
	 */
	private void receive(DataInputStream in) {
		int width = 0;
		int height = 0;
		try {
			while (true) {
				int w = in.readInt();
				int h = in.readInt();
				int x = in.readInt();
				int y = in.readInt();
				int length = in.readInt();
				// read as the bytes come, so a wrong length allocates no more than was sent
				byte[] png = in.readNBytes(length);
				if (png.length < length) {
					throw new EOFException();
				}
				if (w != width || h != height) {
					width = w;
					height = h;
					STAppShareViewerEvent size = new STAppShareViewerEvent(5, this);
					size.setImageSize(w, h);
					deliver(size);
				}
				ImageData image = new ImageLoader().load(new ByteArrayInputStream(png))[0];
				STAppShareViewerEvent repaint = new STAppShareViewerEvent(7, this);
				repaint.setRepaintImage(image);
				repaint.setRepaintPosition(x, y);
				repaint.setRepaintSize(image.width, image.height);
				deliver(repaint);
			}
		} catch (IOException e) {
			logger.log(Level.FINE, "receive: the share ended", e); //$NON-NLS-1$
		} catch (RuntimeException e) {
			logger.log(Level.FINE, "receive: bad frame", e); //$NON-NLS-1$
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
			deliver(new STAppShareViewerEvent(3, this)); // the host is gone
		}
	}

	private void deliver(STAppShareViewerEvent event) {
		Object[] all = listeners.getListeners();
		for (int i = 0; i < all.length; i++) {
			((ViewerConnectionListener) all[i]).deliver(event);
		}
	}

	public boolean isViewing() {
		return socket != null && !socket.isClosed();
	}

	public void stopViewing() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				logger.log(Level.FINE, "stopViewing", e); //$NON-NLS-1$
			}
			socket = null;
		}
	}

	public void toggleRemoteControlAllowed(boolean allowed) {
		remoteControlAllowed = allowed;
		if (!allowed) {
			remoteControl = false;
		}
	}

	public void toggleRemoteControl(boolean takingControl) {
		remoteControl = takingControl && remoteControlAllowed;
	}

	public RemoteControlHandler getRemoteControlHandler() {
		return remoteControlHandler;
	}
}
