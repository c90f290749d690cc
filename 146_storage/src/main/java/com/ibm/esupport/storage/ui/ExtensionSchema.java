/*
 * Names used to read storage manager contributions from the extension registry: the extension
 * point id, the element name and its two attributes.
 */
package com.ibm.esupport.storage.ui;

public final class ExtensionSchema {

	public static final String extensionPointId = "com.ibm.esupport.storage.ui.location"; //$NON-NLS-1$
	public static final String StorageManagerElement = "storageManager"; //$NON-NLS-1$
	public static final String NameAttribute = "name"; //$NON-NLS-1$
	public static final String ClassAttribute = "implClassName"; //$NON-NLS-1$

}
