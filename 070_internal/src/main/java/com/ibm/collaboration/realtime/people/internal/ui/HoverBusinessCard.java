package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.ResizeCallback;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A HoverBusinessCard is a BusinessCard inside a shell which can display itself based on its location
 * as opposed to the typical location near the mouse curser for tool tip behavior.
 *
 */
public class HoverBusinessCard implements com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard, ResizeCallback {
    private static int DEFAULT_WIDTH = 300;
    Shell myShell = null;
    MyBusinessCard card;
    Text altText;
    private long showTime = 2000;
    private boolean dontShowAnymore = false;
    public boolean goingToShow = false;
    /** Timer for delayed show and hide. */
    Timer beforeHideTimer = null;
    /**
     * Written by the mouse listeners on the UI thread and read by HoverTask on the timer thread.
     */
    boolean isHover = false;
    private int width = DEFAULT_WIDTH;
    private boolean isStandalone = false;
    private Control mousedOverControl;
    private Rectangle widgetBounds = null;
    private final static String prop = System.getProperty("swt.setImeInputMode");

    /**
     * Timer task to hide the card unless the mouse is hovering over it.
     */
    class HoverTask extends TimerTask {

		public void run() {
            // Runs on the timer's own thread, so the shell work is posted to the UI thread. The
            // disposed check is repeated inside because the shell can be disposed before the
            // posted runnable runs.
            if (!isHover && myShell != null && !myShell.isDisposed()) {
            	// Run on the UI thread
               myShell.getDisplay().asyncExec(new Runnable() {
                   public void run() {
                       if (myShell != null && !myShell.isDisposed()) {
                    	   // When the IME property is set, the parent's IME input mode is read
                    	   // before hiding and written back afterwards, so hiding the popup leaves
                    	   // the parent's mode as it was.
                    	   if (prop != null) {
                               if (myShell.getParent() != null) {
                                   final int imeMode = myShell.getParent().getShell().getImeInputMode();
                                   myShell.setVisible(false);
                                   myShell.getParent().getShell().setImeInputMode(imeMode);
                               } else {
                                   myShell.setVisible(false);
                               }
                           } else {
                               myShell.setVisible(false);
                           }
                       }
                   }
               });
            }
        }

    }

    /**
     * Timer task to display the card after a certain period of time.
     */
    class ShowTask extends TimerTask {

		public void run() {
            goingToShow = false;
            // One pending suppression cancels exactly one show and is then cleared.
            if (dontShowAnymore) {
                dontShowAnymore = false;
                return;
            }

            if (myShell != null && !myShell.isDisposed()) {
            	// Run on the UI thread
                myShell.getDisplay().asyncExec(new Runnable() {
                	public void run() {
                		// Bounds are checked again when the delay ends, so a cursor that has left
                		// the widget area in the meantime cancels the show. checkBounds uses
                		// Display.getCurrent(), which only returns a display on the UI thread, so
                		// it must run inside this runnable.
                		if (checkBounds() && myShell != null && !myShell.isDisposed()) {
		                    // Cards that always provide their own size are not made visible by
		                    // this task.
		                    if (!card.alwaysProvidesSize()) {
		                        // This is under an OS specific system property.
		                        if (prop != null) {
		                            if (myShell.getParent() != null) {
		                                final int imeMode = myShell.getParent().getShell().getImeInputMode();
		                                getShell().setVisible(true);
		                                getShell().setImeInputMode(imeMode);
		                                myShell.getParent().getShell().setImeInputMode(imeMode);
		                            }
		                        }
		                        myShell.setVisible(true);
		                    }
		                    // A standalone shell has no owner to keep it in front, so it is raised
		                    // and given focus.
		                    if (isStandalone) {
		                        myShell.moveAbove(null);
		                        card.setFocus();
		                    }
                		}
                	}
                });
            }
        }
    }

    public HoverBusinessCard(Shell parent, Person person, String altText) {
        init(parent, altText);

        // Set shell title using person displayName.
        if (parent == null) {
            myShell.setText(person.getDisplayName());
        }
        card.setPerson(person);
    }

    /**
     * Create a HoverBusinessCard - A card inside of a hover popup.
     * @param parent
     * @param altText
     */
    public HoverBusinessCard(Shell parent, String altText) {
        init(parent, altText);
    }

    private void init(Shell parent, String altText) {
        if (parent != null) {
            // A parented popup is an on-top tool window without trim. A standalone card becomes a
            // top-level shell that the card itself can close.
            myShell = new Shell(parent, SWT.NO_TRIM | SWT.TOOL | Window.getDefaultOrientation() | SWT.ON_TOP);
        } else {
            myShell = new Shell(Display.getDefault(), SWT.NO_TRIM | Window.getDefaultOrientation());
            isStandalone = true;
        }
        myShell.setImages(new Image[]{ImageCache.getImage("com.ibm.collaboration.realtime.people.impl", "images/BusinessCard_16x16.png"),
                ImageCache.getImage("com.ibm.collaboration.realtime.people.impl", "images/BusinessCard_32x32.png")});

        if (parent != null) {
            // Losing focus hides the card unless one of its child shells is visible, such as a
            // menu or dialog opened from the card.
            myShell.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent evt) {
                    Shell[] shells = myShell.getShells();
                    if (shells != null) {
                        for (int i = 0; i < shells.length; i++) {
                            if (shells[i] != null && shells[i].isVisible()) {
                                return;
                            }
                        }
                    }
                    hideNow();
                }
            });
            myShell.addShellListener(new ShellAdapter() {
                public void shellDeactivated(ShellEvent e) {
                    Shell[] shells = myShell.getShells();
                    if (shells != null) {
                        for (int i = 0; i < shells.length; i++) {
                            if (shells[i] != null && shells[i].isVisible()) {
                                return; //don't close if any child shells are open
                            }
                        }
                    }
                    hideNow();
                }
            });
            // The dispose listener cancels the timer so that a pending task does not act on a
            // disposed shell.
            myShell.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    cancelTimer();
                }});

        }

        FormLayout layout = new FormLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        myShell.setLayout(layout);

        card = new MyBusinessCard(myShell, 9984, this);
        card.setHoverBusinessCard(this);

        if (parent == null) {
        	card.setClosable(true);
        } else {
            card.setHoverBusinessCard(this);
            card.addMouseTrackListener(new MouseTrackAdapter() {
                public void mouseHover(MouseEvent e) {
                    isHover = true;
                }

                public void mouseEnter(MouseEvent e) {
                    isHover = true;
                }

                public void mouseExit(MouseEvent e) {
                    isHover = false;
                    Shell[] shells = myShell.getShells();
                    if (shells != null) {
                        for (int i = 0; i < shells.length; i++) {
                            if (shells[i] != null && shells[i].isVisible()) {
                                return; //don't close if any child shells are open
                            }
                        }
                    }
                    hideNow();
                }

            });
        }

        // The card is attached at the top, left and right with no bottom attachment, so its height
        // comes from its computed size in repack().
        FormData fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.right = new FormAttachment(100,0);
        fd.left = new FormAttachment(0,0);
        card.setLayoutData(fd);

        repack();
    }


    public void setPerson(Person person) {
        card.setPerson(person);
        card.setHoverBusinessCard(this);
        repack();
    }

    public Person getPerson() {
        if (card != null) {
            return card.getPerson();
        }
        return  null;
    }

    public void setLiveName(LiveName liveName) {
        // A LiveName that is not a Person is ignored.
        if (liveName instanceof Person) {
            setPerson((Person)liveName);
        }
    }
    public LiveName getLiveName() {
        return getPerson();
    }

    public void setLookupName(String lookupName) {
        card.setLookupName(lookupName);
        card.setHoverBusinessCard(this);
        repack();
    }

    public String getLookupName() {
        return card.getLookupName();
    }

    public void setAltText(String altText) {
    }

    /**
     * Sets the location of the hover business card shell and probably displays it.
     * Assumes already correctly sized (should have set lookup name, person id, or gotten
     * updated size from last call to resize())
     * @param x
     * @param y
     */
    public void show(int x, int y) {
        Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
        Rectangle r = card.getShell().getBounds();

        // In right-to-left mode, x is treated as the right edge. Only the primary monitor is used
        // for clamping. For example, with a width of 300 and a screen width of 1920, x = 1800
        // becomes 1500.
        if(Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
        	x = x - r.width;
        }
        if (x + r.width > bounds.width) {
            x = x - r.width;
        } else if (x < 0) {
            x = x + r.width;
        }

        // The card is clamped to the bottom edge. For example, with a height of 200 and a screen
        // height of 1080, y = 1000 becomes 880.
        if (y + r.height > bounds.height) {
            y = bounds.height - r.height;
        } else if (y < 0) {
            y = 0;
        }

        myShell.setLocation(x, y);
        show();
    }

    /**
     * Displays the hover business card shell after a given period of time.
     *
     */
    public void show() {
        repack();
        goingToShow = true;

        // Any pending show or hide timer is cancelled first, so only the latest request fires.
        // showTime is passed straight to Timer.schedule, which rejects a negative delay.
        cancelTimer();
        beforeHideTimer = new Timer("HoverCardBeforeHideTimer");
        beforeHideTimer.schedule(new ShowTask(), showTime);
    }

    /**
     * Sets the location of the hover business card shell and prepares it for display.
     *
     * @param topLeft - top left location of the hover business card.
     */
    public void show(Point topLeft) {
        this.show(topLeft.x, topLeft.y);
    }

    public Shell getShell() {
        return myShell;
    }

    public void dispose() {
        if (myShell != null && !myShell.isDisposed()) {
            myShell.dispose();
        }
        cancelTimer();
    }

    public boolean isDisposed() {
        // A card without a shell counts as disposed.
        if (myShell != null) {
            return myShell.isDisposed();
        }
        return true;
    }

    public void hide() {
        // This does nothing while a show() is still pending.
        if (!goingToShow) {
            cancelTimer();
            beforeHideTimer = new Timer("HoverBeforeHidTimer");
            // The hide is delayed by 2000 ms, and HoverTask then skips hiding if the pointer is
            // over the card.
            beforeHideTimer.schedule(new HoverTask(), 2000);
        }
    }

    private void cancelTimer() {
        if (beforeHideTimer != null) {
            beforeHideTimer.cancel();
            beforeHideTimer = null;
        }
    }

    public void cancelHide() {
        cancelTimer();
    }

    /**
     * Only hides this BusinessCard if the cursor is not under this BusinessCard. It can be
     * shown with another call to show.
     *
     */
    public void hideNow() {
        doHide(false);
    }

    public void hideNowForce() {
        doHide(true);
    }

    private void doHide(boolean force) {
        if (!force) {
            // checkBounds() is true when widgetBounds is null, so this only keeps the card while
            // bounds are set and the cursor is still inside them.
            if (checkBounds() && widgetBounds != null) { // only let mouseTracker shut us if bounds (for given location) are not set
                return;
            }
        }
        // If the card is neither visible nor pending, only leftover timers need clearing.
        if (!isVisible() && !goingToShow) {
            cancelTimer();
            return;
        }

        if (myShell.isDisposed()) {
            return;
        }

        // A non-forced hide leaves the card open while the cursor is over it.
        if (!force) {
            Point mousePosition = Display.getDefault().getCursorLocation();
            if (myShell.getBounds().contains(mousePosition.x, mousePosition.y)) {
                return;
            }
        }

        if (!isHover || force) {
            cancelTimer();
            goingToShow = false;
            // The person is cleared before hiding.
            card.setPerson(null);
            // This is under an OS specific system property.
            if (prop != null) {
                if (myShell.getParent() != null) {
                    final int imeMode = myShell.getParent().getShell().getImeInputMode();
                    myShell.setVisible(false);
                    myShell.getParent().getShell().setImeInputMode(imeMode);
                } else {
                    myShell.setVisible(false);
                }
            } else {
                myShell.setVisible(false);
            }
        }
    }

    public boolean isVisible() {
        if (myShell.isDisposed()) {
            return false;
        }
        return myShell.isVisible();
    }


    /**
     * Sets the amount of time between the call to show() and when the hoverbusiness card is
     * actually displayed. Defaults to 2000 for a 2 second pause.
     * @param time
     */
    public void setTimeBeforeDisplayed(long time) {
        // The delay is in milliseconds and takes effect on the next call to show().
        showTime = time;
    }

    /**
     * Recompute the size of this HoverBusinessCard.
     */
    public void repack() {
        Point prevSize = myShell.getSize();

        // Otherwise the width stays fixed and the height follows the content. If computeSize
        // yields null, the shell is packed and its width is forced back.
        if (card.alwaysProvidesSize()) {
            Point size = card.getTotalSize();
            myShell.setSize(size.x, size.y);
        } else {

			Point size = card.computeSize(width, SWT.DEFAULT, true);
			if (size == null) {
				myShell.pack();
				myShell.setSize(width, myShell.getSize().y);
			} else {
			   myShell.setSize(width, size.y);
			}
		}

        myShell.layout();

        // The shell is clipped to a rectangle on all platforms except the Mac.
        if (!OSUtils.isMac()) {
            // Clip the shell to its rectangular bounds
            Region region = new Region();
            region.add(new Rectangle(0, 0, myShell.getSize().x, myShell.getSize().y));
            myShell.setRegion(region);
            region.dispose();
        }

        Point currSize = myShell.getSize();
        Point location = myShell.getLocation();
        Shell parent;
        // When the card sits to the left of its parent, a change in width moves x so that the
        // right edge stays fixed. For example, a previous width of 300, a new width of 250 and x =
        // 100 give x = 150, with the right edge at 400 both times.
        if(myShell.getParent() instanceof Shell && currSize != null && prevSize != null) {
        	parent = (Shell) myShell.getParent();
        	if(location != null && parent.getLocation() != null && location.x < parent.getLocation().x && currSize.x != prevSize.x) {
        		myShell.setLocation(location.x + (prevSize.x - currSize.x), location.y);
        	}
        }
    }

    public void setDefaultWidth(int width) {
        // The new width is applied on the next repack().
        this.width = width;
    }

    /**
     * While this BusinessCard is being shown due to a mouse hover, only close if the cursor location
     * is no longer in bounds.
     *
     * @param bounds
     */
    public void setWidgetBounds(Rectangle bounds) {
        widgetBounds = bounds;
    }

    /**
     * Sets the control that the cursor should be moving through when switching between HoverCards.
     * (For example if moving cursor to amother busines card, the new location overlaps the
     * old's bounds). Call after widgetBounds is set.
     * @param control
     */
    public void setHoveredControl(Control control) {
        mousedOverControl = control;
    }

    /**
     * Returns true when no widget bounds are set.
     */
    private boolean checkBounds() {
        if (widgetBounds != null) {
            Point cursor = Display.getCurrent().getCursorLocation();

            // With a hovered control, the cursor is converted to that control's coordinates, so
            // widgetBounds is read relative to the control. Otherwise it is read in display
            // coordinates.
            if (mousedOverControl != null) {
                if (!widgetBounds.contains(mousedOverControl.toControl(cursor.x, cursor.y))) {
                    return false;
                }
            } else if (!widgetBounds.contains(cursor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the MyBusinessCard for this HoverBusinessCard
     */
    public MyBusinessCard getBusinessCard() {
        return card;
    }

	/**
	 * Function to trigger when a resize callback occurs.
	 */
	public void resize() {
		repack();
	}
}
