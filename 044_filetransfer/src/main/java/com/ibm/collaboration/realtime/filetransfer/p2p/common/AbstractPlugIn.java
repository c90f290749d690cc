package com.ibm.collaboration.realtime.filetransfer.p2p.common;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;

/**
 * Abstract implementation for a plug-in
 * 
 */
public abstract class AbstractPlugIn extends RtcUIPlugin {

	protected Image imageIcon;

	protected String PLUGIN_AUTHOR_EMAIL = "plugin.author@mail.example"; //$NON-NLS-1$

	protected String PLUGIN_AUTHOR_URL = "http://plugin-author.example/"; //$NON-NLS-1$

	protected String PLUGIN_DESCR = ""; //$NON-NLS-1$

	protected Image imageLogo;

	/**
	 * Builds the information event for this plugin.
	 */
	protected void broadcastInfo() {
		MessageEvent me = new MessageEvent(
				MessageEventConstants.PlugInShowWindow);
		me.setSourceID(getId());
		final Hashtable hash = new Hashtable(1);
		hash.put(getAlias(), me);
	}

	/**
	 * Called when the gui (shell) receives a message event.
	 * 
	 * @param me
	 *            the message event received
	 */
	protected void guiHandleMessageEvent(MessageEvent me) {
		if (me.matches(StandardMessageEventConstants.InitializeCommand)) {
			onInitializeCommand(me);
		} else if (me
				.matches(StandardMessageEventConstants.PlugInInitializedAll)) {
			onPlugInInitializedAll(me);
		} else if (me.matches(MessageEventConstants.ShutdownGuiCommand)) {
			onShutdownGuiCommand(me);
		}
	}

	/**
	 * Initializes the gui of this plugin.
	 */
	protected void initWindow() {
		// implemented by sub classes
	}

	/**
	 * Reacts on a {@link StandardMessageEventConstants#InitializeCommand}.
	 * 
	 * @param me
	 */
	protected void onInitializeCommand(MessageEvent me) {
		// implemented by sub classes
	}

	/**
	 * Reacts on a
	 * {@link StandardMessageEventConstants#PlugInInitializedAll}.
	 * 
	 * @param me
	 */
	protected void onPlugInInitializedAll(MessageEvent me) {
		// implemented by sub classes
	}

	/**
	 * Reacts on a {@link MessageEventConstants#ShutdownGuiCommand}.
	 * 
	 * @param me
	 */
	protected void onShutdownGuiCommand(MessageEvent me) {
		// implemented by sub classes
	}

	/**
	 * Shows the window of this plug-in.
	 * 
	 * @param me
	 *            the message event causing the window to be shown
	 */
	public void showWindow(MessageEvent me) {
		// implemented by sub classes
	}

	/**
	 * Centers this plug-ins gui.
	 */
	public void centerWindow() {
		// implemented by sub classes
	}

	/**
	 * Destroys any graphical resources for this plug-in.
	 */
	public void destroy() {
		if (imageIcon != null) {
			imageIcon.dispose();
		}
		if (imageLogo != null) {
			imageLogo.dispose();
		}
	}

	/**
	 * Gets the specified property value or, if not found uses the default
	 * value and saves this as property.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param defaultValue
	 *            the default value to use if there is no property with this
	 *            name
	 * @return the value for the property or the default value, if the property
	 *         was not found
	 */
	public String getProperty(String propertyName, String defaultValue) {
		String result = getProperty(propertyName);
		if (result == null) {
			setProperty(propertyName, defaultValue);
			return defaultValue;
		}
		return result;
	}

	/**
	 * Shows a message as a tipp state balloon.
	 * 
	 * @param caption
	 *            the caption
	 * @param text
	 *            the actual text
	 * @param timeoutSecs
	 *            a timeout in seconds after which the balloon is closed again
	 *            automatically
	 * @param messageType
	 *            the type of the message
	 */
	public void showSystemTrayBalloonTip(String caption, String text,
			int timeoutSecs, int messageType) {
		// implemented by sub classes
	}

	/**
	 * Gets the plugin icon
	 * 
	 * @return the plugin icon
	 */
	public Image getIcon() {
		return imageIcon;
	}

	/**
	 * Whether debugging is turned on.
	 * 
	 * @return true, if debugging is enabled
	 */
	public boolean isDebuggingEnabled() {
		return getProperty("debug", "false").equals("true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Submits a statistics record of a plugin. Does nothing here.
	 * 
	 * @param pluginName
	 *            the name of the plugin
	 * @param statistics
	 *            the statistics data
	 */
	public static void submitStatsRecord(String pluginName, String statistics) {
	}

	public void initialize(MessageProcessor mp) {
	}

}
