package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.imhub.LookupAdapter;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.internal.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class AddContactDialog extends Dialog implements PropertyChangeListener {
	/**
	 * Shell in the dialog
	 */
	Shell addContactDialogShell;
	
	private Composite composite;
	
	/**
	 * Group name text box
	 */
	private Text _groupNameTxt;
	/**
	 * nick name text box
	 */
    private Text _nickNameTxt;
	/**
	 * The search result table is used to display the result of
	 * the LookUp.
	 */
    private PersonTable _searchResultsTable;

	/**
	 * Text box for the name field
	 */
    private Text _nameEnterName;

    /**
     * Used to cache the selected person that is
     * enterd into the name field
     */
    Person selectedUser = null;
    
	/**
	 * Composite for the Add By Enter Name display all controls
	 * except the right hand pane
	 */
    Composite enterNameTabLeftComposite = null;
    /**
     * The Biz Card display the information of the
     * resolved user.
     */
    MyBusinessCard _bizCard = null;
    /**
     * Logger for this package
     */
    private static final Logger logger = Logger.getLogger(AddContactDialog.class.getPackage().getName());
    /**
     * Message bar used to display non fatal messages
     */
    private MessageBar messageBar;

	/**
	 * The users entered in the search section
	 * of the by name mode. 
	 */
    List<String> resolverList = null;
    /**
     * Table used to display the users using the Add By Name mode
     * It is displayed after the resolve have been triggered
     */
	Table resolverTable;
	/**
	 * used while building the UI to hold the last object laid out
	 */
	private Control lastControl;

	/**
	 * The update button is used to copy the user selected in the
	 * person table, into the resolver table
	 */
	private Button _AddToUpdateButton;
	
	/**
	 * called when the update button is pressed
	 */
	protected void updatePressed(){
    	// Casts the cached selection to PersonInternal, which needs the display-name setter and
    	// directory info. The cached selection must be set before the button is pressed.
    	PersonInternal selectedUser = (PersonInternal)this.selectedUser;
    	
    	int selected = 0;
    	TableItem resolverItem[] = resolverTable.getSelection();
    	// Acts only when exactly one resolver row is selected. Index 0 of the selection array is
    	// that row.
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
    		// A blank or all-space nickname leaves the display name unchanged.
    		if (_nickNameTxt.getText() != null && _nickNameTxt.getText().trim().length() > 0 ){
    			selectedUser.setDisplayName(_nickNameTxt.getText().trim());
    		}
			// The bold unresolved font is replaced with the table font to show the row is
			// resolved.
			resolverItem[selected].setFont(0, resolverTable.getFont());
			resolverItem[selected].setData("PERSON", selectedUser);
			// Clearing the selection first makes getSelectionIndex() return -1 on line 167, so
			// selectUnresolved scans every row from 0 to the end. With -1, the wrap-around pass
			// never runs.
			resolverTable.setSelection(-1);
			this._searchResultsTable.removeAll();
			this._searchResultsTable.clear();
			this._bizCard.setEnabled(false);
			this._searchResultsTable.getTable().setVisible(true);

			selectUnresolved( resolverTable.getSelectionIndex());
    	}
    }
	/**
	 * Finds the next unchecked row after indexx and selects it. If none is found, it wraps to rows
	 * 0..indexx-1. For 5 rows and indexx 2, it tries rows 3 and 4, then 0 and 1, and never row 2
	 * itself. The update button is disabled first and stays disabled when every row is checked.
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
		// The button is placed 10 pixels below the group name field, left-aligned with it.
		data.top = new FormAttachment( _groupNameTxt, 10 );
		data.left = new FormAttachment( _groupNameTxt, 0, SWT.LEFT );
		_AddToUpdateButton.setLayoutData(data);
		_AddToUpdateButton.setEnabled(false);
		_AddToUpdateButton.addTraverseListener(new TraverseListener() {
		    public void keyTraversed(TraverseEvent event)
		    {
		    	// Reacts only to mnemonic traversal that has not been vetoed.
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
		// Later controls attach below whatever lastControl holds, so it must move to the new
		// table.
		lastControl = resolverTable;
		resolverTable.setLayoutData(data);
		resolverTable.setHeaderVisible(true);
		String columnNames[] = {Messages.lookupBtn, Messages.resolverTableName, Messages.resolverTableEMail, Messages.resolverTableTitle};
		for (String columnTitle : columnNames){
			TableColumn column = new TableColumn(resolverTable, SWT.NONE);
			column.setText(columnTitle);
		}
		FontData[] tableFontData = resolverTable.getFont().getFontData();
		// The first FontData is used to build a bold copy, which marks names still unresolved.
		FontData fontData = tableFontData[0];
		Font unResolvedFont = new Font(null, fontData.getName(), fontData.getHeight(),
				SWT.BOLD);

		// The columns follow columnNames: 0 is the entered text, 1 the name, 2 the e-mail, and 3
		// the title.
		for (String userEntered : resolverList){
			TableItem item = new TableItem(resolverTable,SWT.NONE);
			item.setChecked(false);
			item.setText(0,userEntered);
			item.setText(1, Messages.unresolved);
			item.setText(2,"");
			item.setText(3, "");
			item.setFont(0,unResolvedFont);

		}
			
		resolverTable.addSelectionListener(new SelectionAdapter()
		{
			/**
			 * Listen for a selection. A check only sticks on a resolved item,
			 * a plain selection starts a new search for the item's name.
			 */
			public void widgetSelected(SelectionEvent e)
			{
				messageBar.setText("");
				if (e.item instanceof TableItem){
					TableItem item = (TableItem) e.item;
					// A check on a row without "PERSON" data is undone at once. A plain selection
					// restarts the search for that row's text.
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
				// Button 38 is enabled only while at least one row is checked.
				getButton(38).setEnabled(getResolvedCount()>0);
			}
		});
		for (int i=0;i <columnNames.length;i++){
			resolverTable.getColumn(i).setWidth(200);
			
		}
		
		// start the resolve for all the names
		try {
			// Only the first community of the first provider is used. A missing community or
			// session leaves all rows unresolved without any message.
			CommunityInternal community = (CommunityInternal) ((ICommunityProvider) ((CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE))
					.getCommunityProviders().get(0))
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
				// Only a missing directory factory is reported to the user; the other early
				// returns are silent.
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
					UIPerson[] users = (UIPerson[]) event.getPersons();
					// An empty result fails the whole lookup. Every row, not only one, gets the
					// failure text in normal font. The rows stay unchecked and carry no "PERSON"
					// data.
					if ( users == null || users.length == 0 || users[0] == null)
					{
						// unable to resolve the name entered. create a custom
						// communitty person for the user entered

						if (!resolverTable.isDisposed()) {
							// Widget changes from the lookup callback go through a UIJob so they
							// run on the UI thread.
							UIJob job = new UIJob("Resolver Failed") { //$NON-NLS-1$
								
								public IStatus runInUIThread(IProgressMonitor monitor) {
									TableItem[] items = resolverTable.getItems();
									for (int i=0;i < items.length;i++){
										items[i].setFont(0, new Font(null,DefaultDialogFont.getNormalFontData()));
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
						UIPerson foundUser = null;
						foundUser = (UIPerson) users[0];
						person = community.findOrCreatePerson(foundUser);
					}
					AddPartnerUtil.setFont( person , 0);
					// Always true here, since the empty case returned above.
					if ( users.length > 0 )
					{
						
						DirectoryInfo info = person.getDirectoryInfo();							
						if (info != null){
							// A row is matched when its entered text equals the directory KEY.
							// Only the first matching row is updated, so if the same name was
							// entered twice, the later row keeps waiting. If no row matches,
							// nothing changes.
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
			// One result per name, so users[0] is the only candidate used below.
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
		// The dialog may close before the job runs, so disposal is checked both here and again
		// inside the job.
		if (resolverTable == null || resolverTable.isDisposed() )
			return;
		UIJob job = new UIJob("Resolver Update Item") { //$NON-NLS-1$
			
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (resolverTable.isDisposed() )
					return Status.OK_STATUS;
				// index must still be within the table's item count when the job runs.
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
					// Without directory info, the display name is the only detail shown.
					if (person.getDisplayName() != null)
						item.setText(1,person.getDisplayName());
				}
				
				item.setFont(0, resolverTable.getFont());

				// A check only sticks on rows with "PERSON" data. So a row resolved by the lookup
				// stays unchecked here, but the user can now check it.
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
			this.index = index;
		}
		/**
		 * Prop change listener
		 */
		public void propertyChange(PropertyChangeEvent event)
		{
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
		// Returns 0 when there is no resolverList. Otherwise it counts checked rows, so
		// resolverTable must already exist.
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
			// Building the job schedules it at once; callers must not schedule it again.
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
			DirectoryServiceFactory dirServiceFactory = (DirectoryServiceFactory) _community
			.getService(DirectoryServiceFactory.SERVICE_TYPE);
			if ( dirServiceFactory != null )	
			{	
			com.ibm.collaboration.realtime.contacts.search.DirectoryService directoryService = dirServiceFactory.getDirectoryService(this._session);

			if(directoryService == null){
				return null;
			}
				final LookupAdapter lookupAdapter = new LookupAdapter();
				lookupAdapter.reset();
			    // Create a group lookup
				Lookup lookup = directoryService.createGroupLookup(true, true);
			    lookup.addLookupListener(lookupAdapter);
			    
			    // Start the lookup
			    lookup.lookup(_groupId);
			    // Each wait is up to 2000 ms. The loop stops after the twelfth timed-out wait
			    // (count runs 0 to 11), about 24 s. It also stops early when a result arrives or
			    // the dialog shell is disposed. An interrupt is logged and the wait continues.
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
		        			if (addContactDialogShell.isDisposed())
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
	        	if(!addContactDialogShell.isDisposed()){
				    // The table is updated only when the shell is still open and group infos are
				    // present.
				    if (lookupAdapter.getGroupInfos() != null)
				    {
				    	UIJob job = new UIJob("Resolver update Group") { //$NON-NLS-1$
				    		@SuppressWarnings("synthetic-access")
				    		public IStatus runInUIThread(IProgressMonitor monitor) {
				    			GroupInfo[] groupInfos = lookupAdapter.getGroupInfos();
				    			TableItem item = resolverTable.getItem(_index);
								// Group rows are checked right away, unlike person rows filled by
								// updateResolverItem. Their "PERSON" data holds a GroupInfo rather
								// than a Person.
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
		// The clearing runs later as a UIJob, not before this method returns.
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
	
	protected ShellListener getShellListener() {		
		return new ShellAdapter() {

			public void shellClosed(ShellEvent e)
			{
				// The default close is always vetoed. The dialog closes only through
				// handleShellCloseEvent when canHandleShellCloseEvent allows it.
				e.doit = false;
					
				if (canHandleShellCloseEvent())
					handleShellCloseEvent();
	
			}

			public void shellActivated(ShellEvent e) {

				// Focus returns to the name field each time the shell is activated.
				_nameEnterName.setFocus();
				
			}
		};
	}

	
	/**
	 * this class will listen to person events
	 */
	private class PersonEventAdapter implements PersonListener
	{
		Person lookupPerson;
		boolean lookupComplete;
		PersonEventAdapter( Person person )
		{
			this.lookupPerson = person;
		}
		/*
		 * Handle events from all persons
		 */
		public void handlePersonEvent(PersonEvent personEvent)
		{
			// Only events of type 4 about an equal person mark the lookup complete.
			if (4 == personEvent.getType())
			{
				Person person = personEvent.getPerson();
				if ( lookupPerson.equals(person))
				{ 
				    // Always notify lookups that we resolved the user
					notifyAllLookupComplete();
				}
			}
		}

		void notifyAllLookupComplete()
		{
			// The flag is set and waiters are woken under this adapter's monitor, so threads
			// waiting on it see the change.
			synchronized(this)
			{
				lookupComplete = true;
				notifyAll();
			}
		}
	}
}
