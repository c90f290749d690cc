/*
 * Wraps a business card obtained from the business card service in a Composite with a fill layout
 * and forwards most calls to it. Methods that need the card throw IllegalStateException through
 * checkRealBizCard when the service was unavailable. setPerson, setLookupName, getLookupName and
 * setLiveNameMenuPartContext skip the call instead. Key, traverse and focus listeners are kept in
 * local lists and reached only through notifyListeners, which hands each event to them before the
 * normal SWT dispatch. resize goes to the callback when one was given; otherwise it relays out and
 * packs the shell.
 */
package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.ResizeCallback;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Composite that wraps a business card implementation from the BusinessCardService.
 */
public class MyBusinessCard extends Composite implements ResizeCallback {
	static final Logger logger = Logger.getLogger(MyBusinessCard.class
			.getName());
	boolean imageChanged = false;

	private static final int BUTTON_NONE = 0;
	boolean closeButtonArmed = false;
	int closeButtonState = BUTTON_NONE;
	boolean chatButtonArmed = false;
	int chatButtonState = BUTTON_NONE;

	boolean movingWindow = false;
	Point startShellLocation = new Point(0, 0);
	Point startMousePoint = new Point(0, 0);
	Composite parent;
	/**
	 * Mirrors the value last passed to setClosable, which also forwards it to the inner card.
	 */
	boolean closable = false;
	/**
	 * This flag indicates if the close button should be drawn.
	 */
	boolean drawCloseButton = false;
	ISelectionProvider liveNameSelProvider;

	LiveNameContextMenu liveNameCtxMenu;

	/**
	 * In certain situations, we would want this MyBusinessCard to get resized according to the callback provided.
	 */
	ResizeCallback resizeCallback = null;

    /**
     * These are style bits combined with | and passed to the constructor, which hands the whole
     * style to the service's card. For example, IMAGE | LIVENAME is 256 + 512 = 768.
     */
    public static final int IMAGE = 1 << 8;
	public static final int LIVENAME = 1 << 9;

	public static final int DIRECTORY_INFO = 1 << 10;

	public static final int TRANSPARENT = 1 << 12;
	public static final int ROUND_BORDER = 1 << 13;
	public static final int STATUS_IN_IMAGE = 1 << 11;

	private BusinessCard getBusinessCard(Composite parent, int style) {
		BusinessCardService svc = getLiveNameBizCardService();
		// Returns null when the service lookup failed, which leaves internalCard null.
		return svc != null ? svc.getBusinessCard(parent, style) : null;
	}

	BusinessCard internalCard;

	public MyBusinessCard(Composite parent, int style) {
		// The wrapper itself gets style 0, and the caller's style goes only to the inner card. The
		// card is created with this composite as its parent, so the fill layout sizes it to the
		// wrapper.
		super(parent, 0);
		setLayout(new FillLayout());
		internalCard = getBusinessCard(this, style);

		addDisposeListener(new DisposeListener() {
			/**
			 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
			 */
			public void widgetDisposed(DisposeEvent e) {
				// On disposal the callback is dropped, and the three listener lists are emptied
				// and set to null.
				if (resizeCallback != null) {
					resizeCallback = null;
				}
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

			}
		});
	}

	public MyBusinessCard(Composite parent, int style, ResizeCallback callback) {
		this(parent, style);
		// With a callback set, resize forwards to it instead of laying out and packing the shell.
		resizeCallback = callback;
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.ResizeCallback#resize()
	 */
    public void resize() {
		if (resizeCallback != null)
			resizeCallback.resize();
		else {
			// Without a callback, the shell is laid out without flushing cached sizes and then
			// packed to its preferred size.
			Shell parentShell = getShell();
			if (parentShell != null) {
				parentShell.layout(false);
				parentShell.pack();
			}
		}
	}

	public void addTraverseListener(TraverseListener listener) {
		// The listener goes into the local list and is not registered with SWT, so native events
		// do not reach it; it runs only from notifyListeners.
		traverseListeners.add(listener);
	}

	ArrayList<FocusListener> focusListeners = new ArrayList<FocusListener>();
	ArrayList<KeyListener> keyListeners = new ArrayList<KeyListener>();
	ArrayList<TraverseListener> traverseListeners = new ArrayList<TraverseListener>();

	public void addFocusListener(FocusListener listener) {
		focusListeners.add(listener);
	}

	public void addKeyListener(KeyListener listener) {
		keyListeners.add(listener);
	}

	/**
	 * Each listener gets its own new event built from the SWT event, with character (and detail
	 * for traverse) copied. Nothing a listener changes on its copy is written back to the original
	 * event. Afterwards super dispatches to listeners registered through addListener, for every
	 * event type, including the ones handled above.
	 */
	public void notifyListeners(int eventType, Event event) {
		if (eventType == SWT.KeyDown) {
			for (int i = 0; i < keyListeners.size(); i++) {
				KeyEvent ke = new KeyEvent(event);
				ke.character = event.character;
				KeyListener kl = keyListeners.get(i);
				kl.keyPressed(ke);
			}
		} else if (eventType == SWT.KeyUp) {
			for (int i = 0; i < keyListeners.size(); i++) {
				KeyEvent ke = new KeyEvent(event);
				ke.character = event.character;
				KeyListener kl = keyListeners.get(i);
				kl.keyReleased(ke);
			}
		} else if (eventType == SWT.Traverse) {
			for (int i = 0; i < traverseListeners.size(); i++) {
				TraverseEvent te = new TraverseEvent(event);
				te.detail = event.detail;
				te.character = event.character;

				TraverseListener tl = traverseListeners.get(i);
				tl.keyTraversed(te);
			}
		} else if (eventType == SWT.FocusIn) {
			for (int i = 0; i < focusListeners.size(); i++) {
				FocusEvent fe = new FocusEvent(event);
				FocusListener fl = focusListeners.get(i);
				fl.focusGained(fe);
			}
		} else if (eventType == SWT.FocusOut) {
			for (int i = 0; i < focusListeners.size(); i++) {
				FocusEvent fe = new FocusEvent(event);

				FocusListener fl = focusListeners.get(i);
				fl.focusLost(fe);
			}
		}

		super.notifyListeners(eventType, event);
	}

	public String getAllText() {
		checkRealBizCard();
		return internalCard.getAllText();
	}

	public void setImageUrl(String imageUrl) {
		checkRealBizCard();
		internalCard.setImageUrl(imageUrl);
	}

	public void setBackground(Image image) {
		checkRealBizCard();
		internalCard.setBackground(image);
	}

	public void setBackgroundGradient(Color backgroundTop,
			Color backgroundBottom) {
		checkRealBizCard();
		internalCard.setBackgroundGradient(backgroundTop, backgroundBottom);
	}

	boolean isActive = false;

	public void close() {
		getShell().close();
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
		internalCard.setClosable(closable);
	}

	protected void onNameHover(Rectangle nameBounds, Event e) {
		setToolTipText(Messages.right_click_for);
	}

	public String toString() {
	    // When a person is set, shows the display name and the identity hash, such as "Name:
	    // 12345"; otherwise uses the default string.
	    return person != null ? person.getDisplayName() + ": " + super.hashCode() : super.toString(); //$NON-NLS-1$
	}


	/**
	 * Adds the listener to receive events.
	 * <p>
	 * 
	 * @param listener
	 *            the listener which should be notified
	 * 
	 * @see SelectionListener
	 * @see #removeSelectionListener
	 * @see SelectionEvent
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			return;
		}
		// Wrapping the listener in a TypedListener lets removeSelectionListener find it, because
		// SWT's removeListener for typed listeners matches wrappers by the listener they hold.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
	}

	/**
	 * Removes the listener.
	 * <p>
	 * 
	 * @param listener
	 *            the listener which should no longer be notified
	 * 
	 * @see SelectionListener
	 * @see #addSelectionListener
	 */
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			return;
		}
		removeListener(SWT.Selection, listener);
	}

	PersonInternal person;

	/**
	 * Sets the person and passes it to the business card as its live name.
	 */
	public void setPerson(Person person) {
		// Person implementations that are not PersonInternal fail here with ClassCastException.
		// The person is stored even when no card exists.
		this.person = (PersonInternal) person;
		if (internalCard != null) {
			internalCard.setLiveName(person);
		}
	}

	public void setLiveName(LiveName liveName) {
		checkRealBizCard();
		// Only the card is updated; getLiveName keeps returning the person given to setPerson.
		internalCard.setLiveName(liveName);
	}

    public LiveName getLiveName() {
        return this.person;
    }

	public void setLookupName(String lookupName) {
		if (internalCard != null) {
			internalCard.setLookupName(lookupName);
		}
	}
	public String getLookupName() {
		String lookupName = null;
		if (internalCard != null) {
			lookupName = internalCard.getLookupName();
		}
		return lookupName;
	}
	public Person getPerson() {
		return person;
	}

	/**
	 * @param bool
	 *            true to let the card expand to the available space
	 */
	public void setExpandToSpace(boolean bool) {
		checkRealBizCard();
		internalCard.setExpandToSpace(bool);
	}

	/**
	 * When the card reports alwaysProvidesSize, its total size is returned and the hints are
	 * ignored; otherwise the composite computes its size from its layout. The overload below
	 * follows the same rule.
	 */
	public Point computeSize(int wHint, int hHint) {
		// use the card's own size when it always provides one
		if (internalCard.alwaysProvidesSize())
			return internalCard.getTotalSize();
		else
			return super.computeSize(wHint, hHint);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		// use the card's own size when it always provides one
		if (internalCard.alwaysProvidesSize())
			return internalCard.getTotalSize();
		else
			return super.computeSize(wHint, hHint, changed);
	}

	protected Point getTotalSize() {
		checkRealBizCard();
		return (internalCard.getTotalSize());
	}

	/**
	 * Starts at -1, so it reads 0 after the first MenuDetect listener is added. It counts adds
	 * minus removes for MenuDetect listeners only.
	 */
	int hasMenuDetect = -1;

	public void addListener(int eventType, Listener listener) {
		if (eventType == SWT.MenuDetect) {
			hasMenuDetect++;
  		}
		super.addListener(eventType, listener);
	}

	public void removeListener(int eventType, Listener listener) {
		if (eventType == SWT.MenuDetect) {
			hasMenuDetect--;
		}
		super.removeListener(eventType, listener);
	}

	public boolean alwaysProvidesSize() {
		return internalCard.alwaysProvidesSize();

	}

	public void setShowExtraInfo(boolean showExtraInfo) {
		checkRealBizCard();
		internalCard.setShowExtraInfo(showExtraInfo);
	}

	public void setLiveNameMenuPartContext(String context) {
		// The instanceof test is false for null, so it also works as the null check here.
		if (internalCard instanceof BusinessCard) {
			internalCard.setLiveNameMenuPartContext(context);
		}
	}

	/**
	 * @return LiveName Business card service instance
	 */
	private BusinessCardService getLiveNameBizCardService() {
		BusinessCardService svc = null;
		try {
		    // Any exception from the lookup is logged at INFO, and null is returned.
		    svc = (BusinessCardService) 
		    	ServiceHub.getService(BusinessCardService.SERVICE_TYPE);
		} catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO,
                        LogMessages.info_LiveNameServiceUtil_1, e);
            }
		}
		return svc;
	}

	private void checkRealBizCard() {
		// Guards the forwarding methods that have no null handling of their own.
		if (internalCard == null) {
			throw new IllegalStateException(
					"No business card implementation exists.");
		}
	}
}
