// Stand-in for the screen-sharing engine of the appshare toolkit (its capturer, codec and peer-to-peer
// host), written from the client's calls: it captures the shared area of this machine's screen about
// once a second and sends each changed region, as a PNG, to the viewers that connect to its socket (on
// every address of the machine, so viewers on other machines too) and give the share's key (one
// line). Each frame: screen width, screen height, x and y of
// the region, length of the PNG (ints), then the PNG.
package com.ibm.sametime.appshare.host;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

public class ScreenHost {

	private static final long PERIOD = 1000;

	private final String key;
	private final ServerSocket server;
	private final List<DataOutputStream> viewers = new CopyOnWriteArrayList<DataOutputStream>();
	private volatile Rectangle area;
	private volatile boolean running = true;
	private final AtomicBoolean whole = new AtomicBoolean(true);

	/** Shares the area x, y, width, height of the screen with the viewers that give the key. */
	public ScreenHost(String key, int x, int y, int width, int height) throws IOException {
		this.key = key;
		area = new Rectangle(x, y, width, height);
		server = new ServerSocket(0, 10);
		start("appshare viewers", new Runnable() {
			public void run() {
				accept();
			}
		});
		start("appshare capture", new Runnable() {
			public void run() {
				capture();
			}
		});
	}

	/**
	 * An address of this machine that viewers on other machines reach: the first IPv4 address (else
	 * another) of an interface that is up and not loopback, link-local ones aside; loopback when
	 * there is none.
	 */
	public String getAddress() {
		InetAddress found = null;
		try {
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nic.isUp() || nic.isLoopback())
					continue;
				for (InetAddress address : Collections.list(nic.getInetAddresses())) {
					if (!address.isLinkLocalAddress() && (found == null || address instanceof Inet4Address && !(found instanceof Inet4Address)))
						found = address;
				}
			}
		} catch (SocketException e) {
			// no interfaces to list: loopback
		}
		return (found != null ? found : InetAddress.getLoopbackAddress()).getHostAddress();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void setArea(int x, int y, int width, int height) {
		area = new Rectangle(x, y, width, height);
		whole.set(true);
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
		}
		for (DataOutputStream out : viewers) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		viewers.clear();
	}

	private void start(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		while (running) {
			try {
				Socket socket = server.accept();
				String given = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
				if (key.equals(given)) {
					viewers.add(new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())));
					whole.set(true); // a new viewer needs the whole screen
				} else {
					socket.close();
				}
			} catch (IOException e) {
				// closed by stop, or a viewer that went away before giving its key
			}
		}
	}

	private void capture() {
		Robot robot;
		try {
			robot = new Robot();
		} catch (AWTException e) {
			stop();
			return;
		}
		int[] last = null;
		while (running) {
			boolean all = whole.getAndSet(false);
			Rectangle shared = area;
			BufferedImage image = robot.createScreenCapture(shared);
			int w = image.getWidth(), h = image.getHeight();
			int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
			Rectangle changed = all || last == null || last.length != pixels.length ? new Rectangle(0, 0, w, h) : changed(last, pixels, w, h);
			last = pixels;
			if (changed != null && !viewers.isEmpty()) {
				send(w, h, changed, image.getSubimage(changed.x, changed.y, changed.width, changed.height));
			}
			try {
				Thread.sleep(PERIOD);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The smallest rectangle holding every pixel that differs; null when none does. */
	private static Rectangle changed(int[] before, int[] now, int w, int h) {
		int minX = w, minY = h, maxX = -1, maxY = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (before[y * w + x] != now[y * w + x]) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = y;
				}
			}
		}
		return maxX < 0 ? null : new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	private void send(int w, int h, Rectangle region, BufferedImage image) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png); //$NON-NLS-1$
		} catch (IOException e) {
			return;
		}
		for (DataOutputStream out : viewers) {
			try {
				out.writeInt(w);
				out.writeInt(h);
				out.writeInt(region.x);
				out.writeInt(region.y);
				out.writeInt(png.size());
				png.writeTo(out);
				out.flush();
			} catch (IOException e) {
				viewers.remove(out); // the viewer left
			}
		}
	}
}
