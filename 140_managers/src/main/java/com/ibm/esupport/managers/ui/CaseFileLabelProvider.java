/*
 * Gives each table cell its text for case artifacts and notes, in four columns: state (left
 * blank), name, size and last-modified time. Both formatters are static and shared by every
 * instance.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.ICaseArtifact;
import com.ibm.esupport.managers.casemgr.INote;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CaseFileLabelProvider extends LabelProvider implements ITableLabelProvider {

	private static final SimpleDateFormat sdf;
	
	private static final NumberFormat nf;
	
	static {
		// Both use the default locale; the number format groups digits, so 1234567 bytes shows as
		// "1,234,567" in a US locale.
		sdf = new SimpleDateFormat();
		nf = NumberFormat.getNumberInstance();
	}
	
	public String getColumnText(Object element, int columnIndex) {
		if(element instanceof ICaseArtifact) {
			ICaseArtifact artifact = (ICaseArtifact)element;
			
			// Column 0 = State
			// Column 1= Name
			// Column 2 = Size
			// Column 3 = Last Modified
			switch(columnIndex) {
			case 0:
				return null;
			case 1:
				return artifact.getDisplayName();
			case 2:
				// Size is the length in bytes of the artifact's local file.
				return String.valueOf(nf.format(artifact.getLocalFile().length()));
			case 3:
				return sdf.format(new Date(artifact.getLocalFile().lastModified()));
			}
		}
		
		if(element instanceof INote) {
			INote note = (INote)element;
			
			// Column 0 = State
			// Column 1= Name
			// Column 2 = Size
			// Column 3 = Last Modified
			switch(columnIndex) {
			case 0:
				return null;
			case 1:
				return note.getDisplayName();
			case 2:
				// A note's size comes from the file at its path, not from its text.
				File notefile = new File(note.getPath());
				return String.valueOf(nf.format(notefile.length()));
			case 3:
				return sdf.format(note.getLastModified());
			}
		}
		
		// Reached for other element types and for column indexes outside 0 to 3.
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
