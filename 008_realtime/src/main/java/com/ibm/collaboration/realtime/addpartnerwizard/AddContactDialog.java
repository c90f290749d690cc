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

public class AddContactDialog extends Dialog implements PropertyChangeListener
{
	Shell addContactDialogShell;
	Label adminLabel;
	Label tableLabel;
	
	// Lookup tab
	private Composite composite; 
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
	
	
	ArrayList <PersonInternal> personResults = new ArrayList <PersonInternal>();
	
	List <CommunityInternal> allCommunitiesFlatList = null;
	
	// Index of the selected community in allCommunitiesFlatList
	int nSelectedCommunity = 0;
	
	Person[] model = null;
	
	Person selectedUser = null;
	
	boolean bGateways = false;
	
	// Browse For Name members
	
	Table _BrowseTable;
	private Menu contextMenu;
	
	Person [] browseModel = null;

	String []browseModelNames = null;
	String []browseModelShortNames = null;
	String []browseModelIds = null;
	
	// the index of the directory that we're currently browsing in
	int nSelectedBrowseDirectory = 0;
	
	// Done Browse For Name members
	
	boolean []isGroup = null;
	
	List <GroupNode> existingGroupNodesList = null;
	
	protected int _retValue = Window.CANCEL;
	
	// Components for browse for name or lookup a name
	
	TabFolder tabFolder;
	TabItem browseForNameTabItem = null;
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
	
	boolean bAllowExternalByPolicy = false;
	boolean bAllowDirBrowsingByPolicy = false;
	boolean bDirBrowseSelected = false;
	boolean bCommunityValid = true;
	
	Directory []directories = null; // directories for the selected community/gateway
	int nTotalDirBrowseObjectsIndex = 0;
	
	Group incomingGroup = null;

    // Fields needed (in this dialog) for directory browsing support
    
    DirectoryService m_dirService;
    DirectoryServiceListener m_directorySrvListener;
    
    // the directory titles, referenced against in the m_dirs array.
    List <String>m_dirsTitles = null;  
    
    Directory []m_dirs; // directories that we're showing in the combo box. This is keyed back against the m_dirsTitles list.
    
    Directory m_openDir; // the directory we navigated to or the one we selected. 

	// May or may not actually display the label depending on availability of real name range that we're limiting our browsing to
	Label labelNameRange = null;
	
	// Business card support
	MyBusinessCard _bizCard = null;

	boolean bDirBrowseSearchRequest = false;
	String sDirBrowseSearchName = null;
	
	DirectoryEvent currentDirEvent = null;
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

	short m_chunkSize = -1;

	Integer m_request;

	private static final Logger logger = Logger.getLogger(AddContactDialog.class
			.getPackage().getName());
	private MessageBar MessageBar_2;
	/**
	 * Read once when the dialog is built. Later changes to the setting do not reach this dialog.
	 */
	private final int min4Search = QuickfindPlugin.getDefault()
			.getMinChars4Search();

	List <String> resolverList = null;
	
	boolean isSelectBrowserItem = false;
    Label notificationTip;
    private Composite _commLookupComboComp;	
    private Composite _commBrowserComboComp;        
    
    public AddContactDialog(Shell shell, Group incomingGroup)
    {
        super(shell);
    	localBuddyList = BuddyListMgr.getInstance().getBuddyList();
    	addContactDialogShell = shell;
        this.incomingGroup = incomingGroup;
        // Sets the border, title, close and resize capability of the shell
        super.setShellStyle(SWT.DIALOG_TRIM|SWT.RESIZE|getDefaultOrientation());
    }
	
    protected void createButtonsForButtonBar(Composite parent)
    {
           
        // Dialog.buttonPressed only acts on the standard OK and Cancel ids, so this custom id
        // needs its own listener to reach addPressed. Passing false keeps it from being the
        // default button.
        Button addBtn = createButton(parent, ADD_BUTTON_ID, Messages.addBtn, false);
        addBtn.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
                addPressed();
        	}
        });
        // The Add button starts enabled only when getResolvedCount() returns more than zero.
        addBtn.setEnabled(getResolvedCount() > 0);
        
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.closeBtn, false);
                
        // Skipped when _AddToUpdateButton has not been created.
        if (_AddToUpdateButton != null) {
        	selectUnresolved(0);
        }
    }
    
    /**
     * super.cancelPressed() is not called, so setting the return code and closing the dialog are
     * left to handleCancelBtnPressed.
     */
    protected void cancelPressed() {
    	handleCancelBtnPressed();
    }
    

    /**
     * Returns null and creates no message bar when the parent is missing or disposed. MessageBar_2
     * is only assigned here, so it stays null until the button bar exists.
     */
    protected Control createButtonBar(Composite parent) {
    	Control control = null;
    	if (parent != null && !parent.isDisposed()) {
	       	control = super.createButtonBar(parent);
	        Object layoutData = control.getLayoutData();
	        if (layoutData instanceof GridData) {
	        	GridData data = (GridData)layoutData;
	        	// Left-aligns the buttons with a 6 pixel indent instead of the default right
	        	// alignment.
	        	data.horizontalAlignment = GridData.BEGINNING;
	        	data.horizontalIndent = 6;
	        }
	    	// Created after the button bar, so the message bar sits below the buttons in the
	    	// parent.
	    	MessageBar_2 = new MessageBar(parent);
    	}
    	return control;
    }
    

	public void setParentShell(Shell shell)
	{
		
	}
    
    class MessageBar {

        private final Label _confirmationMsg;

        public MessageBar(Composite parent) {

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
         * msg must not be null. The label only grows: its height is raised to the preferred height
         * at the current width and is never reduced for shorter text.
         */
        private void setText(String msg) {
            _confirmationMsg.setText(msg);

            // Grow the message label if the text needs more height
            if (msg.length() > 0) {

                Point dialogSize = _confirmationMsg.getSize();
                Point dialogPrefSize = _confirmationMsg.computeSize(dialogSize.x, SWT.DEFAULT);

                if (dialogPrefSize.y > dialogSize.y) {
                    FormData data = (FormData)_confirmationMsg.getLayoutData();
                    data.height = dialogPrefSize.y;
                    // Fixes the wrap width at 300 pixels once the label has needed to grow.
                    data.width = 300;
                    _confirmationMsg.setLayoutData(data);
                }
            }
            // Pack the shell to resize the dialog
            try{
               // Failures while packing, such as on a shell that is already disposed, are
               // swallowed so a message update never throws from here.
               AddContactDialog.this.getShell().pack(true);
            } catch(Throwable t) {
              //Do nothing												
            }
        }
    }
    
	
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		shell.setText(Messages.addcontact_dialog_new_title);

		// JFace sets the initial bounds from getInitialLocation after configureShell, so this
		// position is replaced.
		shell.setLocation(100,100);
		
		// Set the shell icons
        final Image[] images = ImHub.getDefault().getShellImages();
        if (images != null) {
            shell.setImages(images);
            // The images are disposed together with the shell.
            shell.addDisposeListener(new SwtUtils.ResourceDisposer(images));
        }
	}
	
	
	/**
	 * Centres the dialog on the display using getInitialSize and ignores the passed size. A
	 * 1280x1024 client area and a 400x300 dialog give (440, 362).
	 */
	protected Point getInitialLocation(Point initialSize) {
		Rectangle clientArea = addContactDialogShell.getDisplay().getClientArea();
        Point screenEdge = getInitialSize();
        int startX = (clientArea.width - screenEdge.x) / 2;
        int startY = (clientArea.height - screenEdge.y) / 2;
        return new Point(startX, startY);
	}
	
	
	/**
	 * composite must already be created, so this only works once the dialog area exists.
	 */
	protected Point getInitialSize() {
		// Get the initial default size
		Point size = composite.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		// Adjust for margins
		size.x += H_INDENT;
		// Adds 10 pixels of margin in each direction to the packed size.
		size.y += V_INDENT;
		return size;
	}
	
	
	protected IDialogSettings getDialogBoundsSettings() {
		return ImHub.getDefault().getDialogSettings();
	}
	
	
	/**
	 * Always reports false, whatever the state of the shell.
	 */
	public boolean isDisposed() {
	return false;
	}

	private Point smallDialogLocation = null;
	
	Table resolverTable; 
	private Control lastControl;



	private Button _AddToUpdateButton;


	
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
				// Only the label's mnemonic forwards focus, and only while the traversal is still
				// allowed.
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
		_LookupCommunitiesCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent ae) {
				// Screen readers get the label text without its mnemonic marker, plus an Alt
				// shortcut built from it.
				ae.result = SwtUtils.removeMnemonic(Messages.community);
			}
			
			public void getKeyboardShortcut(AccessibleEvent ae) {
				ae.result = "Alt+" + SwtUtils.getShortcutChar(Messages.community); //$NON-NLS-1$
			}
		});
		_LookupCommunitiesCombo.setLayoutData(data2);
				
        _LookupCommunitiesCombo.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
            {
				// Acts only on a real selection that differs from the stored index. Reselecting
				// the current community, or picking the first entry while nSelectedCommunity still
				// holds its initial 0, changes nothing.
				if (_LookupCommunitiesCombo.getSelectionIndex() >= 0 && nSelectedCommunity != _LookupCommunitiesCombo.getSelectionIndex() )
	    		{
	                nSelectedCommunity = _LookupCommunitiesCombo.getSelectionIndex();
	                
	                composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	                bGateways = false;
	                bDirBrowseSelected = false;
	                
	                // The combo index is used directly as a list index, so the combo items must
	                // stay in the same order as allCommunitiesFlatList.
	                CommunityInternal communityInternal = allCommunitiesFlatList.get(nSelectedCommunity);
	            	
	                // Runs before the logged-in check, so it applies to logged-out communities
	                // too, and before bAllowDirBrowsingByPolicy is read below.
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
	        			
	        			// Resizes the shell after widgets were shown or hidden above.
	        			getShell().pack();
	                }
	                else
	                {
	                	bCommunityValid = false;
	                	// When the host is null the message ends with the text "null".
	                	MessageBar_2.setText(Messages.addcontact_dialog_messagebox_message3 + (communityInternal.getHost()==null?null:communityInternal.getHost()));
	            		
	                	_LookupButton.setEnabled(false);
	        			// While the community is not logged in, the Lookup button is both disabled
	        			// and hidden and the enter-name widgets are disabled.
	        			hideWidget(_LookupButton);
	            		
	                	disableEnterNameTabWidgets();
	                	
	                	// Assumes the button bar, and with it the Add button, already exists.
	                	getButton(ADD_BUTTON_ID).setEnabled(false);

	            		// Shrink the dialog
	            		resetToSmallDialog();
	            		
	        			hideBrowseForName();
	                }
	    		}
            }
        });
	}
}
