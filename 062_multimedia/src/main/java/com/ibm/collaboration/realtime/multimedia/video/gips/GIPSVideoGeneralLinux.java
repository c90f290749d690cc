package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.internal.Platform;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Linux-specific implementation of GIPSVideoGeneral.
 *
 */
public class GIPSVideoGeneralLinux extends GIPSVideoGeneral implements Listener, ControlListener {
	/**
	 * The logger is named after the package, so it shares settings with the other classes there.
	 */
	private final static Logger logger = Logger.getLogger(GIPSVideoGeneralLinux.class.getPackage().getName());
	private final static String CNAME = "GIPSVideoGeneralLinux";
	/**
	 * Path relative to the plugin bundle root. The file is found by FileLocator rather than on
	 * PATH.
	 */
	private final static String NATIVE_PATH_VIDINFO = "os/linux/x86/vidinfo";
	private static final String PROPERTY_ALLOW_NON_UVC_VIDEO = "multimedia.video.gips.allow_nonuvc";
	private static final String UVC_DRIVER_NAME = "uvcvideo";
	private static final String PROPERTY_NAME_DEVICE = "device";
	private static final String PROPERTY_NAME_NAME = "name";
	private static final String PROPERTY_NAME_DRIVER = "driver";

	/**
	 * Stays null if the file is not found or cannot be resolved. getVideoDeviceProperties then
	 * returns null, and every capture device passes the UVC filter.
	 */
	private static String vidinfoPath = null;

	static {
		// Locate the vidinfo executable in the plugin bundle
		try {
			URL url = FileLocator.find(PhonegridPlugin.getDefault().getBundle(), new Path(NATIVE_PATH_VIDINFO), null);
			if (null != url) {
				final String nativePath = FileLocator.resolve(url).getPath();
				vidinfoPath = nativePath;
			}
		}
		catch (Exception e) {
			// A failure here is logged only at FINE.
			logger.logp(Level.FINE, CNAME, "(init)", e.getMessage(), e);
		}
	}

	// used for resize case. These args are used to save canvas and
	// rectangle args taken from the last addLocalRenderer() call.
	private Canvas localCanvas = null;
	/**
	 * Rectangle and canvas from the last addLocalRenderer call, reused by controlResized to re-add
	 * the renderer.
	 */
	private float left = 0f;
	private float top = 0f;
	private float right = 0f;
	private float bottom = 0f;

	/**
	 * Retrieve a collection of video capture devices of type V4l2 and fully supporting the UVC specification. If the system property
	 * "multimedia.video.gips.allow_nonuvc" is assigned the value "true" any available video capture device is returned.
	 * 
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoGeneral#getCaptureDevices()
	 */
	public List getCaptureDevices() throws GIPSVideoException {
		// Filtering is on unless the property equals "true", ignoring case; any other value keeps
		// it on. Enumeration stops at the first null or empty name. Devices without properties or
		// without a driver entry are allowed.
		checkAndInitThread();
		// Use a property to check if non-UVC video devices are acceptable
		boolean filterNonUvcDevices = !System.getProperty(PROPERTY_ALLOW_NON_UVC_VIDEO, Boolean.FALSE.toString()).equalsIgnoreCase(Boolean.TRUE.toString());

		List allowedList = new ArrayList();
		int devNum = 0;
		String nextDevice = GIPSVideoGeneralNative.GIPSVideo_GetCaptureDevice(devNum);
		while (null != nextDevice && nextDevice.length() > 0) {
			boolean isAllowedDev = true;
			Properties deviceProperties = getVideoDeviceProperties(nextDevice);
			// Only check video device properties if they are available
			if (null != deviceProperties) {
				if (logger.isLoggable(Level.INFO)) {
					logger.logp(Level.INFO, CNAME, "getCaptureDevices", deviceProperties.getProperty(PROPERTY_NAME_DEVICE) + ", " + deviceProperties.getProperty(PROPERTY_NAME_DRIVER) + ", " + deviceProperties.getProperty(PROPERTY_NAME_NAME));
				}
				// A driver other than UVC_DRIVER_NAME means the device is not UVC;
				// it is only acceptable if non-UVC devices are allowed
				String videoDriver = deviceProperties.getProperty(PROPERTY_NAME_DRIVER);
				// The driver name must match exactly, case included, to count as UVC.
				if (null != videoDriver && !videoDriver.equals(UVC_DRIVER_NAME)) {
					// Check the filter property
					if (filterNonUvcDevices) {
						isAllowedDev = false;
					}
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "getCaptureDevices", "Device at " + deviceProperties.getProperty(PROPERTY_NAME_DEVICE) + " named \"" + deviceProperties.getProperty(PROPERTY_NAME_NAME) + "\" is not a V4L2 UVC camera");
					}
				}
			}
			if (isAllowedDev) {
				allowedList.add(nextDevice);
			}
			devNum++;
			nextDevice = GIPSVideoGeneralNative.GIPSVideo_GetCaptureDevice(devNum);
		}
		return allowedList;
	}

	/**
	 * Retrieve the video capture devices left out by getCaptureDevices(): non-UVC devices, unless
	 * non-UVC devices are allowed.
	 * 
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoGeneral#getUnsupportedCaptureDevices()
	 */
	public List getUnsupportedCaptureDevices() throws GIPSVideoException {
		// Complement of getCaptureDevices under the same property. It is always empty when non-UVC
		// devices are allowed. vidinfo runs again once per device.
		checkAndInitThread();
		// Use a property to check if non-UVC video devices are acceptable
		boolean filterNonUvcDevices = !System.getProperty(PROPERTY_ALLOW_NON_UVC_VIDEO, Boolean.FALSE.toString()).equalsIgnoreCase(Boolean.TRUE.toString());

		List excludedList = new ArrayList();
		int devNum = 0;
		String nextDevice = GIPSVideoGeneralNative.GIPSVideo_GetCaptureDevice(devNum);
		while (null != nextDevice && nextDevice.length() > 0) {
			boolean isAllowedDev = true;
			Properties deviceProperties = getVideoDeviceProperties(nextDevice);
			// Only check video device properties if they are available
			if (null != deviceProperties) {
				// A driver other than UVC_DRIVER_NAME means the device is not UVC;
				// it is only acceptable if non-UVC devices are allowed
				String videoDriver = deviceProperties.getProperty(PROPERTY_NAME_DRIVER);
				if (null != videoDriver && !videoDriver.equals(UVC_DRIVER_NAME)) {
					// Check the filter property
					if (filterNonUvcDevices) {
						isAllowedDev = false;
					}
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "getUnsupportedCaptureDevices", "Device at " + deviceProperties.getProperty(PROPERTY_NAME_DEVICE) + " named \"" + deviceProperties.getProperty(PROPERTY_NAME_NAME) + "\" is not a V4L2 UVC camera");
					}
				}
			}
			if (!isAllowedDev) {
				excludedList.add(nextDevice);
			}
			devNum++;
			nextDevice = GIPSVideoGeneralNative.GIPSVideo_GetCaptureDevice(devNum);
		}

		return excludedList;
	}
	
	/**
	 * Wrap local renderer - need special handling for gtk-specific handling
	 * for X windows here 
	 */	 
	public void addLocalRenderer(Canvas canvas, int streamIndex, float left,
			float top, float right, float bottom) throws GIPSVideoException {

		int canvasHandle = 0;
		int canvasGtkWidget = 0;
		int canvasOSWindow = 0;
		boolean canvasHandleInvalid = false;

		// Unlike the channel version, the lock is taken even for a null canvas. The finally block
		// releases it on every path.
		Platform.lock.lock();

		try {
			if (canvas != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "addLocalRenderer",
							"canvas handle = " + canvas.handle);
				}

				if (canvas.handle != 0) {
					canvasHandle = canvas.handle;
					// public comments say not to rely on internal stuff, but
					// this is it....
					canvasGtkWidget = OS.GTK_WIDGET_WINDOW(canvasHandle);
					if (logger.isLoggable(Level.FINE)) {
						// Widget geometry is read only when FINE logging is on.
						int x = OS.GTK_WIDGET_X(canvasHandle);
						int y = OS.GTK_WIDGET_Y(canvasHandle);
						int w = OS.GTK_WIDGET_WIDTH(canvasHandle);
						int h = OS.GTK_WIDGET_HEIGHT(canvasHandle);
						logger.logp(Level.FINE, CNAME, "addLocalRenderer",
								"addLocalRenderer: OS -GTK Widget = "
										+ canvasGtkWidget
										+ " (x,y, width, height) is (" + x + ","
										+ y + ", " + w + ", " + h + ")");
					}

					// ...and here. GTK didn't provide it !!!!
					canvasOSWindow = OS.gdk_x11_drawable_get_xid(canvasGtkWidget);
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "addLocalRenderer",
								"addLocalRenderer: OS -X window = "
										+ canvasOSWindow);
					}

				} else {
					canvasHandleInvalid = true;
					logger.logp(Level.SEVERE, CNAME, "addLocalRenderer", NLS.bind(LogMessages.CanvasHandleInvalid, Integer.toString(canvasHandle)));
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "addLocalRenderer",
							"addLocalRenderer: canvas null, OS -X window = "
									+ canvasOSWindow);
				}
				// this is really the same as canvas not disposed cleanup...but
				// since we get canvas as method arg
				// it's possible that we get null here
			}
			// A null canvas passes X window 0 to the native call, the same as the channel
			// renderer.
			if (!canvasHandleInvalid) {
				int ret = GIPSVideoGeneralNative.GIPSVideo_AddLocalRenderer(
						canvasOSWindow, 0, left, top, right, bottom);
				this.left = left;
				this.top = top;
				this.right = right;
				this.bottom = bottom;
				evalResult(ret);
			}

			// add control listener for resize
			if (canvas != null) {

				// The listener is added only for a new canvas. Repeated adds for the same canvas,
				// such as from controlResized, do not register it twice. Listener failures are
				// logged rather than thrown.
				if (canvas != localCanvas && localCanvas != null && !localCanvas.isDisposed()) {
					try {
						localCanvas.removeControlListener(this);
					} catch (Throwable t) {
						logger.logp(Level.SEVERE, CNAME, "addLocalRenderer", t.getMessage(), t);
					}
				}
				if (canvas != localCanvas && !canvas.isDisposed()) {
					try {
						canvas.addControlListener(this);
					} catch (Throwable t) {
						logger.logp(Level.SEVERE, CNAME, "addLocalRenderer", t.getMessage(), t);
					}
				}
			} else if (localCanvas != null && !localCanvas.isDisposed()) {
				try {
					localCanvas.removeControlListener(this);
				} catch (Throwable t) {
					logger.logp(Level.SEVERE, CNAME, "addLocalRenderer", t.getMessage(), t);
				}
			}

			// save current canvas as localCanvas
			localCanvas = canvas;
		} finally {
			Platform.lock.unlock();
		}
	}

	/**
	 * not implemented
	 */
	public void getSnapShot(int streamIndex) throws GIPSVideoException {

	}

	public void handleEvent(Event e) {
		
		if ( logger.isLoggable(Level.FINE) ) {
			logger.logp(Level.FINE, CNAME, "handleEvent", "handle event called local canvas, stopping...");
		}
		try {
			// Stops, then releases the renderer and capture device. An exception from an earlier
			// step skips the later ones.
			stop();
			releaseCurrentLocalRenderer();
			releaseCurrentCaptureDevice();
		} catch (GIPSVideoException e1) {
			e1.printStackTrace();
		}
	}

	public void controlMoved(ControlEvent e) {
		// do nothing, specific reaction is up to higher layer
	}

	/**
	 * Unlike the channel, there is no debounce here. Every resize event queues its own re-add on
	 * the UI thread.
	 */
	public void controlResized(ControlEvent e) {
		
		if ( logger.isLoggable(Level.FINE) ) {
			logger.logp(Level.FINE, CNAME, "controlResized", "local canvas received resize event");
		}
		
		if( localCanvas != null ) {
			try {
				// resize destroys old canvas and creates new one -
				// need to re-add it
				Display display = DisplayLoop.getDisplay();
				if ((display != null) && (!display.isDisposed())) {
					display.asyncExec(new Runnable() {
						public void run() {
							try {
								// The re-add reads localCanvas and the rectangle when the Runnable
								// runs, not when the event arrived.
								addLocalRenderer(localCanvas, 0, left, top, right, bottom);
							} catch (Throwable t) {
								logger.logp(Level.SEVERE, CNAME, "controlResized",
										t.getMessage(), t);
							}
						}
					});														
				}
			}
			catch( Exception ex ) {
				logger.logp(Level.FINE, CNAME, "controlResized", ex.getMessage(), ex);
			}
		}			
	}

	// Helper methods

	/**
	 * Run the video information executable script.
	 * 
	 * @param devicePath
	 *            The device path for the video device to retrieve the properties of. For example "/dev/video0".
	 * @return The properties for the specified device path of video device if they could be retrieved.
	 */
	protected Properties getVideoDeviceProperties(String devicePath) {
		// Returns null when vidinfo cannot be located, exits non-zero, the wait is interrupted, or
		// parsing throws.
		Properties produceSet = null;
		if (null != vidinfoPath) {
			boolean failed = false;
			StringBuffer outputBuffer = new StringBuffer();
			BufferedReader input = null;
			try {
				Process pid = new ProcessBuilder(vidinfoPath, devicePath).start();
				InputStream is = pid.getInputStream();
				input = new BufferedReader(new InputStreamReader(is));
				String line;

				// All output is read before waitFor, so the child cannot block on a full stdout
				// pipe while this thread waits on it.
				while ((line = input.readLine()) != null) {
					outputBuffer.append(line);
					outputBuffer.append("\n");
				}

				input.close();
				// Cleared so the finally block does not close the reader a second time.
				input = null;

				// Wait for the process to end
				try {
					pid.waitFor();
					if (pid.exitValue() != 0) {
						failed = true;

						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, CNAME, "getVideoDeviceProperties", "Command to output process ID failed with exit code " + pid.exitValue());
						}
					}
				} catch (InterruptedException ie) {
					failed = true;
				}

			} catch (Exception e) {
				logger.logp(Level.WARNING, CNAME, "getVideoDeviceProperties", e.getMessage(), e);
			} finally {
				if (null != input) {
					try {
						input.close();
					} catch (IOException ex) {
						// Ignore, best effort to close
					}
				}
			}

			// if process returned OK exit value load properties,
			// otherwise cannot retrieve props
			if (!failed) {
				try {
					produceSet = new Properties();
					// Properties.load on a byte stream decodes ISO 8859-1, so the text is encoded
					// the same way. Lines such as "driver=uvcvideo" become entries read through
					// the device, name and driver keys.
					byte[] outBytes = outputBuffer.toString().getBytes("ISO8859_1");
					produceSet.load(new ByteArrayInputStream(outBytes));

				} catch (Throwable t) {
					produceSet = null;
				}
			}
		}
		return produceSet;
	}
}
