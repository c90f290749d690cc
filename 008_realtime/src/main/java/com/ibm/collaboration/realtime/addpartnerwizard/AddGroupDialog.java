/*
 * Runs a modal dialog that adds a group to the buddy list: either a new private group typed by
 * name, or a public group found by a directory search in one of the logged-in communities. Either
 * kind can be added at the root or under a chosen private group. createDialogArea first calls
 * processCommunities, which gathers every community and registers login listeners. It then builds
 * two radio buttons that switch a SwitcherLayout between the name pane and the search pane, plus a
 * subgroup checkbox that shows or collapses a tree of private groups. A search runs a LookupJob on
 * a worker thread, and that job hands its results to a SearchResultsJob on the UI thread to fill
 * the table. buttonPressed picks the add path from bPublicSearch, bUserSelectedGroup and the
 * checkbox, saves the buddy list and closes; close then removes the community listeners.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.buddylist.internal.SubscribableGroupSizeGetterFactory;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo2;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.LookupAdapter;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

/**
 * Its fields are shared between SWT callbacks, the background LookupJob and the UI-thread
 * SearchResultsJob. Widget fields are touched only on the display thread, apart from the disposal
 * checks in LookupJob.
 */
public class AddGroupDialog extends Dialog 
{
    /**
     * Set by setAddSubGroupOnOpen and read only while the controls are built. It gives the
     * checkbox's initial state and decides whether the group tree starts visible.
     */
    boolean bSetSubGroup = false;

    Button addAsASubgroupButton;
    protected Text groupTextName;
    /**
     * Parent for subgroup adds. setGroup sets it before the dialog opens, and it changes whenever
     * a node in the group tree is selected or double-clicked.
     */
    PrivateGroup parentGroup = null;
    /**
     * Filled by findBuddyListGroups with the root-level nodes of the buddy list tree, in tree
     * order, when the subgroup viewer is built.
     */
    List<GroupNode> existingGroupNodesList = null;
    /**
     * Becomes true on any selection or double-click in the group tree, including the preselection
     * made by preSelectGroup. buttonPressed uses it to choose between root and subgroup adds, and
     * resets it after a completed OK.
     */
    boolean bUserSelectedGroup = false;
    protected TreeViewer groupViewer;
    Button addANewGroupButton;
    protected Button searchForAGroupButton;

    Composite container;
    Composite addGroupContainer;

    /**
     * Parallel to allCommunitiesNameList: the same index gives a community and its alias.
     * nSelectedCommunity indexes both lists, and the combo items follow the same order.
     */
    List<CommunityInternal> allCommunitiesFlatList = null;
    List<String> allCommunitiesNameList = null;
    /**
     * Display name of the chosen public group. It is set when results arrive and on each table
     * selection. buttonPressed uses it for duplicate checks and as the display name of an external
     * group.
     */
    String sPublicGroupName = null;
    int nSelectedCommunity = 0;
    /**
     * True while the search pane is on top. It selects the public branch of buttonPressed and lets
     * community login events refresh the search controls.
     */
    boolean bPublicSearch = false;
    /**
     * Checked before each search to decide whether cleanup must first remove the previous elements
     * from the viewer.
     */
    Person[] model = null;
    /**
     * Id of the community used in the last search, set by searchGroups. It is null until a search
     * runs. It is used to resolve a GroupInfo into a Group and to pick which limits
     * vaidatePublicGroup applies.
     */
    String communityId;
    
    Combo communityCombo;	
    Composite searchGroupContainer;
    Text usernameText;
    Button     searchButton;
    Table searchTable = null;
    TableViewer searchViewer;
    Shell addGroupShell;
    /**
     * Stacks addGroupContainer and searchGroupContainer inside contents; the radio buttons set
     * which one is topControl.
     */
    SwitcherLayout stack;
    Composite contents;


    /**
     * Shows groupSearchComp when the subgroup checkbox is on and nothing (topControl null) when it
     * is off.
     */
    SwitcherLayout groupSwitch;
    private Composite groupsComposite;
    private Composite groupSearchComp;
    
    /**
     * Keeps each community together with the listener added to it, so close can detach every
     * listener from the right community.
     */
    private final List<CommuityListenerPair> commuinityListenersList;
    /**
     * Stays null until createButtonsForButtonBar runs, which JFace does after the dialog area is
     * built. Every handler therefore checks it before enabling or disabling it.
     */
    protected Button okButton = null;
    /**
     * Minimum number of typed characters before a search is allowed. Callers wrap it in Math.max
     * with 0, so a negative setting behaves as zero.
     */
    private final int min4Search = QuickfindPlugin.getDefault().getMinChars4Search();
    private static final Logger logger = Logger.getLogger(AddGroupDialog.class.getPackage().getName());
    
    

    /**
     * Preference key. When the value is true a confirmation is shown after each add, and the user
     * can switch it off through the toggle in throwSuccessDialog.
     */
    private static final String PREF_SHOW_ADD_GROUP_SUCCESS = "showAddGroupSuccess";

    /**
     * Keeps the parent shell in addGroupShell. Search error dialogs are parented to it, and
     * LookupJob checks whether it is disposed before posting results.
     */
    public AddGroupDialog(Shell parentShell) 
    {
    	super(parentShell);
    	this.addGroupShell = parentShell;
        existingGroupNodesList = new ArrayList<GroupNode>();

        allCommunitiesFlatList = new ArrayList<CommunityInternal>();
        allCommunitiesNameList = new ArrayList<String>();
        commuinityListenersList = new ArrayList<CommuityListenerPair>();
    }

    /**
     * Must be called before open so that preSelectGroup can find the group in the tree. The cast
     * fails with ClassCastException if the group is not a PrivateGroup.
     */
    public void setGroup(Group parentGroup) 
    {
        this.parentGroup = (PrivateGroup)parentGroup;
    }

    @Override
    protected Control createDialogArea(Composite parent) 
    {
        // The shared "IMhubIME" string holds an IME mode number. A null or non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which leaves the shell's default IME mode
        // in place.
        String sIMEMode = UiPlugin.getDefault().getSharedString("IMhubIME");
        try
        {
            int nIMEMode = Integer.valueOf(sIMEMode).intValue();
            parent.getShell().setImeInputMode(nIMEMode);
        }
        catch (NumberFormatException nfe)
        {
            // Do nothing 
        }
        
        // With no logged-in community, the error is posted asynchronously so that it opens after
        // dialog creation finishes, and the dialog then cancels itself. container stays null in
        // that case, so null is returned as the dialog area.
        if (!processCommunities()) 
        {
            Display.getCurrent().asyncExec(new Runnable() 
            {
                public void run() 
                {
                    MessageDialog.openError(AddGroupDialog.this.getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_not_logged_in);
                    buttonPressed(IDialogConstants.CANCEL_ID);
                }
            });
        } 
        else 
        {   
            container=new Composite(parent, SWT.NONE);
            container.setLayout(new FormLayout());
            container.setLayoutData(new GridData(GridData.FILL_BOTH));

            // The order matters. The radio buttons come first because later FormData attaches to
            // them. contents comes next because both panes are its children. The subgroup area
            // comes last because its checkbox attaches below contents and it also sets contents'
            // own layout data.
            createGroupSearchSelect();
            createGroupSearchSwitcher();
            createAddGroupContainer();
            createSearchGroupConainer();
            createSubGroupArea();
            
            stack.topControl = addGroupContainer;
            container.layout(true);
            
            // adjustSize needs the shell with all its controls, so it runs on the first
            // activation. The listener then removes itself so that later activations do not repack
            // or move the shell.
            ShellAdapter sa = new ShellAdapter() 
            {

				@Override
				public void shellActivated(ShellEvent e) 
				{
					adjustSize();
					getShell().removeShellListener(this);
				}
			};
			getShell().addShellListener(sa);
        }

        return container;
    }

    /**
     * Creates the composite that hosts both panes. Its FormData is assigned later, in
     * createSubGroupSelect.
     */
    private void createGroupSearchSwitcher() 
    {
        contents = new Composite(container, SWT.NONE);
        stack = new SwitcherLayout();
        contents.setLayout(stack);
        
    }

	/**
	 * Builds the two radio buttons that choose between naming a new private group and searching
	 * for a public one. Each handler switches the stacked pane, resizes the shell and recomputes
	 * OK.
	 */
	private void createGroupSearchSelect() 
    {
        addANewGroupButton=new Button(container,SWT.RADIO);
        addANewGroupButton.setSelection(true);
        FormData fd_addANewGroupButton=new FormData();
        fd_addANewGroupButton.top = new FormAttachment(0, 15);
        fd_addANewGroupButton.left=new FormAttachment(0, 15);
        addANewGroupButton.setLayoutData(fd_addANewGroupButton);
        addANewGroupButton.setText(Messages.addaNewPrivtaeGroup);
        addANewGroupButton.setSelection(true);
        addANewGroupButton.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(final SelectionEvent e) 
            {
                // Radio buttons also send a selection event when they lose selection, so the
                // handler acts only when this button is now the selected one.
                if (addANewGroupButton.getSelection()) 
                {
                    bPublicSearch = false;
                    stack.topControl = addGroupContainer;
                    adjustSize();
                    

                    if (okButton != null)
                    {
                        // In name mode, OK needs a non-blank trimmed name; for example "  " leaves
                        // OK disabled.
                        okButton.setEnabled(!bPublicSearch && groupTextName.getText().trim().length()>0);
                    }
                }
            }
        });

        searchForAGroupButton=new Button(container, SWT.RADIO);
        FormData fd_searchForAGroupButton=new FormData();
        fd_searchForAGroupButton.top = new FormAttachment(addANewGroupButton, 6);
        fd_searchForAGroupButton.left=new FormAttachment(addANewGroupButton, 0, SWT.LEFT);
        searchForAGroupButton.setLayoutData(fd_searchForAGroupButton);
        searchForAGroupButton.setText(Messages.searchForPublicGroup);
        searchForAGroupButton.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(final SelectionEvent e) 
            {
                if (searchForAGroupButton.getSelection()) 
                {
                    bPublicSearch = true;
                    stack.topControl = searchGroupContainer;
                    adjustSize();
                    
                    
                    if (okButton != null)
                    {
                        // In search mode, OK is enabled only while a result row is selected, so a
                        // fresh switch with an empty table leaves it disabled.
                        okButton.setEnabled(bPublicSearch && getSelectedPublicGroup()!=null);
                    }
                    
                    // searchCommunityCheck runs before the typed name is copied into the search
                    // field. The empty-name check below then overrides its result: with min4Search
                    // 0 and no name, searchCommunityCheck enables the button and the following
                    // lines disable it again.
                    searchCommunityCheck();
                    // carry the typed group name over into the search field
                    String regionControlFocus =  groupTextName.getText().trim();
                    usernameText.setText(regionControlFocus);
                    
                    if (regionControlFocus.length()==0)
                    {
                        searchButton.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Enables the search field only when the selected community has an RtcSession. The search
     * button additionally needs at least min4Search characters; with min4Search 3, "ab" keeps it
     * disabled. createDialogArea builds the controls only when some community is logged in, so the
     * list is not empty when this runs.
     */
    private void searchCommunityCheck() 
    {
       boolean sbCurrCommSessEnabled = false;
       CommunityInternal community = allCommunitiesFlatList.get(nSelectedCommunity);
       if (community != null) {
           sbCurrCommSessEnabled = community.getRtcSession() != null;
       }
       
       searchButton.setEnabled(sbCurrCommSessEnabled && (usernameText.getText().length() >=Math.max(min4Search, 0)));
       if (sbCurrCommSessEnabled)  {	    	
	    	usernameText.setEnabled(true);
	    } else {
	    	usernameText.setEnabled(false);
	    }
	}

	/**
	 * Gives the group tree its preferred height when the checkbox is on and height 0 when it is
	 * off, then packs the shell. If the packed shell runs past the right or bottom edge of the
	 * display, it is moved back by the overflow. For example, x 1500 and width 600 on a 1920-wide
	 * display give dx 180, so the new x is 1320.
	 */
	protected void adjustSize() 
	{
        FormData fd_groupsComposite = (FormData) groupsComposite.getLayoutData();
        if(!addAsASubgroupButton.getSelection()){
        	fd_groupsComposite.height = 0;
        	
        } else {
            fd_groupsComposite.height = groupsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        }
        container.layout(true);
        Shell shell = getShell();
        shell.pack();
        Rectangle bounds = shell.getBounds();
        int dx = 0; 
        int dy = 0;
        if(bounds.x + bounds.width > Display.getDefault().getBounds().width){
        	dx = bounds.x + bounds.width - Display.getDefault().getBounds().width;
        }
        if(bounds.y + bounds.height > Display.getDefault().getBounds().height){
            dy = bounds.y + bounds.height - Display.getDefault().getBounds().height;        	
        }
        shell.setLocation(bounds.x- dx, bounds.y - dy);
    }

	/**
	 * Builds the subgroup chooser: a single-selection tree of the buddy list showing only private
	 * groups. It is placed below the checkbox and stretched to the bottom of the container.
	 */
	private void createSubGroupViewer() 
	{	    
        groupsComposite = new Composite(container, SWT.NONE);
        groupSwitch = new SwitcherLayout();
        groupsComposite.setLayout(groupSwitch);
        FormData fd_groupsComposite = new FormData();
        fd_groupsComposite.top = new FormAttachment(addAsASubgroupButton,8);
        fd_groupsComposite.left = new FormAttachment(0, 10);
        fd_groupsComposite.right = new FormAttachment(100, -10);
        fd_groupsComposite.bottom = new FormAttachment(100, -6);
        groupsComposite.setLayoutData(fd_groupsComposite);
        groupSearchComp = new Composite(groupsComposite, SWT.NONE);
        groupSearchComp.setLayout(new GridLayout());
        findBuddyListGroups();
        
	    groupViewer = new TreeViewer(groupSearchComp, SWT.SINGLE | SWT.BORDER);
	    // Initial visibility follows setAddSubGroupOnOpen; a null topControl hides the tree until
	    // the checkbox is ticked.
	    if (bSetSubGroup){
	    	groupSwitch.topControl = groupSearchComp;
	    } else {
	    	groupSwitch.topControl = null;
	    }
	    GridData gridData = new GridData(GridData.FILL_BOTH);
        // The tree asks for at least 240 pixels of height when it is shown; adjustSize reads that
        // through computeSize.
        gridData.minimumHeight = 240;
        groupViewer.getControl().setLayoutData(gridData);
        groupViewer.setContentProvider( PartnerListContentProvider.getInstance() );
        groupViewer.setLabelProvider(  PartnerListContentProvider.getInstance() );
        groupViewer.setInput( BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode() );
        // Under high contrast the tree uses the system font instead of the application's text
        // font.
        if (!(Display.getDefault().getHighContrast())) {
            groupViewer.getTree().setFont(ImHub.getDefault().getTextFont());
        } else {         
           groupViewer.getTree().setFont(null);
         }  
        // Elements that are not GroupNodes, such as contacts, are rejected, so only private group
        // nodes and their private subgroups appear.
        groupViewer.addFilter(new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element instanceof GroupNode) {
                    return ((GroupNode) element).isPrivateGroup();
                }
                return false;
            }
        });   
        
        // A plain ViewerSorter orders the groups by their label text.
        groupViewer.setSorter( new ViewerSorter() );
        groupViewer.addSelectionChangedListener(new  ISelectionChangedListener() 
        {
            // Records the first selected node's group as the parent. An empty selection leaves
            // parentGroup unchanged but still sets bUserSelectedGroup.
            public void selectionChanged(final SelectionChangedEvent event) 
            {
                bUserSelectedGroup = true;
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                GroupNode node = (GroupNode) selection.getFirstElement();
                if (node != null) {
                    parentGroup = (PrivateGroup) node.getGroup();
                }
            }
        } );        
        groupViewer.addDoubleClickListener(new IDoubleClickListener() {

            // A double-click on a group makes it the parent and runs the OK path directly, just as
            // pressing OK would.
            public void doubleClick(DoubleClickEvent event) {
                bUserSelectedGroup = true;
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (!selection.isEmpty()) {
                    GroupNode node = (GroupNode) selection.getFirstElement();
                    parentGroup = (PrivateGroup) node.getGroup();
                    buttonPressed(IDialogConstants.OK_ID);
                }
            }
        } );	
        // Provide user with group hover text
        groupViewer.getTree().getAccessible().addAccessibleListener(new AccessibleAdapter() {

            @Override
            public void getName(AccessibleEvent e) {
                if (groupViewer.getTree().getSelectionCount()==1) {
                    TreeItem item = groupViewer.getTree().getSelection()[0];
                    if (item != null && item.getData() instanceof GroupNode) {
                        GroupNode treeObj = (GroupNode) item.getData();
                        e.result = treeObj.getHoverText();
                    }
                }
            }
        });
        // Double clicking a group toggles its expanded state
        groupViewer.addDoubleClickListener(new IDoubleClickListener() {
            // A second double-click listener flips the group's expanded flag and applies it to the
            // viewer, keeping the model flag and the tree state in step.
            public void doubleClick(DoubleClickEvent event) {
                if (event.getSelection() instanceof StructuredSelection){
                    StructuredSelection selection = (StructuredSelection) event.getSelection();
                    
                    // if nothing is selected
                    if (selection.size() == 0) {
                        return; // ignore double click and return
                    }
                    
                    // if exactly one item is selected
                    if (selection.size() == 1) {
                        
                        Node selectedElement = (Node) selection.getFirstElement();
                        if (selectedElement instanceof GroupNode) {
                            GroupNode group = (GroupNode) selectedElement;
                            group.setExpanded(!group.isExpanded());
                            groupViewer.setExpandedState(group, group.isExpanded());
                        }
                    }
                }
            }
            
        });
        
        // Preselect the parent group, if one was set
        this.preSelectGroup(groupViewer);    
    }
	
	/**
	 * Creates the subgroup checkbox below the stacked panes. It also gives contents its FormData,
	 * placing it below the search radio button.
	 */
	private void createSubGroupSelect()
	{
		addAsASubgroupButton=new Button(container,SWT.CHECK);
        FormData fd_subGroup = new FormData();
        
        fd_subGroup.right = new FormAttachment(100, -10);
        fd_subGroup.top = new FormAttachment(contents,5);
        fd_subGroup.left = new FormAttachment(0, 15);
		addAsASubgroupButton.setLayoutData(fd_subGroup);
		addAsASubgroupButton.setText(Messages.addgroup_dialog_add_subgroup +" ");
		addAsASubgroupButton.setSelection(bSetSubGroup);
		
		addAsASubgroupButton.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(final SelectionEvent e) 
            {
                // Toggling the checkbox shows or hides the tree, and adjustSize then grows or
                // shrinks the shell to match.
                if (addAsASubgroupButton.getSelection()){
                	
                	groupSwitch.topControl = groupSearchComp;
                	  
                } else {
                    groupSwitch.topControl = null;

                }
                adjustSize();
            }
        });
		
		FormData fd_groupSearch = new FormData();
		fd_groupSearch.top = new FormAttachment(searchForAGroupButton, 5, SWT.BOTTOM);
		fd_groupSearch.left = new FormAttachment(0,10);
		fd_groupSearch.right = new FormAttachment(100, -10);
		contents.setLayoutData(fd_groupSearch);
		
	}

    /**
     * The checkbox has to exist first, because the tree's FormData attaches to it.
     */
    private void createSubGroupArea() 
    {
        createSubGroupSelect();
        createSubGroupViewer();

    }
    
    /**
     * The search pane uses a three-column grid. The community row is added only when there is more
     * than one community; otherwise searches use index 0.
     */
    private void createSearchGroupConainer() 
    {
        searchGroupContainer = new Composite(contents, SWT.NONE);
        searchGroupContainer.setLayout(new GridLayout(3, false));
        if (allCommunitiesNameList.size() > 1) 
        {
        	createServerCommunity();
        }
        createSearchForName();
        createSearchTable();
    }

    /**
     * Builds the results table with a narrow, headerless first column and two 150-pixel text
     * columns, wrapped in a TableViewer. The rows are sorted by display name.
     */
    private void createSearchTable() 
    {
        searchTable = new Table(searchGroupContainer, SWT.FULL_SELECTION | SWT.BORDER);
        
        TableColumn column1 = new TableColumn(searchTable, SWT.LEFT);
        
        TableColumn column2 = new TableColumn(searchTable, SWT.LEFT);
        TableColumn column3 = new TableColumn(searchTable, SWT.LEFT);
        
        column2.setText(Messages.addgroup_dialog_table_header1);
        column3.setText(Messages.addgroup_dialog_table_header2);
        
        column1.setWidth(20);
        column2.setWidth(150);
        column3.setWidth(150);
        
        searchTable.setHeaderVisible(true);
        
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 3;
        gridData.heightHint = 150;
        gridData.widthHint = 320;        
        searchTable.setLayoutData(gridData);      
        searchViewer = new TableViewer(searchTable);
        searchViewer.setSorter(new ViewerSorter()
        {
            public int compare( Viewer viewer, Object e1, Object e2 ) 
            {
                GroupInfo user1 = (GroupInfo)e1;
                GroupInfo user2 = (GroupInfo)e2;
                
                // An ICU Collator compares the display names by locale rules rather than by raw
                // character codes.
                return Collator.getInstance().compare( user1.getDisplayName(), 
                                                       user2.getDisplayName() );
            }
        }
        );

        // Accessible name and value of the table are the selected group's display name and description
        searchTable.getAccessible().addAccessibleListener(new AccessibleAdapter() {

            // Screen readers get the selected group's display name as the table's name and its
            // description as the value.
            @Override
            public void getName(AccessibleEvent e) {
                StructuredSelection selection = (StructuredSelection) searchViewer.getSelection();
                Object firstElement = selection.getFirstElement();
                if(firstElement != null){
                    e.result=getSelectedPublicGroup().getDisplayName();
                    
                }
            }
        });
        searchTable.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

            @Override
            public void getValue(AccessibleControlEvent e) {
                StructuredSelection selection = (StructuredSelection) searchViewer.getSelection();
                Object firstElement = selection.getFirstElement();
                if(firstElement != null){
                    e.result=getSelectedPublicGroup().getDescription();                   
                }
            }
        });


        
                

        searchTable.addSelectionListener(new SelectionAdapter() 
        {
            // Each row selection refreshes sPublicGroupName, which buttonPressed uses for
            // duplicate checks and external display names.
            public void widgetSelected(final SelectionEvent event) 
            {
                StructuredSelection selection = (StructuredSelection) searchViewer.getSelection();
                Object firstElement = selection.getFirstElement();
                if(firstElement != null){
                    GroupInfo group = getSelectedPublicGroup();
                    sPublicGroupName = group.getDisplayName();
                }
                

            }
        });
        
        searchTable.addMouseListener(new MouseAdapter() 
        {
			/**
			 * Double clicking on a group resolves it and adds it as if OK had been pressed
			 */
			public void mouseDoubleClick(final MouseEvent args) {
                // getItem(point) returns null when the double-click lands outside any row, and the
                // handler then does nothing.
                final Point point = new Point(args.x, args.y);
                final TableItem item = searchTable.getItem(point); 
    			if ( item == null )
    				return;
				if (item.getData() instanceof GroupInfo) 
				{
					final GroupInfo group = (GroupInfo) item.getData();
					// The group is resolved through GroupUtil with the community of the last
					// search, and then the OK path runs as if OK had been pressed.
					GroupUtil.getGroup(group.getGroupType(), group.getId(), communityId);
					buttonPressed(IDialogConstants.OK_ID);
				} 

			}
			
        });
        
    		searchViewer.setContentProvider(new SearchResultsContentProvider());
        searchViewer.setLabelProvider(new SearchResultsLabelProvider());
        searchViewer.addSelectionChangedListener(new ISelectionChangedListener() 
        {
            public void selectionChanged(final SelectionChangedEvent event) 
            {

            }
        });

        
    }

    /**
     * Builds the search row: a label spanning all three columns, a text field spanning two, the
     * search button, and a closing hint label. The handlers keep the button's enabled state tied
     * to the text length.
     */
    private void createSearchForName() 
    {
        Label lblNewLabel3 = new Label(searchGroupContainer, SWT.NONE);
        lblNewLabel3.setText(Messages.addgroup_dialog_label5);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 3;
        lblNewLabel3.setLayoutData(gridData);
    
        usernameText = new Text(searchGroupContainer, SWT.SINGLE | SWT.BORDER);
    
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        usernameText.setLayoutData(gridData);
    
        usernameText.addModifyListener(new ModifyListener() 
        {
        	public void modifyText(final ModifyEvent event) 
        	{
        		// Enabled once the text reaches min4Search characters; with a minimum of 2, "a"
        		// disables the button and "ab" enables it.
        		if (usernameText.getText().length()>=Math.max(0, min4Search))
        		{
        			searchButton.setEnabled(true);
        		}
        		else
        		{
        			searchButton.setEnabled(false);
        		}
        	}
        }
        );
    
        usernameText.addKeyListener(new KeyAdapter() 
        {
            public void keyPressed(final KeyEvent event) 
            {
                super.keyPressed(event);
            	// Enter clears any previous model and starts a search, but only if the button is
            	// currently enabled.
            	if (event.character == '\r') 
                {
                    if ( model != null )
                    	cleanup();
                    if ( searchButton.isEnabled() ) 
                    {
                        searchGroups( usernameText.getText() );
                    }
                }
            }

            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                if (usernameText.getText().length()>=Math.max(min4Search, 0))
                {
                    searchButton.setEnabled(true);
                }
                else
                {
                    searchButton.setEnabled(false);
                }
            }
        }
        );
        
        usernameText.addFocusListener(new FocusListener() 
        {

        	// While the field has focus, the search button is the shell default so that Enter
        	// searches. On focus loss, the default goes back to OK.
        	public void focusLost(final FocusEvent e) 
        	{
        		usernameText.getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));
        	}

        	public void focusGained(final FocusEvent e) 
        	{
        		usernameText.getShell().setDefaultButton(searchButton);
        	}

        }
        );
    
        searchButton = new Button(searchGroupContainer, 8);
        searchButton.setText(Messages.addgroup_dialog_label6);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.END;
        searchButton.setLayoutData(gridData);
        // Starts disabled; the text listeners and searchCommunityCheck enable it once the
        // conditions are met.
        searchButton.setEnabled(false);
      
        searchButton.addSelectionListener(new SelectionAdapter() 
        {

        	public void widgetSelected(final SelectionEvent e) 
        	{
                // Clears the previous results model, if any, before starting a new search for the
                // current text.
                if ( model != null )
                	cleanup();
                searchGroups( usernameText.getText() );

        	}      
        });
        
        Label lblNewLabel5 = new Label(searchGroupContainer, SWT.NONE);
        lblNewLabel5.setText(Messages.addgroup_dialog_label7);
        gridData = new GridData(SWT.BEGINNING);
        gridData.horizontalSpan = 3;
        
        lblNewLabel5.setLayoutData(gridData);
    }

	/**
	 * Adds a read-only combo of community aliases. The items are in the same order as
	 * allCommunitiesFlatList, so the selection index doubles as nSelectedCommunity.
	 */
	private void  createServerCommunity() 
	{
        Label lblNewLabel2 = new Label(searchGroupContainer, SWT.NONE);
        lblNewLabel2.setText(Messages.community);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        lblNewLabel2.setLayoutData(gridData);
    
        //add available communities
        String[] communities = new String[allCommunitiesNameList.size()];
        for( int i = 0; i < allCommunitiesNameList.size(); i++ ) 
        {
        	communities[i] = allCommunitiesNameList.get(i);
        }
        communityCombo = new Combo(searchGroupContainer, SWT.BORDER | SWT.READ_ONLY);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        communityCombo.setLayoutData( gridData );
        communityCombo.setItems(communities);
        // The first alias is shown initially, which matches the default nSelectedCommunity of 0.
        communityCombo.setText(communityCombo.getItem(0));
        if( allCommunitiesNameList.size() == 1 ) 
        {	
        	nSelectedCommunity = 0;
        	communityCombo.setVisible(false);
        	lblNewLabel2.setVisible(false);
        }
        else
        {
            communityCombo.addSelectionListener( new SelectionAdapter() 
            {
            	public void widgetSelected( final SelectionEvent e)
            	{
            		// Changing the community rechecks its session, since the new one may not be
            		// logged in.
            		nSelectedCommunity = communityCombo.getSelectionIndex();
            		searchCommunityCheck();
            	}
            });
        }
	}

    /**
     * Builds the name pane as a two-column grid holding the label and the group name field.
     */
    private void createAddGroupContainer() 
    {

        addGroupContainer = new Composite(contents, SWT.NONE);
        addGroupContainer.setLayout(new GridLayout(2, false));
        createGroupTextName();

    }

    private void createGroupTextName() 
    {
        {
            Label namelabel = new Label(addGroupContainer, SWT.WRAP);
            GridData gdname = new GridData();
            gdname.horizontalSpan = 2;
            namelabel.setLayoutData(gdname);
            namelabel.setText( Messages.newGroup);
        }
    
       {
            groupTextName = new Text(addGroupContainer, SWT.BORDER);
            GridData gdgroupText = new GridData(GridData.FILL_HORIZONTAL);
            gdgroupText.horizontalSpan = 1;
            groupTextName.setLayoutData(gdgroupText);
            groupTextName.setEditable(true);
            groupTextName.setEnabled(true);
            // Focus starts in the name field so the user can type a group name straight away.
            groupTextName.setFocus();
            groupTextName.addKeyListener(new KeyAdapter() 
            {
                public void keyReleased (KeyEvent event) 
                {
                    super.keyReleased(event);
                    if (!bPublicSearch && okButton != null)
                    {
                        // Here the untrimmed length is tested, so spaces alone enable OK;
                        // buttonPressed trims the name, and a blank name adds nothing.
                        okButton.setEnabled(groupTextName.getText().length()>0);
                    }
                }
            }
            );
        }
   }
    /**
     * If a public group is selected in the table and resolves to a non-empty id, the name is
     * checked together with that id; otherwise only the name is checked. With no selection,
     * getSelectedPublicGroup returns null, the call inside the try throws, pGId stays null and the
     * plain name check is used.
     */
    public boolean GroupExistCheck (String sName)
    {
    	ImHubTreeMgr treeMgr = BuddyListMgr.getInstance().getImHubTreeMgr();
    	String pGId = null;
	   	try
	   	{
	   		pGId = this.getSelectedPublicGroupId();
	   	}
	   	catch (Exception ex)
	   	{

	   	}
    	if((pGId!= null )&&
    			!(pGId!=null && pGId.trim().length() == 0)){
			
    		// for a resolved public group, check the name against that group id
    		return treeMgr.groupNameExists( sName, this.getSelectedPublicGroupId());
    	} else {
    		return treeMgr.groupNameExists( sName);
    	}
   	}
    
    /**
     * Resolves the selected GroupInfo through GroupUtil with communityId. It returns "" when no
     * Group comes back, and GroupExistCheck treats that like null.
     */
    private String getSelectedPublicGroupId(){
    	GroupInfo groupinfo = getSelectedPublicGroup();
    	Group group = GroupUtil.getGroup(groupinfo.getGroupType(), groupinfo.getId(),
    			communityId);
    	if(group != null){
    		return group.getId();
    	}
    	return "";
    }

    /** Adds buttons to this dialog's button bar.
     * <p> The default implementation of this framework method adds
     * standard ok and cancel buttons using the <code>createButton</code>
     * framework method. Subclasses may override.
     * </p>
     *
     * @param parent
     *            the button bar composite
     */
    protected void createButtonsForButtonBar(Composite parent) 
    {
        okButton = createButton(parent, IDialogConstants.OK_ID, Messages.addgroupOK , true);

        // OK starts disabled; it is enabled by typing a name or by the arrival of search results.
        okButton.setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

    }

    /**
     * Notifies that this dialog's button with the given ID has been pressed.
     * <p>
     * The default behavior is to call <code>setReturnCode</code> to record the
     * button's ID, and <code>close</code> to close this dialog. Subclasses may
     * extend or reimplement.
     * </p>
     *
     * Set the global variable to the selected group text filed and save the
     * buddylist group information
     */
    @Override
    protected void buttonPressed(int buttonId) 
    {
        // In name mode, the three branches are exclusive. No tree selection adds a root group. A
        // tree selection with the checkbox on and a private parent adds a subgroup. A tree
        // selection with the checkbox off adds a root group. A duplicate name shows a message and
        // returns, leaving the dialog open. Otherwise the code falls through to save and close,
        // even when no branch applied.
        if (IDialogConstants.OK_ID == buttonId) 
        {
            String desiredGroupName = groupTextName.getText().trim();
            
            if (!bPublicSearch)
            {
	            // add a new group 
	            if (desiredGroupName != null && desiredGroupName.length() >= 1 && !bUserSelectedGroup) 
	            {
	                if( GroupExistCheck(desiredGroupName) ) 
	                {
	                    MessageDialog.openInformation(this.getShell(), 
	                                                  Messages.addgroup_dialog_messagebox_title1, 
	                                                  Messages.dupGroupName2);
	                    return;
	                }
	                PrivateGroup group = GroupUtil.getNewPrivateGroup();
	                group.setName(desiredGroupName);
	                // prepopulateContact runs before the group is added and announced, so an
	                // override can fill in members first.
	                prepopulateContact(group);
	                BuddyListMgr.getInstance().addRootGroup(group);
	                ImHubUtil.sendGroupAddedEvent(group);
	                throwSuccessDialog(group);
	            } 
	            
	            // add a sub group of the user selected parent 
	            if (desiredGroupName != null && desiredGroupName.length() >= 1 && bUserSelectedGroup && addAsASubgroupButton.getSelection() && parentGroup != null && GroupUtil.isPrivateGroup(parentGroup)) 
	            {
	                // For subgroups, duplicates are checked only among the parent's own subgroups,
	                // not across the whole list.
	                if( parentGroup.containsSubGroup(desiredGroupName) ) 
	                {
	                    MessageDialog.openInformation(this.getShell(), 
	                                                  Messages.addgroup_dialog_messagebox_title1, 
	                                                  Messages.dupGroupName2);
	                    return;
	                }
	                PrivateGroup group = GroupUtil.getNewPrivateGroup();
	                group.setName(desiredGroupName);
	                prepopulateContact(group);
	                parentGroup.addSubGroup(group);
	                ImHubUtil.sendGroupAddedEvent(group);
	                throwSuccessDialog(group);
	            } 
	            
	            // add a root group although a group was selected, as the subgroup option is off
	            if (desiredGroupName != null && desiredGroupName.length() >= 1 && bUserSelectedGroup && !addAsASubgroupButton.getSelection()) 
	            {
	                if( GroupExistCheck(desiredGroupName) ) 
	                {
	                    MessageDialog.openInformation(this.getShell(), 
	                                                  Messages.addgroup_dialog_messagebox_title1, 
	                                                  Messages.dupGroupName2);
	                    return;
	                }
	                PrivateGroup group = GroupUtil.getNewPrivateGroup();
	                group.setName(desiredGroupName);
	                prepopulateContact(group);          
					BuddyListMgr.getInstance().addRootGroup(group);
	                ImHubUtil.sendGroupAddedEvent(group);
	                throwSuccessDialog(group);
	
	            } 
            }
	            
            else
            {
                // add the selected public group, either as a subgroup of the selected parent or as a root group
            	GroupInfo selectedPublicGroup = this.getSelectedPublicGroup();
                // In search mode, OK with no result row selected does nothing and leaves the
                // dialog open.
                if ( selectedPublicGroup == null ) return;
                
            	// A non-null result is a readable reason for refusing the group; it is shown and
            	// the dialog stays open.
            	String groupIneligibilityReason = vaidatePublicGroup(selectedPublicGroup);
            	if (groupIneligibilityReason != null) {
            		MessageDialog.openInformation(this.getShell(), 
                            Messages.addgroup_dialog_messagebox_title1, 
                            groupIneligibilityReason);
            		return;
            	}
            	
                GroupInternal newGroup = GroupUtil.getGroup(selectedPublicGroup.getGroupType(), selectedPublicGroup.getId(),communityId);
                
                // Falls back to the directory display name when no table event or result arrival
                // has filled sPublicGroupName.
                if( sPublicGroupName == null || "".equals(sPublicGroupName.trim()))
                {
                    sPublicGroupName = selectedPublicGroup.getDisplayName();
                }
                // Only groups whose type is "external" take a separate display name, and they are
                // cast to IExternalGroup to set it.
                if(newGroup.getType().compareTo("external") ==0){
                	((IExternalGroup) newGroup).setDisplayName(sPublicGroupName);
                }

                newGroup.setExpanded(true);

                // initialize group name and description                

                newGroup.setName(selectedPublicGroup.getDisplayName());
                newGroup.setDescription(selectedPublicGroup.getDescription());
                // The public group becomes a subgroup only when a tree node was chosen and the
                // checkbox is on. If the parent is then null or not private, nothing is added, but
                // the code still saves and closes.
                if (bUserSelectedGroup && addAsASubgroupButton.getSelection()) 
                    {
                    if( parentGroup != null && GroupUtil.isPrivateGroup(parentGroup)) 
                    {
                        if (parentGroup.containsSubGroup(sPublicGroupName)) 
                        {
                            MessageDialog.openInformation(this.getShell(), 
                                                          Messages.addgroup_dialog_messagebox_title1, 
                                                          Messages.dupGroupName2);
                            return;
                        }

                        parentGroup.addSubGroup(newGroup);
                        ImHubUtil.sendGroupAddedEvent(newGroup);
                        throwSuccessDialog(newGroup);
                    }
                } 
                else 
                {
                    // verify if there are any existing group with the same 
                    // group name
                    if (this.GroupExistCheck(sPublicGroupName)) 
                    {
                        MessageDialog.openInformation(this.getShell(), 
                                                      Messages.addgroup_dialog_messagebox_title1, 
                                                      Messages.dupGroupName2);
                        return;
                    }
                    
                    BuddyListMgr.getInstance().addRootGroup(newGroup);
                    ImHubUtil.sendGroupAddedEvent(newGroup);
                    throwSuccessDialog(newGroup);
                }
            }
            // Reached after any branch that did not return early. It persists the buddy list,
            // forgets the tree choice for the next use, and closes.
            BuddyListMgr.getInstance().saveBuddyList();
            bUserSelectedGroup = false;
            close(); 
        }
                
        if (IDialogConstants.CANCEL_ID == buttonId ) 
        {
            close();
        }
    }

    /**
     * Checks whether a public group may be added according to the configured limitations:
     * the maximum public group size, the excluded group names and the contact list size limit.
     * @param selectedPublicGroup 
     * @return the reason the group cannot be added, or null if it can be added
     */
	private String vaidatePublicGroup(GroupInfo selectedPublicGroup) {
		// A size of -1 or below counts as unknown and refuses the group. The first failing check
		// wins, since each later check runs only while message is still null.
		String message = null;
		if ( selectedPublicGroup instanceof GroupInfo2 && 
			 ImHub.getDefault().limitPublicGroupSubscriptions() && 
			 !ImHub.getDefault().limitPublicGroupSubscriptionsAddGroupExemption() ) {
			
			// Size limits apply in the default community, and in other communities only when
			// secondary limits are switched on. A max size of 0 or less turns this check off.
			if (CommunityUtil.isDefaultCommunity(communityId) || ImHub.getDefault().limitSecondaryPublicGroupSubscriptions()) {
				int maxSize2subscribe = ImHub.getDefault().getMaxPublicGroupSize();
				if(maxSize2subscribe > 0){	
					// addGroupSize obtains the group's member count and stores it on the
					// GroupInfo2, where getSize reads it.
					SubscribableGroupSizeGetterFactory.getPublicGroupSizeGetter(communityId).addGroupSize(communityId, (GroupInfo2)selectedPublicGroup);
					
					int groupSize = ((GroupInfo2)selectedPublicGroup).getSize();
					if(groupSize > -1 ){
						// For example, with a maximum of 500 and a group of 620, the message is
						// bound with the name, 620 and 500.
						if (groupSize > maxSize2subscribe){
							message = NLS.bind(Messages.pubGroupCannotBeAddedExceedsGroupSizeLimit, 
									new Object[]{selectedPublicGroup.getDisplayName(),groupSize,maxSize2subscribe});
						}	
					} else {
						message = NLS.bind(Messages.pubGroupCannotBeAddedSizeUnknown, selectedPublicGroup.getDisplayName());
					}				
				}
			}

			if (message == null && ImHub.getDefault().getExcludedPublicGroupNames().contains(selectedPublicGroup.getDisplayName())){
				if (CommunityUtil.isDefaultCommunity(communityId) || ImHub.getDefault().limitSecondaryPublicGroupSubscriptions()) {
					 message =  NLS.bind(Messages.pubGroupCannotBeAddedExcluded,selectedPublicGroup.getDisplayName());
				}
			}
			
			// The same size is also tested against the overall contact list limit. The outer
			// instanceof test guarantees the GroupInfo2 cast.
			if (message == null && BuddyListSizeHelper.getInstance().limitContactListSize()) {
				if (CommunityUtil.isDefaultCommunity(communityId) || ImHub.getDefault().limitSecondaryPublicGroupSubscriptions()) {	
					SubscribableGroupSizeGetterFactory.getPublicGroupSizeGetter(communityId).addGroupSize(communityId, (GroupInfo2)selectedPublicGroup);
					int groupSize = ((GroupInfo2)selectedPublicGroup).getSize();
					if(groupSize > -1 ){
						int overall = BuddyListSizeHelper.getInstance().getTotalContactListSize();
						int limit = BuddyListSizeHelper.getInstance().getContactListSizeLimit();
						// For example, 1800 existing contacts plus a group of 250 makes 2050,
						// which exceeds a limit of 2000, so the group is refused.
						if (groupSize + overall > limit){
							message = NLS.bind(Messages.pubGroupCannotBeAddedExceedsContactSizeLimit, 
									new Object[]{selectedPublicGroup.getDisplayName(),groupSize,limit});
						}	
					} else {
						message = NLS.bind(Messages.pubGroupCannotBeAddedSizeUnknown, selectedPublicGroup.getDisplayName());
					}
				}
			}
			
		}
		return message;
	}

    

	@Override
	protected void configureShell(Shell newShell) 
    {
        super.configureShell(newShell);
        newShell.setText( Messages.addgroup_dialog_title);
        
        // Uses the application's shell images when there are any, and registers a dispose listener
        // built from them on the shell.
        Image[] icons = ImHub.getDefault().getShellImages();
        if (icons != null) {
           newShell.setImages(icons);
           newShell.addDisposeListener(new SwtUtils.ResourceDisposer(icons));
        }
    }

    @Override
    protected void setShellStyle(int newShellStyle) {
        super.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
    }

    /**
     * Hook called with each new private group before it is added and announced. This
     * implementation leaves the group empty.
     */
    protected void prepopulateContact(final PrivateGroup group) 
    {
        //Do nothing
    }
    
    /**
     * Appends each root-level child of the buddy list tree, assuming every one is a GroupNode.
     * iCount always equals the list size, so the adds keep tree order.
     */
    private void findBuddyListGroups() 
    {
        int iCount = 0;
        Node[] buddyListGroupsNodeArry = BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode().getChildren();

        for (Node node : buddyListGroupsNodeArry) 
        {
            existingGroupNodesList.add(iCount, (GroupNode)node);
            iCount++;
        }
    }
    
    /**
     * Searches each top-level tree item's subtree for parentGroup. On the first match, it expands
     * the whole tree and selects that node. The selection notifies the tree's selection listener,
     * so bUserSelectedGroup becomes true and parentGroup is set from the node.
     */
    private void preSelectGroup(final TreeViewer groupViewer)
    {
        if (parentGroup != null)
        {          
            TreeItem[] treeItemList = groupViewer.getTree().getItems();
            GroupNode selectedGroupNode = null;
            for (TreeItem eachTreeItem : treeItemList) 
            {
                selectedGroupNode = getSelectedGroup(parentGroup, (GroupNode) eachTreeItem.getData());
                if (selectedGroupNode != null)
                {
                    groupViewer.expandAll();
                    groupViewer.setSelection(new StructuredSelection(selectedGroupNode));
                    return;
                }
            }       
        }
    }
    
    /**
     * Depth-first search that compares groups with equals. Children that are not GroupNodes are
     * skipped, and the scan of siblings stops as soon as a match is found.
     */
    private GroupNode getSelectedGroup(Group group, GroupNode node)
    {
        GroupNode resultNode = null;
        
        if ( group.equals( node.getGroup()))
        {
            resultNode = node;
        }
        else 
        {
            if (node.hasChildren())
            {
                Node[] childrenOfNodeList =  node.getChildren();
                int i = 0;
                while (i < childrenOfNodeList.length && resultNode == null) 
                {
                    if (childrenOfNodeList[i] instanceof GroupNode)
                    {
                        GroupNode foundGroupNode = getSelectedGroup(group, (GroupNode) childrenOfNodeList[i]);
                        if (foundGroupNode != null)
                        {
                            resultNode = foundGroupNode;                        
                        }
                    }
                    i++;
                }
            }
        }       
        
        return resultNode;
    }	
	
	
    /**
     * Collect all communities and tell whether any of them is logged in
     */
    
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean processCommunities() 
	{
		// Communities from every provider are flattened into one index space, and null entries are
		// skipped without using up an index. Listeners are added even when nothing is logged in;
		// the cancel path reaches close, which removes them.
		boolean b_has_communities_logged_in = false;
		int ndxCommunity = 0;
		try
		{
		
			CommunityServiceInternal cs = (CommunityServiceInternal)ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
			Iterator itcommunityProviders = cs.getCommunityProviders().iterator();
			while (itcommunityProviders.hasNext())
			{
	        	ICommunityProvider providerInternal = (ICommunityProvider) itcommunityProviders.next();
	        	List<CommunityInternal> communities = (List<CommunityInternal>) (List) providerInternal.getCommunities();
	        	for (CommunityInternal eachCommunity :communities){
	        		if( eachCommunity != null ){
	        			allCommunitiesFlatList.add(ndxCommunity, eachCommunity);
	        			String sCommName = eachCommunity.getAlias();
	        			allCommunitiesNameList.add(ndxCommunity, sCommName);
	        			//register a login listener for each community
	        			CommunityListenerAdapter commuinityListener = new CommunityListenerAdapter()
	        			{
	        				// Login changes matter only while the search pane is showing. The
	        				// refresh is posted to the display thread because searchCommunityCheck
	        				// touches widgets.
	        				public void handleCommunityLoginEvent(final CommunityLoginEvent communityLoginEvent)
	        				{
	        					if (bPublicSearch){
	        						Display.getDefault().asyncExec(
	    			                        new Runnable() {
	    			                            public void run() 
	    			                            {
	    						        					searchCommunityCheck();
	    			                            }
	    			                        });	
	        					}    					
	        				}
	        			};
	        			
	        			commuinityListenersList.add( new CommuityListenerPair(
	        					eachCommunity,commuinityListener));
	        			eachCommunity.addListener( commuinityListener);
	        			if( eachCommunity != null && eachCommunity.isLoggedIn()){
	        				b_has_communities_logged_in = true;
	        			}
	        			++ndxCommunity;
	        		}
	        	} 
	        } 		
		} catch (ServiceException sve){
			// the community service is unavailable: report no community logged in
		}
		return b_has_communities_logged_in;
	}
	
	/**
	 * Pairs a community with the listener added to it, for removal in close.
	 */
	class CommuityListenerPair 
	{
		private final CommunityListener _listener;
		private final CommunityInternal _community;
		public CommuityListenerPair(CommunityInternal community,
				CommunityListener listener) 
		{
			this._community = community;
			this._listener = listener;
		}
		public CommunityListener getListener()
		{
			return this._listener;
		}
		public CommunityInternal getCommunity() 
		{
			return this._community;
		}
	}
	
    /**
     * Uses the community selected in the combo, or index 0, and records its id for later
     * resolution. With a session, it clears the table, disables OK and shows a wait cursor before
     * scheduling the lookup. SearchResultsJob, or LookupJob's error path, restores the cursor.
     * Without a session, the error names the community host.
     */
    private void searchGroups( String group ) 
    {
        CommunityInternal communityInternal = allCommunitiesFlatList.get(nSelectedCommunity);
        if(communityInternal !=null ){
	        communityId = communityInternal.getId();

	        RtcSession rtcSession = communityInternal.getRtcSession();
	        if ( rtcSession != null ) 
	        {
	        	searchViewer.setInput(  null );
	            if ( okButton != null )
	            	okButton.setEnabled( false );
	            this.container.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
	            LookupJob lookupJob = new LookupJob( communityInternal, rtcSession, group );
	            lookupJob.schedule();
	        } 
	        else 
	        {
	            MessageDialog.openError( this.getShell(), 
	                                     Messages.addgroup_dialog_messagebox_title1,
	                                     Messages.addgroup_dialog_messagebox_message2 + communityInternal.getHost() );
	        }
        }
    }
    
    /**
     * Runs one directory lookup on a worker thread. Despite its name, _groupId holds the text
     * typed into the search field.
     */
    class LookupJob extends Job 
    {
        private final RtcSession _session;
        private final CommunityInternal _community;
        private final String _groupId;
        
        public LookupJob(final CommunityInternal community, final RtcSession session, final String group) 
        {
            super("Group search Job");
            this._community = community;
            this._session = session;
            this._groupId = group;
        }
        
		/**
		 * Returns a new LookupAdapter, which run resets before attaching it to the lookup.
		 */
		private LookupAdapter getLookupAdapter(){
			LookupAdapter lookupAdapter = null;
			if (ImHub.getDefault().limitPublicGroupSubscriptions()){
				lookupAdapter = new LookupAdapter();
			} else {
				lookupAdapter =  new LookupAdapter();
			}
			return lookupAdapter;
		}
        
        protected IStatus run(final IProgressMonitor monitor) 
        {
        	DirectoryServiceFactory directoryServiceFactory = (DirectoryServiceFactory) _community
					.getService(DirectoryServiceFactory.SERVICE_TYPE);

	        // A community with no DirectoryServiceFactory is handled like one with no directory
	        // service, and goes to the error branch below.
	        DirectoryService service = directoryServiceFactory == null ? null : directoryServiceFactory.getDirectoryService(_session);
	        if ( service != null ) {
            
            LookupAdapter lookupAdapter = getLookupAdapter();
            lookupAdapter.reset();
            // The lookup listener is attached before lookup is called, so no result can arrive
            // before the adapter is listening.
            Lookup groupLookup = service.createGroupLookup(false,true);
            groupLookup.addLookupListener(lookupAdapter);
            groupLookup.lookup(_groupId);
            

            int i = 0;         
            // Waits on the adapter's monitor for up to getWaitTimeout per round. The wait ends on
            // a result, on disposal of the dialog area, or when i++ > 10 is true, which happens on
            // the twelfth timed wait. An interrupt is logged and the loop continues.
            while (!lookupAdapter.resultAvailable()) {
                synchronized (lookupAdapter) {
                    try {
                        lookupAdapter.wait(lookupAdapter.getWaitTimeout());
                        if (lookupAdapter.resultAvailable()) {
                            break;
                        }
                        
                        if (container.isDisposed()) {
                            break;
                        }
                        
						// Give up on the search after a limited number of waits
                        if (i++ > 10) {		
                            break;
                        }
                    } catch (InterruptedException ie) {
                    	logger.log(Level.FINE, LogMessages.AddGroupDialog_3,ie);
                    }
                }
            }
            
            // The error code is read before the listener is removed and is passed along, so that
            // an empty result can be explained.
            int errorcode = groupLookup.getError();
            groupLookup.removeLookupListener(lookupAdapter);
            
            // Results are posted only while the parent shell is alive. A null GroupInfo array also
            // gets posted and is reported as an error there.
            if( !(AddGroupDialog.this.addGroupShell.isDisposed())) 
            {
                GroupInfo[] users = lookupAdapter.getGroupInfos();
                SearchResultsJob searchResultsJob = new SearchResultsJob( users, errorcode );
                searchResultsJob.schedule();
            }
        }else{
			// syncExec shows the error on the display thread and restores the normal cursor that
			// searchGroups replaced.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(
							AddGroupDialog.this.getShell(),
							Messages.addWindowTitle,
							Messages.addcontact_dialog_no_dir_service);

					AddGroupDialog.this.container.setCursor(Display
							.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
				}
			});
		}
            
            return Status.OK_STATUS;
        }        
    }
    
    /**
     * Receives the lookup's results on the UI thread and either fills the table or reports why
     * nothing can be shown.
     */
    class SearchResultsJob extends UIJob
    {
        private final GroupInfo[] _users;
        private final int _error;
        
        public SearchResultsJob( final GroupInfo[] groups, final int errorcode ) 
        {
        	super("Search Results Job");
            this._users = groups;
            this._error = errorcode;
        }

        public IStatus runInUIThread(IProgressMonitor monitor) 
        {
           // The dialog may have closed while the lookup ran; in that case nothing is touched and
           // the job is cancelled.
           if( AddGroupDialog.this.container.isDisposed() )
                return Status.CANCEL_STATUS;
            
            AddGroupDialog.this.container.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
            
            // A null result means the lookup failed. Two specific error codes get their own
            // messages, and any other code names the search text, with its mnemonics escaped, in
            // the message.
            if (_users == null) 
            {
                String[] buttons = new String[1];
                buttons[0] = IDialogConstants.OK_LABEL;
                
                Image icon = ImageCache.getImage("/images/ST_Logo_new_16x16.png");
        
                if ( _error == -2147287040)
                {
                    MessageDialog messageDialog = new MessageDialog( addGroupShell, Messages.addgroup_dialog_messagebox_title1, icon, Messages.addgroup_dialog_messagebox_message1, MessageDialog.ERROR, buttons, 1 );
                    messageDialog.open();
                }
                else if ( _error == -2147221504 )
                {	
                	MessageDialog messageDialog = new MessageDialog( addGroupShell, Messages.addgroup_dialog_messagebox_title1, icon, Messages.addgroup_dialog_messagebox_message9, MessageDialog.ERROR, buttons, 1 );
                    messageDialog.open();
                }
                else 
                {
                    String msg = NLS.bind( Messages.errorFindUser, AddUtil.escapeMnemonics( usernameText.getText() ));
                    MessageDialog messageDialog = new MessageDialog( addGroupShell, Messages.addgroup_dialog_messagebox_title1, icon, msg, MessageDialog.ERROR, buttons, 1 );
                    messageDialog.open();
                }
               
                // need to set the focus to the search field so the user can try again
                usernameText.setFocus();
            }
            else if( (_users.length > 0) && (_users.length < 500) )
            {
                AddGroupDialog.this.searchViewer.setInput(_users);
                AddGroupDialog.this.searchTable.select(0);
                AddGroupDialog.this.sPublicGroupName = _users[0].getDisplayName();
                if (AddGroupDialog.this.okButton != null){
                	AddGroupDialog.this.okButton.setEnabled(true);
                }
            }
            else 
            {
                // An empty result or 500 or more groups shows the same message as the second error
                // code, and focus goes back to the search field.
                MessageDialog.openError( addGroupShell, Messages.addgroup_dialog_messagebox_title1, Messages.addgroup_dialog_messagebox_message9);
                
                // need to set the focus to the search field so the user can try again
                usernameText.setFocus();
            }
            
            return Status.OK_STATUS;
        }
    }
    
	/**
	 * Get the selected Public group in the search results table
	 * @return currently selected group information
	 */

    
	private GroupInfo getSelectedPublicGroup() 
	{
		if( this.searchViewer.getSelection() != null )
		{
			final IStructuredSelection selection = (IStructuredSelection) this.searchViewer.getSelection();
			final Object selectedObject = selection.getFirstElement();
			if ( selectedObject instanceof GroupInfo ) 
			{
				return( (GroupInfo)selectedObject );
			}
		}
		return null;
	}

	/**
	 * Must be called before open; it only affects the controls when they are created.
	 */
	public void setAddSubGroupOnOpen(){
		bSetSubGroup = true;
	}
    
	/**
	 * Removes the elements held in model from the results viewer and clears model, so the next
	 * search starts with no previous elements.
	 */
	protected void cleanup() {
	    	for(int i = (searchViewer.getTable().getItemCount()-1); i >= 0; --i)
	        {
	            searchViewer.getElementAt(i);
	        }
	        searchViewer.remove(model);
	        model = null;
	    }
	
	/**
	 * Shown only while the preference is true. If the preference is editable, a "do not show
	 * again" toggle is offered, and ticking it stores false and saves the preferences. If it is
	 * locked, a plain information message is shown.
	 */
	private void throwSuccessDialog(Group group){
		if (ImHub.getDefault().getPrefAsBoolean(PREF_SHOW_ADD_GROUP_SUCCESS)){
	         String msg = NLS.bind(Messages.addgroup_dialog_messagebox_message7, AddUtil.escapeMnemonics(group.getName()));
	         if (ImHub.getDefault().isEditable(PREF_SHOW_ADD_GROUP_SUCCESS)){
		         MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(this.getShell(),Messages.addgroup_dialog_messagebox_message4,msg, 
		            		Messages.do_not_show_again, false, null, null);
		        if (dialog.getToggleState()){
		         	//store toggle state
		         	ImHub.getDefault().getPreferenceStore().setValue(PREF_SHOW_ADD_GROUP_SUCCESS, false);
		         	ImHub.getDefault().savePluginPreferences();
		         }
	         } else {
	        	 MessageDialog.openInformation(this.getShell(),Messages.addgroup_dialog_messagebox_message4,msg);
	         }
		}
	}


	@Override
	public boolean close(){
		for (CommuityListenerPair eachListener: commuinityListenersList){
			//deregister the listener
			eachListener.getCommunity().removeListener( eachListener.getListener());
		}
		return super.close();
	}
	

}
