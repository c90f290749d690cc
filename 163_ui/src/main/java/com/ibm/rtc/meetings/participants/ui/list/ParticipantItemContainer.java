package com.ibm.rtc.meetings.participants.ui.list;

import com.ibm.collaboration.realtime.imhub.actions.ChatAction;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.Activator;
import com.ibm.rtc.meetings.participants.ui.actions.EjectUserAction;
import com.ibm.rtc.meetings.participants.ui.actions.MakePresenterAction;
import com.ibm.rtc.meetings.participants.ui.actions.ViewPermissionsAction;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.custom.OSFontFactory;
import com.ibm.rtc.meetings.ui.list.model.CustomDrawnListDataContainer;
import com.ibm.rtc.meetings.ui.strings.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

/**
 * The model object that contains the data for each item in the participant list
 * Implements the CustomDrawnListDataContainer that is required to work in the CustomDrawnList Widget
 *
 */
public class ParticipantItemContainer implements
		CustomDrawnListDataContainer {

	/**Static pixel count of left/right margins for padding*/
	private static final int LEFT_RIGHT_MARGIN = 12;
	
	/**Static pixel count of top/bottom margins for padding*/
	private static final int TOP_BOTTOM_MARGIN = 8;
	
	private static final int PROFILE_IMAGE_SIZE = 32;

	/**Name of the image for profile silhoutte*/
	private static final String IMAGE_PROFILE_SILHOUETTE = "NoPhotoPerson32.png"; // $NON-NLS-1$

	/**Name of the menu dropdown icon*/
	private static final String IMAGE_MENU_DROPDOWN = "ST9_dropdown_list.png";  // $NON-NLS-1$

	/**Name of property for color of the even row background*/
	private static final String COLOR_BACKGROUND_EVEN = "colorBackgroundEven"; // $NON-NLS-1$

	/**Name of property for color of the odd row background*/
	private static final String COLOR_BACKGROUND_ODD = "colorBackgroundOdd"; // $NON-NLS-1$

	/**Name of property for color of the focused row background*/
	private static final String COLOR_BACKGROUND_FOCUSED = "colorBackgroundFocused"; // $NON-NLS-1$

	/**Name of property for color of the bottom line drawn on all rows*/
	private static final String COLOR_MAIN_BOTTOM_BORDER = "colorBottomBorder";  // $NON-NLS-1$

	/**Name of property for color of the focus color line drawn on the primary control inside the row*/
	private static final String COLOR_FOCUS_COLOR = "colorFocus";  // $NON-NLS-1$

	/**Name of property for the main text color to be drawn */
	private static final String COLOR_TEXT = "colorText";  // $NON-NLS-1$

	/**Name of property for the title text color to be draw in grey*/
	private static final String COLOR_TITLE_TEXT = "colorTitleText";  // $NON-NLS-1$

	/**Extension point for annotations.*/
	private static final String EXTENSION_POINT_ID = "com.ibm.rtc.meetings.participants.ui.participantListDataAnnotation"; // $NON-NLS-1$

	/**
	 * This is set by registerControl. Menu actions, redraws and the context menu all go through
	 * it.
	 */
	private Composite parent = null;

	/**Related Participant Object*/
	private Participant participant = null;

	/**Cached version of the participant image, to avoid resizing every time it's drawn*/
	private Image scaledParticipantImage = null;

	/**all Annotations*/
	private List<ParticipantListDataAnnotation> annotationsList = null;

	/**list from extension point - created only once*/
	private static List<IConfigurationElement> annotationElements = processAnnotationsExtensionPoint();

	/**Color resource*/
	private static ColorRegistry colorRegistry = null;

	/**Determines if colors have been created yet*/
	private static boolean colorInitialized = false;

	/**Session reference variable*/
	private Session session = null;

	/**Cached font for display name font*/
	private Font displayNameFont = null;

	/**Title font*/
	private Font titleFont = null;

	/**which of the options/actions are selected*/
	private int focusedAction = 0;

	/**Total number of options/actions*/
	private int totalActions = 2;

	/**Indicates if the row is selected.*/
	private boolean isFocused = false;

	/**
	 * Focus rings are drawn only while both this and isFocused are true, so a selected row shows
	 * no ring once the list loses focus.
	 */
	private boolean isListFocused = false;

	/** Annotations that currently provide an image. */
	private List<ParticipantListDataAnnotation> activeAnnotations = null;

	/** Rectangles describing the painted annotation bounds. */
	private List<Rectangle> activeAnnotationPositions = null;

	/**Rectangle descrinbing the menu dropdown*/
	private Rectangle menuDropdownPosition = null;

	/** List of known actions that should not be added to the participant context menu. */
	private List<String> rejectedLiveNameActions = null;

	/** Index of the section.*/
	private int sectionId;

	/**
	 * These are created anew by each registerControl call. filterLiveNameMenu adds these same
	 * instances to the menu.
	 */
	private EjectUserAction ejectUserAction = null;
	private MakePresenterAction makePresenterAction = null;
	private ViewPermissionsAction viewPermissionsAction = null;

	/**
	 * Colors are shared by all rows. The rejected-action list and the annotation instances are
	 * built per container.
	 */
	public ParticipantItemContainer() {
		if (!colorInitialized)
			initializeColor();
		annotationsList = new ArrayList<ParticipantListDataAnnotation>();
		activeAnnotations = new ArrayList<ParticipantListDataAnnotation>();
		rejectedLiveNameActions = new ArrayList<String>();
		menuDropdownPosition = new Rectangle(0, 0, 0, 0);
		createRejectedLiveNameActionsList();
		activeAnnotationPositions = new ArrayList<Rectangle>();
		processAnnotationExtensions();
	}

	/**
	 * This runs once per class load, on the first constructed row. High contrast is checked only
	 * then, and later rows reuse the palette chosen at that time.
	 */
	private void initializeColor() {
		colorInitialized = true;
		colorRegistry = new ColorRegistry();
		
		if ( Display.getDefault().getHighContrast()) { 
			colorRegistry.put(COLOR_BACKGROUND_EVEN, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_BACKGROUND_ODD, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_BACKGROUND_FOCUSED, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_MAIN_BOTTOM_BORDER, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
			colorRegistry.put(COLOR_FOCUS_COLOR, Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB());
			colorRegistry.put(COLOR_TEXT, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
			colorRegistry.put(COLOR_TITLE_TEXT, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
		} else { 
			colorRegistry.put(COLOR_BACKGROUND_EVEN,  new RGB(250,250,250));
			colorRegistry.put(COLOR_BACKGROUND_ODD,  new RGB(241,241,241));
			colorRegistry.put(COLOR_BACKGROUND_FOCUSED,  new RGB(219,241,248));
			colorRegistry.put(COLOR_MAIN_BOTTOM_BORDER,  new RGB(220,219,219));
			colorRegistry.put(COLOR_FOCUS_COLOR, new RGB(139,192,233));
			colorRegistry.put(COLOR_TEXT, new RGB(72,72,72));
			colorRegistry.put(COLOR_TITLE_TEXT, new RGB(102,102,102));
		}
	}

	/**
	 * Identifies the options that should not be added into a participant
	 * context menu.
	 */
	private void createRejectedLiveNameActionsList()
	{
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.telephony.ui.actions.VideoActionDelegate"); // $NON-NLS-1$
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerActionDelegate"); // $NON-NLS-1$
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate"); // $NON-NLS-1$
		rejectedLiveNameActions.add("com.ibm.ume.integration.uim.actions.inviteaction"); // $NON-NLS-1$
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.instantshare.actions.rightclickaction"); // $NON-NLS-1$
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.imhub.actions.EditPartnerActionDelegate"); // $NON-NLS-1$
	}

	private void createMenuActions() {
		makePresenterAction = new MakePresenterAction();
		makePresenterAction.init(parent.getShell());
		makePresenterAction.setSelection(new Participant[] { participant });

		viewPermissionsAction = new ViewPermissionsAction();
		viewPermissionsAction.init(parent.getShell());
		
		ejectUserAction = new EjectUserAction();
		ejectUserAction.init(parent.getShell());
		ejectUserAction.setSelection(new Participant[] { participant });
	}

	private void processAnnotationExtensions()
	{
		// Each container gets its own annotation objects from the shared element list. An element
		// whose class fails to load or cast is printed and skipped, so annotationsList may hold
		// fewer entries than annotationElements.
		for (IConfigurationElement element : annotationElements ) {
			try {
				final ParticipantListDataAnnotation annotation = (ParticipantListDataAnnotation) element.createExecutableExtension( "class"); // $NON-NLS-1$
				annotationsList.add(annotation);
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Indicates the participant being used.
	 * @param participant Participant.
	 */
	public void setParticipant(Participant participant) {
		this.participant = participant;
	}

	/**
	 * Retrieves the participant.
	 * @return Participant.
	 */
	public Participant getParticipant() {
		return this.participant;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Indicates if the default session user is a manager.
	 * @return Indicates if the default session user is a manager.
	 */
	public boolean isManager() {
		// This is true only when the session's own user name is in the managers list. It describes
		// the local user, not the participant in this row.
		return session.getManagers().contains(session.getUserName());
	}

	/**
	 * Fonts are created once per container, even if this is called again. The menu actions are
	 * rebuilt on every call, so they target the participant set at that time.
	 */
	@Override
	public void registerControl(Composite parent) {
		this.parent = parent;
		if (displayNameFont == null)
			createFonts(this.parent);

		createMenuActions();
		final LiveNameService liveNameService = LiveNameServiceUtil.getLiveNameService();
		final PersonSelectionHandler selectionHandler = new PersonSelectionHandler();
		final MenuManager menuManager = (MenuManager) liveNameService.createLiveNameContextMenu().registerContextMenu(this.parent, selectionHandler);

		// The filter runs each time the menu is about to show, so manager rights and menu contents
		// are checked again on every opening.
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				filterLiveNameMenu((MenuManager) manager);
			}
		});
	}

	private void createFonts(Composite composite) {
		if ( Display.getDefault().getHighContrast()) { 
			displayNameFont = new Font( Display.getDefault(), Display.getDefault().getSystemFont().getFontData()[0] );
			titleFont = new Font( Display.getDefault(), Display.getDefault().getSystemFont().getFontData()[0] );
		} else { 
			FontData displayNameFontData = OSFontFactory.getBestFitFont( 15 );
			displayNameFontData.setStyle(SWT.BOLD);
			displayNameFont = new Font(Display.getDefault(), displayNameFontData );
			
			FontData titleFontData = OSFontFactory.getBestFitFont( 12 );
			titleFont = new Font(Display.getDefault(), titleFontData );
		}
	}

	/**
	 * Filters a live name context menu.
	 * @param menu Menu to filter.
	 */
	private void filterLiveNameMenu(MenuManager menu)
	{
		IContributionItem[] items = menu.getItems();

		if (items != null && items.length > 0)
		{
			for (IContributionItem item : items)
			{
				if (getDisallowedLiveNameActions().contains(item.getId()))
				{
					menu.remove(item.getId());
				}
			}
		}

		// move custom context menu items to the beginning
		if (menu.getItems().length > 0) {
			// A separator group is put ahead of the first remaining item so the meeting actions
			// appended to it appear at the top. An empty menu just receives the group.
			menu.insertBefore(menu.getItems()[0].getId(), new Separator("participantListMain"));
		} else {
			menu.add(new Separator("participantListMain"));
		}
		
		// Eject is offered only to a manager, and only while the action reports itself enabled.
		// Otherwise any copy with that id is removed.
		if (isManager() && this.ejectUserAction.isEnabled()) {
			menu.appendToGroup("participantListMain", ejectUserAction);
		} else {
			menu.remove("com.ibm.rtc.meetings.participants.ui.actions.EjectUserAction");
		}
		
		// Make presenter is offered when the local user is a manager and this row's participant is
		// not one.
		if (isManager() && !isParticipantManager(this.participant)) {
			menu.appendToGroup("participantListMain", makePresenterAction);
			makePresenterAction.setEnabled(this.makePresenterAction.isEnabled());
		} else {
			menu.remove("com.ibm.rtc.meetings.participants.ui.actions.MakePresenterAction");
		}
		
		// View permissions appears only on the local user's own row.
		if (isLocalUser()) {
			menu.appendToGroup("participantListMain", viewPermissionsAction);
		}
	}

	/**
	 * Checks if a participant is a manager
	 * @param p The participant.
	 * @return Whether the participant is a manager.
	 */
	private boolean isParticipantManager(Participant p) {
		return ((PermissionsController)this.session.getController("permissionsController")).isManager(p.getName());
	}
	
	private boolean isLocalUser() {
		boolean isLocal = false;
		
		if (this.session.getUserName().equals(this.participant.getName())) {
			isLocal = true;
		}
		
		return isLocal;
	}

	/**
	 * Returns a list of actions that should be filtered out of the context menu.
	 * @return List of actions that should be filtered out of the context menu.
	 */
	private List<String> getDisallowedLiveNameActions()
	{
		return rejectedLiveNameActions;
	}

	public void deRegisterControl(Composite parent) {
	}

	/**
	 * Chairs sort before non-chairs, then rows sort by display name. Any object that is not a
	 * container compares as equal (0).
	 */
	public int compareTo(Object obj) {

		int ret = 0;

		if(obj instanceof ParticipantItemContainer) {
			ParticipantItemContainer objParticipantItemContainer = (ParticipantItemContainer) obj;
			Participant objParticipant = objParticipantItemContainer.getParticipant();
			if(participant.isChair() && !objParticipant.isChair()) {
				ret = -1;
			} else if(!participant.isChair() && objParticipant.isChair()) {
				ret = 1;
			} else {
				ret = getName().compareTo(objParticipantItemContainer.getName());
			}
		}

		return ret;
	}

	@Override
	public String getName() {
		if(participant!=null) {
			return participant.getDisplayName();
		}
		return null;
	}

	/**
	 * The height starts at the photo plus top and bottom margins and only grows from there.
	 * Example: a name 18 pixels high is counted as two lines plus 10, so 18 + 18 + 10 = 46. That
	 * is under the base of 32 + 16 = 48, so the height stays 48. The width is the margins plus the
	 * name width plus the widest annotation, raised to wHint if it is smaller.
	 */
	@Override
	public Point computeSize(Composite composite, int wHint, int hHint) {

		Point p = new  Point(0,0);
		GC gc = new GC( composite );
		/** Adjust for increased height of state icon */
		p.y += PROFILE_IMAGE_SIZE;
		/** All we really need to pad down is the name of name and title as these two needs their own lines to the top padding */
		p.y += TOP_BOTTOM_MARGIN * 2;
		/** Additional padding around the items */
		p.x += LEFT_RIGHT_MARGIN * 2;

		//adjust item height based on items width
		if(getName()!=null) {
			String strName = getName();
			gc.setFont(displayNameFont);
			Point  paticipantNameStringDimensions = gc.textExtent( strName); 

			p.x += paticipantNameStringDimensions.x;
			paticipantNameStringDimensions.y += paticipantNameStringDimensions.y+10;

			if(p.y<paticipantNameStringDimensions.y) {
				p.y += (paticipantNameStringDimensions.y - p.y);
			}
		}

		//Calculate the max width of all the annotations.
		int maxWidth = 0;
		Image image = null;
		// activeAnnotations is filled only by paintAnnotations, so before the first paint no
		// annotation adds width or height here.
		for (ParticipantListDataAnnotation annotation : this.activeAnnotations)
		{
			if ((image = annotation.getImage(session, participant)) != null)
			{
				Rectangle r = image.getBounds();
				if (r.width > maxWidth)
					maxWidth = r.width;
				if(p.y < r.height)
				{
					p.y += ( r.height- p.y );
				}
			}
		}

		p.x += maxWidth;

		if (p.x < wHint)
			p.x = wHint;

		gc.dispose();
		return p;

	}

	@Override
	public String getAccessibleDescription() {
		String ret = null;
		// Action 0, the name, has no description. Action 1 is the dropdown, and 2 and up map to
		// activeAnnotations at focusedAction - 2.
		if(focusedAction==1) {
			ret = Messages.customButton_help;
		} else if(focusedAction>1) {
			ret = activeAnnotations.get(focusedAction-2).getImageTooltip(session, participant );	
		}
		return ret;
	}

	@Override
	public String getAccessibleName() {
		String ret = participant.getDisplayName();
		if(participant.isChair())
			ret = NLS.bind(com.ibm.rtc.meetings.participants.ui.strings.Messages.chairpersonTxt,ret);
		return ret;
	}

	@Override
	public void setIsSelected(boolean state) {
		// Selecting or deselecting always puts keyboard focus back on the name (action 0).
		isFocused = state;
		focusedAction = 0;
		parent.redraw();
	}

	@Override
	public boolean isSelected() {
		return isFocused;
	}

	@Override
	public void keyUp(Event keyEvent) {
		// The menu opens at the dropdown position recorded by the last paint.
		if(focusedAction==1) {
			//display live names menu
			openMenu(menuDropdownPosition.x, menuDropdownPosition.y);
		}
		else if (focusedAction>1) {
			/** Inform selected annotation; annotation actions start at index 2 */
			final ParticipantListDataAnnotation selectedAnnotation = activeAnnotations.get( focusedAction -2 );
			if ( selectedAnnotation.shouldAllowSelection() ) {
				selectedAnnotation.imageSelected( new TypedEvent (keyEvent	), session, participant );
			}
		}
	}

	@Override
	public void keyDown(Event keyEvent)
	{
	}

	@Override
	public boolean tabPrevious() {
		// Returns false without moving when focus is already on the name.
		boolean ret = true;
		if(focusedAction > 0) {
			focusedAction--;
		} else {
			ret = false;
		}
		parent.redraw();
		return ret;
	}

	@Override
	public boolean tabNext() {
		// Returns false without moving when focus is already on the last action.
		boolean ret = true;
		if(focusedAction < totalActions - 1) {
			focusedAction++;
		} else {
			ret = false;
		}
		parent.redraw();
		return ret;
	}

	@Override
	public void doubleClick() {

		List<Person> sPersons = new ArrayList<Person>();

		// Without a person object, a double click does nothing.
		if(participant.getSametimePersonObject()!=null) {

			Person sPerson = participant.getSametimePersonObject();
			sPersons.add(sPerson);

			ChatAction action = new ChatAction();
			action.setPersons(sPersons.toArray(new Person[]{}));
			action.run();
		}
	}

	@Override
	public boolean mouseUp(MouseEvent mouseEvent) {
		// Annotation icons are tested before the dropdown. A hit on an icon is consumed even when
		// the annotation refuses selection, so the dropdown is not opened by it.
		boolean consumedClick = false;

		/** Determine which annotated icon was clicked */
		for ( int i = 0; i < activeAnnotationPositions.size(); i++ ) {
			if ( activeAnnotationPositions.get(i).contains( mouseEvent.x, mouseEvent.y )) {
				consumedClick = true;
				final ParticipantListDataAnnotation requestingAnnotation = activeAnnotations.get(i);
				if ( requestingAnnotation.shouldAllowSelection() ) {
					requestingAnnotation.imageSelected( mouseEvent, session, participant );
				}
				break;
			}
		}

		/** Determine if click was on menu dropdown */
		if (consumedClick == false && menuDropdownPosition.contains(mouseEvent.x, mouseEvent.y)) {
			consumedClick = true;
			openMenu(mouseEvent.x, mouseEvent.y);
		}
		return consumedClick;
	}

	@Override
	public boolean mouseDown(MouseEvent mouseEvent) {
		// A press is always reported as handled.
		return true;
	}

	@Override
	public void mouseMove(MouseEvent mouseEvent) {

	}

	@Override
	public void focusGained(FocusEvent focusEvent) {
		isListFocused = true;
	}

	@Override
	public void focusLost(FocusEvent focusEvent) {
		isListFocused = false;
	}

	public void refreshUI() {
		if ( parent != null && !parent.isDisposed()) {
			parent.redraw();
		}
	}

	private void openMenu(int x, int y){
		// Coordinates are relative to the row and are converted to display coordinates here.
		Menu contextMenu = parent.getMenu();
		contextMenu.setLocation(parent.toDisplay(x, y));
		contextMenu.setVisible(true);
	}

	/**
	 * Painting logic for this is slightly different than the drawing logic for
	 * other controls. Instead of painting an assumed area, this widget needs to
	 * draw from the right. The areas where the widget is drawn varies based on
	 * what components are available. Instead of painting a bunch of widgets, we
	 * try to draw from right to left painting the largest widgets first and
	 * making adjustments along the way.
	 *
	 * @param composite composite
	 * @param gc gc context
	 * @param isEven is even context
	 */
	@Override
	public void paint(final Composite composite, final GC gc, final boolean isEven) {
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);

		final Rectangle clientArea = composite.getClientArea();
		paintBackground(clientArea, gc, isEven);
		paintProfileImage(clientArea, gc);
		paintStatus(gc);

		/** Paint annotation icons */
		final int annotationWidth = paintAnnotations(clientArea, gc);

		/** Since the annotations were drawn from the right, shrink clientArea from the right */
		clientArea.width -= annotationWidth;

		/** Paint participant name */
		final Point textSize = paintDisplayName(new Rectangle(clientArea.x, clientArea.y, clientArea.width + annotationWidth, clientArea.height), gc);

		// The dropdown is placed after the measured name, so it must follow paintDisplayName.
		// Afterwards the title is drawn only when the painted name is one line high, because a
		// wrapped name makes textSize.y taller than a single-line extent in the same font.
		paintMenuDropdown(gc, textSize);

		/** Determine whether or not we have enough room to draw a title / position  */
		if (gc.stringExtent(participant.getDisplayName()).y == textSize.y) {
			/** Paint title */
			paintTitle(clientArea, gc, textSize.y);
		}

		// The width is restored so that the bottom border spans the whole row, including the
		// annotation column.
		clientArea.width += annotationWidth;
		paintBorder(clientArea, gc);
	}

	/**
	 * The display name of the participant is painted starting from the left and
	 * heading right. It should only be painted up to the point where the
	 * annotation images begin.
	 *
	 * @param contextArea context
	 * @return maxLength maximum length
	 */
	private int calculateMaxStringWidth(final int contextArea) {
		// Example: with contextArea 300 and a widest annotation of 16, the result is 300 - 24 - 32
		// - 16 - 2 = 226. Narrow rows can give a negative value.
		int maxLength = contextArea - LEFT_RIGHT_MARGIN * 2;
		maxLength -= PROFILE_IMAGE_SIZE;

		int maxAnnotationWidth = 0;
		/** Determine the widest annotation image */
		Image annotationImage = null;
		for (final ParticipantListDataAnnotation annotation : activeAnnotations )
		{
			if ((annotationImage = annotation.getImage(session, participant)) != null)
			{
				if (annotationImage.getBounds().width > maxAnnotationWidth)
					maxAnnotationWidth = annotationImage.getBounds().width;
			}
		}
		maxLength -= maxAnnotationWidth;

		maxLength -= 2;

		return maxLength;
	}

	/**
	 * Paints the background of the widget depending on whether or not it even
	 * or odd and if it is currently focused or not.
	 *
	 * @param clientArea the destination rect for rendering the widget
	 * @param gc rendering context for the widget
	 * @param isEven whether or not the widget is even
	 */
	private void paintBackground(final Rectangle clientArea, final GC gc,
			final boolean isEven) {
		// The focused color takes priority over even/odd striping.
		if (isFocused) {
			gc.setBackground(colorRegistry.get(COLOR_BACKGROUND_FOCUSED));
		} else if (isEven) {
			gc.setBackground(colorRegistry.get(COLOR_BACKGROUND_EVEN));
		} else {
			gc.setBackground(colorRegistry.get(COLOR_BACKGROUND_ODD));
		}

		gc.fillRectangle(clientArea);
	}

	/**
	 * Paints the generic profile image or the scaled picture of the
	 * participant's photo. The generic image is drawn unscaled.
	 * The participant's image on the otherhand is scaled.
	 *
	 * @param context context
	 * @param gc rendering context for the widget
	 */
	private void paintProfileImage(final Rectangle context, final GC gc) {
		/** Make sure we create the image on first request */
		if (scaledParticipantImage == null) {
			// With no participant photo the scaled image stays null. Creation is then attempted
			// again on every paint, and the silhouette is drawn instead.
			createScaledImage();
		}

		/** Paint the scaled photo, or the silhouette if there is none */
		if (scaledParticipantImage != null) {
			gc.drawImage(scaledParticipantImage, LEFT_RIGHT_MARGIN, TOP_BOTTOM_MARGIN);
		} else {
			final Image profileSilhouette = Activator.getImage(IMAGE_PROFILE_SILHOUETTE);
			gc.drawImage(profileSilhouette, LEFT_RIGHT_MARGIN, TOP_BOTTOM_MARGIN);
		}

	}

	/**
	 * Paints the status icon along the edge of the participant image.
	 *
	 * @param gc rendering context for the widget
	 */
	private void paintStatus( final GC gc )
	{
		final Person person = participant.getSametimePersonObject();

		if ( person != null && person.getStatusImage( ) != null )
		{
			/** Paint status icon in lower right hand corner */
			final Image state = person.getStatusImage( );
			final Rectangle bounds = state.getBounds( );
			// 12 and 32 equal the left margin and the photo size, so the icon's bottom-right
			// corner sits on the photo's bottom-right corner. Example: a 16x16 icon lands at (28,
			// 24).
			final int statusX = 12 + 32 - bounds.width;
			final int statusY = 8 + 32 - bounds.height;

			gc.drawImage( state, statusX, statusY );
		}
	}

	/**
	 * Paints the display name of the widget after the participant
	 * image. Determines how large the text box should be to prepare for
	 * placement of the title / position of the widget.
	 *
	 * @param bounds Rectangle indicating available paint space.
	 * @param gc
	 * @return dimensions of the box containing the text.
	 */
	private Point paintDisplayName(final Rectangle bounds, final GC gc) {
		gc.setFont(displayNameFont);

		String nameStr = participant.getDisplayName();
		if(participant.isChair())
			nameStr = NLS.bind(com.ibm.rtc.meetings.participants.ui.strings.Messages.chairpersonTxt,nameStr);

		// The width given to the name is reduced by the dropdown icon's width so the icon fits
		// after the text.
		final int dropDownImageWidth = Activator.getImage(IMAGE_MENU_DROPDOWN).getBounds().width;
		final String finalString = adjustStringToTwoLines(gc, nameStr, calculateMaxStringWidth(bounds.width - dropDownImageWidth));
		// This leaves a 5 pixel gap between photo and name. paintTitle uses the same x.
		final Point textPosition = new Point(LEFT_RIGHT_MARGIN + PROFILE_IMAGE_SIZE + 5, TOP_BOTTOM_MARGIN);
		gc.setForeground(colorRegistry.get(COLOR_TEXT));
		gc.drawText( finalString, textPosition.x, textPosition.y );
		final Point textSize = gc.textExtent(finalString);

		// The focus ring for action 0 sits one pixel outside the text on every side.
		if ( isFocused && isListFocused && focusedAction == 0 )
		{
			textPosition.x -= 1;
			textPosition.y -= 1;
			gc.drawFocus( textPosition.x, textPosition.y, textSize.x + 2, textSize.y + 2 );
		}

		return textSize;
	}

	/**
	 * Paints the title / position of the participant on the bottom of the
	 * widget describing any role that is assigned to the participant.
	 *
	 * @param contextArea context
	 * @param gc
	 * @param yOffset y offset
	 */
	private void paintTitle(final Rectangle contextArea, final GC gc, final int yOffset) {
		String title = participant.getTitle();
		if (title != null) {
			gc.setFont(titleFont);
			int DROPDOWN_WIDTH_TOTAL = 5;
			gc.setForeground(colorRegistry.get(COLOR_TITLE_TEXT));
			title = truncateString(gc, title,
					contextArea.width - LEFT_RIGHT_MARGIN - PROFILE_IMAGE_SIZE - DROPDOWN_WIDTH_TOTAL);
			// The title is drawn 2 pixels below a one-line name.
			gc.drawText(title, LEFT_RIGHT_MARGIN + PROFILE_IMAGE_SIZE + 5,
						TOP_BOTTOM_MARGIN + yOffset + 2);
		}
	}

	/**
	 * Paints the menu dropdown icon into place aligned with the text of the
	 * display name.
	 *
	 * @param gc
	 * @param textDimension
	 */
	private void paintMenuDropdown(final GC gc, final Point textDimension) {

		final Image menuDropdown = Activator.getImage(IMAGE_MENU_DROPDOWN);
		final Point stringDimension = gc.stringExtent(participant.getDisplayName());

		if (menuDropdown != null) {
			// The name starts 5 pixels after the photo, so this leaves a 5 pixel gap between the
			// end of the name and the icon. The rectangle recorded below is what mouseUp and keyUp
			// use to find the dropdown.
			final int dropdownX = LEFT_RIGHT_MARGIN + PROFILE_IMAGE_SIZE + textDimension.x + 10;
			// The icon is centered on one line of name text, even when the name wraps onto two
			// lines.
			final int dropdownY = TOP_BOTTOM_MARGIN + (stringDimension.y - menuDropdown.getBounds().height) / 2;
			gc.drawImage(menuDropdown, dropdownX, dropdownY);

			/** Record action's physical position */
			menuDropdownPosition.x = dropdownX;
			menuDropdownPosition.y = dropdownY;
			menuDropdownPosition.width = menuDropdown.getBounds().width;
			menuDropdownPosition.height = menuDropdown.getBounds().height;

			if ( isFocused && isListFocused && focusedAction==1 )
				gc.drawFocus( dropdownX - 1, dropdownY - 1, menuDropdown.getBounds().width + 2, menuDropdown.getBounds().height + 2 );
		}
	}

	/**
	 * Paints all of the contributions from the annotation extension points
	 * right aligned from the right edge of the row. Each icon provided by the
	 * extension point is drawn vertically.
	 *
	 * @param contextArea available paint space
	 * @param gc
	 * @return maxWidth the maximum of all of the annotation icons.
	 */
	private int paintAnnotations(final Rectangle contextArea, final GC gc) {
		/** Clear old state */
		activeAnnotations.clear();
		// Both lists are rebuilt on every paint in the same order, so index i names the same
		// annotation in each. mouseUp and keyUp rely on this pairing.
		activeAnnotationPositions.clear();

		/** Get right boundary for painting the annotations */
		final int rightBoundary = contextArea.width - LEFT_RIGHT_MARGIN;
		int maxWidth = 0;
		/** Collect all images we want to render */
		final List<Image> activeImages = new ArrayList<Image>();
		int actionCount = 0;
		for (ParticipantListDataAnnotation annotation : annotationsList) {
			Image image = annotation.getImage(session, participant);
			if (image != null) {
				activeAnnotations.add(annotation);
				actionCount++;
				activeImages.add(image);
				if (image.getBounds().width > maxWidth) {
					maxWidth = image.getBounds().width;
				}
			}
		}

		/** Update totalActions value */
		totalActions = actionCount + 2;
		// Indices 0 and 1 are the name and the menu dropdown, so annotations start at 2.
		// totalActions is the number of painted annotations plus 2, and tabNext uses it as its
		// bound.
		int actionIndex = 2;

		// Icons are stacked in one column whose left edge lines up for the widest icon. Example:
		// with a row width of 300 and a widest icon of 20, the right edge is 288 and the column
		// starts at 268. Each further icon sits 2 pixels below the one before.
		int xPosition = rightBoundary - maxWidth;
		int yPosition = TOP_BOTTOM_MARGIN;

		for (Image annotationImage : activeImages ) {
			gc.drawImage(annotationImage, xPosition, yPosition);
			activeAnnotationPositions.add( new Rectangle(xPosition, yPosition, annotationImage.getBounds().width, annotationImage.getBounds().height));

			if ( isFocused && isListFocused && focusedAction == actionIndex ) {
				gc.drawFocus( xPosition - 1, yPosition - 1, annotationImage.getBounds().width + 2, annotationImage.getBounds().height + 2 );
			}

			yPosition += annotationImage.getBounds().height + 2;
			actionIndex++;
		}

		return maxWidth;
	}

	/**
	 * Paints a border at the bottom of the widget.
	 *
	 * @param clientArea context
	 * @param gc
	 */
	private void paintBorder(final Rectangle clientArea, final GC gc) {
		gc.setForeground(colorRegistry.get(COLOR_MAIN_BOTTOM_BORDER));
		// The border line is drawn on the last pixel row of the area.
		gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);
	}

	/**
	 * Participant names are allowed to flow over two lines
	 * before being truncated. This method attempts to adjust the display name
	 * string at a word boundary in order to allow the name to fit into two
	 * lines. If the string cannot be fit into two lines, the string will be
	 * truncated and the ellipses will be added.
	 *
	 * @param gc rendering context for widget
	 * @param originalText text from user
	 * @param availableContextWidth width available to place text
	 * @return original text if it fits, a multi-line string that fits in two
	 *         lines that is it cannot fit in one line, or a truncated version
	 *         of the original string if it cannot fit in two lines.
	 */
	private String adjustStringToTwoLines(final GC gc, final String originalText, final int availableContextWidth) {
		// The text is first split at its last space. While the first line is still wider than both
		// the second line and the limit, the split moves one space further left, as long as the
		// first line stays the wider one. Example: "alpha beta gamma" becomes "alpha beta" /
		// "gamma" and may then become "alpha" / "beta gamma". Each line is then truncated on its
		// own.
		String returnText = originalText;

		final Point stringSize = gc.stringExtent(returnText);

		if (stringSize.x > availableContextWidth) {
			/** Grab what we want to truncate for testing */
			String firstLine = null;
			String secondLine = null;

			// last > 0 rules out text with no space and text whose only space is leading. Both get
			// single-line truncation.
			final int last = originalText.lastIndexOf(" ");
			if (last > 0) {
				firstLine = originalText.substring(0, last);
				secondLine = originalText.substring(last + 1);

				/** Cache the index of the word boundary */
				int newFirstLastIndex = originalText.lastIndexOf(" ", last - 1);

				/** Extend to the widest string */
				int fLen = gc.stringExtent(firstLine).x;
				int sLen = gc.stringExtent(secondLine).x;
				while (newFirstLastIndex > 0 && fLen > sLen && fLen > availableContextWidth) {
					String tempFirstLine = originalText.substring(0, newFirstLastIndex);
					String tempSecondLine = originalText.substring(newFirstLastIndex + 1);

					final int tempFLen = gc.stringExtent(tempFirstLine).x;
					final int tempSLen = gc.stringExtent(tempSecondLine).x;

					/** The second line has changed places with the first */
					if (tempFLen > tempSLen) {
						firstLine = tempFirstLine;
						secondLine = tempSecondLine;
						fLen = tempFLen;
						sLen = tempSLen;
						newFirstLastIndex = originalText.lastIndexOf(" ", newFirstLastIndex - 1);
					} else {
						break;
					}
				}

				firstLine = truncateString(gc, firstLine, availableContextWidth);
				secondLine = truncateString(gc, secondLine, availableContextWidth);
				returnText = firstLine + '\n' + secondLine;
			} else {
				firstLine = originalText;
				secondLine = null;
				returnText = truncateString(gc, originalText, availableContextWidth);
			}
		}

		return returnText;
	}

	/**
	 * Truncates a string to fit within a given number of pixels.
	 *
	 * @param gc rendering context for the widget
	 * @param value string to truncate
	 * @param availWidth available width to draw
	 * @return truncated string
	 */
	private String truncateString(final GC gc, final String value, final int availWidth) {
		// Characters are dropped one at a time until the text plus the ellipsis fits, but never
		// below one character. The result can therefore still be wider than availWidth, for
		// example when the width is zero or negative. The ellipsis is added whenever the original
		// was too wide.
		String retVal = value;

		Point stringSize = null;
		stringSize = gc.stringExtent(retVal);

		if (stringSize.x > availWidth) {
			final String ellipsis = com.ibm.rtc.meetings.participants.ui.strings.Messages.participantTruncationEllipsis;
			final Point ellipsisSize = gc.stringExtent(ellipsis);

			int requestedSize = stringSize.x + ellipsisSize.x;
			while (requestedSize > availWidth && retVal.length() > 1) {
				retVal = retVal.substring(0, retVal.length() - 1);
				stringSize = gc.stringExtent(retVal);
				requestedSize = stringSize.x + ellipsisSize.x;
			}

			retVal = retVal + ellipsis;
		}

		return retVal;
	}

	private void createScaledImage() {
		// Any earlier scaled copy is disposed before it is replaced.
		if (scaledParticipantImage != null) {
			scaledParticipantImage.dispose();
			scaledParticipantImage = null;
		}

		if (participant.getParticipantImage() != null) {
			final Rectangle bounds = participant.getParticipantImage().getBounds();
			scaledParticipantImage = new Image(Display.getDefault(), PROFILE_IMAGE_SIZE, PROFILE_IMAGE_SIZE);

			final GC gc = new GC(scaledParticipantImage);

			// Any size other than 32x32, including non-square photos, is stretched to fill the
			// square, so the aspect ratio is not kept.
			if (bounds.width != PROFILE_IMAGE_SIZE || bounds.height != PROFILE_IMAGE_SIZE) {
				/** Make sure the source rectangle matches the destination rect */
				gc.drawImage(participant.getParticipantImage(), 0, 0, bounds.width,
						bounds.height, 0, 0, PROFILE_IMAGE_SIZE, PROFILE_IMAGE_SIZE);
			}
			else {
				/** Otherwise no scaling is necessary */
				gc.drawImage(participant.getParticipantImage(), 0, 0);
			}

			gc.dispose();
		}
	}

	@Override
	public void dispose() {

		// Fonts and the scaled photo belong to this container. The shared color registry is not
		// disposed here.
		if (scaledParticipantImage != null) {
			scaledParticipantImage.dispose();
			scaledParticipantImage = null;
		}

		if (displayNameFont != null) {
			displayNameFont.dispose();
		}

		if (titleFont != null) {
			titleFont.dispose();
		}
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getSectionId() {
		return this.sectionId;
	}

	/**
	 * This extension point is useful for adding annotations that this list's container can consume
	 * @return a list of configuration elements that are to be used by this data container.
	 */
	private static List<IConfigurationElement> processAnnotationsExtensionPoint()
	{
		// This runs once, from the static initializer. Elements from all extensions are flattened
		// into one list in registry order, and this fixes the annotation paint order.
		final List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
		final IExtensionPoint extensionPoint =
			Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID);
		final IExtension[] extensions = extensionPoint.getExtensions();
		if (extensions != null)
		{
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
				for(int j=0; j<configElements.length; j++) {
					elements.add(configElements[j]);
				}
			}
		}

		return elements;
	}

	/**
	 * Retrieves the Selection for the LiveNamesService.
	 * @return A Selection for the person represented by the containing Participant or null if none can be found.
	 */
	private ISelection handleGetPersonSelection() {
		// Returns null when the participant has no person object.
		StructuredSelection person = null;
		final Person personObj = getParticipant().getSametimePersonObject();

		if (personObj != null) {
			person = new StructuredSelection(new Person[] { personObj });
		}

		return person;
	}

	/**
	 * Provides the selection provider responsible for handling selection.
	 */
	private class PersonSelectionHandler implements ISelectionProvider {

		/** Empty implementation */
		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			// Nothing to do
		}

		@Override
		public ISelection getSelection() {
			// The selection is built fresh on each call, so it follows the current participant.
			return handleGetPersonSelection();
		}

		/** Empty implementation */
		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			// Nothing to do
		}

		/** Empty implementation */
		@Override
		public void setSelection(ISelection selection) {
			// Nothing to do
		}
	}
}
