package com.ibm.esupport.browse.ui;

/**
 * Provide a technology specific method to browse for a directory to load.
 * If implementations of this interface are provided, the user will be asked to
 * select which to use before starting to load the selected artifact.
 */
public interface IDirectoryBrowse extends IBrowseWidget {
	/**
	 * Return the name of the directory selected.
	 * 
	 * @return The selected directory, or null if none was selected (e.g. the dialog was Cancelled).
	 */
    public String getDirectoryName();
}
