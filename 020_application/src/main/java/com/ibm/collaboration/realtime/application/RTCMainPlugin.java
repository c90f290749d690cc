/*
 * Acts as the plug-in activator, holding itself in a static field from construction until stop so
 * other code can reach it through getDefault. On start it copies one boolean preference into a
 * static flag. It offers string get and store helpers over the plug-in preferences, and the store
 * helper saves at once. It can log the product build label and show a borderless about window on
 * the UI thread. That window paints a splash image with the build string and closes on any key
 * press or mouse button press.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.ProductVersion;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;

public class RTCMainPlugin extends Plugin
{
	private static RTCMainPlugin plugin;

	/* Property keys for the build information used to construct build labels.
    */
	public static final String PROPERTY_BUILD_DATE  = "build.date";
	public static final String PROPERTY_BUILD_TYPE  = "build.type";
	public static final String VALUE_UNKNOWN        = "unknown";

	/**
	 * False until start has read the preference.
	 */
	public static boolean click2installEnable = false;
	
	public RTCMainPlugin(){
		super();
		
		plugin = this;
	}
	
	public static RTCMainPlugin getDefault(){
		return plugin;
	}

	public void start(BundleContext context) throws Exception{
		super.start(context);
		
		click2installEnable = getPluginPreferences().getBoolean("click2installEnable");
		
	}

	public void stop(BundleContext context) throws Exception{
		super.stop(context);
		
		// After this, getDefault returns null until a new instance is constructed.
		plugin = null;
	}

	/**
	 * Convenience method for external plugins to make it easy to access
	 * preferences.
	 */
	public String getPref(String key){
		return getPluginPreferences().getString(key);
	}
	
	/**
	 * Convenience method for external plugins to make it easy to store values 
	 * in the Preference Store
	 */
	public void storePref(String key, String val){
		// A null value is stored as the empty string, and preferences are saved on every call
		// rather than batched.
		if(val == null){
			val = "";
		}
		getPluginPreferences().setValue(key, val);
		savePluginPreferences();
	}

	protected void logBuildInfo(){
		Logger logger = getLogger();
		// The build label is only fetched and formatted when INFO is enabled on this logger.
		if(logger.isLoggable(Level.INFO)){
			String buildLabel = com.ibm.collaboration.realtime.util.ProductVersion.getBuild();
			logger.log(Level.INFO, NLS.bind(LogMessages.buildLabel, buildLabel));
		}
	}
	
	private static Logger logger;
	private Logger getLogger(){
		// Created on first use and shared by all instances through the static field; it is named
		// after the package, not the class.
		if ( RTCMainPlugin.logger == null ) {
			RTCMainPlugin.logger =  Logger.getLogger(RTCMainPlugin.class.getPackage().getName());
		}
		return RTCMainPlugin.logger ;
	}

	/**
	 * Display the about dialog box
	 */
	public void displayAbout() {
		// syncExec runs the block on the display thread and blocks the caller until the window has
		// been opened, not until it is closed.
		DisplayLoop.getDisplay().syncExec(new Runnable() {
			public void run() {
				// Create and show shell; only the first shell is examined
				final Shell[] shells = DisplayLoop.getDisplay().getShells();
				for (int i = 0; i < shells.length; i++) {
					if (!shells[i].isDisposed()) {
						// A new parentless shell that stays above other windows; the existing
						// shell only decides whether the window is created.
						final Shell st7shell = new Shell(SWT.SHADOW_OUT | SWT.ON_TOP);
						Composite comp = new Composite(st7shell, SWT.NONE);

						st7shell.setLayout(new FillLayout());
						st7shell.setLayoutData(new GridData(GridData.FILL_BOTH));
						st7shell.setText(Messages.about_sametime_dots);
						comp.setLayout(new FillLayout());
						comp.setLayoutData(new GridData(GridData.FILL_BOTH));

						Image temp = null;
						// Mac uses a separate image; both are loaded from this plug-in's images
						// folder through the shared image cache.
						if(OSUtils.isMac()){
							temp = ImageCache.getImage(RTCMainPlugin.this, "images"+File.separator+"ST_About_Box_Mac.png");
						}else{
							temp = ImageCache.getImage(RTCMainPlugin.this, 
										("images" + File.separator + "ST_Splash_Screen_About.png"));
						}
						final Image image = temp;
						
						final String build = com.ibm.collaboration.realtime.util.ProductVersion.getBuild();

						// measure the width of the build string
						Label sizel = new Label(comp, SWT.NONE);
						sizel.setText(NLS.bind(Messages.build, build));
						sizel.pack();
						final int size = sizel.getBounds().width;
						sizel.dispose();
						comp.addPaintListener(new PaintListener() {
							public void paintControl(PaintEvent e) {
								e.gc.drawImage(image, 0, 0);

								// Works on the current font data, capped at 8 points and made
								// plain, so the build text stays small whatever the system font.
								FontData data = e.gc.getFont().getFontData()[0];
								if (data.getHeight() > 8) {
									data.setHeight(8);
								}
								if (SwtUtils.usingHighContrast()) {
									e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
								}
								data.setStyle(SWT.NONE);
								// A new Font is created and disposed on every paint, so it never
								// outlives the drawing call.
								Font font = new Font(null, data);
								e.gc.setFont(font);
								final int eyeballInset = 22;
								// The build text sits 22 pixels in from the left and bottom edges;
								// for a 300 pixel tall image and a 12 pixel text height it is
								// drawn at y = 266.
								final int ycoord = e.gc.textExtent(Messages.build).y;
								// Outside standalone mode only the image is painted.
								if (WorkbenchAdapter.isStandalone()) {
									e.gc.drawText(NLS.bind(Messages.build, build), eyeballInset, image.getBounds().height - eyeballInset - ycoord,
											true);
								}

								font.dispose();
							}
						});
						AboutAdapter adapter = new AboutAdapter(st7shell);
						// The tooltip gets the platform-specific about text, plus the build line
						// only in standalone mode, matching what is painted.
						String toolTipText = new String();
						if(OSUtils.isMac()){
							toolTipText += Messages.about_sametime_mac;
						}else{
							toolTipText += Messages.about_sametime_tooltip;
						}
						if (WorkbenchAdapter.isStandalone()) {
							toolTipText += "\n" + NLS.bind(Messages.build, com.ibm.collaboration.realtime.util.ProductVersion.getBuild());
						}
						comp.setToolTipText(toolTipText);
						comp.addMouseListener(adapter);
						Rectangle rect = image.getBounds();
						// Sizing runs twice: the first setSize lets the client area be measured,
						// then the shell grows by the gap between image and client area so the
						// client area matches the image, e.g. a 400x300 image with a 396x280
						// client area gives a 404x320 shell.
						st7shell.setSize(new Point(rect.width + st7shell.getBorderWidth(), rect.height + st7shell.getBorderWidth()));
						Rectangle shellRect = st7shell.getClientArea();
						st7shell.setSize(new Point(rect.width + (rect.width - shellRect.width), rect.height + (rect.height - shellRect.height)));
						SwtUtils.centerShell(st7shell);
						comp.addKeyListener(adapter);
						st7shell.open();
					}
					// The break ends the loop after the first shell, so if that one is disposed no
					// window opens.
					break;
				}
			}
		});
	}

	/**
	 * AboutAdapter listens for activity on the about dialog(clicks and keys)<br>
	 * and closes the parent dialog
	 */
	private class AboutAdapter implements KeyListener, MouseListener {
		private final Shell parentShell;

		/**
		 * Constuctor
		 * 
		 * @param shell
		 *            the shell which is interested in these events
		 */
		protected AboutAdapter(Shell shell) {
			parentShell = shell;
		}

		public void keyPressed(KeyEvent e) {
			parentShell.close();
		}

		public void keyReleased(KeyEvent e) {
			// do nothing
		}

		public void mouseDoubleClick(MouseEvent e) {
			// do nothing
		}

		public void mouseDown(MouseEvent e) {
			parentShell.close();
		}

		public void mouseUp(MouseEvent e) {
			// do nothing
		}
	}

}
