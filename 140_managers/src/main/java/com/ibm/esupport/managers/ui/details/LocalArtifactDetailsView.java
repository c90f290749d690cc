/*
 * Builds a read-only summary of a case artifact: name, collection time, original node and path,
 * file type and local path. updateDetails reads selectedElement as an ICaseArtifact and fills a
 * three-column GridLayout in the inherited group with one label and one read-only text box per
 * row. Nothing here writes back to the artifact, and every widget is created new on each call.
 */
package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.casemgr.ICaseArtifact;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LocalArtifactDetailsView extends DetailsView {
	String groupName;
	Label nameLabel;
	Text nameTextBox;
	Label collectedLabel;
	Text collectedTextBox;
	Label originalNodeLabel;
	Text originalNodeTextBox;
	Label originalPathLabel;
	Text originalPathTextBox;
	Label fileTypeLabel;
	Text fileTypeTextBox;
	Label pathLabel;
	Text pathTextBox;
	
	public LocalArtifactDetailsView(Composite parent, int style, Object object) {
		super(parent, style, object);
	}

	@Override
	public void updateDetails() {
		ICaseArtifact artifact = (ICaseArtifact)selectedElement;
		// Three columns, not of equal width: each label takes column 1 and the text box after it
		// spans columns 2 and 3, so a label and its value always share one row.
		GridLayout gridLayout = new GridLayout(3, false);
		group.setLayout(gridLayout);
		group.setText(UIStrings.LOCAL_ARTIFACT_VIEW_GROUP_TITLE);

		nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText(UIStrings.LOCAL_ARTIFACT_VIEW_NAME);
		nameLabel.addKeyListener(keyboardHandler);

		nameTextBox = new Text(group, SWT.READ_ONLY);
		nameTextBox.setText(artifact.getDisplayName());
		GridData textBoxLayoutData = new GridData();
		textBoxLayoutData.grabExcessHorizontalSpace = true;
		textBoxLayoutData.horizontalSpan = 2;
		// A width hint of 1024 asks for a wide preferred width, and grabExcessHorizontalSpace lets
		// the value column take any leftover width of the group.
		textBoxLayoutData.widthHint = 1024;
		nameTextBox.setLayoutData(textBoxLayoutData);
		nameTextBox.addKeyListener(keyboardHandler);

		collectedLabel = new Label(group, SWT.NONE);
		collectedLabel.setText(UIStrings.LOCAL_ARTIFACT_VIEW_TIMESTAMP);
		collectedLabel.addKeyListener(keyboardHandler);

		collectedTextBox = new Text(group, SWT.READ_ONLY);
		// The creation time is turned into text by the shared DetailsViewManager.sdf formatter.
		collectedTextBox.setText(DetailsViewManager.sdf.format(artifact.getCreationTime()));
		// Each following text box reuses this same GridData object instead of building its own, so
		// all get span 2 and the same width hint.
		collectedTextBox.setLayoutData(textBoxLayoutData);
		collectedTextBox.addKeyListener(keyboardHandler);

		originalNodeLabel = new Label(group, SWT.NONE);
		originalNodeLabel.setText(UIStrings.LOCAL_ARTIFACT_VIEW_ORIGINAL_NODE);
		originalNodeLabel.addKeyListener(keyboardHandler);

		originalNodeTextBox = new Text(group, SWT.READ_ONLY);
		// Requires a non-null node, since getNode() is dereferenced without a check.
		originalNodeTextBox.setText(artifact.getNode().getDisplayName());
		originalNodeTextBox.setLayoutData(textBoxLayoutData);
		originalNodeTextBox.addKeyListener(keyboardHandler);

		originalPathLabel = new Label(group, SWT.NONE);
		originalPathLabel.setText(UIStrings.LOCAL_ARTIFACT_VIEW_ORIGINAL_PATH);
		originalPathLabel.addKeyListener(keyboardHandler);

		originalPathTextBox = new Text(group, SWT.READ_ONLY);
		originalPathTextBox.setText(artifact.getOriginalPath());
		originalPathTextBox.setLayoutData(textBoxLayoutData);
		originalPathTextBox.addKeyListener(keyboardHandler);

		fileTypeLabel = new Label(group, SWT.NONE);
		fileTypeLabel.setText(UIStrings.LOCAL_ARTIFACT_VIEW_FILE_TYPE);
		fileTypeLabel.addKeyListener(keyboardHandler);

		fileTypeTextBox = new Text(group, SWT.READ_ONLY);
		String artifactType = artifact.getType();
		// SWT Text.setText rejects null, so an artifact without a type shows the localized unknown
		// text instead.
		if(artifactType != null) fileTypeTextBox.setText(artifactType);
		else fileTypeTextBox.setText(UIStrings.LocalArtifactDetailsView_UNKNOWN);
		fileTypeTextBox.setLayoutData(textBoxLayoutData);
		fileTypeTextBox.addKeyListener(keyboardHandler);

		pathLabel = new Label(group, SWT.NONE);
		pathLabel.setText(UIStrings.LOCAL_ARTIFACT_VIEW_LOCAL_PATH);
		pathLabel.addKeyListener(keyboardHandler);

		pathTextBox = new Text(group, SWT.READ_ONLY);
		// Unlike the type, the original and local paths reach setText without a null check.
		pathTextBox.setText(artifact.getPath());
		pathTextBox.setLayoutData(textBoxLayoutData);
		pathTextBox.addKeyListener(keyboardHandler);
	}
}
