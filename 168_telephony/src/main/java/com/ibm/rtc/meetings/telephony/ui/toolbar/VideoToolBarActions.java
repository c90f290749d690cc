package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionContributionItem;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.Activator;

import java.util.ArrayList;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The Video Toolbar Controller. Manages the toolbar actions and the toolbar
 * itself. Sets and updates the actions on the toolbar.
 */
public class VideoToolBarActions {

	/**
	 * Set to null on dispose; every update method then returns early.
	 */
	private SToolBarManager _videoToolbarManager = null;

	private Composite _parentComp = null;

	private Listener _listener = null;

	private AVControlShelf _shelf = null;

	/**
	 * Chooses RowData plus pack for the full-screen bar, or a styled fixed-height GridData bar
	 * otherwise.
	 */
	private boolean _fullScreen = false;

	/** A collection of all call items */
	private ArrayList<CallActionDescriptor> _videoAddons = new ArrayList<CallActionDescriptor>();

	Color backgroundColor = new Color(Display.getDefault(), 66, 77, 90);
		
	/**
	 * Resolved once at class load, so the Activator must already be running when this class is
	 * first used.
	 */
	private static final String _pluginId = Activator.getDefault().getId();

	/**
	 * Creates the Video Actions for an existing shelf.
	 * 
	 * @param parent
	 * @param shelf
	 * @param fullscreen
	 */	
	public VideoToolBarActions(Composite parent, AVControlShelf shelf,
			boolean fullscreen) {

		this._parentComp = parent;
		this._shelf = shelf;
		this._fullScreen = fullscreen;

		_videoToolbarManager = new SToolBarManager();
	    // appendToGroup in addVideoAction targets this marker id, so the marker must be added
	    // before any action.
	    _videoToolbarManager.add(new GroupMarker("meeting/av/fullscreen"));
	    
		ArrayList<CallActionDescriptor> descs = TelephonyUIPlugin.getDefault().getCallActions();

		for (int i = 0; i < descs.size(); i++) {
			CallActionDescriptor desc = descs.get(i);
			// Only descriptors whose path mentions the full-screen group are kept; addVideoActions
			// re-adds them on every update.
			if (desc.getToolbarPath() != null && desc.getToolbarPath().indexOf("meeting/av/fullscreen") > -1) {
				_videoAddons.add(desc);
				
			}
		}

		// Create the toolbars inside composite
		this.createVideoToolbarArea();

		// Style the toolbar on Mac and Windows
		if (OSUtils.isMac() || OSUtils.isWin32())
			_videoToolbarManager.getControl2().setData("class", "callToolBar");

		// create the toolbar control in the parent
		relayoutToolBar(_parentComp);

		// update
		updateAllVideoActions("text");
		
		// The mouse filter is registered on the display, so it has to be removed when the parent
		// goes away.
		this._parentComp.addDisposeListener( new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				disposeOfResources();
			}
		});
	} // VideoToolBarActions()
	
	
	/**
	 * Create the toolbar items in the applet areas.
	 */
	public void createVideoToolbarArea() {
		
		// Every registered action is offered here; addVideoAction disposes those not on the
		// full-screen path.
		ArrayList<CallActionDescriptor> descs = TelephonyUIPlugin.getDefault().getCallActions();

		// add action buttons to the toolbar
		for (int i=0; i<descs.size(); i++)
			addVideoAction(descs.get(i));
		
		updateAllVideoActions(null);
		this._parentComp.layout();

	} // createVideoToolbarArea()

	public Composite getParentComposite() {
		return _parentComp;
	}

	/**
	 * Add a CallActionContributionItem to the video toolbar manager We pull these
	 * from the registry, so that we can contribute (in the plugin.xml) additional
	 * tools onto the toolbar. We dispose of the item if it's not on the toolbar.
	 */
	private void addVideoAction(CallActionDescriptor desc) {
		// Descriptors that yield no action are skipped.
		CallAction action = desc.getAction(_pluginId);
		if (action != null) {
			// add Action Item to toolbar manager if acts on toolbar
			if (action.getToolbarPath().startsWith("meeting/av/fullscreen")) {

				// to prevent potential duplication
				if (_videoToolbarManager.find(action.getId()) == null) {
					// set the control
					
				    if (_shelf.getSession() != null)
				    	action.setCall(AVController.getController(_shelf.getSession()).getCall());
	
					// The shelf is attached even when there is no session and so no call has been
					// set.
					action.setControl(_shelf);
	
					// confirm action state is up-to-date
					action.doEnablement();
	
					// make the new contribution item for the toolbar
					SActionContributionItem item = new CallActionContributionItem(
							action);
					// Actions with text show their label instead of an icon only.
					if(action.getText() != null)
					    item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
					
					
					// reference the actual toolbar manager from the action
					action.setSToolBarManager(_videoToolbarManager);
					
					// add to the video toolbar manager, after the specific group
					if(action.getToolbarPath().indexOf("meeting/av/fullscreen") > -1) {
                        // find() above keeps repeated calls from adding the same id twice, so
                        // re-adding on each update is harmless.
                        _videoToolbarManager.appendToGroup("meeting/av/fullscreen", item);
					}
				}
			} else {
				// dispose of this action, we won't be using it
				action.dispose();
			}
		}
	}; // addVideoAction()

	/**
	 * Creates the video toolbar within its parent and filters mouse moves
	 * over it.
	 */
	public void relayoutToolBar(Composite parent) {
			
		// The control is created only on the first call; later calls just force an update.
		createToolBar(parent, _videoToolbarManager);
		parent.layout();

		// disable any drop action
		_listener = (Listener) (new Listener() {
			public void handleEvent(Event e) {
				// _videoToolbarManager can be null if display is being shutdown
				if (_videoToolbarManager == null)
					return;
				// A display filter sees events for every widget, so only those for the toolbar
				// itself are touched.
				if (e.widget == _videoToolbarManager.getControl2()) {
					switch (e.type) {
					case SWT.MouseMove:
						// Example: bounds y=0, height=22. Moves with 1 < y < 21 pass, and y <= 1
						// or y >= 21 are cancelled.
						Rectangle bounds = _videoToolbarManager
								.getControl2().getBounds();
						// Let moves inside the toolbar through; cancel those
						// at or beyond its top and bottom edges
						if (e.y > bounds.y + 1
								&& bounds.y + bounds.height - 1 > e.y)
							break;
						// Setting the type to SWT.None stops the event from reaching the toolbar.
						e.type = SWT.None;
					}
				}
			}
		});

		// Filtering at display level catches moves before the toolbar handles them;
		// disposeOfResources removes this listener.
		parent.getDisplay().addFilter(SWT.MouseMove, _listener);
	}; // relayoutToolBar(Composite parent)
	

	/**
	 * Creates the control and adds to parent.
	 * 
	 * @param parent
	 *          the widget to add this control to.
	 * @param manager
	 *          the Toolbar manager to add the SToolBar to.
	 */
	private void createToolBar(Composite parent, SToolBarManager manager) {
		// Create toolbar manager
		if (manager.getControl2() == null) {
			// Create toolbar
			Control c = manager.createControl2(parent);
			// The layout data must match the parent's layout: RowData for the full-screen bar,
			// GridData otherwise.
			if (_fullScreen) {
				// row layout data for the full screen bar
				c.setLayoutData(new RowData());
			}
			else {
				c.setBackground(backgroundColor);
				c.setData("class", "videoToolBar");
				
				GridData layout = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
				// Fills the width but keeps a fixed 22-pixel height.
				layout.heightHint = 22;
				c.setLayoutData(layout);
			}
			
			// A new control gets a normal update; an existing one is forced to refresh.
			manager.update(false);
			
		} else {
			manager.update(true);
		}
	}

	/**
	 * Updates all of the video actions.
	 * 
	 * @param newtext -
	 *          text passed to each item's update, or null.
	 */
	public void updateAllVideoActions(String newtext) {

		// can happen if display is being shutdown
		if (_videoToolbarManager == null)
			return;

		// Add-ons are re-added first so that new actions are also updated in the loop below.
		addVideoActions();
		
		// Iterates a snapshot array; null entries are skipped.
		final IContributionItem[] items = _videoToolbarManager.getItems();
		for (int i = 0; i < items.length; ++i) {
			IContributionItem item = items[i];
			if (item == null)
				continue;

			updateOrRemoveItem(_videoToolbarManager, item, newtext);
		}
		
		_videoToolbarManager.update(true);
		
		if( _videoToolbarManager.getControl2() != null)
			_videoToolbarManager.getControl2().redraw();

	} // updateAllVideoActions()

	/**
	 * Update an action's text on the toolbar, from the item ID
	 * 
	 * @param itemID
	 *          the id of the item to update.
	 * @param newtext
	 *          the new text to display.
	 */
	public void updateVideoAction(String itemID, String newtext) {

		// can happen if display is being shutdown
		if (_videoToolbarManager == null)
			return;

		IContributionItem item = _videoToolbarManager.find(itemID);
		if (item != null) {
			updateOrRemoveItem(_videoToolbarManager, item, newtext);
		}

	} // updateVideoAction

	private void addVideoActions() {
		// can happen if display is being shutdown
		if (_videoToolbarManager == null)
			return;

		for (int i = 0; i < _videoAddons.size(); i++)
			addVideoAction(_videoAddons.get(i));

		// The full-screen bar is repacked after actions are added so its size follows its items.
		if (this._fullScreen) {
			// pack for full screen bar
			_videoToolbarManager.createControl2(_parentComp).pack(true);
		}
	}

	/**
	 * Updates the call, visibility and text of the given contribution item.
	 * 
	 * @param sToolBarManager -
	 *          the toolbar manager
	 * @param item -
	 *          the contribution item
	 * @param newtext -
	 *          the text to set
	 */
	private void updateOrRemoveItem(final SToolBarManager sToolBarManager,
			IContributionItem item, String newtext) {		
		
		if (item instanceof SActionContributionItem) {
												
			IAction action = ((SActionContributionItem) item).getAction();
			// get visibility from the action
			if (action instanceof CallAction) {
				// Update the Item's action call
				if (((CallAction) action).getCall() == null) {
					// The controller's current call is preferred, and the call id lookup is the
					// fallback; with neither, the call stays null.
					if (AVController.getController(_shelf.getSession()).getCall() != null)
						((CallAction) action).setCall(AVController.getController(
								_shelf.getSession()).getCall());
					else if (AVController.getController(_shelf.getSession())
							.getCallId() != null) {							
						((CallAction) action).setCall(CallHandler
								.getCall(AVController.getController(_shelf.getSession())
										.getCallId()));
					}
				}

				// Visibility changes only on a difference, and the toolbar refresh is posted to
				// run after the current pass on the UI thread.
				if (item.isVisible() != ((CallAction) action).isVisible(true)) {
					
					item.setVisible(((CallAction) action).isVisible(true));					
										
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
						public void run() {
							sToolBarManager.update(true);
						}
					});

				}
				// if the item is visible
				if (item.isVisible()) {
					// Update the Item's action call
					if (AVController.getController(_shelf.getSession()).getCall() != null)
						((CallAction) action).setCall(AVController.getController(
								_shelf.getSession()).getCall());
					else if (AVController.getController(_shelf.getSession())
							.getCallId() != null)
						((CallAction) action).setCall(CallHandler
								.getCall(AVController.getController(_shelf.getSession())
										.getCallId()));

					// A null text asks for a plain update.
					if (newtext != null)
						item.update(newtext);
					else
						item.update();
				}					
			}
		}
	}

	/**
	 * Removes the display filter and releases the toolbar manager.
	 */
	private void disposeOfResources() {
		// This must run before _listener is cleared, because removeFilter needs the same listener
		// instance.
		this._parentComp.getDisplay().removeFilter(SWT.MouseMove, _listener);
		backgroundColor.dispose();
		
		// finally, get rid of toolbars; ensures no further updates.
		_videoToolbarManager = null;
		_listener = null;
	}

} // VideoToolBarActions
