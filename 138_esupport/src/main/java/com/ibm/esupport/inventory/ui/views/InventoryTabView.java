package com.ibm.esupport.inventory.ui.views;

import com.ibm.esupport.internal.inventory.ui.nls.Messages;
import com.ibm.esupport.inventory.ui.viewref.ISoftwareInventory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * InventoryTabView which acts as a shim to hold multiple InventoryViews
 * 
 */
public class InventoryTabView extends ViewPart implements ISoftwareInventory {
	private static String className = InventoryTabView.class.getName();
	private Logger logger = Log.logger;
	
	private Composite parent;
	/**
	 * Created in createPartControl; until then findItem returns null for every host.
	 */
	CTabFolder tabFolder = null;

	/**
	 * Creates a InventoryTabView.
	 */
	public InventoryTabView() {
		super();
	}
	
	@Override
	public void createPartControl(Composite parent){
		final String methodName="createPartControl";
		logger.entering(className, methodName);
		// Only Errors are caught, and they are logged as severe rather than rethrown; runtime
		// exceptions propagate.
		try {
			this.parent = parent;
			parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			parent.setLayout(new GridLayout(1,false));
			
			createTabFolder();
			
			parent.layout();
		} catch(Error e){
			logger.logp(Level.SEVERE, className, methodName, Messages.failedToLaunchInventoryView, e);
		} finally {
			logger.exiting(className, methodName);
		}
	}

	@Override
	public void setFocus() {
	}
	
	@Override
	public void createTask(final String hostname, final String ipAddress,
			final int port) {
		/* see if this particular hostname:port view exists in another tab */
		CTabItem existing = findItem(hostname, port);
		// One tab per hostname and port. The new InventoryView adds and selects its own CTabItem,
		// so no reference is kept here.
		if(existing == null) {
			new InventoryView(tabFolder, hostname, ipAddress, port);
		} else {
			/* select that tab */
			tabFolder.setSelection(existing);
		}
	}
	
	/**
	 * return a CTabItem whose data field is a String of hostname and port; if
	 * non-null, return the item that represents that identifier, or null
	 * 
	 * @param hostname
	 * @param port
	 * @return CTabItem
	 */
	private CTabItem findItem(String hostname, int port) {
		if(hostname == null) {
			return null;
		}
		// Must match the key InventoryView stores as tab item data: hostname then port, no
		// separator, e.g. "server1" on port 8080 gives "server18080".
		String id = new StringBuffer(hostname).append(port).toString();
		if(tabFolder == null) {
			return null;
		}
		CTabItem[] items = tabFolder.getItems();
		if(items == null) {
			return null;
		}
		for(int i = 0; i < items.length; i++) {
			if(((String)items[i].getData()).equals(id)) {
				return items[i];
			}
		}
		return null;
	}
	
	/**
	 * Creates the main tab folder to hold the sub InventoryViews that display information 
	 * on each scanned machine
	 */
	private void createTabFolder() {
		final String methodName="createTabFolder";
		logger.entering(className, methodName);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		GridData gridData2 = new GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.grabExcessVerticalSpace = true;
		gridData2.horizontalAlignment = GridData.FILL;
		tabFolder = new CTabFolder(parent, SWT.NONE);
		tabFolder.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// INHERIT_FORCE makes every child control take the folder's white background.
		tabFolder.setBackgroundMode(SWT.INHERIT_FORCE);
		tabFolder.setLayout(gridLayout );
		
		tabFolder.setLayoutData(gridData2);
		logger.exiting(className, methodName);
	}

}
