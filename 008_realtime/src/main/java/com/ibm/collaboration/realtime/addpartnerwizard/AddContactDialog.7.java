package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import java.beans.PropertyChangeListener;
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
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("restriction")
public class AddContactDialog extends Dialog implements
		PropertyChangeListener {


	Shell addContactDialogShell;

	Label tableLabel;

	private Composite composite;

	private Combo _LookupCommunitiesCombo;

	private PersonTable _searchResultsTable;

	private Text _nameEnterName;

	ArrayList<PersonInternal> personResults = new ArrayList<PersonInternal>();

	
	
	List<CommunityInternal> allCommunitiesFlatList = null;
	int nSelectedCommunity = 0;
	Person[] model = null;
	Person selectedUser = null;
	List<GroupNode> existingGroupNodesList = null;
	protected int _retValue = Dialog.CANCEL;
	public static Group parentGroup = null;
	Group incomingGroup = null;
	MyBusinessCard _bizCard = null;

    private final static Logger logger = Logger.getLogger(AddContactDialog.class.getPackage().getName());
    List<String> resolverList = null;
	private Button _AddToUpdateButton;
    /**
     * Wakes a waiter when the people service reports event type 4 for the one person given to the
     * constructor. Events for other persons are ignored.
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
            if (4 == event.getType())
            {
                Person person = event.getPerson();
                if (lookupPerson.equals(person))
                {
                    notifyAllLookupComplete();
                }
            }       
        }
        
        void notifyAllLookupComplete()
        {
            // notifyAll requires holding this monitor; the flag is set under the same lock the
            // waiter uses.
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
	 * A zero delay makes the card appear at once at the cursor. The opened event is posted before
	 * the card shows.
	 */
	private void showCard(Person p) {
		HoverBusinessCard hbc = new HoverBusinessCard(null, p, null);
		sendHoverBizCardOpenedEvent(p);
		Point loc = DisplayLoop.getDisplay().getCursorLocation();
		hbc.setTimeBeforeDisplayed(0);
		hbc.show(loc);
	}
	

	private void sendHoverBizCardOpenedEvent(final Person p) {
		MessageEvent magicEvent = new MessageEvent(MessageEventConstants.HoverBizCardOpened);
		magicEvent.setProperty("partnerUID", p.getId());
		magicEvent.setProperty("partnerID", p.getContactId());
		magicEvent.setProperty("connectionUID", p.getCommunityId());
		MessageProcessor.getInstance().postMessageEvent(magicEvent);
	}

	/**
	 * parentGroup is static, so it is shared by all dialog instances. An incoming non-public group
	 * wins. Otherwise the first non-public group in existingGroupNodesList is used, and a list of
	 * only public groups leaves it null. With no incoming group and an empty list, it keeps its
	 * previous value.
	 */
	public void initializeData() {

		Group parent = incomingGroup;
		// Shell images are only set when the shell has none; the disposer releases them when the
		// shell is disposed.
		Image[] images = getShell().getImages();
		if( images == null || images.length == 0 ) {
			images = ImHub.getDefault().getShellImages();
			if( images != null ) {
				getShell().setImages(images);
				getShell().addDisposeListener(new SwtUtils.ResourceDisposer(images));
			}
		}
		
		existingGroupNodesList = new ArrayList<GroupNode>();
		this.findBuddyListGroups();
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
	 * Non-null communities are added to allCommunitiesFlatList and toCommunity at the same index,
	 * so a combo index maps straight to its community. allCommunitiesFlatList must be non-null
	 * before this call. For example, [A offline, null, B logged in] gives [A, B], with
	 * nSelectedCommunity = 1, and returns true. An exception ends the scan and returns what was
	 * found so far.
	 */
	@SuppressWarnings("unchecked")
	private boolean processCommunities(List<String> toCommunity) {
		int index = 0;
		boolean communityFound = false;
		try {
			List<CommunityInternal> c = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
			Iterator<CommunityInternal> i = c.iterator();
			while( i.hasNext() ) {
				CommunityInternal conn = (CommunityInternal) i.next();
				if( null == conn ) {
				} else {
					allCommunitiesFlatList.add(index, (CommunityInternal) conn);
					toCommunity.add( index, ((CommunityInternal) conn).getAlias() );
					
						if( (((CommunityInternal)conn).isLoggedIn()) && false == communityFound ) {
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

	private void disableEnterNameTabWidgets() {
		_nameEnterName.setText(""); //$NON-NLS-1$
		_nameEnterName.setEnabled( false );
		_searchResultsTable.clear();
		
	}

	/**
	 * Replaces every non-overlapping occurrence from left to right. For example, ("a.b.c", ".",
	 * "::") gives "a::b::c", and ("a.", ".", "::") gives "a::".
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
	 * The combo selection index is used directly as an index into allCommunitiesFlatList, so both
	 * must keep the order from processCommunities. No search runs for empty text or for the
	 * example address hint, compared trimmed and case-insensitively.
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
     * Returns false only when the selected community entry is null. With no RTC session it returns
     * true, but nothing is cleared or scheduled.
     */
    private boolean searchUsers( String userId, boolean singleResultOnly )
    {
        CommunityInternal comm = (CommunityInternal) allCommunitiesFlatList.get(nSelectedCommunity);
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
 * Lookups returning between 1 and MAX_RESULTS - 1 contacts are shown; a result count above
 * MAX_RESULTS is reported as too many matches.
 */
static int MAX_RESULTS = 250;

   
    /**
     * Runs off the UI thread. It blocks until the directory lookup answers or times out, then
     * hands the result to SearchResultsJob on the UI thread.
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
                    return null;
                }
                
                final Lookup lookup = ds.createUserLookup();
                
                
                
                PersonLookupAdapter plAdapter = new PersonLookupAdapter();
                lookup.addLookupListener(plAdapter);
                lookup.lookup(_partnerId);
                
                int count = 0;
                // Each round waits up to WAIT_TIMEOUT ms or until the adapter's notifyAll. Since
                // count++ > 10 compares the old value, the loop stops after the twelfth timed-out
                // round (about 24 s at 2000 ms), or sooner if the composite is disposed.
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

	              
	              // This runs whether or not results arrived. After a timeout, getContactInfos()
	              // may be null, which SearchResultsJob handles in its null branch.
	              int error = lookup.getError(); 
	              lookup.removeLookupListener(plAdapter);
	              // No UI job is scheduled once the dialog shell is gone, because SearchResultsJob
	              // touches its widgets.
	              if( !addContactDialogShell.isDisposed())
		          {    
			              ContactInfo[] result = plAdapter.getContactInfos();
	                      SearchResultsJob uiJob  = new SearchResultsJob( _community, _addSingleResult, result, error );
	                      uiJob.schedule();
		          }
            }
            else 
            {
                MessageDialog.openError(getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_no_dir_service);
            }
                
            return Status.OK_STATUS;
        }
        
        private final RtcSession       _session;
        private final CommunityInternal _community;
        private final String           _partnerId;
        private final boolean _addSingleResult;
    }
    
    private class PersonLookupAdapter implements LookupListener 
    {
        public int getWaitTimeout() {
        	return WAIT_TIMEOUT;
        }

        public void handleLookupEvent(LookupEvent event) 
        {
          // Lookup events may arrive off the UI thread, so the cursor reset is posted to the
          // display rather than done here.
          Display.getDefault().asyncExec(new Runnable(){

				public void run() {
		    		composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
                    
                        
				}});
        	  
            // The contact infos are stored before the flag is set, so a waiter that sees
            // resultAvailable() also sees the infos. notifyAll needs this object's monitor, which
            // is why it is inside synchronized.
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
        /**
         * Per-round wait in milliseconds used by LookupJob.
         */
        private final static int WAIT_TIMEOUT = 2000;  // 2 seconds
    }

    
    /**
     * A null result shows an error chosen by the lookup error code, and only when resolverList is
     * null. Several results fill the table. Exactly one result is shown in the business card
     * instead.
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
			
			if( null == _users ) {
				if( resolverList == null ) {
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
		    		  getButton(38).setEnabled(true);
		    		  _bizCard.setVisible(false);
		    		  _searchResultsTable.getTable().setVisible(true);
					 
		    		  expandToWideDialog();
		    		  
		    		  tableLabel.setText(Messages.addcontact_dialog_search_results_manymatches_label);

		    		  removeListeners();

		    		  // Rows are added in the order returned by PeopleUtil.sortPersons, and
		    		  // selectedUser is the first sorted person, matching select(0).
		    		  model = new Person[_users.length];
					  Person[] sortedModel = new Person[_users.length];
					  ArrayList<PersonInternal> personsToLoadData = new ArrayList<PersonInternal>();

		    		  for( int i=0; i < _users.length; i++ ) {

			    		  PersonInternal p = (PersonInternal) PeopleUtil.getPerson(_users[i].getId(), community.getId(), false, false);
														   		    
				    	  // personResults builds up across searches and skips duplicates.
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
				    		  // Persons without directory info in the result are loaded together
				    		  // in one loadPersonData call after the loop.
				    		  personsToLoadData.add(p);
				    	  }
				    	  
				    	  // The dialog listens to each shown person's property changes;
				    	  // removeListeners() runs before a new result set is attached.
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
	    		  
					  selectedUser = model[0];
					  resetTable();

					  _searchResultsTable.add( model );
					  _searchResultsTable.getTable().setFocus();
					  _searchResultsTable.select(0);
		    	  
		    	  } else {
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

			        	  // This runs in runInUIThread, so each round blocks the UI thread for up
			        	  // to 2000 ms. A round that ends without completion stops the wait. An
			        	  // InterruptedException is only logged, and the loop tests lookupComplete
			        	  // again.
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
			        	  // The listener is removed whether the lookup completed or timed out.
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
					  if( resolverList != null ) {
						  _AddToUpdateButton.setEnabled(true);
					  } else {
						  getButton(38).setEnabled(true);
					  }
	          
					  expandToWideDialog();
	          
					  // Warning message
					  showUserInGroupsMessage( selectedUser );
				  }
			  }
			  else if( _users.length > MAX_RESULTS ) {
				  MessageDialog.openError( getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_too_many_matches );
				  _nameEnterName.setFocus();
			  }
			
			return Status.OK_STATUS;
		}
        
		private final ContactInfo[]   _users;
        private final int            _error;
		
    }


    /**
     * The directory display name replaces the current one only while the current name still equals
     * the beautified contact id (ignoring case), so a name already customised is kept. A null or
     * empty preferred name changes nothing.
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
     * Like the ContactInfo overload, but it also replaces a display name equal to the raw contact
     * id.
     */
    private void setPersonDisplayName( Person p, String preferredName )
    {
        if( preferredName != null && !"".equals(preferredName)) { //$NON-NLS-1$
            String beautifiedContactId = PeopleUtil.beautifyContactId(p.getContactId());
            if(p.getDisplayName().equalsIgnoreCase(beautifiedContactId)||p.getContactId().equalsIgnoreCase(p.getDisplayName()) )
                p.setDisplayName(preferredName);
		 }


    }
}
