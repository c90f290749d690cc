/*
 * Builds the preference page that lists the known meeting servers and lets the user add or remove
 * them. createContents lays out a header, a one-column table and Add/Remove buttons, then fills
 * the table from MeetingServersMgr. Each table row carries its MeetingServerConfig as item data,
 * so the selection listener, the remove handler and deleteSelectedCommunities all read the config
 * from the row. Adding goes through AddServerDialog, then the manager, then a preference node,
 * then a new table row; removing updates the manager, the preference node and the table in that
 * order.
 */
package com.ibm.rtc.meetings.preferences;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.rtc.meetings.servers.MeetingServersMgr;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.dialogs.AddServerDialog;
import com.ibm.rtc.meetings.util.MeetingServerConfig;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ServersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
   
   /**
    * One row per shown server; each TableItem's data is its MeetingServerConfig, which the
    * listeners cast back when a row is selected or removed.
    */
   protected Table communityTable;
   protected static boolean initialized = false;
   /**
    * Kept as a field so both the table's selection listener and the remove handler can enable or
    * disable it.
    */
   private Button removeButton;
   private static Logger logger = Logger.getLogger(ServersPreferencePage.class.getName());
   
   
   
   @Override
   protected Control createContents(final Composite parent) {
      // The composite takes the parent's background so the page blends with the preference dialog.
      Composite main = new Composite(parent,SWT.NONE);
      main.setBackground(parent.getBackground());
      
      
      //set up all the widgets
      final Label header = new Label(main,SWT.WRAP);
      header.setText(Messages.meetingServersHeaderText);
      header.setBackground(parent.getBackground());
      communityTable = getCommunityTable(main);
      final Button addButton = new Button(main,SWT.PUSH);
      addButton.setText(Messages.addMeetingServerButtonLabel);
      addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	AddServerDialog dialog = new AddServerDialog(parent.getShell());
            	if (dialog.open()== AddServerDialog.OK) {
            		addNewServer(dialog.getServerConfig());
            	};
            }
      });
      //controlled by the canAddOtherServers preference when it is set
      boolean canAddOthers=true;
      String canAdd = MeetingsPlugin.getDefault().getManagedPreferenceStore().getString("canAddOtherServers");
      if(canAdd !=null && !canAdd.equals("")){
    	  canAddOthers = MeetingsPlugin.getDefault().getPrefAsBoolean("canAddOtherServers");
      }
      addButton.setEnabled(canAddOthers);
      
      removeButton = new Button(main,SWT.PUSH);
      removeButton.setText(Messages.removeButtonLabel);
      removeButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
        	 TableItem [] selectedItems = communityTable.getSelection();
        	 // The table is single-select and the button is enabled only after a row is selected,
        	 // so the first selected item is the one being removed.
        	 TableItem selectedItem = selectedItems[0];
        	 if (MessageDialog.openQuestion(parent.getShell(), NLS.bind(Messages.deleteServerDlgTitle,selectedItem.getText()), Messages.deleteServerDlgMsg)){
        		 deleteSelectedCommunities();
        		 // After the row is removed nothing is selected, so the button is disabled until
        		 // the user picks another row.
        		 if (communityTable.getSelectionIndex()==-1) {
        			 removeButton.setEnabled(false);
        		 }
        	 }
            
         }
      });
      
      
      //Start layout
      main.setLayoutData(new GridData(GridData.FILL_BOTH));
      // FormLayout with 8-pixel margins: the header spans the full width, the table sits 10 pixels
      // below it with a 200 by 150 size hint, and the two buttons sit 10 pixels below the table,
      // Remove 10 pixels right of Add.
      FormLayout layout = new FormLayout();
      
      layout.marginWidth = 8;
      layout.marginHeight = 8;
      
      main.setLayout(layout);
      FormData headerData = new FormData();
      headerData.left = new FormAttachment(0, 0);
      headerData.top = new FormAttachment(0, 0);
      headerData.right = new FormAttachment(100, 0);
      header.setLayoutData(headerData);
      FormData tableData = new FormData();
      tableData.left = new FormAttachment(0,0);
      tableData.top= new FormAttachment(header,10);
      tableData.right = new FormAttachment(100,0);
      tableData.height=200;
      tableData.width=150;
      communityTable.setLayoutData(tableData);
      
      FormData addData = new FormData();
      addData.left = new FormAttachment(0,0);
      addData.top = new FormAttachment(communityTable, 10);
      addButton.setLayoutData(addData);
      
      FormData removeData = new FormData();
      removeData.left = new FormAttachment(addButton, 10);
      removeData.top = new FormAttachment(communityTable, 10);
      removeButton.setLayoutData(removeData);
      communityTable.addSelectionListener(new SelectionAdapter() {
    	  @Override
    	  public void widgetSelected(SelectionEvent event) {
    		  if(communityTable.getSelectionIndex()!=-1) {
    			  // A managed server can be removed only if its config permits it; any other
    			  // server can always be removed.
    			  MeetingServerConfig selectedCommunity = (MeetingServerConfig) communityTable.getItem(communityTable.getSelectionIndex()).getData(); 
    			  if (selectedCommunity.isManagedServer()){
    				  removeButton.setEnabled(selectedCommunity.canRemoveServer());
    			  } else {
    				  removeButton.setEnabled(true);
    			  }
    		  }
    	  }
      });
      // Starts disabled because no row is selected when the page opens.
      removeButton.setEnabled(false);
      
      
      //and set up the actual data
      populateTable();
      WorkbenchAdapter.refreshPreferenceDialogTree();
      
      return main;
   }
   /**
    * Removes every selected row from the manager by server id, deletes its preference node and
    * then drops the row from the table; the config is read from the row before the row is removed.
    */
   protected void deleteSelectedCommunities() {
      int[] selections = communityTable.getSelectionIndices();
      for(int i=0;i<selections.length;i++){
         MeetingServerConfig config = (MeetingServerConfig) communityTable.getItem(selections[i]).getData();
         MeetingServersMgr.getInstance().removeServerCommunity(config.getMeetingServerId());
         MeetingsPreferenceHelper.getInstance().removeMeetingServerNode(config);
         communityTable.remove(selections[i]);
      }   
   }
   
   /**
    * Adds a new meeting server from the given settings and shows it in the table.
    * @param serverInfo
    */
   protected void addNewServer(Map<String,String>serverInfo) {
	   if (logger.isLoggable(Level.FINER)){
		   logger.finer("addNewServer");
	   }
      IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore();
      // The manager builds and registers the config from the dialog's settings; the result may be
      // null, which addNewServerToTable tolerates by adding nothing.
      MeetingServerConfig serverConfig = MeetingServersMgr.getInstance().addMeetingServer(serverInfo, store);
      //set up the meeting server node
      addMeetingServerNode(serverConfig);
      addNewServerToTable(serverConfig);
   }
   protected void addMeetingServerNode(MeetingServerConfig pMeetingServerConfig) {
      MeetingsPreferenceHelper.getInstance().createMeetingServerNode(pMeetingServerConfig);
   }
   
   /**
    * A config is shown only if it is non-null and has a non-empty host name; a config with host
    * name "" is kept by the manager but gets no row.
    */
   protected void addNewServerToTable(MeetingServerConfig pMeetingServerConfig) {

      if (pMeetingServerConfig!=null) {
         if(pMeetingServerConfig.getHostName()!=null && !pMeetingServerConfig.getHostName().equals("")) {
        	 TableItem newItem = new TableItem(communityTable,SWT.NULL);
             newItem.setData(pMeetingServerConfig);
             
             newItem.setText(pMeetingServerConfig.getHostName());
             
             communityTable.redraw();
         }
         
      }
   }
   /**
    * Adds a row for each server the manager knows, in the map's key order, then widens the column
    * to fill the table.
    */
   protected void populateTable() {
      //reads the servers currently known to the manager
      Map<String,MeetingServerConfig> serviceCommunities = MeetingServersMgr.getInstance().getAllServerCommunities();
      for(String sKey:serviceCommunities.keySet()) {
         MeetingServerConfig community = serviceCommunities.get(sKey);
         addNewServerToTable(community);
      }
      
      packColumns();
   }
   protected void packColumns(){
	   // Sets the single column's width to the table's client width, so the column always spans
	   // the visible area; it runs after populating and on every resize.
	   communityTable.getColumns()[0].setWidth(communityTable.getClientArea().width);
   }
   /**
    * Creates a preference node for each server known to the manager, without touching the table.
    */
   protected void addExistingCommunities() {
      Map<String,MeetingServerConfig> serviceCommunities = MeetingServersMgr.getInstance().getAllServerCommunities();
      for(String sKey:serviceCommunities.keySet()) {
         MeetingServerConfig community = serviceCommunities.get(sKey);
         addMeetingServerNode(community);
      }
   }
   
   
   
   

   private Table getCommunityTable(Composite parent) {
      // SWT.SINGLE limits selection to one row, which the remove handler relies on.
      Table communities = new Table(parent,SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL );
      communities.setHeaderVisible(true);
      TableColumn communityColumn = new TableColumn(communities,SWT.NULL);
      communityColumn.setText(Messages.meetingServerTableHeader);
      communities.addControlListener(new ControlListener(){

		public void controlMoved(ControlEvent e) {}

		public void controlResized(ControlEvent e) {
			packColumns();
			
		}} );
     
      
      
      return communities;
   }

   /**
    * Nothing to set up from the workbench; all state is built in createContents.
    */
   public void init(IWorkbench workbench) {
      
   }
}
