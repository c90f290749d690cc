/*
 * Lets the user choose one community, listed under its provider, as the source for importing a
 * contact list. createDialogArea builds the header labels and a single-selection tree.
 * fillCommunityTree adds each provider as a top-level item with its communities beneath it, and
 * stores each community object as its item's data. okPressed reads the selected item's data into
 * selectedCommunity and cancelPressed clears it, so getSelectedCommunity returns null after a
 * cancel or when a provider row is chosen.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

class ImportFromServerDialog extends Dialog {
	private CommunityInternal selectedCommunity;
	private Tree communityTree;
	/**
	 * When null, every provider is listed; otherwise only providers whose name contains this text,
	 * ignoring case.
	 */
	protected String connectionFilter = null;
	
	public ImportFromServerDialog(Shell parentShell) {
		super(parentShell);
	}
	
	protected void cancelPressed() {
		selectedCommunity = null;
		super.cancelPressed();
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.importContactList);
		shell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
	}
	
	protected Control createDialogArea(Composite parent) {
		// Reuses the composite built by the base Dialog and narrows its grid margins to one pixel.
		Composite gparent = (Composite) super.createDialogArea(parent);
		GridLayout glayout = (GridLayout) gparent.getLayout();
		glayout.marginWidth = 1;
		glayout.marginHeight = 1;

		Composite compOne = new Composite(gparent, SWT.NONE);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		gdata.grabExcessHorizontalSpace = true;
		gdata.grabExcessVerticalSpace = true;
		compOne.setLayoutData(gdata);
		FormLayout layout = new FormLayout();
		compOne.setLayout(layout);
		Label headerLabel = new Label(compOne, SWT.WRAP);
		headerLabel.setText(Messages.importContactsServerHeader);
		Label selectLabel = new Label(compOne, SWT.WRAP);
		selectLabel.setText(Messages.selectImportCommunity);

		communityTree = new Tree(compOne, SWT.BORDER | SWT.SINGLE);
		// Items are added before the layout data is set; the tree's preferred size is fixed at 400
		// by 200 below.
		fillCommunityTree();
		
		FormData gd = new FormData();
		gd.left = new FormAttachment(0, 10);
		gd.top = new FormAttachment(0, 10);
		headerLabel.setLayoutData(gd);

		gd = new FormData();
		gd.left = new FormAttachment(headerLabel, 0, SWT.LEFT);
		gd.top = new FormAttachment(headerLabel, 10);

		selectLabel.setLayoutData(gd);

		FormData data = new FormData();
		data.left = new FormAttachment(0, 7);
		data.top = new FormAttachment(selectLabel, 10);
		data.right = new FormAttachment(100, -7);
		data.width = 400;
		data.height = 200;
		communityTree.setLayoutData(data);

		return gparent;
	}

	private void fillCommunityTree() {
		TreeItem defaultCommunityItem = null;
		List<ICommunityProvider> providers = CommunityUtil.getCommunityProviders();
		for (ICommunityProvider provider : providers) {
			TreeItem providerItem = null;
			// A provider that fails the filter is skipped together with all its communities.
			if (connectionFilter == null || provider.getName().toLowerCase().indexOf(connectionFilter.toLowerCase()) != -1) {
				providerItem = new TreeItem(communityTree, SWT.NONE);
				providerItem.setExpanded(true);
				providerItem.setText(provider.getName());
				providerItem.setImage(provider.getIcon());
			} else {
				continue;
			}

			List<? extends CommunityInternal> all = provider.getCommunities();

			for (CommunityInternal communityInternal : all) {
				// skip any blank comms
				if (communityInternal.getHost() != null && communityInternal.getHost().length() > 0
						&& communityInternal.getUsername() != null && communityInternal.getUsername().length() > 0) {
					TreeItem item = new TreeItem(providerItem, SWT.NONE);
					// Scrolls so that logged-in communities are visible when the tree opens.
					if (communityInternal.isLoggedIn()) {
						communityTree.showItem(item);
					}
					
					// The default community gets a bracketed marker and is remembered so it can be
					// preselected below.
					if (CommunityUtil.isDefaultCommunity(communityInternal.getId())) {
						item.setText(communityInternal.getAlias() + " " + Messages.defaultBrackets);
						defaultCommunityItem = item;
					} else {
						item.setText(communityInternal.getAlias());
					}
					
					Object bl = BuddyListServiceUtil.getBuddyListProvider(communityInternal);
					// Bold online styling needs a buddy list provider and a live login, and is
					// dropped in high-contrast mode so system colors are kept.
					if (bl != null && communityInternal.isLoggedIn() && !Display.getDefault().getHighContrast()) {
						item.setFont(ImHub.getDefault().getBoldTextFont());
						item.setForeground(ImHub.getDefault().getColorOnline());
					}
					
					item.setImage(getCommunityImage(communityInternal));
					
					// The community object is stored on its item, while provider items have no
					// data; okPressed and the accessibility listener rely on that difference.
					item.setData(communityInternal);
				}
			}
		}
		
		// The default is preselected only when it is listed and logged in, so pressing OK at once
		// imports from it.
		if (defaultCommunityItem != null && CommunityUtil.getDefaultCommunity().isLoggedIn()) {
			communityTree.setSelection(new TreeItem[] { defaultCommunityItem });
		}

		// Screen readers get the selected community's label followed by its connected or offline
		// status; for any other selection the name is left unchanged.
		communityTree.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (communityTree.getSelectionCount() == 1) {
					TreeItem ti = communityTree.getSelection()[0];
					// provider items carry no community data
					if (ti != null && ti.getData() instanceof CommunityInternal) {
						String status = null;
						if (((CommunityInternal)ti.getData()).isLoggedIn()) {
							status = Messages.server_status_connected;
						} else {
							status = Messages.server_status_offline;
						}
						e.result = ti.getText() + " " + status;
					}
				}
			}
		});
	}
	
	private Image getCommunityImage(CommunityInternal community) {
		Image image = null;
		
		if (community.isLoggedIn()) {
			image = ImageCache.getImage(ImHub.getDefault(), "images/loggedin.gif");
		} else {
			image = ImageCache.getImage(ImHub.getDefault(), "images/loggedout.gif");
		}
		
		return image;
	}
	
	protected CommunityInternal getSelectedCommunity() {
		return selectedCommunity;
	}
	
	protected void okPressed() {
		selectedCommunity = null;
		TreeItem[] comms = communityTree.getSelection();
		if (comms != null && comms.length > 0) {
			TreeItem selCommItem = comms[0];
			// A selected provider row carries no community, which leaves selectedCommunity null.
			if (selCommItem.getData() instanceof CommunityInternal) {
				selectedCommunity = (CommunityInternal) selCommItem.getData();
			}
		}
		super.okPressed();
	}
}
