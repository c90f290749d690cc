package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.lotus.sametime.directory.Directory;
import com.lotus.sametime.directory.DirectoryEvent;
import com.lotus.sametime.directory.DirectoryListener;
import com.lotus.sametime.directory.DirectoryService;
import com.lotus.sametime.directory.DirectoryServiceListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import java.io.File;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.util.OSUtils;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import com.ibm.collaboration.realtime.gateway.GatewayCommunityMgr;
import org.eclipse.swt.events.SelectionListener;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import java.util.Iterator;
import java.util.logging.Level;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.progress.UIJob;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.lotus.sametime.core.comparch.STSession;
import java.util.Map;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.TableItem;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import java.beans.PropertyChangeEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.imhub.LookupAdapter;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.FontData;

/**
 * Registered as a property-change listener on every person shown in the lookup results, so a row
 * is redrawn when that person's data changes.
 */
public class AddContactDialog extends Dialog implements PropertyChangeListener
{
	/**
	 * Shell passed to the constructor. It is used to centre the dialog and as the parent of the
	 * group chooser opened from the browse tab.
	 */
	Shell addContactDialogShell;
	/**
	 * Wrapping message at the top of the dialog. It starts with the single-community text and is
	 * switched to the multi-community text, or to the drag-and-drop text in resolver mode.
	 */
	Label adminLabel;
	/**
	 * Heading above the lookup results. SearchResultsJob switches it between the one-match and the
	 * many-matches wording.
	 */
	Label tableLabel;
	
	// Lookup tab
	private Composite composite; 
	/**
	 * The group and nickname fields come in pairs, one for each tab. addSelectedUserToBuddyList
	 * reads the pair that belongs to the active tab, as given by bDirBrowseSelected.
	 */
	private Text _groupNameTxt;
	private Text _groupNameTxt_dirBrowseTab;
	private Text _nickNameTxt;
	private Text _nickNameTxt_dirBrowseTab;
	private Button _ChangeButton;
	private Button _ChangeButton_dirBrowseTab;
	private Label _AddToGroupLabel;
	private Label _NicknameoptionalLabel;
	private Button _SearchButton_dirBrowseTab;
	private Button _downButton;
	private Button _upButton;
	private Label _NameLabel;
	private Label _ProviderLabel;
	private Text _nameBrowseByName;
	private Button _LookupExternalUserButton;
	private Button _SearchUserButton;
	private Button _LookupButton;
	private Combo _LookupCommunitiesCombo;
	private Combo _BrowserCommunitiesCombo;
	private Combo _directoriesCombo;
	private Combo _providersCombo;
	private PersonTable _searchResultsTable;
	private Text _nameEnterName;
	
	
	/**
	 * Filled only when a lookup returns several matches. The contains check keeps each person in
	 * the list once.
	 */
	ArrayList <PersonInternal> personResults = new ArrayList <PersonInternal>();
	
	/**
	 * Communities in the same order as the entries of both community combos, so a combo selection
	 * index can be used directly as an index into this list.
	 */
	List <CommunityInternal> allCommunitiesFlatList = null;
	
	// Index of the selected community in allCommunitiesFlatList
	int nSelectedCommunity = 0;
	
	/**
	 * Persons from the most recent lookup. removeListeners detaches this dialog from each of them
	 * before the array is replaced.
	 */
	Person[] model = null;
	
	/**
	 * Person that Add and Update act on. A result-table selection, a browse-table selection, a
	 * single lookup match or an external address sets it, and cleanUpAfterAddContact clears it.
	 */
	Person selectedUser = null;
	
	/**
	 * True when the selected community has predefined gateway names. addPressed then builds an
	 * external contact through the provider chosen in the provider combo.
	 */
	boolean bGateways = false;
	
	// Browse For Name members
	
	Table _BrowseTable;
	private Menu contextMenu;
	
	/**
	 * The browse arrays are parallel and indexed by browse-table row. entriesQueried rebuilds them
	 * for each page, and the reset, clear and cleanup methods set them back to null.
	 */
	Person [] browseModel = null;

	String []browseModelNames = null;
	String []browseModelShortNames = null;
	String []browseModelIds = null;
	
	// the index of the directory that we're currently browsing in
	int nSelectedBrowseDirectory = 0;
	
	// Done Browse For Name members
	
	boolean []isGroup = null;
	
	/**
	 * Private groups found at the root of the contact tree, in tree order. findBuddyListGroups
	 * appends to it, so callers give it a fresh list before refilling it.
	 */
	List <GroupNode> existingGroupNodesList = null;
	
	/**
	 * Return value kept by the dialog. buttonPressed and close set it.
	 */
	protected int _retValue = Window.CANCEL;
	
	// Components for browse for name or lookup a name
	
	TabFolder tabFolder;
	/**
	 * Null while the browse tab is hidden. hideBrowseForName disposes the tab item but keeps its
	 * composite, so showBrowseForName can attach the same widgets to a new item.
	 */
	TabItem browseForNameTabItem = null;
	/**
	 * Set once the user types into a group field. addSelectedUserToBuddyList then finds or creates
	 * a group by the typed name instead of using parentGroup.
	 */
	boolean bNewGroupName = false;

	
	// Composites for the Browse For Name tab
	
	// The main tab composite, within which components are embedded
	Composite browseForNameTabComposite = null;
	
	// The left side of the tab composite, when browsing for a name
	Composite browseForNameTabLeftComposite = null;
       
	// The right side of the tab composite, when browsing for a name
	Composite browseForNameTabRightComposite = null;
    
	// The main enter name tab composite, within which components are embedded
	Composite enterNameTabComposite = null;
	
	// The left side of the enter name tab composite
	Composite enterNameTabLeftComposite = null;
	
	// The right side of the enter name tab composite
	Composite enterNameTabRightComposite = null;
	
	// Publicly accessible so that callers can read the group chosen in the dialog.
	public static Group parentGroup = null;
	
	// If user changed the group default after the dialog initially came up then set this to true.
	public static boolean bChangedGroup = false;
	
	/**
	 * Both policy flags are recomputed by handleCommunityPolicies each time a community is
	 * selected. They stay false for a community that is not logged in or that has no policy map.
	 */
	boolean bAllowExternalByPolicy = false;
	boolean bAllowDirBrowsingByPolicy = false;
	boolean bDirBrowseSelected = false;
	/**
	 * False after an offline community has been selected. The tab listener uses it to keep the
	 * user on the name-entry tab.
	 */
	boolean bCommunityValid = true;
	
	/**
	 * Directories reported by the last allDirectoriesQueried call. m_dirs holds the same array.
	 */
	Directory []directories = null; // directories for the selected community/gateway
	/**
	 * Number of rows on the current browse page. The UI-thread runnable in entriesQueried uses it
	 * as its loop bound.
	 */
	int nTotalDirBrowseObjectsIndex = 0;
	
	/**
	 * Group handed to the constructor. initializeData uses it as the default target unless its
	 * type is public.
	 */
	Group incomingGroup = null;

    // Fields needed (in this dialog) for directory browsing support
    
    DirectoryService m_dirService;
    /**
     * Both directory listeners are recreated by createListeners for each browse session. The old
     * ones must be removed first, which cleanupDirBrowseListeners does.
     */
    DirectoryServiceListener m_directorySrvListener;
    
    // the directory titles, referenced against in the m_dirs array.
    List <String>m_dirsTitles = null;  
    
    /**
     * Indexed like the directory service's array. The combo skips empty titles, so
     * getComboDirectory maps combo positions onto this array.
     */
    Directory []m_dirs; // directories that we're showing in the combo box. This is keyed back against the m_dirsTitles list.
    
    /**
     * The directory whose entries are being listed. It carries m_directoryListener until it is
     * reset or cleaned up.
     */
    Directory m_openDir; // the directory we navigated to or the one we selected. 

	// May or may not actually display the label depending on availability of real name range that we're limiting our browsing to
	Label labelNameRange = null;
	
	// Business card support
	MyBusinessCard _bizCard = null;

	/**
	 * When set, directoryOpened asks for entries matching sDirBrowseSearchName instead of the
	 * first page. resetDirBrowseTable keeps the search text while it is set.
	 */
	boolean bDirBrowseSearchRequest = false;
	String sDirBrowseSearchName = null;
	
	/**
	 * First listing event of the open directory. The paging buttons call queryEntries on its
	 * directory, and it is replaced only after it has been set back to null.
	 */
	DirectoryEvent currentDirEvent = null;
	/**
	 * Set from isAtEnd and isAtStart of each listing. They decide whether the next and previous
	 * buttons can be used.
	 */
	boolean bMaxDirBrowseResultsReached = false;
	boolean bMinDirBrowseResultsReached = false;

	// indicates that the directory browse communities combo has the focus
	private static final int COMMUNITYCOMBO_DIRBROWSE_FOCUS = 1;
	// indicates that the directory combo has the focus
	private static final int DIRECTORYCOMBO_DIRBROWSE_FOCUS = 2;
	// indicates that the search name entry field has the focus
	private static final int SEARCHNAME_DIRBROWSE_FOCUS = 3;
	// for directory browser support, tracks which control has the focus so we can adjust tab sequence accordingly
	private int nLastFocus_DirBrowse = COMMUNITYCOMBO_DIRBROWSE_FOCUS; 

	// internal identifier for the "Add" button
	private static final int ADD_BUTTON_ID = 38;
	
	/**
	 * The user's contact list, used to report which groups already hold a looked-up person.
	 */
	BuddyList localBuddyList = null;
	
	// Used to size the group button since it might change it's text a lot
    int nMinButtonWidth = 70;
	
	private static final int H_SPACE = 10;
	private static final int V_SPACE = 4;
	private static final int V_INDENT = 10;
	private static final int H_INDENT = 10;

	// Business card support
	protected static final String PERSONDATA = "PERSON"; //$NON-NLS-1$

	DirectoryListener m_directoryListener;

	/**
	 * A value of -1 leaves the page size of the directory unchanged. directoryOpened applies it
	 * only when it is zero or more.
	 */
	short m_chunkSize = -1;

	/**
	 * Request id of the latest queryEntries call. entriesQueried ignores any event carrying a
	 * different id, so a late page cannot overwrite the current one.
	 */
	Integer m_request;

	private static final Logger logger = Logger.getLogger(AddContactDialog.class
			.getPackage().getName());
	/**
	 * Created in createButtonBar. Almost every handler clears it first, so a message from the
	 * previous action does not linger.
	 */
	private MessageBar MessageBar_2;
	/**
	 * Minimum number of characters before a lookup is allowed. The checks use Math.max(min4Search,
	 * 0), so a negative setting acts as zero.
	 */
	private final int min4Search = QuickfindPlugin.getDefault()
			.getMinChars4Search();

	/**
	 * Non-null only in resolver mode, set by setResolverMode. Many branches test it to choose
	 * between Add and Update behaviour.
	 */
	List <String> resolverList = null;
	
	/**
	 * Set when the browse tab is opened. The first listing then selects its first row without
	 * taking the focus.
	 */
	boolean isSelectBrowserItem = false;
    /**
     * Line below the tab folder where showUserInGroupsMessage reports the groups that already hold
     * a person.
     */
    Label notificationTip;
    private Composite _commLookupComboComp;	
    private Composite _commBrowserComboComp;        
    
    /**
     * Reads the contact list at construction. Opening the dialog later builds the widgets through
     * createDialogArea.
     */
    public AddContactDialog(Shell shell, Group incomingGroup)
    {
        super(shell);
    	localBuddyList = BuddyListMgr.getInstance().getBuddyList();
    	addContactDialogShell = shell;
        this.incomingGroup = incomingGroup;
        // Sets the border, title, close and resize capability of the shell
        super.setShellStyle(SWT.DIALOG_TRIM|SWT.RESIZE|getDefaultOrientation());
    }
	
    /**
     * Add starts enabled only when resolved rows exist, and getResolvedCount is zero outside
     * resolver mode. selectUnresolved must run after Add exists, because it writes to the name
     * field and that field's modify listener calls getButton for Add.
     */
    protected void createButtonsForButtonBar(Composite parent)
    {
           
        Button addBtn = createButton(parent, ADD_BUTTON_ID, Messages.addBtn, false);
        addBtn.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
                addPressed();
        	}
        });
        addBtn.setEnabled(getResolvedCount() > 0);
        
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.closeBtn, false);
                
        if (_AddToUpdateButton != null) {
        	selectUnresolved(-1);
        }
    }
    
    /**
     * The Close button routes through close, so directory listeners and person listeners are
     * released.
     */
    protected void cancelPressed() {
    	handleCancelBtnPressed();
    }
    

    /**
     * Left-aligns the standard button bar with a 6-pixel indent and adds the message bar below it.
     * When the parent is null or disposed, no bar and no message bar are created.
     */
    protected Control createButtonBar(Composite parent) {
    	Control control = null;
    	if (parent != null && !parent.isDisposed()) {
	       	control = super.createButtonBar(parent);
	        Object layoutData = control.getLayoutData();
	        if (layoutData instanceof GridData) {
	        	GridData data = (GridData)layoutData;
	        	data.horizontalAlignment = GridData.BEGINNING;
	        	data.horizontalIndent = 6;
	        }
	    	MessageBar_2 = new MessageBar(parent);
    	}
    	return control;
    }
    

	public void setParentShell(Shell shell)
	{
		
	}
    
    /**
     * A separator with a wrapping label under it. setText grows the label and repacks the shell so
     * a long message is not cut off.
     */
    class MessageBar {

        private final Label _confirmationMsg;

        public MessageBar(Composite parent) {

        	// The composite fills the rest of the button-bar row, so the message can span the
        	// dialog's width.
        	Composite parentComposite = new Composite(parent,SWT.NONE);
            GridData gridData = new GridData(GridData.FILL_BOTH);
            parentComposite.setLayoutData(gridData);

            FormLayout layout = new FormLayout();
            layout.marginWidth = 0;
            layout.marginBottom = 5;
            parentComposite.setLayout(layout);

            // The horizontal separator bar
            Label separator = new Label(parentComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
            FormData data = new FormData();
            data.right = new FormAttachment(100);
            data.left = new FormAttachment(0);
            separator.setLayoutData(data);

            //The confirmation message
            _confirmationMsg = new Label(parentComposite, SWT.WRAP);
            FormData data2 = new FormData();
            data2.top = new FormAttachment(separator, 5);
            data2.left = new FormAttachment(0, 5);
            data2.right = new FormAttachment(100, -5);
            _confirmationMsg.setLayoutData(data2);

        }

        /**
         * An empty message skips the growth step but still repacks. Any failure while packing is
         * ignored, so showing a message never throws into the handler that called it.
         */
        private void setText(String msg) {
            _confirmationMsg.setText(msg);

            // Grow the message label if the text needs more height
            if (msg.length() > 0) {

                Point dialogSize = _confirmationMsg.getSize();
                Point dialogPrefSize = _confirmationMsg.computeSize(dialogSize.x, SWT.DEFAULT);

                // The label only grows. Its width is then fixed at 300 pixels, so the height
                // computed for that width wraps the text.
                if (dialogPrefSize.y > dialogSize.y) {
                    FormData data = (FormData)_confirmationMsg.getLayoutData();
                    data.height = dialogPrefSize.y;
                    data.width = 300;
                    _confirmationMsg.setLayoutData(data);
                }
            }
            // Pack the shell to resize the dialog
            try{
               AddContactDialog.this.getShell().pack(true);
            } catch(Throwable t) {
              //Do nothing												
            }
        }
    }
    
	
	/**
	 * JFace later applies getInitialLocation, which replaces the fixed location set here.
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		shell.setText(Messages.addcontact_dialog_new_title);

		shell.setLocation(100,100);
		
		// Set the shell icons
        final Image[] images = ImHub.getDefault().getShellImages();
        // The disposer frees the shell images together with the shell.
        if (images != null) {
            shell.setImages(images);
            shell.addDisposeListener(new SwtUtils.ResourceDisposer(images));
        }
	}
	
	
	/**
	 * Centres the dialog in the display's client area and ignores the proposed location. For a
	 * 1280×800 client area and a 500×400 size the result is (390, 200).
	 */
	protected Point getInitialLocation(Point initialSize) {
		Rectangle clientArea = addContactDialogShell.getDisplay().getClientArea();
        Point screenEdge = getInitialSize();
        int startX = (clientArea.width - screenEdge.x) / 2;
        int startY = (clientArea.height - screenEdge.y) / 2;
        return new Point(startX, startY);
	}
	
	
	/**
	 * Size comes from the scrolled composite that wraps the dialog area, plus 10 pixels each way.
	 * It reads composite, so createDialogArea must already have run.
	 */
	protected Point getInitialSize() {
		// Get the initial default size
		Point size = composite.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		// Adjust for margins
		size.x += H_INDENT;
		size.y += V_INDENT;
		return size;
	}
	
	
	/**
	 * Dialog settings come from the ImHub plug-in.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		return ImHub.getDefault().getDialogSettings();
	}
	
	
	/**
	 * Always returns false. It does not report the state of the shell.
	 */
	public boolean isDisposed() {
	return false;
	}

	/**
	 * Location saved before the dialog widens. resetToSmallDialog moves the shell back there when
	 * it shrinks.
	 */
	private Point smallDialogLocation = null;
	
	Table resolverTable; 
	/**
	 * The control that the next top-level widget attaches under. createCommunityMsg, createResover
	 * and createTabFolder each set it, so they must run in that order.
	 */
	private Control lastControl;



	/**
	 * Exists only in resolver mode, where createDialogArea creates it.
	 */
	private Button _AddToUpdateButton;


	
	/**
	 * The label and combo share their own composite, so hideWidget can hide both at once when only
	 * one community exists.
	 */
	protected void createLookupCommunityCombo(Composite table)
	{	
		_commLookupComboComp = new Composite(table, 0);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		_commLookupComboComp.setLayout(layout);
		Label label = new Label(_commLookupComboComp, 0);
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,0);
		label.setLayoutData(data);
		label.setText(Messages.community);
		
		// The label's mnemonic moves the focus to the combo
		label.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail != SWT.TRAVERSE_MNEMONIC)
					return;
				if (e.doit) {
					_LookupCommunitiesCombo.setFocus();
				}
			}
		});
		FormData data2 = new FormData();
		data2.top = new FormAttachment(label,4, SWT.LEFT);
		data2.left = new FormAttachment(label,0,SWT.LEFT);
		data2.right = new FormAttachment(100, -10);
		_LookupCommunitiesCombo = new Combo(_commLookupComboComp, SWT.BORDER | SWT.READ_ONLY);
		// Screen readers get the label text without its mnemonic marker, and the matching Alt
		// shortcut.
		_LookupCommunitiesCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent ae) {
				ae.result = SwtUtils.removeMnemonic(Messages.community);
			}
			
			public void getKeyboardShortcut(AccessibleEvent ae) {
				ae.result = "Alt+" + SwtUtils.getShortcutChar(Messages.community); //$NON-NLS-1$
			}
		});
		_LookupCommunitiesCombo.setLayoutData(data2);
				
        // Acts only when the index really changes. nSelectedCommunity is shared with the browse
        // combo, so a change made on one tab is recognised on the other.
        _LookupCommunitiesCombo.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
            {
				if (_LookupCommunitiesCombo.getSelectionIndex() >= 0 && nSelectedCommunity != _LookupCommunitiesCombo.getSelectionIndex() )
	    		{
	                nSelectedCommunity = _LookupCommunitiesCombo.getSelectionIndex();
	                
	                composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	                bGateways = false;
	                // bDirBrowseSelected is cleared before handleCommunityPolicies, so the
	                // policies are read for this combo's selection.
	                bDirBrowseSelected = false;
	                
	                CommunityInternal communityInternal = allCommunitiesFlatList.get(nSelectedCommunity);
	            	
	                handleCommunityPolicies();
	            	
	                if (communityInternal != null && communityInternal.isLoggedIn())
	                { 
	                	
	                	bCommunityValid = true;
	                	bDirBrowseSelected = false;
	                	
	                	MessageBar_2.setText(""); //$NON-NLS-1$
            			// Make sure to empty out the results table first
	                	_searchResultsTable.clear();
	                	
	            		// Shrink the dialog
	            		resetToSmallDialog();
	                	
	                	_nameEnterName.setEnabled(true);
	                	
	        			showWidget(_LookupButton);
	        			
	            		// Don't allow a directory browse if a resolver list is present
			        	if (!bAllowDirBrowsingByPolicy || resolverList != null) {
			        		hideBrowseForName();
			        	} else {
                			showBrowseForName();
			        	}
	                	
	                	// Enable the lookup button only after clearing the results table
	                	_LookupButton.setEnabled(_nameEnterName.getText().length() >= Math.max(min4Search, 0));
	        			
	        			getShell().pack();
	                }
	                else
	                {
	                	bCommunityValid = false;
	                	// The community's host is appended to the not-logged-in message.
	                	MessageBar_2.setText(Messages.addcontact_dialog_messagebox_message3 + (communityInternal.getHost()==null?null:communityInternal.getHost()));
	            		
	                	_LookupButton.setEnabled(false);
	        			hideWidget(_LookupButton);
	            		
	                	disableEnterNameTabWidgets();
	                	
	                	// An offline community can never be added to, so Add is disabled along
	                	// with the name field.
	                	getButton(ADD_BUTTON_ID).setEnabled(false);

	            		// Shrink the dialog
	            		resetToSmallDialog();
	            		
	        			hideBrowseForName();
	                }
	    		}
            }
        });
	}


	/**
	 * Browse-tab counterpart of createLookupCommunityCombo. Picking a community here reloads its
	 * directory list or sends the user back to the name-entry tab.
	 */
	protected void createBrowserCommunityCombo2(Composite parent) {
		_commBrowserComboComp = new Composite(parent, SWT.NONE);
		FormLayout fl = new FormLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		_commBrowserComboComp.setLayout(fl);

		// label
		final Label label = new Label(_commBrowserComboComp, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		label.setLayoutData(data);
		label.setText(Messages.community);
		// The mnemonic on the label moves focus to the combo. Other traversals pass through
		// unchanged.
		label.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				switch (e.detail) {
				case SWT.TRAVERSE_MNEMONIC: {
					if (e.doit == true) {
						_BrowserCommunitiesCombo.setFocus();
					}
				}
					break;
				default:
					break;
				}

			}});

		// combo
		FormData data1 = new FormData();
		data1.top = new FormAttachment(label, 4);
		data1.left = new FormAttachment(label, 0, SWT.LEFT);
		data1.right = new FormAttachment(100, -10);
		_BrowserCommunitiesCombo = new Combo(_commBrowserComboComp,
				SWT.READ_ONLY | SWT.BORDER);
		_BrowserCommunitiesCombo.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {

					@Override
					public void getName(AccessibleEvent e) {
						e.result = SwtUtils.removeMnemonic(Messages.community);

					}

					@Override
					public void getKeyboardShortcut(AccessibleEvent e) {
						e.result = "Alt+" + SwtUtils.getShortcutChar(Messages.community);

					}

				});

		_BrowserCommunitiesCombo.setLayoutData(data1);

		_BrowserCommunitiesCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				if (_BrowserCommunitiesCombo.getSelectionIndex() >= 0
						&& nSelectedCommunity != _BrowserCommunitiesCombo
								.getSelectionIndex()) {
					nSelectedCommunity = _BrowserCommunitiesCombo
							.getSelectionIndex();
					composite.setCursor(Display.getDefault().getSystemCursor(
							SWT.CURSOR_ARROW));

					CommunityInternal cItem = allCommunitiesFlatList
							.get(nSelectedCommunity);

					// A logged in community allows browsing (if its policy
					// permits); otherwise the user is told to log in to it.
					handleCommunityPolicies();

					// Offline community: the lookup combo is synced to the same index and the
					// first tab is selected, so both tabs show the same state.
					if (cItem == null || !cItem.isLoggedIn()) {

						// Community not logged in: disable the lookup and
						// return to the name entry tab.
						bCommunityValid = false;
						_LookupButton.setEnabled(false);

						hideWidget(_LookupButton);

						disableEnterNameTabWidgets();
						getButton(ADD_BUTTON_ID).setEnabled(false);
						_LookupCommunitiesCombo.select(nSelectedCommunity);
						tabFolder.setSelection(0);
						bDirBrowseSelected = false;
						_NameLabel.setText(Messages.username);
						_LookupCommunitiesCombo.forceFocus();
						_LookupCommunitiesCombo.setFocus();

						// Drops the listing and listeners of the previously browsed community.
						cleanupDirBrowseListeners();

						MessageBar_2
								.setText(Messages.addcontact_dialog_messagebox_message3
										+ (null == cItem.getHost() ? null
												: cItem.getHost()));

						resetToSmallDialog();
						hideBrowseForName();

					} else {

						// Logged in community: browse its directory if the
						// community's policy allows it.

						bCommunityValid = true;

						// bDirBrowseSelected is set before the second handleCommunityPolicies
						// call, so that call reads the policies of the browse combo's selection.
						bDirBrowseSelected = true;
						MessageBar_2.setText("");

						handleCommunityPolicies();

						if (bAllowDirBrowsingByPolicy) {

							// Allow Browsing
							
							cleanupDirBrowseListeners();
							_nameBrowseByName.setFocus();
							_nameBrowseByName.forceFocus();

							getButton(ADD_BUTTON_ID).setEnabled(true);

							nLastFocus_DirBrowse = COMMUNITYCOMBO_DIRBROWSE_FOCUS;
							// cleanupDirBrowseListeners sets m_dirsTitles to null, and
							// allDirectoriesQueried appends to it, so a new list must exist before
							// dirBrowse is called.
							m_dirsTitles = new ArrayList<String>();
							dirBrowse();
						} else {

							// Disable browsing and remove the widgets

							bDirBrowseSelected = false;
							// Browsing is forbidden for this community: the dialog falls back to
							// the small name-entry layout with its fields re-enabled.
							tabFolder.setSelection(0);
							cleanupDirBrowseListeners();

							_LookupCommunitiesCombo.select(nSelectedCommunity);
							_NameLabel.setText(Messages.username);

							_LookupCommunitiesCombo.forceFocus();
							_LookupCommunitiesCombo.setFocus();

							resetToSmallDialog();
							hideBrowseForName();

							bDirBrowseSelected = false;
							disableEnterNameTabWidgets();

							_nameEnterName.setText("");
							_nameEnterName.setFocus();
							_nameEnterName.forceFocus();

							_searchResultsTable.clear();

							_nameEnterName.setEnabled(true);
							_groupNameTxt.setEnabled(true);
							_nickNameTxt.setEnabled(true);
							_ChangeButton.setEnabled(true);
							_LookupButton.setEnabled(false);

							getButton(ADD_BUTTON_ID).setEnabled(false);

							
							// The external-contact radios follow the policy just read for the new
							// community.
							showHideExternalButton();

							MessageBar_2
									.setText(Messages.addcontact_dialog_no_dir_browse);
							
						}
					} // else of if logged in

				}// if a new selected community index is not equal to the
					// current one

				return;

			}

		});

	}

	/**
	 * Returns the name-entry tab to its minimal layout. In resolver mode the group fields stay
	 * visible.
	 */
	protected void resetToSmallDialog() {
		// Remove the nickname and group name fields and resize the dialog
		boolean bShrinkDialog = false;
		if (_NameLabel != null) {
			_NameLabel.setText(Messages.username);
		}
		
		// The external radio is cleared, so a shrunken dialog always starts in search mode.
		if (_LookupExternalUserButton != null) {		//make sure the external user checkbox is always checked off when rolling the dialog back
			_LookupExternalUserButton.setSelection(false);
			showHideExternalButton();
		}
		

		if (resolverList == null) {
			hideWidget(_AddToGroupLabel);
			hideWidget(_groupNameTxt);
			hideWidget(_ChangeButton);
		}
		hideWidget(_NicknameoptionalLabel);
		hideWidget(_nickNameTxt);

		hideWidget(_ProviderLabel);
		hideWidget(_providersCombo);

		// The left composite is stretched back to full width, since the right composite will be
		// hidden.
		if (enterNameTabLeftComposite != null) {
			FormData comboData = (FormData) enterNameTabLeftComposite
					.getLayoutData();
			if (comboData != null) {
				comboData.right = new FormAttachment(100, -10);
			}
		}

		// Determine if dialog is expanded and thus needs to shrink.
		if (enterNameTabRightComposite != null) {
			// Only showWidget sets this width to SWT.DEFAULT (-1). createTabFolder and hideWidget
			// set it to 0, so at start-up the dialog does not try to shrink.
			FormData rightTabData1 = (FormData) enterNameTabRightComposite
					.getLayoutData(); // enter a name
			if (rightTabData1 != null) {
				if (rightTabData1.width == -1)
					bShrinkDialog = true;
			}
		}

		hideWidget(enterNameTabRightComposite);
		hideWidget(browseForNameTabRightComposite);

		if (bShrinkDialog) {
			composite.pack();
		}

		alignButtonWidths();

		if (bShrinkDialog) {
			// Now Determine the point to now shrink to.
			((ScrolledComposite) composite.getParent()).setMinSize(composite
					.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			getShell().pack();

			// The location saved by expandToWideDialog is restored, with x clamped to 0 so the
			// shell cannot start off the left edge.
			Point startPt = smallDialogLocation != null ? smallDialogLocation
					: getShell().getLocation();
			if (startPt.x < 0)
				startPt.x = 0;
			getShell().setLocation(startPt.x, startPt.y);
		}

	}

	/**
	 * Shows the group, nickname and results areas after a lookup match or when the browse tab
	 * opens. The shell is then kept inside the primary monitor's width.
	 */
	protected void expandToWideDialog() {

		// Save the current location - remember to restore it if they now
		// collapse the dialog
		smallDialogLocation = getShell().getLocation();

		showWidget(_LookupButton);
		showWidget(_AddToGroupLabel);

		showWidget(_groupNameTxt);
		_groupNameTxt.setVisible(true);
		showWidget(_ChangeButton);

			// With an empty group field, the loop writes each private group's name in turn, so the
			// last group in existingGroupNodesList is shown. With no private groups, Add is
			// disabled.
			if (_groupNameTxt.getText().length() < 1) {	

			if (!existingGroupNodesList.isEmpty()) {

				for (GroupNode gn : existingGroupNodesList) {

					String groupName = gn.getGroup().getName();

					_groupNameTxt.setText(groupName);
				}
			} else {
				getButton(ADD_BUTTON_ID).setEnabled(false);
			}
		}

		showWidget(_NicknameoptionalLabel);
		showWidget(_nickNameTxt);
		_nickNameTxt.setVisible(true);

		// The provider fields belong to external mode only, so the wide layout always hides them.
		hideWidget(_ProviderLabel);
		hideWidget(_providersCombo);
		_providersCombo.setVisible(false);

		_LookupButton.setEnabled(false);

		showWidget(enterNameTabRightComposite);
		showWidget(browseForNameTabRightComposite);
		
		// The composite is packed before the button widths are set, and then laid out again so the
		// buttons get their computed widths.
		composite.pack();
		alignButtonWidths();

		enterNameTabRightComposite.layout();
		alignButtonWidths();

		((ScrolledComposite) composite.getParent()).setMinSize(composite
				.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		getShell().pack();

		// **********************************************************
		// Ensure that the new dialog will fit on the screen
		Rectangle screenBounds = Display.getDefault().getPrimaryMonitor()
				.getBounds();

		// Shifts the dialog left when its right edge passes the monitor width. With a 1920-pixel
		// screen, x = 1700 and width = 500, x becomes 1420.
		Rectangle dialogBounds = getShell().getBounds();

		if (dialogBounds.x + dialogBounds.width > screenBounds.width) {
			dialogBounds.x = screenBounds.width - dialogBounds.width;
			getShell().setLocation(dialogBounds.x, dialogBounds.y);
		}
		// **********************************************************

		setTabListForExtDialog();
		
	}

	// Assumes the dialog is the smallest size (2 fields displayed in the add by
	// name pane)
	protected void showAddPersonOptionWidgets() {
		showWidget(_LookupButton);
		showWidget(_AddToGroupLabel);

		showWidget(_groupNameTxt);
		_groupNameTxt.setVisible(true);
		showWidget(_ChangeButton);

		showWidget(_NicknameoptionalLabel);
		showWidget(_nickNameTxt);
		_nickNameTxt.setVisible(true);

		_LookupButton.setEnabled(false);

		composite.pack();
		alignButtonWidths();
	}

	// Assumes the dialog is the largest size (all fields are displayed in the
	// add by name pane)
	protected void hideAddPersonOptionWidgets() {
		showWidget(_LookupButton);
		_LookupButton.setEnabled(false);

		if (resolverList == null) {
			hideWidget(_AddToGroupLabel);

			hideWidget(_groupNameTxt);
			_groupNameTxt.setVisible(false);
			hideWidget(_ChangeButton);
		}

		hideWidget(_NicknameoptionalLabel);
		hideWidget(_nickNameTxt);
		_nickNameTxt.setVisible(false);

		hideWidget(_ProviderLabel);
		hideWidget(_providersCombo);
		_providersCombo.setVisible(false);

		composite.pack();
		alignButtonWidths();

	}

	// Hide the widget - but also it's formData area allocated for occupying
	// space (it does not shrink the dialog).

	protected void hideWidget(Control widget) {

		if (widget != null) {
			FormData fd = ((FormData) widget.getLayoutData());
			if (fd != null) {
				fd.height = 0;
				fd.width = 0;
			}
			widget.setVisible(false);
			widget.getParent().layout();
		}
	}

	// Allocate the preferred areas (ie: ask the control what it's formData area
	// was) for the widget - then show it.

	protected void showWidget(Control widget) {
		FormData fd = ((FormData) widget.getLayoutData());
		if (fd != null) {
			fd.height = SWT.DEFAULT;
			fd.width = SWT.DEFAULT;
		}

		widget.setVisible(true);
		widget.getParent().layout();
	}

	// Lays out the buttons of the currently used tab
	protected void alignButtonWidths() {

		if (!bDirBrowseSelected) {

			setButtonFormLayoutData(_LookupButton);
			setButtonFormLayoutData(_ChangeButton);

		} else if (bDirBrowseSelected) {

			setButtonFormLayoutData(_ChangeButton_dirBrowseTab);
			setButtonFormLayoutData(_SearchButton_dirBrowseTab);
		}
	}

	// Width of the string plus one character, using the control's average
	// character width
	protected int calculateStringWidth(String str, Control parent) {
		int l = str.length();

		int gap = 1;

		GC gc = new GC(parent);
		int width = ((l + gap)) * gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();

		return width;
	}

	protected int calculateStringHeight(Control parent) {

		int height;

		GC gc = new GC(parent);
		height = gc.getFontMetrics().getHeight();
		gc.dispose();

		return height;
	}

	
	/**
	 * In resolver mode, Tab visits the resolver table before the tab folder.
	 */
	protected void setTabListForDialog() {

		if (this.resolverTable == null) {
			this.composite.setTabList(new Control[] { tabFolder });
		} else {
			// set tab list so that TAB will only stop at the top of the dialog
			// composite to accomodate the resolver table.
			this.composite.setTabList(new Control[] { resolverTable, tabFolder });

		}
		tabFolder
				.setTabList(new Control[] { enterNameTabComposite,
						browseForNameTabComposite });
	}

	/**
	 * The right-hand area's tab stop is the business card after a single match, and the results
	 * table otherwise.
	 */
	protected void setTabListForExtDialog() {
		if (_bizCard.isVisible()) {
			enterNameTabRightComposite.setTabList(new Control[] { _bizCard });
		} else {
			enterNameTabRightComposite.setTabList(new Control[] { _searchResultsTable.getTable()});
		}
	}
	
	/**
	 * Builds the whole dialog area. Later controls attach to earlier ones, so the create calls
	 * must keep this order. If no community is logged in, an error is shown and the dialog is
	 * cancelled.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		String chinesetest = UiPlugin.getDefault().getSharedString("IMhubIME");

		try {
			// Integer.valueOf throws NumberFormatException for null as well as for non-numeric
			// text, so in both cases the input mode is left unchanged.
			int ime = Integer.valueOf(chinesetest);
			parent.getShell().setImeInputMode(ime);
		} catch (NumberFormatException e) {
		}

		// wrap the dialog in a scrolling composite
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true, true));

		composite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(composite);

		FormLayout layout = new FormLayout();
		composite.setLayout(layout);

		// initializeData sets the static parentGroup, which the group fields created below use as
		// their initial text.
		initializeData();

		// Create the community message area
		createCommunityMsg();
		
		if (this.resolverList != null) {
			// We have a list of people to add to a group - so display the 'to be added list'
			createResover();
		}
		
		// Create the tab folder
		createTabFolder();

		// Create the community combos of both tabs
		createLookupCommunityCombo(this.enterNameTabLeftComposite);
		createBrowserCommunityCombo2(this.browseForNameTabLeftComposite);

		// Load up the list of communities (and whether they were logged in or
		// not)
		// .. then select combo items, create other controls and hide them

		allCommunitiesFlatList = new ArrayList<CommunityInternal>();
		List<String> listCommunityNameToDisplay = new ArrayList<String>();

		// processCommunities returns false when no listed community is logged in.
		if (processCommunities(listCommunityNameToDisplay)) {

			bCommunityValid = true;

			String[] CommunityNameToDisplay = new String[listCommunityNameToDisplay	.size()];

			for (int x = 0; x < listCommunityNameToDisplay.size(); x++) {

				// Each community name has its first separator replaced by a space followed by the
				// second separator before it is shown.
				CommunityNameToDisplay[x] = ReplaceSubString(listCommunityNameToDisplay.get(x),
						Messages.addcontact_dialog_community_list_separator1,
						" " + Messages.addcontact_dialog_community_list_separator2);

				final String comm = CommunityNameToDisplay[x];
				_LookupCommunitiesCombo.add(comm);
				_BrowserCommunitiesCombo.add(comm);

			} // convert to string

			// Both combos start on the first logged-in community that processCommunities found.
			final String dispPrimCommunity = CommunityNameToDisplay[nSelectedCommunity];

			_LookupCommunitiesCombo.setText(dispPrimCommunity);
			_BrowserCommunitiesCombo.setText(dispPrimCommunity);

			_LookupCommunitiesCombo.select(nSelectedCommunity);
			_BrowserCommunitiesCombo.select(nSelectedCommunity);

			handleCommunityPolicies();

			if (bAllowDirBrowsingByPolicy && resolverList == null ) {
				showBrowseForName();
			} else {
				hideBrowseForName();
			}

			if (this.resolverList == null ) {				
				if (_LookupCommunitiesCombo.getItemCount() > 1) {
					adminLabel.setText(Messages.multiCommunityDefMsgArea);
				}
			} else {
				adminLabel.setText(Messages.DnDMsgArea);
			}

			// With a single community, both community selectors are hidden.
			if (_LookupCommunitiesCombo.getItemCount() == 1) {	// only 1 community, so community combobox is redundant
				hideWidget(_commLookupComboComp);
				hideWidget(_commBrowserComboComp);
			}

			//create the external user checkbox
			createLookupExternalButton();
			
			//Create the name fields
			FormData nameData = createNameFields();
			createLookupLookupButton();
			nameData.right = new FormAttachment(_LookupButton, -10);
			_nameEnterName.setLayoutData(nameData);

			this.createLookupNicknameFields();
			// In resolver mode the Update button sits under the group field, and the provider
			// fields move under the nickname field.
			if (resolverList == null ) {
				createLookupGroupFields(enterNameTabLeftComposite, _nickNameTxt);
				createLookupProvider(_groupNameTxt);
			} else {
				createLookupGroupFields(enterNameTabLeftComposite, _nickNameTxt);
				createUpdateButton();
				createLookupProvider(_nickNameTxt);
				lastControl = _groupNameTxt;
			}

			// The results table and the browse-tab fields attach to controls created above, so
			// they are built last.
			createLookupResultsTable();

			createBrowserDirectoryFields();

			createBrowserNickNameFields();
			createBrowserGroupFields();
			createBrowserSearchArea();
			
			// Tip line between the tab folder and the bottom edge, used by
			// showUserInGroupsMessage.
			this.notificationTip = new Label(composite, SWT.WRAP);
			FormData formData2 = new FormData();
			formData2.top = new FormAttachment(tabFolder, 1, SWT.BOTTOM);
			formData2.bottom = new FormAttachment(100);
			formData2.left = new FormAttachment(tabFolder, 0, SWT.LEFT);
			formData2.right = new FormAttachment(100);
			this.notificationTip.setLayoutData(formData2);
			
			this.browseForNameTabComposite.setTabList(new Control[]{this.browseForNameTabLeftComposite, this.browseForNameTabRightComposite});
			this.browseForNameTabRightComposite.setTabList(new Control[]{this._nameBrowseByName, this._SearchButton_dirBrowseTab,this._upButton, _downButton, _BrowseTable});
			
			// Starts in the small layout. Resolver mode then shows the group fields again, because
			// hideWidget zeroed them only outside resolver mode.
			resetToSmallDialog();				// - the default start state of the dialog is small (only the minimal fields filled in)
			this.setTabListForDialog();
			if (resolverList != null) {
				showWidget(_AddToGroupLabel);
				showWidget(_groupNameTxt);
				_groupNameTxt.setVisible(true);
				showWidget(_ChangeButton);
			}
			_nameEnterName.setFocus();

		} else {

			// No usable community: report it and cancel the dialog
			bCommunityValid = false;

			MessageDialog.openError(this.getShell(),
					Messages.addWindowTitle,
					Messages.addcontact_dialog_not_logged_in);

			// buttonPressed with the cancel id closes the dialog before it is shown.
			this.buttonPressed(IDialogConstants.CANCEL_ID);
		}
		// The minimum size lets the scrolled composite show scroll bars instead of squeezing the
		// content.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT,SWT.DEFAULT));
		return scrolledComposite;
	}


	/**
	 * Builds the right-hand browse area: a name filter, a search button, previous and next page
	 * buttons, a label for the name range shown, and the two-column browse table.
	 */
	private void createBrowserSearchArea()
	{

		// Name:  [       ] Search
		
		Label label = new Label(browseForNameTabRightComposite, SWT.NONE);
		FormData fd = new FormData();

		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(0, 10);
		label.setLayoutData(fd); 
		label.setText(Messages.findNamesStartingWith);
		
		label.pack();
		

		// add Name Search field
		_nameBrowseByName = new Text(browseForNameTabRightComposite, SWT.BORDER);

		// add Search button
		_SearchButton_dirBrowseTab = new Button(browseForNameTabRightComposite, SWT.NONE);
		_SearchButton_dirBrowseTab.setEnabled(false);
		_SearchButton_dirBrowseTab.setText(Messages.addgroup_dialog_label6);  // search
		// The trimmed text is written back into the field, and the search flag is set before
		// resetDirBrowseTable so the reset keeps that text. The reset closes the open directory,
		// and dirBrowseSearch reopens the directory chosen in the combo, so directoryOpened sends
		// the name query.
		_SearchButton_dirBrowseTab.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
				MessageBar_2.setText(""); //clear from last operation
				if(_nameBrowseByName.getText().length()>0)
				{
					String nameFilter = _nameBrowseByName.getText(); 
					sDirBrowseSearchName = nameFilter.trim();
					_nameBrowseByName.setText(sDirBrowseSearchName);

					if(sDirBrowseSearchName != null && sDirBrowseSearchName.length() >0 )
					{	
						_upButton.setEnabled(false);
						_downButton.setEnabled(false);
						
						nSelectedBrowseDirectory = _directoriesCombo.getSelectionIndex();
						
						bDirBrowseSearchRequest = true;

						resetDirBrowseTable();
						
						nLastFocus_DirBrowse = SEARCHNAME_DIRBROWSE_FOCUS;
						dirBrowseSearch();						
					}
					
				}
			}
		});

		
		//position "search" button
		fd = new FormData(); 		
		fd.top = new FormAttachment(_nameBrowseByName, 0, SWT.CENTER);
		fd.right = new FormAttachment(100, -10);
		_SearchButton_dirBrowseTab.setLayoutData(fd);
		
		//position "name:" text box 
		fd = new FormData(); 		
		fd.top =  new FormAttachment(label, 4);
		fd.left =  new FormAttachment(label, 0,SWT.LEFT );
		fd.right = new FormAttachment(_SearchButton_dirBrowseTab, -10);
		_nameBrowseByName.setLayoutData(fd); 
		_nameBrowseByName.setEnabled(true);
		
		
		// Tab moves to the search button when text is present. Enter runs the same search as the
		// button. Any other key enables the search button only while the field is not empty.
		_nameBrowseByName.addKeyListener( new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				//If "Tab" let it switch to the Search Button
				if(e.character == SWT.TAB) {
					String nameFilter = _nameBrowseByName.getText().trim(); 
					_nameBrowseByName.setText(nameFilter);
					
					if(nameFilter.length()>0 ){
						_SearchButton_dirBrowseTab.setFocus();	
					}
				}
				if (e.character == SWT.CR)  // CR	
				{
					if(_nameBrowseByName.getText().length()>0)
					{
						String nameFilter = _nameBrowseByName.getText();  // we need to do work on the text inside the filter and set it back
						sDirBrowseSearchName = nameFilter.trim();
						_nameBrowseByName.setText(sDirBrowseSearchName);						
						if(sDirBrowseSearchName != null && sDirBrowseSearchName.length() >0 )
						{	
							_upButton.setEnabled(false);
							_downButton.setEnabled(false);
							
							nSelectedBrowseDirectory = _directoriesCombo.getSelectionIndex();
							
							bDirBrowseSearchRequest = true;
							
							resetDirBrowseTable();
							
							nLastFocus_DirBrowse = SEARCHNAME_DIRBROWSE_FOCUS;
							dirBrowseSearch();									
						}						
					}				
				}	
				else
				{
					_SearchButton_dirBrowseTab.setEnabled(_nameBrowseByName.getText().length()>0) ;
				}
			}
		});	
		

		
		_upButton = new Button(browseForNameTabRightComposite, SWT.NONE);
		// Pages back through the directory of the first listing event. The new page's event
		// reports isAtStart and isAtEnd, which entriesQueried turns into the button states.
		_upButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
				MessageBar_2.setText(""); //clear from last operation
				if(!bMinDirBrowseResultsReached)
				{
					bMaxDirBrowseResultsReached = false;
					clearDirBrowseTable();
					m_request = currentDirEvent.getDirectory().queryEntries(true); // back
				}
			}
		});
		//Control background color of button
		_upButton.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		
		fd = new FormData();
		fd.top = new FormAttachment(_nameBrowseByName,10);
		fd.left =  new FormAttachment(0, 10);
		_upButton.setLayoutData(fd); 
		_upButton.setEnabled(false);
		_upButton.setImage(ImageCache.getImage(ImHub.getDefault(),"icon" + File.separator + "ST_Previous_Off.png")); //$NON-NLS-1$
		_upButton.setToolTipText(Messages.accessibilityPreviousText);	
		_upButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		public void getName(AccessibleEvent e) {
		e.result = Messages.accessibilityPreviousText;
		   }
		});
		
		labelNameRange = new Label(browseForNameTabRightComposite, SWT.CENTER);

		
		_downButton = new Button(browseForNameTabRightComposite, SWT.NONE);
		fd = new FormData();
		fd.right =  new FormAttachment(100, -10);
		fd.top = new FormAttachment(_upButton, 0, SWT.TOP);
		_downButton.setEnabled(false);
		_downButton.setLayoutData(fd); 
		// Pages forward. entriesQueried overwrites both start and end flags with the new page's
		// values.
		_downButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
				MessageBar_2.setText(""); //clear from last operation
				if(!bMaxDirBrowseResultsReached)
				{
					bMinDirBrowseResultsReached = true;
					clearDirBrowseTable();
					m_request = currentDirEvent.getDirectory().queryEntries(false); // next
				}
			}
		});
		_downButton.setImage(ImageCache.getImage(ImHub.getDefault(),"icon" + File.separator + "ST_Next_Off.png")); //$NON-NLS-1$
		_downButton.setToolTipText(Messages.accessibilityNextText);	
		_downButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		public void getName(AccessibleEvent e) {       	
		e.result = Messages.accessibilityNextText;
		   }
		});		
		_BrowseTable = new Table(browseForNameTabRightComposite, SWT.FULL_SELECTION | SWT.BORDER);
		
		_BrowseTable.setLinesVisible(true);
		_BrowseTable.setHeaderVisible(true);
		_BrowseTable.setEnabled(true);
		_BrowseTable.setLinesVisible(false);
		
		
		fd = new FormData();
		fd.right = new FormAttachment(_downButton, -10);
		fd.left = new FormAttachment(_upButton, 10);
		fd.top = new FormAttachment(_upButton, 0, SWT.CENTER);
		labelNameRange.setLayoutData(fd);		
		
		fd = new FormData();
		fd.bottom = new FormAttachment(100, 0);
		fd.right = new FormAttachment(100, -10);
		fd.top = new FormAttachment(_upButton, 10);
		fd.left = new FormAttachment(0, 10);
		fd.height=100;
		_BrowseTable.setLayoutData(fd);
		 
        @SuppressWarnings("unused")
		TableViewer tableViewer = new TableViewer(_BrowseTable);
       
		// Column 0 holds the short name or nickname, column 1 the full name, matching the order
		// used when entriesQueried creates rows.
		TableColumn column = new TableColumn(_BrowseTable,SWT.NONE);
		column.setWidth(200);
		column.setText(Messages.shortnameColHeader);
		
		TableColumn column1 = new TableColumn(_BrowseTable,SWT.NONE);
		column1.setWidth(200);
		column1.setText(Messages.nameColHeader);
		
		// Add needs a target group name. A selected group row can be added only when no public
		// group with that name already exists. A selected person row becomes selectedUser, and the
		// groups already holding that person are reported.
		_BrowseTable.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent event) {
				MessageBar_2.setText(""); //clear from last operation
				int[] selctionindices = _BrowseTable.getSelectionIndices();
				getButton(ADD_BUTTON_ID).setEnabled((null!=_groupNameTxt_dirBrowseTab.getText()&&_groupNameTxt_dirBrowseTab.getText().trim().length()>0));

				if(selctionindices != null && selctionindices.length > 0)
				{
					if(isGroup[_BrowseTable.getSelectionIndex()] == true)
					{
						/*
						 * Determine if the groupname already exists
						 */
						ImHubTreeMgr treemgr = BuddyListMgr.getInstance().getImHubTreeMgr();
						Node rootnode = treemgr.getRootNode();
						
						getButton(ADD_BUTTON_ID).setEnabled(!treemgr.publicGroupNameExists(rootnode, browseModelNames[_BrowseTable.getSelectionIndex()]));
					} else {
						int i = 0;
						CommunityInternal selectedcomm = allCommunitiesFlatList.get(nSelectedCommunity);
						PersonInternal person;
						// The person object is looked up without creating directory data. The
						// listing's name replaces the display name only when the display name
						// still looks like a contact id.
						person = PeopleUtil.getPerson(browseModelIds[selctionindices[i]], selectedcomm.getId(), false, false);
						setPersonDisplayName(person, browseModelNames[selctionindices[i]]);
						selectedUser = person;

						showUserInGroupsMessage(selectedUser);						
					}
				}
			}
		});

		// Double-clicking a person adds it. Double-clicking a group adds it only when no public
		// group of that name already exists.
		_BrowseTable.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				if (isGroup[_BrowseTable.getSelectionIndex()] == false) {
					addPressed();
				} else {
					/*
					 * Determine if the groupname already exists
					 */
					ImHubTreeMgr treemgr = BuddyListMgr.getInstance()
							.getImHubTreeMgr();
					Node rootnode = treemgr.getRootNode();

					if (treemgr
							.publicGroupNameExists(
									rootnode,
									browseModelNames[_BrowseTable
											.getSelectionIndex()]) == false) {
						addPressed();
					}
				}
			}

			public void mouseDown(MouseEvent e) {
				// On a right click the old menu's items are disposed. For a person row, a new
				// pop-up menu is built with a single item that opens the hover business card.
				if (SwtUtils.rightClick(e)) {
					// dispose menu items and create new menu
					if (contextMenu != null && contextMenu.isDisposed() == false) {
						for (int i = contextMenu.getItemCount() - 1; i >= 0; i--) {
							contextMenu.getItem(i).dispose();
						}
					}

					if (isGroup[_BrowseTable.getSelectionIndex()] == false) {
						int currentSelectionIndices[] = _BrowseTable
								.getSelectionIndices();
						CommunityInternal selectedcomm = allCommunitiesFlatList
								.get(nSelectedCommunity);
						PersonInternal person = PeopleUtil.getPerson(
								browseModelIds[currentSelectionIndices[0]],
								selectedcomm.getId(), false, false);
						
						// Unlike setPersonDisplayName, this sets the listing name unconditionally.
						person.setDisplayName(browseModelNames[currentSelectionIndices[0]]);

						// Put context menu item
						contextMenu = new Menu(_BrowseTable.getShell(), SWT.POP_UP);
						MenuItem item = new MenuItem(contextMenu, SWT.NONE);
						item.setText(ImHub.getDefault().getResourceString(
								ImHub.LABEL_VIEW_BUS_CARD));
						
						// on selection of menu item, display bus card
						item.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								showCard(person);
							}

						});
					}
					if (contextMenu != null)
						contextMenu.setVisible(true);
				}
			}

			public void mouseUp(MouseEvent e) {
			}

		});
		// Enter applies the same add rules as a double click.
		_BrowseTable.addKeyListener( new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				MessageBar_2.setText(""); //clear from last operation
				if (e.character == SWT.CR)  // CR	
				{
					if(_BrowseTable.getSelectionIndices() != null && _BrowseTable.getSelectionIndex() >= 0)
					{
						if(isGroup[_BrowseTable.getSelectionIndex()] == false)
						{
							addPressed();
						}
						else
						{
							/*
							 * Determine if the groupname already exists
							 */
								ImHubTreeMgr treemgr = BuddyListMgr.getInstance().getImHubTreeMgr();
								Node rootnode = treemgr.getRootNode();
								if(treemgr.publicGroupNameExists(rootnode, browseModelNames[_BrowseTable.getSelectionIndex()]) == false)
								{
									addPressed();
								}

						}
					}
				}
			}
		});
		
	}

	/**
	 * Builds the browse tab's target-group label, text field and Change button, under the nickname
	 * field.
	 */
	private void createBrowserGroupFields() {


		Label aLabel = new Label(browseForNameTabLeftComposite, SWT.NONE);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(_nickNameTxt_dirBrowseTab, 10);
		formData2.left = new FormAttachment(_nickNameTxt_dirBrowseTab, 0, SWT.LEFT);
		aLabel.setLayoutData(formData2);
		aLabel.setText(Messages.addToGroupLab);
		
		
		aLabel.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// On the label's mnemonic, move focus to the group name field
				switch (e.detail) {
					case SWT.TRAVERSE_MNEMONIC:
						if (e.doit) {
							// activate the text field
							_groupNameTxt_dirBrowseTab.setFocus();
						}
						break;
					default:
						// allow the event to be propagated
						break;
				}
			}
		});
		
	      // Add an accessible listener for getting the label's name
		aLabel.getAccessible().addAccessibleListener( new AccessibleAdapter() {
	        @SuppressWarnings("synthetic-access")
			@Override
			public void getName(AccessibleEvent e) {
	           e.result = SwtUtils.removeMnemonic(Messages.addToGroupLab);
	        }
	        // Add an accessible listener for getting the label's shortcut key
			@SuppressWarnings("boxing")
			@Override
			public void getKeyboardShortcut(AccessibleEvent e) {
	           e.result = "Alt+" + SwtUtils.getShortcutChar(Messages.addToGroupLab);
	        }
	     });
		
		_groupNameTxt_dirBrowseTab = new Text(browseForNameTabLeftComposite, SWT.BORDER);

		// A non-empty group name marks it as new, derives selectedUser from a selected person row
		// when none is set, and enables Add only for a user whose selected row is not an existing
		// public group's name.
		_groupNameTxt_dirBrowseTab.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e1) {

				MessageBar_2.setText("");

				if ((_groupNameTxt_dirBrowseTab.getText() != null) && (_groupNameTxt_dirBrowseTab.getText().trim().length() >= 1)) {
					
					bNewGroupName = true;
					
					if (selectedUser == null) {
						
						int[] selectedIndexGroup = _BrowseTable.getSelectionIndices();

						if (selectedIndexGroup != null && selectedIndexGroup.length > 0) {

							if (!isGroup[_BrowseTable.getSelectionIndex()]) {

								// got a non-group entry selected
								CommunityInternal selectedCommunity = allCommunitiesFlatList.get(nSelectedCommunity);

								PersonInternal currentPerson = PeopleUtil.getPerson(browseModelIds[selectedIndexGroup[0]], selectedCommunity.getId(), false, false);
								setPersonDisplayName(currentPerson, browseModelNames[selectedIndexGroup[0]]);
								selectedUser = currentPerson;
								
							}
						}

					}
					
					ImHubTreeMgr itm = BuddyListMgr.getInstance().getImHubTreeMgr();
					Node rootNode = itm.getRootNode();
					
					if ((selectedUser != null) && (itm.publicGroupNameExists(rootNode, browseModelNames[_BrowseTable.getSelectionIndex()]) == false)) {
						getButton(ADD_BUTTON_ID).setEnabled(true);
					}
				} else{
					getButton(ADD_BUTTON_ID).setEnabled(false);
				}
			}
		});




		// The static parentGroup comes from initializeData or an earlier change, so both tabs
		// start with the same group.
		if (((parentGroup != null) && (parentGroup.getName() != null))) {

			_groupNameTxt_dirBrowseTab.setText(parentGroup.getName());

		}



		_ChangeButton_dirBrowseTab = new Button(browseForNameTabLeftComposite, SWT.NONE);
		FormData formData16 = new FormData();
		formData16.top = new FormAttachment(_groupNameTxt_dirBrowseTab, 0, SWT.CENTER);
		formData16.right = new FormAttachment(100, -10);
		_ChangeButton_dirBrowseTab.setText(Messages.changeBtn);

		if (calculateStringWidth(Messages.changeBtn, _ChangeButton_dirBrowseTab) < nMinButtonWidth) {
			formData16.width = nMinButtonWidth;
		}
		_ChangeButton_dirBrowseTab.setLayoutData(formData16);
		_ChangeButton_dirBrowseTab.pack();

		// After the group chooser closes, bChangedGroup shows whether a group was picked through
		// setGroup. The new name is copied into both tabs' fields, and the flag is cleared so the
		// next change is detected again.
		_ChangeButton_dirBrowseTab.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {

				MessageBar_2.setText("");

				// let the user pick another group, then come back to this dialog
				ChangeGroupDialog aGroupWiz = new ChangeGroupDialog(addContactDialogShell);
				aGroupWiz.setGroup(parentGroup);
				aGroupWiz.open();

				if (bChangedGroup) {

					if (parentGroup != null) {

						if (parentGroup.getName().length() > 0) {
							_groupNameTxt_dirBrowseTab.setText(parentGroup.getName().trim());
							_groupNameTxt.setText(parentGroup.getName().trim());
						}
						
						if (selectedUser == null) {
							
							int[] selectedIndexGroup = _BrowseTable.getSelectionIndices();

							if (selectedIndexGroup != null && selectedIndexGroup.length > 0) {

								if (!isGroup[_BrowseTable.getSelectionIndex()]) {

									// got a non-group entry selected
									CommunityInternal selectedCommunity = allCommunitiesFlatList.get(nSelectedCommunity);

									PersonInternal currentPerson = PeopleUtil.getPerson(browseModelIds[selectedIndexGroup[0]], selectedCommunity.getId(), false, false);
									setPersonDisplayName(currentPerson, browseModelNames[selectedIndexGroup[0]]);
									selectedUser = currentPerson;
									
								}
							}

						}
						
						ImHubTreeMgr itm = BuddyListMgr.getInstance().getImHubTreeMgr();
						Node rootNode = itm.getRootNode();
						
						if ((selectedUser != null) && (itm.publicGroupNameExists(rootNode, browseModelNames[_BrowseTable.getSelectionIndex()]) == false)) {
							getButton(ADD_BUTTON_ID).setEnabled(true);
						}
						
					}

					bChangedGroup = false;
				}
				
				// The focus returns to the name filter after the chooser closes.
				_nameBrowseByName.setFocus();

			}
		});


		// The fixed width is only a starting size. The right edge follows the Change button.
		FormData formData15 = new FormData();
		formData15.top = new FormAttachment(aLabel, 4);
		formData15.left = new FormAttachment(aLabel, 0, SWT.LEFT);
		formData15.width = 200;
		formData15.right = new FormAttachment(_ChangeButton_dirBrowseTab, -10);
		
		_groupNameTxt_dirBrowseTab.setLayoutData(formData15);

	}

	/**
	 * The nickname field sits under the directory combo and spans the left composite.
	 */
	private void createBrowserNickNameFields() {


		Label aLabel = new Label(browseForNameTabLeftComposite, SWT.NONE);
		FormData formData1_1 = new FormData();
		formData1_1.top = new FormAttachment(_directoriesCombo, 10);
		formData1_1.left = new FormAttachment(_directoriesCombo, 0, SWT.LEFT);
		aLabel.setLayoutData(formData1_1);
		aLabel.setText(Messages.nicknameLab);

		
		// The local aLabel gets the mnemonic and accessibility listeners.
		aLabel.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// On the label's mnemonic, move focus to the nickname field
				switch (e.detail) {
					case SWT.TRAVERSE_MNEMONIC:
						if (e.doit) {
							// activate the text field
							_nickNameTxt_dirBrowseTab.setFocus();
						}
						break;
					default:
						// allow the event to be propagated
						break;
				}
			}
		});
		
	      // Add an accessible listener for getting the label's name
		aLabel.getAccessible().addAccessibleListener( new AccessibleAdapter() {
	        @SuppressWarnings("synthetic-access")
			@Override
			public void getName(AccessibleEvent e) {
	           e.result = SwtUtils.removeMnemonic(Messages.nicknameLab);
	        }
	        // Add an accessible listener for getting the label's shortcut key
			@SuppressWarnings("boxing")
			@Override
			public void getKeyboardShortcut(AccessibleEvent e) {
	           e.result = "Alt+" + SwtUtils.getShortcutChar(Messages.nicknameLab);
	        }
	     });
		
		_nickNameTxt_dirBrowseTab = new Text(browseForNameTabLeftComposite, SWT.BORDER);

		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(aLabel, 4);
		formData1.left = new FormAttachment(aLabel, 0, SWT.LEFT);
		formData1.right = new FormAttachment(100,-10);
		_nickNameTxt_dirBrowseTab.setLayoutData(formData1);

	}
	
	/**
	 * Builds the directory label and combo, under the community selector of the browse tab.
	 */
	private void createBrowserDirectoryFields() {

		Label aLabel = new Label(browseForNameTabLeftComposite, SWT.NONE);
		FormData formData1_1 = new FormData();
		formData1_1.top = new FormAttachment(_commBrowserComboComp, 10);
		formData1_1.left = new FormAttachment(_commBrowserComboComp, 0, SWT.LEFT);
		aLabel.setLayoutData(formData1_1);
		aLabel.setText(Messages.addcontact_dialog_browsetab_directory_label);

		_directoriesCombo = new Combo(browseForNameTabLeftComposite, SWT.BORDER | SWT.READ_ONLY);
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(aLabel, 4, SWT.LEFT);
		formData1.left = new FormAttachment(aLabel, 0, SWT.LEFT);
		formData1.right = new FormAttachment(100,-10);
		_directoriesCombo.setLayoutData(formData1);
		
		// When another directory is selected, reset the browse table and browse that directory
		_directoriesCombo.addSelectionListener(new SelectionAdapter(){

			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent e) {

				MessageBar_2.setText("");

				// Choosing a different directory forgets the previous listing event so paging
				// follows the new directory, cancels any name search, closes the open directory,
				// and opens the selected one.
				if (_directoriesCombo.getSelectionIndex() >= 0) {

					// Unboxed copy of the previous index, compared against the new selection.
					int oldDirSelection = new Integer(nSelectedBrowseDirectory);
					nSelectedBrowseDirectory = _directoriesCombo.getSelectionIndex();

					if (oldDirSelection != nSelectedBrowseDirectory) {


						currentDirEvent = null;
						bDirBrowseSearchRequest = false;
						resetDirBrowseTable();

						nLastFocus_DirBrowse = DIRECTORYCOMBO_DIRBROWSE_FOCUS;

						BrowseAnotherDirectory();

					}
				}
			}
		}); 

	}

	/**
	 * The business card and the results table share the space under the heading. SearchResultsJob
	 * shows the card for a single match and the table for several.
	 */
	private void createLookupResultsTable() {


		FormData formDataTableLabel = new FormData();
		formDataTableLabel.top = new FormAttachment(0, 10);
		formDataTableLabel.left = new FormAttachment(0, 10);
		formDataTableLabel.right = new FormAttachment(100, -20);

		tableLabel = new Label(enterNameTabRightComposite, SWT.WRAP);
		tableLabel.setText(Messages.addcontact_dialog_search_results_manymatches_label);
		tableLabel.setLayoutData(formDataTableLabel);

		FormData formDataBizCard = new FormData();
		formDataBizCard.top = new FormAttachment(tableLabel, 10);
		formDataBizCard.left = new FormAttachment(0, 10);
		formDataBizCard.right = new FormAttachment(100, -10);

		
		
		_bizCard = new MyBusinessCard(enterNameTabRightComposite, SWT.NONE, null);
		// An SWT-based card reaches the bottom of the area, so it can use the whole space.
		if( _bizCard.isSwtBased() ) {
			// let the SWT based card fill the space down to the bottom
			formDataBizCard.bottom = new FormAttachment( 100,0 );
		}
		_bizCard.setLayoutData(formDataBizCard);	
		_bizCard.setExpandToSpace( true );

		_searchResultsTable = new PersonTable(enterNameTabRightComposite, SWT.FULL_SELECTION | SWT.BORDER);
		
		// On the Mac, use the default font and dispose it with the table
		if (OSUtils.isMac()) {
			// The created font belongs to the table and is disposed with it.
			_searchResultsTable.getTable().setFont(new Font(null, ImHub.getDefault().getDefaultFontData()));
			_searchResultsTable.getTable().addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					((Table)e.getSource()).getFont().dispose();
				}
			});
		}

		_searchResultsTable.getTable().setHeaderVisible(true);
		
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(tableLabel, 10);
		formData2.bottom = new FormAttachment(100,0);
		formData2.left = new FormAttachment(0, 10);
		formData2.right = new FormAttachment(100, -10);
		formData2.height = 100;
		_searchResultsTable.getTable().setLayoutData(formData2);
		
		 // Add a listener to the table for key traversals
		_searchResultsTable.getTable().addTraverseListener( new TraverseListener() {
			@SuppressWarnings("synthetic-access")
			public void keyTraversed(TraverseEvent e) {
				// Enter key?
				switch (e.detail) {
				case SWT.TRAVERSE_RETURN:
					// Is the add button enabled?
					if( getButton(ADD_BUTTON_ID).isEnabled() ) {
						// Run the add or update action
						MessageBar_2.setText("");
						
						if (resolverList == null) {
							addPressed();
						} else {
							updatePressed();
						}
					}
					break;
				}
			}
		} );


		// Adds Title and Email columns. The label provider reads the Title and MailAddress entries
		// of each person's DirectoryInfo.
		DynamicTableExtension ext = new DynamicTableExtension();
		DynamicTableColumn dtc = new DynamicTableColumn();
		dtc.id = "title";
		dtc.label = Messages.titleColHeader;
		dtc.index = 0;
		dtc.alignment = SWT.LEFT;
		dtc.width = 125;
		ext.addColumn(dtc);
		
		dtc = new DynamicTableColumn();
		dtc.id = "email";
		dtc.label = Messages.emailColHeader;
		dtc.index = 1;
		dtc.alignment = SWT.LEFT;
		dtc.width = 125;
		ext.addColumn(dtc);

		// Only the title and email columns get text here. A person without directory data, or with
		// an empty value, shows the message for a missing value, and any other column gets an
		// empty string.
		ext.setLabelProvider(new TableLabelProvider() {
			public String getColumnText(Object element, int col) {
				TableColumn column = getColumn(col);
				if (column != null) {
					String colID = (String)column.getData("id");
					if (colID != null && (colID.equals("title") || colID.equals("email")) ) {
						if (element instanceof TablePerson) {
							Person person = ((TablePerson)element).getPerson();
							if (person != null) {
								DirectoryInfo di = person.getDirectoryInfo();
								if (di != null) {
									if (colID.equals("title")) {
										String title = (String) di.get("Title");
										if ((title != null) && (title.length() > 0)) {
											return title;
										}
									} else if (colID.equals("email")) {
										String email = (String) di.get("MailAddress");
										if ((email != null) && (email.length() > 0)) {
											return email;
										}
									}
								}
							}
						}
						
						// no directory info, or this user has no title or email address
						if (colID.equals("title")) {
							return Messages.addcontact_dialog_table_message1;
						} else if (colID.equals("email")) {
							return Messages.addcontact_dialog_table_message2;
						}
					}
				}

				return "";
			}

			public Image getColumnImage(Object element, int col) {
				return null;
			}

			public void dispose() {
			}

		});
		
		_searchResultsTable.addExtension(ext);
		
		
		
		// A selected person becomes selectedUser and the tip lists the groups that already hold
		// them. In resolver mode this enables Update. Otherwise Add is enabled only when a group
		// name is filled in.
		_searchResultsTable.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e1) {

				MessageBar_2.setText("");

				StructuredSelection aSelection = (StructuredSelection) e1.getSelection();
				Object anObj = aSelection.getFirstElement();

				if (anObj != null) {
					if (anObj instanceof TablePerson) {

						selectedUser = ((TablePerson) anObj).getPerson();

						showUserInGroupsMessage(selectedUser);

						
					}
					
					if (resolverList != null) {
						
						_AddToUpdateButton.setEnabled(true);
						
					} else {
						
						if (_groupNameTxt.getText().length() > 0) {
							getButton(ADD_BUTTON_ID).setEnabled(true);
						}
						
					}
					_LookupButton.setEnabled(false);
					
				}
			}
		});
		
		// A double-click on a person adds it directly, or updates the selected resolver row in
		// resolver mode.
		_searchResultsTable.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event1) {

				MessageBar_2.setText("");

				if (event1.getSelection() instanceof IStructuredSelection) {

					StructuredSelection aSelection = (StructuredSelection) event1.getSelection();
					Object anObj = aSelection.getFirstElement();

					if (anObj != null) {
						if (anObj instanceof TablePerson) {

							selectedUser = ((TablePerson) anObj).getPerson();

							if (resolverList == null) {
								addPressed();
							} else {
								updatePressed();
							}
							                    
						}
					}

				}
			}
		});
		
		_searchResultsTable.getTableViewer();
	}
	/**
	 * anchor is the control the group label sits under, so the same fields can follow the nickname
	 * field in either mode.
	 */
	private void createLookupGroupFields(Composite parentComposite, Control anchor) {
		_AddToGroupLabel = new Label(parentComposite, SWT.NONE);
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(anchor, 10);
		labelData.left = new FormAttachment(anchor, 0, SWT.LEFT);
		_AddToGroupLabel.setLayoutData(labelData);
		_AddToGroupLabel.setText(Messages.addToGroupLab);
		_AddToGroupLabel.pack();
		_AddToGroupLabel.addTraverseListener(new TraverseListener(){

			public void keyTraversed(TraverseEvent e) {
				if (e.detail != SWT.TRAVERSE_MNEMONIC)
					return;
				if (e.doit) {
					_groupNameTxt.setFocus();
				}
			}
		});
		_AddToGroupLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = SwtUtils.removeMnemonic(Messages.addToGroupLab);
			}
			public void getKeyboardShortcut(AccessibleEvent e) {
				e.result = "Alt+"+SwtUtils.getShortcutChar(Messages.addToGroupLab);
			}
		});

		_groupNameTxt = new Text(parentComposite, SWT.BORDER);
		// An empty field disables Add. A non-empty field marks the name as new, and Add is enabled
		// once a user has been selected.
		_groupNameTxt.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent event) {
						MessageBar_2.setText("");
						if (!(_groupNameTxt.getText() != null && _groupNameTxt.getText().length() >= 1) ){
							getButton(ADD_BUTTON_ID).setEnabled(false);
						} else {	
							bNewGroupName = true;
							if ( selectedUser != null) {
								getButton(ADD_BUTTON_ID).setEnabled(true);
							}
						}
					}
				});
		if (parentGroup != null && parentGroup.getName()!=null) {
			_groupNameTxt.setText(parentGroup.getName());
		} 
		_ChangeButton = new Button(parentComposite, SWT.NONE);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(_groupNameTxt, 0, SWT.CENTER);
		formData2.right = new FormAttachment(100, -10);
		_ChangeButton.setText(Messages.changeBtn);
		// Enforce the button minimum size

		if ( calculateStringWidth(Messages.changeBtn, _ChangeButton) < nMinButtonWidth )
			formData2.width = nMinButtonWidth;
		_ChangeButton.setLayoutData(formData2);
		// Same handshake as the browse tab: the chooser's result comes back through the static
		// setGroup. Add is re-enabled only while the lookup button is disabled, that is, after a
		// result has already been chosen.
		_ChangeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBar_2.setText("");
				ChangeGroupDialog dlg = new ChangeGroupDialog(getShell());
				dlg.setGroup(parentGroup);
				dlg.open();
				if ( bChangedGroup ){
					if ( parentGroup != null){
						if ( parentGroup.getName().length() > 0 ) {
							// show the new group in both group text controls
							_groupNameTxt.setText(parentGroup.getName().trim());
							_groupNameTxt_dirBrowseTab.setText(parentGroup.getName().trim());
						}
						if (_LookupButton.getEnabled() == false) {
							getButton(ADD_BUTTON_ID).setEnabled(true);
						} 
					}
					bChangedGroup = false;
				}
			}
		});
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(_AddToGroupLabel, 4);
		formData3.left = new FormAttachment(_AddToGroupLabel, 0, SWT.LEFT);
		formData3.right = new FormAttachment(_ChangeButton, -10);
		_groupNameTxt.setLayoutData(formData3);
	}




	/**
	 * Provider fields used only in external mode. The external radio's listener fills the combo
	 * with the community's gateway names.
	 */
	private void createLookupProvider(Control anchor) {
		_ProviderLabel = new Label(enterNameTabLeftComposite, SWT.NONE);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(anchor, 10);
		formData2.left = new FormAttachment(anchor, 0, SWT.LEFT);
		_ProviderLabel.setLayoutData(formData2);
		_ProviderLabel.setText(Messages.addcontact_dialog_provider_label);

		_providersCombo = new Combo(enterNameTabLeftComposite, SWT.BORDER | SWT.READ_ONLY );
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(_ProviderLabel, 4);
		formData3.left = new FormAttachment(_ProviderLabel, 0, SWT.LEFT);
		formData3.right = new FormAttachment(100, -10);
		_providersCombo.setLayoutData(formData3);
		//Listen to selection event
		_providersCombo.addSelectionListener(new SelectionAdapter() {	
			// Listen for selection changes
			public void widgetSelected(SelectionEvent e) {
				MessageBar_2.setText("");
				return;
			}
		});
	}


	/**
	 * The nickname field's right edge lines up with the name field's right edge. In resolver mode,
	 * typing a nickname enables Update.
	 */
	private void createLookupNicknameFields(){
		_NicknameoptionalLabel = new Label(enterNameTabLeftComposite, SWT.NONE);
		_NicknameoptionalLabel.setToolTipText(Messages.nicknametip);
		FormData formData2 = new FormData();
		formData2.top  = new FormAttachment(_nameEnterName, 10);
		formData2.left = new FormAttachment(_nameEnterName, 0, SWT.LEFT);
		_NicknameoptionalLabel.setLayoutData(formData2);
		_NicknameoptionalLabel.setText(Messages.nicknameLab);
		_NicknameoptionalLabel.pack();
		_NicknameoptionalLabel.addTraverseListener(new TraverseListener(){

			public void keyTraversed(TraverseEvent e) {
				if (e.detail != SWT.TRAVERSE_MNEMONIC)
					return;
				if (e.doit) {
					_nickNameTxt.setFocus();
				}
			}
		});
		_NicknameoptionalLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = SwtUtils.removeMnemonic(Messages.nicknameLab);
			}
			public void getKeyboardShortcut(AccessibleEvent e) {
				e.result = "Alt+"+SwtUtils.getShortcutChar(Messages.nicknameLab);
			}
		});
		_nickNameTxt = new Text(enterNameTabLeftComposite, SWT.BORDER);
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(_NicknameoptionalLabel, 4);
		formData3.left = new FormAttachment(_NicknameoptionalLabel, 0, SWT.LEFT);
		formData3.right = new FormAttachment(_nameEnterName, 0, SWT.RIGHT);
		_nickNameTxt.setLayoutData(formData3);
		_nickNameTxt.pack();
		_nickNameTxt.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent event) {
						MessageBar_2.setText("");
						if (resolverList != null){
							_AddToUpdateButton.setEnabled(_nickNameTxt.getText().trim().length() > 0);
						}
					}
				});
	}

	/**
	 * The button is placed at the right edge, level with the name field. A click runs the same
	 * lookup as Enter in the name field.
	 */
	private void createLookupLookupButton(){
		// Create the LookupButton control
		
		_LookupButton = new Button(enterNameTabLeftComposite, 65536);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(_nameEnterName, 0, SWT.CENTER);
		formData2.right = new FormAttachment(100, -10);
		_LookupButton.setText(Messages.lookupBtn);
		if ( calculateStringWidth(Messages.lookupBtn, _LookupButton)  < nMinButtonWidth )
			formData2.width = nMinButtonWidth;
		_LookupButton.setLayoutData(formData2);
		_LookupButton.setEnabled(false);
		
		// Listen for a LookUp (search)
		_LookupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				MessageBar_2.setText("");
				prepareTableForSearch();
			}
		});

	}

	/**
	 * Returns the name field's FormData without applying it, because its right edge must attach to
	 * the lookup button, which does not exist yet.
	 */
	private FormData createNameFields() {

		_NameLabel = new Label(enterNameTabLeftComposite, SWT.NONE);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(_commLookupComboComp, 10, 1024);
		formData2.left = new FormAttachment(_commLookupComboComp, 0, SWT.LEFT);
		_NameLabel.setLayoutData(formData2);
		_NameLabel.setText(Messages.username);
		_NameLabel.setEnabled(true);
		_NameLabel.addTraverseListener(new TraverseListener(){

			public void keyTraversed(TraverseEvent e) {
				if (e.detail != SWT.TRAVERSE_MNEMONIC)
					return;
				if (e.doit) {
					_nameEnterName.setFocus();
				}
			}
		});
		// In external mode the screen-reader name and shortcut follow the external-address label
		// instead of the user-name label.
		_NameLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (_LookupExternalUserButton.getSelection()){
					e.result = SwtUtils.removeMnemonic(Messages.addcontact_dialog_label6);
				}else{
					e.result = SwtUtils.removeMnemonic(Messages.username);
				}
			}
			public void getKeyboardShortcut(AccessibleEvent e) {
				if (_LookupExternalUserButton.getSelection()){
					e.result = "Alt+"+SwtUtils.getShortcutChar(Messages.addcontact_dialog_label6);
				}else{
					e.result = "Alt+"+SwtUtils.getShortcutChar(Messages.username);
				}
			}
		});
		_nameEnterName = new Text(enterNameTabLeftComposite, SWT.BORDER | 65536);
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(_NameLabel, 4);
		formData3.left = new FormAttachment(_NameLabel, 0, SWT.LEFT);
		formData3.width=200;
		// Reevaluates after every edit, ignoring the default address text. External mode enables
		// Add only for an email-shaped entry. Search mode enables lookup once min4Search
		// characters are typed. In resolver mode, any checked row keeps Add enabled.
		_nameEnterName.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// minimum text length required before user can search
				if ( (_nameEnterName.getText().length() >= Math.max(min4Search,0)) && !(_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com")) ){ // this is not the default e-mail name
					if (_LookupExternalUserButton.getSelection()){
						String resolveText = _nameEnterName.getText().trim();
						if ( isEmailAddress(resolveText) ) {
							getButton(ADD_BUTTON_ID).setEnabled(true);
							final CommunityInternal comm =  allCommunitiesFlatList.get(_LookupCommunitiesCombo.getSelectionIndex());
						}else {
							getButton(ADD_BUTTON_ID).setEnabled(false);
						}
					}else{
						_LookupButton.setEnabled(true);
						getButton(ADD_BUTTON_ID).setEnabled(false);
					}
				} else { 
					if (_LookupExternalUserButton.getSelection()){
						getButton(ADD_BUTTON_ID).setEnabled(false);
					} else{
						_LookupButton.setEnabled(false);
						getButton(ADD_BUTTON_ID).setEnabled(false);
					}
				}
				if ( getResolvedCount() > 0) {
					getButton(ADD_BUTTON_ID).setEnabled(true);
				}
			}
		});
		// The default address text is removed on focus and put back on leaving an empty field, but
		// only in external mode.
		_nameEnterName.addFocusListener( 
				new FocusListener() {
					public void focusGained(FocusEvent e) {
						// clear the default name
						if ( _nameEnterName.getText() != null && _nameEnterName.getText().trim().equalsIgnoreCase("user@example.com")){
							_nameEnterName.setText("");
						}
					}
					public void focusLost(FocusEvent e) {
						// field left empty
						if ( _nameEnterName.getText() != null && _nameEnterName.getText().length() < 1){
							if (_LookupExternalUserButton.getSelection()){
								_nameEnterName.setText("user@example.com"); // restore - display the default name
							}
							
						}
					}
				});
		// Runs on every traversal key. External mode enables Add, and Return either adds a valid
		// address or shows a warning. Search mode runs a lookup on Return when the lookup button
		// is enabled. Without usable text, external mode warns on any traversal, while search mode
		// disables both buttons and shrinks the dialog.
		_nameEnterName.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				if ((_nameEnterName.getText().length() > 0) && !(_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))  ){
					// if Lookup External User is selected
					if (_LookupExternalUserButton.getSelection()){
						getButton(ADD_BUTTON_ID).setEnabled(true);
						// Enter adds the external user if the address is valid
						if (e.detail == SWT.TRAVERSE_RETURN){
							if ( isEmailAddress(_nameEnterName.getText())) {
								addPressed();
							} else {
								// Display error message to user.
								MessageDialog.openError(getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_external_user_warning);
							}
						}			
					}
					// Only lookup when Lookup Button is enabled - Press Enter from text entry field 
					if (( ! _LookupExternalUserButton.getSelection()) && (e.detail == SWT.TRAVERSE_RETURN) && _LookupButton.isEnabled()){
						prepareTableForSearch();
					}
				} else {
					// no usable name entered
					if (_LookupExternalUserButton.getSelection()){
						MessageDialog.openError(getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_external_user_warning);
					} else {
						getButton(ADD_BUTTON_ID).setEnabled(false);
						_LookupButton.setEnabled(false);
						// clear any selection in the nickname text
						_nickNameTxt.clearSelection();
						resetToSmallDialog();
					}
				}
			}
		});
		return formData3;
	}

	/**
	 * Creates the search and external radio buttons. The external radio starts disabled, and
	 * showHideExternalButton applies the community's policy at the end.
	 */
	private void createLookupExternalButton() 
	{		
		_SearchUserButton = new Button(enterNameTabLeftComposite, SWT.RADIO) ;
		_SearchUserButton.setText(Messages.addcontact_search_option_default); 
		FormData fd2 = new FormData();
		fd2.top = new FormAttachment( 0, 10 ) ;
		fd2.left = new FormAttachment(0);
		_SearchUserButton.setLayoutData(fd2);			
		_SearchUserButton.setSelection(true) ;
		
		FormData fd = new FormData();
        fd.top = new FormAttachment(_SearchUserButton, 10, SWT.BOTTOM );
        fd.left = new FormAttachment(0);
		_LookupExternalUserButton = new Button(enterNameTabLeftComposite, SWT.RADIO) ;
		_LookupExternalUserButton.setEnabled( false ) ;
		_LookupExternalUserButton.setLayoutData(fd);
		_LookupExternalUserButton.setText(Messages.addcontact_dialog_externaluser_label); 
		// Switching to external mode hides the right-hand areas, relabels the name field, refills
		// the provider combo from the community's gateway names, and shows the option fields.
		// Switching back restores search mode and its lookup button.
		_LookupExternalUserButton.addSelectionListener(new SelectionAdapter() {
		    @Override	
		    public void widgetSelected(SelectionEvent event) 
		    {		
				MessageBar_2.setText("");
		        
				// The radios sit under the same parent, but their selections are kept opposite by
				// hand in each listener.
				_SearchUserButton.setSelection( !_LookupExternalUserButton.getSelection() ) ;
				
				if ( _LookupExternalUserButton.getSelection() )
				{	
					FormData fd = (FormData)enterNameTabLeftComposite.getLayoutData();
					if ( fd != null )
						fd.right = new FormAttachment( 100, -10 ); // make full width	
					
					hideWidget( enterNameTabRightComposite );
					hideWidget( browseForNameTabRightComposite );
                    _NameLabel.setText( Messages.addcontact_dialog_label6 );
                    
                    composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
					
					// change button depending on input
					if ( _nameEnterName.getText().length() > 0 )
					{
						// In resolver mode the Update button is enabled instead of Add.
						if ( resolverList == null && isEmailAddress( _nameEnterName.getText() ) )
							getButton( ADD_BUTTON_ID ).setEnabled( true ) ;
						else if( resolverList == null )
							getButton( ADD_BUTTON_ID ).setEnabled( false ) ;
						else
							_AddToUpdateButton.setEnabled(true);
					}
                    
					// update the contact resolver providers
					CommunityInternal community = allCommunitiesFlatList.get( _LookupCommunitiesCombo.getSelectionIndex() ) ;
					if ( community != null )
					{
						String strCommunityId = community.getId() ;
						
						_providersCombo.removeAll();
						_providersCombo.clearSelection();
												
						// The first predefined gateway name is preselected, and bGateways tells
						// addPressed to create the contact through a gateway.
						String[] gateways = GatewayCommunityMgr.getInstance().getGatewayCommunityPredefinedNames( strCommunityId, true ) ;						
						if ( ( gateways != null ) && ( gateways.length >= 1 ) )
						{
							for ( String gateway : gateways )
							{
								_providersCombo.add( gateway ) ;
							}
																
							_providersCombo.select(0) ;
							
							bGateways = true ;
						}										
				     }					
					
					if ( bGateways )
					{
						showWidget( _ProviderLabel ) ;
						showWidget( _providersCombo ) ;
						_providersCombo.setVisible( true ) ;
					}
					else
					{
						hideWidget( _ProviderLabel ) ;
						hideWidget( _providersCombo ) ;
						_providersCombo.setVisible( false ) ;
					}
					
					showAddPersonOptionWidgets();
					hideWidget(_LookupButton);
                    _NameLabel.setText( Messages.addcontact_dialog_label6 );
					_nameEnterName.setFocus();
				}// end if
				else
				{
					// bGateways is reset so a later add in search mode does not use a provider.
					bGateways = false ;
                    _NameLabel.setText( Messages.username );

					if( ( _nameEnterName.getText().length() > 0 ) 
						&& ( _nameEnterName.getText().trim().equalsIgnoreCase("user@example.com") ) )
					{
						// search entry has "user@example.com" default text entered, so clear it
						_nameEnterName.setText("");
					}					
										
					hideAddPersonOptionWidgets();

					showWidget(_LookupButton);
					
					if ((_nameEnterName.getText().length() > 0) && !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))
					{					
						_LookupButton.setEnabled(true);
						getButton(ADD_BUTTON_ID).setEnabled(false);
					}
					else
					{
						_LookupButton.setEnabled(false);						
						getButton(ADD_BUTTON_ID).setEnabled(false);						
					}					
					
					composite.pack();

					alignButtonWidths() ;
				}
				
				// The shell is packed so the size fits the fields just shown or hidden.
				getShell().pack();
			}//end widgetSelected		    
		}) ;
		
		// Mirrors the external radio's listener. widgetSelected delegates to
		// widgetDefaultSelected, so a click and a default selection behave the same.
		_SearchUserButton.addSelectionListener( new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) 
			{
				// The external radio is set from the search radio's new state first, and then the
				// search radio from that, so the pair stays exclusive.
				_LookupExternalUserButton.setSelection( !_SearchUserButton.getSelection() ) ;
				
				MessageBar_2.setText("");
		        
				_SearchUserButton.setSelection( !_LookupExternalUserButton.getSelection() ) ;		
				if ( _LookupExternalUserButton.getSelection() )
				{	
					FormData fd = (FormData)enterNameTabLeftComposite.getLayoutData();
					if ( fd != null )
						fd.right = new FormAttachment( 100, -10 ); // make full width	
					
					hideWidget( enterNameTabRightComposite );
					hideWidget( browseForNameTabRightComposite );
                    _NameLabel.setText( Messages.addcontact_dialog_label6 );
                    
                    composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
					
					// change button depending on input
					if ( _nameEnterName.getText().length() > 0 )
					{
						if ( resolverList == null && isEmailAddress( _nameEnterName.getText() ) )
							getButton( ADD_BUTTON_ID ).setEnabled( true ) ;
						else if( resolverList == null )
							getButton( ADD_BUTTON_ID ).setEnabled( false ) ;
						else
							_AddToUpdateButton.setEnabled(true);
					}
                    
					// update the contact resolver providers
					CommunityInternal community = allCommunitiesFlatList.get( _LookupCommunitiesCombo.getSelectionIndex() ) ;
					if ( community != null )
					{
						String strCommunityId = community.getId() ;
						
						_providersCombo.removeAll();
						_providersCombo.clearSelection();
												
						String[] gateways = GatewayCommunityMgr.getInstance().getGatewayCommunityPredefinedNames( strCommunityId, true ) ;						
						if ( ( gateways != null ) && ( gateways.length >= 1 ) )
						{
							for ( String gateway : gateways )
							{
								_providersCombo.add( gateway ) ;
							}
																
							_providersCombo.select(0) ;
							
							bGateways = true ;
						}										
				     }					
					
					if ( bGateways )
					{
						showWidget( _ProviderLabel ) ;
						showWidget( _providersCombo ) ;
						_providersCombo.setVisible( true ) ;
					}
					else
					{
						hideWidget( _ProviderLabel ) ;
						hideWidget( _providersCombo ) ;
						_providersCombo.setVisible( false ) ;
					}
					
					showAddPersonOptionWidgets();
					hideWidget(_LookupButton);
                    _NameLabel.setText( Messages.addcontact_dialog_label6 );
					_nameEnterName.setFocus();
				}// end if
				else
				{
					bGateways = false ;
                    _NameLabel.setText( Messages.username );

					if( ( _nameEnterName.getText().length() > 0 ) 
						&& ( _nameEnterName.getText().trim().equalsIgnoreCase("user@example.com") ) )
					{
						// search entry has "user@example.com" default text entered, so clear it
						_nameEnterName.setText("");
					}					
										
					hideAddPersonOptionWidgets();

					showWidget(_LookupButton);
					
					if ((_nameEnterName.getText().length() > 0) && !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))
					{					
						_LookupButton.setEnabled(true);
						getButton(ADD_BUTTON_ID).setEnabled(false);
					}
					else
					{
						_LookupButton.setEnabled(false);						
						getButton(ADD_BUTTON_ID).setEnabled(false);						
					}					
					
					composite.pack();

					alignButtonWidths() ;
				}
			}

			public void widgetSelected(SelectionEvent event) 
			{
				widgetDefaultSelected( event ) ;

		}} ) ;
	
		showHideExternalButton();
	}
// end createLookupExternalButton
	
	private void createCommunityMsg() {
		// Administration Help Label
		FormData fd = new FormData();
		// The administrative message spans the dialog with a 300-pixel width hint, and becomes
		// lastControl so later widgets stack below it.
		fd.top = new FormAttachment( 0, 10 ) ;
		fd.left = new FormAttachment(0, 15 );
		fd.right = new FormAttachment(100, -10);
		fd.width = 300 ;
		adminLabel = new Label(composite, SWT.WRAP );
		adminLabel.setText( Messages.singleCommunityDefMsgArea );
		adminLabel.setLayoutData(fd);
		
		lastControl = adminLabel;		
	}
// end createCommunityMsg	
	
	private void createTabFolder()
	{
		// Each tab holds a top composite and a bottom composite placed below it. The enter-name
		// tab's bottom composite starts at width 0, which is how resetToSmallDialog recognises the
		// small state.
		FormData fd = new FormData();
		fd.top = new FormAttachment( lastControl, 10 ); 
		fd.left = new FormAttachment( lastControl, 0, SWT.LEFT ) ;
		fd.right = new FormAttachment( 100, -10 ) ;
		
		tabFolder = new TabFolder( composite, SWT.NONE ) ;
		tabFolder.setLayoutData(fd);		

		lastControl = tabFolder;

		final TabItem enterNameTabItem = new TabItem(tabFolder, SWT.NONE);
		enterNameTabItem.setText( Messages.addcontact_dialog_lookup_tab_title ) ;
		enterNameTabComposite = new Composite(tabFolder, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginBottom = 10 ;
		enterNameTabComposite.setLayout( layout ) ;
		enterNameTabItem.setControl( enterNameTabComposite );		
		
		// Create tab item to display the user/group directories
		browseForNameTabItem = new TabItem( tabFolder, SWT.NONE);
		browseForNameTabItem.setText( Messages.addcontact_dialog_browse_tab_title ) ;
		browseForNameTabComposite = new Composite( tabFolder, SWT.NONE);
		FormLayout layout1 = new FormLayout();
		browseForNameTabComposite.setLayout( layout1 ) ;
		browseForNameTabItem.setControl( browseForNameTabComposite );	
		
		tabFolder.setSelection(0);// default selection is first tab
				
		// left composite of the Browse tab
        browseForNameTabLeftComposite = new Composite( browseForNameTabComposite, SWT.NONE);
		FormLayout fl = new FormLayout();
		fl.marginBottom = 10 ; 
		browseForNameTabLeftComposite.setLayout(fl);
		FormData fd17 = new FormData();
        fd17.top = new FormAttachment( 0, 0 ) ;
		fd17.left = new FormAttachment( 0, 10 );
		fd17.right = new FormAttachment( 100, -10 );
		browseForNameTabLeftComposite.setLayoutData( fd17 ) ;        
		
		// ********************************************************************************************
		
		// right composite of the Browse tab, placed below the left one
		browseForNameTabRightComposite = new Composite( browseForNameTabComposite, SWT.NONE);
		FormLayout fl2 = new FormLayout();
		fl2.marginBottom = 10 ; 
		browseForNameTabRightComposite.setLayout( fl2 );
		FormData fd3 = new FormData();
		fd3.left = new FormAttachment( browseForNameTabLeftComposite, 0, SWT.LEFT );     
		fd3.right = new FormAttachment( 100, -10 );
		fd3.top = new FormAttachment( browseForNameTabLeftComposite, 10, SWT.BOTTOM ); 

		fd3.bottom = new FormAttachment( 100, 0 );
					
		browseForNameTabRightComposite.setLayoutData( fd3 );	

		// ********************************************************************************************
		
		// left composite of the Enter Name tab
        enterNameTabLeftComposite = new Composite( enterNameTabComposite, SWT.NONE);
		FormLayout fl3 = new FormLayout();
		fl3.marginBottom = 10 ; 
		enterNameTabLeftComposite.setLayout( fl3 ) ;
		FormData fd19 = new FormData();
		fd19.left = new FormAttachment( 0, 10 );
		fd19.right = new FormAttachment( 100, -10 );
        fd19.top = new FormAttachment(0, 0);
		enterNameTabLeftComposite.setLayoutData( fd19 ) ;        
		
		// ********************************************************************************************
		
		// right composite of the Enter Name tab, placed below the left one
		enterNameTabRightComposite = new Composite( enterNameTabComposite, SWT.NONE);
		FormLayout fl4 = new FormLayout();
		fl4.marginBottom = 10 ;
		enterNameTabRightComposite.setLayout(fl4);
		FormData fd6 = new FormData();
		fd6.left = new FormAttachment( enterNameTabLeftComposite, 0, SWT.LEFT );      
		fd6.right = new FormAttachment( 100, -10 );
		fd6.bottom = new FormAttachment( 100, 0 ) ;
		fd6.top = new FormAttachment( enterNameTabLeftComposite, 10, SWT.BOTTOM ); 
		fd6.width = 0 ;
		enterNameTabRightComposite.setLayoutData( fd6 );				
		
		// ********************************************************************************************		
				
		// add event listener ( to handle switching between enter name tab and user/group browse tab )
		tabFolder.addSelectionListener(new SelectionAdapter() 
		{			
			// Changing tabs clears the message bar, the cursor and the results. Moving to the name
			// tab shrinks the dialog and drops any browse session.
			public void widgetSelected(SelectionEvent event)
			{				
				MessageBar_2.setText("");
				
				// set the flag to show what tab is selected by user
			    TabFolder selected = ( (TabFolder) event.getSource() ) ;
			    if ( selected.getSelection()[0] == enterNameTabItem ) 				    
				{				    	
					bDirBrowseSelected = false ;
				    composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
					_LookupCommunitiesCombo.select(nSelectedCommunity);
					_searchResultsTable.clear();
					resetToSmallDialog();
                   
                    // Setting text fires the modify listener, which re-evaluates both buttons
                    // before they are disabled explicitly below.
                    _nameEnterName.setText("user@example.com");
					_LookupButton.setEnabled( false ) ;
					_LookupExternalUserButton.setSelection(false);
					getButton( ADD_BUTTON_ID ).setEnabled( false ) ;
                    showHideExternalButton();                    
                    
				    cleanupDirBrowseListeners() ;		    
				}			
			    else if ( selected.getSelection()[0] == browseForNameTabItem )
			    {	
			    	// Set before browsing starts, so entriesQueried selects the first row without
			    	// taking the focus.
			    	isSelectBrowserItem = true;
			        composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			    	_nameEnterName.setText("user@example.com");
				    _searchResultsTable.clear();

			    	// An offline community or a policy against browsing sends the user back to tab
			    	// 0. The lookup button follows the current text.
			    	if ( bCommunityValid == false )
		    		{		    			
		    			tabFolder.setSelection(0); // 0=enter name tab, 1=browse for names tab 
						bDirBrowseSelected = false ;
		    			CommunityInternal comm = allCommunitiesFlatList.get( nSelectedCommunity );
		    			MessageBar_2.setText( Messages.addcontact_dialog_messagebox_message3 + comm.getHost() );	
						if ((_nameEnterName.getText().length() >= Math.max(min4Search, 0)) && !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))					
							_LookupButton.setEnabled(true);
						else
							_LookupButton.setEnabled(false);	
		    		}
			    	else if ( !bAllowDirBrowsingByPolicy ) 
				    {		    	
				    	tabFolder.setSelection(0); // 0=enter name tab, 1=browse for names tab
				    	bDirBrowseSelected = false ;
				    	MessageBar_2.setText( Messages.addcontact_dialog_no_dir_browse );
						if ((_nameEnterName.getText().length() >= Math.max(min4Search, 0)) && !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))					
							_LookupButton.setEnabled(true);
						else
							_LookupButton.setEnabled(false);	
				    }				    
			    	else // browse directories
			    	{    				    		
			    		bDirBrowseSelected = true ;

			    		_BrowserCommunitiesCombo.select(nSelectedCommunity);	
			    		
    					_LookupExternalUserButton.setSelection(false);
    					
						expandToWideDialog() ;		
			    		
						getButton( ADD_BUTTON_ID ).setEnabled( false ) ;
                          
						nLastFocus_DirBrowse = SEARCHNAME_DIRBROWSE_FOCUS ;
						
			    		// A fresh titles list, for the same reason as in the community combo's
			    		// listener.
			    		m_dirsTitles = new ArrayList<String>() ;
			    		
			    		dirBrowse() ;
			    	}				    
			    }			    
		}} );	
	}
    /**
     * Waits for the directory-info refresh of one person. SearchResultsJob blocks on this adapter
     * until the refresh arrives or its wait times out.
     */
    private class PersonEventAdapter implements PersonListener
    {
         
    	PersonEventAdapter(Person p)
         {
             lookupPerson = p;
         }
         
        /* (non-Javadoc)
         * @see com.ibm.collaboration.realtime.people.PersonListener#handlePersonEvent(com.ibm.collaboration.realtime.people.PersonEvent)
         */
        public void handlePersonEvent(PersonEvent event)
        {
            // event type 4: directory lookup of the person has finished
            if (PersonEvent.TYPE_DIR_INFO_REFRESHED == event.getType())
            {
                // Refresh events for other persons are ignored.
                Person person = event.getPerson();
                if (lookupPerson.equals(person))
                {
                    notifyAllLookupComplete();
                }
            }       
        }
        
        /**
         * Sets the flag and wakes waiters under the adapter's lock, which is the lock
         * SearchResultsJob waits on.
         */
        void notifyAllLookupComplete()
        {
            synchronized (this)
            {
                lookupComplete = true;
                notifyAll();
            }
        }
            
        Person lookupPerson;
        
        boolean lookupComplete;     
    }
    
	/**
	 * Sends the opened event first, then shows the hover card at the mouse pointer with no delay.
	 */
	private void showCard(Person p) {
		HoverBusinessCard hbc = new HoverBusinessCard(null, p, null);
		sendHoverBizCardOpenedEvent(p);
		Point loc = DisplayLoop.getDisplay().getCursorLocation();
		hbc.setTimeBeforeDisplayed(0);
		hbc.show(loc);
	}
	

	/**
	 * Posts an event carrying the person's id, contact id and community id to the message
	 * processor.
	 */
	private void sendHoverBizCardOpenedEvent(final Person p) {
		MessageEvent magicEvent = new MessageEvent(MessageEventConstants.HoverBizCardOpened);
		magicEvent.setProperty("partnerUID", p.getId());
		magicEvent.setProperty("partnerID", p.getContactId());
		magicEvent.setProperty("connectionUID", p.getCommunityId());
		MessageProcessor.getInstance().postMessageEvent(magicEvent);
	}

	/**
	 * Chooses the default target group and makes sure the shell has icons. parentGroup is static,
	 * so when neither branch assigns it, the value left by an earlier dialog stays.
	 */
	public void initializeData() {

		Group parent = incomingGroup;
		Image[] images = getShell().getImages();
		// Only a shell without icons gets the ImHub images, and they are disposed with the shell.
		if( images == null || images.length == 0 ) {
			images = ImHub.getDefault().getShellImages();
			if( images != null ) {
				getShell().setImages(images);
				getShell().addDisposeListener(new SwtUtils.ResourceDisposer(images));
			}
		}
		
		existingGroupNodesList = new ArrayList<GroupNode>();
		this.findBuddyListGroups();
		// A group handed in is used unless its type is public. Otherwise the loop stops at the
		// first listed group whose type is not public.
		if (parent != null && parent.getType().compareTo("public") != 0) { //$NON-NLS-1$
			parentGroup = parent;
		} else if (!existingGroupNodesList.isEmpty()) {
			Iterator<GroupNode> it = existingGroupNodesList.iterator();
			while (it.hasNext()) {
				GroupNode gn = it.next();
				if (gn.getGroup().getType().compareTo("public") == 0) { //$NON-NLS-1$
					parentGroup = null;
				} else {
					parentGroup = gn.getGroup();
					break;
				}
			}
		}

		
		// checks whether the parent group holds contacts from more than one community
		String community = null;
		// Compares community aliases of the group's members and stops at the first member from a
		// different community.
		if( parentGroup != null ) {
			Person[] personList = parentGroup.getPersons();
			for( Person p : personList ) {
				if( community == null ) {
					community = CommunityUtil.getCommunity(p.getCommunityId()).getAlias();
				} else if( !community.equals(CommunityUtil.getCommunity(p.getCommunityId()).getAlias())) {
					break;
				}
			}	
		}
	}

	/**
	 * OK and Cancel both close with a CANCEL result. Dialog.createButton routes every button here,
	 * but the Add id matches neither branch, so Add is handled only by its own listener.
	 */
	protected void buttonPressed( int buttonId ) {
		if ( buttonId == IDialogConstants.OK_ID ) {
			_retValue = Dialog.CANCEL;
			close();
		}
		else if ( IDialogConstants.CANCEL_ID == buttonId ) {
			_retValue = Dialog.CANCEL;
			close();
		}
	}


	
	protected void checkSubclass() {
		
	}

	public void setCustonAdminMsg( Label messageLabel ) {
	}

	/**
	 * The raw cast accepts the untyped community list. Null entries are skipped without advancing
	 * index, so names and communities stay aligned. For [offline A, online B, online C], index 1
	 * is selected. An exception ends the walk and keeps what was already added.
	 */
	@SuppressWarnings("unchecked")
	private boolean processCommunities(List<String> toCommunity) {
		int index = 0;
		boolean communityFound = false;
		try {
			List<CommunityInternal> c = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
			Iterator<CommunityInternal> i = c.iterator();
			while( i.hasNext() ) {
				CommunityInternal conn = i.next();
				if( null == conn ) {
				} else {
					allCommunitiesFlatList.add(index, conn);
					toCommunity.add( index, conn.getAlias() );
					
						if( (conn.isLoggedIn()) && false == communityFound ) {
							communityFound = true;
							nSelectedCommunity = index;
						}
					index++;
				}
			}
		}
		
		catch(Exception e) {
		}
		
		return communityFound;
	}

	/**
	 * Clearing the name field fires its modify listener before the field is disabled.
	 */
	private void disableEnterNameTabWidgets() {
		_nameEnterName.setText(""); //$NON-NLS-1$
		_nameEnterName.setEnabled( false );
		_searchResultsTable.clear();
		
	}

	/**
	 * Replaces every occurrence of sPattern. For example "a/b/c" with pattern "/" and replacement
	 * " -" gives "a -b -c".
	 */
	private String ReplaceSubString( String sInput, String sPattern, String sReplace ) {
		StringBuffer sBuf = new StringBuffer();
		
		int nOffset = 0;
		int nPtrA = 0;
		
		do {
			nPtrA = sInput.indexOf(sPattern, nOffset);
			if (nPtrA < 0) {
				sBuf.append(sInput.substring(nOffset, sInput.length()));
			} else {
				if (nPtrA > nOffset)
					sBuf.append(sInput.substring(nOffset, nPtrA));
				
				sBuf.append(sReplace);
				nOffset = nPtrA + sPattern.length();
			}
		} while (nPtrA > -1);
		
		return sBuf.toString();
	}

	private void prepareTableForSearch() {
		prepareTableForSearch(false);
	}
	
	/**
	 * The shared community index is taken from the lookup combo, and empty or default text starts
	 * no search.
	 */
	private void prepareTableForSearch( boolean singleResultOnly ) {
		nSelectedCommunity = _LookupCommunitiesCombo.getSelectionIndex();
		
		if( (null != _nameEnterName.getText()) && 
		 ( _nameEnterName.getText().length() > 0 ) && 
		 ( !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com") ) ) {
		
			searchUsers( _nameEnterName.getText(), singleResultOnly );
		}
	}
	
    /**
     * Returns false only when the community is missing. Without a session it still returns true
     * but runs no lookup.
     */
    private boolean searchUsers( String userId, boolean singleResultOnly )
    {
        CommunityInternal comm = allCommunitiesFlatList.get(nSelectedCommunity);
        if (comm == null)
            return false;
        
        RtcSession session = comm.getRtcSession();
        if (session != null)
        {
            _searchResultsTable.removeAll();
            _searchResultsTable.clear();

            new LookupJob(comm, session, userId, singleResultOnly).schedule();
        }
        return true;
    }
    
/**
 * Lookups returning between 1 and MAX_RESULTS - 1 contacts are shown; a result count of
 * MAX_RESULTS or more is reported as too many matches.
 */
static int MAX_RESULTS = 250;

   
    /**
     * Runs a directory lookup off the UI thread and passes the result to SearchResultsJob. Without
     * a directory-service factory it shows an error through asyncExec.
     */
    class LookupJob extends Job
    {
        public LookupJob(CommunityInternal comm, RtcSession session, String userId, boolean singleResultOnly)
        {
            super ("personLookupJob"); //$NON-NLS-1$
            _community = comm;
            _session = session;
            _partnerId = userId;
            _addSingleResult  = singleResultOnly;
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        protected IStatus run( IProgressMonitor monitor )
        {
            DirectoryServiceFactory dsFactory = 
                (DirectoryServiceFactory) _community.getService( DirectoryServiceFactory.SERVICE_TYPE );
            if (dsFactory != null ) 
            {
                com.ibm.collaboration.realtime.contacts.search.DirectoryService ds = dsFactory.getDirectoryService( _session );          
                if (ds == null) {
                    return Status.OK_STATUS;
                }
                
                final Lookup lookup = ds.createUserLookup();
                
                
                
                PersonLookupAdapter plAdapter = new PersonLookupAdapter();
                lookup.addLookupListener(plAdapter);
                lookup.lookup(_partnerId);
                
                int count = 0;
                // Waits in 2-second slices on the adapter's monitor. The counter stops the loop
                // after the twelfth empty wait, about 24 seconds in all. A closed dialog also ends
                // the wait.
                while( !plAdapter.resultAvailable()) {
                    synchronized(plAdapter) {
                          try {
                                plAdapter.wait(plAdapter.getWaitTimeout());
                                if( plAdapter.resultAvailable() ||
                                		AddContactDialog.this.composite.isDisposed()) {
                                    break;
                                } else {
                                	if( count++ > 10 ) {
                                		break;
                                	}
                                }
                            } catch (Exception ex) {
                                AddContactDialog.logger.log(Level.FINE, LogMessages.AddGroupDialog_3, ex);
                          }
                    }
                }

	              
	              // The error code is read after waiting, so SearchResultsJob can explain a null
	              // result.
	              int error = lookup.getError(); 
	              lookup.removeLookupListener(plAdapter);
	              // Results go to the UI job only while the dialog is open, since that job touches
	              // its widgets.
	              if( !AddContactDialog.this.composite.isDisposed())
		          {    
			              ContactInfo[] result = plAdapter.getContactInfos();
	                      SearchResultsJob uiJob  = new SearchResultsJob( _community, _addSingleResult, result, error );
	                      uiJob.schedule();
		          }
            }
            else 
            {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openError(getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_no_dir_service);
                    }
                });
            }
                
            return Status.OK_STATUS;
        }
        
        private final RtcSession       _session;
        private final CommunityInternal _community;
        private final String           _partnerId;
        private final boolean _addSingleResult;
    }
    
    /**
     * Receives the lookup result, which can come off the UI thread. Only the cursor change goes
     * through asyncExec. The result is stored, then flagged, then announced with notifyAll under
     * the adapter's lock.
     */
    private class PersonLookupAdapter implements LookupListener 
    {
        public int getWaitTimeout() {
        	return WAIT_TIMEOUT;
        }

        public void handleLookupEvent(LookupEvent event) 
        {
          Display.getDefault().asyncExec(new Runnable(){

				public void run() {
		    		composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
                    
                        
				}});
        	  
            _contactInfos = event.getContactInfos();
            _resultsAvailable = true;

            synchronized ( this ) {
                notifyAll();
            }
        }
        
        public boolean resultAvailable() {
            return _resultsAvailable;
        }
        
        public ContactInfo[] getContactInfos() {
            return _contactInfos;
        }
        
	      
        private ContactInfo[] _contactInfos;
        private boolean _resultsAvailable = false;
        private final static int WAIT_TIMEOUT = 2000;  // 2 seconds
    }

    
    /**
     * Shows lookup results in the UI thread. A null array produces an error chosen by the error
     * code, 1 to MAX_RESULTS − 1 results fill the table or the business card, MAX_RESULTS or more
     * show the too-many-matches error, and an empty array matches no branch.
     */
    class SearchResultsJob extends UIJob
    {
		CommunityInternal community;
		boolean addSingleResult;

		public SearchResultsJob( CommunityInternal community, boolean addSingleResult, ContactInfo[] result, int error )
        {
            super( "Search Contacts Results Job" ); //$NON-NLS-1$
			this.community = community;
			this.addSingleResult = addSingleResult;
			
			_users = result;
            _error = error;
        }
        
		public IStatus runInUIThread(IProgressMonitor monitor) {
			
			// In resolver mode a failed lookup shows no dialog and leaves the widgets unchanged.
			if( null == _users ) {
				if( resolverList == null ) {
					// The two error codes checked here select the name-not-found and
					// too-many-matches messages. Any other code gets the generic message.
					if( _error == -2147287040 ) {
						String s = NLS.bind( Messages.addcontact_dialog_name_not_found, AddUtil.escapeMnemonics(_nameEnterName.getText()) );				
						MessageDialog.openError( getShell(), Messages.addWindowTitle, s );
				      
					} else if( _error == -2147221504 ) {
						String s = Messages.addcontact_dialog_too_many_matches;
						MessageDialog.openError( getShell(), Messages.addWindowTitle, s );
					} else {
						String s = NLS.bind( Messages.errorFindUser, AddUtil.escapeMnemonics(_nameEnterName.getText()) );
				      	MessageDialog.openError( getShell(), Messages.addWindowTitle, s );
				    }
		
					_bizCard.setVisible(false);
					_searchResultsTable.clear();
					_searchResultsTable.getTable().setVisible(true);
				
					_nameEnterName.setFocus();
				}
		      
			} else if( _users.length > 0 && _users.length < MAX_RESULTS ) {
		    	  if(_users.length != 1 ) {
		    		  getButton(ADD_BUTTON_ID).setEnabled(true);
		    		  _bizCard.setVisible(false);
		    		  _searchResultsTable.getTable().setVisible(true);
					 
		    		  expandToWideDialog();
		    		  
		    		  tableLabel.setText(Messages.addcontact_dialog_search_results_manymatches_label);

		    		  removeListeners();

		    		  // Each match is switched back from external to internal if needed, and given
		    		  // its preferred name and directory data. Persons without directory data are
		    		  // queued for one loadPersonData call. Each registers this dialog for
		    		  // updates, and the list is sorted before it is shown.
		    		  model = new Person[_users.length];
					  Person[] sortedModel = new Person[_users.length];
					  ArrayList<PersonInternal> personsToLoadData = new ArrayList<PersonInternal>();

		    		  for( int i=0; i < _users.length; i++ ) {

			    		  PersonInternal p = PeopleUtil.getPerson(_users[i].getId(), community.getId(), false, false);
														   		    
				    	  if(!personResults.contains(p))
				    		  personResults.add(p);
					
				    	  if( p.isExternal() ) {
				    		  PeopleUtil.resetExternalToInternal( p );
				    	  }
				    	  setPersonDisplayName( p, _users[i] );
				    	  
				    	  DirectoryInfo directoryInfo = _users[i].getDirectoryInfo();
				    	  if( directoryInfo != null ) {
				    		p.setDirectoryInfo(directoryInfo);
				    	  } else {
				    		  personsToLoadData.add(p);
				    	  }
				    	  
				    	  p.addPropertyChangeListener( AddContactDialog.this );
				    	  sortedModel[i] = p;		    	     	  
		    		  }

					  model = PeopleUtil.sortPersons(sortedModel);
				      
					  if( personsToLoadData.size() > 0) {
				    		  PeopleServiceInternal  peopleService = PeopleUtil.getPeopleService();
				    		  if( null != peopleService ) {
				    			  peopleService.loadPersonData( personsToLoadData.toArray( new Person[personsToLoadData.size()]) );
				    		  }
				      }
	    		  
					  // The first sorted person becomes selectedUser and the first row is
					  // selected, so Add acts on what is highlighted.
					  selectedUser = model[0];
					  resetTable();

					  _searchResultsTable.add( model );
					  _searchResultsTable.getTable().setFocus();
					  _searchResultsTable.select(0);
		    	  
		    	  } else {
		        	  // A single match: its directory data is requested, and this job waits for
		        	  // the refresh event before showing the business card.
		        	  removeListeners();

		        	  PersonInternal p = PeopleUtil.getPerson( _users[0].getId(), community.getId(), false, false );
		        	  setPersonDisplayName( p, _users[0] );
		        								
		        	  if( p.isExternal() ) {
		        		  PeopleUtil.resetExternalToInternal( p );
		        	  }
			
		   
		        	  PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
		        	  if( null != peopleService ) {

		      				peopleService.loadPersonData( new Person[] { p } );
		      			
		        		
		        		  PersonEventAdapter plAdapter = new PersonEventAdapter( p );
			        	  peopleService.registerPersonListener( plAdapter );

			        	  // The loop leaves after the first 2-second wait that ends without the
			        	  // refresh event. Interruptions are logged and the wait is retried.
			        	  while( !plAdapter.lookupComplete )
			        	  {
			          
	   					 		try {
		   						synchronized( plAdapter )
		   						{
		   							plAdapter.wait( 2000 );
		   							if( plAdapter.lookupComplete )
		   							{
		   								 if (logger.isLoggable((Level.FINER)))
									          logger.finer("Directory lookup complete");
		   							}
		   							else
		   							{
		   								 if (logger.isLoggable((Level.FINER)))
									          logger.finer("Failed to lookup person");
		   								break;
		   							}
		   						}
	   					 		} catch (InterruptedException e) {
	   					 	         if (logger.isLoggable(Level.FINE))
	   					 	         {
	   					 	        	 	logger.log(Level.FINE, e.getMessage(), e);
	   					 	         }			   					 			
	   					 		}			              
			        	  }
			        	  peopleService.unregisterPersonListener( plAdapter );

		        	  }

			

			
		        	  model = new Person[1];
					  model[0] = p;

	          
		        	  p.addPropertyChangeListener( AddContactDialog.this );
					  selectedUser = p;
	        	  
		        	  resetTable();

		        	  _searchResultsTable.getTable().setVisible(false);

		        	  tableLabel.setText(Messages.addcontact_dialog_search_results_onematch_label);
					  _bizCard.setPerson(selectedUser);
					  _bizCard.setShowExtraInfo(true);
					  _bizCard.setVisible(true);
					  // Resolver mode enables Update for the match, and normal mode enables Add.
					  if( resolverList != null ) {
						  _AddToUpdateButton.setEnabled(true);
					  } else {
						  getButton(ADD_BUTTON_ID).setEnabled(true);
					  }
	          
					  expandToWideDialog();
	          
					  // Warning message
					  showUserInGroupsMessage( selectedUser );
				  }
			  }
			  else if( _users.length >= MAX_RESULTS ) {
				  MessageDialog.openError( getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_too_many_matches );
				  _nameEnterName.setFocus();
			  }
			
			return Status.OK_STATUS;
		}
        
		private final ContactInfo[]   _users;
        private final int            _error;
		
    }


    /**
     * Replaces the display name only while it still equals the formatted contact id, so a nickname
     * set earlier is kept.
     */
    private void setPersonDisplayName( Person p, ContactInfo user )
    {
        String preferredName = PeopleUtil.getDisplayName( user );
        if( preferredName != null && !"".equals(preferredName)) {
            String beautifiedContactId = PeopleUtil.beautifyContactId(p.getContactId());
            if(p.getDisplayName().equalsIgnoreCase(beautifiedContactId) ){
                p.setDisplayName(preferredName);
            }
		 }


    }
    
    /**
     * Same rule as the ContactInfo variant, but a display name equal to the raw contact id is also
     * replaced.
     */
    private void setPersonDisplayName( Person p, String preferredName )
    {
        if( preferredName != null && !"".equals(preferredName)) { //$NON-NLS-1$
            String beautifiedContactId = PeopleUtil.beautifyContactId(p.getContactId());
            if(p.getDisplayName().equalsIgnoreCase(beautifiedContactId)||p.getContactId().equalsIgnoreCase(p.getDisplayName()) )
                p.setDisplayName(preferredName);
		 }


    }


	/**
	 * Handles Add for every mode. In resolver mode it files the checked rows and closes. In browse
	 * mode a selected public group is added at the root. Otherwise it looks up the typed name, or
	 * builds an external contact, and then files selectedUser.
	 */
	private void addPressed() {

		// The community comes from the lookup combo in every mode.
		CommunityInternal selectedCommunity = allCommunitiesFlatList.get(_LookupCommunitiesCombo.getSelectionIndex());
		if (selectedCommunity == null) {
			return;
		}
		String selectedCommunityId = selectedCommunity.getId();
		// if resolver used ...
		if (resolverList != null) {
			// find which checkboxes was checked
			TableItem[] tableItems= resolverTable.getItems();
			Object objToPut = null;
			PrivateGroup parentPrivateGroup = (PrivateGroup)parentGroup;

			// Checked rows carry a Person or a GroupInfo under the PERSON key. Persons go into
			// parentGroup. Groups become subgroups unless already present.
			for (TableItem tableItem : tableItems) {
				if (!tableItem.getChecked()) {
					continue;
				}
				objToPut = tableItem.getData("PERSON");
				if (objToPut instanceof Person) {
					addPerson((Person)objToPut,parentPrivateGroup,true);
					ImHubUtil.sendPartnerAddedEvent((Person)objToPut, parentPrivateGroup);
				}
				else {
					GroupInfo groupInfo = (GroupInfo)objToPut;
					GroupInternal localGroup = GroupUtil.getGroup(groupInfo.getGroupType(),
							groupInfo.getId(),
							selectedCommunityId);
					localGroup.setName(groupInfo.getDisplayName());
					localGroup.setDescription(groupInfo.getDescription());
					if (! parentPrivateGroup.containsSubGroup(localGroup)) {
						parentPrivateGroup.addSubGroup(localGroup);
						ImHubUtil.sendGroupAddedEvent(localGroup);
					}
				}
			}

			// The list is saved once after all rows, and the dialog closes.
			BuddyListMgr.getInstance().saveBuddyList();
			// now since we "added" - can return from dialog
			close();
			return;
		}
		
		if (bDirBrowseSelected && isGroup[_BrowseTable.getSelectionIndex()]) {
			String groupName = null;
			GroupInternal group = GroupUtil.getGroup("public",
					browseModelIds[_BrowseTable.getSelectionIndex()], selectedCommunityId);
			
			// groupName starts as null, so the group is always named from the browse listing.
			if(groupName == null || "".equals(groupName.trim())) {
				groupName = browseModelNames[_BrowseTable.getSelectionIndex()];
			}

			group.setExpanded(true);
			group.setName(groupName);

			BuddyListMgr.getInstance().addRootGroup(group);
			BuddyListMgr.getInstance().saveBuddyList();

			ImHubUtil.sendGroupAddedEvent(group);

			showConfirmationMessage(NLS.bind(
					Messages.confirmationMsgPubGroup, new String[] { groupName })); //$NON-NLS-1$

			cleanUpAfterAddContact();

			return;
		}


		// Without a selection and without external policy, Add runs a lookup that passes true for
		// singleResultOnly and returns. Empty text falls through, and addSelectedUserToBuddyList
		// returns early with no user.
		if (selectedUser == null && bAllowExternalByPolicy == false) {
			if (_nameEnterName.getText() != null) {
				if (_nameEnterName.getText().length() >= 1
						&& !_nameEnterName.getText().trim()
						.equalsIgnoreCase("user@example.com")) {
					prepareTableForSearch(true);
					return;
				}
			}
		} else if (bAllowExternalByPolicy == true) {

			// An external address is checked first. With gateways, the person is created through
			// the provider's community, which is reset when it differs and the preference allows.
			if (_LookupExternalUserButton.getSelection()) {

				String lookedUpName = _nameEnterName.getText().trim();
				String errMsg = isValidExternalContactId(lookedUpName, selectedCommunity.getId());

				if (errMsg != null) {
					MessageDialog.openError(getShell(), Messages.addWindowTitle, errMsg);
					return;
				}

				if (bGateways == true) {

					String provName = _providersCombo.getText();
					String provId = GatewayCommunityMgr.getInstance().getGatewayCommunityName(selectedCommunity.getId(), provName);
					selectedUser = PeopleUtil.getPerson(lookedUpName, selectedCommunity.getId(), provId, true);
					if(isGatewayCommunityDifferent((PersonInternal)selectedUser, provId)  && enableGatewayCommunityProvReset()) {
						PeopleUtil.getPeopleService().resetGatewayCommunity(selectedUser, provId, 0L);
					}
				} else {
					// If gateways are not used we create Person object without gateway community
					selectedUser = PeopleUtil.getPerson(lookedUpName, selectedCommunity.getId(), true);
				}
			}
		}

		// The name-entry tab is returned to search mode and the small layout before the add runs.
		if (bDirBrowseSelected == false) {
			getButton(ADD_BUTTON_ID).setEnabled(false);
		}

		_LookupButton.setEnabled(false);
		_nameEnterName.clearSelection();
		_nameEnterName.setText("");

		if (bDirBrowseSelected == false) {
			resetToSmallDialog();
			_LookupExternalUserButton.setSelection(false);
			_NameLabel.setText(Messages.username);
			this.getShell().pack();
		}


		addSelectedUserToBuddyList(selectedCommunity);
	}
	
	/**
	 * Compares gateway community names in a null-safe way. Null and "x" differ, and two nulls are
	 * equal.
	 */
	private boolean isGatewayCommunityDifferent(PersonInternal person, String newCommunityName) {
		boolean result = false;
		String oldCommunityName = person.getGatewayCommunity();
		if(newCommunityName != null){
			if(!newCommunityName.equals(oldCommunityName)) {
				result = true;
			}
		} else {
			if(oldCommunityName != null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The preference defaults to true when it is not set.
	 */
	private boolean enableGatewayCommunityProvReset() {
		return Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.people", "enableGatewayCommProvReset", true, null);
	}

	/**
	 * Files selectedUser under the target group and reports the result. It returns early with no
	 * user, or when the nickname field is disposed because the dialog has closed.
	 */
	private void addSelectedUserToBuddyList(CommunityInternal selectedCommunity) {

		if (selectedUser == null) {
			return;
		}

		if (_nickNameTxt.isDisposed()) {
			return;
		}

		PeopleUtil.getPeopleService().cachePerson(selectedUser);

		// The nickname is taken from the active tab's field and replaces the display name when it
		// is not blank.
		if (bDirBrowseSelected == false) {
			if (_nickNameTxt.getText()!= null &&
					_nickNameTxt.getText().trim().length() > 0) {
				((PersonInternal) selectedUser).setDisplayName(_nickNameTxt
						.getText().trim());
			}
		} else {
			if (_nickNameTxt_dirBrowseTab.getText() != null
					&& _nickNameTxt_dirBrowseTab.getText().trim().length() > 0) {
				((PersonInternal) selectedUser)
				.setDisplayName(_nickNameTxt_dirBrowseTab.getText().trim());
			}
		}

		boolean bAdded = false;
		// static variable
		PrivateGroup parentPrivateGroup = (PrivateGroup) parentGroup;

		// A typed group name either resolves to an existing private group (the list is refreshed
		// first so getGroup can match it) or creates a new root private group. Without a typed
		// name, the static parentGroup is used.
		if (bNewGroupName == true) {
			String grpVal = null;
			if (bDirBrowseSelected == false) {
				grpVal = _groupNameTxt.getText();
			} else {
				grpVal = _groupNameTxt_dirBrowseTab.getText();
			}

			if (grpVal != null && grpVal.trim().length() > 0) {

				if (GroupExistCheck(grpVal.trim())) {

					existingGroupNodesList = new ArrayList<GroupNode>();
					findBuddyListGroups();

					parentPrivateGroup = getGroup(grpVal.trim());
					if(parentPrivateGroup != null) {
						bAdded = addPerson(selectedUser, parentPrivateGroup, true);
					}

				} else {
					// Well a new group is to be created.

					String groupName = grpVal.trim();
					parentPrivateGroup = GroupUtil.getNewPrivateGroup();
					parentPrivateGroup.setName(groupName);

					BuddyListMgr.getInstance().addRootGroup((Group) parentPrivateGroup);

					ImHubUtil.sendGroupAddedEvent(parentPrivateGroup);

					bAdded = addPerson(selectedUser, parentPrivateGroup, true);

					existingGroupNodesList = new ArrayList<GroupNode>();
					findBuddyListGroups();
				}

			}
		} else if (bNewGroupName == false ) {
			bAdded = addPerson(selectedUser, parentPrivateGroup, true);
		}

		// When nothing was added, a full list opens the limit dialog. A person already in the
		// group still gets the confirmation.
		if ( ! bAdded ) {

			if (BuddyListSizeHelper.getInstance().isAtOrAboveLimit()) {
				BuddyListSizeHelper.getInstance().openContactListLimitDialog();
				cleanUpAfterAddContact();
				return;
			}

			if(parentPrivateGroup != null && parentPrivateGroup.containsPerson(selectedUser)){
				showConfirmationMessage(selectedUser,
						parentPrivateGroup.getName());
				// cleanup
				cleanUpAfterAddContact();
			}
			return;
		}
		// saveBuddyList
		ImHubUtil.sendPartnerAddedEvent(selectedUser, parentPrivateGroup);
		BuddyListMgr.getInstance().saveBuddyList();
		// Update message that person added.
		showConfirmationMessage(selectedUser, parentPrivateGroup.getName());

		// Check to see if the number of contacts is near the maximum contacts limit
		if (BuddyListSizeHelper.getInstance().isApproachingLimit()) {
			BuddyListSizeHelper.getInstance().openContactListLimitDialog();
		}

		// cleanup
		cleanUpAfterAddContact();
	}


	/**
	 * Clears selectedUser and the active tab's inputs, so the next add starts from a fresh
	 * selection.
	 */
	private void cleanUpAfterAddContact() {
		selectedUser = null;
		if (bDirBrowseSelected == false) {
			_nickNameTxt.setText("");
			_nameEnterName.setText("");
			_nameEnterName.setFocus();
			_LookupButton.setEnabled(false);
			showWidget(_LookupButton);
		} else {
			_nickNameTxt_dirBrowseTab.setText("");
			getButton(ADD_BUTTON_ID).setEnabled(false);
		}
	}


	/**
	 * External contacts get their own wording. Both names have their mnemonics escaped, so an
	 * ampersand shows literally.
	 */
	private void showConfirmationMessage(Person person, String groupName) {
		String userName = person.getDisplayName();
		userName = AddUtil.escapeMnemonics(userName);
		String confirmMsg = null;
		if (person.isExternal()) {
			confirmMsg = NLS.bind(
					Messages.confirmationMsgExternal,
					new String[] { userName,
							AddUtil.escapeMnemonics(groupName) });
		} else {
			confirmMsg = NLS.bind(Messages.confirmationMsg,
					new String[] { userName,
							AddUtil.escapeMnemonics(groupName) });
		}
		showConfirmationMessage(confirmMsg);
	}


	private void showConfirmationMessage(String confirmMsg) {
		MessageBar_2.setText(confirmMsg);
		throwSuccessDialog(confirmMsg);
	}


	/**
	 * The confirmation dialog appears only while the showAddDialogSuccess preference is true. The
	 * "do not show again" toggle is offered only when that preference is editable, and it writes
	 * straight to that key.
	 */
	private void throwSuccessDialog(String confirmMsg) {
		boolean shouldShow = ImHub.getDefault().getPrefAsBoolean("showAddDialogSuccess");

		if (shouldShow) {
			// Display a dialog to tell the user that the contact was added
			Shell shell = this.getShell();

			// Retrieve the image for the dialog
			Image image = ImageCache.getImage("/images/ST_Logo_new_16x16.png"); //$NON-NLS-1$

			// Define the single button to be displayed with the dialog
			String[] dialogButtonLabels = {IDialogConstants.OK_LABEL};

			boolean isPreferenceEditable = ImHub.getDefault().getManagedPreferenceStore().isEditable("showAddDialogSuccess");
			if (isPreferenceEditable) {
				MessageDialogWithToggle dlg = new MessageDialogWithToggle(
						shell,
						Messages.addcontact_dialog_confirm_title,
						image,
						confirmMsg,
						MessageDialog.INFORMATION,
						dialogButtonLabels, 0,
						Messages.do_not_show_again,
						false);

				dlg.setPrefStore(ImHub.getDefault().getPreferenceStore());
				dlg.setPrefKey("showAddDialogSuccess");

				dlg.open();
			}
			else {
				MessageDialog dlg = new MessageDialog(
						shell,
						Messages.addcontact_dialog_confirm_title,
						image,
						confirmMsg,
						MessageDialog.INFORMATION,
						dialogButtonLabels, 0);

				dlg.open();
			}
		}
	}


	/**
	 * Asks the contact tree to flash the person's row in the group.
	 */
	private void flashContact(Group group, Person person) {
		BuddyListMgr.getInstance().getImHubTreeMgr().flashContact(group, person, true, 12);
	}


	public void handleCancelBtnPressed() {
		close();
	}


	/**
	 * Releases directory listeners when a directory is open, detaches this dialog from the
	 * looked-up persons, and shrinks the layout before the shell closes.
	 */
	@Override
	public boolean close() {

		if (m_openDir != null) {
			cleanupDirBrowseListeners();
		}

		removeListeners();
		resetToSmallDialog();
		_retValue = IDialogConstants.CANCEL_ID;

		// remove all person from person map
		PeopleUtil.getPeopleService().cleanPersonCache(1000L);

		return super.close();
	}




	/**
	 * Tears down the whole browse session: rows, range label, listeners, arrays, the directory
	 * combo and the search state. Unlike resetDirBrowseTable, it detaches from the open directory
	 * without calling close on it.
	 */
	private void cleanupDirBrowseListeners() {

		_BrowseTable.clearAll();
		_BrowseTable.removeAll();
		_BrowseTable.redraw();

		labelNameRange.setText("");

		nTotalDirBrowseObjectsIndex = 0;

		if (m_openDir != null) {
			m_openDir.removeDirectoryListener(m_directoryListener);
			m_openDir = null;
		}

		if (directories != null) {
			directories = null;
		}

		if (m_dirs != null) {
			m_dirs = null;
		}

		// m_dirsTitles becomes null, so callers create a new list before the next dirBrowse.
		if (m_dirsTitles != null) {
			m_dirsTitles = null;
		}

		if (m_dirService != null) {
			m_dirService.removeDirectoryServiceListener(m_directorySrvListener);
			m_dirService = null;
		}

		if (m_directorySrvListener != null) {
			m_directorySrvListener = null;
		}

		if (m_directoryListener != null) {
			m_directoryListener = null;
		}

		if (browseModel != null) {
			browseModel = null;
		}

		if (browseModelNames != null) {
			browseModelNames = null;
		}

		if (browseModelShortNames != null) {
			browseModelShortNames = null;
		}

		if (isGroup != null) {
			isGroup = null;
		}
		
		if( browseModelIds != null) {
			browseModelIds = null;	
		}

		nSelectedBrowseDirectory = 0;

		_directoriesCombo.clearSelection();

		_directoriesCombo.removeAll();

		_directoriesCombo.redraw();

		_nameBrowseByName.setText("");
		_SearchButton_dirBrowseTab.setEnabled(false);
		bDirBrowseSearchRequest = false;
		sDirBrowseSearchName = null;
		currentDirEvent = null;
		bMinDirBrowseResultsReached = false;
		bMaxDirBrowseResultsReached = false;
	}


	/**
	 * Every child of the root node is cast to GroupNode. Only private groups are appended, in tree
	 * order.
	 */
	private void findBuddyListGroups()
	{
		Node[] children = ((BuddyListMgr.getInstance()).getImHubTreeMgr()).getRootNode().getChildren();
		int counter = 0;
		for (Node child : children) {
			GroupNode groupNode = (GroupNode)child;
			if(groupNode.isPrivateGroup()) {
				existingGroupNodesList.add(counter,groupNode);
				counter++;
			}
		}

	}


	/**
	 * Sets parentGroup and raises bChangedGroup. The Change button listeners check and clear that
	 * flag after their group chooser closes.
	 */
	public static void setGroup(Group group) {
		parentGroup = group;
		bChangedGroup = true;
	}


	/**
	 * Matches a private group's node text regardless of case, and also stores it in the static
	 * parentGroup. Returns null when no group matches.
	 */
	public PrivateGroup getGroup(String sGroupName) {

		GroupNode tn = null;
		Iterator<GroupNode> it1 = existingGroupNodesList.iterator();

		while (it1.hasNext()) {
			tn = it1.next();

			if (tn.getText().equalsIgnoreCase(sGroupName)) {
				parentGroup = tn.getGroup();
				return (PrivateGroup) parentGroup;
			}
		}

		return null;
	}


	/**
	 * Checks the whole contact tree by name, while getGroup searches only the private groups.
	 */
	public boolean GroupExistCheck(String sGroupName) {
		return ((BuddyListMgr.getInstance()).getImHubTreeMgr()).groupNameExists(sGroupName);
	}


	/**
	 * Resets both policy flags, then reads them for the community selected on the active tab. An
	 * offline community or a missing policy map leaves both false. Each policy's attribute value
	 * is read as a Boolean.
	 */
	private void handleCommunityPolicies() {

		bAllowExternalByPolicy = false;
		bAllowDirBrowsingByPolicy = false;

		CommunityInternal selectedCommunity = null;
		Object o = null;
		if (bDirBrowseSelected == true) {
			selectedCommunity = allCommunitiesFlatList.get(_BrowserCommunitiesCombo.getSelectionIndex());
		} else {
			selectedCommunity = allCommunitiesFlatList.get(_LookupCommunitiesCombo.getSelectionIndex());
		}

		String communityId = selectedCommunity.getId();
		if (!selectedCommunity.isLoggedIn()) {
			return;
		}

		if (communityId != null) {
			Map comPolicies = PolicyCache.getInstance().getPolicies(communityId);
			if (comPolicies == null) {
				return;
			}
			o = (comPolicies.get("AllowExternalCommunities"));
			if (o != null) {
				bAllowExternalByPolicy = ((Boolean) ((Policy)o).getAttrValue()).booleanValue();
			}

			o = (comPolicies.get("AllowBrowseDirectory"));
			if (o != null) {
				bAllowDirBrowsingByPolicy = ((Boolean) ((Policy) o).getAttrValue()).booleanValue();
			}
		}
	}


	/**
	 * Refuses to add when the list is at its size limit. Flashing happens whenever the add was
	 * attempted, whatever it returned.
	 */
	private boolean addPerson(Person person,
			PrivateGroup parentPrivateGroup, boolean flashContact) {

		boolean bAdded = false;

		if (!BuddyListSizeHelper.getInstance().isAtOrAboveLimit()) {
			bAdded = parentPrivateGroup.addPerson(person);

			if (flashContact) {
				flashContact(parentPrivateGroup, person);
			}
		}

		return bAdded;
	}



	/**
	 * Browsing needs the directory component of the community's protocol session. New listeners
	 * are created, all directories are queried, and the wait cursor stays until entries arrive.
	 * Returns false only when the community is missing.
	 */
	public boolean dirBrowse() {

		CommunityInternal selectedCommunity = allCommunitiesFlatList.get(nSelectedCommunity);

		if (selectedCommunity == null) {
			return false;
		}

		RtcSession rtcSession = selectedCommunity.getRtcSession();

		if (rtcSession != null) {
			if (rtcSession.getProtocolSession() instanceof STSession) {
				STSession stSession = (STSession) rtcSession.getProtocolSession();
				setSessionProperties(stSession, rtcSession);
				createListeners();

				m_dirService = (DirectoryService) stSession.getCompApi("com.lotus.sametime.directory.DirectoryComp");

				m_dirService.addDirectoryServiceListener(m_directorySrvListener);

				// Query the server
				m_dirService.queryAllDirectories();
				composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
			}
		} else {
			MessageBar_2.setText(Messages.addcontact_dialog_messagebox_message3);
		}
		return true;
	}


	/** Open to the listeners of this package. */
	public Button getButton(int id) {
		return super.getButton(id);
	}

	/**
	 * Copies the signed-in host name into the session's session_host property.
	 */
	public void setSessionProperties(STSession stSession, RtcSession rtcSession){
		String serverName = rtcSession.getSigninInfo().getHostName();
		stSession.setSessionProperty("session_host", serverName);
	}

	/**
	 * Each listener forwards to the dialog's public method of the same name. These callbacks come
	 * from the directory library, so the methods send widget work through asyncExec.
	 */
	public void createListeners()
	{
		m_directorySrvListener = new DirectoryServiceListener()
		{
			public void allDirectoriesQueried(DirectoryEvent event)
			{
				AddContactDialog.this.allDirectoriesQueried(event);
			}

			public void allDirectoriesQueryFailed(DirectoryEvent event)
			{
				AddContactDialog.this.allDirectoriesQueryFailed(event);
			}

			public void serviceAvailable(DirectoryEvent event)
			{
				AddContactDialog.this.serviceAvailable(event);
			}

			public void serviceUnavailable(DirectoryEvent event)
			{
				AddContactDialog.this.serviceUnavailable(event);
			}

		};

		m_directoryListener = new DirectoryListener()
		{
			public void directoryOpened(DirectoryEvent event)
			{
				AddContactDialog.this.directoryOpened(event);
			}

			public void directoryOpenFailed(DirectoryEvent event)
			{
				AddContactDialog.this.directoryOpenFailed(event);
			}

			public void entriesQueried(DirectoryEvent event)
			{
				AddContactDialog.this.entriesQueried(event);
			}

			public void entriesQueryFailed(DirectoryEvent event)
			{
				AddContactDialog.this.entriesQueryFailed(event);
			}
		};
	}

	/**
	 * For a new directory or a new search: closes and detaches the open directory, empties the
	 * table and arrays, and resets paging. The filter text survives only for a search request.
	 */
	public void resetDirBrowseTable()
	{
		_BrowseTable.clearAll();
		_BrowseTable.removeAll();
		_BrowseTable.redraw();
		labelNameRange.setText("");
		nTotalDirBrowseObjectsIndex = 0;
		if(m_openDir != null)
		{
			m_openDir.close();
			m_openDir.removeDirectoryListener(m_directoryListener);
			m_openDir = null;
		}

		if(browseModel != null)
			browseModel = null;
		if(browseModelNames != null)
			browseModelNames = null;
		if(browseModelShortNames != null)
			browseModelShortNames = null;
		if(isGroup != null)
			isGroup = null;
		if(browseModelIds != null)
			browseModelIds = null;
		bMinDirBrowseResultsReached = false;
		bMaxDirBrowseResultsReached = false;
		_upButton.setEnabled(false);
		_downButton.setEnabled(false);
		if(!bDirBrowseSearchRequest)
		{
			_nameBrowseByName.setText("");
			sDirBrowseSearchName = null;
		}
	}

	/**
	 * For paging within the same directory: the directory stays open and only the current page's
	 * rows and arrays are dropped.
	 */
	public void clearDirBrowseTable()
	{
		_BrowseTable.clearAll();
		_BrowseTable.removeAll();
		_BrowseTable.redraw();
		labelNameRange.setText("");
		nTotalDirBrowseObjectsIndex = 0;
		if(browseModel != null)
			browseModel = null;
		if(browseModelNames != null)
			browseModelNames = null;
		if(browseModelShortNames != null)
			browseModelShortNames = null;
		if(isGroup != null)
			isGroup = null;
		if(browseModelIds != null)
			browseModelIds = null;
		_upButton.setEnabled(false);
		_downButton.setEnabled(false);
		if(!bDirBrowseSearchRequest)
		{
			_nameBrowseByName.setText("");
			_SearchButton_dirBrowseTab.setEnabled(false);
			sDirBrowseSearchName = null;
		}
	}

	/**
	 * Opening is asynchronous. directoryOpened then requests the first page, because
	 * bDirBrowseSearchRequest was cleared by the caller.
	 */
	public void BrowseAnotherDirectory()
	{
		composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		m_openDir = getComboDirectory(nSelectedBrowseDirectory);
		m_openDir.addDirectoryListener(m_directoryListener);
		m_openDir.open();
	}

	/**
	 * Maps a combo index to its directory, skipping the empty titles that the combo leaves out.
	 */
	private Directory getComboDirectory(int comboIndex)
	{
		// The combo skips empty titles, so combo position n is the nth titled directory. For
		// titles A, "", B, position 1 returns B, which is m_dirs[2]. With fewer titled entries,
		// the plain index is used.
		int remaining = comboIndex;
		for (Directory directory : m_dirs) {
			if (directory.getTitle().length() > 0 && remaining-- == 0)
				return directory;
		}
		return m_dirs[comboIndex];
	}

	/**
	 * Same opening steps as BrowseAnotherDirectory. The name query is sent by directoryOpened,
	 * because the search flag is set.
	 */
	public void dirBrowseSearch()
	{
		composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		m_openDir = getComboDirectory(nSelectedBrowseDirectory);
		m_openDir.addDirectoryListener(m_directoryListener);
		m_openDir.open();
	}

	/**
	 * Called by the directory library: records every directory, fills the combo in the UI thread,
	 * and opens the first directory so the first page loads. An empty array opens nothing.
	 */
	public void allDirectoriesQueried(DirectoryEvent event)
	{
		directories = event.getDirectories();
		for (Directory directory : directories)
			m_dirsTitles.add(directory.getTitle());
		m_dirs = directories;

		if (directories.length > 0)
		{
			if(directories.length > 1)
			{
				// Only titled directories go into the combo, and its text is set to the first
				// directory's title.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						for (Directory directory : directories)
						{
							String title = directory.getTitle();
							if (title.length() > 0) {
								_directoriesCombo.add(title);
							}
						}
						nSelectedBrowseDirectory = 0;
						_directoriesCombo.setText(directories[0].getTitle());
					}
				});
				m_openDir = m_dirs[0];
				m_openDir.addDirectoryListener(m_directoryListener);
				m_openDir.open();
			}
			else
			{
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						String title = directories[0].getTitle();
						if (title.length() > 0) {
							_directoriesCombo.add(title);
						}
						_directoriesCombo.setText(directories[0].getTitle());
					}
				});
				m_openDir = m_dirs[0];
				m_openDir.addDirectoryListener(m_directoryListener);
				m_openDir.open();
			}

		}
	}

	public void allDirectoriesQueryFailed(DirectoryEvent event)
	{
	}

	/**
	 * When the service becomes available again, the directories are queried again.
	 */
	public void serviceAvailable(DirectoryEvent event)
	{
		m_dirService.queryAllDirectories();
	}

	public void serviceUnavailable(DirectoryEvent event)
	{
	}

	/**
	 * Applies the page size, then sends either a name query or a request for the first page. Its
	 * request id goes into m_request so entriesQueried can recognise the reply.
	 */
	public void directoryOpened(DirectoryEvent event)
	{
		if(m_chunkSize>-1)
		{
			m_openDir.setMaxEntries(m_chunkSize);
		}
		if(bDirBrowseSearchRequest)
		{
			if(sDirBrowseSearchName != null && sDirBrowseSearchName.length()>0)
			{
				m_request = event.getDirectory().queryEntries(sDirBrowseSearchName);
			}
		}
		else
			m_request = event.getDirectory().queryEntries(false);
	}

	public void directoryOpenFailed(DirectoryEvent event)
	{
	}

	/**
	 * Builds the parallel arrays for one page off the UI thread, then fills the table, paging
	 * buttons and range label in the UI thread. Replies to older requests are dropped.
	 */
	public void entriesQueried(DirectoryEvent currentDirEvent)
	{
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
		if(currentDirEvent.getRequestId().equals(m_request))
		{
			// Only the first event of a listing is kept, so paging always queries that directory.
			if(this.currentDirEvent == null)
				this.currentDirEvent = currentDirEvent;
			STObject [] entries = currentDirEvent.getEntries();
			browseModel = new Person[entries.length];
			browseModelNames = new String[entries.length];
			browseModelShortNames = new String[entries.length];
			isGroup = new boolean[entries.length];
			browseModelIds = new String[entries.length];
			nTotalDirBrowseObjectsIndex = entries.length;
			for (int i = 0 ; i < entries.length; i++) {
				// Groups keep their plain name. Users' names get a left-to-right embedding for
				// display, and their nickname goes in the short-name column.
				if (entries[i] instanceof STGroup) {
					isGroup[i] = true;
					browseModelNames[i] = entries[i].getName();
					browseModelShortNames[i] = ((STGroup)entries[i]).getName();
					STId id = entries[i].getId();
					browseModelIds[i] = id.getId();
				} else {
					isGroup[i] = false;
					STId id = entries[i].getId();
					browseModelIds[i] = id.getId();
					// Wrap the name in a left-to-right embedding for display
					String embeddedName = SwtUtils.wrapLeftToRightEmbedding(entries[i].getName());
					browseModelNames[i] = embeddedName;
					browseModelShortNames[i] = ((STUser)entries[i]).getNickName();
				}
			}
			bMaxDirBrowseResultsReached = (currentDirEvent.isAtEnd() ? true : false);
			bMinDirBrowseResultsReached = (currentDirEvent.isAtStart() ? true : false);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					for (int i = 0; i < nTotalDirBrowseObjectsIndex; i++) {
						TableItem nextItem = new TableItem(_BrowseTable, SWT.NONE);
						nextItem.setText(new String[] {browseModelShortNames[i], browseModelNames[i]});
						if (isGroup[i]) {
							nextItem.setImage(ImageCache.getImage(ImHub.getDefault(), "icon" + File.separator + "ST_Public_Group.png")//$NON-NLS-1$ //$NON-NLS-2$
									);
						}
					}
					_upButton.setEnabled(bMinDirBrowseResultsReached ? false : true);
					_downButton.setEnabled(bMaxDirBrowseResultsReached ? false : true);
					if(isSelectBrowserItem){
						isSelectBrowserItem = false;
						_BrowseTable.select(0);
					}else{
						_BrowseTable.select(0);
						_BrowseTable.setFocus();
					}
					// The range label shows the first and last names of the page, for example
					// "Adams - Baker".
					if (nTotalDirBrowseObjectsIndex > 0)
						labelNameRange.setText(new StringBuilder(String.valueOf(browseModelNames[0])).append(" - ")
								.append(browseModelNames[nTotalDirBrowseObjectsIndex - 1]).toString());//$NON-NLS-1$
					labelNameRange.setVisible(true);
				}
			});

			CommunityInternal currentCommunity = allCommunitiesFlatList.get(nSelectedCommunity);
			if(null == currentCommunity)
			{
				return;
			}

			// When the first row is a person, it becomes selectedUser, matching the first row
			// selected above.
			if(entries.length > 0 && isGroup[0] == false)
			{
				PersonInternal person = PeopleUtil.getPerson(browseModelIds[0], currentCommunity.getId(), false , false);
				person.setDisplayName(browseModelNames[0]);
				selectedUser = person;
			}
			// The focus goes back to the control that started the listing. A search leaves the
			// focus where it is.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					switch (nLastFocus_DirBrowse) {
						case COMMUNITYCOMBO_DIRBROWSE_FOCUS:
							_BrowserCommunitiesCombo.setFocus();
							break;
						case DIRECTORYCOMBO_DIRBROWSE_FOCUS:
							_directoriesCombo.setFocus();
							break;
					}

					getButton(ADD_BUTTON_ID).setEnabled(
							(_groupNameTxt_dirBrowseTab.getText() != null)
									&& (_groupNameTxt_dirBrowseTab.getText().length() >= 1));
				}
			});
		}
		else
		{
			return;
		}
	}

	public void entriesQueryFailed(DirectoryEvent event)
	{
	}

	/**
	 * Detaches this dialog from each person of the last lookup, so old results stop refreshing the
	 * table.
	 */
	private void removeListeners()
	{
		if (model != null) {
			for (Person nextPerson : model) {
				if (nextPerson != null) {
					nextPerson.removePropertyChangeListener(this);
				}
			}
		}
	}

	private void resetTable()
	{
		if (!_searchResultsTable.getTable().isDisposed()) {
			_searchResultsTable.clear();
		}
	}

	/**
	 * Person events can arrive on any thread, so the row refresh goes through asyncExec.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		if (event.getSource() instanceof Person) {
			final Person person = (Person) event.getSource();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					_searchResultsTable.refresh(person);
				}
			});
		}
	}

	//show or hide external button
	private void showHideExternalButton()
	{
		// When external contacts are allowed, the radios are shown with search selected and the
		// community selector sits below them. Otherwise the radios are hidden and cleared, and the
		// selector moves back to the top.
		if(bAllowExternalByPolicy)
		{
			//lookup external user button
			FormData currentData = (FormData)_LookupExternalUserButton.getLayoutData();
			currentData.top = new FormAttachment(_SearchUserButton, 10, SWT.BOTTOM);
			showWidget(_LookupExternalUserButton);
			showWidget(_SearchUserButton);
			_LookupExternalUserButton.setEnabled(true);
			_LookupExternalUserButton.setSelection(false);
			_SearchUserButton.setEnabled(true);
			_SearchUserButton.setSelection(true);
			//community resolve combo
			FormData currentData2 = (FormData)_commLookupComboComp.getLayoutData();
			currentData2.top = new FormAttachment(_LookupExternalUserButton,10,SWT.BOTTOM);
			currentData2.left = new FormAttachment(_LookupExternalUserButton,0,SWT.LEFT);
			_commLookupComboComp.setLayoutData(currentData2);
		}
		else
		{
			//external button - hide
			FormData currentData = (FormData)_LookupExternalUserButton.getLayoutData();
			currentData.top = new FormAttachment(_SearchUserButton, 10, SWT.BOTTOM);
			hideWidget(_LookupExternalUserButton);
			hideWidget(_SearchUserButton);
			_LookupExternalUserButton.setEnabled(false);
			_LookupExternalUserButton.setSelection(false);
			_SearchUserButton.setEnabled(false);
			_SearchUserButton.setSelection(false);
			//community resolve combo
			FormData currentData2 = (FormData)_commLookupComboComp.getLayoutData();
			currentData2.top = new FormAttachment(0, 10);
			currentData2.left = new FormAttachment(_SearchUserButton,0,SWT.LEFT);
			_commLookupComboComp.setLayoutData(currentData2);
		}
	}

	/**
	 * Gives the button the larger of the standard dialog button width and its own preferred width.
	 * The button must use FormData.
	 */
	private void setButtonFormLayoutData(Button button) {
		if (button != null) {
			FormData layoutData = (FormData) button.getLayoutData();
			int buttonWidth = Math.max(convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH),
					button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
			layoutData.width = buttonWidth;
		}
	}

	/**
	 * Returns null for a valid external address, or the message to show otherwise. Email shape is
	 * checked before the internal-domain test.
	 */
	private String isValidExternalContactId( String id, String stId ) {
	    String errorMsg = null;
	    if ( !isEmailAddress(id) ) {
	        errorMsg = Messages.addcontact_dialog_external_user_warning;
	    } else if ( GatewayCommunityMgr.getInstance().isInternalCommunityDomain(id, stId) ) {
	        errorMsg = NLS.bind(Messages.internalDomainNotValidForExternalContact, id);
	    }

	    return errorMsg;
	}

	/** Checks whether given input is in email address form.
	 *
	 * This is only a string form check.  To check the form is internal versus external, use isValidExternalContactId().
	 *
	 * @param   testString  the String to check
	 * @return								true if the input is an email address form else false
	 */
	private boolean isEmailAddress(String testString){
		boolean bResult =  false;

		// An address needs at least one character before '@' and one after it: "a@b" passes, while
		// "@b" and "a@" fail.
		if ((testString != null) && (testString.trim().length() > 0)){
			String trimmedInputString = testString.trim();
			int atIndex = trimmedInputString.indexOf( "@" ); //$NON-NLS-1$
			if ((atIndex > 0) && (trimmedInputString.length() > (atIndex + 1))) {
				bResult = true;
			}
		}//end testString not null

		return bResult;
	}


	/**
	 * Show to a user that he is already in your available groups.
	 * @param person
	 */
	private void showUserInGroupsMessage(Person person)
	{
		if (localBuddyList.containsPerson(person, false))
		{
			StringBuffer sbGroups = new StringBuffer("");//$NON-NLS-1$
			Group groups[] = cleanupDups(localBuddyList.getGroups(person, true));
			for (int i = 0; i < groups.length; i++)
			{
				if (groups[i] != null) {
					sbGroups.append(AddUtil.escapeMnemonics(getPath(groups[i])));
					if (i < groups.length - 1)
						sbGroups.append(", "); //$NON-NLS-1$
				}
			}

			Object pars[] = null;
			String message;
			if (groups.length > 1) {
				pars = new Object[2];
				pars[0] = person.getDisplayName();
				pars[1] = sbGroups;
				message = NLS.bind(Messages.addcontact_dialog_name_appears_multiple_groups, pars);
			}
			else {
				pars = new Object[2];
				pars[0] = person.getDisplayName();
				pars[1] = sbGroups;
				message = NLS.bind(Messages.addcontact_dialog_name_appears, pars);
			}
			notificationTip.setText(message);
		}
		else
		{
			notificationTip.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the path from the root down, separating names with a backslash, for example
	 * Friends\Work.
	 */
	private String getPath(Group lastChild)
	{
		Group myParent = lastChild.getParentGroup();
		if (myParent != null)
			return getPath(myParent) + "\\" + lastChild.getName(); //$NON-NLS-1$
		else
			return lastChild.getName();
	}

	/**
	 * Nulls out later duplicates in the input array itself, then compacts the array. [A, B, A, C,
	 * B] becomes [A, B, C].
	 */
	private Group[] cleanupDups(Group[] groups)
	{
		int newLength = groups.length;
		for (int i = 0 ; i < groups.length - 1 ; i++)
		{
			for (int j = i + 1 ; j < groups.length ; j++)
			{
				if (groups[i] != null) {
					if (groups[i].equals(groups[j]))
					{
						groups[j] = null;
						newLength--;
					}
				}
			}
		}

		Group[] newGroups = new Group[newLength];
		int k = 0;
		for (int m = 0 ; m < groups.length ; m++)
		{
			if (groups[m] != null) {
				newGroups[k++] = groups[m];
			}
		}

		return newGroups;
	}


	/**
	 * The tab item is disposed but its composite stays, ready for showBrowseForName.
	 */
	private void hideBrowseForName() {
        if (browseForNameTabItem != null) {
        	browseForNameTabItem.dispose();
        	browseForNameTabItem = null;
        }
	}

	/**
	 * A recreated tab is appended, so it returns as the second tab.
	 */
	private void showBrowseForName() {
		if (browseForNameTabItem == null) {
			browseForNameTabItem = new TabItem(tabFolder, SWT.NONE);
			browseForNameTabItem.setText(Messages.addcontact_dialog_browse_tab_title);
			browseForNameTabItem.setControl(browseForNameTabComposite);
		}
	}

	/**
	 * Sets the list of names to resolve, dropping names that are empty after cleanup.
	 * @param resolvers
	 */
	public void setResolverMode(List<String> resolvers) {
		List<String> names = new ArrayList<String>(resolvers.size());
		for (String nextName : resolvers) {
			String cleanName = cleanupName(nextName);
			if (cleanName.length() > 0) {
				names.add(cleanName);
			}
		}
		resolverList = names;
	}
    /**
     * Message bar used to display non fatal messages
     */
    private MessageBar messageBar;
	
	/**
	 * called when the update button is pressed
	 */
	protected void updatePressed(){
    	// Applies the chosen person to the one selected resolver row: checks it, fills the columns
    	// from directory data, applies the nickname, drops the bold font and stores the person.
    	// Since the selection is cleared just before, selectUnresolved receives −1 and starts
    	// again from the first row.
    	PersonInternal selectedUser = (PersonInternal)this.selectedUser;
    	
    	int selected = 0;
    	TableItem resolverItem[] = resolverTable.getSelection();
    	if (resolverItem.length == 1){
    		DirectoryInfo info = selectedUser.getDirectoryInfo();
			resolverItem[selected].setChecked(true);
    		if (info != null){
    			String key = _nameEnterName.getText();
    			Object name = info.get("Name");
    			Object email = info.get("MailAddress");
    			Object title = info.get("Title");
    			if (key != null)
    				resolverItem[selected].setText(0, key);
    			if (name != null)
    				resolverItem[selected].setText(1, (String)name);
    			if (email != null)
    				resolverItem[selected].setText(2, (String)email);
    			if (title != null)
    				resolverItem[selected].setText(3, (String)title);
    		}
    		if (_nickNameTxt.getText() != null && _nickNameTxt.getText().trim().length() > 0 ){
    			selectedUser.setDisplayName(_nickNameTxt.getText().trim());
    		}
			resolverItem[selected].setFont(0, resolverTable.getFont());
			resolverItem[selected].setData("PERSON", selectedUser);
			resolverTable.setSelection(-1);
			this._searchResultsTable.removeAll();
			this._searchResultsTable.clear();
			this._bizCard.setEnabled(false);
			this._searchResultsTable.getTable().setVisible(true);

			selectUnresolved( resolverTable.getSelectionIndex());
    	}
    }
	/**
	 * Searches forward from index + 1, then wraps to the rows before index, for the first
	 * unchecked row. That row's text fills the name field and a lookup starts. With rows [checked,
	 * unchecked, checked] and index 2, the wrap finds row 1.
	 */
	private void selectUnresolved( int indexx){
		int index = indexx;

		boolean selected = false;
		_AddToUpdateButton.setEnabled(false);
		int max = resolverTable.getItemCount();
		int i = index+1;
		while ( i < max ) {
			TableItem item = resolverTable.getItem(i);
			if ( !item.getChecked() ) {
				resolverTable.setSelection(i);
				_nameEnterName.setText(item.getText(0));
				selected = true;
				break;
			}
			i++;
		}
		if ( !selected ) {
			i = 0;
			while ( i < index && i < max ) {
				TableItem item = resolverTable.getItem(i);
				if ( !item.getChecked() ) {
					resolverTable.setSelection(i);
					_nameEnterName.setText(item.getText(0));
					selected = true;
					break;
				}
				i++;
			}
		}
		if ( selected ) {
			this.resolverClearSearch();
			prepareTableForSearch(false);
		}

	}
	/**
     * creats the Update buttob
     */
    private void createUpdateButton() {
		_AddToUpdateButton = new Button(this.enterNameTabLeftComposite, SWT.PUSH);
		_AddToUpdateButton.setText(Messages.updateButtonLable);
		_AddToUpdateButton.addSelectionListener( new SelectionAdapter()
		{
			/**
			 * Listen for a button press. . update the selected table item 
			 */
			public void widgetSelected(SelectionEvent event)
			{
				updatePressed();
			}
		});
		
		FormData data = new FormData();
		data.top = new FormAttachment( _groupNameTxt, 10 );
		data.left = new FormAttachment( _groupNameTxt, 0, SWT.LEFT );
		_AddToUpdateButton.setLayoutData(data);
		_AddToUpdateButton.setEnabled(false);
		_AddToUpdateButton.addTraverseListener(new TraverseListener() {
		    public void keyTraversed(TraverseEvent event)
		    {
		    	if (event.detail != SWT.TRAVERSE_MNEMONIC)
		    		return;
		    	if (! event.doit)
		    		return;
		    	
		    	_AddToUpdateButton.setFocus();
		    }
		});
		
	}
	
	/**
	 * Builds the table with all the names given
	 * and starts resolving them
	 *
	 */
	private void createResover() {
		FormData data = new FormData();
		data.top = new FormAttachment( lastControl, 10 );
		data.left = new FormAttachment( lastControl, 0, SWT.LEFT );
		data.right = new FormAttachment( 100, -10 );
		data.height = 150;

		resolverTable = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		lastControl = resolverTable;
		resolverTable.setLayoutData(data);
		resolverTable.setHeaderVisible(true);
		String columnNames[] = {Messages.lookupBtn, Messages.resolverTableName, Messages.resolverTableEMail, Messages.resolverTableTitle};
		for (String columnTitle : columnNames){
			TableColumn column = new TableColumn(resolverTable, SWT.NONE);
			column.setText(columnTitle);
		}
		FontData[] tableFontData = resolverTable.getFont().getFontData();
		FontData fontData = tableFontData[0];
		// The bold font is owned here and disposed with the table.
		final Font unResolvedFont = new Font(null, fontData.getName(), fontData.getHeight(),
				SWT.BOLD);
		resolverTable.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				unResolvedFont.dispose();
			}
		});

		for (String userEntered : resolverList){
			TableItem item = new TableItem(resolverTable,SWT.NONE);
			item.setChecked(false);
			item.setText(0,userEntered);
			item.setText(1, Messages.unresolved);
			item.setText(2,"");
			item.setText(3, "");
			item.setFont(0,unResolvedFont);

		}
			
		// A check on a row that has no person yet is undone. A plain selection searches that row's
		// name. Add follows the number of checked rows.
		resolverTable.addSelectionListener(new SelectionAdapter()
		{
			/**
			 * Listen for a selection. A check only sticks on a resolved item,
			 * a plain selection starts a new search for the item's name.
			 */
			public void widgetSelected(SelectionEvent e)
			{
				MessageBar_2.setText("");
				if (e.item instanceof TableItem){
					TableItem item = (TableItem) e.item;
					if (e.detail == SWT.CHECK) {
						// if item has no data, just deselect
						if(e.item.getData("PERSON") == null ) {
						    item.setChecked(false);
						}
					}
					else {
						resolverClearSearch();
						_AddToUpdateButton.setEnabled(false);
						_nameEnterName.setText(item.getText(0));
						prepareTableForSearch(false);
					}
				}
				getButton(ADD_BUTTON_ID).setEnabled(getResolvedCount()>0);
			}
		});
		for (int i=0;i <columnNames.length;i++){
			resolverTable.getColumn(i).setWidth(200);
			
		}
		
		// start the resolve for all the names
		try {
			CommunityInternal community = (CommunityInternal) ((CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE))
					.getCommunityProviders().get(0)
					.getCommunities().get(0);
			if (community == null) {
				return;
			}
			RtcSession session = community.getRtcSession();
			if (session == null) {
				return;
			}
			DirectoryServiceFactory dirServiceFactory = (DirectoryServiceFactory) community
					.getService(DirectoryServiceFactory.SERVICE_TYPE);
			if ( dirServiceFactory == null )
			{
				MessageDialog.openError(getShell(), Messages.addWindowTitle,
						Messages.addcontact_dialog_no_dir_service);
				return;
			}			
			com.ibm.collaboration.realtime.contacts.search.DirectoryService directoryService = dirServiceFactory.getDirectoryService(session);
			if ( directoryService == null )
			{
				return;
			}
			// Start a lookup operation
			Lookup lookup = directoryService.createUserLookup();
			lookup.addLookupListener(new LookupAdapter() {

				public void lookupDone(com.ibm.collaboration.realtime.contacts.search.LookupEvent event)
				{
					Person person = null;
					ContactInfo[] users = event.getContactInfos();
					if ( users == null || users.length == 0 || users[0] == null)
					{
						// unable to resolve the name entered. create a custom
						// communitty person for the user entered

						if (!resolverTable.isDisposed()) {
							// The lookup callback may run off the UI thread, so the failure marks
							// are applied by a UI job, after checking that the table still exists.
							UIJob job = new UIJob("Resolver Failed") { //$NON-NLS-1$
								
								public IStatus runInUIThread(IProgressMonitor monitor) {
									TableItem[] items = resolverTable.getItems();
									// A normal font replaces the bold one on every row. A new font
									// is created each time and disposed with the table.
									final Font normalFont = new Font(null,DefaultDialogFont.getNormalFontData());
									resolverTable.addDisposeListener(new DisposeListener() {
										public void widgetDisposed(DisposeEvent e) {
											normalFont.dispose();
										}
									});
									for (int i=0;i < items.length;i++){
										items[i].setFont(0, normalFont);
										items[i].setText(0, Messages.resolverFailed);
									}
									return Status.OK_STATUS;
								}
							};
							job.setSystem(true);
							job.schedule();
						}
						
						return;
					}
					else
					{
						ContactInfo foundUser = null;
						foundUser = users[0];
						person = PeopleUtil.getPerson(foundUser.getId(), community.getId(), false, false);
					}
					if ( users.length > 0 )
					{
						
						DirectoryInfo info = person.getDirectoryInfo();							
						if (info != null){
							String key = (String)info.get(DirectoryInfo.KEY);
							for (int i=0;i < resolverTable.getItemCount();i++){
								if (resolverTable.getItem(i).getText(0).equals(key)){
									updateResolverItem(i, person);
									break;
								}
							}
						}
					}
				} // lookupDone
			}); // addLookupListener
			// Start the lookup
			
			String array[] = resolverList.toArray(new String[resolverList.size()]);
			// One result per name is enough to fill a row.
			lookup.setMaxResults(1);
			lookup.lookup(array);
		} catch (ServiceException e) {
		}


	}
	/**
	 * This method chnages the item in the resolver table after we have tried to resolve it.
	 * @param index The table item to update
	 * @param person The person that will go in this item
	 */
	final void updateResolverItem( final int index,final Person person) {
		if (resolverTable == null || resolverTable.isDisposed() )
			return;
		UIJob job = new UIJob("Resolver Update Item") { //$NON-NLS-1$
			
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Checked again inside the job, since the table may be disposed before the job
				// runs.
				if (resolverTable.isDisposed() )
					return Status.OK_STATUS;
				TableItem item = resolverTable.getItem(index);					
				DirectoryInfo info = person.getDirectoryInfo();
				if (info != null){
					String name = (String)info.get("Name");
					if (name != null)
						item.setText(1,name);
					String eMail = (String)info.get("MailAddress");
					if (eMail != null)
						item.setText(2,eMail);
					String title = (String)info.get("Title");
					if (title != null)
						item.setText(3,title);
				}else{
					if (person.getDisplayName() != null)
						item.setText(1,person.getDisplayName());
				}
				
				item.setFont(0, resolverTable.getFont());

				item.setData("PERSON",person);

				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();

	}
	/**
	 * Listens to property changes of a person and updates the resolver
	 * table item at the index given when it was created
	 *
	 */
	class ResolverPropChange implements PropertyChangeListener{
		/*
		 * The item to be changed
		 */
		int index;
		/**
		 * Constructor.
		 * @param index
		 */
		public ResolverPropChange(int index){
			// Remembers which resolver row this listener updates.
			this.index = index;
		}
		/**
		 * Prop change listener
		 */
		public void propertyChange(PropertyChangeEvent event)
		{
			// The event source is assumed to be a Person.
			Person person = (Person) event.getSource();
			updateResolverItem(index,person);
	
		}
	}
	
	private String cleanupName(String name) {
		int n = name.indexOf('@');
		if(n != -1) {
			if(name.indexOf('.',n) == -1) {
				name = name.substring(0, n);
			}
		}
		while(name.contains("  ")) {
			n = name.indexOf("  ");
			name = name.substring(0,n).concat(name.substring(n+1));			
		}
		name = name.trim();
		return name;
	}
	
	/**
	 * Called to get the number pof resolded users
	 * @return the number of resolved users in the resolver table
	 */
	private int getResolvedCount(){
		// Outside resolver mode the count is zero.
		if (resolverList != null){
			int resolved = 0;
			TableItem[] items = resolverTable.getItems();
			for (TableItem item : items){
				if (item.getChecked())
					resolved++;
			}
			return resolved;
		}
		return 0;
	}
	/**
	 * This class looks up a group and fills the
	 * matching item of the resolver table with it.
	 *
	 */
	class GroopLoopup extends Job{
		/**
		 * The realtime session
		 */
		private final RtcSession _session;
		/**
		 * The community to look up in
		 */
		private final CommunityInternal _community;
		/**
		 * The group we search for
		 */
		private final String _groupId;
		/**
		 * index of the resolver table
		 */
		private final int _index;
		/**
		 * Constructor. build the job with needed information
		 * @param community The community to look up in
		 * @param session The realtime session
		 * @param groupId The group to look up
		 * @param index The item in the resolver table that we may fill out
		 */
		public GroopLoopup(CommunityInternal community,RtcSession session,String groupId, int index) {
			// The job schedules itself as a system job as soon as it is constructed.
			super("Group search Job");
			_community = community;
			_session   = session;
			_groupId = groupId;
			_index = index;
			

			
			setSystem(true);

			schedule();
		}
		/**
		 * Run the job manage all the jobs
		 */
		protected IStatus run(IProgressMonitor monitor) {
			// Group lookup with the same bounded wait as LookupJob: 2-second slices, stopping
			// after the twelfth empty wait or when the dialog is disposed.
			DirectoryServiceFactory dirServiceFactory = (DirectoryServiceFactory) _community
			.getService(DirectoryServiceFactory.SERVICE_TYPE);
			if ( dirServiceFactory != null )	
			{	
			com.ibm.collaboration.realtime.contacts.search.DirectoryService directoryService = dirServiceFactory.getDirectoryService(this._session);

			if(directoryService == null){
				return Status.OK_STATUS;
			}
				final LookupAdapter lookupAdapter = new LookupAdapter();
				lookupAdapter.reset();
			    // Create a group lookup
				Lookup lookup = directoryService.createGroupLookup(true, true);
			    lookup.addLookupListener(lookupAdapter);
			    
			    // Start the lookup
			    lookup.lookup(_groupId);
			    int count = 0;
		        // monitor resolved group
		        while (true)
		        {
		        	if (lookupAdapter.resultAvailable())
		        		break;
		            //Wait for result
		            synchronized(lookupAdapter)
		            {
		                try
		                {
		                    lookupAdapter.wait(2000);
		                    if (lookupAdapter.resultAvailable())
		                    	break;
		        			if (AddContactDialog.this.composite.isDisposed())
		        				break;
		                    if (count++ > 10) {
		                    	break;
		                    }
		                }
		                catch(InterruptedException ie)
		                {
		                    logger.log(Level.FINE,LogMessages.AddGroupDialog_3, ie);
		                }
		            }
		        }

		        // now check results
	        	lookup.removeLookupListener(lookupAdapter);
	        	// A found group checks its row and stores the first GroupInfo under the PERSON
	        	// key, which addPressed then files as a subgroup. The dialog then moves on to
	        	// another unresolved row.
	        	if(!AddContactDialog.this.composite.isDisposed()){
				    if (lookupAdapter.getGroupInfos() != null)
				    {
				    	UIJob job = new UIJob("Resolver update Group") { //$NON-NLS-1$
				    		@SuppressWarnings("synthetic-access")
				    		public IStatus runInUIThread(IProgressMonitor monitor) {
				    			GroupInfo[] groupInfos = lookupAdapter.getGroupInfos();
				    			TableItem item = resolverTable.getItem(_index);
								item.setChecked(true);
								item.setFont(0, resolverTable.getFont());
				    			item.setText(1, groupInfos[0].getDisplayName());
				    		
								item.setData("PERSON",groupInfos[0]); //$NON-NLS-1$
					
								selectUnresolved(_index +1);
				    			return Status.OK_STATUS;
				    		}
				    	};
				    	job.setSystem(true);
				    	job.schedule();                        	
				    }

	        	}
			}
			return Status.OK_STATUS;
		}
		
	}

	/**
	 * clear the results of the serch
	 */
	private void resolverClearSearch() {
		// Clears the results, the card and the nickname later, in a UI job, so callers on any
		// thread can use it.
		UIJob job = new UIJob("Resolver Clear Search") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				_searchResultsTable.removeAll();
				_searchResultsTable.clear();
				_bizCard.setVisible(false);
				_searchResultsTable.getTable().setVisible(true);
				_nickNameTxt.setText("");
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * Cancels the native close and routes it through JFace's shell-close handling, which ends in
	 * this dialog's close so its cleanup runs.
	 */
	protected ShellListener getShellListener() {		
		return new ShellAdapter() {

			public void shellClosed(ShellEvent e)
			{
				e.doit = false;
					
				if (canHandleShellCloseEvent())
					handleShellCloseEvent();
	
			}

			public void shellActivated(ShellEvent e) {

				// Every activation puts the focus back in the name field.
				_nameEnterName.setFocus();
				
			}
		};
	}}
