package com.ibm.esupport.managers.ui;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Supplies the text for the ZIP entry table: column 0 holds the entry name, column 1 its
 * modification time in the default date format and column 2 its size as a locale number. No column
 * has an image, and other columns or non-ZipEntry elements get null.
 */
public class ZIPFileLabelProvider extends LabelProvider implements ITableLabelProvider {

	private static final SimpleDateFormat sdf = new SimpleDateFormat();
	private static final NumberFormat nf = NumberFormat.getNumberInstance();

	public Image getColumnImage(Object element, int columnIndex) 
	{
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {

		if( element instanceof ZipEntry )
		{
			ZipEntry z = (ZipEntry) element;
			switch (columnIndex)
			{
			case 0:
			{
				return z.getName();
			}
			case 1:
			{
				return sdf.format(new Date(z.getTime()));
			}
			case 2:
			{
				// ZipEntry.getSize gives -1 when the size is unknown, which shows as -1; 12345
				// shows as 12,345 in an English locale.
				return String.valueOf(nf.format(z.getSize()));
			}
			}
		}

		return null;
	}

}
