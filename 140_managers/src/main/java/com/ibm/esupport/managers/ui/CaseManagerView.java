/*
 * Builds an Eclipse view split vertically into two panes: the top pane holds a horizontal sash
 * with the case manager folder tree beside the files view, and the bottom pane shows details for
 * one element. Tree selections reach updateDetailsView, which swaps in a fresh holder composite
 * and asks DetailsViewManager for a details view of the selected object. The view registers itself
 * in the static MenuHelper.cmView while its controls exist and clears it in disposeResources.
 * setFocus points ResourceManagementUIHelper at this view's folder tree.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.ui.details.DetailsView;
import com.ibm.esupport.managers.ui.details.DetailsViewManager;
import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.part.ViewPart;

public class CaseManagerView extends ViewPart {
	
	public static String ID = "com.ibm.esupport.managers.ui.CaseManagerView";
	

	private static final Logger logger = Logger.getLogger(ID);
	CaseManagerFolderView cmFolderView = null;
	
	/**
	 * cmFolderView is null until createPartControl runs, so calling this earlier throws a
	 * NullPointerException.
	 */
	public TreeViewer getTreeViewer() {
		return cmFolderView.viewer;
	}

	public CaseManagerFilesView getCmFilesView() {
		return cmFilesView;
	}

	CaseManagerFilesView cmFilesView = null;	
	DetailsView detailsView = null;
	private Composite cmDetailsViewHolder = null;
	
	/**
	 * Default artifact storage preferences are loaded when the view object is built, before any of
	 * its controls exist.
	 */
	public CaseManagerView() {
		com.ibm.esupport.managers.ui.preferences.ArtifactStoragePreferenceInitializer ap = new com.ibm.esupport.managers.ui.preferences.ArtifactStoragePreferenceInitializer();
		ap.initializeDefaultPreferences();
	}

	public void createPartControl(Composite parent) {
		
		// This static registration is read through MenuHelper, and disposeResources resets it to
		// null.
		MenuHelper.cmView = this;
		final SashForm sash = new SashForm(parent, SWT.NULL);
		sash.setOrientation(SWT.VERTICAL);
		sash.SASH_WIDTH = 5;

		/*
		 * First pane of sash -- holds cm folder and file views
		 */
		Group group = new Group(sash, SWT.NONE);
		GridLayout layout = new GridLayout();
		final int columns = 2;
		layout.numColumns = columns;
		group.setLayout(layout);
		
		final SashForm folderSash = new SashForm(group, SWT.NULL);
		folderSash.setOrientation(SWT.HORIZONTAL);
		folderSash.SASH_WIDTH = 5;		
		
		GridLayout folderLayout = new GridLayout();
		folderLayout.numColumns = 1;
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		// The folder sash spans both grid columns and fills the group, so it takes the whole
		// two-column row.
		layoutData.horizontalSpan= 2;
		folderSash.setLayoutData(layoutData);
		folderSash.setLayout(folderLayout);
		
		cmFolderView = new CaseManagerFolderView(folderSash);
		
		// Icons are set up from the parent's display before either child view builds its controls.
		ResourceManagementUIHelper.initIcons(parent.getDisplay());
		cmFolderView.setCaseManagerView(this);
		cmFolderView.createView(this.getSite());
		
		cmFilesView = new CaseManagerFilesView(folderSash);
		cmFilesView.setCaseManagerView(this);
		cmFilesView.createView(this.getSite());

		/*
		 * Second pane of sash -- holds case manager details view
		 */
		cmDetailsViewHolder = new Composite(sash, SWT.V_SCROLL);
		// force is true so the default case is drawn even if DetailsViewManager already reports it
		// as the detail element.
		this.updateDetailsView(CaseManagerService.getCaseManagerService().getDefaultCase(), true);
		parent.pack();
	}
	
	public void disposeResources() {
		ResourceManagementUIHelper.disposeIcons();
		MenuHelper.cmView = null;
	}

	public void setFocus() {
		// ResourceManagementUIHelper is pointed at this view's folder tree, then the tree held by
		// MenuHelper is refreshed and given focus.
		ResourceManagementUIHelper.treeViewer = this.cmFolderView.viewer;
		MenuHelper.refreshTree();
		MenuHelper.treeViewer.getTree().setFocus();
	}

	public void updateDetailsView(IStructuredSelection selection) {
		this.updateDetailsView(selection.getFirstElement(), false);
	}

	public void updateDetailsView(Object selection, boolean force) {
		// The rebuild is skipped for a null selection and, unless force is set, when the selection
		// is the same reference DetailsViewManager already shows; clicking the same tree item
		// twice leaves the details pane untouched.
		if (selection != null
			&& (force || DetailsViewManager.getDetailElement() != selection)) {
			try {
				// The parent, layout and layout data are read from the old holder before it is
				// disposed, because a disposed SWT widget can no longer be queried. The new
				// composite is added after the old one, so it becomes the bottom sash pane once
				// the old one is gone.
				Composite parent = cmDetailsViewHolder.getParent();
				Composite tmpComposite = new Composite(parent, SWT.NULL);
				tmpComposite.setLayout(cmDetailsViewHolder.getLayout());
				tmpComposite.setLayoutData(cmDetailsViewHolder.getLayoutData());

				cmDetailsViewHolder.dispose();
				cmDetailsViewHolder = null;
				cmDetailsViewHolder = tmpComposite;
				// The copied layout is replaced so the details view fills the holder.
				tmpComposite.setLayout(new FillLayout());

				// The previous details view is disposed before its replacement is built in the new
				// holder.
				if (detailsView != null) {
					detailsView.dispose();
				}
				detailsView =
					DetailsViewManager.getDetailsView(
						tmpComposite,
						SWT.NULL,
						selection);
				detailsView.update();
				cmDetailsViewHolder.pack();
				parent.layout();

			} catch (Exception e) {
				Object[] args = {};
				String msg = MessageFormat.format(Messages.ERROR_UPDATING_VIEW, args);
				logger.logp(
					Level.WARNING,
					ID,
					"updateDetailsView",
					msg,
					e);
				//If creating a details view fails, keep a composite around
				//so we don't get null composites in ui
				Composite sashParent = cmDetailsViewHolder.getParent();
				// The fallback is created in the same parent with the V_SCROLL style used in
				// createPartControl, and no details view is placed in it.
				cmDetailsViewHolder.dispose();
				cmDetailsViewHolder = new Composite(sashParent, SWT.V_SCROLL);
			}
		}
	}
}
