/*
 * Builds and runs the single phone book window: a menu bar, an optional header with the local
 * user's photo and number, a search toolbar, a filter, the contact table and a collapsible editor
 * with its own toolbar. One static instance is created lazily by show and cleared by hide, and
 * other code reaches its parts through getWindow and the getters. The window listens to the local
 * telephony person; each status change is moved to the UI thread and switches the toolbars, viewer
 * and editor on or off through setPhoneBookEnabled. Selection, delete and save flows pass between
 * the viewer, editor and toolbars, with PhoneBookEntryEditor's static dirty and modifier flags
 * wrapped around edits made by code. The filter, the header fonts and the header photo created
 * here are released in close.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.actions.HelpContentsAction;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookActivator;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ContactDocumentKey;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.PhoneBookContentProvider;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.PhoneBookControlProvider;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.PhoneBookViewerFilter;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.rcp.jface.themes.IThemeService;
import com.ibm.rcp.swt.custom.CollapseableArea;
import com.ibm.rcp.swt.swidgets.SComposite;
import com.ibm.rcp.swt.swidgets.table.STableItem;
import com.ibm.rcp.swt.swidgets.table.STableRow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class is treated as the Main window of Sametime phone book application.
 * <p>
 * It extends the JFace {@link Window} class.
 * <p>
 * It manages all sub controls in the main window including the toolbar of window, phone book filter,
 * viewer (table), editor, editor toolbar, collapseable area, and menus of the window.
 */
public class PhoneBookWindowEx extends Window implements PropertyChangeListener {
	/** logger */
	private static final Logger         _logger            = Logger.getLogger(PhoneBookWindowEx.class.getPackage().getName());
	/** dial pad image */
	private static final String         DIALPAD            = "images/dialpad.png"; //$NON-NLS-1$
	private static final String			CALLINVITE		   = "images/createInvite.png"; //$NON-NLS-1$
	/** Telephony audio/video preference page id */
	private static final String         TELEPHONY_PREFS_ID = "com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage"; //$NON-NLS-1$
	/** css for phone book */
	private static final String         THEMES_NOTES_CSS   = "themes/phonebook.css";
	/** default image for blank user */
	private static final Image				blankImage		   = ImageUtils.getImage("images/oneUI/NoPhotoPerson128.png");
	
	/**
	 * A static field for PhoneBookWindow which keeps PhoneBookWindow as a single instance.
	 * Any others don't need to create PhoneBookWindowEx instance any more.
	 */
    private static PhoneBookWindowEx     s_window;
    /** A static field for DialPad two avoid duplicated dialpad opening. */
    private static DialPad				_currentDialpad;
    
    /** the toolbar in the main window */
	private PhoneBookToolbar _mainToolbar;
	/** the table viewer in the main window */
	private PhoneBookViewerEx  _viewer;
	/** the phone book filter for viewer */
	private PhoneBookFilter  _filter;
	/** the editor for phone book entry */
	private PhoneBookEntryEditor _editor;
	/** the toolbar for editor */
	private PhoneBookEditorToolbar _editorToolbar;
	/** the collaspeable area for edit area */
	private CollapseableArea   _editArea;
	
	 /**The 'File' menu item*/
	private MenuItem _newItem;
	/**
	 * _delItem through _exitItem follow _newItem in the File menu; the separator divides New and
	 * Delete from preferences, save and exit.
	 */
	private MenuItem _delItem;
	private MenuItem _seperateItem;
	private MenuItem _prefItem;
	private MenuItem _saveItem;
	private MenuItem _exitItem;
	/**The 'Edit' menu item*/
	private MenuItem _copyItem;
	private MenuItem _cancelItem;
	/**The 'Tool' menu item*/
	private MenuItem _callContact; 
	/**
	 * _callNumber opens the dial pad and _callInvite starts a call invitation; both follow the
	 * telephony state alone, while _callContact also needs a selected row.
	 */
	private MenuItem _callNumber;
	private MenuItem _callInvite;
	/**The 'Help' menu item*/
	private MenuItem _about;
	private MenuItem _topics;
	
	/** telephony Local Person last status */
	private int        _lastStatus;
	//depend on phone book enability, button, editor etc. will be enabled/disabled
	private boolean	   _isPhoneBookEnabled;
	
	/**
	 * Whether SUTLite is excluded when checking if telephony is available.
	 */
	private boolean		excludeSUTLite;
	
	/** delete dialog message */
	private String		_message1;
	/**
	 * _message1 is the title and _message2 the question of the delete confirmation;
	 * deleteSelectedEntries fills both before deleteDialog reads them.
	 */
	private String		_message2;
	/** lock object */
	private final Object		_lock			   = new Object();
	
	/**
     * Default constructor.
     */
	public PhoneBookWindowEx() {
		// A null parent makes the phone book a top-level shell rather than a child of another
		// window.
		super((Shell) null);
		
		// The phone book starts disabled; createContents decides the real state once the widgets
		// exist.
		_isPhoneBookEnabled = false;
		// excludeSUTLite stays true here and is passed to ServiceProviderUtil each time the Tools
		// menu opens.
		excludeSUTLite		= true;
		
		// Keeps the default orientation and adds the standard title, close, minimize, maximize and
		// resize trim.
		setShellStyle((Window.getDefaultOrientation() | SWT.SHELL_TRIM));
		
		try {
			// The style sheet path is resolved against the bundle root, so THEMES_NOTES_CSS names
			// a file inside the plug-in.
			URL bundleURL = PhoneBookActivator.getDefault().getBundle().getEntry("/");
			URL notesCss = new URL(bundleURL, THEMES_NOTES_CSS);
			
			// The style sheet is skipped in high contrast mode so the system colours stay in
			// effect, and also when no theme service is available.
			if (!SwtUtils.usingHighContrast()) {
				IThemeService themeService = PhoneBookActivator.getDefault().getThemeService();
				if (themeService != null) {
					themeService.applyUserStyleSheet(notesCss);
				}
			}
			
			// dataProvider feeds the photo lookup in createImage; if anything in this block
			// throws, the failure is only logged and dataProvider stays null, which createImage
			// checks before using it.
			UserDataProviderServiceImpl udpImpl = new UserDataProviderServiceImpl();
			dataProvider = udpImpl.getUserDataProvider();
		}  catch (Exception e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, e.getMessage(), e);
		    }
		}
	}
	/**
	 * @return Is phone book enabled to use.
	 */
	public boolean isPhoneBookEnabled() {
		return _isPhoneBookEnabled;
	}
	
	/**
	 * Set phone book enabled.
	 * <p>All sub control widgets enablement is controlled by phone book enablement.
	 * If phone book is not enabled, all the sub control widgets are disabled or non-visible. 
     * All table items and toolBar items are non-visible. The content of editor is invisible.
     * If phone book is enabled, Sub control widgets is enabled for use except Delete button in editor toolbar(no selection)
	 * @param enable
	 */
	public void setPhoneBookEnabled(boolean enable){
		// The flag is stored first; the File menu reads it through isPhoneBookEnabled when
		// deciding whether New is offered.
		_isPhoneBookEnabled = enable;
		
		if(!enable){
			// Disabling shows all entries and clears the editor's dirty flag before the widgets
			// are turned off; it goes through the static s_window, which show has already set
			// before createContents runs.
			s_window.showAllEntries();
			PhoneBookEntryEditor.setDirtyFalse();
			_mainToolbar.setEnabled(false);
			_viewer.setContentEnabled(false);
			_editorToolbar.setEnabled(false);
			_editor.setEditsEnabled(false);
		}else{
			// Enabling rebuilds the ContactsMgr BL cache before the editor, toolbars and viewer
			// are turned back on.
			ContactsMgr.getInstance().rebuildBLCache();
			_editorToolbar.setEnabled(true);
			_editor.setEditsEnabled(true);
			_mainToolbar.setEnabled(true);
			_viewer.setContentEnabled(true);
		}
	}

	/**
	 * Show phone book window
	 */
	public static void show() {
		// Lazy singleton: the instance is made on the first call and again after hide has cleared
		// it.
		if (s_window == null) {
			s_window = new PhoneBookWindowEx();
		}
		// The Escape handler is attached each time open is called here; Escape hides the window,
		// and setting detail to TRAVERSE_NONE with doit false stops the key from also moving
		// focus.
		if(!s_window.isOpen()){
			s_window.open();
			
			s_window.getShell().addListener(SWT.Traverse, new Listener() {
				public void handleEvent(Event event) {
					switch (event.detail) {
					case SWT.TRAVERSE_ESCAPE:
						hide();
						event.detail = SWT.TRAVERSE_NONE;
						event.doit   = false;
						break;
					}
				}
			});
		}
		// An existing window that is minimized or hidden is restored, so calling show again brings
		// it back to the screen.
		if(s_window.getShell().getMinimized()){
			s_window.getShell().setMinimized(false);
		}
		if (!s_window.getShell().isVisible()) {
			s_window.getShell().setVisible(true);
		}
		// The shell is only forced to the front while the local telephony status is not 0, the
		// value propertyChange treats as telephony being off.
		if (PhoneBookUtil.getTelephonyLocalPerson().getStatus() != 0) {
			s_window.getShell().forceActive();
		}
	}

	/**
	 * Hide phone book application
	 */
	public static void hide() {
		// Closing goes through close, which releases the filter, fonts and header photo; clearing
		// s_window makes the next show build a fresh window.
		if (s_window != null) {
			s_window.close();
			
			s_window = null;
		}
	}
	
	/** Get the main window instance. */
	public static PhoneBookWindowEx getWindow() {
		return s_window;
	}
	
	/**
	 * @return PhoneBookViewer which is the main table of phone book main window
	 */
	public PhoneBookViewerEx getViewer(){
		return _viewer;
	}
	
	/**
	 * @return PhoneBookEntryEditor which is the editor of phone book
	 */
	public PhoneBookEntryEditor getEditor(){
		return _editor;
	}
	
	/**
	 * @return PhoneBookEditorToolbar which is the toolbar of phone book editor area
	 */
	public PhoneBookEditorToolbar getEditorToolbar(){
		return _editorToolbar;
	}
	
	/**
	 * @return PhoneBookToolbar which is the main toolbar of phone book main window
	 */
	public PhoneBookToolbar getMainToolBar(){
		return _mainToolbar;
	}
	
	/**
	 * Create a new entry with "create" button selection listeners.
	 * <p>Does nothing when the editor already holds a new entry.
	 */
	public void createNewEntry() {
		// Guards calls made before createContents has built the editor; an editor already holding
		// a new entry is left alone so a second request does not start another one.
		if(_editor != null){
	    	if(!_editor.isNewEntry()){
	    		_editor.setNewEntry(true);
	    		_editor.createNewPhoneBookEntry(true);
	    	}
		}
	}
	
	/**
	 * Delete current selected entries with "delete" button selection listeners.
	 * <p>Nothing happens without a selection. A confirmation dialog is shown before deleting.
	 */
	public void deleteSelectedEntries() {
		// getSelectedEntry only serves as the check that something is selected; the rows
		// themselves are read from the table selection.
		if(_viewer.getSelectedEntry() != null){
            STableItem[] items = _viewer.getTable().getSelection();
			Object selection= null;
			Contact contact = null;

	        // contact ends up as the contact of the last selected row whose data is a
	        // DocumentSummary; it only decides whether the dialog texts are set.
	        for (int i = 0; i < items.length; i++) {
	           selection = ((STableRow)(Object)items[i]).getData();

	           if(selection instanceof DocumentSummary){
	        	   contact = ((ContactDocumentKey)((DocumentSummary)selection).getDocumentKey()).getContact();
	           }
	        }

	        if ( contact != null ) {	        	
	        	// One selected row uses the singular title and question, two or more rows the
	        	// plural ones.
	        	if (items.length == 1) {
	        		_message1 = Messages.delete_entry;
	        		_message2 = Messages.question_delete_entry;
	        	} else {
	        		_message1 = Messages.delete_entries;
	        		_message2 = Messages.question_delete_entries;
	        	}
	        }

	        // Modifier handling is turned off while the rows are removed and the editor is
	        // reloaded, and the dirty flag is cleared, so loading the next entry does not count as
	        // an unsaved edit.
	        if(deleteDialog()){
	        	PhoneBookEntryEditor.setDisableModifiers(true);
	        	_viewer.deleteSelectedEntry();
	        	// After deletion the viewer's remaining selection, if any, becomes the editor's
	        	// entry; with nothing selected the editor gets null and the toolbar Delete item is
	        	// disabled.
	        	Contact newContact = _viewer.getSelectedEntry();
	        	//if current selected entry if not empty, will select the same location .
	        	_editor.setNewEntry(false);
	        	_editor.setEntry(newContact);
	        	PhoneBookEntryEditor.setDirtyFalse();
	        	PhoneBookEntryEditor.setDisableModifiers(false);
	        						        	
	        	if(newContact == null){
	        		_mainToolbar.getDeleteItem().setEnabled(false);	
	        		return;
	        	}
	        }
		}
	}
	
	private boolean deleteDialog() {
		// Button 0 carries the OK label, and MessageDialog returns the index of the pressed
		// button, so index 0 matches Window.OK; Cancel or closing the dialog gives another code
		// and nothing is deleted.
		String [] MSG_BUTTON_LABELS = new String [] {
			Messages.prompt_ok,
			Messages.prompt_delCancel
		};
		
		//creates delete confirmation dialog
		MessageDialog dialog = new MessageDialog(getShell(), _message1, null,
				_message2, MessageDialog.QUESTION, MSG_BUTTON_LABELS, 0);
		
		dialog.open();
		
		if (dialog.getReturnCode() == Window.OK) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * When phone book is enabled, all entries will be shown in viewer.
	 */
	public void showAllEntries(){
		_viewer.showAllEntries();
	}
	
	/**
	 * Show entries has interaction with phone book treeviewer(table).
	 * {@link PhoneBookViewerEx#showEntries(String, boolean)}
	 * @param filterString
	 * @param merge
	 */
	public void showEntries(String filterString,boolean merge) {
		_viewer.showEntries(filterString,merge);
	}

	/**
	 * Fire phone book updates via property change listener interface upon sametime's status changes.
	 * {@link java.beans.PropertyChangeListener}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The check is posted to the display thread because it changes widget state, which SWT
		// only allows on the UI thread.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
    		@Override
			public void run() {
    			// Only transitions matter: a change to 0 disables the phone book, a change from 0
    			// to any other value enables it, and a change between two non-zero values only
    			// records it. For example 0 to 2 enables, 2 to 3 changes nothing visible, 3 to 0
    			// disables.
    			if(PhoneBookUtil.getTelephonyLocalPerson().getStatus() != _lastStatus){
					if (PhoneBookUtil.getTelephonyLocalPerson().getStatus() == 0) {
						setPhoneBookEnabled(false);
					} else {
						if (_lastStatus == 0) {
							setPhoneBookEnabled(true);
						}
					}
					// _lastStatus is updated only after acting, since the enable branch compares
					// against the old value.
					_lastStatus = PhoneBookUtil.getTelephonyLocalPerson().getStatus();
				}
			}
    	});
	}
	
    /**
	* Configure Main window with names and icon images. 
	*/
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		
		// The title is built with NLS.bind from the localized pattern and the local telephony
		// person's display name.
		shell.setText(NLS.bind(Messages.title_phonebook, PhoneBookUtil.getTelephonyLocalPerson().getDisplayName()));
		
		PhoneBookActivator plugin = PhoneBookActivator.getDefault();
		Image phoneIcon = plugin.getPhoneIcon();
		Image phoneIconBig = plugin.getPhoneIconBig();
		// Both icon sizes are given so the platform can choose the best fit wherever it shows the
		// window icon.
		shell.setImages(new Image[] {phoneIcon, phoneIconBig});
	}
	
	/**
	* Set the loacation of the Shell and return it.  
	* <p>The initial location is 20 pixels below the imhub panel, kept within the primary monitor width
	* @param initialSize default setting 
	* @return point location to paint
	*/
	@Override
	protected Point getInitialLocation(Point initialSize) {
		// The anchor is the IM hub view's shell when that view and its shell exist, otherwise the
		// display's active shell.
		Point p = (ImHub.getDefault().getImHubView() != null && ImHub.getDefault().getImHubView().getShell() != null) ? ImHub.getDefault().getImHubView().getShell().getLocation() : DisplayLoop.getDisplay().getActiveShell().getLocation();

		Rectangle primaryRec = Display.getDefault().getPrimaryMonitor().getBounds();
		
		// A window that would run past the right edge of the primary monitor is pulled left to
		// fit. Example: anchor x 1500, initial width 750, monitor width 1920: 1500 + 750 = 2250 >
		// 1920, so x becomes 1920 - 750 = 1170; y is the anchor y plus 20 in both cases.
		if ((primaryRec != null) && ((p.x + getInitialSize().x) > primaryRec.width)) {
			return new Point(primaryRec.width - getInitialSize().x, p.y + 20);
		} 
		return new Point(p.x, p.y + 20);
	}
	
	/**
	 * Get initial size(width and height) of Shell based on OS platform and contrast option.
	 * @return point size to paint
	 */
	protected Point getInitialSize() {
		// Sizes: high contrast 1000 by 700, Mac 820 by 660, other systems 750 by 660, each plus 60
		// in height when the personal header is needed, for example 750 by 720 on a non-Mac system
		// with a header.
		if(SwtUtils.usingHighContrast()) {
			return new Point(1000, 700 + getHeaderHeight());
		}else if(OSUtils.isMac()) {
			return new Point(820, 660 + getHeaderHeight());
		} else {
			return new Point(750, 660 + getHeaderHeight());
		}
	}
	
	private int getHeaderHeight() {
		// 60 pixels are reserved for the header that createPersonalHeader adds, 0 when
		// isHeaderNeeded reports none.
		return (isHeaderNeeded()) ? 60 : 0;
	}
	
	/**
	 * Create content of main window.
	 * @param parent container control
	 * @return Control an instance of SComposite.
	 */
	@Override
	protected Control createContents(final Composite parent) {
		final Composite composite = parent;
		composite.setLayout(new FillLayout());
		
		// The menu bar is created first; it attaches to the shell, not to the content composite.
		createPhoneBookMenu();
		
		final SComposite outerComposite = new SComposite(composite, SWT.NONE);
		
		// One column without margins or spacing, so the children stack tightly from top to bottom.
		outerComposite.setLayout(createGridLayout(1, false, 0, 0, 0, 0, 0));
		
		GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		
		outerComposite.setLayoutData(gd);
		outerComposite.setData("class", "NumberHeader");
		outerComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc=event.gc;
				Color line=new Color(gc.getDevice(),128,144,160);
				gc.setForeground(line);
				Rectangle bsize=((SComposite)event.getSource()).getBounds();
			
				line.dispose();
			}
		});
		
		// The header is created before the phone book composite because the grid layout places
		// children in creation order, which puts the header on top.
		if (isHeaderNeeded()) {
			createPersonalHeader(outerComposite);
		}
		
		final SComposite phoneBook = new SComposite(outerComposite, SWT.NONE);
		phoneBook.setData("class", "phonebook"); //$NON-NLS-1$
		phoneBook.setLayout(createGridLayout(1, false, 0, 0, 0, 0, 0));
		
		gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		phoneBook.setLayoutData(gd);

		// Child order under phoneBook sets the vertical stack: toolbar, 3-pixel blue bar, 1-pixel
		// line, then the table area that takes the remaining space.
		_mainToolbar = new PhoneBookToolbar(phoneBook);
		
	    Composite bluebar = new Composite(phoneBook, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.heightHint = 3;
		bluebar.setLayoutData(gd);
		// Colors hold system resources, so each one is disposed together with the widget that uses
		// it.
		final Color blueColor = new Color(null, 14, 154, 213);
		bluebar.setBackground(blueColor);
		bluebar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				blueColor.dispose();
			}
		});
		
		Composite line1 = new Composite(phoneBook, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.heightHint = 1;
		// A 1-pixel strip in a darker blue under the blue bar; its color is disposed along with
		// it.
		line1.setLayoutData(gd);		final Color lineColor = new Color(null, 1, 117, 163);
		line1.setBackground(lineColor);
		line1.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				lineColor.dispose();
			}
		});
		
		final Composite tablearea = new Composite(phoneBook, SWT.NONE);
		
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		tablearea.setLayoutData(gd);
		// Two columns: whatever PhoneBookFilter places in tablearea comes first, then
		// tableContainer takes the second column and fills both directions.
		tablearea.setLayout(this.createGridLayout(2, false, 0, 0, 0, 0, 0));
		tablearea.setData("class", "filterBackground");
		
		_filter = new PhoneBookFilter(tablearea);
		
		final Composite tableContainer = new Composite(tablearea, SWT.NONE);
		tableContainer.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		tableContainer.setLayout(createGridLayout(1, false, 0, 0, 0, 0, 0));
		
		gd = new GridData(GridData.FILL_BOTH);
		tableContainer.setLayoutData(gd);
		
		// The table and the collapsible edit area share tableContainer's single column, so the
		// editor sits below the table.
		_viewer = new PhoneBookViewerEx(tableContainer);
		
		//Init the edit area
		int style = 1024;
		_editArea = new CollapseableArea(tableContainer, style);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		_editArea.setLayoutData(gd);
		
		//------------------------------Set up Toolbar and Editor area-------------------------
		final Composite editorComposite = new Composite(_editArea, SWT.NONE);

		editorComposite.setLayout(createGridLayout(1, false, 0, 0, 0, 0, 0));
		editorComposite.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));		
		// The editor toolbar is created before the editor, so it appears above it, while the tab
		// list sends keyboard focus to the editor first.
		_editorToolbar = new PhoneBookEditorToolbar(editorComposite);

		_editor = new PhoneBookEntryEditor(editorComposite);
		_editor.setSize(_editor.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		editorComposite.setSize(editorComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		editorComposite.setTabList(new Control[] {_editor, _editorToolbar});

		// Runs after both toolbars and the editor exist, since it reads button sizes from the main
		// toolbar and from the editor's number list manager.
		computeButtonsSize();
				
		//Judge Telephony Service is Available or not
		if((PhoneBookUtil.getTelephonyLocalPerson().getStatus() != 0 
				&& CommunityAdapter.isTelephonyServiceAvailable())
				|| CommunityAdapter.isFPCCEnabled()){
			// The phone book starts enabled when telephony is up (status not 0 and the service
			// available) or when FPCC is enabled; the editor then opens on a blank new entry with
			// modifier handling suspended while it is filled.
			PhoneBookEntryEditor.setDisableModifiers(true);
			_editor.setNewEntry(true);
			_editor.createNewPhoneBookEntry(true);
			PhoneBookEntryEditor.setDisableModifiers(false);
			setPhoneBookEnabled(true);
		}else{				
			// Otherwise the editor's edits are reset and everything stays disabled until
			// propertyChange sees a non-zero status.
			_editor.resetEdits();
			setPhoneBookEnabled(false);
		}
		
		// The registration is undone when the shell is disposed; the dispose listener finds the
		// window through getWindow.
		PhoneBookUtil.getTelephonyLocalPerson().addPropertyChangeListener(this);
		getShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				PhoneBookUtil.getTelephonyLocalPerson().removePropertyChangeListener(PhoneBookWindowEx.getWindow());
			}
		});
		
		// _lastStatus is read after the enable decision above and gives propertyChange its
		// starting point for detecting transitions.
		_lastStatus = PhoneBookUtil.getTelephonyLocalPerson().getStatus();
		outerComposite.pack();
		outerComposite.setSize(outerComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		return outerComposite;
	}
	
	private boolean isHeaderNeeded() {
		// The header is skipped only when there is neither a local SUT user nor SUT Lite enabled.
		if (TelephonyUtil.getLocalSUTUser() == null && !TelephonyCoreUtil.isSutLiteEnabled())
			return false;
		else
			return true;
	}
	
	/*
	 * Paint the photo of the given person, or a blank image when none is available.
	 */
	private void paintImage(SComposite parent, PersonInternal person)
	{
		// The result goes into the image field, which close disposes unless it is the shared
		// blankImage; a person without directory info, or whose photo cannot be loaded, gets
		// blankImage.
		DirectoryInfo di=person.getDirectoryInfo();
		this.image = null;
		if(di!=null) {
			image = createImage(di, person);
		}
		if(image == null) {
			image = blankImage;
		}
		Composite imageComp=new Composite(parent,SWT.NONE);
		imageComp.setLayout(createGridLayout(1, true, 0, 10, 0, 0, 0));
		imageComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				onPaint(event.gc);
			}
			private void onPaint(GC g) {
				// The painter reads the image field at paint time and scales the whole source
				// image into a 37 by 37 square at (1,1), inside the 38 by 38 rounded border with
				// 6-pixel corners drawn next; the 40 by 40 size hint leaves room for both.
				g.drawImage(image, 0, 0, image.getBounds().width,
							image.getBounds().height, 1, 1, 37, 37);
				// The border is white except in high contrast, where the GC keeps its current
				// foreground.
				if (!Display.getDefault().getHighContrast()) {
					g.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
				}
					g.drawRoundRectangle(0, 0, 38, 38, 6, 6);
			}
		});
		
		GridData gd=new GridData();
		gd.heightHint=40;
		gd.widthHint=40;
		imageComp.setLayoutData(gd);
		imageComp.setData("class", "filterBackground");
	}
	
	/*
	 * create personal user' header
	 */
	private Font nameFont;
	/**
	 * nameFont and sutTextFont are created by getFont for the header labels and disposed in close;
	 * image holds the header photo set by paintImage.
	 */
	private Font sutTextFont;
	private Image image;
	private void createPersonalHeader(SComposite parent) {

		PersonInternal SUTUser = null;
		// The community id selects the local user's FPCC computer endpoint below.
		String communityId = PeopleUtil.getLocalPerson().getCommunityId();
		String SUTNumber = null;
		String messageString = ""; //$NON-NLS-1$
		
		// Three sources, later ones taking precedence: the SUT user with the unified number; then,
		// if FPCC is enabled with an endpoint, the SUT Lite user with the number taken from the
		// endpoint URI; otherwise, if no SUT user was found, the SUT Lite user with its IP
		// telephony number.
		if (CommunityAdapter.isSUTEnabled() && TelephonyUtil.getLocalSUTUser() != null) {
			SUTUser = TelephonyUtil.getLocalSUTUser();
			messageString = com.ibm.collaboration.realtime.telephony.core.strings.Messages.my_sut_number;
			SUTNumber = TelephonyUtil.getMyUnifiedNumber();
		}
		if (CommunityAdapter.isFPCCEnabled() && EndpointManagerInternal.getFPCCComputerEndpoint(communityId) != null) {
			String myFPCCUri = EndpointManagerInternal.getFPCCComputerEndpoint(communityId).getAddressUri();
			SUTUser = TelephonyUtil.getLocalSUTLiteUser();
			// The number is the text between the first ':' and the first '@'; for example
			// "sip:1234@host" gives start 4, end 8 and the number "1234".
			int start = myFPCCUri.indexOf(":") + 1; //$NON-NLS-1$
		    int end = myFPCCUri.indexOf("@"); //$NON-NLS-1$
		    SUTNumber = myFPCCUri.substring(start, end);
		    messageString = Messages.fPCCuRI + " " + myFPCCUri; //$NON-NLS-1$
		} else if (SUTUser == null) {
			SUTUser = TelephonyUtil.getLocalSUTLiteUser();
			messageString = com.ibm.collaboration.realtime.telephony.core.strings.Messages.my_ip_number;
			try {
				// A missing address and a TelephonyServiceException both show the 'number
				// unavailable' text in place of a number.
				if (TelephonyCoreUtil.createAddress(SUTUser, false) != null)
					SUTNumber = TelephonyCoreUtil.getTelephoneNumber(TelephonyCoreUtil.createAddress(SUTUser, false));
				else 
					SUTNumber = com.ibm.collaboration.realtime.telephony.core.strings.Messages.sut_number_unavailable;
			} catch (TelephonyServiceException e) {
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING, e.getMessage(), e);
			    }
				SUTNumber = com.ibm.collaboration.realtime.telephony.core.strings.Messages.sut_number_unavailable;
			}
		}
		
		// Without any user there is nothing to show, so no header composite is added.
		if (SUTUser == null)
			return;
		
	    SComposite subcomposite = new SComposite(parent,SWT.NONE);
		
		// Two columns: the photo from paintImage, then the title block with the name, the number
		// text and the copy link.
		subcomposite.setLayout(createGridLayout(2, false, 0, 10, 10, 0, 1));
		subcomposite.setData("class", "NumberHeader2");
		subcomposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		subcomposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc=event.gc;
				Color line=new Color(gc.getDevice(),128,144,160);
				line.dispose();
			}
		});
		
		paintImage(subcomposite, SUTUser);
		
	    // Copied into a final local so the copy link's listener can use it after this method
	    // returns.
	    final String myUN = SUTNumber;
	    SComposite titleComposite = new SComposite(subcomposite,SWT.NONE);
		titleComposite.setLayout(createGridLayout(2, false, 0, 0, 10, 20, 0));
		titleComposite.setData("class", "NumberHeader2");
		GridData gd=new GridData();
		if(SwtUtils.usingHighContrast()) {
			gd.heightHint=60;
		}
		titleComposite.setLayoutData(gd);

	    
	     Label mn = new Label(titleComposite, SWT.NONE);
	     mn.setData(titleComposite.getData());
	     if(!SwtUtils.usingHighContrast()) {
	    	 nameFont=getFont(SWT.BOLD, 12);
	    	 mn.setFont(nameFont);
	     } 
	     // Fonts are only set outside high contrast, leaving the system font in place there.
	     mn.setText(SUTUser.getDisplayName());
	     GridData nameGridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
	     // The name spans both columns; the number text and the copy link share the row below it.
	     nameGridData.horizontalSpan = 2;
	     mn.setLayoutData(nameGridData);

	    
	     Text messageText = new Text(titleComposite,65544);
	     messageText.setData(titleComposite.getData());
	     if(!SwtUtils.usingHighContrast()) {
	    	 sutTextFont=getFont(SWT.NORMAL, 10);
		     messageText.setFont(sutTextFont);
	     }
	     // NLS.bind fills any placeholder in messageString with the number chosen above.
	     messageText.setText(NLS.bind(messageString, myUN));
	     messageText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	  
	     Link copyLink =new Link(titleComposite, SWT.NONE);
	     copyLink.setText("<a>" + Messages.copy_link_text + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
	     copyLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	    
	     copyLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A new clipboard is opened for each click and disposed right after placing the
				// number on it as plain text.
				Clipboard clipboard = new Clipboard(Display.getDefault());
				clipboard.setContents(new Object[] { myUN }, new Transfer[] { TextTransfer.getInstance() });
				clipboard.dispose();
			}
	     });
	     
	     subcomposite.setSize(subcomposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	     subcomposite.pack();
	}

	private Font getFont(int style,int size) {
	    // Uses the system font's face with the given size and style; each call returns a new Font
	    // owned by the caller, here disposed in close.
	    String systemDefaultFontName=Display.getDefault().getSystemFont().getFontData()[0].getName();
		FontData fd= new FontData(systemDefaultFontName,size,style);
		return new Font(Display.getCurrent(),fd);
	}
	
	private void createPhoneBookMenu() {
		// Creation order sets the menu order: File, Edit, Tools, Help.
		Menu menuTab = new Menu(getShell(), SWT.BAR);
		getShell().setMenuBar(menuTab);
		
		MenuItem fileItem = new MenuItem(menuTab, SWT.CASCADE);
		fileItem.setText(Messages.menu_file);
		MenuItem editItem = new MenuItem(menuTab, SWT.CASCADE);
		editItem.setText(Messages.menu_edit);
		MenuItem callItem = new MenuItem(menuTab, SWT.CASCADE);
		callItem.setText(Messages.menu_tools);
		MenuItem helpItem = new MenuItem(menuTab, SWT.CASCADE);
		helpItem.setText(Messages.menu_help);

		createFileMenu(fileItem);
		createEditMenu(editItem);
		createToolsMenu(callItem);
		createHelpMenu(helpItem);		
	}
	
	/**
	 * Create the 'File' menu; its items are enabled when shown according to
	 * the telephony status, the selection and the editor state.
	 */
	private void createFileMenu(MenuItem fileItem) {
		Menu fileMenu = new Menu(getShell(), SWT.DROP_DOWN);
		fileItem.setMenu(fileMenu);		
	
		_newItem = new MenuItem(fileMenu, SWT.PUSH);
		_newItem.setText(Messages.menuitem_new);
		// ALT+N here, and CTRL+S and ALT+L below, trigger their items from the keyboard while the
		// shell is active.
		_newItem.setAccelerator(SWT.ALT|'N');
		_delItem = new MenuItem(fileMenu, SWT.PUSH);
		_delItem.setText(Messages.menuitem_del);
		_seperateItem = new MenuItem(fileMenu, SWT.SEPARATOR);
		_prefItem = new MenuItem(fileMenu, SWT.PUSH);
		_prefItem.setText(Messages.menuitem_pref);
		_saveItem = new MenuItem(fileMenu, SWT.PUSH);
		_saveItem.setText(Messages.menuitem_save);
		_saveItem.setAccelerator(SWT.CTRL|'S');
		_exitItem = new MenuItem(fileMenu, SWT.PUSH);
		_exitItem.setText(Messages.menuitem_exit);
		
		fileMenu.addMenuListener(new MenuListener() {
			public void menuHidden(MenuEvent event) {
				// Nothing to do
			}
			public void menuShown(MenuEvent event) {
				//Distinguish saving mode for new entry or current entry
				if(PhoneBookEntryEditor.isDirty() == true) {
					_saveItem.setEnabled(true);
				} else {
					_saveItem.setEnabled(false);
				}

				// Delete needs the table focused or a row selected, and also telephony up (status
				// not 0) or FPCC enabled.
				if (_viewer.isFocusControl()||_viewer.getSelectedEntry() != null) {
					if (PhoneBookUtil.getTelephonyLocalPerson().getStatus() != 0 || TelephonyCoreUtil.isFPCCEnabled()) {
						_delItem.setEnabled(true);
					} else {
						_delItem.setEnabled(false);
					}
				} else {
					_delItem.setEnabled(false);
				}
				// New is offered only while the phone book is enabled and the editor does not
				// already hold a new entry.
				if(!_editor.isNewEntry() && isPhoneBookEnabled()){
					_newItem.setEnabled(true);
				}
				else{
					_newItem.setEnabled(false);
				}			
			}
		});
		
		_newItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The main toolbar's check on the current editor content runs before the editor is
				// switched with enableCorrespondingEditor.
				if (!_editor.isNewEntry()) {
					_mainToolbar.checkEditorBeforeCreateNewEntry();
					//create a new entry for the editor
					_editor.enableCorrespondingEditor(0);
				}
			}
		});
		
		_delItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedEntries();
			}    	
		});
		
		_saveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dirty check is repeated because enablement is only refreshed when the menu
				// opens and may be stale when the accelerator is used.
				if(PhoneBookEntryEditor.isDirty() == true) {
					_editor.savePhoneBook();
				}
			}
		});
		
		_prefItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Opens the workbench preferences on the telephony audio/video page named by
				// TELEPHONY_PREFS_ID.
				WorkbenchAdapter.showPreferences(TELEPHONY_PREFS_ID);
			}
		});
		
		_exitItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Exit uses the same save prompt as closing the shell, but hides the window
				// itself.
				canHandleCloseEvent();
			}
		});	
	}	
	
	private void createEditMenu(MenuItem editItem) {
		Menu editMenu = new Menu(getShell(), SWT.DROP_DOWN);
		editItem.setMenu(editMenu);
		
		_copyItem = new MenuItem(editMenu, SWT.PUSH);
		_copyItem.setText(Messages.menuitem_copy);
		_cancelItem = new MenuItem(editMenu, SWT.PUSH);
		_cancelItem.setText(Messages.menuitem_cancel);
		_cancelItem.setAccelerator(SWT.ALT|'L');
		
		editMenu.addMenuListener(new MenuListener() {
			public void menuHidden(MenuEvent e) {
				// Nothing to do
			}

			public void menuShown(MenuEvent e) {
				//Distinguish copied mode for phonebook viewer  
				if(_viewer.getSelectedEntry() != null && !_editor.isFocusControl()){
					_copyItem.setEnabled(true);
				} else {
					_copyItem.setEnabled(false);
				}

				//Cancel is only available while the editor has unsaved changes
				if(PhoneBookEntryEditor.isDirty()) {
					_cancelItem.setEnabled(true);
				} else {
					_cancelItem.setEnabled(false);
				}
			}
		});
		
		_copyItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e) {
				// Copies from the table's selection, not from the editor fields.
				PhoneBookUtil.copyToClipboard(Display.getCurrent(), _viewer.getTable());
			}
		});
		
		_cancelItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e) {
				// Cancel reverts the editor only when there are unsaved changes; otherwise it does
				// nothing.
				if(PhoneBookEntryEditor.isDirty() == true){
					_editor.resetEdits();
				}
			}
		});
	}
	
	private void createToolsMenu(MenuItem callItem){
		Menu callMenu = new Menu(getShell(), SWT.DROP_DOWN);
		callItem.setMenu(callMenu);
		
		_callContact = new MenuItem(callMenu, SWT.PUSH);
		_callContact.setText(Messages.menuitem_callContact);	
		_callNumber = new MenuItem(callMenu, SWT.PUSH);
		_callNumber.setText(Messages.menuitem_callNumber);
		_callInvite = new MenuItem(callMenu, SWT.PUSH);
		_callInvite.setText(Messages.menuitem_callInvite);
		
		callMenu.addMenuListener(new MenuListener(){
			public void menuHidden(MenuEvent e) {
				// Nothing to do
			}

			public void menuShown(MenuEvent e) {
				if(PhoneBookUtil.getTelephonyLocalPerson().getStatus() == 0){
					enableCallWidgets(false); 
				}else{
					if(CommunityAdapter.isTelephonyServiceAvailable()){
						enableCallWidgets(true); 
					}else{
						enableCallWidgets(false); 
					}
				}
			}
		});
		
		// Both menu listeners run each time the menu is shown, in the order added, so this second
		// one sets the final state: calls are enabled only when ServiceProviderUtil reports
		// telephony with SUT Lite excluded and the telephony service is available.
		callMenu.addMenuListener(new MenuListener(){
			public void menuHidden(MenuEvent e) {
				// Nothing to do
			}

			public void menuShown(MenuEvent e) {
				if(!ServiceProviderUtil.isTelephonyAvailable(excludeSUTLite)) {
					enableCallWidgets(false);
				} else if(CommunityAdapter.isTelephonyServiceAvailable()){
					enableCallWidgets(true); 
				}else{
					enableCallWidgets(false); 
				}
			}
		});
		
		_callContact.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e) {
				_viewer.callPhoneBookContact();
			}
		});

		_callNumber.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e) {
				getDialPad();
			}
		
		});
		
		_callInvite.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e) {
				_viewer.createCallInvitation();
			}
		});
	}
	
	private void enableCallWidgets(boolean flag) { 
		_callNumber.setEnabled(flag);
		_callInvite.setEnabled(flag);
		
		// Call Contact needs both the flag and a selected row; the number and invite items follow
		// the flag alone.
		if(flag && _viewer.getSelectedEntry() != null){
			_callContact.setEnabled(true);
		}
		else{
			_callContact.setEnabled(false);
		}
	}
	
	private void createHelpMenu(MenuItem helpItem) {
		Menu helpMenu = new Menu(getShell(), SWT.DROP_DOWN);
		helpItem.setMenu(helpMenu);	
		
		_topics = new MenuItem(helpMenu, SWT.PUSH);
		_topics.setText(Messages.menuitem_help_topics);
		_about = new MenuItem(helpMenu, SWT.PUSH);
		_about.setText(Messages.menuitem_help_about);
		
		_topics.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				HelpContentsAction.getShell();
			}
		});
		
		_about.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Shows the application's About dialog through the main plug-in.
				RTCMainPlugin.getDefault().displayAbout();
			}
		});
	}
	
	/**
	 * Close button selection action invoking
	 */	
	private void canHandleCloseEvent(){
		// Choosing to save keeps the window open after saving; declining discards the changes and
		// hides the window; with no changes it simply hides.
		if(PhoneBookEntryEditor.isDirty() == true){
			if(MessageDialog.openQuestion(null, 
				Messages.editor_dirty, 
				Messages.question_save_changes)){
				_editor.savePhoneBook();
			
			}else{
				PhoneBookEntryEditor.setDirtyFalse();
				hide();
			}
		}else{
			hide();
		}
	}
	
	/** close phone book main window
	 * {@link Window#canHandleShellCloseEvent() }
	 */
	@Override
	protected boolean canHandleShellCloseEvent(){
		// Same save prompt as Exit, but returning super's answer lets the shell close whichever
		// choice is made.
		if(PhoneBookEntryEditor.isDirty() == true){
			if(MessageDialog.openQuestion(null, 
					Messages.editor_dirty, 
					Messages.question_save_changes)){
					_editor.savePhoneBook();							
				}else{
					PhoneBookEntryEditor.setDirtyFalse();
				}				
		}
		// Call super
		return super.canHandleShellCloseEvent();
	}
	
	public boolean isOpen() {
		Shell s = getShell();
		// Only a visible shell counts as open; a hidden or not yet created shell does not, which
		// show uses to decide whether to call open.
		return s == null ? false : s.isVisible();
	}
	
	private GridLayout createGridLayout(int numColumns, boolean equalWidth, int WidthHint, int marginHeight, int marginWidth, int horizontalSpacing, int verticalSpacing)
	{
		// The top, left, right and bottom margins are zeroed so only marginHeight and marginWidth
		// set the border.
		GridLayout ret=new GridLayout(numColumns,equalWidth);
		ret.marginHeight=marginHeight;
		ret.marginWidth=marginWidth;
		ret.marginTop=0;
		ret.marginLeft=0;
		ret.marginRight=0;
		ret.marginBottom=0;
		ret.horizontalSpacing=horizontalSpacing;
		ret.verticalSpacing=verticalSpacing;
		return ret;
	}
	
	/**
	 * Called when a row of the viewer is selected; shows the selected entry in the editor.
	 */
	protected void selectionEntry() {
		// The row index is stored in the content provider so later refreshes keep the same
		// position; the editor itself is filled later by setEntryInEditor.
		PhoneBookEntryEditor.setDisableModifiers(true);
		int index = _viewer.getTable().getSelectionIndex();
		PhoneBookUtil.getPhoneBookContentProvider().setIndexToSelect(index);
		Contact newContact = _viewer.getSelectedEntry();
		//if current selected entry if not empty, will select the same location .
		_editor.setNewEntry(false);
		// Delete is enabled because a row is now selected.
		_mainToolbar.getDeleteItem().setEnabled(true);
		setEntryInEditor(newContact);
		PhoneBookEntryEditor.setDisableModifiers(false);
	}
	protected void getDialPad() {
		// The cursor position is read now, so the pad appears where the menu was used even though
		// creation may run later.
		final Point cursorLocation = Display.getDefault().getCursorLocation();
		//create a dialpad
		if(_currentDialpad != null && _currentDialpad.getShell() != null && !_currentDialpad.getShell().isDisposed()){
			_currentDialpad.toggle(cursorLocation.x, cursorLocation.y);
		}else{
			// Creation is posted to the display thread and done under _lock; the pad is parented
			// to the shell of the window found at run time.
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					synchronized(_lock){
						_currentDialpad = new DialPad(PhoneBookWindowEx.getWindow().getShell());
						_currentDialpad.layout();
						_currentDialpad.toggle(cursorLocation.x, cursorLocation.y);
					}
				}
			});
		}
	}
	
	public void defaultFocus() {
		// Focus goes to the table when it has rows, otherwise to the main toolbar.
		if (_viewer.getTable().getItemCount() != 0) {
			_viewer.getTable().forceFocus();
		} else {
			_mainToolbar.forceFocus();
		}
	}
	
	/**
	 * Clean up to shut down phone book.
	 */
	public static void handleShutdown(){
		// Only acts on a live window: the control provider's and editor's static state is shut
		// down before the shell closes; s_window itself is left set.
		if(s_window != null && s_window.getShell() != null && !s_window.getShell().isDisposed()){
			PhoneBookControlProvider.handleShutdown();
			PhoneBookEntryEditor.handleShutdown();
			s_window.close();
		 }
	}	
	
	/**Get the collapsed status for Editor Area*/
	public boolean getEditAreaCollapsed() {
		// Needs createContents to have run, since _editArea is only assigned there.
		return _editArea.getCollapsed();
	}
	
	/**Set the collapsed status for Editor Area*/
	public void setEditAreaCollapsed(boolean collapsed) {
		_editArea.setCollapsed(collapsed);
	}

	public void setFirstRowSelected() {
		PhoneBookEntryEditor.setDisableModifiers(true);
		PhoneBookContentProvider contentProvider = PhoneBookUtil.getPhoneBookContentProvider();
		// The model's elements are counted; with none nothing is selected, otherwise index 0 is
		// queued in the content provider and applied by the refresh.
		Object phonebook = contentProvider.getCSICollectionModel().getObject();
		Object[] elements = contentProvider.getElements(phonebook);
		if(elements.length>0){
			contentProvider.setIndexToSelect(0);
			_viewer.getTableViewer().refresh();
			_viewer.getTable().forceFocus();
		}
	}
	
	public void setEntryInEditor(final Contact entry) {
		// Runs later on the UI thread, so callers return before the editor changes; the entry is
		// loaded with modifier handling off and the dirty flag cleared so it starts unchanged,
		// then Delete is enabled and both toolbars are refreshed for it.
		Display.getDefault().asyncExec(new Runnable(){

			@Override
			public void run() {
				PhoneBookEntryEditor.setDisableModifiers(true);
				_editor.setEntry(entry);
				_editor.setNewEntry(false);
				PhoneBookEntryEditor.setDirtyFalse();
				_mainToolbar.getDeleteItem().setEnabled(true);
				s_window.refreshToolBars(entry);
				PhoneBookEntryEditor.setDisableModifiers(false);			
			}
			
		});
	}
	
	public void setNewContactSelected(Contact contact) {
		// The content provider selects the contact during the refresh, then the editor shows it
		// and the table takes focus.
		PhoneBookUtil.getPhoneBookContentProvider().setContactToSelect(contact);
		_viewer.getTableViewer().refresh();
		setEntryInEditor(contact);
		_viewer.getTableViewer().getTable().forceFocus();
	}
	
	/**
	 * Evens out button heights: the taller of the search button and the number list buttons wins
	 * and the shorter set is raised to it. Example: search button 24 high and number list buttons
	 * 28 high give maxHeight 28, so the main toolbar's button size gets y 28 and the number list
	 * size stays as is.
	 */
	private void computeButtonsSize() {
		/** makeSure all the buttons in the same size according to the bigger one */
		int widthSize = 0;
		int heightSize = 0;
		int maxHeight = 0;
		if(_mainToolbar != null && _mainToolbar.getSearchButton() != null && !_mainToolbar.getSearchButton().isDisposed()) {
			widthSize = _mainToolbar.getSearchButton().computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
			maxHeight = Math.max(widthSize, maxHeight);
		}
		if(_editor.getNumberListManager() != null) {
			heightSize = NumberListManager.getButtonSize().y;
			maxHeight = Math.max(heightSize, maxHeight);
		}
		
		if(widthSize < maxHeight && _mainToolbar != null && _mainToolbar.getSearchButton() != null && !_mainToolbar.getSearchButton().isDisposed()) {
			Point p = PhoneBookToolbar.getButtonSize();
			p.y = maxHeight;
			_mainToolbar.setButtonSize(p);
		}
		
		if(heightSize < maxHeight && _editor.getNumberListManager() != null) {
			Point p = NumberListManager.getButtonSize();
			p.y = maxHeight;
			_editor.getNumberListManager().setButtonSize(p);
		}
	}
	
	public void refreshToolBars(Contact entry) {
		// The editor toolbar is refreshed for the given entry, the main toolbar from its own
		// state.
		_editorToolbar.refreshEditorToolBar(entry);
		_mainToolbar.refresh();
	}
	
	public PhoneBookViewerFilter getViewerFilter() {
		// Null before the viewer exists.
		return _viewer != null ? _viewer.getViewerFilter() : null;
	}
	
	/**
	 * prepare a contact and make it ready to be saved
	 * @param vCard
	 */
	public static void prepareContactToSave(String vCard) {
		// Opens or reopens the window first so the editor exists; after show, s_window is set.
		if (s_window == null || !s_window.isOpen()) {
			show();
		}
		s_window.getEditor().prepareContactToSave(vCard);
	}
	
	@Override
	public boolean close() {
		// Resources made by this window are released before super.close disposes the shell;
		// blankImage is static and shared, so it is never disposed here.
		if (_filter!= null && !_filter.isDisposed()) {
			_filter.dispose();
		}
		if (image != null && !image.isDisposed() && image!=blankImage) {
			image.dispose();
		}
		if (nameFont != null && !nameFont.isDisposed()) {
			nameFont.dispose();
		}
		if (sutTextFont != null && !sutTextFont.isDisposed()) {
			sutTextFont.dispose();
		}
		
		return super.close();
	}
	
	private UserDataProviderExt dataProvider;
	/**
	 * Set once a photo callback has arrived, after which createImage stops asking the provider for
	 * a photo.
	 */
	private boolean extendPhotoLoaded = false;
	/**
	 * Callback handed to getPhotoUrl: stores the loaded photo's URL in the person's directory info
	 * under ImagePath, asks the people service to download it when it is an http URL, and redraws
	 * the shell on the UI thread.
	 */
	private class PhotoUserDataListener implements UserDataListener {
		public void photoLoaded(Person pers, String photoId) { 
			String photoUrl = dataProvider.getPhotoUrl(pers, null);
			extendPhotoLoaded = true;
			DirectoryInfo directoryInfo = pers.getDirectoryInfo();
			directoryInfo.put("ImagePath", photoUrl);

			// Request the image to be downloaded to a local directory.
			if(photoUrl.indexOf("http") == 0){
				PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
				if(peopleService != null) {
					try {
						peopleService.requestImageDownload(pers);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			Display.getDefault().asyncExec(new Runnable() {
		 		@Override
		 		public void run() {
		 			// The window may have closed before this runs, so the shell is checked before
		 			// redrawing.
		 			if(getShell() != null && !getShell().isDisposed()) {
		 				getShell().redraw();
		 				getShell().update();
		 			}
		 		}
		 	});
		}
	}
	/**
	 * Lookup order: an ImagePath that is not an http URL is loaded as a local file; an http path
	 * yields null here; with no path, and only until a photo callback has come, the data provider
	 * is asked and a path it returns at once is loaded. Any failure is printed and null returned,
	 * which paintImage replaces with blankImage.
	 */
	private Image createImage(DirectoryInfo di, PersonInternal person) {
		Image image = null;
		try {
			if(di!=null) {
				String imageURL = (String) di.get("ImagePath");

				if(imageURL != null) {
					// Only a local file is loaded here, a URL is skipped
					if(!imageURL.startsWith("http")) {
						image = ImageDescriptor.createFromURL(
								new File(imageURL).toURL())
								.createImage(false);
					}
				}
				// Force Live Names to check for an image in its user directory
				else if(dataProvider != null && !extendPhotoLoaded)  {
					try {
						String photoUrl = dataProvider.getPhotoUrl(person, new  PhotoUserDataListener());       
						if(photoUrl != null) {
							ImageDescriptor imageDesc = ImageDescriptor.createFromURL(new URL("file:///" + photoUrl));
							if(imageDesc != null)
								image = imageDesc.createImage(false);
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
}
