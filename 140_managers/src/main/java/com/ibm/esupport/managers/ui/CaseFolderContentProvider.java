package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.IHasNote;
import com.ibm.esupport.managers.casemgr.IIncident;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of cases, incidents and folders. Notes and artifacts become children only when enabled, and
 * both are off after construction.
 */
public class CaseFolderContentProvider implements ITreeContentProvider {
	
	private boolean showNotes;
	private boolean showFiles;
	
	public CaseFolderContentProvider() {
		showNotes = false;
		showFiles = false;
	}

	/**
	 * A List input gives its items as roots. Anything else returns null.
	 */
	public Object[] getElements(Object inputElement) {
		// inputElement is the root of the tree
		if(inputElement instanceof List)
			return ((List)inputElement).toArray();
		else
			return null;
	}

	/**
	 * Child order is notes, then artifacts, then incidents or folders. An element that implements
	 * both IHasNote and IFolderContainer can contribute both.
	 */
	public Object[] getChildren(Object element) {
		List list = new ArrayList();
		
		// If we are showing notes AND the element is something 
		// that contains notes, show the notes ... 
		// this type cast should never throw a CCE (class cast exception)
		// because of the first instanceof check
		if(showNotes && element instanceof IHasNote) {
			list.addAll(((IHasNote)element).getNotes());
		}
		
		//	If we are showing files AND the element is a file container;
		// show the files cast to an object that contains files
		if(showFiles && element instanceof IFolderContainer)
			list.addAll(((IFolderContainer)element).getArtifacts());
		
		
		// ... then for all other sub-folders;
		if (element instanceof ICase) {
			ICase theCase = (ICase)element;
			if(!theCase.getIncidents().isEmpty())
				list.addAll(theCase.getIncidents());
			if(!theCase.getFolders().isEmpty())
				list.addAll(theCase.getFolders());
		}
		else if(element instanceof IIncident) {
			IIncident inc = (IIncident)element;
			if(!inc.getFolders().isEmpty())
				list.addAll(inc.getFolders());
		}
		else if(element instanceof IFolderContainer) {
			IFolderContainer folder = (IFolderContainer)element;
			if(!folder.getFolders().isEmpty())
				list.addAll(folder.getFolders());
		}
		
		return list.toArray();
	}

	/**
	 * Checks the same sources as getChildren so that expanders match what expansion shows.
	 */
	public boolean hasChildren(Object element) {
		if(showNotes && element instanceof IHasNote) {
			if(!((IHasNote)element).getNotes().isEmpty())
				return true;
		}
		
		if(showFiles && element instanceof IFolderContainer) {
			if(!((IFolderContainer)element).getArtifacts().isEmpty())
				return true;
		}
		
		if (element instanceof ICase) {
			return !((ICase)element).getIncidents().isEmpty() ||
			       !((ICase)element).getFolders().isEmpty();
		}
		else if(element instanceof IIncident) {
			return !((IIncident)element).getFolders().isEmpty();
		}
		else if(element instanceof IFolderContainer) {
			return !((IFolderContainer)element).getFolders().isEmpty();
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
	
	/**
	 * The toggles refresh no viewer. They take effect on the next getChildren or hasChildren call.
	 */
	public void enableShowNotes() {
		showNotes = true;
	}
	
	public void disableShowNotes() {
		showNotes = false;
	}
	
	public void enableShowFiles() {
		showFiles = true;
	}
	
	public void disableShowFiles() {
		showFiles = false;
	}
}
