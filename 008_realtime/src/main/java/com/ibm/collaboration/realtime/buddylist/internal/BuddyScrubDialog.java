/*
 * Builds a modal dialog for pruning the contact list. The constructor walks the contact tree,
 * skipping public groups, and collects every partner node into pNodes, which is the table's input.
 * Remove Selected moves checked rows from pNodes into removedBuddies and only changes the table.
 * Finish schedules DeleteBuddiesJob and closes the dialog; the job then removes each collected
 * node from its private group and the people service, and saves the list. The sorter getters share
 * per-column direction flags with the table headers and the View menu, so each call flips that
 * column's direction.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeViewSorter;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.icu.text.DateFormat;

import java.util.ArrayList;
import java.util.Date;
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
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/*
 * Dialog to select and remove contacts from the contact list
 *
 */
public class BuddyScrubDialog extends Dialog 
{
    /**
     * Used only when removing a single contact fails, and only at FINE level.
     */
    private static final Logger logger = Logger.getLogger(BuddyScrubDialog.class.getPackage().getName());
    /**
     * Custom button id passed to createButton and matched in buttonPressed, so it must not collide
     * with the IDialogConstants ids used in this dialog.
     */
    private static final int REMOVE_SELECTED = 225;
    /**
     * Short date format used for the last chat column text.
     */
    private final DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Table input. It starts with every collected node and is replaced by a smaller array on each
     * removal, so it always matches the rows still shown.
     */
    private PartnerNode[] pNodes;
    private TableViewer buddiesTableViewer;
    private final PartnerNodeContentProvider contentProvider = new PartnerNodeContentProvider();
    private final PartnerNodeLabelProvider labelProvider = new PartnerNodeLabelProvider();
    private Person[] selectedPersons;
    private Person[] unSelectedPersons;
    /**
     * Six sorters are created lazily and cached. Each reverse variant is the same sorter kind with
     * setReverse(true).
     */
    private PartnerNodeViewSorter lastChatSorter;
    private PartnerNodeViewSorter lastChatSorterReverse;
    private PartnerNodeViewSorter displayNameSorter;
    private PartnerNodeViewSorter displayNameSorterReverse;
    private PartnerNodeViewSorter groupNameSorter;
    private PartnerNodeViewSorter groupNameSorterReverse;
    /**
     * Per-column toggles. False means the next getter call returns the ascending sorter; every
     * call inverts the flag.
     */
    private boolean isLastChatReverse;
    private boolean isDisplayNameReverse;
    private boolean isGroupNameReverse;
    /**
     * Kept as a field so buttonPressed can rewrite it after rows are removed.
     */
    private Label sizeAfterLbl;
    private Button selNeverChatBtn;
    private Button finishBtn;
    /**
     * Stays null until the first removal; DeleteBuddiesJob treats null as nothing to delete.
     */
    private ArrayList<PartnerNode> removedBuddies;
    /**
     * Column references are kept so the sorter getters can mark the table's sort column.
     */
    private TableColumn lastChatCol;
    private TableColumn displayNameCol;
    private TableColumn groupNameCol;
    
	/**
	 * Construct the dialog
	 * @param parentShell - the parent shell
	 */
	public BuddyScrubDialog( Shell parentShell )
	{
		super( parentShell );
		List<PartnerNode> nodes = new ArrayList<PartnerNode>();
		// Collects from every root group. A person listed in several private groups yields one
		// node per group, so they appear as several rows.
		for ( GroupNode group : BuddyListMgr.getInstance().getImHubTreeMgr().getRootGroups() )
		{
			collectPartnerNodes( group, nodes );
		}
		pNodes = nodes.toArray( new PartnerNode[nodes.size()] );
    	// Modal and resizable; the default orientation is OR'ed in so mirrored locales keep their
    	// layout.
    	int shellStyle =  SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE;
    	shellStyle = shellStyle | getDefaultOrientation();
    	setShellStyle(shellStyle);
	}
	
	
    @Override
    protected void configureShell(Shell newShell)
    {
    	super.configureShell(newShell);
    	newShell.setText(Messages.cleanContactList);
    	newShell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite dialogArea = new Composite(parent, SWT.NONE);
        dialogArea.setBackground(parent.getBackground());
    	
        dialogArea.setLayout(new GridLayout(1, false));
        GridData gdDialogArea = new GridData(GridData.FILL_BOTH);
        dialogArea.setLayoutData(gdDialogArea);
        
        Composite topComposite = new Composite(dialogArea, SWT.NONE);
        topComposite.setLayout( new FormLayout() );
        topComposite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        
        Label instructionsLbl = new Label( topComposite, SWT.WRAP );
        instructionsLbl.setText( Messages.selectContactsToRemove );
        
         // create a table viewer
        Table buddiesTable = this.createTable( topComposite );
        // The table was created with SWT.CHECK, and later code reads and sets checked state
        // straight from its TableItems rather than through the viewer.
        buddiesTableViewer = new CheckboxTableViewer( buddiesTable ); 
        buddiesTableViewer.setContentProvider(contentProvider);
        buddiesTableViewer.setLabelProvider(labelProvider);
        // The content provider hands this array back unchanged, so rows are exactly the entries of
        // pNodes.
        buddiesTableViewer.setInput(pNodes);
        // This call also flips isLastChatReverse: starting from false it returns the ascending
        // sorter and sets the flag to true. A later click on the last chat header therefore sorts
        // descending.
        buddiesTableViewer.setSorter( this.getLastChatSorter() );
        buddiesTable.setSelection(0);
        
        Label contactListSizeLimitLbl = null;
        // -1 means the list size is not limited, and the limit label is then not created.
        final int CONTACT_LIST_LIMIT = this.getContactListSizeLimit();
        if( -1 != CONTACT_LIST_LIMIT )
        {
        	contactListSizeLimitLbl = new Label( topComposite, SWT.NONE );
        	contactListSizeLimitLbl.setText( Messages.contactListSizeLimit + " " + CONTACT_LIST_LIMIT ); 
        }
        Label currentSizeLbl = new Label( topComposite, SWT.NONE );
        // The wording depends on the public-subscription setting. The number is pNodes.length
        // either way, which excludes contacts under public groups.
        if( ImHub.getDefault().limitPublicGroupSubscriptions() )
        {
        	currentSizeLbl.setText( Messages.privateContactsCount + " " + pNodes.length );
        }
        else
        {
        	currentSizeLbl.setText( Messages.currentListSize + " " + pNodes.length );
        }
        // Starts equal to the current size and is rewritten after each successful Remove Selected.
        sizeAfterLbl = new Label( topComposite, SWT.NONE );
        if( ImHub.getDefault().limitPublicGroupSubscriptions() )
        {
        	sizeAfterLbl.setText( Messages.privateContactsCountAfterChanges + " " + pNodes.length );
        }
        else
        {
        	sizeAfterLbl.setText( Messages.listSizeWithChanges + " " + pNodes.length );
        }
        Label notRemovedYetLbl = new Label( topComposite, SWT.WRAP );
        notRemovedYetLbl.setText( Messages.contactsNotPurgedUntilFinish );
       
        selNeverChatBtn = new Button( topComposite, SWT.CHECK );
        selNeverChatBtn.setText( Messages.selectAllNeverChat );
        selNeverChatBtn.addSelectionListener( new SelectionAdapter(){
        	@Override
        	public void widgetSelected(SelectionEvent e) 
        	{
        		// The new check state is passed on, so unchecking clears the never-chatted rows
        		// again.
        		final boolean CHHECKED = ((Button)e.getSource()).getSelection();
        		selectAllNeverChat( CHHECKED );
        	}
        });
        
        // layout the controls
        FormData fd;
                
        // The layout is chained upward from the bottom. The notice is pinned to the dialog bottom,
        // then the size-after label, the current size label, the optional limit label and the
        // check box each sit above the previous control. The table fills the space between the
        // instructions and the check box.
        fd = new FormData();
        fd.top = new FormAttachment( 0, 10 );
        fd.left = new FormAttachment( 0, 20 );
        fd.right = new FormAttachment( 100, -12 );
        instructionsLbl.setLayoutData( fd );
        
        // size for this table will be controlled by the parent dialog
        // when the user resizes
        fd = new FormData();
        fd.top = new FormAttachment( instructionsLbl, 10 );
        fd.left = new FormAttachment( instructionsLbl, 0, SWT.LEFT );
        fd.right = new FormAttachment( 100, -20 );
        fd.bottom = new FormAttachment( selNeverChatBtn, -5 );
        // Only a preferred starting height; the top and bottom attachments stretch the table when
        // the dialog is resized.
        fd.height = 400;
        buddiesTable.setLayoutData( fd );
        
        // Chooses the topmost size label so the check box sits above whichever labels exist.
        Label lastLbl = currentSizeLbl;
        if( null != contactListSizeLimitLbl )
        {
        	lastLbl = contactListSizeLimitLbl;
        }
        
        fd = new FormData();
        fd.left = new FormAttachment( instructionsLbl, 0, SWT.LEFT );
        fd.bottom = new FormAttachment( lastLbl, -10 );
        selNeverChatBtn.setLayoutData( fd );
              
        if( null != contactListSizeLimitLbl )
        {
        	fd = new FormData();
        	fd.left = new FormAttachment( instructionsLbl, 0, SWT.LEFT );
        	fd.bottom = new FormAttachment( currentSizeLbl, -3 );
        	contactListSizeLimitLbl.setLayoutData( fd );
        }
        
        fd = new FormData();
        fd.left = new FormAttachment( instructionsLbl, 0, SWT.LEFT );
        fd.bottom = new FormAttachment( sizeAfterLbl, -3 );
        currentSizeLbl.setLayoutData( fd );
        
        
        fd = new FormData();
        fd.left = new FormAttachment( instructionsLbl, 0, SWT.LEFT );
        fd.bottom = new FormAttachment( notRemovedYetLbl, -15 );
        sizeAfterLbl.setLayoutData( fd );
        
        fd = new FormData();
        fd.left = new FormAttachment( instructionsLbl, 0, SWT.LEFT );
        fd.right = new FormAttachment( 100, -20 );
        fd.bottom = new FormAttachment( 100, -10 );
        notRemovedYetLbl.setLayoutData( fd );
        
        return dialogArea;
    }
    
    
    /**
     * Builds a View menu bar as a side effect, because the shell exists by the time its initial
     * location is computed. The menu items reuse the same toggling sorter getters as the column
     * headers, so a menu choice also flips that column's next direction.
     */
    @Override
    protected Point getInitialLocation(Point initialSize)
    {
    	final Shell SHELL = this.getShell();
    	Menu bar = new Menu(SHELL, SWT.BAR);
    	SHELL.setMenuBar(bar);
    	MenuItem viewItem = new MenuItem(bar, SWT.CASCADE);
    	viewItem.setText(Messages.viewMenuItem);
    	Menu viewMenu = new Menu(viewItem);
    	viewItem.setMenu(viewMenu);
    	MenuItem lastChatItem = new MenuItem(viewMenu, SWT.PUSH);
    	lastChatItem.setText(Messages.sortByLastChat);
    	lastChatItem.addSelectionListener( new SelectionAdapter(){
    		@Override
    		public void widgetSelected(SelectionEvent e)
    		{
    			buddiesTableViewer.setSorter( getLastChatSorter() );
    		}
    	});
    	MenuItem displayNameItem = new MenuItem(viewMenu, SWT.PUSH);
    	displayNameItem.setText(Messages.sortByContactName);
    	displayNameItem.addSelectionListener( new SelectionAdapter(){
    		@Override
    		public void widgetSelected( SelectionEvent e )
    		{
    			buddiesTableViewer.setSorter( getDisplayNameSorter() );
    		}
    	});
    	MenuItem groupNameItem = new MenuItem(viewMenu, SWT.PUSH);
    	groupNameItem.setText(Messages.sortByGroupName);
    	groupNameItem.addSelectionListener( new SelectionAdapter(){
    		@Override
    		public void widgetSelected( SelectionEvent e )
    		{
    			buddiesTableViewer.setSorter( getGroupNameSorter() );
    		}
    	});
        return super.getInitialLocation(initialSize);
    }
    
    
	/**
	 * Column indices are fixed here and relied on by the label provider: 0 is the check box, 1
	 * last chat, 2 contact name, 3 group name.
	 */
	private Table createTable(Composite parent) 
	{
		// create the table
		Table table = new Table( parent, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | 
				                 SWT.V_SCROLL );
		
		table.setHeaderVisible( true );

		// create the columns to be added to the table
		TableColumn cbCol = new TableColumn( table, SWT.NONE );
		// Holds only the check box; the label provider returns null text for index 0.
		cbCol.setWidth(25);
		this.lastChatCol = new TableColumn( table, SWT.NONE );
		lastChatCol.setWidth( 100 );
		lastChatCol.setText( Messages.lastChat );
		// Clicking a header alternates between ascending and descending, because the getter flips
		// that column's flag on each call.
		lastChatCol.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				buddiesTableViewer.setSorter( getLastChatSorter() );
				buddiesTableViewer.refresh( true, true );
			}
		} );

		this.displayNameCol = new TableColumn( table, SWT.NONE );
		displayNameCol.setWidth( 150 );
		displayNameCol.setText( Messages.contactName );
		displayNameCol.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) 
			{
				buddiesTableViewer.setSorter( getDisplayNameSorter() );
				buddiesTableViewer.refresh( true, true );
			}
		} );

		this.groupNameCol = new TableColumn( table, SWT.NONE );
		groupNameCol.setWidth( 100 );
		groupNameCol.setText( Messages.groupName2 );
		groupNameCol.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				buddiesTableViewer.setSorter( getGroupNameSorter() );
				buddiesTableViewer.refresh( true, true );
			}
		});
		return table;
	}
    
    
    // return the contact list size limit or -1 if not limited
    private int getContactListSizeLimit() 
    {
    	int contactListSizeLimit = -1;
    	// Limit contact list size 
    	final BuddyListSizeHelper BUDDY_LIST_SIZER = BuddyListSizeHelper.getInstance();
    	if( BUDDY_LIST_SIZER.limitContactListSize() )
    	{
    		contactListSizeLimit = BUDDY_LIST_SIZER.getContactListSizeLimit();
    	}
        return contactListSizeLimit;
    }
    
    
    /**
     * Also marks the last chat column as the table's sort column with an up or down arrow. Each
     * call alternates: the first returns the ascending sorter, the next returns the reverse one,
     * and so on.
     */
    private PartnerNodeViewSorter getLastChatSorter()
    {
		PartnerNodeViewSorter retVal = null;
		final Table TABLE = buddiesTableViewer.getTable();
		TABLE.setSortColumn( lastChatCol );
		if( !isLastChatReverse )
		{
	        retVal = this.doGetLastChatSorter();
			TABLE.setSortDirection( SWT.UP );
		}
		else
		{
			retVal = this.getLastChatSorterReverse();
			TABLE.setSortDirection( SWT.DOWN );
		}
		isLastChatReverse = !isLastChatReverse;
		return retVal;
    }
    
    
    /**
     * Same toggling as getLastChatSorter, using the contact name column and its own flag.
     */
    private PartnerNodeViewSorter getDisplayNameSorter()
    {
		PartnerNodeViewSorter retVal = null;
		final Table TABLE = buddiesTableViewer.getTable();
		TABLE.setSortColumn( this.displayNameCol );
		if( !isDisplayNameReverse )
		{
	        retVal = this.doGetDisplayNameSorter();
			TABLE.setSortDirection( SWT.UP );
		}
		else
		{
			retVal = this.getDisplayNameSorterReverse();
			TABLE.setSortDirection( SWT.DOWN );
		}
		isDisplayNameReverse = !isDisplayNameReverse;
		return retVal;
    }
    
    
    /**
     * Same toggling as getLastChatSorter, using the group name column and its own flag.
     */
    private PartnerNodeViewSorter getGroupNameSorter()
    {
		PartnerNodeViewSorter retVal = null;
		final Table TABLE = buddiesTableViewer.getTable();
		TABLE.setSortColumn( this.groupNameCol );
		if( !isGroupNameReverse )
		{
	        retVal = this.doGetGroupNameSorter();
			TABLE.setSortDirection( SWT.UP );
		}
		else
		{
			retVal = this.getGroupNameSorterReverse();
			TABLE.setSortDirection( SWT.DOWN );
		}
		isGroupNameReverse = !isGroupNameReverse;
		return retVal;
    }
    
    
    /**
     * Created once and reused, so repeated sorting does not allocate new sorters.
     */
    private PartnerNodeViewSorter doGetLastChatSorter()
    {
    	if( null == lastChatSorter )
    	{
    		lastChatSorter = new PartnerNodeViewSorter( 2 );
    	}
    	return lastChatSorter;
    }
    
    
    private PartnerNodeViewSorter getLastChatSorterReverse()
    {
    	if( null == lastChatSorterReverse )
    	{
    		lastChatSorterReverse = new PartnerNodeViewSorter( 2 );
    		lastChatSorterReverse.setReverse( true );
    	}
    	return lastChatSorterReverse;
    }
    
    
    private PartnerNodeViewSorter doGetDisplayNameSorter()
    {
    	if( null == displayNameSorter )
    	{
    		displayNameSorter = new PartnerNodeViewSorter( 1 );
    	}
    	return displayNameSorter;
    }
    
    
    private PartnerNodeViewSorter getDisplayNameSorterReverse()
    {
    	if( null == displayNameSorterReverse )
    	{
    		displayNameSorterReverse = new PartnerNodeViewSorter( 1 );
    		displayNameSorterReverse.setReverse( true );
    	}
    	return displayNameSorterReverse;
    }
    
    
    private PartnerNodeViewSorter doGetGroupNameSorter()
    {
    	if( null == groupNameSorter )
    	{
    		groupNameSorter = new PartnerNodeViewSorter( 3 );
    	}
    	return groupNameSorter;
    }
    
    
    private PartnerNodeViewSorter getGroupNameSorterReverse()
    {
    	if( null == groupNameSorterReverse )
    	{
    		groupNameSorterReverse = new PartnerNodeViewSorter( 3 );
    		groupNameSorterReverse.setReverse( true );
    	}
    	return groupNameSorterReverse;
    }
    
    
    /**
     * Lays out a bordered bar holding Select All, Deselect All, Remove Selected, Finish and
     * Cancel.
     */
    @Override
    protected Control createButtonBar(Composite parent)
    {
        Composite buttonBar = new Composite(parent, SWT.BORDER);
        GridLayout layout = new GridLayout(4, false);
        layout.marginWidth = convertHorizontalDLUsToPixels(2);
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        buttonBar.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        buttonBar.setLayoutData(data);
        buttonBar.setFont(parent.getFont());
        createButton( buttonBar, IDialogConstants.SELECT_ALL_ID, Messages.selectAll, true );
        createButton( buttonBar, IDialogConstants.DESELECT_ALL_ID, Messages.deSelectAll, false );
        createButton( buttonBar, REMOVE_SELECTED, Messages.removeSelected, false );
        finishBtn = createButton( buttonBar, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL, false );
        // Finish stays disabled until at least one row has been removed, so the job is never
        // scheduled with nothing to delete.
        finishBtn.setEnabled( false );
        createButton( buttonBar, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true );
        return buttonBar;
    }
    
    
    @Override
	protected void setButtonLayoutData(Button button) 
	{
    	// With high contrast active, buttons get a plain GridData so they size to their text
    	// instead of the standard dialog minimum width.
    	if( SwtUtils.usingHighContrast() )
    	{
    		button.setLayoutData( new GridData() );
    	}
    	else
    	{
    		super.setButtonLayoutData( button );
    	}
	}
    
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed( int buttonId ) 
    {
    	if( IDialogConstants.SELECT_ALL_ID == buttonId )
    	{
    		// Checks every row currently shown but leaves the never-chatted check box as it is.
    		this.setTableCheckedState( true );
    	}
    	else if( IDialogConstants.DESELECT_ALL_ID == buttonId )
    	{
    		this.setTableCheckedState( false );
    		// Also clears the never-chatted check box so it matches the now empty selection.
    		selNeverChatBtn.setSelection( false );
    	}
    	else if( REMOVE_SELECTED == buttonId )
    	{
    		// Returns true only when at least one row was checked. Finish is enabled then, and the
    		// label shows the remaining row count.
    		if( this.removeSelected() )
    		{
    			finishBtn.setEnabled( true );
                // After removeSelected refreshes the table, the item count equals the new
                // pNodes.length.
                Table table = buddiesTableViewer.getTable();
                TableItem[] items = table.getItems();
        		if( ImHub.getDefault().limitPublicGroupSubscriptions() )
        		{
        			sizeAfterLbl.setText( Messages.privateContactsCountAfterChanges + " " + items.length );
        		}
        		else
        		{
        			sizeAfterLbl.setText( Messages.listSizeWithChanges + " " + items.length );
        		}
    		}
    	}
    	else if ( IDialogConstants.FINISH_ID == buttonId)
    	{
    		// The job runs after the dialog has closed and reads this instance's removedBuddies.
    		// Calling Remove Selected several times before Finish accumulates all the removed
    		// nodes.
    		DeleteBuddiesJob job = new DeleteBuddiesJob();
    		// A system job, so Eclipse does not show it in the progress UI.
    		job.setSystem( true );
    		job.setPriority( Job.SHORT );
    		job.schedule();
    		this.setReturnCode( Window.OK );
            close();
    	}
        else
        {
        	// Cancel and any other id go to the default handling. The job is never scheduled, so
        	// rows removed from the table leave the real list untouched.
        	super.buttonPressed( buttonId );
        }
    	
    }
    
    
    public Person[] getSelectedPersons()
    {
        return selectedPersons;
    }
    
    public Person[] getUnSelectedPersons()
    {
        return unSelectedPersons;
    }

    /**
     * Works on the TableItems, so it covers every row currently displayed whatever the sort order.
     */
    private void setTableCheckedState( boolean checked)
    {
        TableItem[] items = buddiesTableViewer.getTable().getItems();
        for( TableItem item : items )
        {
        	item.setChecked( checked );
        }
    }
    
    /*
     * check (or uncheck) all contacts in the list with no chat time
     */
    private void selectAllNeverChat( boolean checked )
    {
        // A last chat time of 0 is treated as never chatted. Rows with chat history keep their
        // state, so unchecking leaves manual checks on those rows in place.
        TableItem[] items = buddiesTableViewer.getTable().getItems();
        for( TableItem item : items )
        {
    		PartnerNode pn = (PartnerNode)item.getData();
    		if( 0 == pn.getPerson().getLastChatTime() )
    		{
            	item.setChecked( checked );
    		}
        }
    }
    
    
    /**
     * For each checked row, records the node for deletion and rebuilds pNodes without it. For
     * example, with five rows and rows 1 and 3 checked, two nodes are recorded and pNodes shrinks
     * from five to four to three. The viewer is then reset to the new array.
     */
    private boolean removeSelected()
    {
    	boolean retVal = false;
        TableItem[] items = buddiesTableViewer.getTable().getItems();
        List<Integer> indices = new ArrayList<Integer>();
        for( int i=0 ; i < items.length ; i++ )
        {
        	TableItem item = items[i];
        	if( item.getChecked() )
        	{
        		retVal = true;
        		indices.add( i );
        		if( item.getData() instanceof PartnerNode )
        		{
        			PartnerNode pNode = (PartnerNode)item.getData();
        			getRemovedBuddies().add( pNode );
        			List<PartnerNode> newNodes = new ArrayList<PartnerNode>();
        			for( int j=0 ; j < pNodes.length ; j++ )
        			{
        				newNodes.add( pNodes[j] );
        			}
        			// List.remove(Object) drops only the first element equal to pNode, one entry
        			// per checked row.
        			newNodes.remove( pNode );
        			pNodes = newNodes.toArray( new PartnerNode[newNodes.size()] );
        		}
        	}
        }
        buddiesTableViewer.setInput( pNodes );
        buddiesTableViewer.refresh();
        return retVal;
    }
 
    private List<PartnerNode> getRemovedBuddies()
    {
    	if( null == removedBuddies )
    	{
    		removedBuddies = new ArrayList<PartnerNode>();
    	}
    	return removedBuddies;
    }
 
    /**
     * Depth-first walk. A public group is skipped together with all its subgroups, and every child
     * that is not a GroupNode is cast to PartnerNode.
     */
    private void collectPartnerNodes( GroupNode groupNode, List<PartnerNode> nodes )
    {
        if( GroupUtil.isPublicGroup( groupNode.getGroup() ) )
        {
            return;
        }
        for( Node node : groupNode.getChildren() )
        {
            if( node instanceof GroupNode )
            {
                collectPartnerNodes ((GroupNode) node, nodes);
            }
            else
            {
                nodes.add((PartnerNode) node);
            }
        }
    }

    /*
     * Content provider for buddy table
     */
    private class PartnerNodeContentProvider implements IStructuredContentProvider
    {
    	
        /**
         * The input must be a PartnerNode array; setInput is only ever given pNodes.
         */
        public Object[] getElements(Object inputElement)
        {
            return (PartnerNode[])inputElement;
        }
        
        public void dispose() 
        {
        }
        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
        {
        }
    	
    }
    
    /*
     * Label provider for buddy table
     */
    private class PartnerNodeLabelProvider extends LabelProvider implements ITableLabelProvider
    {
		public Image getColumnImage( Object element, int columnIndex ) 
		{
			return null;
		}

		/**
		 * Maps column indices to text: 0 gives null, 1 the formatted last chat date or "never" for
		 * a time of 0, 2 the display name and 3 the parent group node's label.
		 */
		public String getColumnText( Object element, int columnIndex ) 
		{
			
        	PartnerNode pn = (PartnerNode)element;
    		Person person = pn.getPerson();
    		String value = null;
    		if( columnIndex == 1 )
    		{
    			// Uses the same 0 means never rule as selectAllNeverChat, so the rows it selects
    			// read "never".
    			if( 0 != person.getLastChatTime() )
    			{
    				value = df.format( new Date( person.getLastChatTime() ) );
    			}
    			else
    			{
    				value = Messages.never;
    			}
    		}
    		if( columnIndex == 2 )
    		{
    			value = person.getDisplayName();
    		}
    		else if( columnIndex ==3 )
    		{
    			value = pn.getParentGroupNode().getText();
    		}
	        return value;
		}
    }
    
    
    /**
     * Applies the deletions collected while the dialog was open, on a background thread after the
     * dialog closes.
     */
    private class DeleteBuddiesJob extends Job
    {
    	DeleteBuddiesJob()
    	{
    		super( "DeleteBuddiesJob" );
    	}
    	
		@Override
		public IStatus run(IProgressMonitor monitor) 
		{
			// Null means nothing was removed, and then the buddy list is not saved.
			if( null != removedBuddies )
			{
				Iterator<PartnerNode> i = removedBuddies.iterator();
				while( i.hasNext() )
				{
					PartnerNode node = i.next();
					removeBuddy(node);
				}
				// Saved once after all removals rather than after each contact.
				BuddyListMgr.getInstance().saveBuddyList(true);
			}
			return Status.OK_STATUS;
		}
		
		/**
		 * Only private parent groups have the person removed and a partner-removed event sent. The
		 * person is removed from the people service in every case.
		 */
		public void removeBuddy( PartnerNode node )
		{
			if( null == node )
			{
				return;
			}
			try
			{
				Group parent = node.getParentGroup();
				if( GroupUtil.isPrivateGroup( parent ) )
				{
					((PrivateGroup)parent).removePerson( node.getPerson() );

					// Publish the partnerRemoved event
					ImHubUtil.sendPartnerRemovedEvent( node.getPerson(), parent ) ;
				}

				// Remove the person from the people service
			    PeopleUtil.getPeopleService().remove( node.getPerson() ) ;
			}
			catch( Exception e )
			{
				// Exceptions are caught per node, so one failure does not stop the others; it is
				// logged only when FINE is enabled.
				if( logger.isLoggable( Level.FINE ))
				{
					logger.fine( LogMessages.BuddyScrubDialog_9 + node.getPerson());
				}
			}
		}	
    }

}
