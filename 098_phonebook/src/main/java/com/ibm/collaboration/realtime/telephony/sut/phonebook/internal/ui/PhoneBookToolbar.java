/*
 * Builds the phone book's top strip: a three-column grid with a spacer label, a tool bar holding
 * new, delete and call-options items, and a search box with a magnifier label. Item presses are
 * routed into the shared PhoneBookWindowEx, which owns the editor and the viewer. The drop-down
 * items open pop-up menus that are built again on each press. Enter in the search box and a press
 * on the magnifier run the same search, treating the gray prompt text as an empty query. refresh()
 * and setEnabled() keep item enablement in step with the viewer's selection and the editor's
 * state, and a static buttonSize is shared by every toolbar instance.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.swt.swidgets.SComposite;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.collaboration.realtime.telephony.ui.widgets.SToolbarStyleService;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class creates the toolbar area at the top of the window
 * 
 */
@SuppressWarnings("deprecation")
public class PhoneBookToolbar extends SComposite
{
    /**
     * The window is fetched once, when the field initializers run during construction, so
     * getWindow() must already return the window before a toolbar is built; every listener below
     * uses this reference.
     */
    private final PhoneBookWindowEx _window = PhoneBookWindowEx.getWindow();

    private final SToolBar _mainToolBar;
    private final SComposite _searchToolBar;

    private final SToolItem _newItem;
    private final SToolItem _deleteItem;
    private final SToolItem _callOptions;

    private final Text _searchForText;
    private final Label _searchButton;
    /**
     * Static, so it is shared by all toolbars: the first toolbar built records its search button's
     * natural size here, and later toolbars or setButtonSize reuse its height. Null until then.
     */
    private static Point buttonSize;

    static final String IMAGE_DELETE = "images/oneUI/ST9_trash.png";
    static final String IMAGE_DELETE_DIS = "images/oneUI/ST9_trash_d.png";
    static final String IMAGE_IMPORT = "images/tb_18_import_n.png";
    static final String IMAGE_NEW = "images/oneUI/ST9_new.png";
    static final String IMAGE_NEW_DIS = "images/oneUI/ST9_new_d.png";
    static final String IMAGE_CALL_OPTIONS = "images/oneUI/ST_call.png";
    static final String IMAGE_CALL_OPTIONS_DIS = "images/oneUI/ST9_call_d.png";
    static final String DIALPAD = "images/dialpad.png";
    static final String CALLINVITE = "images/createInvite.png";
    static final String IMAGE_MENU_ARROW = "images/Menu_Arrow_Hover.png";
    static final String IMAGE_SEARCH = "images/oneUI/ST_mag.png";

    /**
     * _grayColor marks the search prompt and _blackColor marks real input; addMyFocusListener
     * switches between them. Both are display system colors, not colors created here.
     */
    private final Color _grayColor = Display.getCurrent().getSystemColor(17);
    private final Color _blackColor = Display.getCurrent().getSystemColor(21);

    private SToolItem _newOptions;

    /**
     * Constructor creates the toolbar items
     * 
     * @param parent
     */
    public PhoneBookToolbar(SComposite parent)
    {
        super(parent, SWT.NONE);
        GridLayout _gl = new GridLayout(3, false);
        _gl.marginWidth = 0;
        _gl.marginHeight = 0;
        _gl.horizontalSpacing = 0;
        _gl.verticalSpacing = 0;
        this.setLayout(_gl);
        GridData topGridData = new GridData();
        topGridData.horizontalAlignment = SWT.LEFT;
        topGridData.grabExcessVerticalSpace = true;
        topGridData.heightHint = 30;
        this.setLayoutData(topGridData);

        // left 0
        final Label separator = new Label(this, SWT.NONE);
        // This composite's layout data is replaced by gd1 below, so topGridData, with its 30-pixel
        // height hint, ends up applying only to this spacer label.
        separator.setLayoutData(topGridData);
        // A one-space spacer on Mac and two spaces elsewhere fill the first grid column, because
        // the grid itself has no margins or spacing.
        separator.setText(OSUtils.isMac() ? " " : "  "); //$NON-NLS-1$//$NON-NLS-2$
        separator.setBackground(Display.getCurrent().getSystemColor(2));

        // center 1
        GridData gd1 = new GridData();
        gd1.horizontalAlignment = SWT.FILL;
        gd1.grabExcessHorizontalSpace = true;
        // Replaces the layout data set from topGridData, so the composite as a whole fills and
        // grabs horizontal space in its parent.
        this.setLayoutData(gd1);

        _mainToolBar = new SToolBar(this, SWT.NONE);

        GridLayout gl1 = new GridLayout();
        gl1.horizontalSpacing = 0;
        gl1.verticalSpacing = 0;
        gl1.marginWidth = 0;

        _mainToolBar.setLayout(gl1);

        GridData gd2 = new GridData();
        gd2.grabExcessHorizontalSpace = true;
        gd2.horizontalAlignment = SWT.FILL;
        gd2.verticalAlignment = SWT.FILL;
        gd2.heightHint = 25;
        
        _mainToolBar.setLayoutData(gd2);

        // The main toolbar reports an empty help string to accessibility clients.
        _mainToolBar.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
            public void getHelp(AccessibleEvent ae)
            {
                ae.result = ""; //$NON-NLS-1$
            }
        });

        _searchToolBar = new SComposite(this, SWT.NONE);
        _searchToolBar.setData("class", "phonebook"); //$NON-NLS-1$//$NON-NLS-2$
        GridLayout gl = new GridLayout(2, false);

        gl.horizontalSpacing = 6;
        gl.verticalSpacing = 0;
        _searchToolBar.setLayout(gl);

        GridData gd3 = new GridData();
        gd3.grabExcessHorizontalSpace = false;
        gd3.horizontalAlignment = SWT.FILL;
        gd3.verticalAlignment = SWT.FILL;
        gd3.heightHint = 25;
        
        _searchToolBar.setLayoutData(gd3);

        _newItem = new SToolItem(_mainToolBar, SWT.DROP_DOWN);
        _newItem.setImage(PhoneBookUtil.getImage(IMAGE_NEW));
        _newItem.setDisabledImage(PhoneBookUtil.getImage(IMAGE_NEW_DIS));
        _newItem.setToolTipText(Messages.tooltip_create_new_entry);
        _newItem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // An SWT drop-down item reports SWT.ARROW for a press on its arrow and 0 for a
                // press on its body, so both open the options menu. Only another detail value goes
                // straight to the same path as the menu's first entry, editor index 0.
                if (e.detail == SWT.ARROW || e.detail == 0)
                {
                    createNewOptions();
                }
                else
                {
                    checkEditorBeforeCreateNewEntry();
                    _window.getEditor().enableCorrespondingEditor(0);
                }
            }
        });

        _deleteItem = new SToolItem(_mainToolBar, SWT.PUSH);
        _deleteItem.setImage(PhoneBookUtil.getImage(IMAGE_DELETE));
        _deleteItem.setDisabledImage(PhoneBookUtil.getImage(IMAGE_DELETE_DIS));
        _deleteItem.setToolTipText(Messages.tooltip_delete_entry);
        _deleteItem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Deletion is delegated to the window, which acts on the table selection;
                // refresh() keeps this item disabled while no contact is selected.
                _window.deleteSelectedEntries();
            }

        });

        _callOptions = new SToolItem(_mainToolBar, SWT.DROP_DOWN);
        _callOptions.setImage(PhoneBookUtil.getImage(IMAGE_CALL_OPTIONS));
        _callOptions.setDisabledImage(PhoneBookUtil.getImage(IMAGE_CALL_OPTIONS_DIS));
        _callOptions.setToolTipText(Messages.tooltip_call_options);
        _callOptions.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Uses the same detail test as the new item: the arrow or a body press opens the
                // call menu, and any other detail calls the selected contact directly.
                if (e.detail == SWT.ARROW || e.detail == 0)
                {
                    createCallOptionsMenu();
                }
                else
                {
                    _window.getViewer().callPhoneBookContact();
                }
            }
        });

        _searchForText = new Text(_searchToolBar, SWT.BORDER);
        // The box starts out showing the prompt in gray. Because the prompt sits in the field as
        // real text, the search handlers must filter it out before querying.
        _searchForText.setText(Messages.text_search);
        _searchForText.setForeground(_grayColor);

        addMyFocusListener(_searchForText, Messages.text_search);

        _searchForText.addSelectionListener(new SelectionAdapter()
        {
            // Fires on Enter. The untouched prompt is mapped to an empty query, and the first row
            // is selected after showEntries has run.
            public void widgetDefaultSelected(SelectionEvent e)
            {
                String searchText = _searchForText.getText();
                if (searchText.equals(Messages.text_search))
                {
                    searchText = ""; //$NON-NLS-1$
                }

                _window.showEntries(searchText, false);
                _window.setFirstRowSelected();
            }
        });

        _searchForText.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
            public void getName(AccessibleEvent ae)
            {
                // Strips every "&" so the mnemonic markers in the prompt are not read out as part
                // of the field's accessible name.
                ae.result = Messages.prompt_search.replaceAll("&", ""); //$NON-NLS-1$//$NON-NLS-2$
            }
        });

        GridData gridData2 = new GridData(SWT.FILL);
        GC gc = new GC(this);
        // The field is at least 200 pixels wide and wider only if the prompt needs it: a prompt
        // measuring 150 px gives 200, and one measuring 240 px gives 240. The GC is disposed right
        // after measuring because it holds a native resource.
        gridData2.widthHint = Math.max(gc.textExtent(Messages.text_search).x, 200);
        gc.dispose();
        gridData2.verticalAlignment = GridData.FILL;
        _searchForText.setLayoutData(gridData2);

        _searchButton = new Label(_searchToolBar, SWT.CENTER);
        _searchButton.setToolTipText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.search_in_phonebook);
        _searchButton.setImage(PhoneBookUtil.getImage(IMAGE_SEARCH));
        _searchButton.setAlignment(SWT.CENTER);

        _searchButton.addMouseListener(new MouseListener()
        {

            public void mouseDoubleClick(MouseEvent e)
            {
                
            }

            // Search runs on mouse press and mirrors the Enter handler, including the
            // prompt-to-empty mapping; double-click and release do nothing.
            public void mouseDown(MouseEvent e)
            {
                String searchText = _searchForText.getText();
                if (searchText.equals(Messages.text_search))
                {
                    searchText = ""; //$NON-NLS-1$
                }

                _window.showEntries(searchText, false);
                _window.setFirstRowSelected();
                
            }

            public void mouseUp(MouseEvent e)
            {
                
            }
            
        });

        GridData rightButtonData = new GridData(SWT.FILL);
        rightButtonData.grabExcessHorizontalSpace = false;
        // The width is the icon width plus 15 pixels of padding, so a 16-pixel icon gives a
        // 31-pixel cell.
        rightButtonData.widthHint = PhoneBookUtil.getImage(IMAGE_SEARCH).getBounds().width + 15;
        _searchButton.setLayoutData(rightButtonData);
        _searchButton.setSize(_searchButton.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // The first toolbar built stores its button's natural size in the static field. Later
        // toolbars force their search button height to that stored height, and only the height is
        // reused.
        if (buttonSize != null)
        {
            rightButtonData.heightHint = buttonSize.y;
        }
        else
        {
            buttonSize = _searchButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        }

        this.setForeground(_mainToolBar.getForeground());

        // Overwrites the "phonebook" value set when the composite was created, so "sToolBar" is
        // the value left on this key after construction.
        _searchToolBar.setData("class", "sToolBar");
        com.ibm.collaboration.realtime.telephony.ui.widgets.SToolbarStyleService.styleRoomToolbar(_mainToolBar);
        // Set after styleRoomToolbar, so this system color is the background left on the toolbar.
        _mainToolBar.setBackground(Display.getDefault().getSystemColor(2));

        // Sizes the composite to its preferred size once all its children exist.
        this.setSize(this.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        _searchToolBar.addPaintListener(new PaintListener()
        {
            public void paintControl(final PaintEvent e)
            {
                final GC gc = e.gc;
                // The color is created on each paint and disposed before the handler returns,
                // because each Color holds a native resource.
                final Color darkGreyColor = new Color(gc.getDevice(), 0x80, 0x90, 0xa0);
                gc.setForeground(darkGreyColor);
                final SComposite comp = (SComposite) e.getSource();
                comp.getBounds();
               
                darkGreyColor.dispose();
            }
        });
    }


    /**
     * Gives a Text placeholder behaviour. On focus gain, if the field shows exactly matchMe, it is
     * emptied and turned black. On focus loss, if only whitespace is left, matchMe is put back in
     * gray. Typed text that happens to equal matchMe is treated as the placeholder too.
     */
    private void addMyFocusListener(final Text text, final String matchMe)
    {
        text.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent fe)
            {
                if (text.getText().equals(matchMe))
                {
                    text.setText(""); //$NON-NLS-1$
                    text.setForeground(_blackColor);
                }
            }

            public void focusLost(FocusEvent fe)
            {
                if (text.getText().trim().length() == 0)
                {
                    text.setText(matchMe);
                    text.setForeground(_grayColor);
                }
            }
        });
    }

    /**
     * This method creates a menu that allows the user to create a new entry
     */
    private void createNewOptions()
    {
        // create new menu
        final Menu newMenu = new Menu(getShell(), SWT.POP_UP);

        // A new pop-up menu is built on the shell each time. Both entries run the unsaved-changes
        // check first, then open the editor with the index matching their text: 0 for a phone
        // contact, 1 for a conference number.
        final MenuItem newContact = new MenuItem(newMenu, SWT.PUSH);
        newContact.setText(Messages.toolitem_phone_contact);
        final MenuItem conferenceNumber = new MenuItem(newMenu, SWT.PUSH);
        conferenceNumber.setText(Messages.toolitem_conference_number);

        // Listeners ******
        newContact.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                checkEditorBeforeCreateNewEntry();
                _window.getEditor().enableCorrespondingEditor(0);
             }
        });
        
        conferenceNumber.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                checkEditorBeforeCreateNewEntry();
                _window.getEditor().enableCorrespondingEditor(1);
            }
        });

        newMenu.addListener(SWT.Hide, new Listener()
        {
            public void handleEvent(final Event event)
            {
            }
        });

        // set the create menu position
        Rectangle rect = _newItem.getBounds();
        // The menu drops from the item's bottom-left corner. Bounds are relative to the toolbar,
        // so an item at x 24 with height 22 gives the point (24, 22), which toDisplay turns into
        // screen coordinates for setLocation.
        Point pt = new Point(rect.x, rect.y + rect.height);
        pt = _mainToolBar.toDisplay(pt);
        newMenu.setLocation(pt.x, pt.y);
        newMenu.setVisible(true);
    }

    /**
     * Create call options popup menu
     */
    private void createCallOptionsMenu()
    {
        // create menu
        final Menu menu = new Menu(getShell(), SWT.POP_UP);

        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(Messages.toolitem_callContact);
        MenuItem item2 = new MenuItem(menu, SWT.PUSH);
        item2.setText(Messages.toolitem_callNumber);
        MenuItem item3 = new MenuItem(menu, SWT.PUSH);
        item3.setText(Messages.toolitem_callInvite);

        // The call-contact entry is enabled only when the viewer has a selected entry; the
        // call-number and invitation entries stay enabled either way.
        if (_window.getViewer().getSelectedEntry() != null)
        {
            item.setEnabled(true);
        }
        else
        {
            item.setEnabled(false);
        }

        // add listeners
        item.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                _window.getViewer().callPhoneBookContact();
               
            }
        });
        item2.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                _window.getDialPad();
            }
        });
        
        item3.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                _window.getViewer().createCallInvitation();
            }
        });

        final Rectangle rect = _callOptions.getBounds();
        Point pt = new Point(rect.x, rect.y + rect.height);
        pt = _mainToolBar.toDisplay(pt);
        menu.setLocation(pt.x, pt.y);
        menu.setVisible(true);
    }

    /**
     * Check whether if the editor is dirty and creates a new contact
     */
    public void checkEditorBeforeCreateNewEntry()
    {
        // A dirty editor prompts the user. Answering yes saves the phone book and creates no new
        // entry in this call. Answering no creates the entry, clears the dirty flag and expands a
        // collapsed edit area. A clean editor goes straight to creating the entry and expanding
        // the edit area.
        if (PhoneBookEntryEditor.isDirty())
        {
            if (MessageDialog.openQuestion(null, Messages.editor_dirty, Messages.question_save_changes))
            {
                _window.getEditor().savePhoneBook();
            }
            else
            {
                newEntry();
                PhoneBookEntryEditor.setDirtyFalse();
                if (_window.getEditAreaCollapsed())
                    _window.setEditAreaCollapsed(false);
            }
        }
        else
        {
            newEntry();
            if (_window.getEditAreaCollapsed())
                _window.setEditAreaCollapsed(false);
        }
        
        // Runs on every path, including after a save: if the editor now holds a new entry, the
        // table selection is cleared.
        if (_window.getEditor().isNewEntry())
        {
            _window.getViewer().getTable().deselectAll();
        }
    }

    private void newEntry()
    {
        // PhoneBookEntryEditor's modifiers are off only while the window creates the entry; the
        // true/false pair must stay balanced around that call.
        PhoneBookEntryEditor.setDisableModifiers(true);
        _window.createNewEntry();
        PhoneBookEntryEditor.setDisableModifiers(false);
    }

    /**
     * Force the focus to the main toolbar
     * 
     * @return true if the focus was successfully forced
     */
    public boolean forceFocus()
    {
        // Focus goes to the main toolbar rather than this composite, and the toolbar's result is
        // returned.
        return _mainToolBar.forceFocus();
    }

    /**
     * Get the new toolitem
     * 
     * @return new toolitem
     */
    public SToolItem getNewItem()
    {
        return _newItem;
    }

    /**
     * Get the delete toolitem
     * 
     * @return delete toolitem
     */
    public SToolItem getDeleteItem()
    {
        return _deleteItem;
    }

    /**
     * @return newOptions
     */
    public SToolItem getNewOptions()
    {
        return _newOptions;
    }

    /**
     * @return the search Button
     */
    public Label getSearchButton()
    {
        return _searchButton;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Every tool item follows the flag, but the search composite is always enabled, so
        // searching stays available while the other items are disabled.
        super.setEnabled(enabled);
        _mainToolBar.setEnabled(enabled);
        
        _newItem.setEnabled(enabled);
        _deleteItem.setEnabled(enabled);
        _callOptions.setEnabled(enabled);
        
        _searchToolBar.setEnabled(true);       
    }

    /**
     * Refresh the enablement of the toolbar items
     */
    public void refresh()
    {
        final PhoneBookViewerEx viewer = _window.getViewer();
        try
        {
            // Delete is enabled only when at least one contact is selected. New is disabled while
            // the editor holds a new entry, and keeps its state if there is no editor. An
            // SWTException thrown during these checks is swallowed, leaving any items not yet
            // updated unchanged.
            if (viewer.getSelectedContacts().length > 0)
            {
                _deleteItem.setEnabled(true);
            }
            else
            {
                _deleteItem.setEnabled(false);
            }

            if (_window.getEditor() != null)
            {
                if (_window.getEditor().isNewEntry())
                {
                    _newItem.setEnabled(false);
                }
                else
                {
                    _newItem.setEnabled(true);
                }
            }
        }
        catch (final SWTException swte)
        {
        }
    }

    /**
     * @return the default button size
     */
    public static Point getButtonSize()
    {
        // Returns null until a toolbar has been built or setButtonSize has been called.
        return buttonSize;
    }

    /**
     * Sets the given size as the default buttonSize and sets the search button heightHint to this. Also
     * does layout(true, true);
     * 
     * @param newSize
     */
    public void setButtonSize(Point newSize)
    {
        // newSize must be non-null, because its height is read right after it is stored. The
        // shared size changes for all toolbars, but only this toolbar's search button gets the new
        // height. layout(true, true) then re-lays out all descendants so the change takes effect.
        setDefaultSize(newSize);
        GridData gridData = (GridData) _searchButton.getLayoutData();
        gridData.heightHint = buttonSize.y;
        this.layout(true, true);
    }

    private void setDefaultSize(Point b)
    {
        PhoneBookToolbar.buttonSize = b;
    }

}
