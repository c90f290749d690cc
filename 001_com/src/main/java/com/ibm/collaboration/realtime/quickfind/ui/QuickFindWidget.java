/*
 * A search box made of a single-line StyledText that first shows a hint message, a search-icon
 * label and, in one layout, two small corner composites painted to look rounded. Typing, focus,
 * mouse and key events on the text box go to a QuickFindListener, which calls back into drop,
 * handleArrowKey, handleScrollKey and handleSelection. drop runs a local search through the plugin
 * finder with the current filter and shows the results in a QuickFindDropDown, created on first
 * use and reused after that. searchAll asks the finder for a wider search, and updateSearch and
 * updateSearchStatus take in results and progress. The background can be filled with a gradient
 * that is drawn into an offscreen buffer. Accessibility callbacks on the text box report the
 * currently selected dropdown item, so a screen reader follows the selection while focus stays in
 * the text.
 */
package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.quickfind.DefaultFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.quickfind.strings.LogMessages;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.EditMenu;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Defines the quick find search box.
 */
public abstract class QuickFindWidget extends Composite
{
    /**
     * Only stored by setGetFocus and read by isGetFocus; no code in this class acts on it.
     */
    private boolean isGainFocus = false;
    /**
     * Created in a field initializer, so it becomes a child of this composite before any
     * constructor body creates the text box. It shows the search icon and uses the hint message as
     * its tooltip.
     */
    private final CLabel quickChatLabel = new CLabel(this, SWT.NO_BACKGROUND);
    /**
     * Set only by the single-argument constructor path, and only when the display is not high
     * contrast, not Windows classic and not Mac Yosemite or later. It stays null otherwise, and
     * the layout code checks for null before using it.
     */
    private Composite leftCornerCom = null;
    /**
     * Each constructor path creates this before any listener is attached, and every other method
     * assumes it is non-null.
     */
    private StyledText quickChatText;
    private Composite rightCornerCom = null;
    private EditMenu editMenu;

    private final QuickFindListener listener;
    /**
     * Null until the first drop or updateSearch call creates it, which is why most methods check
     * for null first. setQuickFindDropDown can also replace it.
     */
    private QuickFindDropDown dropdown = null;
    protected QuickFindFilter filter;
    protected boolean searchEnabled = true;
    /**
     * Only kept for callers through the getter; nothing in this class reads it.
     */
    private int rankThreshold = 0;
    /**
     * Shown as the initial text of the box and as the label tooltip. The first constructor swaps
     * in the SUT variant when that mode is enabled, and setQuickTextMsg replaces it.
     */
    private String quickTextMsg = Messages.whatToDo;
    /**
     * Stays null in the first constructor when the display is high contrast.
     */
    protected Color hintColor = null;
    /**
     * The gradient end colours are fetched only when setDrawBackgroundGradient runs and they are
     * still null, so any earlier values, such as those from setBackgroundGradientColor, are kept.
     */
    private Color clrGradTo = null;
    private Color clrGradFrom = null;
    /**
     * Fetched only by the OneUI overload of setDrawBackgroundGradient.
     */
    private Color border = null;
    /**
     * A single instance is reused, so the remove-then-add done in setDrawBackgroundGradient never
     * registers it twice.
     */
    private PaintListener paintListener = null;
    /**
     * Size of the current offscreen buffer. It starts at 0x0, so the first paint allocates a
     * buffer unless the client area is also 0x0; in that case painting goes straight to the real
     * GC.
     */
    private Point offscreenImageSize = new Point(0, 0);

    /**
     * The offscreen GC and image are reused across paints, rebuilt whenever the client-area size
     * changes, and released in the dispose listeners.
     */
    private GC offscreenGc = null;
    private Image offscreenImage = null;
    /**
     * Corner images come from ImageCache and are not disposed by this class.
     */
    private Image leftCornerImg = null;
    private Image rightCornerImg = null;

    /**
     * Names for the boolean that handleSelection(QuickFindResult) returns, where true means the
     * selection was handled.
     */
    public static boolean STATUS_HANDLED = true;
    public static boolean STATUS_UNHANDLED = false;

    /** Whether the text should be cleared when focus is lost and gained */
    private boolean focusChangeClearsText = true;

    /**
     * Used as the label height in the corner layout, and as HEIGHT/10 = 4 pixels of bottom inset
     * for the label in the OneUI layout.
     */
    private static final int HEIGHT = 40;

    /**
     * Unlike the other constructors, this one leaves creating the text box to getWidget(parent).
     * The listener and the filter must therefore be set before that call, because it attaches them
     * right away.
     */
    public QuickFindWidget(final Composite parent)
    {
        super(parent, SWT.NONE);
        if(PlatformUtil.isSutEnabled())
        {
            // The hint must be chosen before getWidget, because getWidget copies it into the text
            // box and the label tooltip.
            quickTextMsg = Messages.whatToDo_sut;
        }
        // The hint colour is fetched only when the display is not high contrast; otherwise it
        // stays null.
        if (!Display.getDefault().getHighContrast())
        {
            hintColor = ColorCache.getColor("QUICKFIND_TEXT_FOREGROUND");
        }
        listener = new QuickFindListener(this);
        // The shared default filter applies until setFilter replaces it.
        filter = DefaultFilter.getInstance();
        // Every child is placed with FormData, so a FormLayout is required.
        setLayout(new FormLayout());

        getWidget(parent);
    }

    /**
     * Chooses the text box border from the runtime class name, then lays out with a full width of
     * 100 percent.
     */
    public QuickFindWidget(final Composite parent, int style)
    {
        super(parent, style);
        hintColor = ColorCache.getColor("QUICKFIND_TEXT_FOREGROUND");
        listener = new QuickFindListener(this);
        filter = DefaultFilter.getInstance();
        setLayout(new FormLayout());

        // Two specific subclasses, matched by name prefix, always get a bordered box. Under high
        // contrast two more classes also get a border, and every other subclass gets a borderless
        // box.
        if((!(this.getClass().getName().startsWith("com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage")))
            && (!(this.getClass().getName().startsWith("com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget"))))
        {
            if( SwtUtils.usingHighContrast() &&
                (this.getClass().getName().equalsIgnoreCase("com.ibm.collaboration.realtime.bcs.quickfind.BCSQuickFindWidget")
                 || this.getClass().getName().startsWith("com.ibm.collaboration.realtime.persistentchat.TabChatRooms")))
            {
                quickChatText = new StyledText(this, SWT.SINGLE | SWT.BORDER);
            }
            else
            {
                quickChatText = new StyledText(this, SWT.SINGLE);
            }
        }
        else
        {

            quickChatText = new StyledText(this, SWT.SINGLE | SWT.BORDER);
        }


        // A width of 100 percent makes the OneUI layout skip its narrow-box margins and offsets.
        getWidget(parent, style, 100);
    }

    /**
     * Under the OneUI theme the box is borderless except for the same two subclasses matched by
     * name. Outside OneUI it always has a border. widthPct sets how far across this composite the
     * box reaches in the OneUI layout.
     */
    public QuickFindWidget(final Composite parent,
                              int style,
                              int widthPct
                             )
    {
        super(parent, style);
        if(ColorCache.isOneUITheme())
        {
            if (quickChatText != null)
            {
                quickChatText.dispose();
            }
            if((!(this.getClass().getName().startsWith("com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage")))
                &&(!(this.getClass().getName().startsWith("com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget"))))
            {
                quickChatText = new StyledText(this, SWT.SINGLE);
            }
            else
            {
                quickChatText = new StyledText(this, SWT.SINGLE | SWT.BORDER);
            }

        }
        else
        {
            quickChatText = new StyledText(this, SWT.SINGLE | SWT.BORDER);
        }
        // Unlike the first constructor, this one fetches the hint colour even under high contrast,
        // but getWidget applies it only when high contrast is off.
        hintColor = ColorCache.getColor("QUICKFIND_TEXT_FOREGROUND");
        listener = new QuickFindListener(this);
        filter = DefaultFilter.getInstance();
        setLayout(new FormLayout());

        // The text box already exists at this point, so getWidget can attach listeners to it.
        getWidget(parent, style, widthPct);
    }

    /**
     * Attaches listeners, the hint text and the edit menu, then builds one of two FormData
     * layouts. Outside OneUI the icon sits on the left with the text to its right. In OneUI the
     * text runs from 5 pixels to widthPct percent minus 5 pixels, and the icon is laid over its
     * right end.
     */
    private void getWidget(final Composite parent, int style, int widthPct)
    {

        // Read once here. The dispose listener uses this same value to decide whether to dispose
        // the gradient colours.
        boolean oneUi = ColorCache.isOneUITheme();
        Image searchImg = ImageCache.getImage(UiPlugin.getDefault(), Messages.searchIcon);
        quickChatLabel.setImage(searchImg);
        quickChatLabel.setToolTipText(getQuickTextMsg());
        quickChatLabel.addDisposeListener(listener);
        // Both the listener's separate mouse adapter and the listener itself are registered as
        // mouse listeners.
        quickChatText.addMouseListener(listener.getMouseAdapter());
        quickChatText.addTraverseListener(listener);
        quickChatText.addMouseListener(listener);
        quickChatText.addModifyListener(listener);
        quickChatText.addFocusListener(listener);
        quickChatText.addKeyListener(listener);
        if(!(SwtUtils.usingHighContrast()))
        {
            quickChatText.setForeground(hintColor);
        }
        // The box starts out showing the hint rather than being empty. initAccessible compares the
        // text against the default hint to decide what to announce.
        quickChatText.setText(getQuickTextMsg());
        quickChatText.setLeftMargin(6);

        // Replaces the platform's default context menu on the text box with the shared edit menu.
        editMenu = new EditMenu(quickChatText);
        quickChatText.setMenu(editMenu.getMenu());

        if(!oneUi)
        {
            {
                FormData labelLayoutData = new FormData();
                // Centres the icon vertically on the text box, 3 pixels in from the left, with a
                // height equal to the icon's height.
                labelLayoutData.top = new FormAttachment(quickChatText, 0, SWT.CENTER);
                labelLayoutData.left = new FormAttachment(0, 3);
                labelLayoutData.bottom = new FormAttachment(100, -3);
                labelLayoutData.height = searchImg.getBounds().height;
                quickChatLabel.setLayoutData(labelLayoutData);
            }

            {
                // Insets the text 3 pixels from the top, right and bottom of this composite, and 3
                // pixels after the icon.
                int margin = 3;
                FormData layoutData = new FormData();
                layoutData.top = new FormAttachment(0, margin);
                layoutData.left = new FormAttachment(quickChatLabel, margin);
                layoutData.right = new FormAttachment(100, -margin);
                layoutData.bottom = new FormAttachment(100, -margin);
                quickChatText.setLayoutData(layoutData);
            }
        }
        else
        {
            // set the text box label
            int adjustMargin = 0;

            int topOffSet = 0;
            // A narrower box also gets vertical padding. For example, with widthPct 60 the text
            // top is at 7, its bottom is at 100% minus 9, and its right edge is at 60% minus 5.
            // The icon's bottom ends up at 100% minus (4 + 6) = minus 10.
            if(widthPct < 100)
            {
                topOffSet = 4;
                adjustMargin = 6;
            }

            {
                FormData labelLayoutData = new FormData();
                quickChatLabel.setBottomMargin(0);
                quickChatLabel.setTopMargin(1);
                quickChatLabel.setLeftMargin(0);
                quickChatLabel.setRightMargin(0);
                labelLayoutData.top = new FormAttachment(quickChatText, 1, SWT.CENTER);
                // A left attachment to a control ties to that control's right edge. This places
                // the icon's left edge 3 pixels plus the icon width before the text box's right
                // edge, so the icon sits inside the box. With a 16-pixel icon the offset is minus
                // 19.
                labelLayoutData.left = new FormAttachment(quickChatText, -(3+searchImg.getBounds().width));
                labelLayoutData.bottom = new FormAttachment(100, -(HEIGHT/10 + adjustMargin));
                labelLayoutData.height = searchImg.getBounds().height;
                quickChatLabel.setLayoutData (labelLayoutData);
            }

            // set the drop down text box

            if(widthPct < 100)
            {
                // The 24-pixel right margin keeps typed text from running under the icon drawn
                // over the right end of the box.
                quickChatText.setRightMargin(24);

                quickChatText.setLeftMargin(3);
                quickChatText.setTopMargin(3);
                quickChatText.setBottomMargin(3);

                quickChatText.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
            }
            {
                FormData layoutData = new FormData();
                layoutData.top = new FormAttachment(0, 3+topOffSet);
                layoutData.left = new FormAttachment(0, 5);
                layoutData.right = new FormAttachment(widthPct, -5);
                layoutData.bottom = new FormAttachment(100, -(3+adjustMargin));
                quickChatText.setLayoutData(layoutData);
            }
            // The icon takes the text background so it blends into the box it overlaps.
            quickChatLabel.setBackground(quickChatText.getBackground());
        }
        // Must run after the text box exists, because it attaches listeners to the box's
        // Accessible.
        initAccessible();

        // In OneUI the colour references are only cleared, not disposed, while outside OneUI they
        // are disposed too. The offscreen buffer is always released.
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                if(clrGradFrom != null && clrGradFrom.isDisposed() == false)
                {
                    if(!oneUi)
                    {
                        clrGradFrom.dispose();
                    }
                    clrGradFrom = null;
                }
                if(clrGradTo != null && clrGradTo.isDisposed() == false)
                {
                    if(!oneUi)
                    {
                        clrGradTo.dispose();
                    }
                    clrGradTo = null;
                }
                if(border != null && border.isDisposed() == false)
                {
                    if(!oneUi)
                    {
                        border.dispose();
                    }
                    border = null;
                }

                if(offscreenGc != null && offscreenGc.isDisposed() == false)
                {
                    offscreenGc.dispose();
                    offscreenGc = null;
                }
                if(offscreenImage != null && offscreenImage.isDisposed() == false)
                {
                    offscreenImage.dispose();
                    offscreenImage = null;
                }
            }
        });
    }

    /**
     * Builds the layout with optional rounded corners. The text box has a border except on Mac
     * Yosemite or later.
     */
    private void getWidget(Composite parent)
    {
        final boolean highContrast = Display.getDefault().getHighContrast();
        if(!OSUtils.isMacYosemiteOrAbove())
        {
            quickChatText = new StyledText(this, SWT.SINGLE | SWT.BORDER);
        }
        else
        {
            quickChatText = new StyledText(this, SWT.SINGLE);
        }
        // Unlike the other layout, this one takes the icon path from an ImageCache constant.
        final Image searchImg = ImageCache.getImage(UiPlugin.getDefault(),
            ImageCache.getPathOfImage(ImageCache.SEARCH_ICON_IMG));
        quickChatText.setText(getQuickTextMsg());

        quickChatLabel.setImage(searchImg);
        quickChatLabel.setToolTipText(getQuickTextMsg());
        quickChatLabel.addDisposeListener(listener);
        quickChatText.addMouseListener(listener.getMouseAdapter());

        // Corner images are loaded only outside high contrast, with Mac-specific files on Mac.
        if (!highContrast)
        {
            if(OSUtils.isMac())
            {
                leftCornerImg = ImageCache.getImage("images/search/ST9_rounded-corners_left_mac.png");
                rightCornerImg= ImageCache.getImage("images/search/ST9_rounded-corners_right_mac.png");
            }
            else
            {
                leftCornerImg = ImageCache.getImage("images/search/ST9_rounded-corners_left.png");
                rightCornerImg= ImageCache.getImage("images/search/ST9_rounded-corners_right.png");
            }

            // The corner composites are skipped on Windows classic and on Mac Yosemite or later,
            // which leaves both fields null for the layout code below.
            if(!OSUtils.isWinClassicUI() && !OSUtils.isMacYosemiteOrAbove())
            {//if win classic UI, do not show corner
                leftCornerCom = new Composite(this, SWT.NONE);
                // Fills the corner with the same vertical gradient as the background, then
                // stretches a slice of the left image over the whole composite. The slice skips 2
                // pixels at the top and the bottom.
                leftCornerCom.addPaintListener(new PaintListener()
                {
                    @Override
                    public void paintControl(PaintEvent event)
                    {
                        Rectangle rect = leftCornerCom.getBounds();
                        event.gc.setForeground(clrGradFrom);
                        event.gc.setBackground(clrGradTo);
                        event.gc.fillGradientRectangle(0, 0, rect.width, rect.height, true);
                        Rectangle r = leftCornerImg.getBounds();
                        event.gc.drawImage(leftCornerImg, 0, 2, rect.width, r.height-4,
                            event.x, event.y, rect.width, rect.height);
                    }
                });

                rightCornerCom = new Composite(this, SWT.NONE);
                rightCornerCom.addPaintListener(new PaintListener()
                {
                    @Override
                    public void paintControl(PaintEvent event)
                    {
                        // Draws a 7-pixel-wide slice that starts at x = 21 of the right image.
                        // That width matches the 7-pixel width given to this composite below.
                        Rectangle rect = rightCornerCom.getBounds();
                        event.gc.setForeground(clrGradFrom);
                        event.gc.setBackground(clrGradTo);
                        event.gc.fillGradientRectangle(0, 0, rect.width, rect.height, true);
                        Rectangle r = leftCornerImg.getBounds();
                        event.gc.drawImage(rightCornerImg, 21, 2, 7, r.height-4,
                            event.x, event.y, rect.width, rect.height);
                    }
                });
            }
        }

        quickChatText.addTraverseListener(listener);
        quickChatText.addMouseListener(listener);
        quickChatText.addModifyListener(listener);
        quickChatText.addFocusListener(listener);
        quickChatText.addKeyListener(listener);
        if(!(SwtUtils.usingHighContrast()))
        {
            quickChatText.setForeground(hintColor);
        }

        // set the dropdown text box
        quickChatText.setTopMargin(2);
        quickChatText.setLeftMargin(2);
        editMenu = new EditMenu(quickChatText);
        quickChatText.setMenu(editMenu.getMenu());

        // Centres the icon vertically on the text, 6 pixels from the left edge, with a height of
        // HEIGHT (40).
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(quickChatText, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(0, 6);
        layoutData.height = HEIGHT;
        quickChatLabel.setLayoutData (layoutData);

        quickChatText.setRightMargin(10);
        // Insets the text box 8 pixels from the top and the bottom of this composite.
        int topPixel = 8;

        if(!highContrast)
        {
            if(leftCornerCom != null)
            {
                // The left corner is 6 pixels wide, spans the text box's top to bottom, and starts
                // 6 pixels after the icon.
                layoutData = new FormData();
                layoutData.width = 6;
                layoutData.top = new FormAttachment(quickChatText, 0, SWT.TOP);
                layoutData.left = new FormAttachment(quickChatLabel, 6);
                layoutData.bottom = new FormAttachment(quickChatText, 0, SWT.BOTTOM);
                leftCornerCom.setLayoutData(layoutData);
            }

            layoutData = new FormData();
            layoutData.top = new FormAttachment(0, topPixel);
            if(leftCornerCom != null)
            {
                // Attaching to the corner's right edge minus 1 overlaps the text and the corner by
                // one pixel, so no gap shows between them.
                layoutData.left = new FormAttachment(leftCornerCom, -1);
            }
            else
            {
                layoutData.left = new FormAttachment(quickChatLabel, 6);
            }

            if(rightCornerCom != null)
            {
                // A right attachment to a control ties to that control's left edge. Adding 1
                // overlaps the text with the right corner by one pixel.
                layoutData.right = new FormAttachment(rightCornerCom, 1);
            }
            else
            {
                layoutData.right = new FormAttachment(100, -3);
            }
            layoutData.bottom = new FormAttachment(100, -topPixel);
            quickChatText.setLayoutData(layoutData);

            if(leftCornerCom != null)
            {
                // Raising the corners above the text box makes them draw over its overlapped edge
                // pixels.
                leftCornerCom.moveAbove(quickChatText);
            }
            if(rightCornerCom != null)
            {
                // The right corner is 7 pixels wide, 3 pixels from the right edge, and matches the
                // text box's height.
                layoutData = new FormData();
            layoutData.top = new FormAttachment(quickChatText, 0, SWT.TOP);
            layoutData.right = new FormAttachment(100, -3);
            layoutData.bottom = new FormAttachment(quickChatText, 0, SWT.BOTTOM);
            layoutData.width = 7;
            rightCornerCom.setLayoutData(layoutData);
            rightCornerCom.moveAbove(quickChatText);
            }
        }
        else //for High Contrast
        {
            // Under high contrast there are no corners, so the text simply spans from 6 pixels
            // after the icon to 3 pixels from the right edge.
            layoutData = new FormData();
            layoutData.top = new FormAttachment(0, topPixel);
            layoutData.left = new FormAttachment(quickChatLabel, 6);

            layoutData.right = new FormAttachment(100, -3);

            layoutData.bottom = new FormAttachment(100, -topPixel);
            quickChatText.setLayoutData(layoutData);
        }
        initAccessible();

        // Only the offscreen buffer is released here; this path disposes no colours.
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                if (offscreenGc != null && offscreenGc.isDisposed() == false)
                {
                    offscreenGc.dispose();
                    offscreenGc = null;
                }
                if (offscreenImage != null && offscreenImage.isDisposed() == false)
                {
                    offscreenImage.dispose();
                    offscreenImage = null;
                }
            }
        });
    }

    /**
     * Hooks the text box's Accessible so that its name, role and value follow the dropdown
     * selection. Assistive tools can then announce results while keyboard focus stays in the text.
     */
    void initAccessible()
    {
        final StyledText textBox = getTextBox();
        Accessible acc = textBox.getAccessible();

        // Reports the accessible name of the text box or of the selected dropdown item.
        acc.addAccessibleListener(new AccessibleAdapter()
        {
            @Override
            public void getName(final AccessibleEvent e)
            {
                // An empty box, or one still showing the default hint, is announced as the hint.
                if (textBox.getText().length() == 0 || textBox.getText().equals(Messages.whatToDo))
                {
                    e.result = Messages.whatToDo;
                }
                else
                {
                    QuickFindResult itemInFocus = (dropdown != null ? dropdown.getCurrentlySelectedItem() : null);
                    if (itemInFocus != null)
                    {
                        // For the search-all item, the name is the first string of the item's
                        // results.
                        if (dropdown.isSelectedSearchItem())
                        {
                            e.result = itemInFocus.getResults()[0];
                        }
                        else
                        {
                            QuickFindResult itemSelected = dropdown.getCurrentlySelectedItem();
                            String firstResult = itemInFocus.getResults()[0];
                            // For a person result the label becomes "display name, status text",
                            // plus ": status message" when a message exists. Any other result
                            // keeps its first result string.
                            if ((itemSelected instanceof QuickFindPersonResult))
                            {
                                Person person = (Person) itemSelected.getData();
                                if (person != null)
                                {
                                    String name = person.getDisplayName();
                                    String status = ", " + PeopleUtil.getStatusText(person.getStatus());
                                    String statusMessage = person.getStatusMessage();
                                    firstResult = name + status + (statusMessage != null ? ": " + statusMessage : "");
                                }
                            }
                            // Binds three arguments into the message: the label, the item's index
                            // and the total number of results.
                            e.result = NLS.bind(Messages.ACC_QUICKFIND_ONEMOREFOCUS, new String[]
                                {
                                    firstResult,
                                    String.valueOf(dropdown.getIndexInResult()),
                                    String.valueOf(dropdown.getResultNumber())
                                });
                        }
                    }
                    else
                    {
                        // Typed text with nothing selected is announced as the hint.
                        e.result = Messages.whatToDo;
                    }
                }
            }
        });

        // Reports the accessible role and value.
        acc.addAccessibleControlListener(new AccessibleControlAdapter()
        {
            @Override
            public void getRole(AccessibleControlEvent e)
            {
                // The dropdown must be both non-null and visible with a selection for a list role
                // to be reported; otherwise the control reports itself as plain text.
                QuickFindResult itemInFocus = (dropdown != null ? dropdown.getCurrentlySelectedItem() : null);
                boolean isShowing = false;
                if (dropdown != null)
                {
                    isShowing = dropdown.isVisible();
                }
                if (itemInFocus != null && isShowing)
                {
                    if(dropdown.isSelectedSearchItem())
                    {
                        e.detail = ACC.ROLE_PUSHBUTTON;
                    }
                    else
                    {
                        e.detail = ACC.ROLE_LISTITEM;
                    }
                }
                else
                {
                    e.detail = ACC.ROLE_TEXT;
                }
            }

            @Override
            public void getValue(AccessibleControlEvent e)
            {
                // When a dropdown exists, a value is set only for person results: the business
                // card's full text if a hover card is open, and an empty string otherwise. Other
                // results leave e.result unchanged.
                if (dropdown != null)
                {
                    QuickFindResult itemInFocus = dropdown.getCurrentlySelectedItem();
                    Person person = null;

                    if ((itemInFocus instanceof QuickFindPersonResult))
                    {
                        person = (Person) itemInFocus.getData();
                    }

                    if (person != null)
                    {
                        String value = "";
                        HoverBusinessCard myHoverCard = dropdown.getHoverCard();
                        if (myHoverCard != null)
                        {
                            MyBusinessCard card = myHoverCard.getBusinessCard();
                            value = card.getAllText();
                        }
                        e.result = value;
                    }
                }
                else
                {
                    // Without a dropdown, the value is whatever the box currently contains.
                    e.result = textBox.getText();
                }
            }
        });
    }

    public CLabel getLabel()
    {
        return quickChatLabel;
    }

    public StyledText getTextBox()
    {
        return quickChatText;
    }

    /**
     * Runs a local search synchronously with the current filter. It creates the dropdown on the
     * first call and repopulates it after that, then shows it.
     */
    public void drop(String uIString)
    {
        QuickFindResult results[] = QuickfindPlugin.getFinder().searchLocal(this, uIString, filter);
        if (dropdown == null)
        {
            dropdown = new QuickFindDropDown(this, results, searchEnabled);
        }
        else
        {
        	dropdown.populate( results );
        }
        // Preselects the first item unless the plugin is set to select with arrow keys only.
        if (!QuickfindPlugin.isUseArrowKeyForQuickfind())
        {
            dropdown.selectNextItem();
        }
        dropdown.drop();
    }

    public void searchAll()
    {
        // Returns no results itself; updateSearch and updateSearchStatus are the methods that take
        // results and progress into the dropdown.
        QuickfindPlugin.getFinder().searchAll(this, getTextBox().getText(), filter);
    }

    /**
     * Creates or repopulates the dropdown with the given results, then always preselects an item,
     * unlike drop.
     */
    public void updateSearch(QuickFindResult results[])
    {
        if (dropdown == null)
        {
            dropdown = new QuickFindDropDown(this, results, searchEnabled);
        }
        else
        {
            // Resets the progress display before the existing dropdown is refilled.
            dropdown.updateProgress(0);
        	dropdown.populate( results );
        }
        // The searching flag is cleared only once no finder jobs remain running, so progress
        // updates from the remaining jobs still get through updateSearchStatus.
        if (!QuickfindPlugin.getFinder().hasRunningJobs())
        {
            QuickfindPlugin.getFinder().setSearching(false);
        }
        dropdown.selectNextItem();
        dropdown.drop();
    }

    public void updateSearchStatus(int percent)
    {
        // Progress is shown only while the finder is searching and the dropdown is visible; it
        // also moves the selection to the last item.
        if (QuickfindPlugin.getFinder().isSearching() && dropdown != null && dropdown.isVisible())
        {
            dropdown.updateProgress(percent);
            dropdown.selectLastItem();
            dropdown.drop();
        }
    }

    public void clear()
    {
        if (dropdown != null)
        {
            // Only closes the dropdown; the instance is kept and reused by the next drop.
            dropdown.close();
        }
    }

    /**
     * Down scrolls when the dropdown is visible. Up scrolls only when the dropdown reports that
     * upward scrolling is active.
     */
    public void handleScrollKey(int keyCode)
    {
        if (keyCode == SWT.ARROW_DOWN)
        {
            if (dropdown != null && dropdown.isVisible())
            {
                dropdown.scrollDown();
                // Setting accessible focus on the text box itself makes assistive tools query the
                // name again, so the new selection gets announced.
                quickChatText.getAccessible().setFocus(ACC.CHILDID_SELF);
            }
        }
        else if (keyCode == SWT.ARROW_UP)
        {
            if (dropdown != null && dropdown.isVisible())
            {
                if(dropdown.isUpScrollActive(0))
                {
                    dropdown.scrollUp();
                    quickChatText.getAccessible().setFocus(ACC.CHILDID_SELF);
                }
            }
        }
    }

    /**
     * Down needs a visible dropdown, while Up only needs one to exist. Right calls the current
     * item's right-click handling, and Left closes the dropdown.
     */
    public void handleArrowKey(int keyCode)
    {
        if (keyCode == SWT.ARROW_DOWN)
        {
            if (dropdown != null && dropdown.isVisible())
            {
                dropdown.selectNextItem();
                dropdown.drop();
                quickChatText.getAccessible().setFocus(ACC.CHILDID_SELF);
            }
        }
        else if (keyCode == SWT.ARROW_UP)
        {
            if (dropdown != null)
            {
                dropdown.selectPrevItem();
                dropdown.drop();
                quickChatText.getAccessible().setFocus(ACC.CHILDID_SELF);
            }
        }
        else if (keyCode == SWT.ARROW_RIGHT)
        {
            if (dropdown != null)
            {
                dropdown.handleRightClick(dropdown.getCurrentlySelectedItem(), true);
            }
        }
        else if (keyCode == SWT.ARROW_LEFT)
        {
            clear();
        }
    }

    /**
     * Dispatches on the selected item's service name: the search item runs a wider search, the
     * cancel item cancels it, and any other item is handled and then closes the dropdown. Nothing
     * happens when no item is selected.
     */
    public void handleSelection()
    {
        if (dropdown != null)
        {
            QuickFindResult selection = dropdown.getCurrentlySelectedItem();
            if (selection == null)
            {
                return;
            }
            if (Messages.search.equals(selection.getServiceName()))
            {
                dropdown.searchAll();
            }
            else if (Messages.cancelSearch.equals(selection.getServiceName()))
            {
                dropdown.cancel();
            }
            else
            {
                dropdown.managedHandleSelection(selection);
                dropdown.close();
            }
        }
    }

    /**
     * <p>
     * Performs specific handling of the selected item in the dropdown menu.
     * </p>
     * @param selection the result that was selected
     * @return true if the selection was handled
     */
    public abstract boolean handleSelection(QuickFindResult selection );


    /**
     * <p>
     * Logs that the selection was not handled and performs the default
     * action of the selected result.
     * </p>
     *
     * @param selection the selected item
     */
    protected void defaultHandleSelection( QuickFindResult selection )
    {
        // The log message is written only when FINE logging is enabled.
        if (QuickfindPlugin.getLogger().isLoggable(Level.FINE))
        {
            QuickfindPlugin.getLogger().fine(LogMessages.selectionNotHandled);
        }
        // The default action of the selected result runs whether or not logging happened.
        selection.performDefaultAction();
    }



    /**
     * <p>
     * Sets the filter used to limit the results set that is made available to the typed search
     * string.
     * </p>
     *
     * @param filter the new filter to use
     */
    public void setFilter(QuickFindFilter filter)
    {
        // The new filter applies to later drop and searchAll calls; results already shown are not
        // searched again.
        this.filter = filter;
    }

    /** @return the currently active filter */
    public QuickFindFilter getFilter()
    {
        return filter;
    }

    public void setSearchEnabled(boolean searchEnabled)
    {
        // Read only when the dropdown is created, so changing it later does not affect a dropdown
        // that already exists.
        this.searchEnabled = searchEnabled;
    }

    public void setRankThreshold(int rankThreshold)
    {
        this.rankThreshold = rankThreshold;
    }

    public int getRankThreshold()
    {
        return rankThreshold;
    }

    /**
     * Returns true only when the dropdown has a hover card that is not disposed, whose shell is
     * visible, and whose card is HTML based.
     */
    public boolean htmlBusinessCardBeingDisplayed()
    {
        // First see if there is a BCard being displayed and if it is HTML
        boolean isHTMLCard = false;

        if (dropdown != null)
        {
            HoverBusinessCard myHoverCard = dropdown.getHoverCard();
            if (myHoverCard != null && !myHoverCard.isDisposed() && myHoverCard.getShell().isVisible())
            {
                MyBusinessCard card = myHoverCard.getBusinessCard();
                if (card != null && card.isHtmlBased())
                {
                    isHTMLCard = true;
                }
            }
        }
        return isHTMLCard;
    }

    public String getQuickTextMsg()
    {
        return quickTextMsg;
    }

    public void setQuickTextMsg(String text)
    {
        // A null text falls back to the default hint, picking the SUT variant when that mode is
        // enabled.
        if(text == null)
        {
            if(PlatformUtil.isSutEnabled())
            {
                text = Messages.whatToDo_sut;
            }
            else
            {
                text = Messages.whatToDo;
            }
        }
        quickTextMsg = text;
        quickChatLabel.setToolTipText(text);

        // Only change the contents if the control is not focused.
        if (!quickChatText.isFocusControl())
        {
            quickChatText.setText(text);
        }
    }

    /**
     * Sets whether the text should be cleared when focus is lost and gained.
     */
    public void setFocusChangeClearsText(boolean focusChangeClearsText)
    {
        this.focusChangeClearsText = focusChangeClearsText;
    }

    /** Returns whether the text should be cleared when focus is lost and gained */
    public boolean getFocusChangeClearsText()
    {
        return focusChangeClearsText;
    }

    public void setDrawBackgroundGradient(boolean draw)
    {
        // Same as the two-argument form, but the label gets the text box's background instead of
        // the gradient.
        setDrawBackgroundGradient(draw, false);
    }

    public void setDrawBackgroundGradient(boolean draw, boolean setLabel)
    {
        // When drawing is requested under high contrast, neither branch runs and nothing changes.
        if (draw && !(SwtUtils.usingHighContrast()))
        {
            if (clrGradTo == null)
            {
                clrGradTo = ColorCache.getColor("QUICKFIND_GRADIENT_TO");
            }
            if (clrGradFrom == null)
            {
                 clrGradFrom = ColorCache.getColor("QUICKFIND_GRADIENT_FROM");
            }
            if (paintListener == null)
            {
                paintListener = new PaintListener()
                {
                    @Override
                    public void paintControl(PaintEvent e)
                    {
                        onPaintBackground(e.gc);
                    }
                };
            }

            // Removing before adding keeps exactly one registration of the shared listener,
            // however many times this is called.
            removePaintListener(paintListener);
            addPaintListener(paintListener);
            if (setLabel)
            {
                // Gives the label the same vertical gradient as the background, with the colour
                // stop at 100 percent.
                quickChatLabel.setBackground(new Color[]
                {
                    clrGradFrom, clrGradTo
                }, new int[]
                {
                    100
                }, true);
            }
            else
            {
                quickChatLabel.setBackground(quickChatText.getBackground());
            }
        }
        else if(!draw)
        {
            if (paintListener != null)
            {
                removePaintListener(paintListener);
            }
            if (!ColorCache.isOneUITheme())
            {
                quickChatLabel.setBackground(this.getBackground());
            }
            else
            {
                quickChatLabel.setBackground(quickChatText.getBackground());
            }
        }
    }

    /**
     * Replaces both gradient colours. The draw methods fetch colours only when they are null, so
     * calling this first makes a later draw use these values.
     */
    public void setBackgroundGradientColor(){
        clrGradTo = ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI");
        clrGradFrom = ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI");
    }

    /**
     * Outside OneUI this delegates to the two-argument form. In OneUI, a main window gets one
     * background colour for both gradient ends, which gives a flat fill, and other windows get the
     * gradient.
     */
    public void setDrawBackgroundGradient(boolean draw, boolean isOneUi, boolean isMainWindow)
    {
        if(!isOneUi)
        {
            setDrawBackgroundGradient(draw);
            return;
        }

        final boolean oneUi = isOneUi;
        final boolean main = isMainWindow;
        if (draw && !(SwtUtils.usingHighContrast()))
        {
            if (clrGradTo == null)
            {
                if(!isMainWindow)
                {
                    clrGradTo = ColorCache.getColor("QUICKFIND_GRADIENT_TO");
                }
                else
                {
                    clrGradTo = ColorCache.getColor("QUICKFIND_BACKGROUND_MAINWINDOW");
                }
            }
            if (clrGradFrom == null)
            {
                if(!isMainWindow)
                {
                    clrGradFrom = ColorCache.getColor("QUICKFIND_GRADIENT_FROM");
                }
                else
                {
                    clrGradFrom = ColorCache.getColor("QUICKFIND_BACKGROUND_MAINWINDOW");
                }
            }
            if (border == null)
            {
                border = ColorCache.getColor("QUICKFIND_BORDER");
            }

            // The paint listener is created only when it is still null, so whichever overload
            // creates it first decides which paint routine runs.
            if (paintListener == null)
            {
                paintListener = new PaintListener()
                {
                    @Override
                    public void paintControl(PaintEvent e)
                    {
                        onPaintBackground(e.gc, oneUi, main);
                    }
                };
            }

            removePaintListener(paintListener);
            addPaintListener(paintListener);
            quickChatLabel.setBackground(new Color[]{ clrGradFrom, clrGradTo }, new int[] { 100 }, true);
        }
        else if(!draw)
        {
            if (paintListener != null)
            {
                removePaintListener(paintListener);
            }
            if (!ColorCache.isOneUITheme())
            {
                quickChatLabel.setBackground(this.getBackground());
            }
            else
            {
                quickChatLabel.setBackground(quickChatText.getBackground());
            }
        }
    }

    /**
     * Paints the background through an offscreen buffer. The buffer is rebuilt only when the
     * client-area size changes, cleared on every paint, filled with a vertical gradient from
     * clrGradFrom to clrGradTo, and then copied to the real GC in one step.
     */
    private void onPaintBackground(GC gc)
    {
        GC realGC = gc;
        final Rectangle clientArea = getClientArea();
        try
        {
            // For example, a resize from 200x40 to 220x40 frees the old buffer and GC and
            // allocates a new 32-bit 220x40 one, so each paint of the same size reuses the buffer.
            if (offscreenImageSize.x != clientArea.width ||
                offscreenImageSize.y != clientArea.height)
            {
                if (offscreenImage != null)
                {
                    offscreenImage.dispose();
                    offscreenImage = null;
                }
                if (offscreenGc != null)
                {
                    offscreenGc.dispose();
                    offscreenGc = null;
                }

                // Create a new RGBA buffer to draw into
                PaletteData pd = new PaletteData(0x0000FF00, 0x00FF0000, 0xFF000000);
                ImageData id  = new ImageData(clientArea.width, clientArea.height, 32, pd);
                id.type = SWT.IMAGE_COPY;
                offscreenImage = new Image(null, id);

                // The buffer GC uses the window's default orientation, so drawing matches
                // right-to-left layouts.
                offscreenGc = new GC(offscreenImage, Window.getDefaultOrientation());

                offscreenImageSize.x = clientArea.width;
                offscreenImageSize.y = clientArea.height;
            }
        }
        finally
        {
            // The finally block runs even if allocation throws. Whenever a buffer exists, it is
            // cleared with the real GC's colours and drawing is redirected into it; with no
            // buffer, drawing goes straight to the real GC.
            if (offscreenGc != null)
            {
                offscreenGc.setForeground(realGC.getForeground());
                offscreenGc.setBackground(realGC.getBackground());
                offscreenGc.fillRectangle(0, 0, clientArea.width, clientArea.height);

                realGC = offscreenGc;
            }
        }

        realGC.fillRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
        realGC.setForeground(clrGradFrom);
        realGC.setBackground(clrGradTo);
        realGC.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);

        // The buffer is copied only when drawing actually went into it.
        if (realGC == offscreenGc)
        {
            gc.drawImage(offscreenImage, 0, 0);
        }
    }

    /**
     * The OneUI version of the buffered background also outlines the text box with a rounded
     * rectangle. It delegates to the plain version when OneUI is off.
     */
    private void onPaintBackground(GC gc, boolean oneUi, boolean isMainWindow)
    {
        if(!oneUi)
        {
            onPaintBackground(gc);
            return;
        }

        GC realGC = gc;
        final Rectangle clientArea = getClientArea();
        try
        {
            if (offscreenImageSize.x != clientArea.width ||
                offscreenImageSize.y != clientArea.height)
            {
                if (offscreenImage != null)
                {
                    offscreenImage.dispose();
                    offscreenImage = null;
                }
                if (offscreenGc != null)
                {
                    offscreenGc.dispose();
                    offscreenGc = null;
                }

                // Create a new RGBA buffer to draw into
                PaletteData pd = new PaletteData(0x0000FF00, 0x00FF0000, 0xFF000000);
                ImageData id = new ImageData(clientArea.width, clientArea.height, 32, pd);
                id.type = SWT.IMAGE_COPY;
                offscreenImage = new Image(null, id);

                offscreenGc = new GC(offscreenImage, Window.getDefaultOrientation());

                offscreenImageSize.x = clientArea.width;
                offscreenImageSize.y = clientArea.height;
            }
        }
        finally
        {
            if (offscreenGc != null)
            {
                offscreenGc.setForeground(realGC.getForeground());
                offscreenGc.setBackground(realGC.getBackground());
                offscreenGc.fillRectangle(0, 0, clientArea.width, clientArea.height);

                realGC = offscreenGc;
            }
        }

        realGC.fillRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
        realGC.setForeground(clrGradFrom);
        realGC.setBackground(clrGradTo);
        realGC.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);

        realGC.setForeground(ColorCache.getColor("QUICKFIND_TEXT_BORDER_COLOR"));
        Rectangle quickChatRect = this.quickChatText.getBounds();
        // The outline is one pixel outside the text bounds, with arcs as large as the rectangle,
        // which gives fully rounded ends. For example, text bounds of (5,7,100,24) give an outline
        // at (4,6) sized 101x25 with arcs of 101x25.
        realGC.drawRoundRectangle(quickChatRect.x-1, quickChatRect.y-1, quickChatRect.width+1, quickChatRect.height+1, quickChatRect.width+1, quickChatRect.height+1);

        if (realGC == offscreenGc)
        {
            gc.drawImage(offscreenImage, 0, 0);
        }
    }

    /**
     * Check if the current dropdown item is selected.
     * It is selected when the dropdown is visible and the current item is not null.
     * @return <code>true</code> if th current dropdown item is selected
     */
    public boolean isSelected()
    {
        // Needs the dropdown to exist, to be visible and to have a current item.
        QuickFindResult itemInFocus = (dropdown != null ? dropdown.getCurrentlySelectedItem() : null);
        if (itemInFocus != null && dropdown.isVisible())
        {
            return true;
        }
        return false;
    }

    /**
     * Set if the widget gets focus.
     * @param gainfocus
     *            true if widget gets focus
     */
    public void setGetFocus(boolean gainfocus)
    {
        isGainFocus = gainfocus;
    }

    /**
     * Tell if the widget gets focus.
     * @return true if widget gets focus
     */
    public boolean isGetFocus()
    {
        return isGainFocus;
    }

    /**
     * Returns the content of search tip label, which is displayed in the
     * dropdown list
     */
    public String getSearchTipStr()
    {
        // Returns an empty string before any dropdown exists.
        if (null != dropdown)
        {
            return dropdown.getSearchTipStr();
        }
        return "";
    }

    /**
     * Returns items strings in dropdown
     */
    public String[] getItemStrings()
    {
        if (null != dropdown)
        {
            return dropdown.getItemStrings();
        }
        // Returns an empty array rather than null before any dropdown exists.
        return new String[0];
    }

    /**
     * Returns number of result items in dropdown box
     */
    public int getResultNumber()
    {
        // Returns zero before any dropdown exists.
        if (null != dropdown)
        {
            return dropdown.getResultNumber();
        }
        return 0;
    }

    public QuickFindDropDown getQuickFindDropDown()
    {
        return dropdown;
    }

    public void setQuickFindDropDown(QuickFindDropDown dropdown)
    {
        // Replaces the reference without closing the previous dropdown.
        this.dropdown = dropdown;

    }
}
