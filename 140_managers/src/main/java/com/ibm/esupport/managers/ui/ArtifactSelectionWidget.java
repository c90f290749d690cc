/*
 * Builds a case picker: a read-only label and a drop-down of case names from the case manager
 * service, above a tree of the chosen case's incidents, folders and artifacts. Choosing a case in
 * the drop-down makes it the tree's new root, and selecting a case artifact in the tree stores it
 * for getLocalArtifact. Nested content and label providers turn case objects into tree nodes with
 * text and icons. createWidget must run before getLocalArtifact can return anything but null.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactContainer;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseArtifact;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class ArtifactSelectionWidget {
	
	// OUTER PARENT
	Composite parent;
	
	// CMS SERVICE
	protected static ICaseManagerService cms = CaseManagerService.getCaseManagerService();
	
	// ICONS
	Image icons [] = null;
	
	// CASE TREEVIEWER
	TreeViewer treeViewer = null;
	
	// SELECTED ARTIFACT
	ICaseArtifact selectedArtifact = null;
	
	// INITAL SELECTED CASE
	String initialCaseSelection;
	
	public ArtifactSelectionWidget(Composite parent) {
		this.parent = parent;
	}
	
	/**
	 * If this case name is among the listed cases, it is selected in the drop-down instead of the
	 * first case.
	 */
	public ArtifactSelectionWidget(Composite parent,String initialCaseSelection) {
		this.parent = parent;
		this.initialCaseSelection = initialCaseSelection;
	}
	
	/**
	 * The drop-down listener uses treeViewer, which is assigned further down this method; it only
	 * fires on a user selection, by which time the viewer exists.
	 */
	public void createWidget() {
		Text inputCaseLabel;
		Combo casePulldown;
		Tree caseTree;
		// Stays -1 when there is no initial case or it is not in the list, which leads to the
		// first case being selected.
		int idx = -1;
		
		// Setup our main layout
		parent.setLayout(new GridLayout(1, true));
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Case Label and Pulldown
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(4, true));
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		inputCaseLabel = new Text(panel,SWT.SINGLE);
		inputCaseLabel.setText(UIStrings.ArtifactSelectionWidget_CURRENT_CASE); 
		inputCaseLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		inputCaseLabel.setEditable(false);
		inputCaseLabel.setBackground(inputCaseLabel.getParent().getBackground());
		
		casePulldown = new Combo(panel,SWT.DROP_DOWN);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan=3;
		casePulldown.setLayoutData(data);
		
		
		// ---------
		// Case Selection PullDown
		// --------
		// Prime the pulldown
		for(Object caseName:cms.listCases()) {
			// Each entry is the case object's toString, and that same string is later passed to
			// cms.getCase to look the case up.
			casePulldown.add(caseName.toString());
		}
		
		// Check for an inital selection
		if(initialCaseSelection!=null) 
			idx = casePulldown.indexOf(initialCaseSelection);
		
	    // Example: with cases "A", "B", "C" and initial "B", idx is 1; a null or unknown initial
	    // leaves idx at -1 and "A" is selected. With no cases, index 0 is out of range and SWT
	    // ignores the select call.
	    if(idx>-1) {
	      // If we found it, select it
			casePulldown.select(idx);
	 	}
	    else 
	    	casePulldown.select(0); // Default to the first one
	    
		casePulldown.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
			  // Replaces the tree's root with the case looked up by the displayed name.
			  String selectedItem = casePulldown.getItem( casePulldown.getSelectionIndex());
			  treeViewer.setInput(cms.getCase(selectedItem));
			  treeViewer.refresh();
			}
			});
		
		
		
		// --------
		// Display CASE->INCIDENT->ARTIFACT tree
		// --------
		caseTree = new Tree(parent,SWT.BORDER|SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL);
		caseTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// initIcons runs first so that getIcons returns icons built for this tree's display.
		ResourceManagementUIHelper.initIcons(caseTree.getDisplay());
		icons = ResourceManagementUIHelper.getIcons();
		
		// Bind tree to TreeViewer
		treeViewer = new TreeViewer(caseTree);
		treeViewer.setContentProvider(new CaseTreeContentProvider());
		treeViewer.setLabelProvider(new CaseTreeLabelProvider());
		treeViewer.addSelectionChangedListener( new TreeViewerSelectionListener() );
		
		// Load the selected case
		if(casePulldown.getSelectionIndex()>-1) {
			String casename = casePulldown.getItem(casePulldown.getSelectionIndex());
			ICase theCase = cms.getCase(casename);
			treeViewer.setInput(theCase);
		}
	}
	
	
	/**
	 * Returns the last case artifact selected in the tree, or null; selecting a folder or incident
	 * afterwards does not clear it.
	 */
	public ICaseArtifact getLocalArtifact() {
		return selectedArtifact;
	}
	
	
	/**
	 * Tree content provider for watched cases tree 
	 *
	 */
	class CaseTreeContentProvider  implements ITreeContentProvider {
		
			
		/**
		 * A case yields its incidents, then its folders, then its artifacts as top-level nodes;
		 * any other input gives an empty array.
		 */
		public Object[] getElements(Object parent) {
			List obj = new ArrayList();
			
			if (parent instanceof ICase) {
				ICase theCase = (ICase)parent;
				if(!theCase.getIncidents().isEmpty())
					obj.addAll(theCase.getIncidents());
				if(!theCase.getFolders().isEmpty())
					obj.addAll(theCase.getFolders());
				if(!theCase.getArtifacts().isEmpty())
					obj.addAll(theCase.getArtifacts());
			}
			
			
			return obj.toArray();
		}

		/**
		 * A case's children are in the same order as getElements; an incident or folder container
		 * lists its folders before its artifacts. Any other element, such as an artifact, is a
		 * leaf.
		 */
		public Object [] getChildren(Object parent) {
			List list = new ArrayList();
			
			if (parent instanceof ICase) {
				ICase theCase = (ICase)parent;
				if(!theCase.getIncidents().isEmpty())
					list.addAll(theCase.getIncidents());
				if(!theCase.getFolders().isEmpty())
					list.addAll(theCase.getFolders());
				if(!theCase.getArtifacts().isEmpty())
					list.addAll(theCase.getArtifacts());
			}
			else if(parent instanceof IIncident) {
				IIncident inc = (IIncident)parent;
				if(!inc.getFolders().isEmpty())
					list.addAll(inc.getFolders());
				if(!inc.getArtifacts().isEmpty())
					list.addAll(inc.getArtifacts());
			}
			else if(parent instanceof IFolderContainer) {
				IFolderContainer folder = (IFolderContainer)parent;
				if(!folder.getFolders().isEmpty())
					list.addAll(folder.getFolders());
				if(!folder.getArtifacts().isEmpty())
					list.addAll(folder.getArtifacts());
			}
			
			return list.toArray();
		}
		
		/**
		 * Returns true exactly when one of the lists that getChildren draws from is non-empty, so
		 * the expand arrow matches the children.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof ICase) {
				return !((ICase)element).getIncidents().isEmpty() ||
				       !((ICase)element).getFolders().isEmpty() ||
				       !((ICase)element).getArtifacts().isEmpty();
			}
			else if(element instanceof IIncident) {
				return !((IIncident)element).getFolders().isEmpty() ||
				       !((IIncident)element).getArtifacts().isEmpty();
			}
			else if(element instanceof IFolderContainer) {
				return !((IFolderContainer)element).getFolders().isEmpty() ||
					   !((IFolderContainer)element).getArtifacts().isEmpty();
			}
			else
				return false;
		}

		public Object getParent(Object element) {
			return ((IFolderContainer)element).getParent();
		}

		public ImageDescriptor getImageDescriptor(Object element) {
			return null;
		}
			
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {			
		}
	}
	
	
	class CaseTreeLabelProvider extends LabelProvider {
		
		public String getText(Object element) {
			if(element instanceof IFolderContainer) 
				return ((IFolderContainer)element).getDisplayName();
			else if(element instanceof IArtifact) {
				return ((IArtifact)element).getDisplayName();
			}
			else {
				return Messages.ArtifactSelectionWidget_CANNOT_BE_DISPLAYED;
			}
		}
		
	    public Image getImage(Object element) {
	    	if(icons!=null) {
	      	// Containers get the open-folder icon and artifacts the file icon; other types, or any
	      	// element before the icons are loaded, get no image.
	      	if (element instanceof IArtifactContainer) {
	    		return icons[ResourceManagementConstants.ICON_FOLDER_OPENED_INT];
	    	} else if(element instanceof IArtifact) {
	    		return icons[ResourceManagementConstants.ICON_FILE_INT];
	    	}
	    	}
	    	return null;
	 	}
	}
	
	class TreeViewerSelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection sel = (IStructuredSelection)event.getSelection();
			Object obj = sel.getFirstElement();
			// Only case artifacts are kept; selecting another node, or clearing the selection
			// (first element null), leaves the previous choice.
			if(obj instanceof ICaseArtifact) 
				selectedArtifact = (ICaseArtifact)obj;
		}
	}
	
}
