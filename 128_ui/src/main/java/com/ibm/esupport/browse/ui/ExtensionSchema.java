package com.ibm.esupport.browse.ui;

/**
 * Extension schema provided as extensions to this plugin.
 * 
 */
public final class ExtensionSchema {
    /**
     * Extension point name.
     */
    public static final String extensionPointId = "com.ibm.esupport.browse.ui.browsers"; //$NON-NLS-1$

    /**
     * Extension artifactBrowse element, value: {@value}. 
     */
    public static final String ArtifactBrowserElement = "artifactBrowse"; //$NON-NLS-1$
    
    /**
     * Extension directoryBrowse element, value: {@value}. 
     */
    public static final String DirectoryBrowserElement = "directoryBrowse"; //$NON-NLS-1$

    /**
     * Extension artifactBrowse/directoryBrowse name attribute, value: {@value}. 
     */
    public static final String NameAttribute = "name"; //$NON-NLS-1$

    /**
     * Extension artifactBrowse/directoryBrowse class attribute, value: {@value}. 
     */
    public static final String ClassAttribute = "class"; //$NON-NLS-1$
}
