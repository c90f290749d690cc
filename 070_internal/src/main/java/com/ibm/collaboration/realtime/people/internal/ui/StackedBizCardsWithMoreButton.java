/*
 * Manages overflow for a stack of conversation business cards held in cardHolder. When the cards
 * no longer fit, a 'more' control appears, and clicking it opens a borderless popup that holds
 * copies of the hidden cards. setupMoreButtonForOverFlow must run first: it builds moreButton as a
 * StackLayout of three buttons (more, moreSelected, moreHighlight), and only the topControl among
 * them is visible. checkOverflow measures the cards, sets the inherited lastVisible index and the
 * tab order, then calls setMoreButtonVisible, which picks the visible face from each card's state
 * and currSelection. Actions on a popup copy are applied to the original card at the same index,
 * and then the face is refreshed.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.swt.swidgets.StyledElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Stacked card holder whose overflow is shown through a three-faced 'more' control. lastVisible,
 * currSelection, cardHolder, oneui, horizontal, threadList and handlerForCardClosed are not
 * declared here, so they come from AbstractStackedBizcard.
 */
public class StackedBizCardsWithMoreButton extends AbstractStackedBizcard {

	/**
	 * Used only by the flashing threads, to log interruptions and exceptions instead of letting
	 * them end the thread.
	 */
	private static final Logger logger = Logger
			.getLogger(StackedBizCardsWithMoreButton.class.getName());

	/**
	 * Plain face of the overflow control, shown when no hidden card needs attention; the popup
	 * listeners also use its size and position to place the popup.
	 */
	private SButton more;
	/**
	 * Face shown when a hidden card is HIGHLIGHTED; flashMore alternates it with the plain face.
	 */
	private SButton moreHighlight;
	/**
	 * Face shown when the selected card is among the hidden ones; it is painted with an extra
	 * sharkfin marker at its right edge.
	 */
	private SButton moreSelected;

	/**
	 * Switching topControl on this layout chooses which of the three faces is visible; the change
	 * only appears after moreButton.layout() runs.
	 */
	private StackLayout moreLayout;

	/**
	 * Container for the three faces; it stays hidden until checkOverflow finds a card that does
	 * not fit.
	 */
	private Composite moreButton;

	/**
	 * Kept so that a tooltip set before setupMoreButtonForOverFlow runs can still be applied when
	 * the buttons are created.
	 */
	private String overflowToolTip = null;

	/**
	 * Checked by a running flash thread every 300 ms; setting it to true ends the loop after the
	 * current sleep.
	 */
	private boolean stopFlashingMore = false;
	/**
	 * Makes flashMore and flashMoreSelectedHighlight return at once while a flash loop is already
	 * active.
	 */
	private boolean isFlashingMore = false;
	/**
	 * Holds the most recently created flash thread. A thread that finds it has been replaced
	 * returns before flashing, so only the newest one runs its loop.
	 */
	private volatile Thread flashThread = null;

	/**
	 * The popup listeners declare their own local ScrolledComposite with this name, so inside
	 * those listeners this field is hidden.
	 */
	protected ScrolledComposite scrollComposite;

	public StackedBizCardsWithMoreButton(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * The 'more' button in case of overflow
	 */
	@Override
	protected void setupMoreButtonForOverFlow(boolean highContrast) {

		// Built as a child of this control and positioned with FormData below, next to cardHolder.
		moreButton = new Composite(this, SWT.NONE);

		// In high contrast the composite keeps its default background, and the image choice below
		// then depends on that system color.
		if (!highContrast)
		    moreButton.setBackground(ColorCache.getColor("TAB_NORMAL_TOP")); //$NON-NLS-1$

		moreLayout = new StackLayout();
		moreLayout.marginHeight = 0;
		moreLayout.marginWidth = 0;
		moreButton.setLayout(moreLayout);

		String imagePath = "images/Expandable_Txt_Pallette.png"; //$NON-NLS-1$
		String imagePathHighlight = imagePath;

		// switch images if using new chat color scheme
		if (oneui && !moreButton.getBackground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE))) {
		    imagePath = "images/Expandable_Txt_Pallette2.png"; //$NON-NLS-1$
		    imagePathHighlight = imagePath;
		}

		// In right-to-left orientation the arrow image is mirrored once, and the resulting Image
		// is shared by all three faces. It is created with new, unlike the cached images, so the
		// dispose listener below must free it.
		Image imgRTLMore;
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			ImageData data = ImageCache.getImage(imagePath).getImageData();
			data = SwtUtils.flip(data, false);
			imgRTLMore = new Image(Display.getDefault(), data);
		} else {
			imgRTLMore = null;
		}

		// The style value is passed to SButton as it stands.
		more = new SButton(moreButton, 1073741832);
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			more.setImage(imgRTLMore);
		} else {
			more.setImage(ImageCache.getImage(imagePath));
		}

		// Draws a focus rectangle inset 3 px on each side; for example, a 50x30 client area gets a
		// 44x24 rectangle at (3,3).
		more.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (more.isFocusControl()) {
					Rectangle rect = more.getClientArea();
					e.gc.drawFocus(3, 3, rect.width - 6, rect.height - 6);
				}
			}
		});

		more.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// If lastVisible is at or beyond the card count, no card is hidden and no popup
				// opens. With lastVisible at -1 the guard passes and the loop below starts at
				// index 0.
				if (lastVisible >= cardHolder.getChildren().length) {
					return;
				}

				// An untrimmed child shell serves as a drop-down; the deactivation listener below
				// disposes it as soon as it loses focus.
				final Shell shell = new Shell(getShell(), SWT.NO_TRIM);
				FillLayout fill = new FillLayout();
				shell.setLayout(fill);
				final ScrolledComposite scrollComposite = new ScrolledComposite(
						shell, SWT.V_SCROLL | SWT.BORDER);
				// Only the width follows the shell; the height is left to the content so that the
				// vertical bar can scroll it.
				scrollComposite.setExpandHorizontal(true);

				Composite contentComposite = new Composite(scrollComposite,
						SWT.NONE);
				scrollComposite.setContent(contentComposite);

				// A single column, so each copied card sits in its own row, with no margins or
				// gaps.
				final GridLayout layout = new GridLayout(1, false);
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				layout.verticalSpacing = 0;

				// hack oneUI toolbar background color.

				// perhaps we can get the background for the one ui conversation
				// tab and make this shell with that background.
				if (!highContrast && oneui) {
					// Under OneUI the status background shows through a 1 px row gap, which acts
					// as a separator line between the copies.
					contentComposite.setBackground(ColorCache
							.getColor("WINDOW_STATUS_BACKGROUND")); //$NON-NLS-1$
					layout.verticalSpacing = 1;
				}
				layout.horizontalSpacing = 0;
				contentComposite.setLayout(layout);

				// Copies every card after lastVisible. onlyFirst becomes true only when exactly
				// one card is hidden; for example, with 5 cards and lastVisible 3, only index 4 is
				// copied and it is flagged.
				Control[] children = cardHolder.getChildren();
				boolean onlyFirst = false;
				for (int i = lastVisible + 1; i < children.length; i++) {
					SwtBusinessCardImpl sbci = (SwtBusinessCardImpl) children[i];
					if (children.length - 1 == lastVisible + 1
							&& i == lastVisible + 1) {
						onlyFirst = true;
					}
					addPersonList(contentComposite, sbci, i, onlyFirst);
				}

				// Pack computes the natural size of the copies; that height becomes the scroll
				// minimum, so a popup shorter than the content scrolls.
				contentComposite.pack();

				final Point currentContentSize = contentComposite.getSize();

				scrollComposite.setMinHeight(currentContentSize.y);

				// size is the same Point object as currentContentSize, so changing it also changes
				// that value. The width is at least 180 px or the width of the more button.
				Point size = currentContentSize;
				size.x = Math.max(180, more.getSize().x);

				// Placement example: on a display 1000 px high, with more at y=900 and 30 px tall
				// and content 200 px tall, 900+30+200 exceeds 1000. That leaves 70 px below; since
				// 70 is under 100, the height becomes min(150, 200+2*border) = 150 and the popup
				// opens above at y=750. With 120 px free it would instead open below, 120 px tall,
				// and scroll.
				Rectangle bounds = shell.getDisplay().getClientArea();
				Point location = more.getParent()
						.toDisplay(more.getLocation());
				boolean above = false;
				if (location.y + more.getSize().y + size.y > bounds.height) {
					size.y = bounds.height - location.y - more.getSize().y;
					if (size.y < 100) {
						size.y = Math
								.min(150,
										scrollComposite.getMinHeight()
												+ scrollComposite
														.getBorderWidth() * 2);
						above = true;
					}
				}

				// ticks is never zero, because the guard ensures lastVisible is below the card
				// count. For 5 cards with lastVisible 2, ticks is 3, so one arrow click scrolls a
				// third of the content height.
				int ticks = (children.length - lastVisible);

				scrollComposite.getVerticalBar().setIncrement(
						scrollComposite.getMinHeight() / ticks);
				scrollComposite.getVerticalBar().setPageIncrement(size.y);

				shell.setSize(size.x, size.y);

				Point shellLocation = new Point(0, 0);

				// Moves the popup left so that its right edge stays on the display; for example, a
				// 180 px popup at x=1800 on a 1920 px display is moved to x=1740.
				if (location.x + size.x > bounds.width) {
					shellLocation.x = bounds.width - size.x;
				} else {
					shellLocation.x = location.x;
				}

				if (above) {
					shellLocation.y = location.y - size.y;
				} else {
					shellLocation.y = location.y + more.getSize().y;
				}
				shell.setLocation(shellLocation);
				// Any click or focus move outside the popup deactivates it and disposes it,
				// together with every copied card.
				shell.addShellListener(new ShellAdapter() {
					public void shellDeactivated(ShellEvent e) {
						shell.dispose();
					}
				});

				// The static setting on SwtBusinessCardImpl is changed before open(), while the
				// copies have just been created and none has been shown yet.
				SwtBusinessCardImpl.setAcceptFirstFocusEvent(false);
				shell.open();

			}
		});

		// set a11y name
		more.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.pressForMoreConversations;
			}
		});

		// This face opens the same popup as more; its bounds and the popup position are still
		// measured from the more button.
		moreSelected = new SButton(moreButton, SWT.PUSH);
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			moreSelected.setImage(imgRTLMore);
		} else {
			moreSelected.setImage(ImageCache.getImage(imagePath));
		}

		moreSelected.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle rect = moreSelected.getClientArea();

				// The sharkfin sits 8 px inside the right edge and is centered assuming a 14 px
				// tall image; for a 30 px high area it is drawn at y = rect.y + 8. It is skipped
				// if the cache returns null.
				Image image = ImageCache
						.getImage(UiPlugin.getDefault(),
								"images/ST_Sharkfin.png");
				int x = rect.x + rect.width - 8;
				int y = rect.y + (rect.height - 14) / 2;

				if (image != null) {
					e.gc.drawImage(image, x, y);
				}

				if (moreSelected.isFocusControl()) {
					rect = moreSelected.getClientArea();
				
					// Sets the foreground to the tab selection color before the focus rectangle is
					// drawn.
					e.gc.setForeground(ColorCache.getColor("TAB_SELECT_TOP"));
					e.gc.drawFocus(3, 3, rect.width - 6, rect.height - 6);
				}
			}
		});

		moreSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Same guard as on more: nothing opens unless a card index after lastVisible
				// exists.
				if (lastVisible >= cardHolder.getChildren().length) {
					return;
				}

				final Shell shell = new Shell(getShell(), SWT.NO_TRIM);
				FillLayout fill = new FillLayout();
				shell.setLayout(fill);
				final ScrolledComposite scrollComposite = new ScrolledComposite(
						shell, SWT.V_SCROLL | SWT.BORDER);
				scrollComposite.setExpandHorizontal(true);

				Composite contentComposite = new Composite(scrollComposite,
						SWT.NONE);
				scrollComposite.setContent(contentComposite);

				final GridLayout layout = new GridLayout(1, false);
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				layout.verticalSpacing = 0;

				// hack oneUI toolbar background color.

				// perhaps we can get the background for the one ui conversation
				// tab and make this shell with that background.
				if (!highContrast && oneui) {
					contentComposite.setBackground(ColorCache
							.getColor("WINDOW_STATUS_BACKGROUND")); //$NON-NLS-1$
					layout.verticalSpacing = 1;
				}
				layout.horizontalSpacing = 0;
				contentComposite.setLayout(layout);

				Control[] children = cardHolder.getChildren();
				boolean onlyFirst = false;
				// onlyFirst is set only when the hidden range holds a single card, as in the more
				// listener.
				for (int i = lastVisible + 1; i < children.length; i++) {
					SwtBusinessCardImpl sbci = (SwtBusinessCardImpl) children[i];
					if (children.length - 1 == lastVisible + 1
							&& i == lastVisible + 1) {
						onlyFirst = true;
					}
					addPersonList(contentComposite, sbci, i, onlyFirst);
				}

				contentComposite.pack();

				final Point currentContentSize = contentComposite.getSize();

				scrollComposite.setMinHeight(currentContentSize.y);

				Point size = currentContentSize;
				size.x = Math
						.max(180, more.getSize().x);

				Rectangle bounds = shell.getDisplay().getClientArea();
				Point location = more.getParent()
						.toDisplay(more.getLocation());
				boolean above = false;
				// Uses the same fit, flip-above and 150 px cap rules as the more listener, based
				// on the more button's size and location.
				if (location.y + more.getSize().y + size.y > bounds.height) {
					size.y = bounds.height - location.y - more.getSize().y;
					if (size.y < 100) {
						size.y = Math
								.min(150,
										scrollComposite.getMinHeight()
												+ scrollComposite
														.getBorderWidth() * 2);
						above = true;
					}
				}

				// Scroll step is the content height divided by (card count - lastVisible).
				int ticks = (children.length - lastVisible);

				scrollComposite.getVerticalBar().setIncrement(
						scrollComposite.getMinHeight() / ticks);
				scrollComposite.getVerticalBar().setPageIncrement(size.y);

				shell.setSize(size.x, size.y);

				Point shellLocation = new Point(0, 0);

				if (location.x + size.x > bounds.width) {
					shellLocation.x = bounds.width - size.x;
				} else {
					shellLocation.x = location.x;
				}

				if (above) {
					shellLocation.y = location.y - size.y;
				} else {
					shellLocation.y = location.y + more.getSize().y;
				}
				shell.setLocation(shellLocation);
				shell.addShellListener(new ShellAdapter() {
					public void shellDeactivated(ShellEvent e) {
						shell.dispose();
					}
				});

				// Changes the static focus setting before the popup opens, as the more listener
				// does.
				SwtBusinessCardImpl.setAcceptFirstFocusEvent(false);
				shell.open();

			}
		});

		// set a11y name
		moreSelected.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {
						e.result = Messages.pressForMoreConversations;
					}
				});

		// imagePathHighlight always equals imagePath here, so the highlighted face uses the same
		// arrow image and differs only by the styles applied in setStyles.
		moreHighlight = new SButton(moreButton, SWT.PUSH);

		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			moreHighlight.setImage(imgRTLMore);
		} else {
			moreHighlight.setImage(ImageCache
					.getImage(imagePathHighlight));
		}

		// set a11y name
		moreHighlight.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {
						e.result = Messages.pressForMoreConversations;
					}
				});

		// While it holds focus, this face calls setFocus and forceFocus again on every paint and
		// points the accessible focus at itself before drawing the inset focus rectangle.
		moreHighlight.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (moreHighlight.isFocusControl()) {
					Rectangle rect = moreHighlight.getClientArea();
					moreHighlight.setFocus();
					moreHighlight.forceFocus();

					moreHighlight.getAccessible().setFocus(
							ACC.CHILDID_SELF);

					e.gc.drawFocus(3, 3, rect.width - 6, rect.height - 6);
				}
			}
		});

		// Runs only when the mirrored image exists. The images are removed from the three faces
		// first, so no button still refers to the Image while it is disposed.
		moreButton.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (imgRTLMore != null && !imgRTLMore.isDisposed()) {
					more.setImage(null);
					moreHighlight.setImage(null);
					moreSelected.setImage(null);

					imgRTLMore.dispose();
				}
			}
		});

		// Opens the same popup as the other faces, but every copy gets onlyFirst false and the
		// static focus setting is left as it is.
		moreHighlight.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (lastVisible >= cardHolder.getChildren().length) {
					return;
				}

				final Shell shell = new Shell(getShell(), SWT.NO_TRIM);
				FillLayout fill = new FillLayout();
				shell.setLayout(fill);
				final ScrolledComposite scrollComposite = new ScrolledComposite(
						shell, SWT.V_SCROLL | SWT.BORDER);
				scrollComposite.setExpandHorizontal(true);

				Composite contentComposite = new Composite(scrollComposite,
						SWT.NONE);
				scrollComposite.setContent(contentComposite);

				final GridLayout layout = new GridLayout(1, false);
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				layout.verticalSpacing = 0;

				// hack oneUI toolbar background color.

				// perhaps we can get the background for the one ui conversation
				// tab and make this shell with that background.
				if (!highContrast && oneui) {
					contentComposite.setBackground(ColorCache
							.getColor("WINDOW_STATUS_BACKGROUND")); //$NON-NLS-1$
					layout.verticalSpacing = 1;
				}
				layout.horizontalSpacing = 0;
				contentComposite.setLayout(layout);

				Control[] children = cardHolder.getChildren();
				// Every hidden card is copied with onlyFirst false, even when only one card is
				// hidden.
				for (int i = lastVisible + 1; i < children.length; i++) {
					SwtBusinessCardImpl sbci = (SwtBusinessCardImpl) children[i];
					addPersonList(contentComposite, sbci, i, false);
				}

				contentComposite.pack();

				final Point currentContentSize = contentComposite.getSize();

				scrollComposite.setMinHeight(currentContentSize.y);

				Point size = currentContentSize;
				size.x = Math
						.max(180, more.getSize().x);

				Rectangle bounds = shell.getDisplay().getClientArea();
				Point location = more.getParent()
						.toDisplay(more.getLocation());
				boolean above = false;
				// Same placement rule: below the more button if at least 100 px are free,
				// otherwise above it with a height of at most 150 px.
				if (location.y + more.getSize().y + size.y > bounds.height) {
					size.y = bounds.height - location.y - more.getSize().y;
					if (size.y < 100) {
						size.y = Math
								.min(150,
										scrollComposite.getMinHeight()
												+ scrollComposite
														.getBorderWidth() * 2);
						above = true;
					}
				}

				int ticks = (children.length - lastVisible);

				scrollComposite.getVerticalBar().setIncrement(
						scrollComposite.getMinHeight() / ticks);
				scrollComposite.getVerticalBar().setPageIncrement(size.y);

				shell.setSize(size.x, size.y);

				Point shellLocation = new Point(0, 0);

				if (location.x + size.x > bounds.width) {
					shellLocation.x = bounds.width - size.x;
				} else {
					shellLocation.x = location.x;
				}

				if (above) {
					shellLocation.y = location.y - size.y;
				} else {
					shellLocation.y = location.y + more.getSize().y;
				}
				shell.setLocation(shellLocation);
				shell.addShellListener(new ShellAdapter() {
					public void shellDeactivated(ShellEvent e) {
						shell.dispose();
					}
				});

				shell.open();

			}
		});
		// The plain face is shown first; setMoreButtonVisible changes this later.
		moreLayout.topControl = more;

		// cardHolder is pinned to the top-left corner, and its remaining edges depend on the
		// orientation.
		FormData formDataCardHolder = new FormData();
		formDataCardHolder.top = new FormAttachment(0, 0);
		formDataCardHolder.left = new FormAttachment(0, 0);

		FormData formDataMoreButton = new FormData();

		// Horizontally, the more control is a 50 px column at the bottom-right and the card holder
		// ends at its left edge. Vertically, the control spans the full width along the bottom and
		// the card holder ends above it.
		if (horizontal) {
			formDataMoreButton.bottom = new FormAttachment(100, 0);
			formDataMoreButton.right = new FormAttachment(100, 0);
			formDataMoreButton.width = 50;
			formDataCardHolder.right = new FormAttachment(moreButton, 0);
			formDataCardHolder.bottom = new FormAttachment(100, 0);
		} else {
			formDataMoreButton.left = new FormAttachment(0, 0);
			formDataMoreButton.bottom = new FormAttachment(100, 0);
			formDataMoreButton.right = new FormAttachment(100, 0);
			formDataCardHolder.right = new FormAttachment(100, 0);
			formDataCardHolder.bottom = new FormAttachment(moreButton, 0);
		}

		moreButton.setLayoutData(formDataMoreButton);
		// Starts hidden; checkOverflow shows it once a card does not fit.
		moreButton.setVisible(false);
		cardHolder.setLayoutData(formDataCardHolder);

		// Applies a tooltip stored by an earlier setOverflowToolTip call; the other two faces are
		// not given a tooltip here.
		if (overflowToolTip != null) {
			moreButton.setToolTipText(overflowToolTip);
			more.setToolTipText(overflowToolTip);
		}

	}

	@Override
	public void setStyles() {

		// style the highlight button
		if (!moreHighlight.isDisposed()) {
			StyledElement[] highElems = moreHighlight.getStyledElements();
			for (int i = 0; i < highElems.length; i++) {
				HashMap<String, Object> styles = new HashMap<String, Object>();
	            // High contrast uses the system's inactive title color for both gradient stops;
	            // otherwise both stops use the tab hover color, giving a solid fill.
	            if (Display.getDefault().getHighContrast()) {
	                styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] { //$NON-NLS-1$
	                        Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND),
	                        Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND) });
	            } else {
	                styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] { //$NON-NLS-1$
	                        ColorCache.getColor("TAB_HOVER_TOP"), ColorCache.getColor("TAB_HOVER_TOP") }); //$NON-NLS-1$ //$NON-NLS-2$
	            }
				
				// A single 100 percent stop runs the gradient across the whole button. The radius
				// key is put twice, and the second put simply replaces the first.
				styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",
						new Float[] { new Float(100f) });
				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$

				// Each styled element gets its own new map, so the elements share no map instance.
				highElems[i].setStyles(styles);
			}
		}

		if (!moreSelected.isDisposed()) {
			StyledElement[] highlightElems = moreSelected.getStyledElements();
			for (int h = 0; h < highlightElems.length; h++) {
				HashMap<String, Object> styles = new HashMap<String, Object>();
	            // Uses the same high-contrast rule; the normal case is a top-to-bottom gradient
	            // from the select top color to the select bottom color.
	            if (Display.getDefault().getHighContrast()) {
	                styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] { //$NON-NLS-1$
	                        Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND),
	                        Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND) });
	            } else {
	                styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] { //$NON-NLS-1$
	                        ColorCache.getColor("TAB_SELECT_TOP"), ColorCache.getColor("TAB_SELECT_BOTTOM") }); //$NON-NLS-1$ //$NON-NLS-2$
	            }

				styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",
						new Float[] { new Float(100f) });
				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$

				highlightElems[h].setStyles(styles);
			}
		}

	}

	@Override
	public void setStylesOfMoreButton() {
		// Only the OneUI theme without high contrast restyles the plain face, giving it the status
		// background with no border; otherwise it keeps its default look.
		if (ColorCache.isOneUITheme() && !Display.getDefault().getHighContrast() && !more.isDisposed()) {

			StyledElement[] elems = more.getStyledElements();
			for (int i = 0; i < elems.length; i++) {
				HashMap<String, Object> styles = new HashMap<String, Object>();
				styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY",
						new Color[] { ColorCache
								.getColor("WINDOW_STATUS_BACKGROUND"),
								ColorCache
										.getColor("WINDOW_STATUS_BACKGROUND") });
				styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",
						new Float[] { new Float(100f) });
				styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$
				styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0, 0)); //$NON-NLS-1$

				elems[i].setStyles(styles);
			}
		}

	}

	@Override
	protected void checkOverflow()
	{
	    Control[] bizCards = cardHolder.getChildren();
	    int sum = 0;
	    for (int i=0; i<bizCards.length;i++)
	    {
	        SwtBusinessCardImpl b = (SwtBusinessCardImpl) bizCards[i];
	        // GridLayout (vertical) case: each card's heightHint is reset to its minimum height at
	        // the current width, and the hints are summed until they leave no room for the more
	        // button.
	        if (cardHolder.getLayout() instanceof GridLayout)
	        {
	            GridData data = (GridData) b.getLayoutData();
	            // A card without GridData ends the method at once, before the tab list is reset or
	            // cardHolder is laid out.
	            if (data == null)
	                return;
	            int bestSize = b.getMinimumHeight(getClientArea().width);
	            if (data.heightHint != bestSize)
	            {
	                data.heightHint = bestSize;
	            }
	            // Example: client height 200, more button 30 px, cards 60 px each. The sums are
	            // 60, 120 and then 180, and 180 is at least 170 at i=2, so lastVisible becomes 1
	            // and card 2 is the first hidden card.
	            sum = sum + data.heightHint;
	            // leave room for more button.
	            if (sum >= getClientArea().height-moreButton.getBounds().height )
	            {
	                lastVisible = i - 1;
	                moreButton.setVisible(true);
	                // draw expandable
	                setMoreButtonVisible(i,getBounds().height-moreButton.getBounds().height-(i*( b.getBounds().height + 1) ));
	                break;
	            }
	            else
	            {
	                // While cards still fit, the button is hidden; the face is still refreshed if
	                // an earlier pass had set lastVisible.
	                moreButton.setVisible(false);
	                if (lastVisible != -1)
	                {
	                    // draw expandable
	                    setMoreButtonVisible(i,getClientArea().height-moreButton.getBounds().height-(i*( data.heightHint +1) ));
	                }
	            }

	        }
	        else if (cardHolder.getLayout() instanceof RowLayout)// row layout
	        {
	            // RowLayout case: a card whose top-left or bottom-right corner lies outside the
	            // cardHolder bounds is the first hidden one, and the face is refreshed with diff
	            // 0.
	            RowData data = (RowData) b.getLayoutData();
	            if (data == null)
	                return;
	            Rectangle r = cardHolder.getBounds();
	            Rectangle b2 = b.getBounds();

	            if ( !(r.contains(b2.x,b2.y)
	                    && r.contains(b2.x + b2.width -1, b2.y + b2.height - 1) ) )
	            {
	                lastVisible = i - 1;
	                moreButton.setVisible(true);
	                setMoreButtonVisible(i,0);
	                break;
	            }
	            else
	            {
	                // A card that fits sets lastVisible back to -1; the loop stops at the first
	                // card that does not fit.
	                lastVisible = -1;
	                moreButton.setVisible(false);
	            }
	        }
	    }
	    // In vertical mode a total height below the holder's height means nothing overflows. With
	    // a RowLayout sum stays 0, so this reset applies whenever the holder has positive height.
	    if (!horizontal && sum < cardHolder.getBounds().height)
	    {
	        lastVisible = -1;
	        moreButton.setVisible(false);
	    }

        // Tab order is limited to the shown cards before the layout pass, so keyboard focus cannot
        // move to a card behind the more button.
        resetTabList(lastVisible);

	    cardHolder.layout();
	}

	/**
	 * Builds the tab list for cardHolder: -1 restores all children, and otherwise only indices 0
	 * to lastVisible are included (for example 0, 1 and 2 when lastVisible is 2). The ArrayList
	 * size argument is only its initial capacity.
	 */
	private void resetTabList(int lastVisible)
	{
	    // override tab order.
	    if (lastVisible == -1) // reset
	        cardHolder.setTabList(cardHolder.getChildren());
	    else
	    {
	        ArrayList tabList = new ArrayList(lastVisible);
	        Control[] children = cardHolder.getChildren();
	        for (int i = 0; i <= lastVisible; i++)
	        {
	            tabList.add(children[i]);
	        }
	        cardHolder.setTabList((Control[]) tabList
	                .toArray(new Control[tabList.size()]));
	    }
	}

	/**
	 * Disposes the shell that holds the given card, which for a popup copy is the popup itself.
	 * With allowReopen it also refreshes the face for index i with diff 10, which is not below the
	 * 6 px limit, so the selected-card case in setMoreButtonVisible is skipped.
	 */
	private void closeMoreShell(SwtBusinessCardImpl sbci, boolean allowReopen,
			int i)
	{
		if (sbci != null && !sbci.isDisposed()) {
			Shell s = sbci.getShell();
			if (s != null && !s.isDisposed()) {
				s.dispose();
			}
		}
		if (allowReopen) {
			setMoreButtonVisible(i, 10);
		}
	}

	/**
	 * Adds one popup copy of the original card sbci at index i. Select and close actions on the
	 * copy look up cardHolder's child at that same index, so the index must still match the
	 * original while the popup is open.
	 */
	private void addPersonList(Composite contentComposite,
			final SwtBusinessCardImpl sbci, final int i, boolean onlyFirst) {

		// The style value depends on isConvoUi and is passed on as it stands.
		int style = (sbci.isConvoUi()) ? 2816 : 2560;

		SwtBusinessCardImpl nbci = new SwtBusinessCardImpl(contentComposite,
				style) {

			@Override
			public boolean closeEsc() {

				closeMoreShell(this, false, -1);
				return false;
			}

			@Override
			public void close() {

				// Closes the original card, not the copy. The card goes to handlerForCardClosed,
				// and then the popup closes and the face is refreshed for index i.
				BusinessCard bciToClose = (BusinessCard) cardHolder.getChildren()[i];
				
				if (bciToClose != null)
				{
					// Get ready to remove this card from the resource list
					handlerForCardClosed.accept(bciToClose);
					closeMoreShell(this, true, i);					
				}

				
			}

		};

		// Copies the original's properties, message count and person into the copy; the copy is
		// marked closable and placed in the chat window.
		nbci.setProperties(sbci.getProperties());

		nbci.setExpandToSpace(true);
		nbci.setHorizontal(horizontal);
		nbci.setTab(true);
		nbci.setIsInChatWindow(true);
		nbci.setMessageCount(sbci.getMessageCount());
		

		if (ColorCache.isOneUITheme()) {
			nbci.setSelectedForeground(null, true);
		}

		nbci.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent key) {

				// Space, LF or CR selects the original card, then closes the popup and refreshes
				// the face.
				if (key.character == ' ' || key.character == SWT.LF
						|| key.character == SWT.CR) {

					SwtBusinessCardImpl biz = (SwtBusinessCardImpl) cardHolder.getChildren()[i];

					select(biz);

					closeMoreShell(nbci, true, i);
				}
			}

			@Override
			public void keyReleased(KeyEvent key) {

				// x or X is handled on key release and closes the original conversation, as
				// close() does.
				if (key.character == 'x' || key.character == 'X') {

					BusinessCard bciToClose = (BusinessCard) cardHolder.getChildren()[i];

					if (bciToClose != null) {
						
						// Get ready to remove this card from the resource list
						handlerForCardClosed.accept(bciToClose);
						closeMoreShell(nbci, true, i);
					}

				}

			}

		});

		nbci.setClosable(true);
		nbci.setOnlyFirstStackCard(onlyFirst);
		nbci.setPerson(sbci.getPerson());

		// Selection passes the copy itself, which is e.widget, to select; the mouse and keyboard
		// handlers pass the original card instead.
		nbci.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BusinessCard biz = (BusinessCard) e.widget;
				select(biz);
			}
		});

		nbci.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {

				// A press on the armed close button is ignored here, so closing a card does not
				// also select it.
				if (nbci.closeButtonArmed) {
					return;
				}

				BusinessCard biz = (BusinessCard) cardHolder.getChildren()[i];
				select(biz);

				closeMoreShell(nbci, true, i);
			}
		});

		// Under OneUI an incoming card flashes in the popup when the incomingMessageFlashing
		// preference is on.
		boolean isFlash = PeopleApiPlugin.getDefault().getPrefAsBoolean(
					  "incomingMessageFlashing");
		
		// check if we should flash incoming messages			
		if(sbci.getIncoming() && oneui && isFlash)
		{
			nbci.flash();
		}
		else
		{	
			// none oneUI so set these foregrounds here because
			// the flash methods have code that sets these fgColor variables
			// if they arent flashing.
			nbci.setSelectedForeground(sbci.fgColor);
			// The original's to and from colors are passed in that order to setBackgroundGradient.
			nbci.setBackgroundGradient(sbci.to, sbci.from);
		}

		// Fills the column width, with a row height equal to the card's minimum height at 150 px
		// width.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = nbci.getMinimumHeight(150); // todo refactor this across
													// class
		nbci.setLayoutData(gd);
		contentComposite.layout();

	}

	@Override
	protected void setMoreButtonVisible(int start, int diff) {
	  boolean isFlash = PeopleApiPlugin.getDefault().getPrefAsBoolean(
	      "flashMore");

	// Without OneUI only one rule applies: if any card, shown or hidden, is HIGHLIGHTED, the
	// highlight face is used; otherwise the plain face is used and flashing stops.
	if (!oneui)
	{
	  Control[] bizCards = cardHolder.getChildren();

	  boolean found = false;
	  for (int i = 0; i < bizCards.length; i++)
	  {
	    int state = getState(i);
	    // 2 is the highlight state
	    if (state == HIGHLIGHTED)
	      found = true;
	  }
	  if (found) {

	    moreLayout.topControl = moreHighlight;
	    if (isFlash)
	    {
	      flashMore();
	    }
	  }
	  else {
	    stopFlashingMore();
	    moreLayout.topControl = more;
	  }
	}
	else
	{	
	  // OneUI in vertical mode: the cases depend on where currSelection lies compared with
	  // lastVisible. The RHS of each test is the index just before the selected card.
	  if (!horizontal)
	  {
	    stopFlashingMore();
	    moreLayout.topControl = more;

	    Control[] bizCards = cardHolder.getChildren();

	    // check truncation conditions
	    if (lastVisible == currSelection - 1)
	    {
	      // 1 is the select state
	      if (getState(currSelection) != SELECTED)
	      {
	        stopFlashingMore();
	        moreLayout.topControl = moreSelected;
	        // not currently selected

	        // check more button, it should no longer highlight if a higlighted
	        // conversation is on top of it or the selected conversation is
	        // displayed.

	        for (int i = start; i < bizCards.length; i++)
	        {
	          int state = getState(i);
	          if (state == HIGHLIGHTED)
	          {
	            // check if b is on top of more button area.
	            SwtBusinessCardImpl b = (SwtBusinessCardImpl) bizCards[i];
	            Rectangle r = cardHolder.getBounds();
	            Rectangle b2 = b.getBounds();
	            // we wont bother with conversations that change showing the
	            // more arrow, we wont auto show the more menu
	            if (!r.contains(b2.x,b2.y + 6))
	            {
	              moreLayout.topControl = moreHighlight;
	              if (isFlash)
	              {                
	                flashMoreSelectedHighlight();
	              }
	            }
	            else
	              stopFlashingMore();
	          }
	        }

	      }
	      else
	      {
	        // The selected card is checked with the same 6 px point rule; if that point is outside
	        // the holder, the selected face is used unless a card from start onward is
	        // HIGHLIGHTED.
	        SwtBusinessCardImpl b = (SwtBusinessCardImpl) bizCards[currSelection];
	        Rectangle r = cardHolder.getBounds();
	        Rectangle b2 = b.getBounds();
	        // we wont bother with conversations that change showing the
	        // more arrow, we wont auto show the more menu
	        if (!r.contains(b2.x,b2.y + 6))
	        {
	          stopFlashingMore();
	          moreLayout.topControl = moreSelected;
	          // check if any conversations are flashing that way they
	          // segmentation will occur

	          for (int i = start; i < bizCards.length; i++)
	          {
	            int state = getState(i);
	            // conversations will not be selected if they are
	            // offscreen, so no need to check
	            // dolike above and hightlight 
	            if (state == HIGHLIGHTED)
	            {
	                moreLayout.topControl = moreHighlight;
	                if (isFlash)
	                  flashMoreSelectedHighlight();
	            }
	            else
	              stopFlashingMore();
	          }
	        }
	        else
	        {
	          // currently selected sbc, BUT check for any new messages

	          for (int i = start; i < bizCards.length; i++)
	          {
	            int state = getState(i);
	            // we have more messages, so show the more arrow highlighted
	            if (state == HIGHLIGHTED)
	            {
	                moreLayout.topControl = moreHighlight;
	                if (isFlash)
	                  flashMore();
	            }
	            else
	              stopFlashingMore();

	          }
	        }
	      }
	    } // Condition 2:
	    // Select state is offscreen
	    else if (lastVisible < currSelection - 1)
	    {

	      stopFlashingMore();
	      moreLayout.topControl = moreSelected;

	      // check if any conversations are flashing that way they
	      // segmentation will occur

	      for (int i = start; i < bizCards.length; i++)
	      {
	        int state = getState(i);
	        // conversations will not be selected if they are
	        // offscreen, so no need to check
	        // dolike above and hightlight 
	        if (state == HIGHLIGHTED)
	        {
	          // check if b is on top of more button area.
	          SwtBusinessCardImpl b = (SwtBusinessCardImpl) bizCards[i];
	          Rectangle r = cardHolder.getBounds();
	          Rectangle b2 = b.getBounds();
	            if (!r.contains(b2.x,b2.y + 6))
	            {
	              moreLayout.topControl = moreHighlight;
	              if (isFlash)
	                flashMoreSelectedHighlight();
	            }
	            else
	              stopFlashingMore();
	        }
	      }

	    } // highlight needs to change if select card is moving
	    else
	    {
	      // The selected card is among the shown ones, so the plain face is the default.
	      stopFlashingMore();
	      moreLayout.topControl = more;

	      if (start > lastVisible)
	      {
	        // check to see if the new conversation being added is
	        // selected

	        // scenario
	        // tab has several cards, move one offscreen, tab is
	        // selected, a new card is
	        // opened and that new card is put in-front of the selected
	        // card. but it is total width- offscreen.
	        // the 6 is lenient because there is slight padding etc.

	        if (diff < 6
	            && getState(start) == SELECTED)
	        {
	          stopFlashingMore();
	          moreLayout.topControl = moreSelected;
	          for (int i = start; i < bizCards.length; i++)
	          {
	            int state = getState(i);
	            // conversations will not be selected if they are
	            // offscreen, so no need to check
	            // dolike above and hightlight 
	            if (state == HIGHLIGHTED)
	            {
	              // check if b is on top of more button area.
	              SwtBusinessCardImpl b = (SwtBusinessCardImpl) bizCards[i];
	              Rectangle r = cardHolder.getBounds();
	              Rectangle b2 = b.getBounds();
	                if (!r.contains(b2.x,b2.y + 6))
	                {
	                  moreLayout.topControl = moreHighlight;
	                  if (isFlash)
	                    flashMoreSelectedHighlight();
	                }
	                else
	                  stopFlashingMore();
	            }
	          }

	        }
	        else
	        {

	          // something is added offscreen... check if highlight
	          for (int i = start; i < bizCards.length; i++)
	          {
	            int state = getState(i);
	            // conversations will not be selected if they are
	            // offscreen, so no need to check
	            // dolike above and hightlight 
	            if (state == HIGHLIGHTED)
	            {
	              // check if b is on top of more button area.
	              SwtBusinessCardImpl b = (SwtBusinessCardImpl) bizCards[i];
	              Rectangle r = cardHolder.getBounds();
	              Rectangle b2 = b.getBounds();
	                if (!r.contains(b2.x,b2.y + 6))
	                {
	                  moreLayout.topControl = moreHighlight;
	                  if (isFlash)
	                    flashMore();
	                }
	                else
	                  stopFlashingMore();
	            }
	          }

	        }
	      }
	      else
	      {
	        // check if we are truncated
	        for (int i = lastVisible + 1; i < bizCards.length; i++)
	        {
	          int state = getState(i);
	          // we have more messages, so show the more arrow highlighted
	          if (state == HIGHLIGHTED)
	          {
	            // check if b is on top of more button area.
	            SwtBusinessCardImpl b = (SwtBusinessCardImpl) bizCards[i];
	            Rectangle r = cardHolder.getBounds();
	            Rectangle b2 = b.getBounds();
	              if (!r.contains(b2.x,b2.y + 6))
	              {
	                moreLayout.topControl = moreHighlight;
	                if (isFlash)
	                  flashMore();
	              }
	              else
	                stopFlashingMore();
	          }
	        }
	      }
	    }
	  }
	  else
	  {
	    // overflow on horizontal mode.
	    // condition 1, anything offscreen that is selected or highlighted,
	    // convo does not 'scroll' 
	    // to the front nor chage state. if it is the selected convo 'scroll to
	    // front'
	    // 2 conversation state changes from hightlight to selected, this
	    // 'scrolls to front, then segments if
	    // necessary
	    // 3. conversation state changes from selected to highlight, nothing
	    // happens

	    stopFlashingMore();
	    // Horizontal mode begins from the plain face with flashing stopped.
	    moreLayout.topControl = more;

	    // A selected index at or before lastVisible means the selected card is shown, and only
	    // hidden highlighted cards can change the face.
	    if (lastVisible > currSelection - 1)
	    {
	      Control[] children = cardHolder.getChildren();

	      if (start > lastVisible)
	      {
	        // something is added offscreen... check if highlight
	        for (int i = start; i < children.length; i++)
	        {
	          int state = getState(i);
	          // conversations will not be selected if they are
	          // offscreen, so no need to check
	          // dolike above and hightlight 
	          if (state == HIGHLIGHTED)
	          {
	            // check if b is on top of more button area.
	            SwtBusinessCardImpl b = (SwtBusinessCardImpl) children[i];
	            Rectangle r = cardHolder.getBounds();
	            Rectangle b2 = b.getBounds();
	            // we wont bother with conversations that change showing the
	            // more arrow, we wont auto show the more menu
	            if (!r.contains(b2.x,b2.y + 6))
	            {
	              moreLayout.topControl = moreHighlight;
	              if (isFlash)
	                flashMore();
	            }
	            else
	              stopFlashingMore();
	          }
	        }

	      }
	      else
	      {
	        // check if we are truncated
	        for (int i = lastVisible + 1; i < children.length; i++)
	        {
	          int state = getState(i);
	          // we have more messages, so show the more arrow highlighted
	          if (state == HIGHLIGHTED)
	          {
	            // check if b is on top of more button area.
	            SwtBusinessCardImpl b = (SwtBusinessCardImpl) children[i];
	            Rectangle r = cardHolder.getBounds();
	            Rectangle b2 = b.getBounds();
	            // we wont bother with conversations that change showing the
	            // more arrow, we wont auto show the more menu
	            if (!r.contains(b2.x,b2.y + 6))
	            {
	              moreLayout.topControl = moreHighlight;
	              if (isFlash)
	                flashMore();
	            }
	            else
	              stopFlashingMore();
	          }
	        }
	      }         
	    }
	    else
	    {
	      // either selected conversation is on top, or conversation was
	      // moved offscreen
	      Control[] children = cardHolder.getChildren();

	      // This test holds when currSelection is a valid index; for example, with 4 cards
	      // currSelection may be 0 to 3.
	      if (children.length >= currSelection + 1)
	      {

	        SwtBusinessCardImpl b = (SwtBusinessCardImpl) children[currSelection];
	        Rectangle r = cardHolder.getBounds();
	        Rectangle b2 = b.getBounds();
	        // we wont bother with conversations that change showing the more
	        // arrow, we wont auto show the more menu
	        boolean shouldHighlight = r.contains(b2.x,b2.y + 6);

	        if (!shouldHighlight)
	        {
	          stopFlashingMore();
	          moreLayout.topControl = moreSelected;

	          for (int i = start; i < children.length; i++)
	          {
	            int state = getState(i);
	            // we have more messages, so show the more arrow highlighted
	            if (state == HIGHLIGHTED)
	            {
	              // Inside this branch shouldHighlight is false, so any HIGHLIGHTED card from
	              // start onward switches the face to highlight.
	              if (!shouldHighlight)
	              {
	                moreLayout.topControl = moreHighlight;
	                if (isFlash)
	                  flashMoreSelectedHighlight();
	              }
	              else
	                stopFlashingMore();
	            }
	          }
	        }
	        else
	        {
	          // The selected card is inside the holder; the first HIGHLIGHTED card after it sets
	          // the highlight face and ends the scan.
	          for (int i = currSelection + 1; i < children.length; i++)
	          {

	            int state = getState(i);
	            // we have more messages, so show the more arrow highlighted
	            if (state == HIGHLIGHTED)
	            {
	              {
	                moreLayout.topControl = moreHighlight;
	                if (isFlash)
	                  flashMore();
	              }
	              break;
	            }
	            else
	              stopFlashingMore();
	          }
	        }
	      }
	    }
	  }
	}

	// StackLayout shows the new topControl only after this layout call.
	moreButton.layout();

	}

	@Override
	public void setOverflowToolTip(String moreToolTip, String moreSelectedToolTip)
	{
	  this.overflowToolTip = moreToolTip;

	  if (more != null)
	    more.setToolTipText(overflowToolTip);

	  if (moreHighlight != null)
	    moreHighlight.setToolTipText(moreSelectedToolTip);
	  
	  if (moreButton != null)
	    moreButton.setToolTipText(overflowToolTip);
	  
	}

	@Override
	protected void stopFlashingMore()
	{

	  stopFlashingMore = true;
	  isFlashingMore = false;

	}
	@Override
	protected void flashMore()
	{

	  if (isFlashingMore)
	    return;

	  if (threadList.size() > 0)
	  {
	    stopFlashingMore = false;
	    return;
	  }

	  new Thread() {
	    { flashThread = this; }
	    public void run()
	    {
	      try {
	        // The thread holds threadList's monitor for its whole loop, so a thread started
	        // meanwhile waits here and then returns if flashThread no longer points to it.
	        synchronized (threadList)
	        {

	          if (threadList == null || flashThread != this)
	            return;

	          // dont spin up more than one more time
	          threadList.add(this);

	          isFlashingMore = true;
	          stopFlashingMore = false;

	          // One cycle is 7 sleeps of 300 ms, 2.1 s in total. The highlight face is set at the
	          // end of a cycle and stays for 600 ms, until the first plain switch in the next
	          // cycle. The plain face shows for the remaining 1.5 s.
	          while (!stopFlashingMore)
	          {
	            // flash stop, sleep, flash
	            for (int i = 0; i < 3; i++)
	            {
	              // This syncExec changes no widget; it only waits for a turn on the UI thread.
	              Display.getDefault().syncExec(new Runnable() {

	                @Override
	                public void run()
	                {

	                  // omg were switching states, stop everything
	                  if (stopFlashingMore)
	                    return;

	                }             
	              });


	              try {
	                Thread.sleep(300);
	              } catch (InterruptedException e) {
	                logger.log(Level.WARNING,e.getMessage());
	              }

	              // omg were switching states, stop everything
	              if (stopFlashingMore)
	                break;

	              // Widget changes are made through syncExec because SWT controls may only be
	              // touched on the display thread; the flag is checked again there in case a stop
	              // came during the sleep.
	              Display.getDefault().syncExec(new Runnable() {

	                @Override
	                public void run()
	                {

	                  // omg were switching states, stop everything
	                  if (stopFlashingMore)
	                    return;

	                  moreLayout.topControl = more;
	                  moreButton.layout();
	                }             
	              });

	              try {
	                Thread.sleep(300);
	              } catch (InterruptedException e) {
	                logger.log(Level.WARNING,e.getMessage());
	              }
	            }

	            Display.getDefault().syncExec(new Runnable() {

	              @Override
	              public void run()
	              {
	                // omg were switching states, stop everything
	                if (stopFlashingMore)
	                  return;

	                moreLayout.topControl = moreHighlight;
	                moreButton.layout();
	              }             
	            });

	            try {
	              Thread.sleep(300);
	            } catch (InterruptedException e) {
	              logger.log(Level.WARNING,e.getMessage());
	            }
	          }

	          // Removing itself from threadList lets the next flash request start a new thread.
	          threadList.remove(this);
	        }

	      } catch (Exception e) {
	        logger.log(Level.WARNING,e.getMessage());
	      }
	    }                      
	  }.start();


	}

	@Override
	protected void flashMoreSelectedHighlight()
	{

	  if (isFlashingMore)
	    return;

	  if (threadList.size() > 0)
	  {
	    stopFlashingMore = false;
	    return;
	  }

	  new Thread() {
	    { flashThread = this; }
	    public void run()
	    {
	      try {


	        synchronized (threadList)
	        {

	          if (threadList == null || flashThread != this)
	            return;


	          // dont spin up more than one more time
	          threadList.add(this);

	          isFlashingMore = true;
	          stopFlashingMore = false;

	          while (!stopFlashingMore)
	          {
	            // flash stop, sleep, flash

	            for (int i = 0; i < 3; i++)
	            {

	              Display.getDefault().syncExec(new Runnable() {

	                @Override
	                public void run()
	                {

	                  // omg were switching states, stop everything
	                  if (stopFlashingMore)
	                    return;


	                }             
	              });

	              try {
	                Thread.sleep(300);
	              } catch (InterruptedException e) {
	                logger.log(Level.WARNING,e.getMessage());
	              }

	              // omg were switching states, stop everything
	              if (stopFlashingMore)
	                break;

	              Display.getDefault().syncExec(new Runnable() {

	                @Override
	                public void run()
	                {

	                  // omg were switching states, stop everything
	                  if (stopFlashingMore)
	                    return;

	                  // Within each cycle the selected face fills the longer span and the
	                  // highlight face appears briefly at its end.
	                  moreLayout.topControl = moreSelected;
	                  moreButton.layout();
	                }             
	              });


	              try {
	                Thread.sleep(300);
	              } catch (InterruptedException e) {
	                logger.log(Level.WARNING,e.getMessage());
	              }

	            }

	            Display.getDefault().syncExec(new Runnable() {

	              @Override
	              public void run()
	              {
	                // omg were switching states, stop everything
	                if (stopFlashingMore)
	                  return;

	                moreLayout.topControl = moreHighlight;
	                moreButton.layout();
	              }                                
	            });

	            try {
	              Thread.sleep(300);
	            } catch (InterruptedException e) {
	              logger.log(Level.WARNING,e.getMessage());
	            }
	          }

	          threadList.remove(this);

	        }                
	      } catch (Exception e) {
	        logger.log(Level.WARNING,e.getMessage());
	      }
	    }                      
	  }.start();


	}

	@Override
	protected void createBizCardHolder() {
		cardHolder = new Composite(this, SWT.NONE);
	}

}
