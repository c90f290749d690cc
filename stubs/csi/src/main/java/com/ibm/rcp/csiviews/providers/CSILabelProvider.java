// Stand-in for the platform document views (not served by any registry).
package com.ibm.rcp.csiviews.providers;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

import com.ibm.csi.runtime.types.IRuntimeFolder;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.csi.types.DocumentSummaryColumn;
import com.ibm.csi.types.FolderDesign;
import com.ibm.csi.types.FolderDesignColumn;

/** Labels the rows of a folder from their column values, laid out by the folder's design. */
public class CSILabelProvider extends LabelProvider implements ITableLabelProvider {

	private final IRuntimeFolder folder;

	private ICSICollectionModel model;

	private FolderDesign folderDesign;

	public CSILabelProvider(IRuntimeFolder folder) {
		this.folder = folder;
	}

	public IRuntimeFolder getFolder() {
		return folder;
	}

	public void init(ICSICollectionModel model) {
		this.model = model;
	}

	public ICSICollectionModel getModel() {
		return model;
	}

	public FolderDesign getFolderDesign() {
		return folderDesign;
	}

	public void setFolderDesign(FolderDesign folderDesign) {
		this.folderDesign = folderDesign;
	}

	/** The design's columns in order (empty without a design). */
	public List<FolderDesignColumn> getFolderDesignElements() {
		if (folderDesign == null)
			return Collections.emptyList();
		return folderDesign.getColumns();
	}

	/** The design column at the index, or null. */
	public FolderDesignColumn getDesignColumnElements(int index) {
		List<FolderDesignColumn> columns = getFolderDesignElements();
		return index >= 0 && index < columns.size() ? columns.get(index) : null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof DocumentSummary) {
			List columns = ((DocumentSummary) element).getColumns();
			if (columnIndex >= 0 && columnIndex < columns.size())
				return ((DocumentSummaryColumn) columns.get(columnIndex)).getColumnValue();
		}
		return ""; //$NON-NLS-1$
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
