/*
 * Builds and maintains a one-row FormLayout toolbar for the projector: a sharing button area and a
 * stretching label area on the left, nine content tool areas keyed by path and chained right to
 * left from a screen-size area, and a one-pixel separator along the bottom. Viewer-specific
 * contributions are read once from the extension registry and picked by the active content's type.
 * After SessionHandler delivers a session, the registered notification listeners update shared
 * fields (active content and viewer, canPresent, isPresenting, isAnyonePresenting) and queue
 * UI-thread runnables that push this state into the areas. Disposal removes those listeners and
 * frees the colors this class allocated.
 */
package com.ibm.rtc.meetings.projector.ui.toolbar;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.projector.Activator;
import com.ibm.rtc.meetings.projector.ProjectorController;
import com.ibm.rtc.meetings.projector.strings.Messages;
import com.ibm.rtc.meetings.ui.NotificationKeys;
import com.ibm.rtc.meetings.ui.PresentationContribution;
import com.ibm.rtc.meetings.viewer.IViewer;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/*
 * The controls are created upfront, and the ordering + visibility is managed by the toolbar.
 */
public class DiscreteToolbar extends Composite implements DisposeListener, ControlListener
{

	/**
	 * Extension point id that loadViewerControlsExtensions reads viewer-type contribution elements
	 * from.
	 */
	public static String PRESENTATION_INFO_CONTRIBUTIONS = "com.ibm.rtc.meetings.projector.viewerSpecificControls";  //$NON-NLS-1$
	/**
	 * Each path constant is a key into toolAreasByPath and is matched against a contribution's
	 * toolbarPath attribute when contributions are grouped.
	 */
	public static final String APPSHARE_TOOLS_PATH = "appshare";
	public static final String NAVIGATION_TOOLS_PATH = "navigation";
	public static final String HIGHLIGHTER_TOOL_PATH = "highlighterTool";
	public static final String HIGHLIGHTER_COLORS_PATH = "highlighterColors";
	public static final String PEN_TOOL_PATH = "penTool";
	public static final String PEN_COLORS_PATH = "penColors";
	public static final String POINTER_TOOL_PATH = "pointerTool";
	public static final String STROKE_WIDTH_PATH = "strokeWidth";
	public static final String UTILITIES_PATH = "utilities";

	private static final String className = DiscreteToolbar.class.getName();
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Path string to ContentToolArea. It is filled by getContentToolArea and iterated by the
	 * layout and update methods, and HashMap iteration order is unspecified.
	 */
	private Map toolAreasByPath;
	/**
	 * Viewer type string to the list of PresentationContribution objects declared for it, in
	 * declaration order.
	 */
	private Map viewerSpecificContribsByType;
	/**
	 * Set after the first full pass so later calls to loadViewerControlsExtensions return at once.
	 */
	private boolean loadedExtensions;
	/**
	 * Maps a notification key to the listener this toolbar registered for it on the session.
	 */
	private Map sessionListenersByKey = new HashMap();

	/**
	 * Null until sessionCreated runs, and widgetDisposed checks it before removing listeners.
	 */
	private Session session;
	private ProjectorController controller;
	/**
	 * Content the toolbar currently reflects; it is cleared only when the matching ContentInactive
	 * notification arrives.
	 */
	private Content activeContent;
	private IViewer activeViewer;
	
	private SharingButtonArea sharingButtonArea;
	private ProjectorLabelArea projectorLabelArea;
	private ScreenSizeArea screenSizeArea;
	
	private Composite separator;
	
	private Color backgroundColor;
	private Color separatorColor;
	
	/**
	 * True when the session's "present" permission is available to this user.
	 */
	private boolean canPresent;
	/**
	 * True only while the active content reports this user as presenter.
	 */
	private boolean isPresenting;
	/**
	 * True whenever some content is active, whoever presents it.
	 */
	private boolean isAnyonePresenting;
	
	public DiscreteToolbar(Composite parent, int style) {
		super(parent, style);

		toolAreasByPath = new HashMap();
		viewerSpecificContribsByType = new HashMap(10);
		loadedExtensions = false;

		session = null;
		controller = null;
		activeContent = null;
		activeViewer = null;
		
		this.sharingButtonArea = null;
		this.projectorLabelArea = null;
		this.screenSizeArea = null;
		
		this.separator = null;
		
		this.backgroundColor = null;
		this.separatorColor = null;
		
		canPresent = false;
		isPresenting = false;
		isAnyonePresenting = false;

		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "DiscreteToolbar(Constructor)");
		
		// The toolbar listens to itself, so widgetDisposed runs on disposal; the control-listener
		// methods below have empty bodies.
		addDisposeListener(this);
		addControlListener(this);
		
		if (Display.getDefault().getHighContrast())
		{
			// in high contrast mode the LIST background colour is distinct.
			// 
			this.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}
		else
		{
			// Only this branch allocates a Color; the high-contrast branch uses a system color,
			// which must not be disposed, which is why widgetDisposed checks for null.
			this.backgroundColor = new Color(Display.getDefault(), 220, 220, 220);
			this.setBackground(backgroundColor);
		}
		// Children that keep their default background inherit the toolbar's gray or high-contrast
		// background.
		this.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		FormLayout layout = new FormLayout();
		// No margins or spacing, so any gaps between areas come only from the FormAttachment
		// offsets in setupContentToolArea.
		layout.marginWidth = 0;
		layout.spacing = 0;
		setLayout( layout );

		// this will register for the notification for session creation - not using a return value here.
		new SessionHandler(parent.getShell());

		// Order matters: contributions are loaded before any update reads them, and every control
		// exists before layoutUI attaches to it; updateToolbar only queues its work, which runs
		// after the constructor returns.
		loadViewerControlsExtensions();
		createUI();
		layoutUI();
		updateToolbar();
		
		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "DiscreteToolbar(Constructor)");
	}

	/**
	 * @return the sharingButtonArea
	 */
	protected SharingButtonArea getSharingButtonArea() {
		// Lazily created and then reused, so the layout and update code can call the getter
		// repeatedly and get the same widget.
		if (this.sharingButtonArea == null) {
			this.sharingButtonArea = new SharingButtonArea(this);
		}
		return this.sharingButtonArea;
	}

	/**
	 * @return the projectorLabelArea
	 */
	protected ProjectorLabelArea getProjectorLabelArea() {
		if (this.projectorLabelArea == null) {
			this.projectorLabelArea = new ProjectorLabelArea(this);
		}
		return this.projectorLabelArea;
	}

	/**
	 * @return the screenSizeArea
	 */
	protected ScreenSizeArea getScreenSizeArea() {
		if (this.screenSizeArea == null) {
			this.screenSizeArea = new ScreenSizeArea(this);
		}
		return this.screenSizeArea;
	}
	
	/**
	 * @return the separator
	 */
	protected Composite getSeparator() {
		if (this.separator == null) {
			// The separator is created at most once; in both branches a new Color is allocated,
			// even when copying a system color's RGB, so widgetDisposed can dispose separatorColor
			// without telling the cases apart.
			this.separator = new Composite(this, SWT.NONE);
			if (Display.getDefault().getHighContrast())
			{
				// in high contrast mode the list foreground colour is distinct.
				// 
				this.separatorColor = new Color(Display.getDefault(), Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
			}
			else
			{
				this.separatorColor = new Color(Display.getDefault(), 170, 170, 170);
			}
			this.separator.setBackground(this.separatorColor);
		}
		return this.separator;
	}
	
	/**
	 * @return the ContentToolArea corresponding to a given path.  They're created on demand.
	 */
	protected ContentToolArea getContentToolArea(String path) {
		// Any path, even one not among the constants, produces and stores a new area on first
		// request. The path picks its properties: pointer and navigation are button-only; stroke
		// width, pen colors and highlighter colors are drop-downs with an image and tooltip;
		// appshare, highlighter tool, pen tool and utilities use all defaults.
		ContentToolArea result = (ContentToolArea) toolAreasByPath.get(path);
		if (result == null) {
			// create one with specific properties depending on the path
			boolean isDropDown = false; 
			Image image = null;
			String toolTip = null;
			boolean isButtonOnly = false;
			if (path.equals(POINTER_TOOL_PATH) || path.equals(NAVIGATION_TOOLS_PATH)) {
				isButtonOnly = true;
			} else if ( path.equals(STROKE_WIDTH_PATH)) {
				isDropDown = true;
				toolTip = Messages.toolbar_tools_stroke_width_tooltip;
				// Under a bidi (right-to-left) UI a mirrored stroke-width image is used instead.
				if (SwtUtils.isRunningBidiUI()) {
					image = Activator.getDefault().getImage("ST9_whiteboard_stroke_width_rtl.png");	
				} else {
					image = Activator.getDefault().getImage("ST9_whiteboard_stroke_width.png");
				}			}
			else if ( path.equals(PEN_COLORS_PATH)) {
				isDropDown = true;
				toolTip = Messages.toolbar_tools_pen_color_tooltip;
				image = Activator.getDefault().getImage("ST9_dropdown.png");
			} else if (path.equals(HIGHLIGHTER_COLORS_PATH)) {
				isDropDown = true;
				toolTip = Messages.toolbar_tools_highlighter_color_tooltip;
				image = Activator.getDefault().getImage("ST9_dropdown.png");
			}
			result = new ContentToolArea(this, isDropDown, image, toolTip,isButtonOnly);
			toolAreasByPath.put(path, result);
		}
		return result;
	}
	
	/**
	 * Create all the UI items necessary.  This will prevent "null checks" with content areas
	 * that are not visible by default.
	 */
	private void createUI() {
		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "createUI");
		// Forces every area to exist in this fixed creation order, which is also their initial
		// child order in the composite.
		getSharingButtonArea();
		getProjectorLabelArea();
		getContentToolArea(APPSHARE_TOOLS_PATH);
		getContentToolArea(NAVIGATION_TOOLS_PATH);
		getContentToolArea(HIGHLIGHTER_TOOL_PATH);
		getContentToolArea(HIGHLIGHTER_COLORS_PATH);
		getContentToolArea(PEN_TOOL_PATH);
		getContentToolArea(PEN_COLORS_PATH);
		getContentToolArea(STROKE_WIDTH_PATH);
		getContentToolArea(UTILITIES_PATH);
		getContentToolArea(POINTER_TOOL_PATH);
		getScreenSizeArea();
		getSeparator();
		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "createUI");
	}
	
	/*
	 * Place the created UI items at the proper relative positions.
	 */
	private void layoutUI() {
		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "layoutUI");

		FormData sharingButtonData = new FormData();
		// The sharing button is pinned to the left edge and spans from the top down to the
		// separator.
		sharingButtonData.left = new FormAttachment(0, 0);
		sharingButtonData.top = new FormAttachment(0, 0);
		sharingButtonData.bottom = new FormAttachment(getSeparator(), 0);
		getSharingButtonArea().setLayoutData(sharingButtonData);

		FormData labelAreaData = new FormData();
		// Attached on both sides, the label area stretches to fill whatever width lies between the
		// sharing button and the appshare tool area.
		labelAreaData.left = new FormAttachment(getSharingButtonArea(), 0);
		labelAreaData.right = new FormAttachment(getContentToolArea(APPSHARE_TOOLS_PATH), 0);
		labelAreaData.top = new FormAttachment(0, 0);
		labelAreaData.bottom = new FormAttachment(getSeparator(), 0);
		getProjectorLabelArea().setLayoutData(labelAreaData);
		
		// Chains the tool areas right to left: the screen-size area sits at the right edge, the
		// pointer area ends at its left edge, utilities ends at pointer, and so on back to
		// appshare, whose left edge the label area ends at.
		setupContentToolAreas();

		FormData screenSizeAreaData = new FormData();
		screenSizeAreaData.right = new FormAttachment(100, 0);
		screenSizeAreaData.top = new FormAttachment(0, 0);
		screenSizeAreaData.bottom = new FormAttachment(getSeparator(), 0);
		getScreenSizeArea().setLayoutData(screenSizeAreaData);
		
		Iterator iter = toolAreasByPath.values().iterator();
		while(iter.hasNext()) {
			// keep the projector label area beneath every tool area.
			getProjectorLabelArea().moveBelow((ContentToolArea) iter.next());
		}
		// Puts the screen-size area directly above the label area in the z-order, after the loop
		// has left the label area below every tool area whatever the map's iteration order.
		getScreenSizeArea().moveAbove(getProjectorLabelArea());
		
		FormData separatorData = new FormData();
		separatorData.left = new FormAttachment(0, 0);
		separatorData.right = new FormAttachment(100, 0);
		separatorData.bottom = new FormAttachment(100, 0);
		// A one-pixel strip across the full width at the bottom; every other area's bottom edge is
		// attached to its top.
		separatorData.height = 1;
		getSeparator().setLayoutData(separatorData);
		
		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "layoutUI");
	}
	
	/**
	 * Removes every listener that addSessionListener recorded, but only if a session ever arrived,
	 * and then disposes only the colors this class created with new Color.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if (session != null) {
			Iterator iter = sessionListenersByKey.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				session.getNotificationCenter().removeNotificationListener((String) entry.getKey(), (NotificationAdapter) entry.getValue());
			}
			sessionListenersByKey.clear();
		}
		if (separatorColor != null) { separatorColor.dispose(); }
		if (backgroundColor != null) { backgroundColor.dispose(); }
	}
	
	public void controlResized(ControlEvent e) {
		
	}
	
	public void controlMoved(ControlEvent e) {
	}
	
	public void reparented() {
		
	}
	
	private void updateToolbar()
	{
		// Queued with asyncExec, so it can be called from notification callbacks; the widget work
		// runs later on the UI thread, and layout and redraw come last so they see the updated
		// areas.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run() {
				updateSharingButton();
				updatePresentingTitle();
			
				updateToolsAreas();
				updateScreenSizeArea();
			
				layout();
				redraw();
			}
		});
	}
	
	private void updatePresentingStatus() {
		// Unlike updateToolbar, this pushes the presenting flags into every tool area but leaves
		// the screen-size area alone and does not call layout or redraw itself.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				updateSharingButton();
				updatePresentingTitle();
			
				Iterator iter = toolAreasByPath.values().iterator();
				while(iter.hasNext()) {
					ContentToolArea area = (ContentToolArea) iter.next();
					area.setIsPresenting(isPresenting);
					area.setCanPresent(canPresent);
				}
			
				updateToolsAreas();
			}
		});
	}
	
	private void updateSharingButton() {
		getSharingButtonArea().updateSharingButtonArea(canPresent, isPresenting, isAnyonePresenting);
		
	}
	
	private void updatePresentingTitle() {
		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "updatePresentingTitle");
		
		if (!isDisposed()) {
			// A title needs both a viewer and content; otherwise the label is reset to an empty
			// string and no image.
			if ( ( activeViewer != null ) && ( activeContent != null )) {
				getProjectorLabelArea().updateFirstStatusLabel(activeViewer.getStatusLabel(activeContent));
				
				getProjectorLabelArea().updateFirstStatusImage(activeViewer.getStatusUserImage(activeContent));
				
			} else {
				getProjectorLabelArea().updateFirstStatusLabel("");
				getProjectorLabelArea().updateFirstStatusImage(null);	
			}
		}
		
		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "updatePresentingTitle");
	}
	
	/*
	 * Update every content tool area with the action and separator contributions
	 * registered for the active content's type, grouped by toolbar path.
	 */
	private void updateToolsAreas() {
		// Example: with contributions [action path penTool, separator path penTool, label, action
		// with no path], the map becomes {penTool: [action, separator]}. Labels and path-less
		// entries are dropped, and every area whose path has no entry receives a null list.
		Map contributionsByPath = new HashMap();
		ArrayList contributions = null;
		
		if (activeContent != null)
		{
			if (logger.isLoggable(Level.FINER))
				logger.finer("Getting Action Contributions For Content: " + activeContent.getType());
		
			// Content types with no registered contributions, like no active content, end up with
			// an empty list below.
			contributions = (ArrayList) viewerSpecificContribsByType.get(activeContent.getType());
		}
		
		if (contributions == null) {
			if (logger.isLoggable(Level.FINER)) logger.finer("Content was null, creating empty array list");
			
			contributions = new ArrayList();
		}
		
		if (contributions != null) {
			// group each contribution by its path
			Iterator iter = contributions.iterator();
			while(iter.hasNext()) {
				PresentationContribution thePresentContribution = (PresentationContribution) iter.next();
				if (thePresentContribution.getType() == PresentationContribution.TYPE_ACTION ||
					thePresentContribution.getType() == PresentationContribution.TYPE_SEPARATOR) {
					String path = thePresentContribution.getToolbarPath();
					if (path != null) {
						List l = (List) contributionsByPath.get(path);
						if (l == null) {
							l = new ArrayList();
							contributionsByPath.put(path, l);
						}
						l.add(thePresentContribution);
					}
				}
			}
			
			if (logger.isLoggable(Level.FINER)) logger.finer("Updating primary and secondary tools areas");

			// update each content tool area.
			iter = toolAreasByPath.keySet().iterator();
			while(iter.hasNext()) {
				String path = (String) iter.next();
				// Iterating the map's keys means each area, including any created on demand by
				// setEnabled, is refreshed.
				updateToolsArea(getContentToolArea(path), (List) contributionsByPath.get(path));
			}
			
			// The layout is rebuilt because resetViewerControls may change which areas are
			// visible, and visibility decides each area's width.
			layoutToolsAreas();
		}
	}
	
	private void layoutToolsAreas() {
		// A queued runnable can run after the toolbar is disposed, so the layout is skipped then.
		if (isDisposed()) return;
		
		setupContentToolAreas();
		layout();
	}
	
	protected void setupContentToolAreas() {
		setupContentToolArea(getContentToolArea(APPSHARE_TOOLS_PATH), getContentToolArea(NAVIGATION_TOOLS_PATH), 0);
		setupContentToolArea(getContentToolArea(NAVIGATION_TOOLS_PATH), getContentToolArea(HIGHLIGHTER_TOOL_PATH), 0);
		setupContentToolArea(getContentToolArea(HIGHLIGHTER_TOOL_PATH), getContentToolArea(HIGHLIGHTER_COLORS_PATH), 2);
		setupContentToolArea(getContentToolArea(HIGHLIGHTER_COLORS_PATH), getContentToolArea(PEN_TOOL_PATH), 0);
		setupContentToolArea(getContentToolArea(PEN_TOOL_PATH), getContentToolArea(PEN_COLORS_PATH), 2);
		setupContentToolArea(getContentToolArea(PEN_COLORS_PATH), getContentToolArea(STROKE_WIDTH_PATH), 0);
		setupContentToolArea(getContentToolArea(STROKE_WIDTH_PATH), getContentToolArea(UTILITIES_PATH), 0);
		setupContentToolArea(getContentToolArea(UTILITIES_PATH), getContentToolArea(POINTER_TOOL_PATH), 0);
		setupContentToolArea(getContentToolArea(POINTER_TOOL_PATH), getScreenSizeArea(), 0);
	}
	
	/**
	 * Ties the area's right edge to previousControl with separatorWidth as the FormAttachment
	 * offset; a hidden area gets width 0 so its neighbors close the gap, which only takes effect
	 * when this is re-run after visibility changes.
	 */
	protected void setupContentToolArea(ContentToolArea area, Composite previousControl, int separatorWidth) {
		FormData data = new FormData();
		data.right = new FormAttachment(previousControl, separatorWidth);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(getSeparator(), 0);
		if (!area.isVisible()) data.width = 0;
		area.setLayoutData(data);
	}
	
	private void updateToolsArea(ContentToolArea area, List contributions) {
		// The presenting flags are pushed before the contributions are applied.
		area.setIsPresenting(isPresenting);
		area.setCanPresent(canPresent);
		area.resetViewerControls(contributions);
	}

	private void updateScreenSizeArea()
	{
		// Fit-to-screen is enabled only while content is active; its current state is broadcast
		// before it is enabled.
		if ( this.activeContent != null ) {
			getScreenSizeArea().broadcastFitToScreenState();
			getScreenSizeArea().setFitToScreenEnabled(true);
		} else {
			getScreenSizeArea().setFitToScreenEnabled(false);
		}
	}
	
	public void setController(ProjectorController controller) {
		// ContentActiveListener uses the controller to find a viewer; while it is null,
		// notifications leave activeViewer unchanged.
		this.controller = controller;
		getSharingButtonArea().setProjectorController(this.controller);
	}
	
	public void setActiveViewer(IViewer viewer)
	{
		// Only stores the viewer; the title changes on the next queued update.
		this.activeViewer = viewer;
	}
	
	/*
	 * Reads the viewer specific toolbar contributions from the extension registry,
	 * keyed by viewer type.
	 */
	public void loadViewerControlsExtensions() {
		if (loadedExtensions) return;
		IExtension[] contributionExtensions = null;
		contributionExtensions = Platform.getExtensionRegistry().getExtensionPoint(PRESENTATION_INFO_CONTRIBUTIONS).getExtensions();
		int extensionIndex;
		for (extensionIndex = 0; extensionIndex < contributionExtensions.length; extensionIndex++) {
			// Each extension holds viewer-type elements, and each of those holds label, action or
			// separator children that become contributions.
			IConfigurationElement[] viewerTypes = contributionExtensions[extensionIndex].getConfigurationElements();
			int viewerTypeIndex;
			for (viewerTypeIndex = 0; viewerTypeIndex < viewerTypes.length; viewerTypeIndex++) {
				List contributionList = new ArrayList(viewerTypes.length);
				
				IConfigurationElement[] theContributions = viewerTypes[viewerTypeIndex].getChildren();

				int contributionIndex;
				for (contributionIndex = 0; contributionIndex < theContributions.length; contributionIndex++) {
					// The element name picks the type; a child with any other name is still added,
					// with no type set.
					String theLabel = theContributions[contributionIndex].getName();
					final PresentationContribution thePresentContribution = new PresentationContribution();
					final String iconPath = theContributions[contributionIndex].getAttribute("icon");  //$NON-NLS-1$
					if (theLabel.equals("label")) { //$NON-NLS-1$
						thePresentContribution.setType(PresentationContribution.TYPE_LABEL);
						thePresentContribution.setLabel(theContributions[contributionIndex].getAttribute("displayName")); //$NON-NLS-1$
					} else if (theLabel.equals("action")) { //$NON-NLS-1$
						thePresentContribution.setType(PresentationContribution.TYPE_ACTION);
						String id = theContributions[contributionIndex].getAttribute("id"); //$NON-NLS-1$
						thePresentContribution.setConfigurationElement(theContributions[contributionIndex]);
						thePresentContribution.setId(id);
						thePresentContribution.setLabel(theContributions[contributionIndex].getAttribute("label")); //$NON-NLS-1$
					} else if (theLabel.equals("separator")) { //$NON-NLS-1$
						thePresentContribution.setType(PresentationContribution.TYPE_SEPARATOR);
					}
					
					// toolbarPath is optional; a contribution without one is never assigned to a
					// tool area in updateToolsAreas.
					String path = theContributions[contributionIndex].getAttribute("toolbarPath");
					if ( path != null ) {
						thePresentContribution.setToolbarPath(path);	
					}
					
					// The icon path is resolved inside the bundle whose namespace declared the
					// extension.
					String namespace = theContributions[contributionIndex].getDeclaringExtension().getNamespaceIdentifier();
					Bundle contributingBundle = Platform.getBundle(namespace);
					if (iconPath != null) {
						thePresentContribution.setImageDescriptor(ImageDescriptor.createFromURL(FileLocator.find(contributingBundle, new Path(iconPath), null)));
					}
					
					contributionList.add(thePresentContribution);
				}

				String viewerType = viewerTypes[viewerTypeIndex].getAttribute("viewerType"); //$NON-NLS-1$
				// A later element with the same viewerType replaces the earlier list.
				viewerSpecificContribsByType.put(viewerType, contributionList);
			}
		}
		
		loadedExtensions = true;
	}
	
	/*
	 * ////////////////////////////
	 * 	Sharing Listeners
	 * ////////////////////////////
	 */
	
	class SessionHandler extends SessionAdapter
	{
		/**
		 * Passes the shell to the SessionAdapter init method.
		 */
		public SessionHandler(Shell shell) {
			super();

			init(shell);
		}
		
		public void sessionAvailable(Session sess) {
			// sessionCreated runs for the session this handler is given.
			sessionCreated(sess);
		}
	}
	
	private void sessionCreated(Session session) {
		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "sessionCreated");
		// Every listener below goes through addSessionListener so widgetDisposed can remove it;
		// one PermissionsHandler instance serves two keys.
		this.session = session;
		
		addSessionListener("ContentActive", new ContentActiveListener());
		addSessionListener("ContentUpdated", new ContentUpdatedListener());
		addSessionListener("ContentInactive", new ContentInactiveListener());
		
		//start a permissionChanged notification listener
		PermissionsHandler ph = new PermissionsHandler();
		addSessionListener("notification.permissionsChanged", ph);
		addSessionListener("AttributeChanged", ph);
		addSessionListener(NotificationKeys.REFRESH_EVENT, new RefreshHandler());
		addSessionListener("performRemoteControl", new RCHandler());
		addSessionListener("ActionToolSelected", new LineWidthCheck());
		
		// After the listeners, the screen-size area gets the session and the current state is
		// read.
		getScreenSizeArea().setSession(session);

		getInitialState();
		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "sessionCreated");
	}
	
	private void addSessionListener(String key, NotificationAdapter listener) {
		// Recorded by key, so one listener per key is kept for removal on disposal.
		session.getNotificationCenter().addNotificationListener(key, listener);
		sessionListenersByKey.put(key, listener);
	}
	
	/**
	 *  Determines who is presenting and sets the button state 
	 */
	private void getInitialState() {
		// Covers content that was already active before this toolbar saw the session. activeViewer
		// is not looked up here, so the title stays empty until a viewer is supplied.
		isAnyonePresenting = false;
		if (session.getContentController().getActiveContent() != null ) {
			this.activeContent = session.getContentController().getActiveContent();
			contentActivated();
			isAnyonePresenting = true;
		}
		
		// Any presenting status change is then queued for the UI thread.
		canPresent = ((PermissionsController)this.session.getController("permissionsController")).isPermissionAvailable("present");
		
		updatePresentingStatus();
	}
	
	/**
	 * Requires activeContent to be non-null. Both branches mark someone as presenting;
	 * isPresenting follows isPresenter.
	 */
	private void contentActivated() {
		// Need to check if the current presenter is me
		if (!activeContent.isPresenter()) {
			isPresenting = false;
			isAnyonePresenting = true;
		} else {
			isPresenting = true;
			isAnyonePresenting = true;
		}
		updateToolbar();
	}
	
	private void refreshToolbar()
	{
	    // Each area refreshes its elements, then the contributions are reapplied; RefreshHandler
	    // calls this on the UI thread.
	    Iterator iter = toolAreasByPath.values().iterator();
		while(iter.hasNext()) {
			ContentToolArea area = (ContentToolArea) iter.next();
			area.refreshElements();
		}
		updateToolsAreas();
	}

	protected void setEnabled(String path, boolean enabled) {
		// Goes through getContentToolArea, so an unknown path creates a new area rather than
		// failing.
		getContentToolArea(path).setEnabled(enabled);
	}

	class ContentActiveListener extends NotificationAdapter
	{
		public void notification(Notification notification)
		{
			Content content = (Content)notification.getData();
			
			activeContent = content;
			
			if ( controller != null ) {
				// The viewer is chosen by the content's type.
				IViewer viewer = controller.getViewerForContent(content.getType());
				
				activeViewer = viewer;
			}
			
			getSharingButtonArea().setActiveContent(activeContent);
			
			// contentActivated sets the presenting flags and queues a full toolbar update.
			contentActivated();
		}	
	}

	class ContentUpdatedListener extends NotificationAdapter
	{
		public void notification(Notification notification)
		{
			if (logger.isLoggable(Level.FINEST)) logger.entering(className, "ContentUpdatedListener notification");
			
			updateToolbar();
			
			if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "ContentUpdatedListener notification");
		}
	}
	
	class ContentInactiveListener extends NotificationAdapter
	{
		public void notification(Notification notification)
		{
			Content content = (Content)notification.getData();

			// This compares references, so an inactive notification for any other content object
			// is ignored.
			if (activeContent == content) {
				
				activeViewer = null;
				
				activeContent = null;
				
				getSharingButtonArea().setActiveContent(activeContent);
				
				isPresenting = false;
				isAnyonePresenting = false;
				
				updateToolbar();
			}
		}
	}
	
	private class PermissionsHandler extends NotificationAdapter {
		public void notification(Notification notification) {
			boolean canPresentTemp = ((PermissionsController)session.getController("permissionsController")).isPermissionAvailable("present");
			// Updates are queued only when the permission actually flips, because this handler
			// also fires on every AttributeChanged notification.
			if (canPresent != canPresentTemp) {
				canPresent = canPresentTemp;
				updatePresentingStatus();
			}
		}
	}
	
	private class RefreshHandler extends NotificationAdapter {
		public void notification(Notification inNotification)
		{
			Display.getDefault().asyncExec(new Runnable() {
				// updatePresentingStatus only queues another runnable, so refreshToolbar below
				// finishes first and the status update runs on a later turn of the UI thread.
				public void run() {
					updatePresentingStatus();
					refreshToolbar();
				}
			});
		}
	}
	
	private class RCHandler extends NotificationAdapter {
		public void notification(Notification inNotification)
		{
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// re-layout the toolbar on remote control events
					DiscreteToolbar.this.layout();
				}
			});
		}
	}
	
	class LineWidthCheck extends NotificationAdapter
	{
		public void notification(Notification notification)
		{
			String theSender = (String)notification.getSender();
			Boolean isSelected = (Boolean) notification.getData();
			// The stroke width area follows the pen tool's selection: the pen sender with data
			// true enables it, and any other sender disables it, whatever its data.
			if ( theSender.equals("com.ibm.rtc.meetings.slides.actions.tool.pen")) {
				setEnabled(STROKE_WIDTH_PATH, isSelected.booleanValue());	
			} else {
				setEnabled(STROKE_WIDTH_PATH, false);
			}
			
		}
	}
}
