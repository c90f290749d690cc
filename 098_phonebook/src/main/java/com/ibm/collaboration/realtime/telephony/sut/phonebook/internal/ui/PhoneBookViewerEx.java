/*
 * Shows the phone book's stored contacts in an STable inside the phone book window, with
 * context-menu, keyboard and accessibility handling. createContent builds the table and its
 * listeners, then a CSICollectionModel holding the contact list. It feeds that model to a
 * PhoneBookViewer through a wrapped PhoneBookContentProvider and a label provider driven by a
 * FolderDesign of columns, and registers with ContactsMgr for changes. Manager events arrive
 * through propertyChange and handleContactStorageEvent, which swap the model's object and refresh
 * the viewer. Delete, call, copy and screen-reader code read the selected rows, taking the Contact
 * from each DocumentSummary's ContactDocumentKey.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactStorageEvent;
import com.ibm.collaboration.realtime.contacts.storage.ContactStorageListener;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.status.TelephonyStatusProvider;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ContactDocumentKey;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.PhoneBookContentProvider;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.PhoneBookLabelProvider;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.PhoneBookViewerFilter;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.csi.types.Color;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.csi.types.DocumentSummaryColumn;
import com.ibm.csi.types.FolderDesign;
import com.ibm.csi.types.FolderDesignColumn;
import com.ibm.csi.types.RowSpacing;
import com.ibm.rcp.csiviews.providers.CSICollectionModel;
import com.ibm.rcp.jface.viewers.CollectionContentProvider;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableItem;
import com.ibm.rcp.swt.swidgets.table.STableRow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The table of the phone book that is presented in the phone book window and shows contact information in columns.
 */

public class PhoneBookViewerEx extends Composite implements PropertyChangeListener, ContactStorageListener {
    /**
     * One logger is shared by the whole package because it is named after the package rather than
     * the class.
     */
    private static final Logger _logger = Logger.getLogger(PhoneBookViewerEx.class.getPackage().getName());

    /**
     * Column identifiers: initAccessible compares column aliases against ID_NAME, and it uses
     * ID_SHOW_IN_CONTACTS to fetch that column directly; createFolderDesign looks up its columns
     * by these keys.
     */
    public static final String ID_STATUS_ICON = "status_icon"; //$NON-NLS-1$
    public static final String ID_NAME = "Name"; //$NON-NLS-1$
    public static final String ID_COMPANY = "Company"; //$NON-NLS-1$
    public static final String ID_CALL_ICON = "call_icon"; //$NON-NLS-1$
    public static final String ID_PHONE_NUMBERS = "phone_numbers"; //$NON-NLS-1$
    public static final String ID_SHOW_IN_CONTACTS = "show_in_contacts"; //$NON-NLS-1$

    public static final String ICON_ASCENDING = "images/unofficialUpArrow_phonebook.png"; //$NON-NLS-1$
    public static final String ICON_DESCENDING = "images/unofficialDownArrow_phonebook.png"; //$NON-NLS-1$

    private static final String VIDEO = "images/Video_18x18.png"; //$NON-NLS-1$

    /**
     * vCard 2.1 text with MessageFormat-style placeholders: the name goes into N, the organization
     * into ORG, and {2} takes the concatenated TEL lines. Every line ends in CRLF, as vCard
     * requires.
     */
    static final String VCARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:{0}\r\nORG:{1}\r\n{2}END:VCARD\r\n";
    /**
     * One vCard telephone line per number, with {0} as the number's type parameter and {1} as the
     * number, ending in CRLF so several can be joined into the {2} slot of VCARD.
     */
    static final String TEL = "TEL;{0}:{1}\r\n";

    private STable _table;
    private final PhoneBookWindowEx _window;
    private PhoneBookViewer _tableViewer;
    /**
     * Wrapped by a CollectionContentProvider in createContent. deleteSelectedEntry replaces it
     * with the provider from PhoneBookUtil, and getSelectedElement reads elements through
     * whichever instance is current.
     */
    private PhoneBookContentProvider _contentProvider;
    private PhoneBookLabelProvider _labelProvider;
    private PhoneBookViewerFilter _viewerFilter;
    private final ContactsMgr _manager;
    private FolderDesignColumn _companyCol;
    private FolderDesignColumn _nameCol;
    /**
     * _videoCallItem stays null unless video calling is allowed when the menu is built, so every
     * use of it checks for null first.
     */
    private MenuItem _deleteItem, _callItem, _videoCallItem, _copyItem;

    /**
     * Gates the copy, delete and call menu items and the row selectability set in
     * setContentEnabled.
     */
    private boolean isContentEnabled = true;
    /**
     * Held true here and passed to ServiceProviderUtil.isTelephonyAvailable each time the context
     * menu opens.
     */
    private boolean excludeSUTLite = true;

    /**
     * Single model shared by the viewer, content provider and label provider; updates replace its
     * object and re-input or refresh the viewer rather than building a new model.
     */
    private CSICollectionModel model;
    private FolderDesign _folderDesign;

    /**
     * Null until createContextMenu runs; the Shift+F10 handler checks for null before showing it.
     */
    private Menu menu = null;

    /**
     * The window and manager are set before createContent because the content code reads _manager
     * to fill the model and registers listeners on it.
     */
    PhoneBookViewerEx(Composite parent) {
        super(parent, SWT.NONE);
        _window = PhoneBookWindowEx.getWindow();
        _manager = ContactsMgr.getInstance();
        createContent();
    }

    /**
     * Updates the table with new contact information on the display thread.
     * Disables the phone book when the local telephony person's status is 0 and FPCC is not enabled.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // The update is posted with asyncExec, so the widget work runs later on the display thread
        // whichever thread fired the event; the event is captured as final for the Runnable.
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The new value replaces the model's object and is re-input only once a content
                // provider exists; the refresh below runs either way.
                if (_tableViewer.getContentProvider() != null) {
                    model.setObject(event.getNewValue());
                    _tableViewer.setInput(model);
                }

                _tableViewer.refresh();

                // When the local telephony person has status 0 and FPCC is not enabled, the whole
                // phone book window is disabled after the refresh.
                if (PhoneBookUtil.getTelephonyLocalPerson().getStatus() == 0
                        && !CommunityAdapter.isFPCCEnabled()) {
                    PhoneBookWindowEx.getWindow().setPhoneBookEnabled(false);
                }
            }
        });
    }

    /**
     * Returns whether the table is enabled or disabled.
     * @return true if the table is enabled, false otherwise.
     */
    public boolean isContentEnabled() {
        return isContentEnabled;
    }

    /**
     * Sets whether the table is enabled and updates the table properties accordingly.
     * @param isContentEnabled true if the table is to be enabled, false otherwise.
     */
    public void setContentEnabled(boolean isContentEnabled) {
        this.isContentEnabled = isContentEnabled;
        // Disabling first deselects everything so that no row stays selected once all rows are
        // made unselectable; enabling restores the header and selectability but does not reselect.
        if (!isContentEnabled) {
            _table.deselectAll();
            _table.getHeader().setEnabled(false);
            for (int i = 0; i < _table.getItems().length; i++) {
                _table.getItems()[i].setSelectable(false);
            }
        } else {
            _table.getHeader().setEnabled(true);
            for (int i = 0; i < _table.getItems().length; i++) {
                _table.getItems()[i].setSelectable(true);
            }
        }
    }

    /**
     * Gets the table.
     * @return A reference to the table.
     */
    public STable getTable() {
        return _table;
    }

    /**
     * Gets the table viewer for the table.
     * @return A reference to the table viewer.
     */
    public PhoneBookViewer getTableViewer() {
        return _tableViewer;
    }

    /**
     * Resets the filter and displays all stored contacts in the table.
     */
    public void showAllEntries() {
        // The filter is reset before the model is reloaded, and checkSort runs before refresh so
        // the refreshed rows already follow the current sort.
        _viewerFilter.showAllEntries();
        model.setObject(_manager.getAllContacts());
        _tableViewer.checkSort();
        _tableViewer.refresh();
    }

    /**
     * Filters the table to the stored contacts which match the specified input.
     * @param inputText The specified input text for searching names in the table.
     * @param firstNameOnly Whether the filter matches first names only.
     */
    public void showEntries(String inputText, boolean firstNameOnly) {
        _viewerFilter.showEntries(inputText);
        // The first-name-only flag is set after the search text but before refresh, so the single
        // refresh applies both settings.
        model.setObject(_manager.getAllContacts());
        _viewerFilter.setFirstNameOnlyFilter(firstNameOnly);
        _tableViewer.checkSort();
        _tableViewer.refresh();
    }

    /**
     * Gets the selected contact.
     * @return The selected contact object or null if no contact row is selected in the table.
     */
    public Contact getSelectedEntry() {
        // The selection is scanned in order and the first row whose data is a DocumentSummary
        // wins; rows holding other data are skipped. For a selection of a PhoneNumber row followed
        // by a contact row, the second row's contact is returned. The document key must be a
        // ContactDocumentKey.
        STableItem[] selections = _table.getSelection();
        DocumentSummary contactsSummary = null;
        for (int i = 0; i < selections.length; i++) {
            Object rowData = ((STableRow) selections[i]).getData();
            if (rowData instanceof DocumentSummary) {
                contactsSummary = (DocumentSummary) rowData;
                return ((ContactDocumentKey) contactsSummary.getDocumentKey()).getContact();
            }
        }
        return null;
    }

    /**
     * Gets the number of rows selected in the table.
     * @return The number of rows selected.
     */
    public int getNumberOfRowsSelected() {
        return _table.getSelection().length;
    }

    /**
     * Deletes the selected contacts or phone numbers, if any, and selects a neighbouring row.
     */
    public void deleteSelectedEntry() {
        // The selection index is captured before anything is removed, so neighbour selection below
        // is based on the row position the user had selected.
        STableItem[] selections = _table.getSelection();
        int index = _table.getSelectionIndex();

        DocumentSummary summary = null;
        DocumentSummary newSUMContact = null;

        for (int i = 0; i < selections.length; i++) {
            Object rowData = ((STableRow) selections[i]).getData();

            if (rowData instanceof DocumentSummary) {
                summary = (DocumentSummary) rowData;
                Contact contactToDelete = PhoneBookUtil.getContact(summary);
                // An empty column 1 marks the row as a single phone number. The number is parsed
                // from column 3 and removed from its contact, and the editor keeps showing that
                // contact. Otherwise the whole contact is removed and the editor is cleared.
                if (PhoneBookUtil.getColumnValue(summary, 1).length() == 0) {
                    PhoneNumber pn = PhoneBookUtil.populatePhoneNumber(PhoneBookUtil
                            .getColumnValue(summary, 3));
                    _manager.removePhoneNumber(contactToDelete, pn);
                    PhoneBookWindowEx.getWindow().getEditor().setEntry(contactToDelete);
                } else {
                    _manager.removeContact(contactToDelete);
                    PhoneBookWindowEx.getWindow().getEditor().setEntry(null);
                }
            }
            // Rows whose data is a PhoneNumber get their owning contact from the manager, which is
            // then shown in the editor after the number is removed.
            if (rowData instanceof PhoneNumber) {
                PhoneNumber pn = (PhoneNumber) rowData;
                Contact c = _manager.getContactForNumber(pn);
                _manager.removePhoneNumber(c, pn);
                PhoneBookWindowEx.getWindow().getEditor().setEntry(c);
            }
        }
        //pick up the next element and select
        if (_manager.getAllContacts().size() > 0) {//if size is not 0
            STableItem[] itemsNext = _table.getItems();
            //get the table item count and check your index   
            if (index >= 0 && index < itemsNext.length - 1) { //picks up the next one                                                                                                                   
                newSUMContact = ((DocumentSummary) itemsNext[index + 1].getData());
            } else if (index > 0) { //picks up the previous one, index == length -1
                newSUMContact = ((DocumentSummary) itemsNext[index - 1].getData());
            }
            if (newSUMContact != null) {
                newSUMContact.setSelected(true);
                getTableViewer().setSelection(new StructuredSelection(newSUMContact), true);
                // The field is switched to the content provider held by PhoneBookUtil, and the old
                // index is recorded on it before the refresh below runs.
                _contentProvider = PhoneBookUtil.getPhoneBookContentProvider();
                _contentProvider.setIndexToSelect(index);

            }
        }

        getTableViewer().refresh();
        // Focus is returned to the table after the refresh, so keyboard handling continues on it.
        _table.forceFocus();
    }

    /**
     * Gets the selected element.
     * @return a reference to the selected object.
     */
    public Object getSelectedElement() {
        // The selection index is used directly as a position in the content provider's elements
        // for the current input. This relies on table row order matching element order; a
        // selection index of -1 returns null.
        int index = _table.getSelectionIndex();
        if (index == -1)
            return null; // nothing selected

        Object[] children = _contentProvider.getElements(_tableViewer.getInput());
        return children[index];
    }

    /**
     * Order matters: the table and its listeners come first. Then the model is filled, the
     * providers are attached and input is set. Finally the manager listeners, context menu and
     * accessibility name provider are added.
     */
    protected void createContent() {
        Display display = Display.getCurrent();
        setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        setLayout(new FillLayout());
        // The GridData applies when this composite sits in a grid-laid-out parent; the FillLayout
        // set above makes the single table fill this composite.
        GridData _tableData = new GridData(GridData.FILL_BOTH);
        _tableData.grabExcessVerticalSpace = true;
        setLayoutData(_tableData);

        // SWT.MULTI allows several selected rows, which is why the selection readers loop over
        // every selected item.
        _table = new STable(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        _table.setHeaderVisible(true);

        //enable focus border for accessibility
        _table.setShowFocusBorder(true);

        //draw border around selected rows
        _table.setSelectionMarginBorderVisible(true);

        _table.setFont(Display.getCurrent().getSystemFont());
        _table.setLineStyle(5);
        _table.setCellPaddingBottom(5);
        _table.setCellPaddingTop(5);
        _table.setCellPaddingRight(2);
        _table.setCellPaddingLeft(2);
        // When the editor is dirty the user is asked to save. Answering yes saves and moves the
        // editor to the new selection only if saving cleared the dirty flag. Answering no discards
        // the changes and moves on. When the editor is clean, the selection is loaded and the flag
        // is cleared.
        _table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (PhoneBookEntryEditor.isDirty()) {
                    if (MessageDialog.openQuestion(null, Messages.editor_dirty, Messages.question_save_changes)) {
                        _window.getEditor().savePhoneBook();
                        if (!PhoneBookEntryEditor.isDirty()) {
                            _window.selectionEntry();
                        }
                    } else {
                        PhoneBookEntryEditor.setDirtyFalse();
                        _window.selectionEntry();
                    }
                } else {
                    _window.selectionEntry();
                    PhoneBookEntryEditor.setDirtyFalse();
                }
            }
        });

        _table.getBody().addListener(SWT.KeyDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Keys act only when a contact row is selected and the editor does not have focus,
                // so typing in the editor never deletes or copies table rows.
                if (getSelectedEntry() != null && !_window.getEditor().isFocusControl()) {

                    // Delete removes the selected entries only while the local telephony status is
                    // not 0 and FPCC is off, the inverse of the condition that disables the window
                    // in propertyChange.
                    if (event.character == SWT.DEL && PhoneBookUtil.getTelephonyLocalPerson().getStatus() != 0
                            && !CommunityAdapter.isFPCCEnabled()) {
                        _window.deleteSelectedEntries();
                        event.doit = true;
                    }
                    if (event.keyCode == 'c' && (event.stateMask & SWT.CTRL) != 0) {
                        PhoneBookUtil.copyToClipboard(Display.getCurrent(), _table);
                        event.doit = true;
                    }
                    // The stateMask equality means Shift alone; Shift+F10 opens the same popup
                    // menu as a right click.
                    if (event.stateMask == SWT.SHIFT && event.keyCode == SWT.F10) {
                        if(menu != null)
                        menu.setVisible(true);
                        event.doit = true;
                    }
                }
            }
        });

        _table.getBody().addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                switch (e.detail) {
                // Escape hides the phone book window. Setting TRAVERSE_NONE and doit false stops
                // SWT from also performing the traversal.
                case SWT.TRAVERSE_ESCAPE:
                    PhoneBookWindowEx.hide();
                    e.detail = SWT.TRAVERSE_NONE;
                    e.doit = false;
                    break;
                default:
                    break;
                }
            }
        });

        _table.getBody().addListener(SWT.MouseDoubleClick, new Listener() {
            public void handleEvent(Event e) {
                // A double click on a contact row starts an audio call for every selected contact.
                if (getSelectedEntry() != null) {
                    callPhoneBookContact();
                }
            }
        });

        // The model starts with no object, is marked as having a changed design, and is filled
        // with all contacts before the viewer and providers are created from it.
        model = new CSICollectionModel(null);
        model.setDesignChanged(true);
        model.setObject(_manager.getAllContacts());
        _tableViewer = new PhoneBookViewer(_table);
        // The phone book provider is wrapped by CollectionContentProvider and is also kept in the
        // _contentProvider field.
        _contentProvider = new PhoneBookContentProvider(this, model);
        CollectionContentProvider cProvider = new CollectionContentProvider(_contentProvider);
        _tableViewer.setContentProvider(cProvider);
        // If any step throws, the rest of this block is skipped and the exception is only logged,
        // so the label provider, filter or viewer input may stay unset.
        try {
            createFolderDesign();
            _labelProvider = new PhoneBookLabelProvider(_folderDesign);
            _labelProvider.init(model);
            _labelProvider.setFolderDesign(_folderDesign);
            _labelProvider.getFolderDesignElements();
            _tableViewer.setLabelProvider(_labelProvider);

            // The filter is created here but is not attached in this method; showEntries and
            // showAllEntries configure it and getViewerFilter exposes it.
            _viewerFilter = new PhoneBookViewerFilter();
            _tableViewer.setInput(model);
            _tableViewer.refresh();

        } catch (Exception e) {
            if (_logger.isLoggable(Level.WARNING))
                _logger.log(Level.WARNING, e.getMessage(), e);
        }

        _manager.addPropertyChangeListener(this);
        createContextMenu(display);
        ContactsMgr.getInstance().addContactStorageListener(this);
        // Both manager registrations made here are undone on disposal; e.widget is this viewer, so
        // the same listener objects are removed.
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                ContactsMgr.getInstance().removeContactStorageListener((PhoneBookViewerEx) e.widget);
                ContactsMgr.getInstance().removePropertyChangeListener((PhoneBookViewerEx) e.widget);
            }
        });
        // initAccessible
        initAccessible();
    }

    /**
     * The screen-reader name depends on how many rows are selected. With exactly one contact row
     * it lists "display name value, " for each visible column. The name column also carries the
     * person's status text and message, plus a busy note when the telephony status data says the
     * phone is busy. The show-in-contacts column then reports whether the contact is in the
     * contact list. With no selection the result is the display names of columns 1 to 4. With
     * several rows selected the result is left unchanged.
     */
    private void initAccessible() {
        _table.getBody().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (_table.getSelectionCount() == 1) {
                    STableItem item = _table.getSelection()[0];
                    String textName = "";
                    if (item != null && item.getData() instanceof DocumentSummary) {
                        DocumentSummary summary = (DocumentSummary) item.getData();
                        // The Person is populated from the selected contact so that its status,
                        // status message and telephony data can be read for the name column.
                        Person targetPerson = PhoneBookUtil.populatePersonFromContact(PhoneBookUtil.getContact(summary), true);
                        for (int i = 0; i < summary.getColumns().size(); i++) {
                            FolderDesignColumn column = PhoneBookColumn.getColumn(i);
                            DocumentSummaryColumn val = (DocumentSummaryColumn) summary.getColumns().get(i);
                            if (column != null && !column.isHidden()) {
                                if ((column.getAlias()).equals(ID_NAME)) {
                                    textName += column.getDisplayName().trim() + " " + val.getColumnValue().trim() + ", ";
                                    String status = PeopleUtil.getStatusText(targetPerson.getStatus());
                                    textName += status
                                            + (targetPerson.getStatusMessage() == null ? " " : (": " + targetPerson.getStatusMessage()));
                                    if (((PersonInternal) targetPerson).getData("com.ibm.collaboration.realtime.telephony.status/status") != null) {

                                        if (TelephonyStatusProvider.TELEPHONE_BUSY.equals((String) ((PersonInternal) targetPerson)
                                                .getData("com.ibm.collaboration.realtime.telephony.status/status"))) {
                                            textName += ", telephone is busy, ";
                                        }
                                    }
                                } else {
                                    textName += column.getDisplayName().trim() + " " + val.getColumnValue().trim() + ", ";
                                }
                            }
                        }
                        FolderDesignColumn col = PhoneBookColumn.getColumn(ID_SHOW_IN_CONTACTS);
                        String username = "";
                        Contact person = PhoneBookUtil.getContact(summary);
                        String firstName = person.getName();
                        if (PhoneBookUtil.isInContactList(person)) {
                            username = firstName + Messages.text_in_SametimeContactList;
                        } else {
                            username = firstName + Messages.text_not_InSametimeContactList;
                        }

                        textName += col.getDisplayName().trim() + " " + username + ", ";
                        e.result = textName;
                    }

                }
                if (_table.getSelectionCount() == 0) {
                    StringBuffer sb = new StringBuffer();
                    // Index 0 is skipped and columns 1 to 4 are appended with no separator.
                    // e.result is overwritten each pass, ending with all four names joined.
                    for(int i=1; i<=4; i++){
                    
                        sb.append(PhoneBookColumn.getColumn(i).getDisplayName().trim() );
                        e.result = sb.toString();

                    }
                }

            }
        });
    }

    /**
     * The menu holds call, an optional video call, copy and delete. Two menuShown listeners run in
     * the order they are added, so the second one's decisions about the call items override the
     * first's.
     */
    private void createContextMenu(final Display display) {
        menu = new Menu(getShell(), SWT.POP_UP);
        _callItem = new MenuItem(menu, SWT.PUSH);
        _callItem.setText(Messages.prompt_call);
        if (ServiceProviderUtil.isSUTLiteVideoAllowed() || ServiceProviderUtil.isThirdPartyVideoAllowed()) {
            _videoCallItem = new MenuItem(menu, SWT.PUSH);
            _videoCallItem.setText(Messages.prompt_video_call);
        }
        _copyItem = new MenuItem(menu, SWT.PUSH);
        _copyItem.setText(Messages.prompt_copy);
        _deleteItem = new MenuItem(menu, SWT.PUSH);
        _deleteItem.setText(Messages.prompt_delete);

        //allow context menu for rows
        _table.setMenu(menu);
        _table.setData("class", "mailtable");
        menu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                // Status 0 disables only the audio call item in this branch; the video item is
                // left as it was.
                if (PhoneBookUtil.getTelephonyLocalPerson().getStatus() == 0) {
                    _callItem.setEnabled(false);
                } else if (getSelectedEntry() != null && isContentEnabled) {
                    _callItem.setEnabled(true);
                    if (_videoCallItem != null) {
                        _videoCallItem.setEnabled(true);
                    }
                } else {
                    _callItem.setEnabled(false);
                    if (_videoCallItem != null) {
                        _videoCallItem.setEnabled(false);
                    }
                }
                // Copy and delete follow only the selection and the content-enabled flag,
                // independent of telephony status.
                if (getSelectedEntry() != null && isContentEnabled) {
                    _copyItem.setEnabled(true);
                    _deleteItem.setEnabled(true);
                } else {
                    _copyItem.setEnabled(false);
                    _deleteItem.setEnabled(false);

                }
            }
        });

        //listener for service provider availability check
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuHidden(MenuEvent e) {
            }

            @Override
            public void menuShown(MenuEvent event) {
                try {
                    // Without an available telephony provider both call items are disabled,
                    // whatever the first listener decided.
                    if (!ServiceProviderUtil.isTelephonyAvailable(excludeSUTLite)) {
                        _callItem.setEnabled(false);
                        if (_videoCallItem != null) {
                            _videoCallItem.setEnabled(false);
                        }
                    } else { // telephony service provider is available
                        // Only the first selected contact is examined. The call items are disabled
                        // when that contact's telephone equals the address of the FPCC computer
                        // endpoint for its community. They are also disabled when none of the
                        // telephony service, FPCC or audio-video service is available.
                        Person[] targetPerson = getSelectedContacts();
                        boolean firstDeviceEqualFrom = EndpointManagerInternal.getFPCCComputerEndpoint(targetPerson[0].getCommunityId())
                                .getAddressUri().equals(TelephonyUtil.getTelephone((targetPerson[0])));

                        if ((!firstDeviceEqualFrom) && (CommunityAdapter.isTelephonyServiceAvailable() || TelephonyCoreUtil.isFPCCEnabled() || CommunityAdapter.isAudioVideoServiceAvailable()))
                        {
                            _callItem.setEnabled(true);
                            if (_videoCallItem != null) {
                                _videoCallItem.setEnabled(true);
                            }
                        } else {
                            _callItem.setEnabled(false);
                            if (_videoCallItem != null) {
                                _videoCallItem.setEnabled(false);
                            }
                        }
                    }

                    // Even when calling was enabled above, the audio item is turned off when the
                    // plugin reports that the video call override hides audio for the selected
                    // contacts.
                    if (TelephonyUIPlugin.isHideAudioCallOptionDueToVideoCallOverride(getSelectedContacts())) {
                        _logger.finer("Disabling audio call option due to video Overide match");
                        _callItem.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        _callItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                callPhoneBookContact();
            }
        });
        if (_videoCallItem != null) {
            _videoCallItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    videoCallPhoneBookContact();
                }
            });
        }
        _copyItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PhoneBookUtil.copyToClipboard(display, _table);
            }
        });
        _deleteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PhoneBookWindowEx.getWindow().deleteSelectedEntries();
            }
        });
    }

    /**
     * Any "matchingPhoneNumber" data is removed from each selected Person before the call starts.
     * The selection is then read again through getSelectedContacts to build the call's contact
     * list.
     */
    protected void callPhoneBookContact() {
        for (Person person : getSelectedContacts()) {
            if (((String) ((PersonInternal) person).getData("matchingPhoneNumber")) != null) {
                ((PersonInternal) person).removeData("matchingPhoneNumber");
            }
        }

        TelephonyUtil.startAudioCall(getSelectedContacts());
    }

    protected void videoCallPhoneBookContact() {
        TelephonyUtil.startVideoCall(getSelectedContacts());
    }

    /**
     * Opens the telephony invite dialog for the selected contacts, passing false as its second
     * argument.
     */
    protected void createCallInvitation() {
        TelephonyUtil.openTelephonyInviteDialog(getSelectedContacts(), false);
    }

    /**
     * Only rows holding a DocumentSummary become Persons, in selection order; with none selected
     * an empty array is returned.
     */
    protected Person[] getSelectedContacts() {
        STableItem[] selections = _table.getSelection();
        List<Person> listContants = new ArrayList<Person>();
        DocumentSummary summary = null;
        for (int i = 0; i < selections.length; i++) {
            Object rowData = ((STableRow) selections[i]).getData();

            if (rowData instanceof DocumentSummary) {
                summary = (DocumentSummary) rowData;
                listContants.add(PhoneBookUtil.populatePersonFromContact(PhoneBookUtil.getContact(summary), true));
            }
        }
        return listContants.toArray(new Person[listContants.size()]);
    }

    /**
     * Columns are added in the order contact id, name, company, phone numbers and show in
     * contacts. The alternate row background is set only when high contrast is off.
     */
    protected void createFolderDesign() {
        _folderDesign = new FolderDesign();
        _folderDesign.setRowLineCount(100);
        _folderDesign.setShrinkRows(true);
        _folderDesign.setRowSpacing(RowSpacing.ONE_AND_ONE_QUARTER);
        if(!SwtUtils.usingHighContrast()) {
            _folderDesign.setAltRowBgColor(new Color(231,227,231));
        }
        try {
            FolderDesignColumn id = PhoneBookColumn.getColumn("contactId");
            _nameCol = PhoneBookColumn.getColumn(ID_NAME);
            _companyCol = PhoneBookColumn.getColumn(ID_COMPANY);
            FolderDesignColumn phoneNumbers = PhoneBookColumn.getColumn(ID_PHONE_NUMBERS);
            FolderDesignColumn showinContacts = PhoneBookColumn.getColumn(ID_SHOW_IN_CONTACTS);

            _folderDesign.addColumn(id);
            _folderDesign.addColumn(_nameCol);
            _folderDesign.addColumn(_companyCol);
            _folderDesign.addColumn(phoneNumbers);
            _folderDesign.addColumn(showinContacts);
        } catch (NullPointerException e) {
            if (_logger.isLoggable(Level.WARNING))
                _logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    @Override
    public void handleContactStorageEvent(ContactStorageEvent event) {
        // A local save feeds the full contact list through propertyChange, and a local removal
        // feeds an empty list, which empties the table. The immediate refresh runs now, and
        // propertyChange refreshes again later on the display thread.
        if (event.getType() == ContactStorageEvent.TYPE_CONTACTS_SAVED_LOCALLY) {
            propertyChange(new PropertyChangeEvent(this, "1", null, ContactsMgr.getInstance().getAllContacts()));
            getTableViewer().refresh();
        } else if (event.getType() == ContactStorageEvent.TYPE_CONTACTS_REMOVED_LOCALLY) {
            propertyChange(new PropertyChangeEvent(this, "1", null, Collections.emptyList()));
            getTableViewer().refresh();
        }
    }

    public CSICollectionModel getModel() {
        return model;
    }

    /**
     * Only the field changes: the viewer keeps its current input until setInput is called or a
     * property change re-inputs the model held in this field.
     */
    public void setModel(CSICollectionModel model) {
        this.model = model;
    }

    /**
     * Re-inputs the viewer without touching the model field, so later property changes still write
     * into the field's model.
     */
    public void setInput(CSICollectionModel model) {
        _tableViewer.setInput(model);
        _tableViewer.refresh();
    }

    public PhoneBookViewerFilter getViewerFilter() {
        return _viewerFilter;
    }

}
