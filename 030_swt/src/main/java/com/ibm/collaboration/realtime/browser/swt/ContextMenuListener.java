/*
 * Builds the browser's context menu each time it is about to show. It reads the right-click point
 * that BrowserService stored on the widget. It then runs scripts in the page to find the tag of
 * the element under that point, the outer HTML of an image or link there, and any selected HTML.
 * Finally it adds one action per contextmenu listener registered for the resulting tag, placed in
 * the listener's menupath group or in additions.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserEventDescriptor;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.browser.MockEvent;
import com.ibm.collaboration.realtime.browser.MockEventTarget;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.events.Event;

public class ContextMenuListener implements IMenuListener {
	private Browser browser;
	private org.eclipse.swt.browser.Browser swtBrowser;
	
	/**
	 * NLS.bind fills {0} and {1} with the click's X and Y in page units.
	 */
	private static final String GET_ELEMENT_TAG_NAME_SCRIPT = "var element=document.elementFromPoint({0}, {1}); return element.tagName;";
	private static final String GET_ELEMENT_HTML_SCRIPT = "var element=document.elementFromPoint({0}, {1}); return element.outerHTML;";
	/**
	 * Gathers the HTML of every selected range into one string, using window.getSelection where it
	 * exists and document.selection otherwise; yields an empty string when nothing is selected.
	 */
	private static final String GET_SELECTION_SCRIPT = "var html = \"\";" +
			 "if (typeof window.getSelection != \"undefined\") {" +
			 	"var sel = window.getSelection();" +
			 	"if (sel.rangeCount) {" +
			 	"var container = document.createElement(\"div\");" +
			 	"for (var i = 0, len = sel.rangeCount; i < len; ++i) {" +
			 	"container.appendChild(sel.getRangeAt(i).cloneContents());" +
			 	"}" +
			 	"html = container.innerHTML;" +
			 	"}" +
			 	"} else if (typeof document.selection != \"undefined\") {" +
			 	"if (document.selection.type == \"Text\") {" +
			 	"html = document.selection.createRange().htmlText;" +
			 	"}" +
			 	"}" +
			 	"return html;";
	
	ContextMenuListener(Browser browser, org.eclipse.swt.browser.Browser swtBrowser) {
		this.browser = browser;
		this.swtBrowser = swtBrowser;
	}
	
	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// appendToGroup finds groups by name, so these named groups must exist before actions are
		// added; they are re-added on every show because the menu is emptied first.
		manager.add(new Separator("open"));
		manager.add(new Separator("edit"));
		manager.add(new Separator("additions"));
		manager.add(new Separator("end"));

		//Find out where the event happened, and extract any information we need
		int clientX = ((Integer)swtBrowser.getData("clientX")).intValue();
		int clientY = ((Integer)swtBrowser.getData("clientY")).intValue();

		if (OSUtils.isWin32()) {
			// On Win32 the recorded client point is in pixels, while HTML coordinates
			// are in device independent pixels based on 96 DPI.
			// Convert the mouse coordinates back to device independent units.
			double dpi = 96;
			// Example: a click at pixel 150 on a 144 DPI display becomes ceil(150 * 96 / 144) =
			// 100 in page units.
			clientX = (int)Math.ceil((double)clientX * dpi / Display.getCurrent().getDPI().x);
			clientY = (int)Math.ceil((double)clientY * dpi / Display.getCurrent().getDPI().y);
		}
		
		//Find out what element the context menu operation occurred on
		String script = NLS.bind(GET_ELEMENT_TAG_NAME_SCRIPT, clientX, clientY);
		String tagName = (String)swtBrowser.evaluate(script);

		String serializedHTML = "";
		
		// Only images and links have their outer HTML captured; for any other element the event
		// target carries an empty string.
		if (tagName != null && (tagName.equalsIgnoreCase("IMG") || tagName.equalsIgnoreCase("A"))) {
			// Get the HTML of this element
			script = NLS.bind(GET_ELEMENT_HTML_SCRIPT, clientX, clientY);
			serializedHTML = (String)swtBrowser.evaluate(script);
		}
		
		script = GET_SELECTION_SCRIPT;
		String userSelectionText = (String)swtBrowser.evaluate(script);
		
		// A non-empty selection turns the lookup tag into SELECT, so selection items are offered
		// instead of the element's own, except over an image, which keeps IMG.
		if (userSelectionText != null && userSelectionText.length() > 0 &&
				!tagName.equalsIgnoreCase("IMG")) {
			tagName = "SELECT";
		}
		
		BrowserEventDescriptor[] menuListeners = browser.getEventListeners("contextmenu", tagName);
		
		if(menuListeners!=null){
			for(BrowserEventDescriptor evtDesc : menuListeners){
				// Each action gets its own event whose target carries the captured HTML.
				MockEvent evt = new MockEvent(new MockEventTarget(serializedHTML));
				MenuAction action = new MenuAction(evtDesc.getLabel(),evtDesc.getEventListener(browser),evt);
				String menuPath = evtDesc.getProperty("menupath");
				// A descriptor without a menupath property goes into the additions group.
				if(menuPath!=null){
					manager.appendToGroup(menuPath,action);
				}else{
					manager.appendToGroup("additions",action);
				}
			}
		}
	}
	
	/**
	 * Keeps the listener and event fixed when the menu is built; running it passes that event to
	 * the listener, and does nothing when the descriptor resolved no listener.
	 */
	private class MenuAction extends Action {
		BrowserListener listener;
		Event e;
		
		MenuAction(String label, BrowserListener listener, Event e){
			super(label);
			this.listener = listener;
			this.e = e;
		}
		
		@Override
		public void run(){
			if(listener!=null)
				listener.handleEvent(e);
		}
	}

}
