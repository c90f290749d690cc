/*
 * Builds and refreshes a details panel for one archive node. The panel is a white two-column
 * composite whose large generic-file icon is made once and kept until dispose(). Each
 * updateDetails call then throws away and rebuilds the rows that depend on the node: the bold
 * name, a spacer, an optional description and a quick-view link. The link calls quickView, which
 * opens the node last passed in. dispose() tears the panel down, so the next updateDetails builds
 * it again from scratch.
 */
package com.ibm.esupport.collection.viewer.view;

import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.collection.viewer.type.IArchiveNode;
import com.ibm.esupport.internal.collection.viewer.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * A class for single point access for creating the details view.
 * 
 */
public class ArchiveDetails {

	/**
	 * Eager singleton: all widget fields live on this one object, so only one details panel exists
	 * at a time for every caller.
	 */
	private static ArchiveDetails instance = new ArchiveDetails();

	/**
	 * Private constructor, singleton
	 */
	private ArchiveDetails() {
	}

	/**
	 * Gets the instance
	 * 
	 * @return the single instance
	 */
	public static ArchiveDetails getInstance() {
		return instance;
	}

	private Label detailImage = null;
	StyledText styledEntryName = null;
	private Label description = null;
	Link quickView = null;
	private Composite baseComposite = null;
	private String label = "";
	private Label sep = null;
	/**
	 * Set by updateDetails; quickView opens this node, so a prior updateDetails call is required.
	 */
	private IArchiveNode currentNode = null;

	/**
	 * Creates the details widget to display the selected archive entry's
	 * details
	 */
	private void createDetailsWidget(Composite parent) {

		// Creation happens once until dispose() nulls baseComposite; later calls reuse the
		// existing composite and icon even if a different parent is passed.
		if (baseComposite != null)
			return;

		GridLayout layout = new GridLayout();
		// Two columns put the icon and the entry name on the first row; the spacer, description
		// and link rows span both columns with horizontalSpan 2.
		layout.numColumns = 2;
		layout.marginWidth = 0;

		GridData baseData = new GridData();
		baseData.horizontalAlignment = GridData.FILL;
		baseData.grabExcessHorizontalSpace = true;
		baseData.grabExcessVerticalSpace = true;
		baseData.verticalAlignment = GridData.FILL;

		baseComposite = new Composite(parent, SWT.NONE);
		baseComposite.setLayout(layout);
		baseComposite.setLayoutData(baseData);
		baseComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		detailImage = new Label(baseComposite, SWT.NONE);
		Image image = CollectionViewerUIPlugin.getDefault().getImage("GENERIC_FILE_BIG"); //$NON-NLS-1$
		detailImage.setImage(image);

	}

	/**
	 * Updates the details in the widget.
	 * 
	 * @param parent
	 * @param node
	 */
	public void updateDetails(Composite parent, IArchiveNode node) {

		currentNode = node;
		label = node.getAbsolutePath();
		createDetailsWidget(parent);

		// Earlier per-node widgets are disposed and nulled before new ones are added, so each
		// update leaves one set of rows in the composite.
		if (styledEntryName != null) {
			styledEntryName.dispose();
			styledEntryName = null;
		}

		if (styledEntryName != null) {
			styledEntryName.dispose();
			styledEntryName = null;
		}

		if (quickView != null) {
			quickView.dispose();
			quickView = null;
		}

		if (description != null) {
			description.dispose();
			description = null;
		}

		if (sep != null) {
			sep.dispose();
			sep = null;
		}

		// Lays out again after the removals so the space freed by the old rows is reclaimed before
		// the new rows are added.
		baseComposite.layout();

		styledEntryName = new StyledText(baseComposite, SWT.NONE);
		styledEntryName.setText(label);
		styledEntryName.setEditable(false);
		FontData fontData = new FontData(DataCollectionViewer.getFontName(), 14, SWT.BOLD);
		// A Font holds a native resource that the widget does not free, so the dispose listener
		// ties its lifetime to this StyledText; each rebuild frees the previous font.
		final Font font = new Font(baseComposite.getDisplay(), fontData);
		styledEntryName.setFont(font);
		styledEntryName.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

		baseComposite.layout();

		GridData separate = new GridData();
		separate.horizontalSpan = 2;
		// An empty label spanning both columns acts as a spacer row between the name and the
		// description or link.
		sep = new Label(baseComposite, SWT.NONE);
		sep.setLayoutData(separate);


		// The description row is added only when the node has a description; otherwise the link
		// follows the spacer directly and the description field stays null.
		if (node.getDescription() != null) {
			GridData descData = new GridData();
			descData.horizontalSpan = 2;
			description = new Label(baseComposite, SWT.NONE);
			description.setText(node.getDescription());
			description.setLayoutData(descData);
		}

		GridData qvData = new GridData();
		qvData.horizontalSpan = 2;
		quickView = new Link(baseComposite, SWT.NONE);
		// Wrapping the text in anchor tags makes it the clickable part of the SWT Link, which
		// fires the selection listener below.
		quickView.setText("<a>" + UIStrings.QUICK_VIEW + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		quickView.setLayoutData(qvData);
		quickView.addSelectionListener(new SelectionListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected
			 * (org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionListener#widgetSelected(
			 * org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				quickView();
			}
		});

		baseComposite.layout();
		// The parent is laid out as well, so a change in the panel's size shows in the surrounding
		// view.
		parent.layout();
	}

	public void quickView() {
		currentNode.open();
	}

	/**
	 * Disposes the widget
	 */
	public void dispose() {
		// Disposing baseComposite also disposes its child widgets; nulling it lets the next
		// updateDetails create the panel again.
		if (styledEntryName != null) {
			styledEntryName.dispose();
			styledEntryName = null;
		}
		if (baseComposite != null) {
			baseComposite.dispose();
			baseComposite = null;
		}
	}

}
