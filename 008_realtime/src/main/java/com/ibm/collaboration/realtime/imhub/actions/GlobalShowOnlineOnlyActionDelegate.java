/*
 * Check-box action for the "showOnlineOnly" preference of the contact tree. init reads the checked
 * and enabled state from the preference and whether it is editable. It then listens to the
 * preference store so the check mark follows changes made elsewhere. run writes the checked state
 * to the global key and to one key per group reached through group nodes, saves the preferences,
 * adds or removes the online-only node filter, and refreshes the tree model. dispose removes the
 * store listener added by init.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.OnlineOnlyNodeFilter;
import com.ibm.collaboration.realtime.imhub.model.PartnerListFilter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class GlobalShowOnlineOnlyActionDelegate implements
		IActionDelegate2, IWorkbenchWindowActionDelegate {

	private IAction proxyAction;
	private PreferenceAdapter prefAdapter;

	public GlobalShowOnlineOnlyActionDelegate() {
		super();
	}

	public void init(IAction action) {
		proxyAction = action;
		proxyAction.setChecked(ImHub.getDefault().getPrefAsBoolean("showOnlineOnly"));
		proxyAction.setEnabled(ImHub.getDefault().isEditable("showOnlineOnly"));
		prefAdapter = new PreferenceAdapter();
		ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
	}

	public void init(IWorkbenchWindow window) {
	}
	
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	public void dispose() {
		ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
	}

	public void run(IAction action) {
		// The check mark as it stands when run is called becomes the new value for every key
		// written below.
		boolean showOnlineOnly = proxyAction.isChecked();
		ImHub.getDefault().storePref("showOnlineOnly", showOnlineOnly);
		applyChange2GroupNode(BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode(), showOnlineOnly);
		ImHub.getDefault().savePluginPreferences();
		
		if (showOnlineOnly) {
			PartnerListFilter.getInstance().addNodeFilter(OnlineOnlyNodeFilter.getInstance());
		} else {
			PartnerListFilter.getInstance().removeNodeFilter(OnlineOnlyNodeFilter.getInstance());
		}
		
		// Runs last, so the model is rebuilt after the filter list has changed.
		BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();
	}
	
	/**
	 * Walks depth-first from the root and descends only into GroupNode children, so groups nested
	 * under a non-group node are not reached. Each group gets the key "showOnlineOnly" followed by
	 * its name; for example, a group named Team gets "showOnlineOnlyTeam".
	 */
	private void applyChange2GroupNode(Node node, boolean showOnlineOnly) {
		if (node == null) return;
		// only set group-specific setting for GroupNode
		if (node instanceof GroupNode) {
			ImHub.getDefault().storePref("showOnlineOnly" + ((GroupNode)node).getGroup().getName(), showOnlineOnly);
		}
		Node[] children = node.getChildren();
		if (children == null) return;
		for (int i=0; i<children.length; i++) {
			Node child = children[i];
			if (child instanceof GroupNode) {
				applyChange2GroupNode(child, showOnlineOnly);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	private class PreferenceAdapter implements IPropertyChangeListener {

		public void propertyChange(PropertyChangeEvent event) {
			// Only the exact global key matches, so per-group keys are ignored here. setChecked is
			// called only when the new Boolean value differs from the check mark.
			if (event.getProperty().equals("showOnlineOnly")) {
				boolean preferenceVal = ((Boolean)event.getNewValue()).booleanValue();
				if (preferenceVal && !proxyAction.isChecked()) {
					proxyAction.setChecked(true);
				} else if (!preferenceVal && proxyAction.isChecked()) {
					proxyAction.setChecked(false);
				}
			}
		}
		
	}

}
