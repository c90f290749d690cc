package com.ibm.collaboration.realtime.appshare85tk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.rtc.meetings.core.AbstractRtc4webController;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.sametime.appshare.host.ScreenHost;
import com.ibm.sametime.appshare.model.WindowData;
import com.lotus.sametime.appshare.viewer.event.STAppShareViewerListener;

/**
 * The meeting session's appshare controller (id "AdvancedAppShareController"): starts, pauses,
 * resumes and stops hosting, keeps what is shared and whether remote control is allowed, and
 * tells the process when hosting starts and stops ({@link #HOSTING_STARTED},
 * {@link #HOSTING_STOPPED} on the shared notification center).
 *
 * The screen-sharing engine captures what is shared and serves it to the room's viewers; the room
 * hears where ("sharingStarted.<key>" in the room's "appshare" map: address, port and key), and the
 * other participants' controllers tell their sessions ("sharingStarted" with an
 * {@link AppshareEvent}, "StoppedHosting").
 * Each share is also the room's {@link AppshareContent}, which the projector shows once it is
 * activated; the share ends when it leaves the projector.
 * Remote control of the desktop is device work this client does not do: the selection service
 * only keeps which window, monitor or frame is selected.
 */
public class AppshareController extends AbstractRtc4webController {

	static final Logger logger = Logger.getLogger(AppshareController.class.getName());

	public static final String ID = "AdvancedAppShareController"; //$NON-NLS-1$
	public static final String HOSTING_STARTED = "hostingStarted"; //$NON-NLS-1$
	public static final String HOSTING_STOPPED = "hostingStopped"; //$NON-NLS-1$
	private static final String APPSHARE_MAP = "appshare"; //$NON-NLS-1$
	private static final String SHARING_STARTED = "sharingStarted"; //$NON-NLS-1$

	private static int hostingCount = 0;

	private final SelectionService selectionService = new SelectionService();
	private final ListenerList appShareListeners = new ListenerList();
	private boolean hosting = false;
	private boolean paused = false;
	private int sharingType = 0;
	private int sharingHandle = 0;
	private boolean remoteControlAllowed = false;
	private boolean takingControl = false;
	private boolean viewerPull = false;
	private ScreenHost screenHost = null;
	private AppshareContent content = null;

	public AppshareController() {
		super(ID);
	}

	/**
	 * The windows that can be shared, as WindowData: the visible, titled windows of this client.
	 * Empty when not called on the display thread.
	 */
	public static List getApplicationsList() {
		List windows = new ArrayList();
		Display display = Display.getCurrent();
		if (display != null) {
			Shell[] shells = display.getShells();
			for (int i = 0; i < shells.length; i++) {
				if (shells[i].isVisible() && shells[i].getText().length() > 0) {
					windows.add(new WindowData(System.identityHashCode(shells[i]), shells[i].getText(), null));
				}
			}
		}
		return windows;
	}

	/**
	 * The monitors of the display, as MonitorInfo; the handle is the monitor's index. Empty when
	 * not called on the display thread.
	 */
	public static List getMonitorsList() {
		List monitors = new ArrayList();
		Display display = Display.getCurrent();
		if (display != null) {
			Monitor primary = display.getPrimaryMonitor();
			Monitor[] all = display.getMonitors();
			for (int i = 0; i < all.length; i++) {
				Rectangle b = all[i].getBounds();
				monitors.add(new MonitorInfo(i, "Monitor " + (i + 1), b.x, b.y, b.x + b.width, //$NON-NLS-1$
						b.y + b.height, all[i].equals(primary)));
			}
		}
		return monitors;
	}

	/**
	 * Whether any controller of this process is hosting.
	 */
	public static synchronized boolean isAnyHosting() {
		return hostingCount > 0;
	}

	public void stop() {
		if (hosting) {
			doStopSharingCommand(true);
		}
		super.stop();
	}

	public NotificationCenter getNotificationCenter() {
		return getSession() == null ? null : super.getNotificationCenter();
	}

	/**
	 * A share of another participant of the room started or stopped. A controller whose session has
	 * ended (an update that arrives after its own share stopped) has no content to change.
	 */
	protected void processUpdate(Update incoming) {
		if (getSession() == null) {
			return;
		}
		for (Iterator it = incoming.getOperationsForContainer(APPSHARE_MAP).iterator(); it.hasNext();) {
			OperationMemento op = (OperationMemento) it.next();
			if (!op.getKey().startsWith(SHARING_STARTED)) {
				continue;
			}
			String[] where = op.getValue().split(","); //$NON-NLS-1$
			if (content != null && content.getId().equals(where[2])) {
				continue; // this controller's own share
			}
			if (op.isChange()) {
				AppshareEvent event = new AppshareEvent(true, where[0], where[0], Integer.parseInt(where[1]), where[2]);
				getSession().getContentController().addContent(new AppshareContent(event, null));
				getNotificationCenter().notify(this, SHARING_STARTED, event);
			} else if (op.isRemove()) {
				getSession().getContentController().removeContent(where[2]);
				getNotificationCenter().notify(this, "StoppedHosting", null); //$NON-NLS-1$
			}
		}
	}

	public SelectionService getSelectionService() {
		return selectionService;
	}

	/**
	 * Start hosting what the properties name: "sharingType" (1 window, 2 monitor, 3 frame) and
	 * "sharingHandle".
	 */
	public void doStartSharingCommand(Properties properties) {
		sharingType = ((Integer) properties.get("sharingType")).intValue(); //$NON-NLS-1$
		sharingHandle = ((Integer) properties.get("sharingHandle")).intValue(); //$NON-NLS-1$
		paused = false;
		if (!hosting) {
			hosting = true;
			synchronized (AppshareController.class) {
				hostingCount++;
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "hosting started: type {0}, handle {1}", new Object[] {sharingType, sharingHandle});
			}
			NotificationCenter.getSharedNotificationCenter().notify(this, HOSTING_STARTED, null);
			if (getSession() != null) {
				startEngine();
			}
		}
	}

	private void startEngine() {
		Rectangle area = sharedArea();
		String key = UUID.randomUUID().toString();
		try {
			screenHost = new ScreenHost(key, area.x, area.y, area.width, area.height);
			content = new AppshareContent(new AppshareEvent(true, screenHost.getAddress(), screenHost.getAddress(), screenHost.getPort(), key), this);
			updateMapEntry(APPSHARE_MAP, SHARING_STARTED + "." + key, screenHost.getAddress() + "," + screenHost.getPort() + "," + key); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			getSession().getContentController().addContent(content);
		} catch (IOException e) {
			logger.log(Level.WARNING, "The screen cannot be shared", e); //$NON-NLS-1$
			doStopSharingCommand(true);
		}
	}

	/**
	 * The room's content of the share hosted now, which the projector shows once it is
	 * activated; null when not hosting.
	 */
	public AppshareContent getContent() {
		return content;
	}

	/**
	 * The window or monitor shared, else the whole screen (frames are not tracked).
	 */
	private Rectangle sharedArea() {
		if (sharingType == 1) {
			final Rectangle[] bounds = new Rectangle[1];
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Shell[] shells = Display.getDefault().getShells();
					for (int i = 0; i < shells.length; i++) {
						if (System.identityHashCode(shells[i]) == sharingHandle) {
							bounds[0] = shells[i].getBounds();
						}
					}
				}
			});
			if (bounds[0] != null) {
				return bounds[0];
			}
		}
		final Rectangle[] area = new Rectangle[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Monitor[] monitors = Display.getDefault().getMonitors();
				area[0] = sharingType == 2 && sharingHandle >= 0 && sharingHandle < monitors.length
						? monitors[sharingHandle].getBounds() : Display.getDefault().getBounds();
			}
		});
		return area[0];
	}

	public void doStopSharingCommand(boolean notify) {
		if (hosting) {
			hosting = false;
			synchronized (AppshareController.class) {
				hostingCount--;
			}
			if (notify) {
				NotificationCenter.getSharedNotificationCenter().notify(this, HOSTING_STOPPED, null);
			}
			if (screenHost != null) {
				screenHost.stop();
				screenHost = null;
				removeMapEntry(APPSHARE_MAP, SHARING_STARTED + "." + content.getId()); //$NON-NLS-1$
			}
			if (content != null) {
				getSession().getContentController().removeContent(content.getId());
				content = null;
			}
		}
	}

	public void pauseHosting(boolean pause) {
		paused = pause;
	}

	public void resumeHosting(int newSharingType, int newHandle) {
		sharingType = newSharingType;
		sharingHandle = newHandle;
		paused = false;
		if (screenHost != null) {
			Rectangle area = sharedArea();
			screenHost.setArea(area.x, area.y, area.width, area.height);
		}
	}

	public boolean isHosting() {
		return hosting && !paused;
	}

	public int getSharingType() {
		return sharingType;
	}

	public int getSharingHandle() {
		return sharingHandle;
	}

	public void toggleRemoteControlAllowed(boolean allowed) {
		remoteControlAllowed = allowed;
	}

	public void addAppShareListener(STAppShareViewerListener listener) {
		appShareListeners.add(listener);
	}

	public void removeAppShareListener(STAppShareViewerListener listener) {
		appShareListeners.remove(listener);
	}

	/**
	 * Viewers pull the shared images from the meeting server from now on.
	 */
	public void activateViewerPull() {
		viewerPull = true;
	}

	public void updateTakingControl(boolean taking) {
		takingControl = taking;
	}

	/**
	 * Keeps which window is selected and brought to front, which monitor is highlighted and the
	 * shared frames made.
	 */
	public static class SelectionService {

		private int selectedWindow = 0;
		private int frontWindow = 0;
		private int highlightedMonitor = -1;
		private int nextFrame = 1;
		private final List frames = new ArrayList();

		public void selectWindow(int handle) {
			selectedWindow = handle;
		}

		public void deselectWindow() {
			selectedWindow = 0;
		}

		public void bringWindowToFront(int handle) {
			frontWindow = handle;
		}

		public void highlightMonitor(int handle, boolean status) {
			highlightedMonitor = status ? handle : -1;
		}

		public void unHighlightMonitor() {
			highlightedMonitor = -1;
		}

		/**
		 * Make a shared frame and return its handle.
		 */
		public synchronized int createSharedFrame(boolean mirror) {
			int handle = -(nextFrame++);
			frames.add(Integer.valueOf(handle));
			return handle;
		}

		public synchronized void deleteSharedFrame(int handle) {
			frames.remove(Integer.valueOf(handle));
		}
	}
}
