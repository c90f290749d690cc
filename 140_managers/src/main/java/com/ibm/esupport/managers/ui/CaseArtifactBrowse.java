/*
 * Puts an artifact picker behind the browse interface: addWidgets builds the selection widget, and
 * both file-name getters return the path of the artifact selected in it. The case passed to
 * setCase is shared by all instances and preselected the next time addWidgets runs.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.browse.ui.IArtifactBrowse;
import com.ibm.esupport.managers.casemgr.ICaseArtifact;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;

public class CaseArtifactBrowse implements IArtifactBrowse {
	
	private ArtifactSelectionWidget artifactWidget;
	
	private static String selectedCase = null;
		
	public CaseArtifactBrowse() {		
	}
	
	@Override
	public String getFileName() {
		// addWidgets must have run first; with no artifact selected the result is null.
		ICaseArtifact case_artifact = artifactWidget.getLocalArtifact();
		
		if(case_artifact!=null) {
			return case_artifact.getPath();
		}
		else
			return null;
	}

	@Override
	public String[] getFileNames() {
		ICaseArtifact case_artifact = artifactWidget.getLocalArtifact();
		
		// At most one name: a single path if an artifact is selected, otherwise an empty array.
		if(case_artifact!=null) {
			String [] names = new String[1];
			names[0] = case_artifact.getPath();
			return names;
		}
		else
			return new String[0];
	}

	@Override
	public int run() {
		return 0;
	}

	@Override
	public Job run_async() {
		return null;
	}

	@Override
	public void addWidgets(Composite parent) {
		artifactWidget = new ArtifactSelectionWidget(parent,selectedCase);
		artifactWidget.createWidget();
	}

	public static void setCase(String currentCase) {
		selectedCase = currentCase;
	}

}
