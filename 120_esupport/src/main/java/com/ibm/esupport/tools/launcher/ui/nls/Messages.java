/*
 * Holds the localized strings for the launcher UI. The static initializer calls
 * NLS.initializeMessages, which loads the properties bundle named by BUNDLE_NAME. Each key's value
 * is assigned to the public static field with the same name. Callers read the fields directly, as
 * WebToolResultListener does with UrlPrompt. A field with no matching key gets an NLS "missing
 * message" text instead of staying null.
 */
package com.ibm.esupport.tools.launcher.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for whole plug-in
 * 
 */
public class Messages extends NLS {
    /**
     * This is a base name, so it resolves to messages.properties in this package plus locale
     * variants such as messages_fr.properties.
     */
    private static final String BUNDLE_NAME = "com.ibm.esupport.tools.launcher.ui.nls.messages"; //$NON-NLS-1$

    /**
     * Each field must stay public, static and non-final so NLS can assign it by reflection. Its
     * name must equal the bundle key exactly, so renaming one without the other loses the text.
     */
    public static String Cancel;
    public static String OutputArtifacts;
    public static String FileDoesNotExist;
    public static String FailedFileRead;
    public static String FailedToolLaunch;
    public static String SeeDetailsInLog;
    public static String UnknownArtifactType;
    public static String SelectArtifact;
    public static String WorkingDirectoryPrompt;
    public static String CommandLinePrompt;
    public static String ReasonPrompt;
    public static String UrlPrompt;
    public static String FailedViewOpen;
    public static String ToolOutput;
    public static String ImageLoadFailed;
    public static String CancelConfirmTitle;
    public static String CancelConfirmMessage;
    public static String CloseConfirmMessage;
    public static String IncorrectAdapterClass;
    public static String FailedIconRead;
    public static String FailedPerspectiveClone;
    public static String FailedPerspectiveShow;
    public static String FailedViewShow;
    public static String UnknownPerspectiveId;
    public static String UnknownViewId;
    public static String FailedToolLaunchTitle;
    public static String ClosingPerspective;
    public static String ActivatingPerspective;
    public static String DeactivatingPerspective;
    public static String FailedLoadTools;
    public static String FailedRestoreProduct;
    public static String NoDescriptionAvailable;
    public static String NoRestrictions;
    public static String NoToolsAvailable;
    public static String NoToolsAssociation;
    public static String ToolName;
    public static String Tool;
    public static String ProductSelection;
    public static String Description;
    public static String Restrictions;
    public static String Associations;
    public static String Launch;
    public static String ToolError;
    public static String NoProductsAvailable;
    public static String CaseSelection;
    public static String Help;
    public static String Select;
    public static String ResourceWarning;
    public static String None;
    public static String PreferenceNotSaved;
    public static String ShowCaseSelection;
    public static String LaunchUpdate;
    public static String LaunchUpdateError;
    public static String LaunchUpdateDescription;
    public static String ToolDisplayName;
    /**
     * Any new string needs both a field here and a matching key in the bundle.
     */
    public static String Feedback;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }


}
