package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.people.ui.BusinessCardExt;
import com.ibm.collaboration.realtime.people.ui.SwtBusinessCard;
import com.ibm.collaboration.realtime.ui.ResizeCallback;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Business card for liveNames.
 * 
 */
public class MyBusinessCard extends Composite implements ResizeCallback {

	private static final Logger logger = Logger.getLogger(MyBusinessCard.class.getName());

	private static int PERSONA_SIZE = 37;
	private static int BORDER = 6;
	private static int PIC_BORDER = 1;

	private ResizeCallback resizeCallback = null;

	private enum PhotoLoadState {
		NOT_LOAD, LOADING, LOADED
	}

	/**
	 * Bit flags ORed into the constructor style and passed on to the internal card.
	 */
	public static final int IMAGE = 1 << 8;
	public static final int LIVENAME = 1 << 9;
	public static final int DIRECTORY_INFO = 1 << 10;
	public static final int TRANSPARENT = 1 << 12;
	public static final int ROUND_BORDER = 1 << 13;

	public static final int STATUS_IN_IMAGE = 1 << 11;

	private PersonInternal person;
	private BusinessCard internalCard;

	private PhotoLoadState photoLoadState = PhotoLoadState.NOT_LOAD;

	private PropertyAdapter propertyAdapter = new PropertyAdapter();

	/**
	 * The MyBusinessCard constructor.
	 * 
	 * @param parent The parent SWT composite.
	 * @param style A bitwise-OR'ed (or no) list of style flags
	 * @param resizeCallback the resize callback.
	 */
	public MyBusinessCard(Composite parent, int style, ResizeCallback resizeCallback) {
		// The caller's style is not applied to this composite; it goes to the internal card
		// instead, and this composite gets only a border in high-contrast mode.
		super(parent, SwtUtils.usingHighContrast() ? SWT.BORDER : 0);

		setLayout(new FillLayout());
		// The internal card is created as this composite's child and fills it through the
		// FillLayout.
		internalCard = LiveNameServiceUtil.getLiveNameBizCardService().getBusinessCard(this, style);

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (MyBusinessCard.this.resizeCallback != null) {
					MyBusinessCard.this.resizeCallback = null;
				}
				// The sunk listener lists become null here, so adding listeners or notifying key,
				// focus or traverse events must not happen after disposal.
				if (focusListeners != null) {
					focusListeners.clear();
					focusListeners = null;
				}
				if (keyListeners != null) {
					keyListeners.clear();
					keyListeners = null;
				}
				if (traverseListeners != null) {
					traverseListeners.clear();
					traverseListeners = null;
				}
				// The preference store is plugin-wide and would otherwise keep this disposed card
				// reachable through propertyAdapter.
				PeopleApiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyAdapter);
				if(logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, LogMessages.MyBusinessCard_1);
				}
			}
		});
		
		// Unregistered by the dispose listener above.
		PeopleApiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyAdapter);
		if(logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, LogMessages.MyBusinessCard_0);
		}
		this.resizeCallback = resizeCallback;
	}

	/**
	 * Forwards to the resize callback, or else lays out and packs the shell.
	 */
	public void resize() {
		if (resizeCallback != null) {
			resizeCallback.resize();
		} else {
			Shell shell = getShell();
			if (shell != null) {
				// Without a callback the enclosing shell is laid out and packed to fit the card's
				// new size.
				shell.layout(false);
				shell.pack();
			}
		}
	}

	/**
	 * Sets focus on the [x] if it exists.
	 * 
	 * @return whether focus was set
	 */
	@Override
	public boolean setFocus() {
		if (internalCard instanceof SwtBusinessCard)
			return ((SwtBusinessCard) internalCard).setFocus();
		return super.setFocus();
	}

	/**
	 * Sets focus on the [x] or link if it exists.
	 * 
	 * @return whether focus was set
	 */
	public boolean setShifTabFocus() {
		if (internalCard instanceof SwtBusinessCard){
			// Only the implementation class can be told to target the shift-tab element before
			// focus is set.
			if(internalCard instanceof SwtBusinessCardImpl)
				((SwtBusinessCardImpl)internalCard).setFocusForShiftTab();
			return ((SwtBusinessCard) internalCard).setFocus();
		}
		return super.setFocus();
	}

	/**
	 * Adds TraverseListeners required to implement custom tab behaviour.
	 * 
	 * @param e
	 */
	public void addTraverseListener(TraverseListener e) {
		traverseListeners.add(e);
	}

	private ArrayList<FocusListener> focusListeners = new ArrayList<FocusListener>();

	private ArrayList<KeyListener> keyListeners = new ArrayList<KeyListener>();

	private ArrayList<TraverseListener> traverseListeners = new ArrayList<TraverseListener>();


	public static final String PERSON_ACTION_CHAT = "com.ibm.collaboration.realtime.imhub.actions.ChatAction";

	@Override
	public void addMouseListener(MouseListener listener) {
		// The listener hears mouse events from the internal card and from this composite itself.
		if (internalCard instanceof SwtBusinessCard) {
			((SwtBusinessCard) internalCard).addMouseListener(listener);
		}
		super.addMouseListener(listener);
	}

	/**
	 * Sinks FocusListeners internally so they are notified only when activity occurs within the
	 * card.
	 * 
	 * @param e
	 */
	public void addFocusListener(FocusListener e) {
		// Not registered with SWT; the listener is reached only through notifyListeners on this
		// card.
		focusListeners.add(e);
	}

	/**
	 * Sinks KeyListeners internally so they are notified only when activity occurs within the
	 * card.
	 * 
	 * @param e
	 */
	public void addKeyListener(KeyListener e) {
		keyListeners.add(e);
	}

	/**
	 * Sinks traverse, focus, and key events internally so they are notified only when activity
	 * occurs within the card.
	 */
	@Override
	public void notifyListeners(int eventType, Event event) {
		// Sunk listeners run first, each on its own event copy, so changes they make to fields
		// such as doit are not written back to event and do not reach the super dispatch below.
		if (eventType == SWT.KeyDown) {
			for (int i = 0; i < keyListeners.size(); i++) {
				KeyEvent ke = new KeyEvent(event);
				ke.character = event.character;
				keyListeners.get(i).keyPressed(ke);
			}
		} else if (eventType == SWT.KeyUp) {
			for (int i = 0; i < keyListeners.size(); i++) {
				KeyEvent ke = new KeyEvent(event);
				ke.character = event.character;
				keyListeners.get(i).keyReleased(ke);
			}
		} else if (eventType == SWT.Traverse) {
			for (int i = 0; i < traverseListeners.size(); i++) {
				TraverseEvent ke = new TraverseEvent(event);
				ke.detail = event.detail;
				ke.character = event.character;
				traverseListeners.get(i).keyTraversed(ke);
			}
		} else if (eventType == SWT.FocusIn) {
			for (int i = 0; i < focusListeners.size(); i++) {
				FocusEvent ke = new FocusEvent(event);
				focusListeners.get(i).focusGained(ke);
			}
		} else if (eventType == SWT.FocusOut) {
			for (int i = 0; i < focusListeners.size(); i++) {
				FocusEvent ke = new FocusEvent(event);
				focusListeners.get(i).focusLost(ke);
			}
		}
		// Listeners registered through the normal SWT route are always notified as well, after the
		// sunk ones.
		super.notifyListeners(eventType, event);
	}

	public String getAllText() {
		if (internalCard instanceof SwtBusinessCard) {
			return ((SwtBusinessCard) internalCard).getAllText();
		}
		return null;
	}

	public void setImageUrl(String imageUrl) {
		if (internalCard instanceof SwtBusinessCard) {
			((SwtBusinessCard) internalCard).setImageUrl(imageUrl);
		}
	}

	public void setBackground(Image image) {
		if (internalCard instanceof SwtBusinessCard) {
			((SwtBusinessCard) internalCard).setBackground(image);
		}
	}

	public void setBackgroundGradient(Color color1, Color color2) {
		if (internalCard instanceof SwtBusinessCard) {
			((SwtBusinessCard) internalCard).setBackgroundGradient(color1, color2);
		}
	}

	public void close() {
		// Closes the whole enclosing shell, not only this card.
		getShell().close();
	}

	public PersonAction getPersonAction(String actionId) {
		// The action comes back bound to this card's current person, or null if no action is
		// registered for actionId.
		PersonAction action = PeoplePlugin.getDefault().getPersonAction(actionId);
		if (action != null)
			action.setPersons(new Person[] { person });
		return action;
	}

	public void setClosable(boolean closable) {
		internalCard.setClosable(closable);
	}

	protected void onNameHover(Rectangle nameBounds, Event mouseEvent) {
		setToolTipText(Messages.right_click_for);
	}

	public void paintNoBackground(GC gc, Rectangle rect) {
		if (internalCard instanceof SwtBusinessCard) {
			((SwtBusinessCard) internalCard).paintNoBackground(gc, rect);
		}
	}

	@Override
	public String toString() {
		if (person != null) {
			// Uses the identity hash so two cards for the same person stay distinguishable.
			return person.getDisplayName() + ": " + super.hashCode();
		}
		return super.toString();
	}

	/**
	 * Adds the listener to receive selection events. A null listener is ignored.
	 * 
	 * @param listener the listener
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			return;
		// Wrapping in a TypedListener lets SWT deliver SelectionEvent objects to the typed
		// listener.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be
	 * notified when the receiver is selected. A null listener is ignored.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 * @see SelectionListener
	 * @see #addSelectionListener
	 */
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			return;
		removeListener(SWT.Selection, listener);
	}

	public void setPerson(Person person) {
		// A Person that is not a PersonInternal fails here with a ClassCastException.
		this.person = (PersonInternal) person;
		if (internalCard != null) {
			internalCard.setLiveName(person);
		}
	}

	public void setLiveName(LiveName liveName) {
		if (internalCard != null) {
			internalCard.setLiveName(liveName);
		}
	}

	public LiveName getLiveName() {
		return person;
	}

	public void setLookupName(String lookupName) {
		if (internalCard != null) {
			internalCard.setLookupName(lookupName);
		}
	}

	public String getLookupName() {
		String result = null;
		if (internalCard != null) {
			result = internalCard.getLookupName();
		}
		return result;
	}

	public Person getPerson() {
		return person;
	}

	private boolean expandToSpace = false;

	public void setExpandToSpace(boolean expandToSpace) {
		this.expandToSpace = expandToSpace;
		if (internalCard instanceof SwtBusinessCard) {
			((SwtBusinessCard) internalCard).setExpandToSpace(expandToSpace);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// Order of precedence: a card that always provides its size wins over every hint, then the
		// width-based size outside a hover card, then the card's total size, then the default
		// Composite computation. The three-argument overload below must follow the same order.
		if (internalCard.alwaysProvidesSize()) {
			return internalCard.getTotalSize();
		}
		// When expanding to the available space, the internal card's sizes are skipped and the
		// Composite computation uses the hints.
		if (!expandToSpace) {
			if (hoverCard == null && internalCard instanceof SwtBusinessCardImpl) {
				// if this business card is not part of a hover card, then just ask the
				// internal card for the size based on the width hint.
				Point size = ((SwtBusinessCardImpl) internalCard).computeSizeFromWidth(wHint);
				if (size != null) {
					return size;
				}
			}
			Point bizCardSize = internalCard.getTotalSize();
			if (bizCardSize != null) {
				return bizCardSize;
			}
		}
		return super.computeSize(wHint, hHint);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (internalCard.alwaysProvidesSize()) {
			return internalCard.getTotalSize();
		}
		if (!expandToSpace) {
			if (hoverCard == null && internalCard instanceof SwtBusinessCardImpl) {
				// if this business card is not part of a hover card, then just ask the
				// internal card for the size based on the width hint.
				Point size = ((SwtBusinessCardImpl) internalCard).computeSizeFromWidth(wHint);
				if (size != null) {
					return size;
				}
			}
			Point bizCardSize = internalCard.getTotalSize();
			if (bizCardSize != null) {
				return bizCardSize;
			}
		}
		return super.computeSize(wHint, hHint, changed);
	}

	@Override
	public void layout() {
		super.layout();
		// The hover card is repacked after layout so its shell follows the new content size.
		if (hoverCard != null) {
			hoverCard.repack();
		}
	}

	public int getMinimumHeight(int wHint) {
		if (internalCard instanceof SwtBusinessCard) {
			return ((SwtBusinessCard) internalCard).getMinimumHeight(wHint);
		}
		// -1 means the internal card is not SWT-based and gives no minimum height.
		return -1;
	}

	protected Point getTotalSize() {
		if (internalCard.alwaysProvidesSize()) {
			return internalCard.getTotalSize();
		}
		if (internalCard instanceof SwtBusinessCard) {
			return ((SwtBusinessCard) internalCard).getTotalSize();
		}
		return null;
	}

	// Counts the registered MenuDetect listeners, starting from -1.
	int hasMenuDetect = -1;

	@Override
	public void addListener(final int eventType, final Listener listener) {
		if (eventType == SWT.MenuDetect) {
			// After one MenuDetect listener is added the value is 0; after two, 1.
			hasMenuDetect++;
		}
		super.addListener(eventType, listener);
	}

	@Override
	public void removeListener(final int eventType, final Listener listener) {
		if (eventType == SWT.MenuDetect) {
			// Decrements on every MenuDetect removal, so the value follows add and remove calls
			// rather than the listeners actually held.
			hasMenuDetect--;
		}
		super.removeListener(eventType, listener);
	}

	/**
	 * The hover card this card is shown in, if any.
	 * 
	 */
	private HoverBusinessCard hoverCard = null;

	public void setHoverBusinessCard(HoverBusinessCard liken) {
		this.hoverCard = liken;
		if (internalCard instanceof SwtBusinessCard) {
			((SwtBusinessCard) internalCard).setHoverBusinessCard(this.hoverCard);
		}
		if (internalCard instanceof HTMLBusinessCard) {
			((HTMLBusinessCard) internalCard).setIsHover(true);
		}
		if (internalCard instanceof BusinessCardExt) {
			((BusinessCardExt) internalCard).setIsHover(true);
		}
	}

	public boolean alwaysProvidesSize() {
		return internalCard.alwaysProvidesSize();
	}

	public void setShowExtraInfo(boolean showExtraInfo) {
		if (hoverCard != null) {
			hoverCard.repack();
		}
		if (internalCard instanceof SwtBusinessCard) {
			((SwtBusinessCard) internalCard).setShowExtraInfo(showExtraInfo);
		}
	}

	/**
	 * Gets the x,y location in pixels for the content to be placed.
	 * 
	 * @return the content location
	 */
	public Point getMessageLocation() {
		if (internalCard instanceof SwtBusinessCard) {
			return ((SwtBusinessCard) internalCard).getMessageLocation();
		}
		// return a default value in case we don't know the location
		return new Point(PERSONA_SIZE + (PIC_BORDER * 2) + (BORDER * 2), 10);
	}

	public void setLiveNameMenuPartContext(String liveNameMenuPartContext) {
		if (internalCard instanceof BusinessCard) {
			internalCard.setLiveNameMenuPartContext(liveNameMenuPartContext);
		}
	}

	public boolean isSwtBased() {
		return internalCard instanceof SwtBusinessCard;
	}

	public boolean isHtmlBased() {
		return internalCard instanceof HTMLBusinessCard;
	}

	public void setBrandingImage(Image image) {
		if (internalCard instanceof SwtBusinessCardImpl){
		((SwtBusinessCardImpl) internalCard).setBrandingImage(image);
		}
	}

	/**
	 * Reloads the person once a photo refresh for their mail address is announced in the
	 * preference store.
	 * 
	 */
	private class PropertyAdapter implements IPropertyChangeListener {

		/**
		 * Checks to see if the specific property that this class can pay attention to has been
		 * changed.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			String propertyName = event.getProperty();
			// Reacts only while no photo refresh has matched yet; the first match moves the state
			// to LOADED, so later refresh events are ignored.
			if (propertyName.equals("refreshPersonPhoto") //$NON-NLS-1$
					&& PhotoLoadState.NOT_LOAD == photoLoadState) {
				String newValue = (String) event.getNewValue();
				if (newValue == null || newValue.equals("")) { //$NON-NLS-1$
					return;
				}
				// The mail is the text after the first comma; with no comma, indexOf gives -1 and
				// the whole value is used.
				String mail = newValue.substring(newValue.indexOf(",") + 1); //$NON-NLS-1$
				// Requires person to be set before a non-empty refresh event arrives. A null
				// currentMail never matches.
				String currentMail = (String) person.getDirectoryInfo().get("MailAddress"); //$NON-NLS-1$
				if(logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, NLS.bind(LogMessages.MyBusinessCard_2, mail, currentMail));
				}
				if (mail.equalsIgnoreCase(currentMail)) {
					photoLoadState = PhotoLoadState.LOADED;
					if(logger.isLoggable(Level.FINE)){
						logger.log(Level.FINE, NLS.bind(LogMessages.MyBusinessCard_3, mail, currentMail));
					}
					// The property event may come from a non-UI thread, so setPerson, which
					// updates widgets, runs on the display thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(logger.isLoggable(Level.FINE)){
								logger.log(Level.FINE, NLS.bind(LogMessages.MyBusinessCard_4, person));
							}
							// Setting the same person again makes the internal card reload it.
							setPerson(person);
						}
					});
				}
			}
		}

	}

}
