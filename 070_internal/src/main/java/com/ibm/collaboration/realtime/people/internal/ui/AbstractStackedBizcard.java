/*
 * A composite that stacks one business card per Person in a holder composite, laid out as a single
 * row or a single column, and tracks which card is selected and which has keyboard focus by their
 * child index. Cards are added by addPerson and removed by removeCardAt. Clicks, keys and the
 * display-wide Ctrl+Tab and Ctrl+W filter all lead into the select methods, which restyle every
 * card and update currSelection and currFocus. Selection and close requests go to the two
 * consumers given to setHandler, so these should be set before cards can be clicked or closed. A
 * single shared PersonAdapter listens to each shown Person and refreshes card names on the UI
 * thread. Subclasses must create cardHolder and compute overflow, and may override the empty "more
 * button" and flashing hooks.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Subclasses must assign cardHolder in createBizCardHolder, because the constructor lays it out
 * right after that call; every child of the holder is treated as a SwtBusinessCardImpl throughout.
 */
public abstract class AbstractStackedBizcard extends Composite {
	private static final Logger logger = Logger.getLogger(AbstractStackedBizcard.class.getName());
	protected static final int MOREBTNINDENT = 3;
	/**
	 * Child indexes into cardHolder, both 0 until first set. currFocus moves on its own with
	 * focusNext/focusPrev, and every select call resets it to currSelection.
	 */
	protected int currSelection, currFocus;
	protected boolean closeable = false;
	protected boolean horizontal = false;
	protected Color highlightColor = null;
	protected Composite cardHolder;
	/**
	 * select(BusinessCard) refreshes the more button only when this is not -1; nothing in this
	 * class assigns it.
	 */
	protected int lastVisible = -1;
	protected Listener filterListener;
	/**
	 * State codes returned by getState.
	 */
	public static final int HIGHLIGHTED = 2;
	public static final int SELECTED = 1;
	public static final int NORMAL = 0;
	/**
	 * One listener instance is shared by every shown Person; it is added in addPerson and removed
	 * in removeCardAt, replacePersonAt and on dispose.
	 */
	protected PersonAdapter personAdapter = new PersonAdapter();

	/**
	 * Read once at construction and used by getState, whereas notify and select(int) ask
	 * ColorCache again on each call.
	 */
	protected boolean oneui =false;
	protected ArrayList<Thread> threadList = new ArrayList<Thread>();
	protected Consumer<BusinessCard> handlerForCardSelection, handlerForCardClosed;

	public AbstractStackedBizcard(final Composite parent, final int style) {
		// The style argument is not passed to Composite; it is used only to choose the holder
		// layout.
		super(parent, SWT.NONE);

		final FormLayout mainLayout = new FormLayout();
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		setLayout(mainLayout);

		oneui = ColorCache.isOneUITheme();

		/** Create Buddy Holder */
		createBizCardHolder();
		// The order matters: the holder must exist before its layout and colours are set, and the
		// listeners reach cardHolder when they fire.
		final boolean highContrast = getDisplay().getHighContrast();
		setBizCardHolderLayout(style, highContrast);
		addControlAndDisposeListiner();
		setupMoreButtonForOverFlow(highContrast);
		createFilterListiner();
	}


	/**
	 * Create card holder
	 */
	protected abstract void createBizCardHolder();

	/**
	 * Implemented by subclass
	 * @param highContrast 
	 */
	protected void setupMoreButtonForOverFlow(final boolean highContrast) {
		//Implemented by subclass
	}

	/**
	 * Set up layout of biz card holder
	 * @param style
	 * @param highContrast
	 */
	protected void setBizCardHolderLayout(final int style,final boolean highContrast) {
		// In high-contrast mode the holder and this composite keep their system background.
		if(!highContrast) {
			cardHolder.setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
			setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
		}


		// The SWT.HORIZONTAL bit chooses a RowLayout and sets the horizontal flag, which later
		// decides card styles, layout data and which arrow keys move focus; any other style gives
		// a one-column GridLayout with 1 pixel between cards.
		if ((style & SWT.HORIZONTAL) != 0) {
			final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
			layout.marginHeight = 0;
			layout.marginTop = 0;
			layout.marginWidth = 0;
			cardHolder.setLayout(layout);
			horizontal = true;
		} else {
			final GridLayout layout = new GridLayout(1, false);
			layout.verticalSpacing = 1;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			cardHolder.setLayout(layout);
		}

	}

	protected void addControlAndDisposeListiner() {
		//Add Control Listener
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				// Layout runs first so that checkOverflow works on the new sizes.
				layout();
				checkOverflow();
			}
		});

		//Add Dispose Listener
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Disposing StackedBizCard container with count=" + cardHolder.getChildren().length); //$NON-NLS-1$
				}

				//Dispose highlightColor
				if ((null != highlightColor) && (!highlightColor.isDisposed())) {
					highlightColor.dispose();
					highlightColor = null;
				}

				// Each card's Person is detached from the shared adapter so later property changes
				// no longer call into this disposed widget.
				final Control[] children = cardHolder.getChildren();
				for (int i = 0; i < children.length; i++) {
					//Remove property change listener from person
					final Person p = ((SwtBusinessCardImpl) children[i]).getPerson();
					p.removePropertyChangeListener(personAdapter);

					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Removing StackedBizCard.PersonAdapter from " + p); //$NON-NLS-1$
					}
				}
			}
		});

	}

	protected void createFilterListiner() {
		/** Key press listener */
		filterListener = new Listener() {
			@Override
			public void handleEvent(final Event evt) {
				final Shell activeShell = Display.getDefault().getActiveShell();

				if (getShell().equals(activeShell)) {
					if (evt.type == SWT.Traverse) {
						// Ctrl+Tab arrives as TRAVERSE_TAB_NEXT and Ctrl+Shift+Tab as
						// TRAVERSE_TAB_PREVIOUS; both cycle the selection with wrap-around.
						if (((evt.stateMask & SWT.CTRL) != 0)
								&& (evt.detail == SWT.TRAVERSE_TAB_NEXT)) {
							selectNext();
						} else if (((evt.stateMask & SWT.CTRL) != 0)
								&& (evt.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
							selectPrev();
						}
					} else if ((evt.keyCode == 'w')
							&& ((evt.stateMask & SWT.CTRL) != 0)
							&& ((evt.stateMask & SWT.ALT) == 0)) {
						// Ctrl+W without Alt passes the selected card to the close handler;
						// getSelectedCard gives null when currSelection is not a valid index.
						handlerForCardClosed.accept(getSelectedCard());
					} else if (((evt.stateMask & SWT.CTRL) != 0)
							&& (evt.character == SWT.TAB)) {
						// A Ctrl+Tab key-down is cancelled so it is not handled as a plain key;
						// the Traverse branch above does the card switching.
						evt.doit = false;
					}
				}
			}
		};
		// Registered for both event types because the Traverse branch and the key-down branches
		// handle different events; the dispose listener below removes both.
		Display.getDefault().addFilter(SWT.KeyDown, filterListener);
		Display.getDefault().addFilter(SWT.Traverse, filterListener);

		/** Add Dispose Listener */
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				Display.getDefault().removeFilter(SWT.KeyDown, filterListener);
				Display.getDefault().removeFilter(SWT.Traverse, filterListener);
			}
		});
	}




	public void setStyles() {
		//Implemented by subclass
	}

	public void setStylesOfMoreButton() {
		//Implemented by subclass
	}


	protected abstract void checkOverflow();






	/**
	 * One instance is attached to each card. A horizontal stack moves focus on Ctrl plus arrow
	 * traversal events, a vertical one on Ctrl plus Up or Down key release.
	 */
	private class NavListener implements TraverseListener,KeyListener {
		@Override
		public void keyTraversed(final TraverseEvent e) {
			if (horizontal	&& ((e.stateMask & SWT.CTRL) == SWT.CTRL)) {
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT) {
					focusNext();
				} else if (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					focusPrev();
				}
			}
		}
		@Override
		public void keyPressed(final KeyEvent e) {
			//Nothing to be done.
		}
		@Override
		public void keyReleased(final KeyEvent e) {
			if (!horizontal	&& ((e.stateMask & SWT.CTRL) == SWT.CTRL)) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					focusNext();
				} else if (e.keyCode == SWT.ARROW_UP) {
					focusPrev();
				}
			}
			// X in either case closes the card that got the key, whatever the modifiers or
			// orientation.
			if ((e.character == 'x') || (e.character == 'X')) {
				final SwtBusinessCardImpl bizcard = (SwtBusinessCardImpl) e.getSource();
				handlerForCardClosed.accept(bizcard);
			}
			else if ((e.character == ' ') || (e.character == '\n') || (e.character == '\r')) {
				// Space, newline or carriage return selects the card that got the key, which also
				// calls the selection handler.
				final SwtBusinessCardImpl bizcard = (SwtBusinessCardImpl) e.getSource();
				select(bizcard);
			}

		}
	};

	public void setShowCloseButtons(final boolean show) {
		// Read only in addPerson, so only cards added after this call use the new value.
		closeable = show;
	}

	/**
	 * Builds a card for the Person, configures and wires it, gives it layout data that matches the
	 * holder layout, lays out, checks overflow and only then starts listening to the Person.
	 */
	public void addPerson(final Person person, final boolean isMultiChat) {
		final int location = -1;

		//create and place the card
		int cardStyle;
		// The fixed card style depends on orientation; both values are combined with 0x800 below.
		if (!horizontal) {
			cardStyle = 2816;
		}
		else {
			cardStyle = 512;
		}

		// The anonymous subclass sends close requests to the close handler rather than closing
		// itself, and asks the chat window preferences whether Escape closes.
		final SwtBusinessCardImpl businessCard = new SwtBusinessCardImpl(cardHolder, cardStyle | 0x800) {

			/* (Non-Javadoc)
			 * Override this method in order to tap into close events
			 */
			@Override
			public void close() {
				handlerForCardClosed.accept(this);
			}
			@Override
			public boolean closeEsc()
			{
				// A new store is built on every call, so a changed "esccloses" setting is used at
				// once; a missing key reads as false.
				return new ScopedPreferenceStore(new InstanceScope(), "com.ibm.collaboration.realtime.chatwindow").getBoolean("esccloses");
			}
		};

		if (logger.isLoggable(Level.FINE)) {
			// The new card is already the last child, so length minus one is its index.
			logger.log(Level.FINE, "Adding StackedBizCard at location=" + (cardHolder.getChildren().length - 1)); //$NON-NLS-1$
			logger.log(Level.FINE, "Adding StackedBizCard person=" + person.getDisplayName()); //$NON-NLS-1$
		}

		if (!horizontal) {
			businessCard.setExpandToSpace(true);
		}
		businessCard.setHorizontal(horizontal);
		businessCard.setTab(true);
		businessCard.setIsInChatWindow(true);
		businessCard.setIsMultiChat(isMultiChat);
		// Each card gets its own NavListener; the listener reads the card from the event source.
		final NavListener navListener = new NavListener();
		businessCard.addTraverseListener(navListener);
		businessCard.addKeyListener(navListener);
		businessCard.setClosable(closeable);
		businessCard.setPerson(person);

		// Both a selection event and a mouse press go through select(BusinessCard), so either one
		// fires the selection handler.
		businessCard.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				select((BusinessCard) e.widget);
			}
		});

		businessCard.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				select((BusinessCard) e.getSource());
			}
		});

		if (Display.getDefault().getHighContrast()) {
			businessCard.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND), Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
		}
		else {
			businessCard.setBackgroundGradient(ColorCache.getColor("TAB_NORMAL_TOP"), ColorCache.getColor("TAB_NORMAL_BOTTOM"));
		}

		// The layout data type must match the holder layout, because relayoutCard and resizeCard
		// later cast it to GridData or RowData. In a column the height hint follows the holder's
		// client width; in a row the card's full total size is used here.
		if (cardHolder.getLayout() instanceof GridLayout) {
			final GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.heightHint = businessCard.getMinimumHeight(cardHolder.getClientArea().width);
			businessCard.setLayoutData(data);
		} else if (cardHolder.getLayout() instanceof RowLayout) {
			final RowData data = new RowData();
			final Point size = businessCard.getTotalSize();
			data.width = size.x;
			data.height = size.y;
			businessCard.setLayoutData(data);
		}

		layout();
		cardHolder.layout();

		checkOverflow();

		// Listening starts after the card is in the holder, so a name change always finds a card
		// for this Person.
		person.addPropertyChangeListener(personAdapter);

	}

	/**
	 * Recomputes a card's size after its name changed. In a row the width is capped at 200 pixels:
	 * a total width of 260 gives 200, one of 150 stays 150.
	 */
	private void relayoutCard(final SwtBusinessCardImpl card) {
		if (cardHolder.getLayout() instanceof GridLayout) {
			final GridData data = (GridData) card.getLayoutData();
			data.heightHint = card.getMinimumHeight(cardHolder.getClientArea().width);
			card.setLayoutData(data);
		} else if (cardHolder.getLayout() instanceof RowLayout) {
			final RowData data = (RowData) card.getLayoutData();
			final Point size = card.getTotalSize();
			if(size.x > 200) {
				data.width = 200;
			}else {
				data.width = size.x;
			}			
			data.height = size.y;
			card.setLayoutData(data);
		}
		cardHolder.layout();
	}

	/**
	 * Finds the first card whose Person equals the given one and marks it; nothing happens when
	 * none matches.
	 */
	public void notify(final Person person, final boolean isMultiChat) {
		if (isDisposed()) return;

		final Control[] children = cardHolder.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (((SwtBusinessCardImpl) children[i]).getPerson().equals(person)) {
				notify(i, isMultiChat);
				return;
			}
		}
	}

	//Sub Function of Notify
	public void updateIncoming(final int location) {
		final Control[] children = cardHolder.getChildren();
		if ((location >= 0) && (location < children.length)) {
			final SwtBusinessCardImpl businessCard = (SwtBusinessCardImpl) children[location];
			if (location != currSelection) {
				businessCard.increaseMessageCount();
				businessCard.setIncoming(true);
				checkOverflow();

				if (PeopleApiPlugin.getDefault().getPrefAsBoolean("incomingMessageFlashing")) {
					businessCard.flash();
				}
			}
			businessCard.redraw();
		}

	}

	/**
	 * Marks the card at location as having activity. High contrast uses system title colours, the
	 * OneUI theme bolds the name and flashes the card if it is selected, other themes use the
	 * hover gradient that select(int) and getState later recognise.
	 */
	public void notify(final int location, final boolean isMultiChat) {
		final Control[] children = cardHolder.getChildren();
		if ((location >= 0) && (location < children.length)) {
			final SwtBusinessCardImpl businessCard = (SwtBusinessCardImpl) children[location];
			if (Display.getDefault().getHighContrast()) {
				// When the inactive title colour equals the widget background a flat inactive fill
				// would not stand out, so the gradient starts from the active title colour.
				if (Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND).equals(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND))) {
					businessCard.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND), Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND));
				}
				else {
					businessCard.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND), Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND));
				}
			}
			else if (ColorCache.isOneUITheme()){
				businessCard.setBoldName(true);
				if(location == currSelection){
					businessCard.flashSelected();
				}
			}
			else {
				businessCard.setBackgroundGradient(ColorCache.getColor("TAB_HOVER_TOP"), ColorCache.getColor("TAB_HOVER_BOTTOM"));
			}
			businessCard.setIsMultiChat(isMultiChat);
			businessCard.redraw();
		}
		// Called even when location is out of range; subclasses decide what to do with it.
		setMoreButtonVisible(location, 10);
	}






	protected void setMoreButtonVisible(final int location, final int indent) {
		//Implemented by subclass
	}

	/**
	 * Resets only the card at the old currSelection to normal colours, gives the chosen card the
	 * selected colours, stops its flashing and focuses it. If the card is not among the children,
	 * currSelection stays as it was but the handler is still called with it.
	 */
	protected void select(final BusinessCard card) {
		final boolean highContrast = Display.getDefault().getHighContrast();

		int newSelection = currSelection;
		final Control[] children = cardHolder.getChildren();
		for (int i = 0; i < children.length; i++) {
			final SwtBusinessCardImpl bizCard = (SwtBusinessCardImpl) children[i];
			if (!bizCard.equals(card)) {
				if (i == currSelection) {
					if (highContrast) {
						bizCard.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
					}
					else {
						bizCard.setSelectedForeground(null);
						bizCard.setBackgroundGradient(ColorCache.getColor("TAB_NORMAL_TOP"),ColorCache.getColor("TAB_NORMAL_BOTTOM"));
					}
					bizCard.redraw();

				}
			} else {
				if (highContrast) {
					bizCard.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION), Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
				}
				else {

					bizCard.setSelectedForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					bizCard.setBackgroundGradient(ColorCache.getColor("TAB_SELECT_TOP"), ColorCache.getColor("TAB_SELECT_BOTTOM"));
				}
				bizCard.setStopFlashing(true);
				bizCard.setFlashing(false);
				bizCard.setFocus();
				bizCard.redraw();
				newSelection = i;
			}
		}

		currSelection = newSelection;
		currFocus = currSelection;

		cardHolder.layout();

		// Unlike select(int), this path reports the selection to the handler.
		handlerForCardSelection.accept(card);

		if(lastVisible!=-1){
			setMoreButtonVisible(currSelection, 10);
		}
	}

	//Sub Function of Select
	public void select(final int location) {
		if (isDisposed()) return;

		final boolean highContrast = Display.getDefault().getHighContrast();
		final boolean oneUI = ColorCache.isOneUITheme();

		final Control[] children = cardHolder.getChildren();
		for (int i = 0; i < children.length; i++) {
			final SwtBusinessCardImpl bizCard = (SwtBusinessCardImpl) children[i];
			// Reads the card's from field directly, so cards highlighted by notify are not reset
			// to the normal gradient.
			if ((!highContrast && !bizCard.from.equals(ColorCache.getColor("TAB_HOVER_BOTTOM")))
					|| (highContrast && !bizCard.from.equals(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND)))) {
				if (highContrast) {
					bizCard.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				}
				else {
					bizCard.setSelectedForeground(null,true);
					bizCard.setBackgroundGradient(ColorCache.getColor("TAB_NORMAL_TOP"), ColorCache.getColor("TAB_NORMAL_BOTTOM"));
					if (oneUI){
						bizCard.setBoldName(true);
						bizCard.paintArrow(false);
						bizCard.setSelected(false);
					}
				}
			}
			// The card at location is marked selected here; the loop above has already cleared the
			// flag on the others in the non-high-contrast path.
			if (i == location) {
				if (highContrast) {
					bizCard.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION), Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
				}
				else {
					if (oneUI){
						bizCard.setBoldName(true);
					}
					bizCard.setSelectedForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					bizCard.setBoldName(true);
					bizCard.paintArrow(true);

					bizCard.setStopFlashing(true);
					bizCard.setFlashing(false);

					bizCard.setSelected(true);

					// A card that was incoming has its flag cleared, otherwise the white
					// foreground is applied again.
					if (bizCard.getIncoming()) {
						bizCard.setIncoming(false);
					} else {
						bizCard.setSelectedForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					}
					bizCard.setBackgroundGradient(ColorCache.getColor("TAB_SELECT_TOP"), ColorCache.getColor("TAB_SELECT_BOTTOM"));

				}
				// The message count is reset in every theme, high contrast included.
				bizCard.resetMessageCount();
			} else {
				// A card's name stays bold only while both gradient ends match the hover colours
				// compared here, so highlighted cards keep showing unread activity.
				if (!bizCard.getBackgroundTo().equals(ColorCache.getColor("TAB_HOVER_TOP"))
						||(!bizCard.getBackgroundFrom().equals(ColorCache.getColor("TAB_HOVER_BOTTOM")))) {
					bizCard.setBoldName(false);
				}
			}
		}
		currSelection = location;
		currFocus = currSelection;

		cardHolder.layout();

		setMoreButtonVisible(location, 10);
	}

	/**
	 * Selects the first card whose Person equals the given one; nothing happens when none matches.
	 */
	public void select(final Person person) {
		if (isDisposed()) return;
		final Control[] children = cardHolder.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (((SwtBusinessCardImpl) children[i]).getPerson().equals(person)) {
				select(i);
				return;
			}
		}
	}

	/**
	 * Moves to the next card with wrap-around and through select(BusinessCard), so the handler
	 * fires. With 3 cards: 1 gives 2, 2 gives 0, and -1 gives 0.
	 */
	private void selectNext() {
		if (isDisposed()) return;
		final Control[] children = cardHolder.getChildren();
		if (children.length == 0) return;
		final int nextLocation = ((currSelection < 0) || (currSelection >= (children.length - 1))) ? 0 : (currSelection + 1);
		final SwtBusinessCardImpl bizCard = (SwtBusinessCardImpl) children[nextLocation];
		select(bizCard);
	}

	/**
	 * Moves to the previous card with wrap-around. With 3 cards: 2 gives 1, 0 gives 2, and any
	 * currSelection above 3 gives 2.
	 */
	private void selectPrev() {
		if (isDisposed()) return;
		final Control[] children = cardHolder.getChildren();
		if (children.length == 0) return;
		final int prevLocation = ((currSelection <= 0) || (currSelection > children.length)) ? (children.length - 1) : (currSelection - 1);
		final SwtBusinessCardImpl bizCard = (SwtBusinessCardImpl) children[prevLocation];
		select(bizCard);
	}

	/**
	 * Moves keyboard focus, not selection, to the next card with wrap-around: with 3 cards a focus
	 * of 2 goes to 0. If currFocus matches no child index nothing moves.
	 */
	protected void focusNext() {
		if (isDisposed()) return;
		SwtBusinessCardImpl bizCard;
		final Control[] children = cardHolder.getChildren();

		for (int i = 0; i < children.length; i++) {
			if (i == currFocus) {
				if ((i + 1) < children.length) {
					bizCard = (SwtBusinessCardImpl) children[i + 1];
					currFocus = i + 1;
					bizCard.selectFocus();

				} else {
					bizCard = (SwtBusinessCardImpl) children[0];
					currFocus = 0;
					bizCard.selectFocus();
				}
				return;
			}
		}
	}

	/**
	 * Mirror of focusNext: with 3 cards a focus of 0 goes to 2; nothing moves if currFocus matches
	 * no child index.
	 */
	protected void focusPrev() {
		if (isDisposed()) return;
		SwtBusinessCardImpl bizCard;
		final Control[] children = cardHolder.getChildren();

		for (int i = 0; i < children.length; i++) {
			if (i == currFocus) {
				if ((i - 1) >= 0) {
					bizCard = (SwtBusinessCardImpl) children[i - 1];
					currFocus = i - 1;
					bizCard.selectFocus();
				} else {
					bizCard = (SwtBusinessCardImpl) children[children.length - 1];
					currFocus = children.length - 1;
					bizCard.selectFocus();
				}
				return;
			}
		}
	}

	/**
	 * Detaches the Person's listener before disposing the card so no later name change reaches it;
	 * currSelection and currFocus keep their values here.
	 */
	public void removeCardAt(final int location) {
		if (isDisposed()) return;
		final Control[] children = cardHolder.getChildren();
		if ((location >= 0) && (location < children.length)) {
			final SwtBusinessCardImpl bizCard = (SwtBusinessCardImpl) children[location];
			/** remove property change listener */
			final Person p = bizCard.getPerson();
			p.removePropertyChangeListener(personAdapter);

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Removing StackedBizCard at location=" + location); //$NON-NLS-1$
				logger.log(Level.FINE, "Removing StackedBizCard.PersonAdapter from person=" + p.getDisplayName()); //$NON-NLS-1$
			}

			children[location].dispose();
			cardHolder.layout();
			checkOverflow();
		}
	}

	/**
	 * Replace the SwtBusinessCardImpl at the given location with the given Person
	 *
	 * @param location
	 * @param person
	 */
	public void replacePersonAt(final int location, final Person person) {
		// getCardAt gives null for a location out of range, and nothing changes then. The old
		// Person always stops being listened to, but the new one is listened to only when it has
		// both a contact id and a community id.
		final SwtBusinessCardImpl bizCard = (SwtBusinessCardImpl) getCardAt(location);
		if ((bizCard != null) && (person != null)) {
			bizCard.getPerson().removePropertyChangeListener(personAdapter);
			/** only listen to a Person with both contact and community ids */
			if ((person.getContactId() != null)
					&& (person.getCommunityId() != null)) {
				person.addPropertyChangeListener(personAdapter);
			}
			bizCard.setLiveName(person);
			resizeCard(bizCard);
			layout();
		}
	}

	/**
	 * Same sizing as relayoutCard, but it works from the card's own parent and only for
	 * SwtBusinessCardImpl cards; a card without a parent is left alone.
	 */
	private void resizeCard(final BusinessCard bcard) {
		if (bcard instanceof SwtBusinessCardImpl) {
			final SwtBusinessCardImpl sbcard = (SwtBusinessCardImpl) bcard;
			final Composite container = sbcard.getParent();

			if (container != null) {
				if (container.getLayout() instanceof GridLayout) {
					final GridData data = (GridData) sbcard.getLayoutData();
					data.heightHint = sbcard.getMinimumHeight(container.getClientArea().width);
					sbcard.setLayoutData(data);
				} else if (container.getLayout() instanceof RowLayout) {
					final RowData data = (RowData) sbcard.getLayoutData();
					final Point size = sbcard.getTotalSize();
					if(size.x > 200) {
						data.width = 200;
					}else{
						data.width = size.x;
					}

					data.height = size.y;
					sbcard.setLayoutData(data);
				}


				container.layout();
			}
		}
	}

	/**
	 * Returns the child at currSelection, or null when the widget is disposed or the index is out
	 * of range.
	 */
	public BusinessCard getSelectedCard() {
		if (isDisposed()) return null;
		final Control[] children = cardHolder.getChildren();
		for (int i = 0; i < children.length; i++) {
			final SwtBusinessCardImpl bizCard = (SwtBusinessCardImpl) children[i];
			if (i == currSelection) {
				return bizCard;
			}
		}
		return null;
	}

	/**
	 * Gives keyboard focus to the card at currSelection without restyling; nothing happens if the
	 * index is out of range.
	 */
	public void focusSelected() {
		if (isDisposed()) return;
		final Control[] children = cardHolder.getChildren();
		for (int i = 0; i < children.length; i++) {
			final SwtBusinessCardImpl bizCard = (SwtBusinessCardImpl) children[i];
			if (i == currSelection) {
				bizCard.setFocus();
				return;
			}
		}
	}


	/**
	 * Index of the first card whose Person equals the given one, or -1.
	 */
	public int indexOf(final Person person) {
		if (isDisposed()) return -1;

		final Control[] children = cardHolder.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (((SwtBusinessCardImpl) children[i]).getPerson().equals(person)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * @param bizcard
	 * @return The index of the given bizcard
	 */
	public int indexOf(final BusinessCard bizcard) {
		// Compares cards with equals and returns the first matching index, or -1.
		if (isDisposed()) return -1;

		final Control[] children = cardHolder.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (((SwtBusinessCardImpl) children[i]).equals(bizcard)) {
				return i;
			}
		}

		return -1;
	}


	public BusinessCard getCardAt(final int location) {
		if (isDisposed()) return null;
		final Control[] children = cardHolder.getChildren();
		// Null for any location outside 0 to the child count minus one, and after disposal.
		return ((location < children.length) && (location >= 0)) ? (BusinessCard) children[location] : null;
	}

	/**
	 * With OneUI cached, a card that is incoming or carries the highlight colour is HIGHLIGHTED
	 * before the SELECTED check runs. Without OneUI only HIGHLIGHTED or NORMAL can come back, and
	 * an out-of-range location gives NORMAL.
	 */
	public int getState(final int location) {
		final SwtBusinessCardImpl bCard = (SwtBusinessCardImpl) getCardAt(location);
		if (bCard != null) {
			final boolean highContrast = Display.getDefault().getHighContrast();

			if ((oneui)
					&&(((!highContrast && bCard.getIncoming())
							||(!highContrast && bCard.from.equals(ColorCache.getColor("TAB_HOVER_BOTTOM")))
							||(highContrast && bCard.from.equals(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND))))
							)) {
				return HIGHLIGHTED;
			}
			
			if ((oneui)
					&&(((!highContrast && bCard.from.equals(ColorCache.getColor("TAB_SELECT_BOTTOM")))
							||(highContrast && bCard.from.equals(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION))))
							)) {
				return SELECTED;
			}
			else if (((!highContrast && bCard.from.equals(ColorCache.getColor("TAB_HOVER_BOTTOM")))
							||(highContrast && bCard.from.equals(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND))))
					) {
				return HIGHLIGHTED;
			}
		} 
		return NORMAL;

	}


	public void setOverflowToolTip(final String tooltip, final String properties) {
		//Implemented by subclass
	}


	/**
	 * Handles only displayName and directoryInfo changes and applies the new name to each card
	 * showing that exact Person object.
	 */
	private class PersonAdapter implements PropertyChangeListener {

		public PersonAdapter() {
			super();
		}

		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			final String property = event.getPropertyName();

			if (("displayName".compareTo(property) == 0) || ("directoryInfo".compareTo(property) == 0)) { //$NON-NLS-1$ //$NON-NLS-2$
				if (event.getSource() instanceof Person) {
					final Person person = (Person) event.getSource();

					// The directory "Name" entry wins when directory info exists; if that entry is
					// missing the name is null and nothing is updated, even when a display name
					// exists.
					final String name = (person.getDirectoryInfo() != null) ? (String)person.getDirectoryInfo().get("Name") : person.getDisplayName();
					if (name != null) {
						// SWT widgets may only be touched on the UI thread, and the event can come
						// from another thread. Disposal is checked again inside each runnable
						// because the widgets may be gone by the time it runs.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (isDisposed() || cardHolder.isDisposed()) return;
								final Control[] children = cardHolder.getChildren();

								for (int i = 0; i < children.length; i++) {
									final SwtBusinessCardImpl card = (SwtBusinessCardImpl) children[i];
									final Person p = card.getPerson();
									// Identity, not equals, picks the cards to rename.
									if (person == p) {
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												if (card.isDisposed() || isDisposed()) return;
												// The name field is written directly and the card is
												// resized, since a new name can change its width or
												// height.
												card.myName = name;
												relayoutCard(card);
											}
										});
									}
								}
							}
						});
					}
				}
			}
		}
	}

	protected void stopFlashingMore() {
		//Implemented by subclass
	}

	protected void flashMore() {
		//Implemented by subclass
	}

	protected void flashMoreSelectedHighlight() {
		//Implemented by subclass
	}

	/**
	 * Return the location of the selected card
	 *
	 * @return int, -1 if no card is selected
	 */
	public int getCurrentCard() {
		int location = -1;
		if (!isDisposed()) {
			for(BusinessCard bizCard : getCards()) {
				if (isSelected(bizCard)) {
					location = getCard(bizCard);
					break;
				}
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			// The name is looked up only when a card was found.
			logger.fine(String.format("current card at [%d] [%s]", location, location != -1 ? getPerson(location).getName() : ""));
		}
		return location;
	}

	/**
	 * Return a boolean indicating if the SwtBusinessCardImpl is selected.
	 *
	 * @param int effectively final location
	 * @return boolean indicating if the SwtBusinessCardImpl is selected.
	 */
	public boolean isSelected(final int location) {
		// Converts the location to a card through getCard and asks that card for its flag.
		return isSelected(getCard(location));
	}

	/**
	 * Return a boolean indicating if the SwtBusinessCardImpl is selected.
	 *
	 * @param BusinessCard bizCard being queried
	 * @return boolean indicating if the SwtBusinessCardImpl is selected.
	 */
	public boolean isSelected(final BusinessCard bizcard) {
		return ((SwtBusinessCardImpl)bizcard).getSelected();
	}

	/**
	 * Get the location of the SwtBusinessCardImpl
	 *
	 * @param SwtBusinessCardImpl card
	 * @return location int
	 */
	public int getCard(final BusinessCard card) {
		// Returns -1 for null, for a card not in the holder, or after disposal; contains and
		// indexOf both compare with equals.
		int location = -1;
		if (!isDisposed() && card != null) {
			final List<BusinessCard> cards = getCards();
			/** location stays -1 when the card is not in the holder */
			if (cards.contains(card)) {
				location = cards.indexOf(card);
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			// The card's hash code is printed as eight hex digits to tell cards apart in the log.
			logger.fine(String.format("card at [%d] is 0x%08x [%s]", location, card != null ? card.hashCode() : 0, card != null ? getPerson(card).getName() : ""));
		}
		return location;
	}

	/**
	 * Get the SwtBusinessCardImpl at the given location
	 *
	 * @param int location
	 * @return BusinessCard the given location
	 */
	public BusinessCard getCard(final int location) {
		// Null for a negative location, one past the end, or after disposal.
		BusinessCard card = null;
		if (!isDisposed() && location >= 0) {
			final List<BusinessCard> cards = getCards();
			if (location < cards.size()) {
				card = cards.get(location);
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("card 0x%08x [%s] at [%d]", card != null ? card.hashCode() : 0, card != null ? getPerson(card).getName() : "", location));
		}
		return card;
	}

	/**
	 * Return a BusinessCard List ordered by their location
	 *
	 * @return List<BusinessCard> ordered by location
	 */
	public List<BusinessCard> getCards() {
		// A fresh list is built from the holder's children on every call, in their current order,
		// so index lookups through it always match the layout order.
		final List<BusinessCard> cards = new ArrayList<BusinessCard>();

		if (!isDisposed()) {
			for(Control card : cardHolder.getChildren()) {
				cards.add((BusinessCard) card);
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(String.format("[%d] cards", cards.size()));
		}

		return cards;
	}

	/**
	 * Get the PersonImpl for the given location
	 *
	 * @param int location
	 * @return PersonImpl for the given location
	 */
	public PersonImpl getPerson(final int location) {
		return getPerson(getCard(location));
	}

	/**
	 * Get the PersonImpl for the given SwtBusinessCardImpl
	 *
	 * @param BusinessCard card
	 * @return PersonImpl for the given SwtBusinessCardImpl
	 */
	public PersonImpl getPerson(final BusinessCard card) {
		// Null for a null card; otherwise the card's Person cast to PersonImpl.
		return (card != null) ? (PersonImpl) ((SwtBusinessCardImpl) card).getPerson() : null;
	}

	/**
	 * Move the card at oldLocation immediately before the card at newLocation
	 *
	 * @param int oldLocation
	 * @param int newLocation
	 *
	 * @return true if the card was moved
	 */
	public boolean setCard(final int oldLocation, final int newLocation) {
		// Both locations are turned into cards first; an invalid location gives null and so no
		// move.
		return setCard(getCard(oldLocation), getCard(newLocation));
	}

	/**
	 * Move the given card immediately before the card at newLocation
	 *
	 * @param BusinessCard oldCard
	 * @param int newLocation
	 *
	 * @return true if the card was moved
	 */
	public boolean setCard(final BusinessCard oldCard, final int newLocation) {
		return setCard(oldCard, getCard(newLocation));
	}

	/**
	 * Set a new insertion location for the given oldCard immediately before the given newCard
	 *
	 * @param oldCard to be re-ordered
	 * @param newCard re-ordered location
	 */
	public boolean setCard(BusinessCard oldCard, BusinessCard newCard) {
		boolean modified = false;
		// Nothing moves when the widget is disposed, either card is null, or both resolve to the
		// same index. moveAbove puts oldCard just before newCard: order A,B,C,D with D moved above
		// B becomes A,D,B,C.
		if (!isDisposed() && oldCard != null && newCard != null && getCard(oldCard) != getCard(newCard)) {
			// The selected card is taken before the move so its new index can be found afterwards.
			final BusinessCard selectedCard = getCard(currSelection);
			((Control)oldCard).moveAbove((Control)newCard);

			// The stored index follows a card marked selected among the two moved ones first, and
			// otherwise the card that was at currSelection before the move.
			if (isSelected(oldCard)) {
				currSelection = getCard(oldCard);
			}
			else if (isSelected(newCard)) {
				currSelection = getCard(newCard);
			}
			else if (selectedCard != null) {
				currSelection = getCard(selectedCard);
			}
			
			modified = true;
		}
		return modified;
	}

    /**
     * Set the SwtBusinessCardImpl order of the holder based on the contents of the BusinessCard list
     * @param cards
     * @return true if the order changed
     */
    public boolean setCards(final List<BusinessCard> cards) {
    	boolean modified = false;
    	if (logger.isLoggable(Level.FINE)) {
    		logger.fine(String.format("current card order, index [%d]%s\nnew card order%s", getCurrentCard(), dumpCards(getCards()), dumpCards(cards)));
    	}
    	for(BusinessCard card : cards) {
    		if (getCard(card) != cards.indexOf(card)) {
    			if (setCard(getCard(card), cards.indexOf(card))) {
    				modified = true;
    			}
    		}
    	}
    	if (logger.isLoggable(Level.FINE)) {
    		logger.fine(String.format("card order %s, index [%d]%s", modified ? "CHANGED" : "DID NOT CHANGE", getCurrentCard(), dumpCards(getCards())));
    	}
    	// Restyles from the selected flags; if no card has the flag, getCurrentCard gives -1 and
    	// select(-1) leaves every card unselected.
    	select(getCurrentCard());
    	return modified;
    }

    /**
     * Dump card names
     * @param List<BusinessCard> -- if null, then an empty string is returned
     * @return string of name displayed in the arranged order
     */
    public String dumpCards(List<BusinessCard> cards) {
    	StringBuilder names = new StringBuilder();
    	if (cards != null) {
    		for(BusinessCard card : cards) {
    			names.append(String.format("\n\t[%s]%s", getPerson(card).getName(), isSelected(card) ? " <-" : ""));
    		}
    	}
    	return names.toString();
	}

    /**
     * Set the card selection and card closed consumer handlers
     * @param cardSelection
     * @param cardClosed
     */
	public void setHandler(Consumer<BusinessCard> cardSelection, Consumer<BusinessCard> cardClosed) {
    	handlerForCardSelection = cardSelection;
    	handlerForCardClosed = cardClosed;
    }
}
