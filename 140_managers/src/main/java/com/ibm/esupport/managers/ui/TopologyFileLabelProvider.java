/*
 * Supplies table cell text and images for remote artifact rows. Column 0 shows the display name
 * with the FILE_ICON image, column 1 the remote size with the default locale's digit grouping, and
 * column 2 the last-modified time in the default date pattern. Elements that are not
 * IRemoteArtifact get no text.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider to display a file's name, size and timestamp.
 */
public class TopologyFileLabelProvider extends LabelProvider implements ITableLabelProvider {


	private static final String UNKNOWN = UIStrings.TopologyFileLabelProvider_UNKNOWN;

	/**
	 * Both formatters are static, so every instance shares them.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat();
	private static final NumberFormat nf = NumberFormat.getNumberInstance();

	/**
	 * Loaded once when the class is initialized and reused for every column-0 cell.
	 */
	private static final Image FILE_ICON = ResourceManagementUIHelper.getIcon(4);

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if(!(element instanceof IRemoteArtifact)) {
			return null;
		}

		IRemoteArtifact artifact = (IRemoteArtifact)element;

		if(columnIndex == 0 ) {
			return artifact.getDisplayName();
		} else if(columnIndex == 1) {
			long fileSize = artifact.getRemoteFileSize();
			// A negative size is shown as the UNKNOWN string, so -1 gives UNKNOWN while 1234567
			// gives 1,234,567 in an English locale.
			return (fileSize < 0 ? UNKNOWN : String.valueOf(nf.format(fileSize)));
		} else if(columnIndex == 2) {
			return sdf.format(new Date(artifact.getLastModified()));
		}
		return null;

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if(columnIndex == 0) {
			return FILE_ICON;
		}
		return null;
	}

	@Override
	public Image getImage(Object element) {
		// Only getColumnImage supplies an image; the single-image hook returns none.
		return null;
	}

}
