package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.filters.BCSFilterStore;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Display;

/**
 * The broadcast suite's user interface: the filter store of incoming broadcasts, the offer of new
 * communities to subscribe to, and the choice of the application for a broadcast to a community.
 */
public class BroadcastSuiteUIView {

	public static final Logger logger = Logger.getLogger(BroadcastSuiteUIView.class.getName());

	/** Adds a received broadcast to the recent broadcasts. */
	public static final MessageEventCode AddRecentBroadcastEntry = new MessageEventCode("/app/com.ibm.bcs/recentbroadcast/add"); //$NON-NLS-1$

	static final String FILTER_FILE = "filterstore.xml"; //$NON-NLS-1$

	public BCSFilterStore filterStore = new BCSFilterStore();

	/** Set once the community lists have been loaded after login. */
	public boolean communitiesLoaded = false;

	public void init() {
		communitiesLoaded = false;
	}

	public String getFilterFileName() {
		return BroadcastSuitePlugIn.getDefault().getStateLocation().append(FILTER_FILE).toOSString();
	}

	/**
	 * Offers the new communities; those the user picks join the subscriptions.
	 */
	public void showNewCommunitiesWizard(BCSListModel communities) {
		ListSelectionDialog dialog = new ListSelectionDialog(Display.getDefault().getActiveShell(), communities.toArray(),
				ArrayContentProvider.getInstance(), new LabelProvider(), Messages.PrefCommPrompt);
		dialog.setTitle(Messages.broadcastSuite);
		if (dialog.open() != ListSelectionDialog.OK) {
			return;
		}
		List chosen = new ArrayList();
		Object[] result = dialog.getResult();
		for (int i = 0; i < result.length; i++) {
			BCSCommunity community = (BCSCommunity) result[i];
			community.setActive(true);
			chosen.add(community);
		}
		BroadcastSuitePlugIn.getDefault().addToSubscription(chosen, false);
		for (Iterator it = chosen.iterator(); it.hasNext();) {
			((BCSCommunity) it.next()).subscribe();
		}
	}

	/**
	 * Lets the user pick the application, then asks it for its broadcast wizard to the community.
	 */
	public void showBroadcastWizard(Community community) {
		BCSListModel apps = BroadcastSuitePlugIn.getDefault().getApplicationList();
		List usable = new ArrayList();
		for (Iterator it = apps.iterator(); it.hasNext();) {
			BCSApplication app = (BCSApplication) it.next();
			if (community.applicationEnabled(app.getIctQueue())) {
				usable.add(app);
			}
		}
		if (usable.isEmpty()) {
			return;
		}
		BCSApplication app = (BCSApplication) usable.get(0);
		if (usable.size() > 1) {
			ListSelectionDialog dialog = new ListSelectionDialog(Display.getDefault().getActiveShell(), usable.toArray(),
					ArrayContentProvider.getInstance(), new LabelProvider() {
						public String getText(Object element) {
							return ((BCSApplication) element).getDisplayName();
						}
					}, Messages.appsBroadcasts);
			dialog.setTitle(Messages.broadcastSuite);
			if (dialog.open() != ListSelectionDialog.OK || dialog.getResult().length == 0) {
				return;
			}
			app = (BCSApplication) dialog.getResult()[0];
		}
		MessageEvent event = new MessageEvent(new MessageEventCode("/app/com.ibm.bcs/" + app.getIctQueue() + "/broadcast/request")); //$NON-NLS-1$ //$NON-NLS-2$
		event.setProperty("application", app.getApplication()); //$NON-NLS-1$
		event.setProperty("community", community); //$NON-NLS-1$
		BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(event);
	}

}
