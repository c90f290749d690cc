/*
 * Builds and runs a fixed-layout SWT window for exercising the team API by hand. Buttons on the
 * left call APIClient wrappers, and every step and result is appended with a timestamp to a
 * read-only text area on the right. Get Community List fills a read-only combo, and the
 * community-based buttons read that combo's current selection, so the list must be loaded and an
 * entry picked first. initGUI blocks in its own event loop until the window is closed.
 */
package com.ibm.collaboration.realtime.instant.team.apitester.actions;

import com.ibm.collaboration.realtime.instant.team.api.APIClient;
import com.ibm.collaboration.realtime.instant.team.apitester.Activator;
import com.swtdesigner.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ApiActionApp {

	private Label label1;
	private Button	 btnGetPluginVersion;
	private Button btnRefreshCommunity;
	private Button btnSetTeamSessions;
	/**
	 * Log area; it is written only through updateResult.
	 */
	private Text text_result;
	private Label label3;
	private Button button_closechatwindow;
	private Button button_ischatwindowopen;

	private Button btnCreateNewCommunity;
	private Button btnIsCommunityDefined;

	private Text text_serverUrl;

	/**
	 * Holds the names from the last Get Community List fetch; it is cleared and refilled on each
	 * fetch, and its selection drives the community-based buttons.
	 */
	private Combo combo_CommunityList;
	private Button btnGetCommunityList;

	private Label label2;

	Display display;
	Shell shlInstantTeamSessions;
	
	/**
	 * Timestamp pattern for each log line. It already ends in " :", and updateResult adds ": ", so
	 * a line reads as "MM-dd-yyyy (HH.mm.ss) :: message".
	 */
	SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy (HH.mm.ss) :");

	/**
	 * Creates every widget, wires the handlers, opens the shell and then runs the dispatch loop,
	 * so it returns only after the window is disposed. An exception during setup is printed, and
	 * the method then returns without a window loop.
	 */
	public void initGUI() {
		try {

			display = Display.getDefault();
			shlInstantTeamSessions = new Shell(display);

			FormLayout fl_shlInstantTeamSessions = new FormLayout();
			shlInstantTeamSessions.setLayout(fl_shlInstantTeamSessions);
			shlInstantTeamSessions.setText("Instant Team Sessions API Client");
			// The window icon is loaded from the plug-in bundle through Activator.getDefault, so
			// the plug-in's activator must be available when the window opens.
			shlInstantTeamSessions.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/default.png"));
			shlInstantTeamSessions.setSize(780, 480);

		    FormData textresultData = new FormData();
		    // FormAttachment(0, 1000, n) pins an edge n pixels from the shell's left or top, and
		    // (1000, 1000, -12) pins an edge 12 pixels in from the right or bottom. Both edges on
		    // each axis are attached, so the result area tracks the window size instead of keeping
		    // its 371 by 333 hint.
		    textresultData.left = new FormAttachment(0, 1000, 374);
		    textresultData.top = new FormAttachment(0, 1000, 38);
		    textresultData.width = 371;
		    textresultData.height = 333;
		    textresultData.right =  new FormAttachment(1000, 1000, -12);
		    textresultData.bottom =  new FormAttachment(1000, 1000, -12);

		    // READ_ONLY stops typing into the log, so only updateResult's append calls add text.
		    text_result = new Text(shlInstantTeamSessions, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		    text_result.setLayoutData(textresultData);
		    
		    
		    label3 = new Label(shlInstantTeamSessions, SWT.NONE);
		    FormData label3LData = new FormData();
		    label3LData.left = new FormAttachment(0, 1000, 374); ;
		    label3LData.top = new FormAttachment(0, 1000, 12);
		    label3LData.width = 58;
		    label3LData.height = 20;
		    label3.setLayoutData(label3LData);
		    label3.setText("Result");
		    
		    
		    FormData text_serverUrlLData = new FormData();
		    text_serverUrlLData.left = new FormAttachment(0, 1000, 12);
			text_serverUrlLData.top = new FormAttachment(0, 1000, 158);
			text_serverUrlLData.width = 338;
			text_serverUrlLData.height = 17;

		    
		    text_serverUrl = new Text(shlInstantTeamSessions, SWT.BORDER);
		    text_serverUrl.setLayoutData(text_serverUrlLData);
		    
		    
		    FormData combo_CommunityListLData = new FormData();
			combo_CommunityListLData.left = new FormAttachment(0, 1000, 12);
			combo_CommunityListLData.top = new FormAttachment(0, 1000, 103);
			combo_CommunityListLData.width = 323;
			combo_CommunityListLData.height = 23;
			// The read-only style means the user can only pick a fetched name and cannot type one.
			combo_CommunityList = new Combo(shlInstantTeamSessions, SWT.READ_ONLY);
			combo_CommunityList.setLayoutData(combo_CommunityListLData);
		    
		      
		    FormData fd_btnGetPluginVersion = null;

		    btnGetPluginVersion = new Button(shlInstantTeamSessions, SWT.PUSH | SWT.CENTER);
		    fd_btnGetPluginVersion = new FormData();
		    // Left-column buttons use the same left offset and a width of 350. Their tops step by
		    // 33 pixels (12, 45, then 187, 220, 253, 286, 319, 352) with a height of 27, which
		    // leaves 6-pixel gaps. The labels, combo and URL field fill the space between 45 and
		    // 187.
		    fd_btnGetPluginVersion.left = new FormAttachment(0, 1000, 12);
		    fd_btnGetPluginVersion.top = new FormAttachment(0, 1000, 12);
		    fd_btnGetPluginVersion.width = 350;
		    fd_btnGetPluginVersion.height = 27;
		    btnGetPluginVersion.setLayoutData(fd_btnGetPluginVersion);
		    btnGetPluginVersion.setText("Get Plugin Version");
		    // Each handler logs an intent line, calls one APIClient wrapper and logs what it
		    // returns. Each one ends with a dashed separator, because that call sits after the
		    // try/catch and so runs on success and on error alike.
		    btnGetPluginVersion.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					try{
						updateResult("Attempting to get plug-in version");
						String result = APIClient.getITSPluginVersion();
						updateResult(result);
						System.out.println("button_pluginversion.widgetSelected, event="+evt + result);
					}catch(Exception e){
						e.printStackTrace();
						updateResult("Error: " + e.toString() + e.getMessage());
					}
					updateResult("- - - - - - - - - - - - - - - - - -");
				}
			});
		
			
			 label1 = new Label(shlInstantTeamSessions, SWT.NONE);
			 
			
		    FormData label1LData = new FormData();
		    label1LData.left = new FormAttachment(0, 1000, 12);
		    label1LData.top = new FormAttachment(0, 1000, 78);
		    label1LData.width = 157;
		    label1LData.height = 22;
		    label1.setLayoutData(label1LData);
			label1.setText("Community Name");
			
			 label2 = new Label(shlInstantTeamSessions, SWT.NONE);
			 FormData label2LData = new FormData();
			    label2LData.left = new FormAttachment(0, 1000, 12);
			    label2LData.top = new FormAttachment(0, 1000, 132);
			    label2LData.width = 157;
			    label2LData.height = 22;
			 
			label2.setLayoutData(label2LData);
			label2.setText("Server URL");
			
		    FormData fd_btnGetCommunityList = null;

		    btnGetCommunityList = new Button(shlInstantTeamSessions, SWT.PUSH | SWT.CENTER);
		    fd_btnGetCommunityList = new FormData();
		    fd_btnGetCommunityList.left = new FormAttachment(0, 1000, 12);
		    fd_btnGetCommunityList.top = new FormAttachment(0, 1000, 45);
		    fd_btnGetCommunityList.width = 350;
		    fd_btnGetCommunityList.height = 27;
		    btnGetCommunityList.setLayoutData(fd_btnGetCommunityList);
		    btnGetCommunityList.setText("Get Community List");
		    btnGetCommunityList.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					try{
						updateResult("Attempting to get community list");
						
						// Cleared before fetching so a repeated click does not duplicate names. A
						// failed fetch returns an empty list and leaves the combo empty.
						combo_CommunityList.removeAll();
						List<String> result = APIClient.getCommunityList();
						Iterator<String> iterator = result.iterator();
						// Each name goes both to the log and to the combo, in the order the API
						// returned them.
						while (iterator.hasNext()) {
							String object = iterator.next();
							updateResult(object);
							combo_CommunityList.add(object);
						}
						System.out.println("button_pluginversion.widgetSelected, event="+evt + result);
					}catch(Exception e){
						e.printStackTrace();
						updateResult("Error:" + e.toString() + e.getMessage());
					}
					updateResult("- - - - - - - - - - - - - - - - - -");
				}
			});
		    
		    
		    FormData fd_btnIsCommunityDefined = null;

		    btnIsCommunityDefined = new Button(shlInstantTeamSessions, SWT.PUSH | SWT.CENTER);
		    fd_btnIsCommunityDefined = new FormData();
		    fd_btnIsCommunityDefined.left = new FormAttachment(0, 1000, 12);
		    fd_btnIsCommunityDefined.top = new FormAttachment(0, 1000, 187);
		    fd_btnIsCommunityDefined.width = 350;
		    fd_btnIsCommunityDefined.height = 27;
		    
		    btnIsCommunityDefined.setLayoutData(fd_btnIsCommunityDefined);
		    btnIsCommunityDefined.setText("Is Community Defined");
		    btnIsCommunityDefined.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					try{
						// With no entry selected, getSelectionIndex returns -1 and getItem throws
						// IllegalArgumentException. The catch logs that as an error before the
						// separator. The refresh and create buttons behave the same way.
						updateResult("Checking if " + combo_CommunityList.getItem(combo_CommunityList.getSelectionIndex()).toString() + " community has Team Sessions settings" );
						// isITSCommunityDefined reports failures as false, so the "does not have"
						// message also covers a failed call.
						boolean result = APIClient.isITSCommunityDefined(combo_CommunityList.getItem(combo_CommunityList.getSelectionIndex()).toString());
						if(result){
							updateResult(combo_CommunityList.getItem(combo_CommunityList.getSelectionIndex()).toString() + " has Team Sessions settings");
						}else{
							updateResult(combo_CommunityList.getItem(combo_CommunityList.getSelectionIndex()).toString() + " does not have Team Sessions settings");
						}
						System.out.println("button_pluginversion.widgetSelected, event="+evt + result);
					}catch(Exception e){
						e.printStackTrace();
						updateResult("Error: " + e.toString() + e.getMessage());
					}
					updateResult("- - - - - - - - - - - - - - - - - -");
				}
			});
		    
		    
		    FormData fd_btnRefreshCommunity = null;
		    
		    btnRefreshCommunity = new Button(shlInstantTeamSessions, SWT.PUSH | SWT.CENTER);
		    fd_btnRefreshCommunity = new FormData();
		    fd_btnRefreshCommunity.left = new FormAttachment(0, 1000, 12);
		    fd_btnRefreshCommunity.top = new FormAttachment(0, 1000, 220);
		    fd_btnRefreshCommunity.width = 350;
		    fd_btnRefreshCommunity.height = 27;
		    btnRefreshCommunity.setLayoutData(fd_btnRefreshCommunity);	    
		    btnRefreshCommunity.setText("Refresh Community");
		    btnRefreshCommunity.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					try{
						
						updateResult("Attempting to refresh community: " + combo_CommunityList.getItem(combo_CommunityList.getSelectionIndex()).toString());
						
						// The returned status, or the exception text built by APIClient, is logged
						// as is.
						String result = APIClient.refreshITSCommunity(combo_CommunityList.getItem(combo_CommunityList.getSelectionIndex()).toString());
						updateResult(result);
					}catch(Exception e){
						e.printStackTrace();
						updateResult("Error: " + e.toString() + e.getMessage());
					}
					updateResult("- - - - - - - - - - - - - - - - - -");
				}
			});
		    
		    
		    FormData fd_btnCreateNewCommunity = null;
		    
		    btnCreateNewCommunity = new Button(shlInstantTeamSessions, SWT.PUSH | SWT.CENTER);
		    fd_btnCreateNewCommunity = new FormData();
		    fd_btnCreateNewCommunity.left = new FormAttachment(0, 1000, 12);
		    fd_btnCreateNewCommunity.top = new FormAttachment(0, 1000, 253);
		    fd_btnCreateNewCommunity.width = 350;
		    fd_btnCreateNewCommunity.height = 27;
		    btnCreateNewCommunity.setLayoutData(fd_btnCreateNewCommunity);
		    btnCreateNewCommunity.setText("Create New Community Definition");
		    btnCreateNewCommunity.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					 try{
						 updateResult("Attempting to set Team Sessions settings for: " + combo_CommunityList.getItem(combo_CommunityList.getSelectionIndex()).toString());
						 String result = APIClient.newITSCommunityDefinition(combo_CommunityList.getItem(combo_CommunityList.getSelectionIndex()).toString());
						 updateResult(result);
					 }catch(Exception e){
						 e.printStackTrace();
						 updateResult("Error: " + e.toString() + e.getMessage());
					 }
					 updateResult("- - - - - - - - - - - - - - - - - -");
				}
			});
		    
		    
			    FormData fd_btnSetTeamSessions = null;
			    

			    btnSetTeamSessions = new Button(shlInstantTeamSessions, SWT.PUSH | SWT.CENTER);
			    fd_btnSetTeamSessions = new FormData();
			    fd_btnSetTeamSessions.left = new FormAttachment(0, 1000, 12);
			    fd_btnSetTeamSessions.top = new FormAttachment(0, 1000, 286);
			    fd_btnSetTeamSessions.width = 350;
			    fd_btnSetTeamSessions.height = 27;
			    btnSetTeamSessions.setLayoutData(fd_btnSetTeamSessions);
			    btnSetTeamSessions.setText("Set Team Sessions URL");
			    btnSetTeamSessions.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						 try{
							 updateResult("Attempting to set Instant Team Sessions URL");
							 
							 // An empty URL field stops here with a prompt. The early return skips
							 // the trailing separator, so the separator is written before
							 // returning.
							 if(text_serverUrl.getText() == null){
								 updateResult("Please specify Instant Team Sessions URL");
								 updateResult("- - - - - - - - - - - - - - - - - -");
								 return;
							 }else if(! (text_serverUrl.getText().length() > 0)){
								 updateResult("Please specify Instant Team Sessions URL");
								 updateResult("- - - - - - - - - - - - - - - - - -");
								 return;
							 }
							 
							 // no selection leaves host null so the prompt below is shown
							 int selectionIndex = combo_CommunityList.getSelectionIndex();
							 String host = selectionIndex < 0 ? null : combo_CommunityList.getItem(selectionIndex).toString();
							 if(host == null){
								 updateResult("Please select a community");
								 updateResult("- - - - - - - - - - - - - - - - - -");
								 return;
							 }else if(! (host.length() > 0)){
								 updateResult("Please select a community");
								 updateResult("- - - - - - - - - - - - - - - - - -");
								 return;
							 }


							 // Reached only with a non-empty URL and a non-empty selected
							 // community. The URL text is passed unchanged, without trimming or
							 // checking its format.
							 String result = APIClient.setITSURL(host, text_serverUrl.getText());
							 updateResult(result);


						 }catch(Exception e){
							 e.printStackTrace();
							 updateResult("Exception  in set url : " + e.toString() + e.getMessage());
						 }
						 updateResult("- - - - - - - - - - - - - - - - - -");
					}
				});


			 FormData button5LData = new FormData();
			    button_ischatwindowopen = new Button(shlInstantTeamSessions, SWT.PUSH | SWT.CENTER);
			            
			    button5LData.left = new FormAttachment(0, 1000, 12);
			    button5LData.top = new FormAttachment(0, 1000, 319);
			    button5LData.width = 350;
			    button5LData.height = 27;
			    // This button and the close button below it are placed under the others but
			    // hidden, so the user cannot trigger their handlers.
			    button_ischatwindowopen.setVisible(false);
			    button_ischatwindowopen.setLayoutData(button5LData);
			    button_ischatwindowopen.setText("Is chat window open");
			    button_ischatwindowopen.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						 try{
							 updateResult("attempt to check Is chat window open");
							 boolean result = false;
							 if(result)
								 updateResult("chat window open");
							 else
								 updateResult("chat window closed");

						 }catch(Exception e){
							 e.printStackTrace();
							 updateResult("Exception  in is chat window open : " + e.toString() + e.getMessage());
						 }
						 updateResult("- - - - - - - - - - - - - - - - - -");
					}
				});
				
			    
				FormData button6LData = null;

				button6LData =  new FormData();
			    button_closechatwindow = new Button(shlInstantTeamSessions, SWT.PUSH | SWT.CENTER);
			    button6LData.left = new FormAttachment(0, 1000, 12);
			    button6LData.top = new FormAttachment(0, 1000, 352);
			    button6LData.width = 350;
			    button6LData.height = 27;
			    button_closechatwindow.setVisible(false);
			    button_closechatwindow.setLayoutData(button6LData);
			    button_closechatwindow.setText("Close chat window");
			    button_closechatwindow.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						 try{
							 updateResult("attempt to Close chat window");

							 String result = "NA";
							 updateResult(result);

						 }catch(Exception e){
							 e.printStackTrace();
							 updateResult("Exception  in Close chat window : " + e.toString() + e.getMessage());
						 }
						 updateResult("- - - - - - - - - - - - - - - - - -");
					}
				});
				

			// layout() applies the FormData before the shell is shown. The loop then sleeps
			// whenever no event is pending and ends when the user closes the shell.
			shlInstantTeamSessions.layout();
			shlInstantTeamSessions.open();
			while (!shlInstantTeamSessions.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Appends one timestamped line to the result area. Any exception, such as one from a disposed
	 * widget, is printed here rather than passed to the calling handler.
	 */
	private void updateResult(String result){
		try{
			text_result.append(format.format(new Date()) + ": " +result + "\n");			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
