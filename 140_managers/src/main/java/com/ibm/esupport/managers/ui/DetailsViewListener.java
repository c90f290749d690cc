/*
 * Passes each tree selection change to updateDetailsView of whichever view this listener was built
 * for.
 */
package com.ibm.esupport.managers.ui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Forwards tree selection changes to the details view of the owning view.
 */
public class DetailsViewListener implements ISelectionChangedListener {

	CaseManagerView cmView = null;
	TopologyManagerView tmView = null;
	
  public DetailsViewListener(CaseManagerView aView) {
  	cmView = aView;
  }
  
  public DetailsViewListener(TopologyManagerView aView) {
  	tmView = aView;
  }
  
  public void selectionChanged(SelectionChangedEvent event) {
    // The selection is cast to a structured selection. The case view is used when set; otherwise
    // tmView is used, which is non-null only if the topology constructor received a non-null view.
    IStructuredSelection ss = (IStructuredSelection) event.getSelection();
    
    if (cmView != null) {
    	cmView.updateDetailsView(ss);
    } else {
    	tmView.updateDetailsView(ss);
    }
    
  }
}
