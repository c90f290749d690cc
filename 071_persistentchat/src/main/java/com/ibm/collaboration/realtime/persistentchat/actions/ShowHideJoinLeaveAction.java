/*
 * A check-box chat window action that shows or hides user-join system messages in the transcript
 * browser. Its checked state is not kept in the action but read from the "showjoinevents" plugin
 * preference each time. Running the action flips that preference, saves it and rewrites the class
 * of the matching transcript divs with JavaScript. A preference-store listener reports a "checked"
 * change whenever the key changes, and a browser progress listener reapplies the current state
 * after every page load. setChatWindowHandler must run before the browser listeners exist, because
 * they hang off the handler's transcript area.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ui.IBrowserChatTranscriptListener;
import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

public class ShowHideJoinLeaveAction extends ChatWindowAction {

	private static final Logger	logger	= Logger.getLogger(ShowHideJoinLeaveAction.class.getName());

	/**
	 * Added in the constructor and removed in dispose, so it lives as long as the action.
	 */
	private IPropertyChangeListener	listener	= new IPropertyChangeListener() {
													public void propertyChange(PropertyChangeEvent event) {
														/*
														 * Refresh the checked state when the
														 * "showjoinevents" preference changes
														 */
														if (logger.isLoggable(Level.FINEST)) {
															logger.log(Level.FINEST, "property to change " + event.getProperty());
														}

														if ("showjoinevents".equals(event.getProperty())) {
															// The old and new values are null because the state
															// lives in the preference, and listeners re-read it
															// through isChecked.
															firePropertyChange("checked", null, null);
														}
													}
												};

	/**
	 * A finished load re-renders the transcript without the hide class, so the current preference
	 * is applied again to each newly loaded page.
	 */
	private ProgressListener		progressListener	= new ProgressListener() {

															public void changed(ProgressEvent event) {

															}

															public void completed(ProgressEvent event) {
																// Queues the work on the SWT UI thread, where
																// browser scripts must run.
																Display.getDefault().asyncExec(new Runnable() {
																	@Override
																	public void run() {
																		applyShowHide(isChecked());
																	}
																});
															}
														};

	/**
	 * Only browserRestored does any work; the cache callbacks are left empty.
	 */
	private IBrowserChatTranscriptListener	browserChatTranscriptListener	= new IBrowserChatTranscriptListener() {
																				public void browserPreCache() {
																				}

																				public void browserCached() {
																				}

																				public void browserRestored() {
																					/*
																					 * Re-register the progress
																					 * listener on the restored
																					 * browser
																					 */
																					registerBrowserListeners();
																				};
																			};

	/**
	 * AS_CHECK_BOX makes the action appear as a toggle whose tick comes from isChecked.
	 */
	public ShowHideJoinLeaveAction() {
		super(IAction.AS_CHECK_BOX);
		ExtPersistentChatPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(listener);
		logger.log(Level.FINEST, "property change listener added");
	}

	/**
	 * Removing before adding keeps a single registration if the handler is set more than once.
	 */
	public void setChatWindowHandler(ChatWindowHandler chatWindowHandler) {
		super.setChatWindowHandler(chatWindowHandler);
		registerBrowserListeners();
		getChatWindowHandlerInternal().getTranscriptArea().removeListener(browserChatTranscriptListener);
		getChatWindowHandlerInternal().getTranscriptArea().addListener(browserChatTranscriptListener);
	};

	/**
	 * Uses the same remove-then-add pattern, and expects the handler, its transcript area and the
	 * browser to be non-null.
	 */
	private void registerBrowserListeners() {
		getChatWindowHandlerInternal().getTranscriptArea().getBrowser().removeProgressListener(progressListener);
		getChatWindowHandlerInternal().getTranscriptArea().getBrowser().addProgressListener(progressListener);
	}

	/**
	 * Applies the new state at once, then stores it, and the preference listener then fires the
	 * "checked" refresh.
	 */
	public void run() {
		boolean bool = isChecked();
		/* toggle the current state and store it in the preferences */
		applyShowHide(!bool);
		// Logs the value from before the toggle.
		logger.log(Level.FINEST, "value of show messages is {0}", Boolean.valueOf(bool));
		ExtPersistentChatPlugin.getDefault().getPluginPreferences().setValue("showjoinevents", !bool);
		// Persists the preference so the choice survives a restart.
		ExtPersistentChatPlugin.getDefault().savePluginPreferences();
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Preferences are set accordingly " + ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("showjoinevents"));
		}

	}

	/**
	 * Every instance reads the same preference, so all chat windows share one setting.
	 */
	public boolean isChecked() {
		return ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("showjoinevents");
	}

	public void dispose() {
		if (ExtPersistentChatPlugin.getDefault() != null && ExtPersistentChatPlugin.getDefault().getPreferenceStore() != null) {
			ExtPersistentChatPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(listener);
		}
		if (getChatWindowHandlerInternal().getTranscriptArea() != null) {
			getChatWindowHandlerInternal().getTranscriptArea().removeListener(browserChatTranscriptListener);
			if (getChatWindowHandlerInternal().getTranscriptArea().getBrowser() != null) {
				getChatWindowHandlerInternal().getTranscriptArea().getBrowser().removeProgressListener(progressListener);
			}
		}
	}

	/**
	 * Returns silently when there is no handler, transcript area or live browser, so callers need
	 * no checks of their own.
	 */
	private void applyShowHide(boolean show) {
		if (getChatWindowHandlerInternal() == null || getChatWindowHandlerInternal().getTranscriptArea() == null)
			return;
		Browser browser = getChatWindowHandlerInternal().getTranscriptArea().getBrowser();
		logger.log(Level.FINEST, "browser value {0}", browser);
		if (browser == null || browser.isDisposed())
			return;
		StringBuilder sb = new StringBuilder();
		// For show=false, a class of "messageBlock system_msg_userjoin" becomes "messageBlock
		// system_msg_userjoin displayNone"; for show=true, the JavaScript string replace removes
		// the first " displayNone" only.
		sb.append("var nodelist = document.getElementsByTagName('div');");// grab
																			// all
																			// div
																			// tags
		sb.append("for(var i=0; i<nodelist.length; i++) {");// loop through tags
		sb.append("var node = nodelist[i], nodeClass = node.getAttributeNode('class');");// grab
																							// the
																							// class
																							// attribute
																							// of
																							// each
																							// div
		sb.append("if(nodeClass != null && nodeClass.value.indexOf('messageBlock') >= 0 && nodeClass.value.indexOf('system_msg_userjoin') >= 0) {");// filter
																																				// elements
																																				// based
																																				// on
																																				// class
		sb.append("var newClass = document.createAttribute('class');");// create
																		// new
																		// attribute
		sb.append(show ? "newClass.nodeValue = nodeClass.nodeValue.replace(' displayNone', '');" : "newClass.nodeValue = nodeClass.nodeValue + ' displayNone';");// add/remove
																												// displayNone
																												// class
		sb.append("node.setAttributeNode(newClass);");// add new attribute to node
		sb.append("}}");// end loop
		// Calls the page's own resize() once the classes have changed.
		sb.append("resize();");
		String js = sb.toString();
		logger.log(Level.FINEST, "js string to execute {0}", js);
		browser.execute(js);
	}
}
