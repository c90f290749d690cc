/*
 * Supplies a viewer with the file entries of a ZipFile, in the order the archive lists them, and
 * skips directory entries. Any other input yields an empty array. The provider keeps no state, so
 * dispose and inputChanged do nothing.
 */
package com.ibm.esupport.managers.ui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ZIPFileContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		
		Object[] zipEntries = new Object[0];
		
		if (inputElement instanceof ZipFile) {
			List theEntries = new ArrayList();
			Enumeration entries = ((ZipFile)inputElement).entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (!entry.isDirectory()) {
					theEntries.add(entry);
				}
			}
			zipEntries = theEntries.toArray();
		}
		
		return zipEntries;
	}

	public void dispose() {
	
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	

	}

}
