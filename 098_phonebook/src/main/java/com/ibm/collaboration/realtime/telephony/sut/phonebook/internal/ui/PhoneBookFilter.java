/*
 * Builds a vertical letter filter strip for the phone book window: an "All" button and an up arrow
 * on top, a scrolled column of letter buttons in the middle, and a down arrow below. Clicking a
 * button gives it the "selectedFilterButton" style class and asks the shared window to show all
 * entries or the entries for that filter, then select the first row. The selection listeners and
 * the key and traverse listeners share two fields, _selectedButton and _currentFocusedButton. The
 * key listener highlights the button that has keyboard focus, and the selection listeners clear
 * that highlight. Holding the mouse on an arrow scrolls one button row at a time on a repeating
 * display timer until the button is released.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookActivator;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rcp.swt.swidgets.SButton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * The widget tree and every listener are built in createContent, which the constructor calls. All
 * later behaviour is driven by those listeners and by the fields below.
 */
public class PhoneBookFilter extends Composite {

    /**
     * Delay in milliseconds passed to Display.timerExec between repeated scroll steps while an
     * arrow is held down.
     */
    private static final int SCROLL_INTERVAL = 50;

    private static final String IMAGE_UP_ARROW = "images/unofficialUpArrow_phonebook.png"; //$NON-NLS-1$

    private static final String IMAGE_DOWN_ARROW = "images/unofficialDownArrow_phonebook.png"; //$NON-NLS-1$

    /**
     * Window that receives the filter requests (showAllEntries, showEntries, setFirstRowSelected).
     * Its table is also the Tab target when focus leaves the letter buttons.
     */
    private final PhoneBookWindowEx _window;

    // Filter Composite that is inside our Scrolled Composite
    private Composite _filterComposite;

    // Scrolled Composite that wraps the filter composite
    private ScrolledComposite _scrolledComposite;

    // The list of the filter buttons
    private List<SButton> _filterButtons;

    // The All button
    private SButton _allButton;

    // The current selected filter Letters
    private SButton _selectedButton;

    // The current focused filter button
    private SButton _currentFocusedButton;

    /**
     * Created in createContent and released either by the dispose listener there or by the dispose
     * override. Both paths check isDisposed, so whichever runs second does nothing.
     */
    private Color _backgroundColor;

    /**
     * Builds the whole content before returning, so every field is non-null once construction
     * ends.
     */
    PhoneBookFilter(final Composite parent) {
        super(parent, SWT.NONE);
        this._window = PhoneBookWindowEx.getWindow();
        createContent();
    }

    /**
     * The outer one-column GridLayout stacks three rows: a top composite holding the All button
     * and the up arrow, the scrolled letter list that takes the extra vertical space, and a bottom
     * composite holding the down arrow.
     */
    protected void createContent() {
        // Our main composite layout
        final GridLayout TheLayout = new GridLayout();
        TheLayout.verticalSpacing = 0;
        TheLayout.marginWidth = 0;
        TheLayout.marginLeft = 1;
        TheLayout.marginRight = 2;
        TheLayout.marginHeight = 4;
        this.setLayout(TheLayout);
        // This color is created here and owned by this composite, and it is released when this
        // composite is disposed. The system color and the cached color used below are not disposed here.
        _backgroundColor = new Color(Display.getDefault(), 0, 0, 0);
        // Frees the owned background color when this composite is disposed.
        addListener(SWT.Dispose, new Listener() {

            @Override
            public void handleEvent(Event e) {
                if (_backgroundColor != null && !_backgroundColor.isDisposed()) {
                    _backgroundColor.dispose();
                }
            }
        });
        this.setBackground(_backgroundColor);
        GridData gridData = new GridData();
        gridData.verticalAlignment = SWT.TOP;
        gridData.grabExcessVerticalSpace = true;
        this.setLayoutData(gridData);

        // Wraps the All button and the scroll up button
        final Composite ScrollTop = new Composite(this, SWT.NONE);
        final GridLayout arrowLayout = new GridLayout();
        arrowLayout.marginWidth = 0;
        arrowLayout.marginHeight = 0;
        arrowLayout.verticalSpacing = 0;
        ScrollTop.setLayout(arrowLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.grabExcessHorizontalSpace = true;
        ScrollTop.setLayoutData(gridData);
        // The "class" data key names a style class for this control. Selection and focus state is
        // shown only by switching buttons between "filterButton" and "selectedFilterButton".
        ScrollTop.setData("class", "filterBackground");

        // The All button
        final Composite allButtonContainer = new Composite(ScrollTop, SWT.NONE);
        allButtonContainer.setData("class", "filterBackground");
        final GridLayout allButtonOverlay = new GridLayout();
        allButtonOverlay.marginHeight = 0;
        allButtonOverlay.marginBottom = 1;
        allButtonOverlay.marginWidth = 0;
        allButtonContainer.setLayout(allButtonOverlay);
        // Create All button
        _allButton = new SButton(allButtonContainer, SWT.CENTER | SWT.BORDER);
        createLayout(_allButton);
        _allButton.setText(Messages.prompt_all);
        _allButton.setData("class", "filterButton");
        // add listener
        _allButton.addSelectionListener(new SelectionAdapter() {

            // Moves the selected style from the old selection to All and drops any focus
            // highlight. It then shows every entry. _selectedButton cannot be null here, because
            // it is set to the All button before any event can fire.
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Reset
                _selectedButton.setData("class", "filterButton");
                // Redraws the old button so it repaints with its restored style.
                _selectedButton.redraw();
                if (_currentFocusedButton != null) {
                    _currentFocusedButton.setData("class", "filterButton");
                    _currentFocusedButton = null;
                }
                _selectedButton = _allButton;
                _selectedButton.setData("class", "selectedFilterButton");
                _window.showAllEntries();
                _window.setFirstRowSelected();
            }
        });
        // All starts as the selected filter.
        _selectedButton = _allButton;
        _selectedButton.setData("class", "selectedFilterButton");

        // Arrow that scroll up our filter buttons
        final Composite up_arrow = new Composite(ScrollTop, SWT.NONE);
        final GridLayout upArrow = new GridLayout();
        upArrow.marginTop = 0;
        upArrow.marginBottom = 0;
        upArrow.marginWidth = 0;
        upArrow.verticalSpacing = 0;
        up_arrow.setLayout(upArrow);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.grabExcessHorizontalSpace = true;
        up_arrow.setLayoutData(gridData);
        final Label up = new Label(up_arrow, SWT.NONE);
        up.setImage(this.getImage(IMAGE_UP_ARROW));
        // Gives screen readers a name for the image-only arrow label.
        up.getAccessible().addAccessibleListener(new AccessibleAdapter() {

            @Override
            public void getName(AccessibleEvent e) {
                e.result = Messages.prompt_up;
            }
        });
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
        gridData.grabExcessHorizontalSpace = true;
        up.setLayoutData(gridData);
        up_arrow.setData("class", "filterBackground");

        // Scrolled Composite
        _scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        _scrolledComposite.setLayoutData(gridData);

        // Filter Composite
        _filterComposite = new Composite(_scrolledComposite, SWT.NONE);
        _filterComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        final GridLayout filterCompositeLayout = new GridLayout();
        filterCompositeLayout.numColumns = 1;
        filterCompositeLayout.marginWidth = 0;
        filterCompositeLayout.marginHeight = 0;
        filterCompositeLayout.verticalSpacing = 0;
        // The negative right margin equals the measured bar width. It lets the buttons extend over
        // the strip the vertical bar would take. This line must run after _scrolledComposite
        // exists, because getScrollbarWidth dereferences it.
        filterCompositeLayout.marginRight = -this.getScrollbarWidth();
        _filterComposite.setLayout(filterCompositeLayout);

        // Letter Filters
        final String the_filter[] = this.getFilter();
        _filterButtons = new ArrayList<SButton>();
        for (int i = 0; i < the_filter.length; i++) {
            // Each button sits in its own overlay composite. The overlay's 1 px bottom margin
            // shows MAIN_CANVAS_COLOR between rows, and getButtonHeight counts that pixel.
            final Composite filterButtonOverlay = new Composite(_filterComposite, SWT.NONE);
            filterButtonOverlay.setBackground(ColorCache.getCachedColor("MAIN_CANVAS_COLOR"));
            gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalAlignment = GridData.FILL;
            filterButtonOverlay.setLayoutData(gridData);
            final GridLayout filterButtonLayout = new GridLayout();
            filterButtonLayout.marginHeight = 0;
            filterButtonLayout.marginBottom = 1;
            filterButtonLayout.marginWidth = 0;
            filterButtonOverlay.setLayout(filterButtonLayout);
            final SButton filterButton = new SButton(filterButtonOverlay, SWT.CENTER);
            createLayout(filterButton);
            _filterButtons.add(filterButton);
            // Copied into a final local so the selection listener can capture it. The button shows
            // only the text before the first ':', for example "A:x" shows "A", but the full string
            // is passed to showEntries. An entry with no ':' is shown whole.
            final String filterEntry = the_filter[i];
            filterButton.setText(filterEntry.split(":")[0]); //$NON-NLS-1$
            filterButton.setData("class", "filterButton");
            // add listener
            filterButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Clicking the button that is already selected skips the style swap but still
                    // reloads the entries.
                    SButton clickedButton = (SButton) e.getSource();
                    if (!_selectedButton.equals(clickedButton)) {
                        // Reset
                        _selectedButton.setData("class", "filterButton");
                        _selectedButton.redraw();
                        _selectedButton = clickedButton;
                        _selectedButton.setData("class", "selectedFilterButton");
                    }
                    // A focus highlight on some other button is cleared. If the clicked button was
                    // the focused one, its highlight simply becomes the selected style.
                    if (_currentFocusedButton != null && !_currentFocusedButton.equals(clickedButton)) {
                        _currentFocusedButton.setData("class", "filterButton");
                        _currentFocusedButton = null;
                    }
                    _window.showEntries(filterEntry, true);
                    _window.setFirstRowSelected();
                }
            });
            // The tab list holds only the first overlay, so Tab enters the letter list at its
            // first button. The arrow keys move within the list from there.
            if (i == 0) {
                Control[] temp = { filterButtonOverlay };
                _filterComposite.setTabList(temp);
            }
            // The arrow keys move focus one button up or down. The target gets the selected style
            // as a focus marker and is recorded in _currentFocusedButton. The button being left
            // loses that style unless it is the real selection.
            filterButton.addKeyListener(new KeyListener() {

                @Override
                public void keyPressed(KeyEvent e) {
                    // The button's position in _filterButtons is found from the event source.
                    // Every listened button is in that list, so index is never -1.
                    int index = _filterButtons.indexOf((SButton) e.getSource());
                    SButton button = _filterButtons.get(index);
                    switch (e.keyCode) {
                        case SWT.ARROW_UP:
                            // At the first button, ARROW_UP does nothing and the event is not
                            // consumed. ARROW_DOWN behaves the same way at the last button.
                            if (index > 0) {
                                if (!_selectedButton.equals(button)) {
                                    button.setData("class", "filterButton");
                                }
                                SButton new_button = _filterButtons.get(index - 1);
                                new_button.setData("class", "selectedFilterButton");
                                new_button.setFocus();
                                _currentFocusedButton = new_button;
                                // Consumes the key so the default handling does not also act on
                                // it.
                                e.doit = false;
                            }
                            break;
                        case SWT.ARROW_DOWN:
                            if (index < _filterButtons.size() - 1) {
                                if (!_selectedButton.equals(button)) {
                                    button.setData("class", "filterButton");
                                }
                                SButton new_button = _filterButtons.get(index + 1);
                                new_button.setData("class", "selectedFilterButton");
                                new_button.setFocus();
                                _currentFocusedButton = new_button;
                                e.doit = false;
                            }
                            break;
                    }
                }

                @Override
                public void keyReleased(KeyEvent e) {
                }
            });
            // Redirects Tab out of the letter list instead of cycling through it. Shift+Tab goes
            // to the All button, and Tab goes to the window's table. The default traversal is
            // cancelled in both cases.
            filterButton.addTraverseListener(new TraverseListener() {

                @Override
                public void keyTraversed(TraverseEvent e) {
                    SButton button = (SButton) e.getSource();
                    switch (e.detail) {
                        case SWT.TRAVERSE_TAB_PREVIOUS:
                            // The focus marker is removed when focus leaves, unless this button is
                            // the actual selection.
                            if (!_selectedButton.equals(button)) {
                                button.setData("class", "filterButton");
                            }
                            _allButton.setFocus();
                            e.doit = false;
                            break;
                        case SWT.TRAVERSE_TAB_NEXT:
                            if (!_selectedButton.equals(button)) {
                                button.setData("class", "filterButton");
                            }
                            _window.getViewer().getTable().setFocus();
                            e.doit = false;
                            break;
                    }
                }
            });
            // Packs the filter composite after each button is added, so the size computed later
            // for setMinSize covers all rows.
            _filterComposite.pack();
        }
        // add activate listener to all filter buttons so that when they are activated
        // they are scrolled into view
        final Listener clipboundsListener = new Listener() {

            @Override
            public void handleEvent(final Event e) {
                final Control control = (Control) e.widget;
                Rectangle bounds = control.getBounds();

                Rectangle clip = _scrolledComposite.getClientArea();

                Point origin = _scrolledComposite.getOrigin();
                // The top and left edges are handled first. The bottom and right checks come
                // second, so a row larger than the visible area ends up bottom-aligned.
                if (origin.x > bounds.x) {
                    origin.x = Math.max(0, bounds.x);
                }
                if (origin.y > bounds.y) {
                    origin.y = Math.max(0, bounds.y);
                }

                if (origin.x + clip.width < bounds.x + bounds.width) {
                    // Worked example: a visible height of 200, origin.y of 0, and a row at y 250
                    // with height 30 give 280 > 200, so origin.y becomes 250 + 30 - 200 = 80.
                    origin.x = Math.max(0, bounds.x + bounds.width - clip.width);
                }
                if (origin.y + clip.height < bounds.y + bounds.height) {
                    origin.y = Math.max(0, bounds.y + bounds.height - clip.height);
                }

                _scrolledComposite.setOrigin(origin);
            }
        };
        // The children are the overlay composites, one per filter entry.
        Control[] children = _filterComposite.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control child = children[i];
            child.addListener(SWT.Activate, clipboundsListener);
        }

        // Wraps the down button
        final Composite ScrollBottom = new Composite(this, SWT.NONE);
        final GridLayout arrowLayoutScrollButtom = new GridLayout();
        arrowLayoutScrollButtom.marginHeight = 4;
        ScrollBottom.setLayout(arrowLayoutScrollButtom);
        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.grabExcessHorizontalSpace = true;
        ScrollBottom.setLayoutData(gridData);

        // Arrow that scrolls down our filter buttons
        final Label down = new Label(ScrollBottom, SWT.NONE);
        down.setImage(this.getImage(IMAGE_DOWN_ARROW));
        down.getAccessible().addAccessibleListener(new AccessibleAdapter() {

            @Override
            public void getName(AccessibleEvent e) {
                e.result = Messages.prompt_down;
            }
        });
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
        gridData.grabExcessHorizontalSpace = true;
        down.setLayoutData(gridData);

        // auto scroll down our selection when the user press down on our arrow
        ScrollBottom.setData("class", "filterBackground");
        // Scrolls down one row and reschedules itself, repeating every SCROLL_INTERVAL ms until
        // the MouseUp listener cancels it.
        final Runnable scrollDown = new Runnable() {

            @Override
            public void run() {

                final Point origin = _scrolledComposite.getOrigin();
                // The step size is one row. For a 24 px All button, each step moves the origin by
                // 25 px.
                origin.y = origin.y + getButtonHeight();
                _scrolledComposite.setOrigin(origin);
                Display.getCurrent().timerExec(SCROLL_INTERVAL, this);
            }
        };
        // A press scrolls one row at once and starts the repeating runnable after the first delay,
        // so a short click moves exactly one row.
        ScrollBottom.addListener(SWT.MouseDown, new Listener() {

            @Override
            public void handleEvent(Event e) {
                final Point origin = _scrolledComposite.getOrigin();
                origin.y = origin.y + getButtonHeight();
                _scrolledComposite.setOrigin(origin);
                Display.getCurrent().timerExec(SCROLL_INTERVAL, scrollDown);
            }
        });

        ScrollBottom.addListener(SWT.MouseUp, new Listener() {

            @Override
            public void handleEvent(Event e) {
                if (e.type == SWT.MouseUp) {
                    // timerExec with a negative delay cancels the pending scrollDown run, which
                    // stops the repetition.
                    Display.getCurrent().timerExec(-1, scrollDown);
                }
            }
        });

        // A single-step scroll for Selection events on the bottom composite, with no repetition.
        ScrollBottom.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event e) {
                final Point origin = _scrolledComposite.getOrigin();
                origin.y = origin.y + getButtonHeight();
                _scrolledComposite.setOrigin(origin);
            }
        });

        // auto scroll up our selection when the users press down our arrow
        final Runnable scrollUp = new Runnable() {

            @Override
            public void run() {
                final Point origin = _scrolledComposite.getOrigin();
                origin.y = origin.y - getButtonHeight();
                _scrolledComposite.setOrigin(origin);
                Display.getCurrent().timerExec(SCROLL_INTERVAL, this);
            }
        };
        up_arrow.addListener(SWT.MouseDown, new Listener() {

            @Override
            public void handleEvent(Event e) {
                final Point origin = _scrolledComposite.getOrigin();
                origin.y = origin.y - getButtonHeight();
                _scrolledComposite.setOrigin(origin);
                Display.getCurrent().timerExec(SCROLL_INTERVAL, scrollUp);
            }
        });
        up_arrow.addListener(SWT.MouseUp, new Listener() {

            @Override
            public void handleEvent(Event e) {
                if (e.type == SWT.MouseUp) {
                    Display.getCurrent().timerExec(-1, scrollUp);
                }
            }
        });

        up_arrow.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event e) {
                final Point origin = _scrolledComposite.getOrigin();
                origin.y = origin.y - getButtonHeight();
                _scrolledComposite.setOrigin(origin);
            }
        });
        // Mouse events reach the label under the pointer, not its parent composite. The parents'
        // press and release listeners are therefore copied onto the arrow labels, so clicks on the
        // images also scroll. Selection listeners are not copied.
        for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
            for (Listener l : up_arrow.getListeners(type)) {
                up.addListener(type, l);
            }
            for (Listener l : ScrollBottom.getListeners(type)) {
                down.addListener(type, l);
            }
        }
        // The minimum size is the packed list's preferred size, so the content scrolls once the
        // visible area is shorter than all the rows. Keeping the bars "always shown" and then
        // hiding the vertical one leaves the arrows, keyboard focus and the activate listener as
        // the only ways to scroll.
        _scrolledComposite.setContent(_filterComposite);
        _scrolledComposite.setExpandHorizontal(true);
        _scrolledComposite.setExpandVertical(true);
        _scrolledComposite.setMinSize(_filterComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        _scrolledComposite.setAlwaysShowScrollBars(true);
        _scrolledComposite.getVerticalBar().setVisible(false);
        // apply CSS
        _scrolledComposite.setData("class", "filterBackground");
        _filterComposite.setData("class", "filterBackground");
        this.setData("class", "borderComp");
        addPaintListener(new PaintListener() {

            public void paintControl(final PaintEvent e) {
                final GC gc = e.gc;
                ((Composite) e.getSource()).getBounds();
                final Color c = new Color(gc.getDevice(), 128, 144, 160);
                gc.setForeground(c);
                c.dispose();
            }
        });
    }

    /**
     * Every button gets the same size hints, measured from the "All" prompt in a bold system font
     * 4 points larger. The width is the text width plus 5 px, and the height is the text height.
     * The font and GC exist only for this measurement and are disposed here. The font is not
     * applied to the button.
     */
    private void createLayout(final SButton filterButton) {
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
        GC gc = new GC(this);
        FontData[] fontData = Display.getCurrent().getSystemFont().getFontData();

        // Increase the size and change style
        for (int i = 0; i < fontData.length; i++) {
            fontData[i].setStyle(SWT.BOLD);
            // FontData heights are in points, so each font entry grows by 4 points.
            fontData[i].setHeight(fontData[i].getHeight() + 4);
        }
        Font font = new Font(this.getDisplay(), fontData);

        gc.setFont(font);
        gridData.widthHint = gc.textExtent(Messages.prompt_all).x + 5;
        gridData.heightHint = gc.textExtent(Messages.prompt_all).y;
        // FILL replaces the centre alignment given in the constructor. The width hint still sets
        // the preferred width.
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = SWT.CENTER;
        font.dispose();
        gc.dispose();
        filterButton.setLayoutData(gridData);
    }

    /**
     * Row pitch used by the arrow scrolling: the All button's height plus the 1 px bottom margin
     * of its container. Letter rows use the same hints and margin, so one step moves one row.
     */
    protected int getButtonHeight() {
        return _allButton.getBounds().height + 1;
    }

    /**
     * Makes the vertical bar visible before measuring it, because its size is read from the bar
     * itself. createContent hides it again later.
     */
    private int getScrollbarWidth() {
        _scrolledComposite.getVerticalBar().setVisible(true);
        return _scrolledComposite.getVerticalBar().getSize().x;
    }

    /**
     * Splits the localized filter list on commas. Each piece becomes one button, and the whole
     * piece is the value passed to showEntries.
     */
    public String[] getFilter() {
        return Messages.filterCharacters.split(","); //$NON-NLS-1$
    }

    // Loads an image from the plug-in
    private Image getImage(final String relativePath) {
        return PhoneBookActivator.getDefault().getImage(
                relativePath);
    }

    /**
     * Releases the background color after the superclass dispose. The isDisposed check stops a
     * double dispose if the dispose listener has already freed it.
     */
    @Override
    public void dispose() {
        super.dispose();
        // Dispose of the background color
        if (_backgroundColor != null && !_backgroundColor.isDisposed()) {
            _backgroundColor.dispose();
        }
    }
}
