/*
 * Shows one business card per Person, stacked in a single column or, with SWT.HORIZONTAL, in a
 * single row, and offers a "more" button for the cards that do not fit. When a card overflows,
 * clicking the more button opens a borderless popup with copies of the hidden cards; actions on a
 * copy are mapped back to the real card by its index. Three buttons share one cell of a
 * StackLayout, so only one shows at a time. setMoreButtonVisible picks the plain, selected or
 * highlighted button, and background threads can alternate them to flash. The fields
 * currSelection, currFocus and lastVisible tie the parts together: checkOverflow must update
 * lastVisible before the more button is chosen. Card states are read back from each card's colours
 * rather than stored.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.swt.swidgets.StyledElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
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
 * Abstract container whose subclasses decide what closing, selecting and opening a menu on a card
 * mean. Card order is the child order of cardHolder, and every index in this class refers to that
 * order.
 */
public abstract class StackedBizCards extends Composite {

	private final static Logger logger = Logger.getLogger(StackedBizCards.class.getName());
	private final static int	MOREBTNINDENT	= 3; // Inset of the focus rectangle on the more buttons
	private boolean				closeable		= false;
	private boolean				horizontal		= false;
	private Color				highlightColor	= null;
	/**
	 * currSelection is the index of the selected card and currFocus the index that holds keyboard
	 * focus; both start at 0 and may point past the last card after cards are removed.
	 */
	private int					currSelection, currFocus;
	/**
	 * The three more buttons share moreButton's StackLayout. more is the default, and moreSelected
	 * and moreHighlight replace it when the selected card or a highlighted card is hidden.
	 */
	private final SButton		more;
	private final SButton		moreHighlight;
	private final SButton		moreSelected;
	/**
	 * Parent of the real cards; its children array is re-read on every call, so indices shift when
	 * a card is disposed.
	 */
	private final Composite		cardHolder;
	/**
	 * Index of the last card that fits. -1 means none are hidden, and the popup lists cards
	 * lastVisible+1 to the end.
	 */
	private int					lastVisible		= -1;
	private final StackLayout	moreLayout;
	private final Composite		moreButton;
	/**
	 * Display-wide key filter, added in the constructor and removed when this composite is
	 * disposed.
	 */
	private final Listener		filterListener;
	/**
	 * Values returned by getState; they are worked out from a card's colours each time and never
	 * stored.
	 */
	public static final int		HIGHLIGHTED		= 2;
	public static final int		SELECTED		= 1;
	public static final int		NORMAL			= 0;
	private String				overflowToolTip	= null;
	private PersonAdapter		personAdapter;
	/**
	 * Theme read once at construction; several methods re-read ColorCache.isOneUITheme() instead.
	 */
	private boolean				oneui			= false;

	/**
	 * A flashing thread adds itself here while it runs and removes itself when it ends; a new
	 * flash is not started while the list is non-empty.
	 */
	private ArrayList<Thread>	threadList = new ArrayList<Thread>();
	/**
	 * Flags shared by the UI thread and the flashing thread: stopFlashingMore ends the flash loop,
	 * and isFlashingMore blocks a second start.
	 */
	private boolean				stopFlashingMore	= false;
	private boolean				isFlashingMore		= false;
	

	/**
	 * Only SWT.HORIZONTAL is read from style; the composite itself is always created with
	 * SWT.NONE.
	 */
	public StackedBizCards(Composite parent, int style) {
		super(parent, SWT.NONE);
		personAdapter = new PersonAdapter();
		FormLayout l = new FormLayout();
		l.marginHeight = 0;
		l.marginWidth = 0;
		setLayout(l);
		oneui = ColorCache.isOneUITheme();

		cardHolder = new Composite(this, SWT.NONE);
		// Read once and captured by the popup listeners below, so a later switch of high-contrast
		// mode is not picked up there.
		boolean highContrast = this.getDisplay().getHighContrast();
		if (!highContrast) {
			cardHolder.setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND")); //$NON-NLS-1$
			this.setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND")); //$NON-NLS-1$
		}
		// Horizontal mode puts the cards in a RowLayout with 1 px spacing; otherwise each card
		// gets its own row in a one-column GridLayout.
		if ((style & SWT.HORIZONTAL) != 0) {
			RowLayout fl = new RowLayout(SWT.HORIZONTAL);
			fl.spacing = 1;
			fl.marginHeight = 0;
			fl.marginTop = 0;
			fl.marginWidth = 0;
			cardHolder.setLayout(fl);
			horizontal = true;
		} else {
			GridLayout gl = new GridLayout(1, false);
			gl.verticalSpacing = 1;
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			cardHolder.setLayout(gl);
		}

		// How many cards fit depends on the size, so every resize lays out first and then
		// recomputes overflow with the new bounds.
		this.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent ev) {
				layout();
				checkOverflow();
			}
		});

		// Detaches personAdapter from each card's Person, so that people that outlive this widget
		// stop posting relayouts to disposed cards.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Disposing StackedBizCard container with count=" + cardHolder.getChildren().length);
				}
				if ((highlightColor != null) && (highlightColor.isDisposed() == false)) {
					highlightColor.dispose();
					highlightColor = null;
				}

				Control[] cardArray = cardHolder.getChildren();
				for (int i = 0; i < cardArray.length; i++) {
					SwtBusinessCardImpl card = (SwtBusinessCardImpl) cardArray[i];
					Person person = card.getPerson();
					person.removePropertyChangeListener(personAdapter);
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Removing StackedBizCard.PersonAdapter from " + person);
					}
				}
			}

		});
		// Holds the three more buttons; it stays hidden until checkOverflow finds a card that does
		// not fit.
		moreButton = new Composite(this, SWT.NONE);
		if (!highContrast) {
			moreButton.setBackground(ColorCache.getColor("TAB_NORMAL_TOP")); //$NON-NLS-1$
		}
		moreLayout = new StackLayout();
		moreLayout.marginHeight = 0;
		moreLayout.marginWidth = 0;
		moreButton.setLayout(moreLayout);

		String moreFileName = "images/Expandable_Txt_Pallette.png";
		String moreHighlightFileName = moreFileName;
		// In the OneUI theme, the alternate image is used when the button background is not white.
		if (oneui && !moreButton.getBackground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE))) {
			moreFileName = "images/Expandable_Txt_Pallette2.png";
			moreHighlightFileName = "images/Expandable_Txt_Pallette2.png";
		}
		
		// Mirrored image for right-to-left orientation
		Image imgRTLMore;
		// In right-to-left orientation, one mirrored image is made here and shared by all three
		// buttons; the moreButton dispose listener below disposes it.
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT){
			ImageData idImage = SwtUtils.flip(ImageCache.getImage(moreFileName).getImageData(), false);
			imgRTLMore = new Image(Display.getDefault(), idImage);
		} else {
			imgRTLMore = null;
		}

		// Regular more button
		more = new SButton(moreButton, SWT.PUSH | SWT.TRANSPARENT);
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT){
			more.setImage(imgRTLMore);
		}
		else{
			more.setImage(ImageCache.getImage(moreFileName));
		}
		// Draws the focus rectangle inset by MOREBTNINDENT; for a 50x20 client area it is drawn at
		// (3,3) with size 44x14.
		more.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Paint the focus if we're in focus
				if (more.isFocusControl()) {
					final Rectangle b = more.getClientArea();
					e.gc.drawFocus(MOREBTNINDENT, MOREBTNINDENT, b.width - MOREBTNINDENT * 2, b.height - MOREBTNINDENT * 2);
				}
			}

		});
		// Opens the popup of hidden cards. It returns early only when lastVisible is at or beyond
		// the child count.
		more.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (lastVisible >= cardHolder.getChildren().length) {
					return;
				}
				// A child shell of this window without trim; the deactivation listener below
				// disposes it, so clicking elsewhere closes it.
				final Shell shell = new Shell(getShell(), SWT.NO_TRIM);
				shell.setLayout(new FillLayout());

				ScrolledComposite swc = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.BORDER);
				swc.setExpandHorizontal(true);

				Composite c = new Composite(swc, SWT.NONE);
				swc.setContent(c);
				GridLayout gl = new GridLayout(1, false);
				gl.marginHeight = 0;
				gl.marginWidth = 0;
				gl.verticalSpacing = 0;
				if (!highContrast && oneui) {
					c.setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
					gl.verticalSpacing = 1;
				}
				gl.horizontalSpacing = 0;
				c.setLayout(gl);
				Control[] cardArray = cardHolder.getChildren();
				boolean onlyFirst = false;
				// Builds one copy per hidden card. Each copy keeps its source index so that select
				// and close act on the real card.
				for (int a = lastVisible + 1; a < cardArray.length; a++) {
					SwtBusinessCardImpl cardImpl = (SwtBusinessCardImpl) cardArray[a];
					// True only when exactly one card is hidden. For example, with 5 cards and
					// lastVisible 3, card 4 alone is listed and gets onlyFirst.
					if (((cardArray.length - 1) == (lastVisible + 1)) && (a == (lastVisible + 1))) {
						onlyFirst = true;
					}
					addPersonList(c, cardImpl, a, onlyFirst);
				}
				c.pack();
				Point cSize = c.getSize();
				swc.setMinHeight(cSize.y);
				// The popup is at least 180 px wide, or as wide as the more button if that is
				// wider.
				cSize.x = Math.max(180, more.getSize().x);
				Rectangle size = shell.getDisplay().getClientArea();
				Point location = more.getParent().toDisplay(more.getLocation());
				boolean up = false;
				// Placement below the button is the default. If the content would pass the screen
				// bottom, the height shrinks to the space left. If under 100 px remain, the height
				// becomes min(150, content plus borders) and the popup opens above. For example,
				// on an 800 px screen with the button at y 760 and 20 px tall, 300 px of content
				// leaves 20 px, so the popup gets 150 px and starts at y 610.
				if ((location.y + more.getSize().y + cSize.y) > size.height) {
					cSize.y = size.height - location.y - more.getSize().y;
					if (cSize.y < 100) {
						cSize.y = Math.min(150, swc.getMinHeight() + (2 * swc.getBorderWidth()));
						up = true;
					}
				}

				// Compute an appropriate vertical scroll interval
				swc.getVerticalBar().setIncrement(swc.getMinHeight() / (cardArray.length - lastVisible));
				swc.getVerticalBar().setPageIncrement(cSize.y);

				shell.setSize(cSize.x, cSize.y);
				Point loc = new Point(0, 0);

				// Pushes the popup left so its right edge stays on screen.
				if (location.x + cSize.x > size.width) {
					loc.x = size.width - cSize.x;
				} else {
					loc.x = location.x;
				}
				if (up) {
					loc.y = location.y - cSize.y;
				} else {
					loc.y = location.y + more.getSize().y;
				}
				shell.setLocation(loc);
				// Closes the popup as soon as it loses activation, which also disposes the copied
				// cards.
				shell.addShellListener(new ShellAdapter() {
					public void shellDeactivated(ShellEvent e) {
						((Shell) e.getSource()).dispose();
					}
				});
				SwtBusinessCardImpl.setAcceptFirstFocusEvent(false);
				shell.open();
			}
		});
		// Gives screen readers a name for the image-only button.
		more.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.pressForMoreConversations;
			}
		});

		// The selected variant draws an arrow image at its right edge and paints its focus
		// rectangle in the select colour.
		moreSelected = new SButton(moreButton, SWT.PUSH);
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			moreSelected.setImage(imgRTLMore);
		} else {
			moreSelected.setImage(ImageCache.getImage(moreFileName));
		}
		moreSelected.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle rec = moreSelected.getClientArea();

				Image arrow = ImageCache.getImage(UiPlugin.getDefault(), "images/ST_Sharkfin.png");
				// The arrow sits 8 px in from the right and is centred for a 14 px image. For
				// example, a 24 px tall area puts it at y 5.
				int atX = rec.x + rec.width - 8;
				int atY = rec.y + (rec.height - 14) / 2;
				if (arrow != null) {
					e.gc.drawImage(arrow, atX, atY);
				}

				// Paint the focus if we're in focus
				if (moreSelected.isFocusControl()) {
					Rectangle b = moreSelected.getClientArea();
					e.gc.setForeground(ColorCache.getColor("TAB_SELECT_TOP"));
					e.gc.drawFocus(MOREBTNINDENT, MOREBTNINDENT, b.width - MOREBTNINDENT * 2, b.height - MOREBTNINDENT * 2);
				}

			}
		});

		// Same popup as the more button. It is positioned from more's location and size, which
		// share this button's StackLayout cell.
		moreSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (lastVisible >= cardHolder.getChildren().length) {
					return;
				}
				final Shell shell = new Shell(getShell(), SWT.NO_TRIM);
				shell.setLayout(new FillLayout());

				ScrolledComposite swc = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.BORDER);
				swc.setExpandHorizontal(true);

				Composite c = new Composite(swc, SWT.NONE);
				swc.setContent(c);
				GridLayout gl = new GridLayout(1, false);
				gl.marginHeight = 0;
				gl.marginWidth = 0;
				gl.verticalSpacing = 0;
				if (!highContrast && oneui) {
					c.setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
					gl.verticalSpacing = 1;
				}
				gl.horizontalSpacing = 0;
				c.setLayout(gl);

				Control[] cardArray = cardHolder.getChildren();
				boolean onlyFirst = false;
				for (int a = lastVisible + 1; a < cardArray.length; a++) {
					SwtBusinessCardImpl cardImpl = (SwtBusinessCardImpl) cardArray[a];
					if (((cardArray.length - 1) == (lastVisible + 1)) && (a == (lastVisible + 1))) {
						onlyFirst = true;
					}
					addPersonList(c, cardImpl, a, onlyFirst);
				}
				c.pack();
				Point cSize = c.getSize();
				swc.setMinHeight(cSize.y);
				cSize.x = Math.max(180, more.getSize().x);
				Rectangle size = shell.getDisplay().getClientArea();
				Point location = more.getParent().toDisplay(more.getLocation());
				boolean up = false;
				if ((location.y + more.getSize().y + cSize.y) > size.height) {
					cSize.y = size.height - location.y - more.getSize().y;
					if (cSize.y < 100) {
						cSize.y = Math.min(150, swc.getMinHeight() + (2 * swc.getBorderWidth()));
						up = true;
					}
				}

				// Compute an appropriate vertical scroll interval
				swc.getVerticalBar().setIncrement(swc.getMinHeight() / (cardArray.length - lastVisible));
				swc.getVerticalBar().setPageIncrement(cSize.y);

				shell.setSize(cSize.x, cSize.y);
				Point loc = new Point(0, 0);

				if (location.x + cSize.x > size.width) {
					loc.x = size.width - cSize.x;
				} else {
					loc.x = location.x;
				}
				if (up) {
					loc.y = location.y - cSize.y;
				} else {
					loc.y = location.y + more.getSize().y;
				}
				shell.setLocation(loc);
				shell.addShellListener(new ShellAdapter() {
					public void shellDeactivated(ShellEvent e) {
						((Shell) e.getSource()).dispose();
					}
				});
				SwtBusinessCardImpl.setAcceptFirstFocusEvent(false);
				shell.open();
			}
		});
		moreSelected.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.pressForMoreConversations;
			}
		});

		// Highlight more button
		moreHighlight = new SButton(moreButton, SWT.PUSH);
		// In RTL the highlight button shows the same mirrored image as the other two.
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			moreHighlight.setImage(imgRTLMore);
		} else {
			moreHighlight.setImage(ImageCache.getImage(moreHighlightFileName));
		}
		moreHighlight.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.pressForMoreConversations;
			}
		});
		// Besides drawing the focus rectangle, this moves real and accessible focus to the button
		// whenever it paints while focused.
		moreHighlight.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Paint the focus if we're in focus
				if (moreHighlight.isFocusControl()) {
					final Rectangle b = moreHighlight.getClientArea();
					moreHighlight.setFocus();
					moreHighlight.forceFocus();
					moreHighlight.getAccessible().setFocus(ACC.CHILDID_SELF);
					e.gc.drawFocus(MOREBTNINDENT, MOREBTNINDENT, b.width - MOREBTNINDENT * 2, b.height - MOREBTNINDENT * 2);
				}
			}
		});

		// Clears the image from all three buttons before disposing the mirrored image they share;
		// this runs only when RTL created that image.
		moreButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (imgRTLMore != null && (imgRTLMore.isDisposed() == false)) {
					more.setImage(null);
					moreHighlight.setImage(null);
					moreSelected.setImage(null);
					imgRTLMore.dispose();
				}
			}

		});

		// Same popup as the other two buttons, except that every copy gets onlyFirst false.
		moreHighlight.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (lastVisible >= cardHolder.getChildren().length) {
					return;
				}
				final Shell shell = new Shell(getShell(), SWT.NO_TRIM);
				shell.setLayout(new FillLayout());

				ScrolledComposite swc = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.BORDER);
				swc.setExpandHorizontal(true);

				Composite c = new Composite(swc, SWT.NONE);
				swc.setContent(c);
				GridLayout gl = new GridLayout(1, false);
				gl.marginHeight = 0;
				gl.marginWidth = 0;
				gl.verticalSpacing = 0;
				if (!highContrast && oneui) {
					c.setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
					gl.verticalSpacing = 1;
				}
				gl.horizontalSpacing = 0;
				c.setLayout(gl);
				Control[] cardArray = cardHolder.getChildren();
				for (int a = lastVisible + 1; a < cardArray.length; a++) {
					SwtBusinessCardImpl cardImpl = (SwtBusinessCardImpl) cardArray[a];
					addPersonList(c, cardImpl, a, false);
				}
				c.pack();
				Point cSize = c.getSize();
				swc.setMinHeight(cSize.y);
				cSize.x = Math.max(180, more.getSize().x);
				Rectangle size = shell.getDisplay().getClientArea();
				Point location = more.getParent().toDisplay(more.getLocation());
				boolean up = false;
				if ((location.y + more.getSize().y + cSize.y) > size.height) {
					cSize.y = size.height - location.y - more.getSize().y;
					if (cSize.y < 100) {
						cSize.y = Math.min(150, swc.getMinHeight() + (2 * swc.getBorderWidth()));
						up = true;
					}
				}

				// Compute an appropriate vertical scroll interval
				swc.getVerticalBar().setIncrement(swc.getMinHeight() / (cardArray.length - lastVisible));
				swc.getVerticalBar().setPageIncrement(cSize.y);

				shell.setSize(cSize.x, cSize.y);
				Point loc = new Point(0, 0);

				if (location.x + cSize.x > size.width) {
					loc.x = size.width - cSize.x;
				} else {
					loc.x = location.x;
				}
				if (up) {
					loc.y = location.y - cSize.y;
				} else {
					loc.y = location.y + more.getSize().y;
				}
				shell.setLocation(loc);
				shell.addShellListener(new ShellAdapter() {
					public void shellDeactivated(ShellEvent e) {
						((Shell) e.getSource()).dispose();
					}
				});
				shell.open();
			}
		});

		// The plain button shows first; setMoreButtonVisible swaps it later.
		moreLayout.topControl = more;

		// Layout of internal composites
		FormData fdCardHolder = new FormData();
		fdCardHolder.top = new FormAttachment(0, 0);
		fdCardHolder.left = new FormAttachment(0, 0);

		FormData fdMoreButton = new FormData();
		if (horizontal) {
			// Make the more button 50 px wide
			fdMoreButton.bottom = new FormAttachment(100, 0);
			fdMoreButton.right = new FormAttachment(100, 0);
			fdMoreButton.width = 50;
			fdCardHolder.right = new FormAttachment(moreButton, 0);
			fdCardHolder.bottom = new FormAttachment(100, 0);
		} else {
			fdMoreButton.left = new FormAttachment(0, 0);
			fdMoreButton.bottom = new FormAttachment(100, 0);
			fdMoreButton.right = new FormAttachment(100, 0);
			fdCardHolder.right = new FormAttachment(100, 0);
			fdCardHolder.bottom = new FormAttachment(moreButton, 0);
		}
		moreButton.setLayoutData(fdMoreButton);
		moreButton.setVisible(false);

		cardHolder.setLayoutData(fdCardHolder);

		if (overflowToolTip != null) {
			moreButton.setToolTipText(overflowToolTip);
			more.setToolTipText(overflowToolTip);
		}

		// Acts only while this composite's shell is the active shell. Ctrl+next or previous arrow
		// traversal moves the selection with wrap-around. Ctrl+W without Alt closes the selected
		// card through the subclass. Ctrl+Tab key-downs are cancelled.
		filterListener = new Listener() {
			public void handleEvent(Event event) {
				Shell shell = Display.getDefault().getActiveShell();
				if (!getShell().equals(shell)) {
					return;
				}

				if (event.type == SWT.Traverse) {
					if (((event.stateMask & SWT.CTRL) != 0) && (event.detail == SWT.TRAVERSE_ARROW_NEXT)) {
						selectNext();
					} else if (((event.stateMask & SWT.CTRL) != 0) && (event.detail == SWT.TRAVERSE_ARROW_PREVIOUS)) {
						selectPrev();
					}
				} else if ((event.keyCode == 'w') && ((event.stateMask & SWT.CTRL) != 0) && ((event.stateMask & SWT.ALT) == 0)) {
					handleCardClosed(getSelectedCard());
				} else if (((event.stateMask & SWT.CTRL) != 0) && (event.character == '\t')) {
					event.doit = false;
				}
			}
		};
		// Registered on the Display so the keys are seen whichever control has focus; both filters
		// are removed again on dispose.
		Display.getDefault().addFilter(SWT.KeyDown, filterListener);
		Display.getDefault().addFilter(SWT.Traverse, filterListener);

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Display.getDefault().removeFilter(SWT.KeyDown, filterListener);
				Display.getDefault().removeFilter(SWT.Traverse, filterListener);
			}
		});

	}

	/**
	 * Gives the highlight and selected more buttons flat backgrounds with no border or radius.
	 * Highlight uses the hover colour and selected uses the select gradient; in high contrast both
	 * use the inactive title colour. Disposed buttons are skipped.
	 */
	public void setStyles() {
		if (!moreHighlight.isDisposed()) {
			StyledElement[] elements = moreHighlight.getStyledElements();
			for (int i = 0; i < elements.length; i++) {
				HashMap<String, Object> styles = new HashMap<String, Object>();
				if (Display.getDefault().getHighContrast()) {
					Color[] to_bg = { Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND),
							Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND) };
					styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", to_bg);
				} else {
					Color[] to_bg = { ColorCache.getColor("TAB_HOVER_TOP"), ColorCache.getColor("TAB_HOVER_TOP") };
					styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", to_bg);
				}
				// One stop at 100 percent, so the two gradient colours run across the whole
				// button.
				Float[] per = { new Float(100) };
				styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", per);

				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0));
				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0));
				styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0, 0));

				elements[i].setStyles(styles);
			}
		}
		if (!moreSelected.isDisposed()) {
			StyledElement[] elements = moreSelected.getStyledElements();
			for (int i = 0; i < elements.length; i++) {
				HashMap<String, Object> styles = new HashMap<String, Object>();
				if (Display.getDefault().getHighContrast()) {
					Color[] to_bg = { Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND),
							Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND) };
					styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", to_bg);
				} else {
					Color[] to_bg = { ColorCache.getColor("TAB_SELECT_TOP"), ColorCache.getColor("TAB_SELECT_BOTTOM") };
					styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", to_bg);
				}
				Float[] per = { new Float(100) };
				styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", per);

				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0));
				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0));
				styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0, 0));

				elements[i].setStyles(styles);
			}
		}
	}

	/**
	 * In the OneUI theme without high contrast, paints the plain more button in the status
	 * background so it blends with the card area; it does nothing otherwise.
	 */
	public void setStylesOfMoreButton() {
		if (ColorCache.isOneUITheme() && !Display.getDefault().getHighContrast() && !more.isDisposed()) {
			StyledElement[] elements = more.getStyledElements();
			for (int i = 0; i < elements.length; i++) {
				HashMap<String, Object> styles = new HashMap<String, Object>();
				Color[] to_bg = {ColorCache.getColor("WINDOW_STATUS_BACKGROUND"),
						ColorCache.getColor("WINDOW_STATUS_BACKGROUND") };
				styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", to_bg);
				Float[] per = { new Float(100) };
				styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", per);

				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0));
				styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0, 0));
				styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0, 0));

				elements[i].setStyles(styles);
			}
		}
	}
	
	// Sets the height of each business card and shows the more button when the cards overflow
	private void checkOverflow() {
		// Walks the cards in order until the first one that does not fit, then records lastVisible
		// and the button state.
		Control[] cardArray = cardHolder.getChildren();
		int sumHeight = 0;
		for (int i = 0; i < cardArray.length; i++) {
			SwtBusinessCardImpl cardImpl = (SwtBusinessCardImpl) cardArray[i];
			if (cardHolder.getLayout() instanceof GridLayout) {
				GridData gd = (GridData) cardImpl.getLayoutData();
				// A card without GridData ends the check early and leaves lastVisible and the
				// button as they were.
				if (gd == null) {
					return;
				}
				// Refreshes each card's height hint for the current width, so a narrower window
				// gives taller wrapped cards.
				int minHeight = cardImpl.getMinimumHeight(getClientArea().width);
				if (gd.heightHint != minHeight) {
					gd.heightHint = minHeight;
				}
				sumHeight += gd.heightHint;
				// If this business card falls out of the view...
				if (sumHeight >= (getClientArea().height - moreButton.getBounds().height)) {
					// Show the more button
					lastVisible = i - 1;
					moreButton.setVisible(true);
					setMoreButtonVisible(i, (getBounds().height - moreButton.getBounds().height) - i * (cardImpl.getBounds().height + 1));
					break;
				} else {
					// Hide the more button
					moreButton.setVisible(false);

					// When cards fit but an earlier pass left lastVisible set, the more button
					// choice is refreshed for this card.
					if (lastVisible != -1) {
						setMoreButtonVisible(i, (getClientArea().height - moreButton.getBounds().height) - i * (gd.heightHint + 1));
					}
				}
			} else if (cardHolder.getLayout() instanceof RowLayout) {
				RowData rd = (RowData) cardImpl.getLayoutData();
				if (rd == null) {
					return;
				}
				// In a row, a card counts as hidden when its top-left or bottom-right pixel lies
				// outside cardHolder's bounds.
				boolean clientItemContainsStart = cardHolder.getBounds().contains(cardImpl.getBounds().x, cardImpl.getBounds().y);
				boolean clientItemContainsEnd = cardHolder.getBounds().contains(
						cardImpl.getBounds().x + cardImpl.getBounds().width - 1, cardImpl.getBounds().y + cardImpl.getBounds().height - 1);
				if (!clientItemContainsStart || !clientItemContainsEnd) {
					// Show the more button
					lastVisible = i - 1;
					moreButton.setVisible(true);
					setMoreButtonVisible(i, 0);
					break;
				} else {
					// Hide the more button
					lastVisible = -1;
					moreButton.setVisible(false);
				}
			}
		}

		// In vertical mode, if the summed heights are below cardHolder's height, every card is
		// treated as visible.
		if (!horizontal && sumHeight < cardHolder.getBounds().height) {
			// Make it so that all the cards are visible AND the more button is hidden
			lastVisible = -1;
			moreButton.setVisible(false);
		}
		// Restricts keyboard tabbing to the visible cards, then lays them out with the new height
		// hints.
		resetTabList(lastVisible);
		cardHolder.layout();
	}

	/**
	 * With -1, tab order covers all cards; otherwise it covers indices 0 to maxCards inclusive.
	 * For example, maxCards 2 gives the first three cards.
	 */
	private void resetTabList(int maxCards) {
		if (maxCards == -1) {
			cardHolder.setTabList(cardHolder.getChildren());
		} else {
			ArrayList<Control> al = new ArrayList<Control>(maxCards);
			Control[] ctrls = cardHolder.getChildren();
			for (int i = 0; i <= maxCards; i++) {
				al.add(ctrls[i]);
			}
			cardHolder.setTabList(al.toArray(new Control[al.size()]));
		}
	}

	/**
	 * Attached to each real card. Ctrl+PageUp/PageDown moves focus in horizontal mode and
	 * Ctrl+Up/Down in vertical mode. x closes a card, and space or Enter selects it. Focus moves
	 * never change the selection.
	 */
	private class NavListener implements TraverseListener, KeyListener {
		public void keyTraversed(TraverseEvent e) {
			if (!horizontal) {
				return;
			}
			if (((e.stateMask & SWT.CTRL) == SWT.CTRL)) {
				if (e.detail == SWT.TRAVERSE_PAGE_NEXT) {
					focusNext();
				} else if (e.detail == SWT.TRAVERSE_PAGE_PREVIOUS) {
					focusPrev();
				}
			}
		}

		public void keyPressed(KeyEvent e) {
			// Do nothing
		}

		public void keyReleased(KeyEvent e) {
			// Handle navigation, closing and selection
			if (!horizontal && (((e.stateMask & SWT.CTRL) == SWT.CTRL))) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					focusNext();
				} else if (e.keyCode == SWT.ARROW_UP) {
					focusPrev();
				}

			}

			// The character is tested without any modifier check, so a plain x on a focused card
			// closes it.
			if (e.character == 'x' || e.character == 'X') {
				SwtBusinessCardImpl card = (SwtBusinessCardImpl) e.getSource();
				handleCardClosed(card);
			} else if (e.character == ' ' || e.character == '\n' || e.character == '\r') {
				SwtBusinessCardImpl card = (SwtBusinessCardImpl) e.getSource();
				select(card);
			}
		}

	}

	/**
	 * Read by addPerson, so it affects only cards added after the call.
	 */
	public void setShowCloseButtons(boolean closeable) {
		this.closeable = closeable;
	}

	/**
	 * Adds a card at the end of cardHolder, sizes it for the current layout, recomputes overflow
	 * and starts listening for name changes of the person.
	 */
	public void addPerson(Person person, boolean isMulti) {
		int style = SWT.NONE;
		if (horizontal) {
			style = SWT.V_SCROLL;
		} else {
			style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
		}

		// SWT.BORDER is always added, so the vertical style's own BORDER changes nothing.
		SwtBusinessCardImpl card = new SwtBusinessCardImpl(cardHolder, style | SWT.BORDER) {
			public void close() {
				handleCardClosed(this);
			}

			// Escape closes the card only when the chat window preference "esccloses" is true.
			public boolean closeEsc() {
				IPreferenceStore pref = new ScopedPreferenceStore(new InstanceScope(), "com.ibm.collaboration.realtime.chatwindow");
				return pref.getBoolean("esccloses");
			}
		};
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Adding StackedBizCard at location=" + (cardHolder.getChildren().length - 1));
			logger.log(Level.FINE, "Adding StackedBizCard person=" + person.getDisplayName());
		}
		if (!horizontal) {
			card.setExpandToSpace(true);
		}
		card.setHorizontal(horizontal);
		card.setTab(true);
		card.setIsInChatWindow(true);
		card.setIsMultiChat(isMulti);

		// Handle some navigation
		NavListener nl = new NavListener();
		card.addTraverseListener(nl);
		card.addKeyListener(nl);
		card.setClosable(closeable);
		card.setPerson(person);

		card.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				select((BusinessCard) e.getSource());
			}
		});

		if (Display.getDefault().getHighContrast()) {
			card.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND), Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
		} else {
			card.setBackgroundGradient(ColorCache.getColor("TAB_NORMAL_TOP"), ColorCache.getColor("TAB_NORMAL_BOTTOM"));
		}

		// A grid card fills the width at its minimum height for that width. A row card takes its
		// full natural size.
		if (cardHolder.getLayout() instanceof GridLayout) {
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = card.getMinimumHeight(cardHolder.getClientArea().width);
			card.setLayoutData(gd);
		} else if (cardHolder.getLayout() instanceof RowLayout) {
			RowData rd = new RowData();
			Point size = card.getTotalSize();
			rd.width = size.x;
			rd.height = size.y;
			card.setLayoutData(rd);
		}

		// Layout must run before checkOverflow, which reads the new card bounds and height hints.
		layout();
		cardHolder.layout();
		checkOverflow();

		// This listener is removed again in removeCardAt, replacePersonAt and the dispose
		// listener.
		person.addPropertyChangeListener(personAdapter);

		return;
	}

	/**
	 * Resizes one real card after its name changed. In a row, width is capped at 200 px, so a card
	 * 260 px wide gets 200.
	 */
	private void relayoutCard(SwtBusinessCardImpl card) {
		if (cardHolder.getLayout() instanceof GridLayout) {
			GridData gd = (GridData) card.getLayoutData();
			gd.heightHint = card.getMinimumHeight(cardHolder.getClientArea().width);
			card.setLayoutData(gd);
		}

		else if (cardHolder.getLayout() instanceof RowLayout) {
			RowData rd = (RowData) card.getLayoutData();
			Point size = card.getTotalSize();
			if (size.x > 200) {
				rd.width = 200;
			} else {
				rd.width = size.x;
			}
			rd.height = size.y;
			card.setLayoutData(rd);
		}
		cardHolder.layout();
	}

	/**
	 * The card passed in lives in the popup, so its shell is the popup; disposing that shell
	 * closes the whole list. The more button is then re-evaluated with distance 10.
	 */
	private void closeMoreShell(SwtBusinessCardImpl card, boolean setMoreLayout, int index) {
		final Shell moreShell;
		if (card != null) {
			if (!card.isDisposed() && ((moreShell = card.getShell()) != null && !moreShell.isDisposed())) {
				moreShell.dispose();
			}
		}
		if (setMoreLayout) {
			setMoreButtonVisible(index, 10);
		}

	}

	public abstract void handleCardClosed(BusinessCard card);

	public abstract void handleCardSelected(BusinessCard card);

	public abstract void handleCardMenuOpened(IMenuManager menu, BusinessCard card);

	/**
	 * Builds a copy of the hidden card cardImpl inside the popup. Every action on the copy
	 * re-reads cardHolder's child at index when it happens, so it reaches the real card.
	 */
	private void addPersonList(Composite parent, SwtBusinessCardImpl cardImpl, final int index, boolean onlyFirst) {
		final SwtBusinessCardImpl card = new SwtBusinessCardImpl(parent, SWT.V_SCROLL | SWT.BORDER) {
			public boolean closeEsc() {
				// Escape only closes the popup; returning false keeps the real card open.
				closeMoreShell(this, false, -1);
				return false;
			}

			public void close() {
				// Closing a copy closes the real card through the subclass, then closes the popup.
				BusinessCard c = (BusinessCard) cardHolder.getChildren()[index];
				if (c != null) {
					handleCardClosed(c);
					closeMoreShell(this, true, index);
				}

			}
		};

		card.setExpandToSpace(true);
		card.setHorizontal(horizontal);
		card.setTab(true);
		card.setIsInChatWindow(true);
		// The copy shows the real card's unread count but keeps no link that updates it later.
		card.setMessageCount(cardImpl.getMessageCount());
		if (ColorCache.isOneUITheme()) {
			card.setSelectedForeground(null, true);
		}

		// Handle selection and closing from the keyboard
		card.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == ' ' || e.character == '\n' || e.character == '\r') {
					SwtBusinessCardImpl c = (SwtBusinessCardImpl) cardHolder.getChildren()[index];
					select(c);
					closeMoreShell(card, true, index);

				}
			}

			public void keyReleased(KeyEvent e) {
				if (e.character == 'x' || e.character == 'X') {
					BusinessCard c = (BusinessCard) cardHolder.getChildren()[index];
					if (c != null) {
						handleCardClosed(c);
						closeMoreShell(card, true, index);
					}
				}

			}
		});
		card.setClosable(true);
		card.setOnlyFirstStackCard(onlyFirst);
		card.setPerson(cardImpl.getPerson());

		card.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// A mouse-down on an armed close button is left to the close handling and does not
				// select.
				if (card.closeButtonArmed == true) {
					return;
				}
				select((BusinessCard) cardHolder.getChildren()[index]);
				closeMoreShell(card, true, index);
			}
		});

		// Flash cards with incoming messages, otherwise copy the colours of the source card
		boolean incomingMessageFlashing = PeopleApiPlugin.getDefault().getPrefAsBoolean("incomingMessageFlashing");
		// The copy flashes only if the real card has incoming messages, the theme is OneUI and
		// flashing is enabled. Otherwise it copies the real card's foreground and gradient so the
		// list matches the stack.
		if (cardImpl.getIncoming() && oneui && incomingMessageFlashing) {

			card.flash();
		} else {
			card.setSelectedForeground(cardImpl.fgColor);
			// Also set the background color
			card.setBackgroundGradient(cardImpl.to, cardImpl.from);
		}
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Height is computed for a fixed 150 px width rather than the popup's actual width.
		gd.heightHint = card.getMinimumHeight(150);
		card.setLayoutData(gd);
		parent.layout();
		return;
	}

	/**
	 * Finds the first card whose person is equal to person and highlights it; nothing happens if
	 * no card matches.
	 */
	public void notify(Person person, boolean isMulti) {
		if (isDisposed()) {
			return;
		}
		Control[] cardArray = cardHolder.getChildren();
		for (int i = 0; i < cardArray.length; i++) {
			SwtBusinessCardImpl card = (SwtBusinessCardImpl) cardArray[i];
			if (card.getPerson().equals(person)) {
				notify(i, isMulti);
				return;
			}
		}
	}

	/**
	 * Counts a message and marks the card as incoming only when it is not the selected card. The
	 * selected card is just redrawn.
	 */
	public void updateIncoming(int index) {
		Control ctrls[] = cardHolder.getChildren();
		if (index >= 0 && index < ctrls.length) {
			SwtBusinessCardImpl card = (SwtBusinessCardImpl) ctrls[index];
			if (index != currSelection) {
				card.increaseMessageCount();
				card.setIncoming(true);
				// Overflow is rechecked before flashing, since the card's height can change with
				// its message count.
				checkOverflow();
				boolean incomingMessageFlashing = PeopleApiPlugin.getDefault().getPrefAsBoolean("incomingMessageFlashing");
				if (incomingMessageFlashing) {
					card.flash();
				}
			}
			card.redraw();
		}
	}

	/**
	 * Highlights the card at index. In high contrast, a title to inactive-title gradient is used
	 * when the inactive title colour equals the widget background, so the card still stands out.
	 * OneUI bolds the name and flashes a selected card. Other themes use the hover gradient, which
	 * getState reads as HIGHLIGHTED.
	 */
	public void notify(int index, boolean isMulti) {
		Control ctrls[] = cardHolder.getChildren();
		if (index >= 0 && index < ctrls.length) {
			SwtBusinessCardImpl card = (SwtBusinessCardImpl) ctrls[index];
			{
				if (Display.getDefault().getHighContrast()) {
					if (Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND).equals(
							Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND))) {
						card.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
								Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND));
					} else {
						card.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND),
								Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND));

					}
				} else {
					if (ColorCache.isOneUITheme()) {
						card.setBoldName(true);
						if (index == currSelection) {
							card.flashSelected();
						}
					} else {
						card.setBackgroundGradient(ColorCache.getColor("TAB_HOVER_TOP"), ColorCache.getColor("TAB_HOVER_BOTTOM"));
					}

				}
			}
			card.setIsMultiChat(isMulti);
			card.redraw();
		}
		// Runs even when index is out of range, so the more button state is still refreshed.
		setMoreButtonVisible(index, 10);
	}

	/**
	 * Chooses which more button is shown and whether it flashes.
	 * 
	 * @param index
	 * @param distance
	 */
	private void setMoreButtonVisible(int index, int distance) {
		// Flashing of the more button follows the "flashMore" preference, not the card flashing
		// preference.
		boolean incomingMessageFlashing = PeopleApiPlugin.getDefault().getPrefAsBoolean("flashMore");
		// Outside OneUI, any highlighted card, visible or not, switches to the highlight button.
		if (!oneui) {
			Control[] ctrls = cardHolder.getChildren();
			boolean show = false;
			for (int i = 0; i < ctrls.length; i++) {
				if (getState(i) == StackedBizCards.HIGHLIGHTED) {
					show = true;
				}
			}
			if (show) {
				moreLayout.topControl = moreHighlight;
				if (incomingMessageFlashing) {
					flashMore();
				}
			} else
			{
				stopFlashingMore();
				moreLayout.topControl = more;
			}
		}
		else if (!horizontal) {
			stopFlashingMore();
			moreLayout.topControl = more;

			Control[] ctrls = cardHolder.getChildren();

			// The selected card is the first hidden one.
			if (lastVisible == currSelection - 1) {
				if (getState(currSelection) != SELECTED) {
					stopFlashingMore();
					moreLayout.topControl = moreSelected;
					for (int i = index; i < ctrls.length; i++) {
						if (getState(i) == StackedBizCards.HIGHLIGHTED) {
							SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[i];
							Rectangle bound = cardHolder.getBounds();
							Rectangle bound2 = c.getBounds();

							// A card counts as out of view when the point 6 px below its top-left
							// corner falls outside cardHolder's bounds.
							if (!((bound.contains(bound2.x, bound2.y + 6)))) {
								moreLayout.topControl = moreHighlight;
								if (incomingMessageFlashing) {
									flashMoreSelectedHighlight();
								}
									
							} else {
								stopFlashingMore();
							}
						}
					}
				} else {
					// MoreHighlight
					SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[currSelection];
					Rectangle bound = cardHolder.getBounds();
					Rectangle bound2 = c.getBounds();
					if (!((bound.contains(bound2.x, bound2.y + 6)))) {

						stopFlashingMore();
						moreLayout.topControl = moreSelected;
						for (int i = index; i < ctrls.length; i++) {
							if (getState(i) == StackedBizCards.HIGHLIGHTED) {
								moreLayout.topControl = moreHighlight;
								if (incomingMessageFlashing) {
									flashMoreSelectedHighlight();
								}
							} else {
								stopFlashingMore();
							}
						}
					} else {
						for (int i = index; i < ctrls.length; i++) {
							if (getState(i) == StackedBizCards.HIGHLIGHTED) {
								moreLayout.topControl = moreHighlight;
								if (incomingMessageFlashing) {
									flashMore();
								}
							} else {
								stopFlashingMore();
							}
						}
					}
				}

			} else if (lastVisible < currSelection - 1) {
				stopFlashingMore();
				moreLayout.topControl = moreSelected;
				for (int i = index; i < ctrls.length; i++) {
					if (getState(i) == StackedBizCards.HIGHLIGHTED) {
						SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[i];
						Rectangle bound = cardHolder.getBounds();
						Rectangle bound2 = c.getBounds();

						if (!((bound.contains(bound2.x, bound2.y + 6)))) {
							moreLayout.topControl = moreHighlight;
							if (incomingMessageFlashing) {
								flashMoreSelectedHighlight();
							}
						} else {
							stopFlashingMore();
						}
					}
				}
			} else {
				stopFlashingMore();
				moreLayout.topControl = more;
				if (index > lastVisible) {
					// A selected card at index within 6 px of the edge counts as hidden and shows
					// the selected button.
					if ((distance < 6) && (getState(index) == SELECTED)) {
						stopFlashingMore();
						moreLayout.topControl = moreSelected;
						for (int i = index; i < ctrls.length; i++) {
							if (getState(i) == StackedBizCards.HIGHLIGHTED) {
								SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[i];
								Rectangle bound = cardHolder.getBounds();
								Rectangle bound2 = c.getBounds();

								if (!((bound.contains(bound2.x, bound2.y + 6)))) {
									moreLayout.topControl = moreHighlight;
									if (incomingMessageFlashing) {
										flashMoreSelectedHighlight();
									}
								} else {
									stopFlashingMore();
								}
							}
						}
					} else {
						for (int i = index; i < ctrls.length; i++) {
							if (getState(i) == StackedBizCards.HIGHLIGHTED) {
								SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[i];
								Rectangle bound = cardHolder.getBounds();
								Rectangle bound2 = c.getBounds();

								if (!((bound.contains(bound2.x, bound2.y + 6)))) {
									moreLayout.topControl = moreHighlight;
									if (incomingMessageFlashing) {
										flashMore();
									}
								} else {
									stopFlashingMore();
								}
							}
						}
					}
				} else {
					// When index is visible, the scan starts at the first hidden card instead.
					for (int i = lastVisible + 1; i < ctrls.length; i++) {
						if (getState(i) == StackedBizCards.HIGHLIGHTED) {
							SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[i];
							Rectangle bound = cardHolder.getBounds();
							Rectangle bound2 = c.getBounds();

							if (!((bound.contains(bound2.x, bound2.y + 6)))) {
								moreLayout.topControl = moreHighlight;
								if (incomingMessageFlashing) {
									flashMore();
								}
							} else {
								stopFlashingMore();
							}
						}
					}
				}
			}
		} else {
			stopFlashingMore();
			moreLayout.topControl = more;
			if (lastVisible > currSelection - 1) {
				Control[] ctrls = cardHolder.getChildren();
				if (index > lastVisible) {
					for (int i = index; i < ctrls.length; i++) {
						if (getState(i) == StackedBizCards.HIGHLIGHTED) {
							SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[i];
							Rectangle bound = cardHolder.getBounds();
							Rectangle bound2 = c.getBounds();

							if (!((bound.contains(bound2.x, bound2.y + 6)))) {
								moreLayout.topControl = moreHighlight;
								if (incomingMessageFlashing) {
									flashMore();
								}
							} else {
								stopFlashingMore();
							}
						}
					}
				} else {
					for (int i = lastVisible + 1; i < ctrls.length; i++) {
						if (getState(i) == StackedBizCards.HIGHLIGHTED) {
							SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[i];
							Rectangle bound = cardHolder.getBounds();
							Rectangle bound2 = c.getBounds();

							if (!((bound.contains(bound2.x, bound2.y + 6)))) {
								moreLayout.topControl = moreHighlight;
								if (incomingMessageFlashing) {
									flashMore();
								}
							} else {
								stopFlashingMore();
							}
						}
					}
				}
			} else {
				Control[] ctrls = cardHolder.getChildren();

				// Guards the lookup of the selected card when currSelection is past the last card.
				if (ctrls.length >= currSelection + 1) {
					
					// MoreSelected
					SwtBusinessCardImpl c = (SwtBusinessCardImpl) ctrls[currSelection];
					Rectangle bound = cardHolder.getBounds();
					Rectangle bound2 = c.getBounds();
					boolean contains = bound.contains(bound2.x, bound2.y + 6);
					if (!contains) {
						stopFlashingMore();
						moreLayout.topControl = moreSelected;
						for (int i = index; i < ctrls.length; i++) {
							if (getState(i) == StackedBizCards.HIGHLIGHTED) {
								if (!contains) {
									moreLayout.topControl = moreHighlight;
									if (incomingMessageFlashing) {
										flashMoreSelectedHighlight();
									}
								} else {
									stopFlashingMore();
								}
							}
						}
					} else {
						// Only highlighted cards after the selection are scanned, and the first
						// one found sets the highlight button and stops the scan.
						for (int i = currSelection + 1; i < ctrls.length; i++) {
							if (getState(i) == StackedBizCards.HIGHLIGHTED) {
								moreLayout.topControl = moreHighlight;
								if (incomingMessageFlashing) {
									flashMore();
								}
								break;
							}
							stopFlashingMore();
						}
					}
				}
			}
		}
		// StackLayout shows the new topControl only after a layout.
		moreButton.layout();

	}

	/**
	 * Selects a card by identity and reports it to the subclass. Only the previously selected
	 * index is reset; other highlighted cards keep their colours. If selected is not found,
	 * currSelection stays unchanged.
	 */
	private void select(BusinessCard selected) {
		boolean highContrast = Display.getDefault().getHighContrast();
		Control[] ctrls = cardHolder.getChildren();
		int localCurrSelection = currSelection;
		for (int i = 0; i < ctrls.length; i++) {
			SwtBusinessCardImpl b = ((SwtBusinessCardImpl) ctrls[i]);
			if (!b.equals(selected)) {
				if (i == currSelection) {
					// Reset an existing selected card
					if (highContrast) {
						b.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
								Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
					} else {
						b.setSelectedForeground(null);
						b.setBackgroundGradient(ColorCache.getColor("TAB_NORMAL_TOP"), ColorCache.getColor("TAB_NORMAL_BOTTOM"));
					}
					b.redraw();
				}
			} else {
				if (highContrast) {
					b.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION),
							Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
				} else {
					b.setSelectedForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					b.setBackgroundGradient(ColorCache.getColor("TAB_SELECT_TOP"), ColorCache.getColor("TAB_SELECT_BOTTOM"));
				}
				// Selecting a card stops its flashing and moves focus to it.
				b.setStopFlashing(true);
				b.setFlashing(false);
				// Set focus on this business card
				b.setFocus();
				b.redraw();
				localCurrSelection = i;
			}
		}

		currSelection = localCurrSelection;
		currFocus = currSelection;
		cardHolder.layout();
		handleCardSelected(selected);

		// The more button is refreshed only when some card is hidden.
		if (lastVisible != -1) {
			setMoreButtonVisible(currSelection, 10);
		}
	}

	/**
	 * Selects the card at the given index and resets the others.
	 * 
	 * @param index
	 */
	public void select(int index) {
		boolean highContrast = Display.getDefault().getHighContrast();
		boolean oneUITheme = ColorCache.isOneUITheme();

		if (isDisposed()) {
			return;
		}
		Control[] ctrls = cardHolder.getChildren();
		for (int i = 0; i < ctrls.length; i++) {
			SwtBusinessCardImpl b = ((SwtBusinessCardImpl) ctrls[i]);
			// Resets every card that is not currently highlighted, meaning its bottom colour is
			// not the hover or inactive title colour. Highlighted cards therefore keep their
			// colour under a new selection.
			if (!((!highContrast && (b.from.equals(ColorCache.getColor("TAB_HOVER_BOTTOM"))) || (highContrast && (b.from.equals(Display
					.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND))))))) {
				if (highContrast) {
					b.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
							Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				} else {
					b.setSelectedForeground(null, true);
					b.setBackgroundGradient(ColorCache.getColor("TAB_NORMAL_TOP"), ColorCache.getColor("TAB_NORMAL_BOTTOM"));
					if (oneUITheme) {
						b.setBoldName(true);
						b.paintArrow(false);
						b.setSelected(false);
					}
				}
			}
			if (i == index) {
				if (highContrast) {
					b.setBackgroundGradient(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION),
							Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
				} else {
					if (!oneUITheme) {
						b.setSelectedForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					}
					else {						
						b.setBoldName(true);
						b.setSelectedForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
						b.setBoldName(true);
						b.paintArrow(true);
						b.setStopFlashing(true);
						b.setFlashing(false);
						b.setSelected(true);
						// In OneUI, selecting a card clears its incoming mark, so getState no
						// longer reports it as HIGHLIGHTED.
						if (b.getIncoming()){
							b.setIncoming(false);
						}
					}
					b.setBackgroundGradient(ColorCache.getColor("TAB_SELECT_TOP"), ColorCache.getColor("TAB_SELECT_BOTTOM"));

				}
				// Opening a card clears its unread count.
				b.resetMessageCount();
			} else {
				// Names stay bold only on cards that still carry the full hover gradient.
				if (!b.getBackgroundTo().equals(ColorCache.getColor("TAB_HOVER_TOP"))
						|| !b.getBackgroundFrom().equals(ColorCache.getColor("TAB_HOVER_BOTTOM"))) {
					b.setBoldName(false);
				}
			}

		}
		currSelection = index;
		currFocus = currSelection;
		cardHolder.layout();
		setMoreButtonVisible(currSelection, 10);
	}

	/**
	 * Selects the first card whose person is equal to person; nothing happens if none matches.
	 */
	public void select(Person person) {		
		if (isDisposed()) {
			return;
		}
		Control[] ctrls = cardHolder.getChildren();
		for (int i = 0; i < ctrls.length; i++) {
			SwtBusinessCardImpl b = ((SwtBusinessCardImpl) ctrls[i]);
			if (b.getPerson().equals(person)) {
				select(i);
				break;
			}
		}
	}

	/**
	 * Moves the selection forward with wrap-around; for example, with 4 cards, index 3 goes to 0.
	 * It uses the private select, so the subclass is notified.
	 */
	private void selectNext() {
		if (isDisposed()) {
			return;
		}
		Control[] ctrls = cardHolder.getChildren();
		int index = currSelection;
		if (index == ctrls.length - 1) {
			index = 0;
		} else {
			index++;
		}
		select((SwtBusinessCardImpl) ctrls[index]);
	}

	/**
	 * Moves the selection back with wrap-around; index 0 goes to the last card.
	 */
	private void selectPrev() {
		if (isDisposed()) {
			return;
		}
		int index;
		Control[] ctrls = cardHolder.getChildren();
		index = currSelection;
		if (index == 0) {
			index = ctrls.length - 1;
		} else {
			index--;
		}
		select((SwtBusinessCardImpl) ctrls[index]);
	}

	/**
	 * Moves only keyboard focus forward with wrap-around. If currFocus matches no index, nothing
	 * moves.
	 */
	private void focusNext() {
		if (isDisposed()) {
			return;
		}
		Control[] ctrls = cardHolder.getChildren();
		int index = currFocus;
		for (int i = 0; i < ctrls.length; i++) {
			if (i == index) {
				if ((i + 1) < ctrls.length) {
					SwtBusinessCardImpl card = (SwtBusinessCardImpl) ctrls[i + 1];
					currFocus = i + 1;
					card.selectFocus();
				} else {
					SwtBusinessCardImpl card = (SwtBusinessCardImpl) ctrls[0];
					currFocus = 0;
					card.selectFocus();
				}

				break;
			}
		}
	}

	/**
	 * Moves only keyboard focus back; index 0 wraps to the last card.
	 */
	private void focusPrev() {
		if (isDisposed()) {
			return;
		}
		Control[] ctrls = cardHolder.getChildren();
		int index = currFocus;
		for (int i = 0; i < ctrls.length; i++) {
			if (i == index) {
				if ((i - 1) >= 0) {
					SwtBusinessCardImpl card = (SwtBusinessCardImpl) ctrls[i - 1];
					currFocus = i - 1;
					card.selectFocus();
				} else {
					SwtBusinessCardImpl card = (SwtBusinessCardImpl) ctrls[ctrls.length - 1];
					currFocus = ctrls.length - 1;
					card.selectFocus();
				}
				break;
			}
		}
	}

	/**
	 * Detaches the listener before disposing the card. currSelection is not adjusted here, and the
	 * indices of later cards drop by one.
	 */
	public void removeCardAt(int index) {
		if (isDisposed()) {
			return;
		}
		Control[] ctrls = cardHolder.getChildren();
		if (index >= 0 && index < ctrls.length) {
			SwtBusinessCardImpl card = ((SwtBusinessCardImpl) ctrls[index]);
			card.getPerson().removePropertyChangeListener(personAdapter);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Removing StackedBizCard at location=" + index);
				logger.log(Level.FINE, "Removing StackedBizCard.PersonAdapter from person=" + card.getPerson().getDisplayName());
			}
			ctrls[index].dispose();
			cardHolder.layout();
			checkOverflow();
		}
	}

	/**
	 * Swaps the person shown by the card at index. A null person or an index without a card is
	 * ignored.
	 */
	public void replacePersonAt(int index, Person person) {
		SwtBusinessCardImpl card = (SwtBusinessCardImpl) getCardAt(index);
		if (card != null) {
			if (person != null) {
				card.getPerson().removePropertyChangeListener(personAdapter);
				// Only listen to persons with a contact and community id
				if (person.getContactId() != null && person.getCommunityId() != null) {
					person.addPropertyChangeListener(personAdapter);
				}
				card.setLiveName(person);
				resizeCard(card);
				layout();
			}
		}
	}

	/**
	 * Uses the card's own parent layout, so it works for a card in a row or a grid. In a row,
	 * width is capped at 200 px as in relayoutCard.
	 */
	private void resizeCard(BusinessCard c) {
		if (c instanceof SwtBusinessCardImpl) {
			SwtBusinessCardImpl card = (SwtBusinessCardImpl) c;
			Composite p = card.getParent();

			if (p != null) {
				if (p.getLayout() instanceof GridLayout) {
					GridData gd = (GridData) card.getLayoutData();
					gd.heightHint = card.getMinimumHeight(p.getClientArea().width);
					card.setLayoutData(gd);
				} else if (p.getLayout() instanceof RowLayout) {
					RowData rd = (RowData) card.getLayoutData();
					Point size = card.getTotalSize();
					if (size.x > 200) {
						rd.width = 200;
					} else {
						rd.width = size.x;
					}
					rd.height = size.y;
					card.setLayoutData(rd);
				}
				p.layout();
			}
		}
	}

	/**
	 * Returns the card at currSelection, or null when that index is past the last card or the
	 * widget is disposed.
	 */
	public BusinessCard getSelectedCard() {
		if (isDisposed()) {
			return null;
		}
		Control[] ctrls = cardHolder.getChildren();
		for (int i = 0; i < ctrls.length; i++) {
			SwtBusinessCardImpl b = ((SwtBusinessCardImpl) ctrls[i]);
			if (i == currSelection) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Gives keyboard focus to the selected card; currFocus is left as it is.
	 */
	public void focusSelected() {
		if (isDisposed()) {
			return;
		}
		Control[] ctrls = cardHolder.getChildren();
		for (int i = 0; i < ctrls.length; i++) {
			SwtBusinessCardImpl b = ((SwtBusinessCardImpl) ctrls[i]);
			if (i == currSelection) {
				b.setFocus();
				return;
			}
		}
	}

	/**
	 * Matches by equals on the person; returns -1 when there is no match or the widget is
	 * disposed.
	 */
	public int indexOf(Person person) {
		if (isDisposed()) {
			return -1;
		}
		Control[] ctrls = cardHolder.getChildren();
		for (int i = 0; i < ctrls.length; i++) {
			SwtBusinessCardImpl b = ((SwtBusinessCardImpl) ctrls[i]);
			if (b.getPerson().equals(person)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(BusinessCard card) {
		if (isDisposed()) {
			return -1;
		}
		Control[] ctrls = cardHolder.getChildren();
		for (int i = 0; i < ctrls.length; i++) {
			if (((SwtBusinessCardImpl) ctrls[i]).equals(card)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public BusinessCard getCardAt(int index) {
		if (isDisposed()) {
			return null;
		}
		Control[] ctrls = cardHolder.getChildren();
		if (index < ctrls.length && index >= 0) {
			return (BusinessCard) ctrls[index];
		}
		return null;
	}

	/**
	 * Reads a card's state from its bottom gradient colour. In OneUI, an incoming card is
	 * HIGHLIGHTED and the select colour means SELECTED. Outside OneUI only HIGHLIGHTED or NORMAL
	 * is returned, so a selected card reads as NORMAL.
	 */
	public int getState(int index) {
		SwtBusinessCardImpl c = (SwtBusinessCardImpl) getCardAt(index);
		if (c == null) {
			return StackedBizCards.NORMAL;
		}
		boolean highContrast = Display.getDefault().getHighContrast();
		if (oneui) {
			if ((!highContrast && (c.getIncoming()))
					|| (!highContrast && (c.from.equals(ColorCache.getColor("TAB_HOVER_BOTTOM"))))
					|| ((highContrast && (c.from.equals(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND)))))) {
				return StackedBizCards.HIGHLIGHTED;
			} else if ((!highContrast && (c.from.equals(ColorCache.getColor("TAB_SELECT_BOTTOM")))
					|| ((highContrast && (c.from.equals(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION)))))))
				return StackedBizCards.SELECTED;
		} else if (((!highContrast && (c.from.equals(ColorCache.getColor("TAB_HOVER_BOTTOM"))))
				|| ((highContrast && (c.from.equals(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND))))))) {
			return StackedBizCards.HIGHLIGHTED;
		}
		return StackedBizCards.NORMAL;
	}

	/**
	 * The tooltip text goes to the plain button and the container, and missingCount goes to the
	 * highlight button; the selected button gets neither.
	 */
	public void setOverflowToolTip(String tooltip, String missingCount) {
		this.overflowToolTip = tooltip;
		if (more != null) {
			more.setToolTipText(overflowToolTip);
		}
		if (moreHighlight != null) {
			moreHighlight.setToolTipText(missingCount);
		}
		if (moreButton != null) {
			moreButton.setToolTipText(overflowToolTip);
		}
	}

	/**
	 * When displayName or directoryName changes we need to relayout the card
	 * 
	 */
	private class PersonAdapter implements PropertyChangeListener {
		public void propertyChange(final PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			// Only display name and directory info changes affect the card's label and size.
			if ("displayName".compareTo(propertyName) == 0 || "directoryInfo".compareTo(propertyName) == 0) {
				if (evt.getSource() instanceof Person) {
					final Person person = (Person) evt.getSource();
					// The "Name" entry of the directory info wins when that map is present;
					// otherwise the display name is used. A null result is ignored.
					final String name = person.getDirectoryInfo() != null ? (String) person.getDirectoryInfo().get("Name") : person
							.getDisplayName();
					if (name != null) {
						// Property events may arrive off the UI thread, so widget access is posted
						// to the display. Cards are matched by identity, not equals.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								Control[] cardArray = cardHolder.getChildren();
								for (int i = 0; i < cardArray.length; i++) {
									final SwtBusinessCardImpl card = (SwtBusinessCardImpl) cardArray[i];
									Person p = card.getPerson();
									if (person == p) {
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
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
    /**
     * Sets the stop flag and lets a new flash start. A running thread sees the flag at its next
     * check and leaves its loop, and its queued UI steps return without changing the button.
     */
    private void stopFlashingMore() {
    	stopFlashingMore = true;
    	isFlashingMore = false;
    }
    private void flashMore() {
    	
    	// If a thread is still registered, for example one told to stop but still sleeping, the
    	// stop flag is cleared so that thread keeps flashing instead of a second one starting.
    	if (!isFlashingMore) {
    		if (threadList.size() > 0) {
    			stopFlashingMore = false;
    			return;
    		}
    			
    		isFlashingMore = true;
    		// Each cycle repeats three times: wait 300 ms, show plain, wait 300 ms. It then shows
    		// highlight and waits 300 ms, about 2.1 s per cycle. SWT widgets are touched only
    		// through syncExec.
    		Thread t1 = new Thread() {
    			public void run() {
    				try {
    					// The thread holds threadList's lock for its whole run, so a second
    					// flashing thread that starts anyway waits here until the first one ends.
    					synchronized (threadList) {
    						if (threadList == null) {
    							return;
    						}
    						
    						threadList.add(this);
    						isFlashingMore = true;
    						stopFlashingMore = false;
    						
    						while (!stopFlashingMore) {
    							for (int i=0; i < 3; i++) {
    								Display.getDefault().syncExec(new Runnable() {
    									public void run() {
    										if (stopFlashingMore) {
    											return;
    										}    										
    									}
    								});
    								
    								try {
    									Thread.sleep(300);
    								} catch (InterruptedException e) {
    									logger.log(Level.WARNING, e.getMessage());
    								}
    								
    								// Ends the inner loop early; the outer while then checks the
    								// same flag and exits.
    								if (stopFlashingMore) {
										break;
    								}   								
    								Display.getDefault().syncExec(new Runnable() {
    									public void run() {
    										if (stopFlashingMore) {
    											return;
    										}
    										moreLayout.topControl = more; 
    										moreButton.layout();
    									}	
    								});
    								
    								try {
    									Thread.sleep(300);
    								} catch (InterruptedException e) {
    									logger.log(Level.WARNING, e.getMessage());
    								}
								}
    							
								// Each cycle ends on the highlight button.
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										if (stopFlashingMore) {
											return;
										}
										moreLayout.topControl = moreHighlight; 
										moreButton.layout();
									}	
								});
									
    							try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									logger.log(Level.WARNING, e.getMessage());
								}
							}
    						
    						// Unregistering lets flashMore or flashMoreSelectedHighlight start a
    						// new thread.
    						threadList.remove(this);
    					}
    				}
					catch (Exception e) {
						logger.log(Level.WARNING, e.getMessage());
					}
    			}
    		};
    		t1.start();
		}
    }
    
    /**
     * Same thread scheme as flashMore, but it alternates the selected and highlight buttons. It
     * shares threadList and both flags with flashMore, so only one of the two flash modes runs at
     * a time.
     */
    private void flashMoreSelectedHighlight() {
    	
    	if (!isFlashingMore) {    		
    		if (threadList.size() > 0) {
    			stopFlashingMore = false;
    			return;
    		}
    		isFlashingMore = true;
    		Thread t1 = new Thread() {
    			public void run() {
    				try {    					
    					synchronized(threadList) {  						
    						if (threadList == null) {
    							return;
    						}
						
    						threadList.add(this);  						
    						isFlashingMore = true;
    						stopFlashingMore = false;
    						
    						while (!stopFlashingMore) {
    							for (int i=0; i < 3; i++) {
    								Display.getDefault().syncExec(new Runnable() {
    									public void run() {
    										if (stopFlashingMore) {
    											return;
    										}    										
    									}
    								});
	
    								try {
    									Thread.sleep(300);
    								} catch (InterruptedException e) {
    									logger.log(Level.WARNING, e.getMessage());
    								}
    	
    								if (stopFlashingMore) {
    									break;
    								} 
    								Display.getDefault().syncExec(new Runnable() {
									
    									public void run() {
    										if (stopFlashingMore) {
    											return;
    										}
    										// Shows the selected button between highlight phases,
    										// so the user sees that both the selected card and a
    										// highlighted card are hidden.
    										moreLayout.topControl = moreSelected; 
    										moreButton.layout();
    									}	
    								});
								
    								try {
    									Thread.sleep(300);
    								} catch (InterruptedException e) {
    									logger.log(Level.WARNING, e.getMessage());
    								}
								}
    						
    							Display.getDefault().syncExec(new Runnable() {
								
    								public void run() {
    									if (stopFlashingMore) {
    										return;
    									}
    									moreLayout.topControl = moreHighlight; 
    									moreButton.layout();
    								}	
    							});
								
    							try {
    								Thread.sleep(300);
								} catch (InterruptedException e) {
	
								logger.log(Level.WARNING, e.getMessage());
								}
							}
    						threadList.remove(this);
						}
					}
    				catch (Exception e) {
						logger.log(Level.WARNING, e.getMessage());
					}
    			}
    		};
    		t1.start();
		}
    }

}
