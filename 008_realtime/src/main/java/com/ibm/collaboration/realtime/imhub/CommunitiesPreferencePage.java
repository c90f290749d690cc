/*
 * Shows a preference page that lists every configured community in a table and holds the global
 * connection-settings form. Depending on configuration, the page also offers buttons to add or
 * remove communities, to reset the user, and to reset the people cache. init registers a community
 * listener and builds the connection form, createContents lays out the page, and dispose
 * unregisters the listener. The listener posts each change with Display.asyncExec, either
 * rewriting one row's status cell or rebuilding every row through addTableItems. Each row stores
 * its community id as item data, and the remove and status-update paths look rows up by that id.
 * performOk validates and saves the connection settings before the base page is allowed to finish.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.community.internal.config.ConnectionContextMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.imhub.strings.ErrorMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.ui.ErrorUtil;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Implements the preferences page to display the list of communities
 * 
 */
public class CommunitiesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  /**
   * The page id is the fully qualified class name.
   */
  public static final String PREF_PAGE_ID = CommunitiesPreferencePage.class.getName();

  /**
   * The SWT table taken from the CommunitiesTable wrapper; each item's data is a community id
   * string, and column index 3 holds the status text.
   */
  private Table communityTable;
  /**
   * Registered in init and removed in dispose; it keeps the table's rows and status column in step
   * with community events.
   */
  private CommunityAdapter communityAdapter;
  /**
   * Built in init from the saved connection context or an empty one, drawn in createContents and
   * read back in performOk.
   */
  private ConnectionContextForm connCtxForm;
  /**
   * Stays null when multiple communities are not allowed, which is why updateRemoveCommunityButton
   * checks for null.
   */
  private Button removeCommButton;

  /**
       * Public constructor 
   */
  public CommunitiesPreferencePage() {
    super(Messages.imCommunities);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  @Override
  public void init(IWorkbench workbench) {
    // The shared helper prepares the community preference pages before this page creates any state
    // of its own.
    CommunityPreferenceHelper.getInstance().initCommunityPreferencePages();
    // The page has no Restore Defaults or Apply button, so changes are committed only through
    // performOk.
    noDefaultAndApplyButton();
    communityAdapter = new CommunityAdapter();
    // Registered before any table exists; the lifecycle handler checks for a null or disposed
    // table, and the status updater catches runtime exceptions.
    CommunityUtil.getCommunityMgr().addCommunityListener(communityAdapter);

    ConnectionContext connectionCtx = ConnectionContextMgr.getInstance().getConnectionCtx();
    // With no saved context the form starts from a new empty ConnectionContext, so connCtxForm is
    // never null after init.
    if (null == connectionCtx)
      connectionCtx = new ConnectionContext();

    connCtxForm = new ConnectionContextForm(connectionCtx);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.PreferencePage#dispose()
   */
  @Override
  public void dispose() {
    super.dispose();
    // After removal no further events reach this page; runnables already queued rely on their own
    // guards.
    CommunityUtil.getCommunityMgr().removeCommunityListener(communityAdapter);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createContents(final Composite parent) {
    // Refreshes the preference dialog's page tree before this page builds its controls.
    WorkbenchAdapter.refreshPreferenceDialogTree(parent);

    Composite contents = new Composite(parent, SWT.NONE);

    /////////////////////////////////////////////////////////////////////////////
    GridLayout layout = new GridLayout(1, false);
    layout.verticalSpacing = 2;
    contents.setLayout(layout);
    contents.setLayoutData(new GridData(GridData.FILL_BOTH));

    Text description = new Text(contents, SWT.READ_ONLY | SWT.WRAP);
    description.setText(Messages.imCommunitiesPrefHeader);
    description.setBackground(parent.getBackground());
    GridData gridData = new GridData();
    gridData.widthHint = 440; //wider than UI so it wraps.
    description.setLayoutData(gridData);
    /////////////////////////////////////////////////////////////////////////////

    // Add the communities table
    CommunitiesTable communitiesTable = new CommunitiesTable();
    // SWT.SINGLE allows one selected row at a time, although the remove handlers still loop over
    // the whole selection array.
    communitiesTable.createControl(contents, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    communityTable = communitiesTable.getTable();

    // Set up the table
    communityTable.setHeaderVisible(true);

    TableColumn column = null;

    // Column order must match the indices 0 to 3 that setText uses in addTableItems and
    // asyncUpdateCommunityTable: host, name, type, status.
    column = new TableColumn(communityTable, SWT.NONE);
    column.setText(Messages.hostServer2);
    column.setWidth(160);

    column = new TableColumn(communityTable, SWT.NONE);
    column.setText(Messages.communityName);
    column.setWidth(160);

    column = new TableColumn(communityTable, SWT.NONE);
    column.setText(Messages.type);
    column.setWidth(80);

    column = new TableColumn(communityTable, SWT.NONE);
    column.setText(Messages.status);
    column.setWidth(80);

    // Rows are filled only after all four columns exist, because setText by column index needs
    // those columns.
    addTableItems();

    communityTable.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
      public void getValue(AccessibleControlEvent e) {
        // Screen readers get the four column headers joined by commas as the table's value.
        e.result = Messages.hostServer2 + "," + Messages.communityName + "," + Messages.type + "," + Messages.status;
      }
    });

    // Each selection change re-checks whether the remove button may be enabled.
    communityTable.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        //update the button
        updateRemoveCommunityButton();
      }
    });

    //Work around a height issue on Mac
    GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, false, false);
	if (OSUtils.isMac()) {
		// On Mac the table gets a fixed 80-pixel height hint; other platforms use the table's
		// preferred height.
		gridData1.heightHint = 80;
	}
    communityTable.setLayoutData(gridData1);

    /////////////////////////////////////////////////////////////////////////////

    Composite btnGroup = new Composite(contents, SWT.NONE);
    GridData btnGroupGD = new GridData(SWT.FILL, SWT.FILL, false, false);
    // Keeps the button row at least 30 pixels tall even when it holds few or no buttons.
    btnGroupGD.minimumHeight = 30;
    btnGroup.setLayoutData(btnGroupGD);

    final FormLayout formLayout = new FormLayout();
    btnGroup.setLayout(formLayout);

    Button addButton = null;

    // When multiple communities are not allowed, addButton and removeCommButton stay null and the
    // layout code below takes its other branches.
    if (ImHub.getDefault().allowMultipleCommunities()) {
      // Add remove community button
      removeCommButton = new Button(btnGroup, SWT.NONE);
      removeCommButton.setText(Messages.removeEllipses);
      // Sets the initial enabled state from the last row, which addTableItems has already
      // selected.
      updateRemoveCommunityButton();

      removeCommButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          TableItem[] selectedItems = communityTable.getSelection();

          // Any selected default community blocks the whole removal; an error naming the default
          // community's host is shown instead.
          if (!containsDefaultCommunty(selectedItems)) {
            for (TableItem item : selectedItems)
              ImHubUtil.deleteCommunity(CommunityUtil.getCommunity((String) item.getData()), getShell());

            // The buddy list is saved once after all deletions. With an empty selection nothing is
            // deleted, but the save still runs.
            BuddyListServiceUtil.getBuddyListService().saveBuddyList(true);
          } else {
            CommunityInternal comm = CommunityUtil.getDefaultCommunity();
            String msg = NLS.bind(ErrorMessages.cannotDeleteDefaultCommunity, comm.getHost());
            ErrorUtil.openErrorDialog(getShell(), ErrorMessages.communityConfigError, msg);
          }
        }
      });

      // Add new community button
      addButton = new Button(btnGroup, SWT.NONE);
      addButton.setText(Messages.addNewCommunity);
      addButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          ImHubUtil.openAddCommunityDialog(getShell());
        }
      });
    }

    //Reset User button
    //Not offered when the default community is both managed and primary
    CommunityInternal comm = CommunityUtil.getDefaultCommunity();
    boolean resetUserEnabled = true;
    // A null default community still gets the reset-user label and button.
    if (comm != null && comm.getConfig().isManaged() && comm.getConfig().isPrimary()) {
      resetUserEnabled = false;
    }

    Text resetUserText = null;
    Button resetUserButton = null;
    if (resetUserEnabled) {
      resetUserText = new Text(btnGroup, SWT.READ_ONLY);
      resetUserText.setText(Messages.resetUserLabel);
      resetUserText.setBackground(parent.getBackground());

      resetUserButton = new Button(btnGroup, SWT.NONE);
      resetUserButton.setText(Messages.resetUser);
      resetUserButton.setEnabled(resetUserEnabled);
      resetUserButton.addSelectionListener(new SelectionAdapter() {
        // Asks the user for confirmation, then resets the user and closes the preferences dialog.
        public void widgetSelected(SelectionEvent e) {
        	String yesKey = IDialogConstants.YES_LABEL;
        	String noKey = IDialogConstants.NO_LABEL;
        	String[] buttons =
        			new String[] {
        		yesKey,noKey
        			};

        	// The warning text depends on whether any community is logged in at the moment of the
        	// click; default index 1 makes No the preselected button.
        	MessageDialog mb = new MessageDialog(getShell(), Messages.sametime, null, (CommunityUtil.isAnyCommunityLoggedIn() ? Messages.resetUserWarningLoggedIn
        								: Messages.resetUserWarningLoggedOut), MessageDialog.WARNING,
        								buttons, 1);
        	int result = mb.open();
        	// Only 0, the index of Yes in the buttons array, triggers the reset.
        	if (0 == result) {
        		// The reset runs before any dialog is closed, so it happens whether or not a
        		// preferences dialog is found.
        		LoginMgr.getInstance().resetUser(0, true, true, true, null);
	          // close the preferences dialog
	          if (WorkbenchAdapter.getPreferencesDialog() != null)
	        	  WorkbenchAdapter.getPreferencesDialog().close();
	          else {
	        	  // When no preferences dialog is tracked, a dialog obtained from PreferencesUtil
	        	  // is closed instead.
	        	  if (PreferencesUtil.createPreferenceDialogOn(null, null,
	        			  null, null) != null)
	        		  PreferencesUtil.createPreferenceDialogOn(null, null,
	        				  null, null).close();
	          }
        	}
        	//  If user did not confirm, we take no action
        }
      });
    }

    Button resetCache = null;
    // The cache button appears only when the plug-in preference showRestCache is true; getBoolean
    // gives false for an unset key.
    boolean showRestCache = ImHub.getDefault().getPluginPreferences().getBoolean("showRestCache");
    if (showRestCache) {
      //Reset people cache button.
      resetCache = new Button(btnGroup, SWT.NONE);
      resetCache.setText(Messages.resetCache);
      resetCache.setEnabled(true);
      resetCache.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          PeoplePlugin.getDefault().getPersistentCacheMgr().resetCache();
        }
      });
    }

    // Connection section
    connCtxForm.createConnectionInfoGroup(contents, Messages.globalConnectionSettings, false);

    //Setup the button layout
    FormData addBtnLayout;
    FormData removeBtnLayout;
    FormData resetUserTextLayout;
    FormData resetUserBtnLayout;
    FormData resetCacheLayout;

    //Order if we are showing the community add/remove button
    if (addButton != null) {
      addBtnLayout = new FormData();
      // Add is pinned to the top-left corner of the button group; the remove button and the
      // reset-user label are placed relative to it.
      addBtnLayout.top = (addBtnLayout.left = new FormAttachment(0,0));
      addButton.setLayoutData(addBtnLayout);
    }
    if ((addButton != null) && (removeCommButton != null )) {
      removeBtnLayout = new FormData();
      // Remove sits 10 pixels to the right of Add and is vertically centred on it.
      removeBtnLayout.top = new FormAttachment(addButton, 0, SWT.CENTER);
      removeBtnLayout.left = new FormAttachment(addButton, 10);
      removeCommButton.setLayoutData(removeBtnLayout);
    }

    //Order related to the reset user button
    Button lastBtn = addButton;
    if (resetUserEnabled) {
      resetUserTextLayout = new FormData();
      // removeCommButton and addButton are created together, so this test also means Add exists.
      // The label then goes 10 pixels below Add, left-aligned with it; otherwise it takes the
      // top-left corner.
      if (null != removeCommButton) {
        resetUserTextLayout.top = new FormAttachment(addButton, 10);
        resetUserTextLayout.left = new FormAttachment(addButton, 0, SWT.LEFT);
      } else
        resetUserTextLayout.top = (resetUserTextLayout.left = new FormAttachment(0,0));
      resetUserText.setLayoutData(resetUserTextLayout);

      resetUserBtnLayout = new FormData();
      // The top offset is -3 in standalone mode and 0 in Notes; in any other mode no top
      // attachment is set.
      if (PlatformUtil.isStandalone())
        resetUserBtnLayout.top = new FormAttachment(resetUserText, -3, SWT.TOP);
      else if (PlatformUtil.isNotes())
        resetUserBtnLayout.top = new FormAttachment(resetUserText, 0, SWT.TOP);
      // The button starts 5 pixels past the label's right edge.
      resetUserBtnLayout.left = new FormAttachment(resetUserText, 5, SWT.RIGHT);
      resetUserButton.setLayoutData(resetUserBtnLayout);
      lastBtn = resetUserButton;
    }

    //Order for reset cache button
    if (showRestCache) {
      resetCacheLayout = new FormData();
      // The cache button sits 10 pixels to the right of lastBtn and is centred on it vertically.
      resetCacheLayout.top = new FormAttachment(lastBtn, 0, SWT.CENTER);
      resetCacheLayout.left = new FormAttachment(lastBtn, 10);

      resetCache.setLayoutData(resetCacheLayout);
    }

   // Yosemite is the only Mac version on which the table is packed, after all rows and layout data
   // are set.
   if (OSUtils.isMacYosemite()) {
	   //Shrink table cols to fit
	   communityTable.pack();
   }
    return contents;
  }


  /**
   * Called once after the button is created and on every selection change. It returns early when
   * the button was never created in single-community mode, or when it has been disposed.
   */
  private void updateRemoveCommunityButton() {
    if (null == removeCommButton || removeCommButton.isDisposed())
      return;

    TableItem[] selectedItems = communityTable.getSelection();

    //Disable when any selected community cannot be removed
    removeCommButton.setEnabled(!containsCommuntyThatCannotBeRemoved(selectedItems));
  }

  /**
   * Returns true as soon as one selected id fails LoginUtil.canRemoveCommunity. An empty selection
   * returns false, which leaves the button enabled.
   */
  private boolean containsCommuntyThatCannotBeRemoved(TableItem[] selectedItems) {
    boolean containsDefaultComm = false;
    for (TableItem item : selectedItems) {
      if (!LoginUtil.canRemoveCommunity((String) item.getData())) {
        containsDefaultComm = true;
        break;
      }
    }
    return containsDefaultComm;
  }

  /**
   * This tests only for the default community and is the check that blocks removal on click,
   * separate from the broader check that sets the button state.
   */
  private boolean containsDefaultCommunty(TableItem[] selectedItems) {
    boolean containsDefaultComm = false;
    for (TableItem item : selectedItems) {
      if (CommunityUtil.isDefaultCommunity((String) item.getData())) {
        containsDefaultComm = true;
        break;
      }
    }
    return containsDefaultComm;
  }

  /**
   * Adds the community names to the table
   */
  private void addTableItems() {

	// The default community goes in the first row, then every other community in getAllCommunities
	// order, and finally the last row is selected. With no default community the method returns at
	// once and the table stays empty, even if other communities exist.
	CommunityInternal comm = CommunityUtil.getDefaultCommunity();
    // Default community might be null
	if (comm == null) {
	  return;
  }
	  TableItem tableItem = new TableItem(communityTable, SWT.NONE);
	  // This id is the key used by the remove handler, both selection checks and the status
	  // updater.
	  tableItem.setData(comm.getId());
    String commText = getCommunityText(comm);

    tableItem.setText(0, commText);
    tableItem.setText(1, comm.getName());
    tableItem.setText(2, comm.getProviderId());
    // The raw community status is converted before it becomes display text, the same way the
    // listener converts it.
    tableItem.setText(3, PeopleUtil.getStatusText(PeopleUtil.convertFromRtcStatus(comm.getStatus())));


    // Add the remaining communities
    for (CommunityInternal comm2 : (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()) {
      // Skipped because the default community is already the first row.
      if (CommunityUtil.isDefaultCommunity(comm2.getId()))
        continue;

      tableItem = new TableItem(communityTable, SWT.NONE);
      tableItem.setData(comm2.getId());
      tableItem.setText(0, getCommunityText(comm2));
      tableItem.setText(1, comm2.getName());
      tableItem.setText(2, comm2.getProviderId());
      tableItem.setText(3, PeopleUtil.getStatusText(PeopleUtil.convertFromRtcStatus(comm2.getStatus())));
    }

    // Selects the last row; for example, three communities give an item count of 3, so index 2 is
    // selected, and the default community alone gives index 0.
    communityTable.setSelection(communityTable.getItemCount() - 1);
  }


  /**
   * Build the display text for the community: its host, marked as default for the default community.
   * @param comm target community
   * @return display text for that community
   */
  private String getCommunityText(CommunityInternal comm) {
    String display = null;
    // The default community's host is bound into the alias_default message; any other community
    // shows its bare host.
    if (CommunityUtil.isDefaultCommunity(comm.getId())) {
      display = NLS.bind(Messages.alias_default, comm.getHost());
    } else
      display = comm.getHost();

    return display;
  }


  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.PreferencePage#performOk()
   */
  @Override
  public boolean performOk() {
    boolean valid = true;

    // processForm reads the form's widgets into a ConnectionContext, which is validated before
    // anything is saved.
    ConnectionContext connCtx = connCtxForm.processForm();
    if (!ErrorUtil.validate(connCtx, getShell(), Messages.connectionSettingsError))
      valid = false;
    else {
      try {
        // Connection settings are saved before the buddy list; an exception from either one makes
        // performOk return false and shows the exception message.
        ConnectionContextMgr.getInstance().saveConnectionContext(connCtx);
        BuddyListServiceUtil.getBuddyListService().saveBuddyList(true);
      } catch(Exception e) {
        valid = false;
        String msg = ErrorMessages.exSavingConnectionContext;
        // The message and the reason are joined by a carriage return, followed by the reason label
        // and e.getMessage().
        MessageDialog.openError(Display.getCurrent().getActiveShell(), ErrorMessages.connContextError,
                                msg + '\r' + Messages.reasonLabel + " " + e.getMessage());
      }
    }

    // super.performOk runs only when validation and saving both succeeded; otherwise false is
    // returned, which keeps the preferences dialog open.
    if (valid)
      return super.performOk();
    else
      return false;
  }


  ///////////////////////////////////////////////////////////////////////////
  // Inner Class : CommunityAdapter
  ///////////////////////////////////////////////////////////////////////////

   private class CommunityAdapter extends CommunityListenerAdapter  {



      /* (non-Javadoc)
       * @see com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
       */
      @Override
      public void handleCommunityLoginEvent(CommunityLoginEvent event) {

        // The community is looked up by the event's id; the logged-in and logged-out cases read
        // its current status from it.
        CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());

        switch (event.getType()) {
          case CommunityLoginEvent.TYPE_LOGGED_IN:
            asyncUpdateCommunityTable(community.getId(), PeopleUtil.convertFromRtcStatus(community.getStatus()));
            break;
          case CommunityLoginEvent.TYPE_LOGGED_OUT:
            asyncUpdateCommunityTable(community.getId(), PeopleUtil.convertFromRtcStatus(community.getStatus()));
            break;
          case CommunityLoginEvent.TYPE_LOGIN_STARTED:
            // A started login writes the literal status 9 for that row and does not read the
            // community's status.
            asyncUpdateCommunityTable(event.getCommunityId(), 9);
            break;          
        }
      }


     public void handleCommunityStatusEvent(CommunityStatusEvent event) {
        // Status events carry their own status, which is converted as in addTableItems before
        // being shown.
        int status = PeopleUtil.convertFromRtcStatus(event.getStatus());
        asyncUpdateCommunityTable(event.getCommunityId(), status);
      }


     public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
       int type = event.getType();
       // Only create and delete events rebuild the table; other lifecycle types are ignored. A
       // rebuild drops the current selection, and addTableItems reselects the last row.
       if (type == CommunityLifecycleEvent.TYPE_DELETE || type == CommunityLifecycleEvent.TYPE_CREATE) {
         Display.getDefault().asyncExec(new Runnable() {
           public void run() {
             // The table is null before createContents runs and disposed after the page closes, so
             // the runnable checks for both.
             if (communityTable != null && !communityTable.isDisposed()) {
               communityTable.removeAll();
               addTableItems();
               // Passing true makes the parent lay out its children again after the number of rows
               // changes.
               communityTable.getParent().layout(true);
             }
           }
         });
       }
     }


      private void asyncUpdateCommunityTable(final String communityId, final int status) {
        // Finds the first row whose data equals communityId and rewrites its status column; an
        // unknown id changes nothing.
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
           try {

            for (TableItem item : communityTable.getItems()) {
              String community = (String) item.getData();
              if (community.equals(communityId)) {
                item.setText(3, PeopleUtil.getStatusText(status));
                break;
              }
            }
           } catch(RuntimeException e) {
             // occasionally, a widget is disposed AFTER this runnable added to sync queue and before runnable has
             //   been executed.  Ignore when this occurs.
           }
          }
        });
      }


   }


}
