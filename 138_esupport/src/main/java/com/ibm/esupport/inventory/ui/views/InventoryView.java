package com.ibm.esupport.inventory.ui.views;

import com.ibm.esupport.internal.inventory.ui.nls.Messages;
import com.ibm.esupport.internal.inventory.ui.nls.UIStrings;
import com.ibm.esupport.inventory.core.CollectInventory;
import com.ibm.esupport.inventory.job.InventoryJob;
import com.ibm.esupport.inventory.job.InventoryJobChangeAdapter;
import com.ibm.esupport.inventory.tasks.InventoryTask;
import com.ibm.esupport.inventory.ui.InventoryContentView;
import com.ibm.esupport.managers.casemgr.CaseException;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.ui.CaseSelectionDialog;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;
import com.ibm.esupport.sec.accounts.CredentialsUnavailableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * InventoryView which displays scan results for one software host.
 * 
 * Contains a start scan button to get the software inventory data. It also
 * displays the inventory results in a tree format. The tree details can be
 * exposed/displayed by toggling the button beneath the tree.
 * 
 */
public class InventoryView {
	static String className = InventoryView.class.getName();
	Logger logger = Log.logger;
	
	private Composite parent;
	Composite baseComposite = null;
	private Composite buttonComposite = null;
	Composite viewerComposite = null;
	private Composite detailsComposite = null;
	Button refreshButton = null;
	Button exportButton = null;
	Button detailsButton = null;
	InventoryContentView cv = null;
	InventoryTask task = null;
	/**
	 * Reset by every displayInventory call; export reads it, so it names the file from the latest
	 * display attempt.
	 */
	String fileName = null;
	/**
	 * Guards createTask so the task is built and the first scan started once per view.
	 */
	private boolean initialized = false;
	private CTabItem item = null;
	
	private static final String bundle = "com.ibm.esupport.inventory.ui";
	
	/**
	 * Order matters: createBaseComposite builds the buttons and viewer composite first, because
	 * createTask may call displayInventory and startScan, which use them.
	 */
	public InventoryView(CTabFolder tabFolder, String hostname,
						 String ipAddress, int port) {
		item = new CTabItem(tabFolder, SWT.CLOSE);
		parent = tabFolder;
		createBaseComposite();
		createTask(hostname, ipAddress, port);
		item.setControl(baseComposite);
		item.setText(hostname);
		/* remember this item matches this hostname:port combination */
		String id = new StringBuffer(hostname).append(port).toString();
		// InventoryTabView.findItem reads this key to reuse the tab instead of opening a second
		// one.
		item.setData(id);
		/* select this new tab */
		tabFolder.setSelection(item);
	}

	public void createPartControl(Composite parent){
		final String methodName="createPartControl";
		logger.entering(className, methodName);
		// Only Errors are caught and logged as severe; exceptions propagate.
		try {
			this.parent = parent;
			parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			parent.setLayout(new GridLayout(1,false));
			
			createBaseComposite();
			
			parent.layout();
		} catch(Error e){
			logger.logp(Level.SEVERE, className, methodName, Messages.failedToLaunchInventoryView, e);
		} finally {
			logger.exiting(className, methodName);
		}
	}

	public void setFocus() {
		if (refreshButton != null) {
			refreshButton.setFocus();
		}
	}
	
	public void dispose() {
		baseComposite.dispose();
		item.dispose();
	}
	
	/**
	 * Initialize the view
	 */
	private void createBaseComposite() {
		final String methodName="createBaseComposite";
		logger.entering(className, methodName);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		GridData gridData2 = new GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.grabExcessVerticalSpace = true;
		gridData2.horizontalAlignment = GridData.FILL;
		baseComposite = new Composite(parent, SWT.NONE);
		baseComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		baseComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		baseComposite.setLayout(gridLayout );
		
		baseComposite.setLayoutData(gridData2);
		// Fills a three-column grid: the buttons take the first cell, then details and viewer each
		// span all three columns.
		createButtons();
		createDetails();
		createViewerComposite();
		logger.exiting(className, methodName);
	}

	/**
	 * Creates the start scan and export button
	 */
	private void createButtons() {
		logger.entering(className, "createButtons");
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 2;
		gridLayout1.makeColumnsEqualWidth = true;
		buttonComposite = new Composite(baseComposite, SWT.NONE);
		buttonComposite.setLayout(gridLayout1);
		refreshButton = new Button(buttonComposite, SWT.NONE);
		refreshButton.setText(UIStrings.StartScan);
		refreshButton.setFont(baseComposite.getFont());

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// The larger of the standard dialog button width and the label's natural width, so the
		// button is never narrower than its text.
		layoutData.widthHint = Math.max(convertHorizontalDLUsToPixels(refreshButton,
				IDialogConstants.BUTTON_WIDTH), refreshButton.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true).x);
		refreshButton.setLayoutData(layoutData);
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Everything is disabled so no second scan or export starts meanwhile. startScan
				// restores the scan button when credentials are missing; otherwise the job's done
				// handler does.
				refreshButton.setEnabled(false);
				detailsButton.setEnabled(false);
				exportButton.setEnabled(false);
				updateViewerChildren(false);
				startScan();
				
			}
		});
		exportButton = new Button(buttonComposite, SWT.NONE);
		exportButton.setText(UIStrings.Export);
		exportButton.setFont(baseComposite.getFont());

		GridData layoutData1 = new GridData(GridData.FILL_HORIZONTAL);
		layoutData1.widthHint = Math.max(convertHorizontalDLUsToPixels(exportButton,
				IDialogConstants.BUTTON_WIDTH), exportButton.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true).x);
		exportButton.setLayoutData(layoutData1);

		exportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				CaseSelectionDialog dialog = new CaseSelectionDialog(Display
						.getCurrent().getActiveShell());
				dialog.open();
				IFolderContainer container = dialog.getContainer();
				// A CaseException is logged and shown; the current case is set only when the
				// artifact was created.
				try {
					cms.createNewArtifact(container,new File(fileName));
					cms.setCurrentCase(MenuHelper.getCaseSelection(container));
				} catch (CaseException e) {
					logger.logp(Level.WARNING, className, "createButtons", "case manager exception", e);
					MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(),
							SWT.ICON_ERROR | SWT.APPLICATION_MODAL);
					mb.setMessage(String.valueOf(e.getLocalizedMessage()));
					mb.open();
				}
			}
		});
	}

	/**
	 * Creates the details button
	 */
	private void createDetails() {
		detailsComposite = new Composite(baseComposite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		detailsComposite.setLayout(new GridLayout());
		detailsComposite.setLayoutData(gridData);
		detailsButton = new Button(detailsComposite, SWT.CHECK);

		detailsButton.setText(UIStrings.Details);
		detailsButton.setSelection(false);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Button displayDetails = (Button) event.getSource();
				if (cv != null) {
					/* 8 shows the detailed level, 4 the category level */
					if (displayDetails.getSelection()) {
						cv.setDisplayLevel(8);
					} else {
						cv
								.setDisplayLevel(4);
					}
					viewerComposite.layout();
				}
			}
		});

	}

	/**
	 * Convert screen coordinates (in Dialog Layout Units) to pixels.
	 * <p>
	 * Dialog Layout Units are computed as follows:
	 * <ul>
	 * <li>the horizontal component of a dialog unit is 1/4 of an average
	 * character width</li>
	 * <li>the vertical component of a dialog unit is 1/8 of an average
	 * character height</li>
	 * </ul>
	 * 
	 * @param dlus
	 *            the x-component value in dialog units
	 * @return the x-component value in pixels
	 */
	protected int convertHorizontalDLUsToPixels(Control control, int dlus) {
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		int averageWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();

		// With a 7-pixel average character width, one unit is 1.75 pixels, so 60 units round to
		// 105 pixels.
		double horizontalDialogUnitSize = averageWidth * 0.25;

		return (int) Math.round(dlus * horizontalDialogUnitSize);
	}

	/**
	 * Creates a composite for the tree viewer to be displayed in.
	 */
	final void createViewerComposite() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;

		viewerComposite = new Composite(baseComposite, SWT.NONE);
		viewerComposite.setLayout(new GridLayout());
		viewerComposite.setLayoutData(gridData);
	}

	/**
	 * Method startScan.
	 */
	final void startScan() {
		logger.entering(className, "startScan");
		final InventoryJob job = new InventoryJob(task, 
			"com.ibm.esupport.inventory.ui");

		job.addInventoryChangeListener(new InventoryJobChangeAdapter() {
			// Widget work here goes through Display, since SWT widgets may only be touched on the
			// UI thread.
			public void done(IJobChangeEvent event) {
				IStatus result = event.getResult();
				/* check if we need to obtain credentials */
				final int code = result.getCode();
				// 16 shows the authentication failure message and 32 the authorization failure
				// message. 7 shows collectionActive and 8 shows aixIssue. Any other code shows
				// nothing.
				switch(code) {
					case InventoryJob.AUTHENTICATION_FAILURE:
					case InventoryJob.AUTHORIZATION_FAILURE:
					{
						// syncExec blocks until the dialog is dismissed, so the asyncExec below
						// runs after it.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								try {
									/* authenticate with operating system accounts */
									Credentials creds = AccountsProxy
											.getCredentials(
												"Operating System", //$NON-NLS-1$
												task.getIpAddress(),
												null, 1);
									String msg;
									if(code == InventoryJob.AUTHENTICATION_FAILURE) {
										msg = com.ibm.esupport.internal.inventory.ui.nls.Messages.bind(
											com.ibm.esupport.internal.inventory.ui.nls.Messages.authFailure,
											creds.getUserName(), task.getHostname());
									} else {
										msg = com.ibm.esupport.internal.inventory.ui.nls.Messages.bind(
											com.ibm.esupport.internal.inventory.ui.nls.Messages.authorizationFailure,
											creds.getUserName(), task.getHostname());
									}
									AccountsProxy.displayAuthFailure(true, msg, creds);
									/* update children, but leave scan button to be reenabled */
									updateViewerChildren(true);
								} catch (CredentialsUnavailableException e) {
									logger.logp(Level.FINEST, className,
											"startScan", "no credentials", e);
								}
								refreshButton.setEnabled(true);
							}
						});
						break;
					}
					case InventoryJob.COLLECTION_ACTIVE:{
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageBox mb=new MessageBox(Display
							             .getDefault().getActiveShell(),
							           SWT.ICON_ERROR | SWT.APPLICATION_MODAL);
								mb.setMessage(UIStrings.collectionActive);
								mb.open();
								if (cv != null) {
									updateViewerChildren(true);
									detailsButton.setEnabled(true);
								}
							}
						});
						break;
					}
					case InventoryJob.AIX_ISSUE:{
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageBox mb=new MessageBox(Display
							             .getDefault().getActiveShell(),
							           SWT.ICON_ERROR | SWT.APPLICATION_MODAL);
								mb.setMessage(UIStrings.aixIssue);
								mb.open();
								if (cv != null) {
									updateViewerChildren(true);
									detailsButton.setEnabled(true);
								}
							}
						});
						break;
					}
					default:{
						// Do nothing
					}
				}
				// Runs for every result code, restoring the scan button and the normal cursor.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						refreshButton.setEnabled(true);
						makeBusy(false);
					}
				});
			}

			public void processScanResults(InventoryTask task) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						/* The contents of viewerComposite are recreated
						 * before the new inventory is displayed
						 */
						if (viewerComposite != null) {
							// The old viewer is disposed and rebuilt, then laid out, so
							// displayInventory draws the new inventory into an empty composite.
							viewerComposite.dispose();
						}
						viewerComposite = null;
						createViewerComposite();
						baseComposite.layout();
						displayInventory();
					}
				});
			}
		});
		
		/* only schedule the scan and set the busy cursor if credentials exist */
		Credentials creds = null;
		try {
			// With no credentials the job is never scheduled and the busy cursor never set, so the
			// scan button and viewer are restored here.
			creds = AccountsProxy.getCredentials("Operating System", //$NON-NLS-1$
					task.getIpAddress(), null, 1);
		} catch (CredentialsUnavailableException e) {
			logger.logp(Level.FINEST, className,
					"startScan", "no credentials", e);
		}
		if(creds != null) {
			job.schedule();
			makeBusy(true);
		} else {
			refreshButton.setEnabled(true);
			updateViewerChildren(true);
		}
		logger.exiting(className, "startScan");
	}


	/**
	 * Creates a InventoryTask.
	 * @param ipAddress IP Address of host
	 */
	public void createTask(final String hostname, final String ipAddress,
			final int port) {
		final String methodName="createTask";
		logger.entering(className, methodName);
		// Later calls return without changes, even for a different host.
		if (initialized){
			return;
		}
		initialized = true;
		task = new InventoryTask();
		task.setHostname(hostname);
		task.setIpAddress(ipAddress);
		task.setPort(port);
		// With no saved inventory for this address and port, a scan starts at once with the scan
		// button disabled.
		if (!displayInventory()) {
			refreshButton.setEnabled(false);
			startScan();
		}
		logger.exiting(className, methodName);
	}

	/**
	 * checks if inventory has been performed on task. If so, display it,
	 * otherwise disable  relevant buttons

	 * @return true if inventory displayed, false otherwise
	 */
	final boolean displayInventory() {
		final String methodName="displayInventory";
		logger.entering(className, methodName);
		
		// True only when a file name is found and opened. Any exception leaves export and details
		// disabled, returns false, and does not touch the scan button.
		boolean found=false;
		FileInputStream in = null;
		try {
			fileName = CollectInventory
					.getInventoryFilename(task.getIpAddress(), task.getPort());
			if (fileName != null) {
				logger.logp(Level.FINEST, className, methodName, "File name is "+fileName);
				in = new FileInputStream(fileName);
			}
			if (in != null) {
				// The content view reads the stream here, before finally closes it.
				cv = new InventoryContentView(viewerComposite, in);
				cv.createView();
				cv.setDisplayLevel(4);
				exportButton.setEnabled(true);
				detailsButton.setSelection(false);
				detailsButton.setEnabled(true);
				refreshButton.setEnabled(true);
				found = true;
			} else {
				exportButton.setEnabled(false);
				detailsButton.setEnabled(false);
			}
		} catch (FileNotFoundException e) {
			in = null;
			exportButton.setEnabled(false);
			detailsButton.setEnabled(false);
		} 
		catch (Exception e){
			logger.logp(Level.WARNING, className, methodName, "could not display inventory", e);
			exportButton.setEnabled(false);
			detailsButton.setEnabled(false);
		}
		finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.logp(Level.FINEST, className, methodName, "could not open file", e);
				}
				in = null;
			}
		}

		viewerComposite.layout();
		parent.layout();
		return found;
	}
	
	/**
	 * updates viewer and its children to enabled
	 * @param on
	 */
	final void updateViewerChildren(boolean on) {
		// Only direct children are toggled, and export follows the same state. Without a viewer
		// composite nothing changes, export included.
		if(viewerComposite != null) {
			Control[] children = viewerComposite.getChildren();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					Control child = children[i];
					child.setEnabled(on);
				}
			}
			viewerComposite.setEnabled(on);
			exportButton.setEnabled(on);
		}
	}
	
	/**
	 * Sets a busy mouse pointer, or the arrow pointer when no longer busy
	 * 
	 * @param on
	 *            true to set busy pointer, false to reset it
	 * 
	 */
	final void makeBusy(boolean on) {
		// Must run on the UI thread, because Display.getCurrent is null elsewhere. A shared system
		// cursor is used and is set only on baseComposite and its direct children.
		Cursor busy = null;
		if (on) {
			busy = Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT);
		} else {
			busy = Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW);
		}

		if (baseComposite != null) {
			Control[] children = baseComposite.getChildren();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					Control child = children[i];
					child.setCursor(busy);
				}
			}
			baseComposite.setCursor(busy);
		}
	}

	/**
	 * Looked up once when the class loads and shared by every view.
	 */
	static ICaseManagerService cms = null;
	static {
		cms = CaseManagerService.getCaseManagerService();
	}
}
