/*
 * Runs a small SWT window for trying a JSTHelper by hand. Each button calls one helper operation
 * with fixed arguments, and a registered JSTCallback logs whatever comes back at FINE level.
 * Buttons collected in m_Buttons start disabled and are switched on or off together by
 * enableButtons, driven by the availability callbacks and the disconnect button. The connect,
 * disconnect and local-user-details buttons stay outside that list and remain usable. A status
 * label doubles as connection state, and main blocks in the SWT event loop until the shell closes,
 * then disposes the display and disconnects the helper.
 */
package com.ibm.collaboration.realtime.jsthelper.test;

import com.ibm.collaboration.realtime.jsthelper.JSTCallback;
import com.ibm.collaboration.realtime.jsthelper.JSTHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class TestJSTHelper 
{
	/**
	 * Buttons toggled as a group by enableButtons. It is assigned in main before the first
	 * enableButtons call, which would otherwise throw on a null list.
	 */
	private static ArrayList m_Buttons;
	/**
	 * Named after this class's package. Every log call below is guarded by isLoggable(FINE), so
	 * message strings are only built when FINE is enabled.
	 */
	final static Logger logger = Logger.getLogger( TestJSTHelper.class.getPackage().getName() );
	
	public static void main(String[] argv)
	{
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setText("JSTHelper test.");
		// A vertical FillLayout stacks the controls in the order they are created, so the
		// operation buttons, separator, label and connection buttons appear top to bottom as built
		// below.
		shell.setLayout(new FillLayout(SWT.VERTICAL));
    
		// create a JSTHelper to add callbacks to ...
		final JSTHelper helper = new JSTHelper();
	    
		m_Buttons = new ArrayList();
		
		// first button is chat with coco
		Button cocoChatButton = new Button(shell, SWT.PUSH);
		cocoChatButton.setText("open chat");
		m_Buttons.add(cocoChatButton);
		cocoChatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helper.openChat("Coco Crisp");
			}
		});

		// second button is chat with a test user and initial text
		Button user4ChatButton = new Button(shell, SWT.PUSH);
		user4ChatButton.setText("open chat with text");
		m_Buttons.add(user4ChatButton);
		user4ChatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helper.openChat("testuser4@mail.example", "this chat was initiated regarding bug #2345:\n");
			}
		});

		Button cocoVoiceChatButton = new Button(shell, SWT.PUSH);
		cocoVoiceChatButton.setText("voice chat");
		m_Buttons.add(cocoVoiceChatButton);
		cocoVoiceChatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helper.openVoiceChat("Coco Crisp");
			}
		});
				
		Button cocoPhoneChatButton = new Button(shell, SWT.PUSH);
		cocoPhoneChatButton.setText("phone chat");
		// This button is disabled here and is never added to m_Buttons. enableButtons therefore
		// never turns it on, and its listener cannot fire while the window runs.
		cocoPhoneChatButton.setEnabled(false);
		cocoPhoneChatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helper.openPhone("Coco Crisp");
			}
		});
		
		Button resolveButton = new Button(shell, SWT.PUSH);
		resolveButton.setText("resolve");
		m_Buttons.add(resolveButton);
		resolveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// liveNameResolve takes an array of user ids, so a one-element array is built. Any
				// reply the helper delivers through onLiveNameResolve is only logged.
				String[] users = new String[1];
			    users[0] = "testuser1@mail.example";
			    helper.liveNameResolve(users);			
			}
		});

		Button statusButton = new Button(shell, SWT.PUSH);
		statusButton.setText("status: do not disturb");
		m_Buttons.add(statusButton);
		statusButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The int code goes straight to the helper. What each number means is defined by
				// JSTHelper, not by the button label here.
				helper.updateLocalUserStatus( 3 ); 		
			}
		});

		Button statusButtonTwo = new Button(shell, SWT.PUSH);
		statusButtonTwo.setText("status: available");
		m_Buttons.add(statusButtonTwo);
		statusButtonTwo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helper.updateLocalUserStatus( 1 ); 		
			}
		});
				
		Button statusButtonThree = new Button(shell, SWT.PUSH);
		statusButtonThree.setText("status: away with custom text");
		m_Buttons.add(statusButtonThree);
		statusButtonThree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This two-argument overload sends a custom status text along with the code.
				helper.updateLocalUserStatus( 2, "away - with custom text from JSTHelper" );		
			}
		});
		
		Button quickFindButton = new Button(shell, SWT.PUSH);
		quickFindButton.setText("quick find chat");
		m_Buttons.add(quickFindButton);
		quickFindButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helper.quickFind( "chat" );		
			}
		});
		
		Button nwayChatButton = new Button(shell, SWT.PUSH);
		nwayChatButton.setText("nway chat");
		m_Buttons.add(nwayChatButton);
		nwayChatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				String[] usersStrings = new String[2];
				usersStrings[0] = "Coco Crisp";
				usersStrings[1] = "Terry Francona";
				helper.openNwayChat( "lets talk", usersStrings );		
			}
		});
		
		Button setWatchButton = new Button(shell, SWT.PUSH);
		setWatchButton.setText("set watch");
		m_Buttons.add(setWatchButton);
		setWatchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				helper.setWatch( "Terry Francona" );
			}
		});

		Button directoryResolveButton = new Button(shell, SWT.PUSH);
		directoryResolveButton.setText("directory resolve");
		m_Buttons.add(directoryResolveButton);
		directoryResolveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				helper.directoryResolve( "Terry Francona" );
			}
		});
		
		Button getGroupsButton = new Button(shell, SWT.PUSH);
		getGroupsButton.setText("get groups");
		m_Buttons.add(getGroupsButton);
		getGroupsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				// Any reply to this call and to getContacts arrives through onGetGroups and
				// onGetContacts, which log each returned string with its index.
				helper.getGroups( "all" );
			}
		});
		
		Button getContactsButton = new Button(shell, SWT.PUSH);
		getContactsButton.setText("get contacts");
		m_Buttons.add(getContactsButton);
		getContactsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				helper.getContacts( "Work" ); 
			}
		});
		
		Button addContactsButton = new Button(shell, SWT.PUSH);
		addContactsButton.setText("add contacts");
		m_Buttons.add(addContactsButton);
		addContactsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				helper.addContact( "Terry Francona", null, "Work" ); 
			}
		});
		
		Button createGroupButton = new Button(shell, SWT.PUSH);
		createGroupButton.setText("new group");
		m_Buttons.add(createGroupButton);
		createGroupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				helper.createGroup( "MadeByJSTHelper" );
			}
		});

		Button nwayVoiceChatButton = new Button(shell, SWT.PUSH);
		nwayVoiceChatButton.setText("nway voice chat");
		m_Buttons.add(nwayVoiceChatButton);
		nwayVoiceChatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				String[] userStrings = new String[2];
				userStrings[0] = "Coco Crisp";
				userStrings[1] = "Terry Francona";
				helper.openNwayVoiceChat( userStrings );		
			}
		});	
		
		Button nwayPhoneButton = new Button(shell, SWT.PUSH);
		nwayPhoneButton.setText("nway phone");
		m_Buttons.add(nwayPhoneButton);
		nwayPhoneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				String[] userStrings = new String[2];
				userStrings[0] = "Coco Crisp";
				userStrings[1] = "Terry Francona";
				helper.openNwayPhone( userStrings );		
			}
		});	
		
		Button directoryResolveMultipleButton = new Button(shell, SWT.PUSH);
		directoryResolveMultipleButton.setText("directory resolve multiple");
		m_Buttons.add(directoryResolveMultipleButton);
		directoryResolveMultipleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				// Same directoryResolve call as above but with a shorter search string.
				// onDirectoryResolve logs only the result count and the first entry's fields.
				helper.directoryResolve( "Terry" );
			}
		});
		
		// Every button in m_Buttons starts disabled. They are enabled only from
		// onSametimeAvailable.
		TestJSTHelper.enableButtons( false );
		
		// A separator line splits the operation buttons from the connection controls.
		new Label (shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		// This label's text is also the connection state read by the connect button, so its exact
		// strings matter. A change to "not connected" must be made everywhere it is set or
		// compared.
		final Label avail = new Label( shell, SWT.NONE );
		avail.setText("not connected");
		
		Button connectButton = new Button(shell, SWT.PUSH);
		connectButton.setText("connect");
		connectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only a label reading exactly "not connected" starts a connection. For example,
				// the first click sets "connecting..." and calls connect; a second click fails the
				// equals test, so no second connect is made.
				if (avail.getText().equals("not connected"))
				{
					avail.setText("connecting...");
					helper.connect();
				}
			}
		});
		
		Button disconnectButton = new Button(shell, SWT.PUSH);
		disconnectButton.setText("disconnect");
		disconnectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Label and buttons are reset at once instead of waiting for
				// onSametimeUnavailable, so they reflect the request even if no callback follows.
				helper.disconnect();
				avail.setText("not connected");
				TestJSTHelper.enableButtons( false );
			}
		});

		Button userDetailsButton = new Button(shell, SWT.PUSH);
		userDetailsButton.setText("local user details");
		userDetailsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The details map is returned directly rather than through the callback, and is
				// only logged.
				Map userDetails = helper.getLocalUserDetails();
				if( logger.isLoggable( Level.FINE ) )
				{
				    logger.log( Level.FINE, "user details = " + userDetails );
				}
			}
		});

		// pack sizes the shell to its children's preferred sizes before it is shown.
		shell.pack();
		shell.open();
		
		// register a callback to be notified of connection status and results
		helper.addSametimeCallback(new JSTCallback() { 
			
			// Every handler below only logs what it receives, except the two availability
			// handlers, which also update the window.
			public void onLiveNameResolve(String type, Map users) 
			{
			    if( logger.isLoggable( Level.FINE ) )
			    {
			    	logger.log( Level.FINE, "onLiveNameResolve: key = " + type + ", " + users );
			    }
			}
			public void onPersonUpdate(Map user) 
			{
			    if( logger.isLoggable( Level.FINE ) )
			    {
			    	logger.log( Level.FINE, "onPersonUpdate: " + user );
			    }
			}
			
			public void onDirectoryResolve(String type, Map[] results) 
			{
				if( logger.isLoggable( Level.FINE ) )
				{
				    logger.log( Level.FINE, "onDirectoryResolve: key = " + type + ", results = " + results.length);
				}
				// This check guards the index, so an empty results array logs only the count. Only
				// the first entry's fields are printed; further entries are ignored.
				if (results.length > 0) 
				{
				 	Map h = results[0];
				 	if( logger.isLoggable( Level.FINE ) )
				 	{
				 		logger.log( Level.FINE, "Location: " + h.get("location") );
				 	}
				 	if( logger.isLoggable( Level.FINE ) )
				 	{
				 		logger.log( Level.FINE, "Status code: " + h.get("statusCode"));
				 	}
				 	if( logger.isLoggable( Level.FINE ) )
				 	{
				 		logger.log( Level.FINE, "Alias: " + h.get("partnerAlias"));
				 	}
				 	if( logger.isLoggable( Level.FINE ) )
				 	{
				 		logger.log( Level.FINE, "Status text: " + h.get("statusText"));
				 	}
				 	if( logger.isLoggable( Level.FINE ) )
				 	{
				 		logger.log( Level.FINE, "Partner id: " + h.get("partnerID"));
				 	}
				}
			}
			
			public void onGetGroups(String groupType, String[] groupStrings) 
			{
			    if( logger.isLoggable( Level.FINE ) )
			    {
			    	logger.log( Level.FINE, "onGetGroups.  Type of group: " + groupType );
			    }
			    // Logs one line per group with its index; for example, a two-element array yields
			    // Group[0] and Group[1].
			    for (int x =0; x < groupStrings.length; x++)
			    {
			    	if( logger.isLoggable( Level.FINE ) )
			    	{
			    		logger.log( Level.FINE, "Group[" + x + "]: " + groupStrings[x]);
			    	}
			    }
			}
			
			public void onGetContacts(String groupName, String[] userStrings) 
			{
				if( logger.isLoggable( Level.FINE ) )
				{
					logger.log( Level.FINE, "onGetContacts.  Groupname: " + groupName );
				}
				// Contact entries reuse the Group[x] prefix.
				for (int x =0; x < userStrings.length; x++)
				{
					if( logger.isLoggable( Level.FINE ) )
					{
						logger.log( Level.FINE, "Group[" + x + "]: " + userStrings[x]);
					}
				}
			}
			
			public void onSametimeAvailable(int code) 
			{
				// Widget updates are posted with asyncExec because SWT allows widget access only
				// from the display's thread. The callback returns at once, and its log line may be
				// written before the runnable has run.
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						avail.setText("connected");
						// Enables the whole m_Buttons group together.
						TestJSTHelper.enableButtons( true );
					}
				});
			    if( logger.isLoggable( Level.FINE ) )
			    {
			    	logger.log( Level.FINE, "sametime is available, code = " + code );
			    }			 
			}
			
			// code is final so the anonymous Runnable can capture it.
			public void onSametimeUnavailable(final int code) 
			{
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						// Only codes 2 and 0 change the label, to "not connected" and
						// "connecting..." respectively. Any other code leaves the text as it was,
						// for example "connected", so the connect button keeps ignoring clicks
						// even though the buttons below are disabled.
						if (code == 2)
						{
							avail.setText("not connected");
						}
						else if (code == 0)
						{
							avail.setText("connecting...");
						}
						TestJSTHelper.enableButtons( false );
					}
				});
			    if( logger.isLoggable( Level.FINE ) )
			    {
			    	logger.log( Level.FINE, "sametime is unavailable, code = " + code );
			    }
			}
			
			public void onLogout() 
			{
			    if( logger.isLoggable( Level.FINE ) )
			    {
			    	logger.log( Level.FINE, "onLogout");
			    }
			}
			
			public void onMessage(String id, String from, Map payload) 
			{
			    if( logger.isLoggable( Level.FINE ) )
			    {
			    	logger.log( Level.FINE, "onMessage: messageType=" + id + ", typeVersion=" + from + ", map=" + payload.toString());
			    }
			}
			
			public void onEvictWatch(String userId) 
			{
				if( logger.isLoggable( Level.FINE ) )
				{
					logger.log( Level.FINE, "onEvictWatch: " + userId);
				}
			}
		});

		// run the display until it is disposed ...
		while (!shell.isDisposed()) {
			// readAndDispatch returns false when no event is queued. sleep then blocks until one
			// arrives, which keeps the loop from spinning.
			if (!display.readAndDispatch())
				display.sleep();
		}
		// The helper is disconnected only after the window and display are gone.
		display.dispose();
		
		// disposed, so disconnect and clean up ...
		helper.disconnect();
	}
	
	/**
	 * Sets the enabled state of every button in m_Buttons in one pass. It is called from main,
	 * from button listeners or from asyncExec runnables, all of which run on the UI thread.
	 */
	public static void enableButtons( boolean enabled )
	{
		Iterator i = m_Buttons.iterator();
		while (i.hasNext())
		{
			Button button = (Button) i.next();
			button.setEnabled( enabled );
		}
	}
}
