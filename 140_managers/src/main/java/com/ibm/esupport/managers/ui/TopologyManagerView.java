/*
 * Eclipse view that lays out the topology browser as a vertical sash. Its top pane is a horizontal
 * sash holding the folder tree and the file table side by side, and its bottom pane is a details
 * area. createPartControl builds the parts and publishes the view in MenuHelper.tmView;
 * disposeResources releases the shared icons and clears that reference. updateDetailsView replaces
 * the lower area with a panel for the newly selected object. setFocus points the shared tree
 * viewer of ResourceManagementUIHelper at this view's tree before calling MenuHelper.refreshTree.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.CaseManagerLoader;
import com.ibm.esupport.managers.ui.details.DetailsView;
import com.ibm.esupport.managers.ui.details.DetailsViewManager;
import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.text.Format;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class TopologyManagerView extends ViewPart {
	public static  String ID = "com.ibm.esupport.managers.ui.TopologyManagerView" ; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(ID);
	private TopologyManagerFolderView tmFolderView = null;
	private TopologyManagerFilesView tmFilesView = null;
	/**
	 * Current panel in the details area; each rebuild disposes the previous panel and replaces it.
	 */
	DetailsView detailsView = null;
	/**
	 * Composite filling the second pane of the outer sash; every details rebuild swaps it for a
	 * new one.
	 */
	private Composite tmDetailsViewHolder = null;
	static {
		// Runs once when the class loads, before any instance is built.
		CaseManagerLoader.load();
	}
	/**
	 * The constructor.
	 */
	public TopologyManagerView() {
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

		// Published through a static field; disposeResources sets it back to null.
		MenuHelper.tmView = this;

		SashForm topologyViewSashForm = new SashForm(parent,SWT.NONE);
		topologyViewSashForm.setOrientation(SWT.VERTICAL);
		
		GridLayout layoutTop = new GridLayout();
		layoutTop.numColumns = 1;
		GridData gridDataTop = new GridData(GridData.FILL_BOTH);
		gridDataTop.horizontalSpan = 2;
		topologyViewSashForm.setLayoutData(gridDataTop);
		topologyViewSashForm.setLayout(layoutTop);
		
		GridLayout layoutTM = new GridLayout();
		layoutTM.numColumns = 1;
		GridData gridDataTM = new GridData(GridData.FILL_BOTH);
		gridDataTM.horizontalSpan = 1;
		topologyViewSashForm.setLayout(layoutTM);
		topologyViewSashForm.setLayoutData(gridDataTM);

		SashForm tmSashForm = new SashForm(topologyViewSashForm, SWT.NONE);
		tmSashForm.setOrientation(SWT.HORIZONTAL);
		
		GridLayout layoutTMSF = new GridLayout();
		layoutTMSF.numColumns = 1;
		GridData tmLayoutDataSF = new GridData(GridData.FILL_BOTH);
		tmLayoutDataSF.horizontalSpan = 2;
		tmSashForm.setLayout(layoutTMSF);
		tmSashForm.setLayoutData(tmLayoutDataSF);
		
		
		tmFolderView = new TopologyManagerFolderView(tmSashForm);
		// Icons are loaded after the folder view is constructed but before either child view's
		// createView runs.
		ResourceManagementUIHelper.initIcons(parent.getDisplay());

		
		// Set the callback to the folder view so it can call back to this view
		tmFolderView.setTopologyManagerView(this);
		tmFolderView.createView(getSite());

		tmFilesView = new TopologyManagerFilesView(tmSashForm);
		tmFilesView.setTopologyManagerView(this);
		tmFilesView.createView(getSite());
		
		// Placeholder for the details area; each replacement in updateDetailsView copies its
		// layout data.
		tmDetailsViewHolder = new Composite(topologyViewSashForm,SWT.NONE);
		topologyViewSashForm.pack();
		// Gives the top pane, with the tree and table, three fifths of the height and the details
		// area two fifths.
		topologyViewSashForm.setWeights(new int[]{3,2});
	}
	
	public void disposeResources() {
		ResourceManagementUIHelper.disposeIcons();
		MenuHelper.tmView = null;
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		
		ResourceManagementUIHelper.treeViewer = tmFolderView.getTreeViewer();
		MenuHelper.refreshTree();
		MenuHelper.treeViewer.getTree().setFocus();
	
	}
	
	public void updateDetailsView(IStructuredSelection sel) {
		Object o = sel.getFirstElement();
		updateDetailsView(o,false);
	}
	
	/**
	 * Rebuilds the details area only when the object differs by identity from
	 * DetailsViewManager.getDetailElement(), or when force is true; a null object does nothing.
	 */
	public void updateDetailsView(Object selectedObject, boolean force) {
		if (selectedObject == null) {
			// nothing to do
			return;
		}
	
		if (DetailsViewManager.getDetailElement() != selectedObject || force) {
			
			Composite layoutComposite = null;
			try {
				Composite parent = tmDetailsViewHolder.getParent();
				// Builds the new holder beside the old one in the same sash, so it can be fully
				// set up before the old holder is disposed.
				layoutComposite = new Composite(parent, SWT.NONE);
				layoutComposite.setLayoutData(tmDetailsViewHolder.getLayoutData());
				layoutComposite.setLayout(new FormLayout());
				
				if (detailsView != null) {
					detailsView.dispose();
				}
							
				detailsView = DetailsViewManager.getDetailsView(layoutComposite, SWT.NONE, selectedObject);
	
				FormData formData = new FormData();
				// Attachments at 0 and 100 percent on all four sides make the panel fill the
				// holder.
				formData.top = new FormAttachment(0);			
				formData.bottom = new FormAttachment(100);
				formData.left = new FormAttachment(0);
				formData.right = new FormAttachment(100);
												
				detailsView.setLayoutData(formData);
				detailsView.update();
	
				// The old holder is disposed only after the new panel is built, so a failure above
				// leaves the previous holder in the sash.
				tmDetailsViewHolder.dispose();
				tmDetailsViewHolder = null;
				tmDetailsViewHolder = layoutComposite;				
				tmDetailsViewHolder.pack();
				parent.layout();
				
			} catch (Throwable t) {
				Object[] params = new Object[]{};
				Format formatter = new MessageFormat(Messages.ERROR_UPDATING_VIEW);
				String detailedMessage = formatter.format(params);			
				logger.logp(Level.WARNING, ID, "updateDetailsView", detailedMessage, t);  //$NON-NLS-1$
				// On failure the half-built composite is removed; the identity check keeps the
				// live holder from being disposed if the error came after the swap.
				if (layoutComposite != null && layoutComposite != tmDetailsViewHolder) {
					layoutComposite.dispose();
				}
			}
		}
	}
	
	DetailsView getDetailsView() {
		return detailsView;
	}

	public TopologyManagerFilesView getTmFilesView() {
		return tmFilesView;
	}

	public TreeViewer getTreeViewer() {
		return tmFolderView.getTreeViewer();
	}

	public TopologyManagerFolderView getTmFolderView() {
		return tmFolderView;
	}
	
	
}
