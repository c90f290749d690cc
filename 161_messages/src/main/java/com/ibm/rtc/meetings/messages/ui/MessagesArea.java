/*
 * Builds a chat panel for a meeting. The panel has a message transcript at the top, a text entry
 * row with a tag-type button, and a toolbar that a FormLayout pins to the bottom. Message tags are
 * loaded from the messageTag extension point before any widgets exist, because the tag menu and
 * the transcript controller both read the shared tagsByName map. When a session arrives through
 * SessionHandler, the panel passes it to the transcript and controller and checks the group chat
 * policy, which can remove the entry row. Pressing Return sends the entry's HTML through the
 * session's MessagesController, tagged with the type picked from the tag menu.
 */
package com.ibm.rtc.meetings.messages.ui;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionDescriptor;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionsManager;
import com.ibm.rcp.swt.custom.CollapseableArea;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.messages.MessagesController;
import com.ibm.rtc.meetings.messages.actions.ShowAllDiscussionAction;
import com.ibm.rtc.meetings.messages.actions.ShowAllMessagesAction;
import com.ibm.rtc.meetings.messages.actions.ShowCustomMessagesAction;
import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.messages.transcriptarea.ui.MessagesTranscript;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.ui.IMessageTag;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.Bundle;

public class MessagesArea extends Composite {
	public static String MESSAGES_TITLE = "MESSAGES";

	private MessagesUIController canvasController = null;

	/**
	 * Tag name that addNewMessage sends with each message. It starts as chat and is replaced by
	 * the tag name chosen in the tag menu.
	 */
	private String messageType = "chat";

	/**
	 * Stays true until a message is sent or the first mouse press in the entry area clears its
	 * text through EntryAreaMouseHandler.
	 */
	private boolean firstMessage = true;

	private Composite canvasContainer = null;

	private Composite toolbarHolder = null;

	protected StyledTextMessagesArea entryArea;

	private MessagesUI transcriptArea;

	private ToolItem tagTypeLabel = null;

	Session session = null;

	protected MessagesController messagesController = null;

	private Menu choicesMenu = null;

	private boolean isMinimized = false;

	/**
	 * Pixels added to the computed height whenever the panel is not minimized. adjustHeight adds
	 * to it, so successive calls accumulate.
	 */
	private int heightAdjustment;

	protected MessageAreaToolBar toolBar;

	/**
	 * Tags keyed by lowercased tag name. LinkedHashMap keeps the order in which processTags
	 * inserts them, so the tag menu lists primary tags first, each group in display order. The
	 * same map instance is handed to MessagesUIController and to the custom filter action.
	 */
	private Map<String, IMessageTag> tagsByName = new LinkedHashMap<String, IMessageTag>(5);

	/**
	 * Tags in display order, cached here. processTags rebuilds this list only while it is null or
	 * empty.
	 */
	private 	List<IMessageTag> messageTags = null;

	private ViewPart chatViewPart = null;

	private CollapseableArea entryAreaSeparator;

	/**
	 * These three colors are created in the constructor and owned by this panel, so dispose
	 * releases them.
	 */
	private Color verticalRuleColor = null;

	protected Color horizontalBarColor = null;

	protected Color tagIconBackgroundColor = null;

	protected Logger logger = Logger.getLogger(MessagesArea.class.getName());

	/**
	 * The order of these steps matters. The colors must exist before createComponents uses them,
	 * and processTags must fill tagsByName before createComponents builds the tag menu and the
	 * transcript controller from it.
	 */
	public MessagesArea(Composite parent, int style) {
		super(parent, style);
		tagIconBackgroundColor = new Color (parent.getDisplay(), 220, 220, 220);
		horizontalBarColor = new Color(parent.getDisplay(),204, 204, 204);
		verticalRuleColor = new Color(parent.getDisplay(), 204, 204, 204);
		processTags();
		FormLayout mainLayout = new FormLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		mainLayout.spacing = 0;
		setBackground(ColorCache.getColor("DARK_SEPARATOR_BACKGROUND"));
		setLayout(mainLayout);
		createComponents(this);
	}

	/**
	 * createFilteringMenu reaches the workbench window through this view part, so it must be set
	 * before that call. It is also forwarded to the toolbar when one exists.
	 */
	public void setMessagesViewPart(ViewPart viewpart) {
		chatViewPart = viewpart;
		if (toolBar != null) 
			toolBar.setMessagesViewPart(viewpart);
	}


	/**
	 * Registers a session listener for this panel; its sessionAvailable callback leads to
	 * sessionCreated. The entry area and toolbar register their own listeners with the same shell.
	 */
	public void createSessionHandler(Shell shell) {
		new SessionHandler(shell);
		if (entryArea != null)
			entryArea.createSessionHandler(shell);
		if (toolBar != null) 
			toolBar.createSessionHandler(shell);
	}

	private ViewPart getMessagesViewpart( ) {
		return chatViewPart;
	}

	/**
	 * Builds three filter actions and registers all of them under one view id with the ribbon
	 * manager of the view's workbench window. The custom action receives the tag map and the other
	 * two actions as its siblings. setMessagesViewPart must have been called first, because the
	 * window is reached through the view site.
	 */
	public void createFilteringMenu() {
		ShowCustomMessagesAction showCustomAction = new ShowCustomMessagesAction(this);
		showCustomAction.setAvailableTags(tagsByName);

		ShowAllMessagesAction showAllMessages = new ShowAllMessagesAction(this);
		ShowAllDiscussionAction showAllDiscussion = new ShowAllDiscussionAction(this);

		showCustomAction.setOtherActions(new Action []{showAllMessages, showAllDiscussion});

		RibbonViewActionDescriptor showCustomMessagesActionDescriptor = new RibbonViewActionDescriptor(showCustomAction, "com.ibm.rtc.meetings.messages.actions.showcustommessagesaction","startup", false, true);
		RibbonViewActionDescriptor showAllMessagesDescriptor = new RibbonViewActionDescriptor(showAllMessages, "com.ibm.rtc.meetings.messages.actions.showallmessagesaction","startup", false, true);
		RibbonViewActionDescriptor showAllDicussionDescriptor = new RibbonViewActionDescriptor(showAllDiscussion, "com.ibm.rtc.meetings.messages.actions.showalldiscussaction","startup", false, true);

		IWorkbenchWindow window = getMessagesViewpart().getViewSite().getWorkbenchWindow();
		RibbonViewActionsManager manager = RibbonViewActionsManager.getInstance(window);
		showCustomAction.createSessionHandler(window.getShell());
		showAllMessages.createSessionHandler(window.getShell());
		showAllDiscussion.init(window.getShell()) ;

		if (manager != null) {
			manager.addViewAction("com.ibm.rtc.spaces.messages.view", showAllMessagesDescriptor);
			manager.addViewAction("com.ibm.rtc.spaces.messages.view", showAllDicussionDescriptor);
			manager.addViewAction("com.ibm.rtc.spaces.messages.view", showCustomMessagesActionDescriptor);
		}
	}

	/**
	 * Adds a 1-pixel rule in the bar color above the toolbar, then the toolbar indented by 7
	 * pixels. It reads entryArea, so it has to run after createTextEntryArea.
	 */
	public void createToolbar(Composite toolbarHolder, MessagesUI transcriptArea) {
		Label dmy = new Label(toolbarHolder, SWT.NONE);
		dmy.setBackground(horizontalBarColor);
		GridData dmyGD = new GridData(SWT.FILL, SWT.TOP, true, false);
		dmyGD.heightHint = 1;
		dmy.setLayoutData(dmyGD);

		toolBar = new MessageAreaToolBar(toolbarHolder, SWT.NONE, transcriptArea, entryArea);
		SToolBar theToolbar = toolBar.getToolBar();
		GridData gdLocal = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdLocal.horizontalIndent = 7;
		theToolbar.setLayoutData(gdLocal);
		redraw();
	}

	public Action [] getViewMenuActions() {
		return null;

	}

	/**
	 * Releases the transcript controller, the tag map and the three owned colors, and detaches the
	 * session from the entry area before the widget tree is disposed.
	 */
	public void dispose() {
		canvasController.dispose();
		canvasController = null;
		tagsByName.clear();
		horizontalBarColor.dispose();
		verticalRuleColor.dispose();
		tagIconBackgroundColor.dispose();
		session = null;
		if (entryArea != null)
			entryArea.setSession(null);
		super.dispose();
	}

	/**
	 * A minimized panel reports 0 by 0, so its parent gives it no space. Otherwise the layout
	 * height grows by heightAdjustment: a computed height of 300 after adjustHeight(20) and
	 * adjustHeight(-5) gives 315.
	 */
	public org.eclipse.swt.graphics.Point computeSize(int wHint, int hHint, boolean changed) {
		org.eclipse.swt.graphics.Point point;

		if (isMinimized) {
			point = new org.eclipse.swt.graphics.Point(0, 0);
		} else{
			point = super.computeSize(wHint, hHint, changed);
			point.y += heightAdjustment;
		}

		return point;
	}

	/**
	 * Applies the same minimized and height-adjustment rule as the three-argument overload.
	 */
	public org.eclipse.swt.graphics.Point computeSize(int wHint, int hHint) {
		org.eclipse.swt.graphics.Point point;

		if (isMinimized) { 
			point = new org.eclipse.swt.graphics.Point(0, 0);
		} else {
			point =  super.computeSize(wHint, hHint);
			point.y += heightAdjustment;
		}

		return point;
	}

	/**
	 * The new state takes effect the next time the parent lays out and calls computeSize.
	 */
	public void setMinimized(boolean b) {
		this.isMinimized = b;
	}

	public void adjustHeight(int y) {
		heightAdjustment += y;
	}

	/**
	 * Focus goes to the entry area only when it exists and is not yet disposed.
	 */
	public void setFocus(boolean focusOnWidget) {
		if (entryArea != null && !entryArea.isDisposed())
			entryArea.setFocus();
	}

	/**
	 * The canvas holds the transcript and the entry row and stretches from the top down to the
	 * toolbar holder, which is pinned to the bottom edge at full width. The entry area and tag
	 * button must exist before the tag menu sets the button image and before the toolbar is given
	 * the entry area.
	 */
	private void createComponents(Composite parent) {
		canvasContainer = new Composite(parent, SWT.NONE);
		GridLayout canvasLayout = new GridLayout();
		canvasLayout.marginHeight = 0;
		canvasLayout.marginWidth = 0;
		canvasLayout.horizontalSpacing = 0;
		canvasLayout.verticalSpacing = 0;
		canvasLayout.numColumns = 1;
		canvasContainer.setLayout(canvasLayout);

		toolbarHolder = new Composite(parent, SWT.NONE);
		GridLayout toolbarHolderLayout = new GridLayout();
		toolbarHolderLayout.marginHeight = 0;
		toolbarHolderLayout.marginWidth = 0;
		toolbarHolderLayout.horizontalSpacing = 0;
		toolbarHolderLayout.verticalSpacing = 0;
		toolbarHolder.setLayout(toolbarHolderLayout);

		createMessageCanvas(canvasContainer);
		createTextEntryArea(canvasContainer);
		createTagMenu(parent);
		createToolbar(toolbarHolder, transcriptArea);

		FormData canvasLayoutData = new FormData();
		canvasLayoutData.top = new FormAttachment(0, 0);
		canvasLayoutData.left = new FormAttachment(0, 0);
		canvasLayoutData.right = new FormAttachment(100, 0);
		canvasLayoutData.bottom = new FormAttachment(toolbarHolder);
		canvasContainer.setLayoutData(canvasLayoutData);
		FormData toolbarLayoutData = new FormData();
		toolbarLayoutData.left = new FormAttachment(0, 0);
		toolbarLayoutData.right = new FormAttachment(100, 0);
		toolbarLayoutData.bottom = new FormAttachment(100, 0);
		toolbarHolder.setLayoutData(toolbarLayoutData);

		((PalettesAction) toolBar.getEmoticonAction()).setStyledText(entryArea);
	}

	/**
	 * Mirrors the canvas for right-to-left UIs. Only the transcript control is in the tab list.
	 * The controller is built with the shared tag map, so that map must already be filled.
	 */
	protected void createMessageCanvas( Composite canvasContainer ) {
		int textAreaStyle = SWT.NONE;

		if (SwtUtils.isRunningBidiUI())
			textAreaStyle = textAreaStyle | SWT.RIGHT_TO_LEFT;

		Composite messageCanvas = new Composite(canvasContainer,
				textAreaStyle);

		GridLayout messageCanvasLayout = new GridLayout();
		messageCanvasLayout.marginWidth = 0;
		messageCanvasLayout.marginHeight = 0;
		messageCanvas.setLayout(messageCanvasLayout);
		messageCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));


		transcriptArea = new MessagesTranscript();

		Control control = transcriptArea.createControl(messageCanvas);

		messageCanvas.setTabList(new Control[] { control });
		GridData controlgd = new GridData(GridData.FILL, GridData.FILL, true, true);
		control.setLayoutData(controlgd);

		canvasController = new MessagesUIController(transcriptArea, tagsByName);
	}

	/**
	 * Builds the entry row inside a collapsible area 40 pixels high: the tag-type button on the
	 * left, a 1-pixel vertical rule, and the multi-line entry field filling the rest. Under high
	 * contrast the separator takes the system foreground color and the custom gray background is
	 * skipped.
	 */
	protected void createTextEntryArea(Composite parent) {
		entryAreaSeparator = new com.ibm.rcp.swt.custom.CollapseableArea(parent, SWT.BOTTOM);
		Composite textEntryFieldHolder = new Composite(entryAreaSeparator, SWT.NONE);
		GridData entryAreaSeparatorGridData = new GridData();
		entryAreaSeparatorGridData.horizontalAlignment = GridData.FILL;
		entryAreaSeparatorGridData.verticalAlignment = GridData.FILL;
		entryAreaSeparatorGridData.grabExcessHorizontalSpace = true; 
		entryAreaSeparatorGridData.grabExcessVerticalSpace = false; 
		entryAreaSeparatorGridData.heightHint = 40;
		entryAreaSeparator.setLayoutData(entryAreaSeparatorGridData);
		
		if (Display.getDefault().getHighContrast()) {
			Color separatorColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			entryAreaSeparator.setBackground(separatorColor);
		}
		GridLayout gl = new GridLayout();
		gl.marginHeight =0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.numColumns = 3;
		textEntryFieldHolder.setLayout(gl);

		Composite textEntryInputHolder = new Composite(textEntryFieldHolder,
				SWT.NONE);
		if (!Display.getDefault().getHighContrast())
			textEntryInputHolder.setBackground(tagIconBackgroundColor); 
		textEntryInputHolder.setBackgroundMode(SWT.INHERIT_DEFAULT);

		FormLayout inputFormLayout = new  FormLayout();
		inputFormLayout.marginHeight = 0;  
		inputFormLayout.marginWidth = 0; 
		textEntryInputHolder.setLayout(inputFormLayout);

		ToolBar tagTypeButtonToolbar = new ToolBar(textEntryInputHolder, SWT.FLAT);

		tagTypeLabel = new ToolItem(tagTypeButtonToolbar, SWT.FLAT);
		tagTypeLabel.addSelectionListener(new TagButtonHandler());

		// Screen readers get the button's tooltip as the name of each toolbar item, while the
		// toolbar itself keeps its default name.
		tagTypeButtonToolbar.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						if (e.childID != ACC.CHILDID_SELF)
							e.result = tagTypeLabel.getToolTipText();
					}
				});
		
		entryArea = new StyledTextMessagesArea(textEntryInputHolder, SWT.MULTI |
				SWT.WRAP | SWT.V_SCROLL);

		// Return in the entry field sends the message instead of moving focus.
		entryArea.addTraverseListener(new ChatKeyListener());

		FormData tagTypeButtonToolbarLayout = new FormData();
		tagTypeButtonToolbarLayout.top = new FormAttachment(0, 2);
		tagTypeButtonToolbarLayout.left  = new FormAttachment(0, 0);
		tagTypeButtonToolbarLayout.bottom  = new FormAttachment(100, 0);
		tagTypeButtonToolbar.setLayoutData(tagTypeButtonToolbarLayout);

		Label l = new Label(textEntryInputHolder, SWT.NONE);
		l.setBackground(verticalRuleColor);

		FormData leftSeparatorLayout = new FormData();
		leftSeparatorLayout.top = new FormAttachment(0, 0);
		leftSeparatorLayout.left  = new FormAttachment(tagTypeButtonToolbar, 0);
		leftSeparatorLayout.bottom  = new FormAttachment(100, 0);
		leftSeparatorLayout.width = 1;
		l.setLayoutData(leftSeparatorLayout);

		FormData entryAreaLayout = new FormData();
		entryAreaLayout.top = new FormAttachment(0, 0);
		entryAreaLayout.left = new FormAttachment(l, 1);
		entryAreaLayout.right = new FormAttachment(100, 0);
		entryAreaLayout.bottom = new FormAttachment(100, 0);
		entryArea.setLayoutData(entryAreaLayout);

		GridData textEntryInputHolderGD = new GridData();
		textEntryInputHolderGD.horizontalAlignment = GridData.FILL;
		textEntryInputHolderGD.verticalAlignment = GridData.FILL;
		textEntryInputHolderGD.grabExcessHorizontalSpace = true;
		textEntryInputHolderGD.grabExcessVerticalSpace = true;
		textEntryInputHolderGD.heightHint = 40;
		textEntryInputHolder.setLayoutData(textEntryInputHolderGD);
	}

	/**
	 * The session is stored first because handlePolicyAvailable and getMessagesController read it.
	 * If the policy is already cached it is applied at once; otherwise it is applied when the
	 * PolicyAvailable notification arrives. It is applied again each time roomLayoutRestored is
	 * posted.
	 */
	private void sessionCreated(Session s) {
		session = s;

		session.getNotificationCenter().addNotificationListener("roomLayoutRestored", 
				new NotificationListener() {
					public void notification(Notification notification) {
						handlePolicyAvailable();
					}});

		if (PolicyCache.getPolicyCache().isPolicyAvailable(s.getHostURL(),  s.getUserName()))
		{
			handlePolicyAvailable();
		}

		else {
			s.getNotificationCenter().addNotificationListener("PolicyAvailable", new PolicyHandler());

		}

		canvasController.setSession(s);
		transcriptArea.setSession(s);
		getMessagesController().refresh();
	}

	public void handlePolicyAvailable() {
		PolicyCache policyCache = PolicyCache.getPolicyCache();
		// Reads the ms.1 policy for this session's host URL and user name.
		String groupChatValue = policyCache.getPolicyById(session.getHostURL(), session.getUserName(), "ms.1").getValue();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Group chat policy value is -- " + groupChatValue);
		}
		// Policy values "1" and "0" hide the message entry area
		if (groupChatValue.equals("1") || groupChatValue.equals("0")) {
			// The widget change is queued on the display thread with asyncExec, because SWT
			// widgets may only be touched on that thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					hideTextEntryArea();
				}});
		}
	}

	/**
	 * Collapses the toolbar holder to zero height and disables the entry area and toolbar. It then
	 * disposes the separator, which contains the whole entry row, and re-lays out. Once the row is
	 * disposed, a later call (the policy applied again) does nothing.
	 */
	private void hideTextEntryArea() {
		if (entryAreaSeparator.isDisposed())
			return;
		FormData toolbarHolderLayout = (FormData) toolbarHolder.getLayoutData();
		toolbarHolderLayout.height = 0;
		entryArea.setEnabled(false);
		toolBar.getToolBar().setEnabled(false);
		toolbarHolder.setLayoutData(toolbarHolderLayout);
		entryAreaSeparator.dispose();
		layout(true);
	}

	/**
	 * Looked up once from the session and then cached. It needs session to be set, so it works
	 * only after sessionCreated.
	 */
	protected MessagesController getMessagesController() {
		if (messagesController == null) {
			messagesController = (MessagesController)session.getController("com.ibm.rtc.meetings.messages");
		}
		return messagesController;
	}

	/**
	 * Clears the entry text on the first mouse press, as long as no message has been sent yet.
	 */
	class EntryAreaMouseHandler extends MouseAdapter {
		public void mouseDown(MouseEvent event) {
			if (firstMessage) {
				entryArea.setText("");
				firstMessage = false;
			}
		}
	}

	private class ChatKeyListener implements TraverseListener {

		public void keyTraversed(TraverseEvent e) {
			// Return sends unless the modifier state is exactly Shift or exactly Ctrl; those two
			// let the key through to the text. A combined mask such as Shift plus Ctrl matches
			// neither and also sends. Setting detail to TRAVERSE_NONE with doit true stops both
			// the traversal and the delivery of the key to the text, so no line break is inserted.
			if (e.detail == SWT.TRAVERSE_RETURN && e.stateMask != SWT.SHIFT && e.stateMask != SWT.CTRL) { 
				handleEnterKeyPressed();
				e.detail = SWT.TRAVERSE_NONE;
				e.doit = true;
			}
		}
	}


	/**
	 * Sends when the HTML has an image tag or the plain text has a non-blank character. For
	 * example, text of three spaces with no image sends nothing. The HTML, not the plain text, is
	 * what gets sent.
	 */
	protected void handleEnterKeyPressed() {
		String html = entryArea.getHTML();
		boolean containsImage = false;
		if (html.contains("<img"))
			containsImage = true;
		if (containsImage || (entryArea.getText() != null && entryArea.getText().length() > 0 && entryArea.getText().trim().length() > 0)) {

			firstMessage = false;
			addNewMessage(entryArea.getHTML());
		}
	}


	/**
	 * Sends through chatMessage without a tag type. Clearing the field and scrolling it back to
	 * the top are deferred to the display thread.
	 */
	protected void addChatMessage(String message) {
		if (! message.equals("")) {
			getMessagesController().chatMessage(message);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					entryArea.setText("");
					entryArea.setTopIndex(0);
				}});
		}
	}

	/**
	 * Sends with the currently selected tag type, then refocuses and clears the field at once. An
	 * empty string is ignored.
	 */
	protected void addNewMessage(String message) {
		if (! message.equals("")) {
			getMessagesController().messageRequest(message, messageType);
			entryArea.setFocus();
			entryArea.setText("");
		}
	}

	/**
	 * Registered only when the policy was not cached at session start; it applies the policy once
	 * the notification arrives.
	 */
	class PolicyHandler extends NotificationAdapter {

		public void notification(Notification notification) {
			handlePolicyAvailable();
		}
	}


	/**
	 * Loads tags from every extension of the messageTag extension point; each element supplies a
	 * class plus name, display name, icons, order and path. Tags whose path is primary come first
	 * and all others after, each group sorted by display order. Collections.sort is stable, so
	 * ties keep registry order. An element that fails to instantiate is skipped. The list is
	 * cached, and each call returns a new array built from it.
	 */
	public IMessageTag [] processTags() {
		if ((messageTags == null) || messageTags.isEmpty()) {
			messageTags = new ArrayList<IMessageTag>();
			List<IMessageTag> primaryTags = new ArrayList<IMessageTag>();
			List<IMessageTag> additionalTags = new ArrayList<IMessageTag>();

			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.rtc.meetings.ui.messageTag");
			IExtension [] extensions =  extensionPoint.getExtensions();
			if (extensions != null) {
				for (int e = 0; e < extensions.length; e++) {
					IExtension extension = extensions[e];
					IConfigurationElement [] elements = extension.getConfigurationElements();
					for (int i = 0; i < elements.length; i++) {
						try {
							IMessageTag tag = (IMessageTag) elements[i].createExecutableExtension("class");
							tag.setTagName(elements[i].getAttribute("name"));
							tag.setTagDisplayName(elements[i].getAttribute("displayName"));
							String iconPath = elements[i].getAttribute("icon");
							String mouseOverIconPath = elements[i].getAttribute("hoverIcon");
							Bundle bundle;
							Path path;
							URL url;
							URL	fileURL;
							if (iconPath != null) {
								// Icons are resolved inside the bundle that declared the extension
								// and stored as file URL strings.
								bundle = Platform.getBundle(elements[i].getDeclaringExtension().getNamespaceIdentifier());
								path = new Path(iconPath);
								url = FileLocator.find(bundle, path, null);
								try {
									fileURL = FileLocator.toFileURL(url);
									tag.setIconPath(fileURL.toString());
								} catch (IOException e2) {
									// FileLocator.toFileURL might throw an IOException
									e2.printStackTrace();
								}
							}
							if (mouseOverIconPath != null) {
								bundle = Platform.getBundle(elements[i].getDeclaringExtension().getNamespaceIdentifier());
								path = new Path(mouseOverIconPath);
								url = FileLocator.find(bundle, path, null);
								try {
									fileURL = FileLocator.toFileURL(url);
									tag.setMouseOverIconPath(fileURL.toString());
								} catch (IOException e1) {
									// FileLocator.toFileURL might throw an IOException
									e1.printStackTrace();
								}
							}
							String displayOrderAttr = elements[i].getAttribute("displayOrder");
							// Tags without a display order sort after the ordered ones
							int displayOrder = 3453546;
							if (displayOrderAttr != null && !displayOrderAttr.equals("")) {
								displayOrder = Integer.valueOf(displayOrderAttr);
							}
							tag.setDisplayOrder(displayOrder);

							String tagPath = elements[i].getAttribute("path");
							if (tagPath == null)  {
								// A missing path counts as additions, which places the tag in the
								// non-primary group.
								tagPath = "additions";
							}
							if ("primary".equals(tagPath)) {
								primaryTags.add(tag);
							}  else {
								additionalTags.add(tag);
							}

						} catch (CoreException coreException) {
							// Element's createExecutableExtension might throw a CoreException
							coreException.printStackTrace();
						}
					}

				}

				Collections.sort(primaryTags, new TagComparator());
				Collections.sort(additionalTags, new TagComparator());

				messageTags.addAll(primaryTags);
				messageTags.addAll(additionalTags);

				for (int j=0;j<messageTags.size();j++) {
					IMessageTag tag = messageTags.get(j);
					// Keys are lowercased, so lookups such as chat must use lowercase. A later tag
					// with the same lowercased name replaces the earlier value but keeps the
					// earlier position in the map.
					tagsByName.put(tag.getTagName().toLowerCase(), tag);
				}
			}

		}  
		return messageTags.toArray(new IMessageTag [messageTags.size()]);
	}

	/**
	 * Orders tags by ascending display order; equal orders compare as 0.
	 */
	private class TagComparator implements Comparator<IMessageTag> {

		public int compare(IMessageTag tagA, IMessageTag tagB) {
			if (tagA.getDisplayOrder() < tagB.getDisplayOrder())
				return -1;
			else if (tagA.getDisplayOrder() > tagB.getDisplayOrder())
				return 1;
			else return 0;
		}
	}

	/**
	 * Adds a menu item, in tagsByName order, only for tags that may be entered as the initial tag.
	 * Choosing an item sets messageType to that tag's name and shows the tag's hover icon on the
	 * button. This needs tagTypeLabel created beforehand and a tag keyed chat in tagsByName, whose
	 * hover icon the button starts with.
	 */
	private void createTagMenu(Composite parent) {
		choicesMenu = new Menu(parent.getShell());
		Set<String> names = tagsByName.keySet();
		for (Iterator<String> iterator = names.iterator(); iterator.hasNext();) {
			String key = iterator.next();
			IMessageTag tag = tagsByName.get(key);

			if (tag.getCanEnterAsInitialTag()) {
				MenuItem menuItem = new MenuItem(choicesMenu,SWT.PUSH);
				if (tag.getIconImage() != null)
					menuItem.setImage(tag.getIconImage());
				menuItem.setText(tag.getTagDisplayName());
				menuItem.setData(tag);
				menuItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						IMessageTag tag = (IMessageTag) ((MenuItem)e.widget).getData();
						messageType = tag.getTagName();
						tagTypeLabel.setImage(tag.getMouseOverIconImage());
					}});
			}
		}

		tagTypeLabel.setImage(tagsByName.get("chat").getMouseOverIconImage());

		tagTypeLabel.setToolTipText(Messages.markAsTooltip);
	}

	/**
	 * Opens the tag menu only when it is not already showing, offset to the right by the button's
	 * width.
	 */
	private class TagButtonHandler extends SelectionAdapter {
		public void widgetSelected(SelectionEvent event) {
			if (!choicesMenu.isVisible()) {
				Rectangle rect = tagTypeLabel.getBounds();
				Point pt = tagTypeLabel.getParent().toDisplay(tagTypeLabel.getParent().getLocation());
				choicesMenu.setLocation(pt.x + rect.width, pt.y);
				choicesMenu.setVisible(true);
			}
		}
	}
	/**
	 * Forwards the session-available callback to sessionCreated; init receives the shell at
	 * construction.
	 */
	class SessionHandler extends SessionAdapter {
		public SessionHandler(Shell shell) {
			init(shell);
		}
		public void sessionAvailable(Session s) {
			sessionCreated(s);
		}	
	}

 
}
