/*
 * Prompts for passwords for a queue of communities, one at a time, in one shared shell.
 * needsPassword adds a community to the static list and opens the shell if none is showing. Each
 * login sends the typed password to the current community, then moves to the next queued community
 * or disposes the shell once the list is empty. needsPassword and createAndShowDialog touch the
 * shared static state through asyncExec, and login runs from widget listeners, so it all runs on
 * the UI thread.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class EnterPasswordDialog {

	/**
	 * First in, first out: the community at index 0 is the next one shown.
	 */
	static ArrayList<CommunityInternal> list = new ArrayList<CommunityInternal>();
	/**
	 * Null or disposed means no prompt is showing, which lets the next needsPassword create a new
	 * one.
	 */
	static Shell dialog;
	static Text passwordText;
	/**
	 * Its host and username are on screen, and it receives the typed password.
	 */
	static CommunityInternal currComm;
	static Label hostLabel;
	static Label userLabel;
	private static final Logger logger = Logger.getLogger(EnterPasswordDialog.class.getName());

	
	public static void needsPassword(final CommunityInternal comm) {
		// asyncExec lets any thread call this while the list is changed only on the UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				list.add(comm);
		
				// If a prompt is already open, the community just waits in the list until login
				// reaches it.
				if (dialog == null || dialog.isDisposed()) {
					createAndShowDialog();
				}
			}
		});
	}

	private static void createAndShowDialog() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Both calls can be queued before either runs. A and B both find dialog null and
				// each schedule creation; the first builds the shell for A, and the second returns
				// here, leaving B queued.
				if (dialog != null && !dialog.isDisposed()) {
					return;
				}
				dialog = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.DIALOG_TRIM);
				FormLayout layout = new FormLayout();
				layout.marginWidth = 10;
				layout.marginHeight = 10;
				dialog.setLayout(layout);
				dialog.setText("Enter password for community...");
				
				currComm = list.remove(0);
				
				Label infoLabel = new Label(dialog, SWT.NONE);
				infoLabel.setText("Enter password to login to community.");
				
				Label serverNameLabel = new Label(dialog, SWT.NONE);
				serverNameLabel.setText("Server name: ");
				hostLabel = new Label(dialog, SWT.NONE);
				hostLabel.setText(currComm.getHost());
				
				Label usernameLabel = new Label(dialog, SWT.NONE);
				usernameLabel.setText("Username:");
				userLabel = new Label(dialog, SWT.NONE);
				userLabel.setText(currComm.getUsername());
				
				Label passwordLabel = new Label(dialog, SWT.NONE);
				passwordLabel.setText("Password: ");
				passwordText = new Text(dialog, SWT.PASSWORD | SWT.BORDER);
				passwordText.setEchoChar('*');

				// Pressing Return in the password field logs in, just as the Login button does.
				passwordText.addTraverseListener(new TraverseListener() {
					public void keyTraversed(TraverseEvent e) {
						if (e.detail == SWT.TRAVERSE_RETURN) {
							login();
						}
					}
				});
				
				Button connectButton = new Button(dialog, SWT.PUSH);
				connectButton.setText("Login");
				connectButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						login();
					};
				});
				
				FormData infoData = new FormData();
				infoData.top = new FormAttachment(0, 0);
				infoData.left = new FormAttachment(0, 0);
				infoData.right = new FormAttachment(100, 0);
				infoLabel.setLayoutData(infoData);
				
				FormData serverNameLabelData = new FormData();
				serverNameLabelData.top = new FormAttachment(infoLabel, 15);
				serverNameLabelData.left = new FormAttachment(0, 0);
				serverNameLabel.setLayoutData(serverNameLabelData);
				
				FormData hostData = new FormData();
				hostData.top = new FormAttachment(serverNameLabel, 0, SWT.CENTER);
				// The host, user and password widgets all take serverNameLabel's right edge plus
				// 15 as their left edge, so they share one column.
				hostData.left = new FormAttachment(serverNameLabel, 15);
				hostData.right = new FormAttachment(100, 0);
				hostLabel.setLayoutData(hostData);
				
				FormData usernameLabelData = new FormData();
				usernameLabelData.top = new FormAttachment(serverNameLabel, 10);
				usernameLabelData.left = new FormAttachment(0, 0);
				usernameLabel.setLayoutData(usernameLabelData);
				
				FormData userData = new FormData();
				userData.top = new FormAttachment(usernameLabel, 0, SWT.CENTER);
				userData.left = new FormAttachment(serverNameLabel, 15);
				userData.right = new FormAttachment(100, 0);
				userLabel.setLayoutData(userData);
				
				FormData passwordLabelData = new FormData();
				passwordLabelData.top = new FormAttachment(usernameLabel, 10);
				passwordLabelData.left = new FormAttachment(0, 0);
				passwordLabel.setLayoutData(passwordLabelData);
				
				FormData passwordData = new FormData();
				passwordData.top = new FormAttachment(passwordLabel, 0, SWT.CENTER);
				passwordData.left = new FormAttachment(serverNameLabel, 15);
				passwordData.right = new FormAttachment(100, 0);
				passwordText.setLayoutData(passwordData);
				
				FormData buttonData = new FormData();
				buttonData.top = new FormAttachment(passwordText, 15);
				buttonData.right = new FormAttachment(100, 0);
				connectButton.setLayoutData(buttonData);
								
				// pack sizes the shell to its contents before centring, so the centring uses the
				// final size.
				dialog.pack();
				SwtUtils.centerShell(dialog);
				dialog.open();
			}
		});
	}
	
	static void login() {
		// The typed text goes into the config key as a char array before login is called.
		currComm.getConfig().setKey(passwordText.getText().toCharArray());
		
		try {
			currComm.login();
		} catch (Exception e) {
			// A failed login is only logged, and the queue still moves on, so that community is
			// not prompted again here.
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		
		// Move on to the next community waiting for a password, or close.
		if (list.size() > 0) {
			currComm = list.remove(0);
			
			// The same shell is reused for the next community, and the previous password is
			// cleared.
			hostLabel.setText(currComm.getHost());
			userLabel.setText(currComm.getUsername());
			passwordText.setText("");
		} else {
			dialog.dispose();
			// Clearing the reference lets needsPassword open a fresh shell for later requests.
			dialog = null;
		}
	}
}
