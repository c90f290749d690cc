/*
 * Base object action delegate that remembers the latest structured selection and lets subclasses
 * pull out the live names or groups in it. selectionChanged keeps the selection, or null for any
 * other kind of selection, and the two helpers filter it by element type. run and setActivePart do
 * nothing here.
 */
package com.ibm.collaboration.realtime.sample.snippets.actions;

import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Example call-backs with live name and group selections.
 *
 */
public class SampleAbstractObjectActionDelegate implements
		IObjectActionDelegate {

	/**
	 * Null until a structured selection arrives, and reset to null whenever a different kind of
	 * selection is reported.
	 */
	IStructuredSelection ss;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// nop
	}

	public void run(IAction action) {
		// nop
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			ss = (IStructuredSelection) selection;
		} else {
			ss = null;
		}
	}

	protected LiveName[] getSelectedLivenames() {
		if (ss == null) {
			// Returns an empty array rather than null, so callers can always read length.
			return new LiveName[0];
		}
		List<?> selections = ss.toList();
		List<LiveName> liveNames = new ArrayList<LiveName>();
		// Elements of other types are skipped, so a selection of two live names and one group
		// gives an array of two.
		for(Object selection: selections ){
			if(selection instanceof LiveNameSelection){
				LiveNameSelection lns = (LiveNameSelection) selection;
				liveNames.add(lns.getLiveName());
			}
		}
		// Passing a presized array lets toArray fill and return that array.
		return liveNames.toArray(new LiveName[liveNames.size()]);
	}

	protected Group[] getSelectedGroups() {
		if (ss == null) {
			return new Group[0];
		}
		List<?> selections = ss.toList();
		List<Group> groups = new ArrayList<Group>();
		for(Object selection: selections ){
			// Uses the same filter as for live names, but for groups; selection order is kept.
			if(selection instanceof GroupSelection){
				GroupSelection lns = (GroupSelection) selection;
				groups.add(lns.getGroup());
			}
		}
		return groups.toArray(new Group[groups.size()]);
	}


}
