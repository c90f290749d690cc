/*
 * Holds the update UI's user-facing text as static strings filled from the ui_strings properties
 * bundle. The static block at the end hands this class to NLS.initializeMessages. That call
 * matches each public static String field to the property key of the same name and assigns its
 * value, preferring a locale-specific file when one exists. Because this happens during class
 * initialization, the first read of any field already sees the loaded text.
 */
package com.ibm.esupport.update.ui.nls;

import org.eclipse.osgi.util.NLS;

public final class UIStrings extends NLS {
	
	/**
	 * A base name, not a path: the dots become package folders, so the bundle is found as
	 * ui_strings.properties in this package plus locale-suffixed variants. Moving or renaming the
	 * file means changing this value.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.update.ui.nls.ui_strings"; //$NON-NLS-1$
	
	/**
	 * Every field must stay public, static and non-final, since NLS writes the values into the
	 * fields after the class is set up; a final field could not receive them.
	 */
	public static String ConfigurationPreviewForm_AvailableTasks;
	
	/**
	 * Field names are the lookup keys and are case-sensitive, so renaming a field requires the
	 * same rename in every ui_strings file. A field with no matching key gets an NLS
	 * missing-message text, not null.
	 */
	public static String ConfigurationView_uninstall;
	public static String ConfigurationView_uninstallDesc2;
	public static String ConfigurationView_propertiesLabel;
	public static String ConfigurationView_installPropDesc;
	public static String ConfigurationView_uninstallLabel;
	public static String ConfigurationView_uninstallDesc;
	public static String ConfigurationView_featurePropLabel;
	public static String ConfigurationView_featurePropDesc;
	public static String ConfigurationView_new;
	public static String ConfigurationView_replaceWith;

	/**
	 * Order and blank-line grouping mean nothing to the loader, which matches fields by name only,
	 * so new keys may go anywhere in the class.
	 */
	public static String ConfigurationManagerWindow_fileMenu;
	public static String ConfigurationManagerWindow_properties;
	public static String ConfigurationManagerWindow_close;
	
	public static String ApplyChanges;
	
	/**
	 * Values are stored as the raw property text with no argument substitution at load time, so
	 * any placeholder a value holds must be filled by the caller when it is shown.
	 */
	public static String RestartMessage;
	public static String ApplicationInRestartDialog;
	public static String OptionalRestartMessage;
	public static String RestartTitle;

	public static String FeatureCopyrightPropertyPage_showInBrowser;
	public static String FeatureCopyrightPropertyPage_noCopyright;
	
	public static String FeatureGeneralPropertyPage_name;
	public static String FeatureGeneralPropertyPage_id;
	public static String FeatureGeneralPropertyPage_version;
	public static String FeatureGeneralPropertyPage_provider;
	public static String FeatureGeneralPropertyPage_size;
	public static String FeatureGeneralPropertyPage_platforms;
	public static String FeatureGeneralPropertyPage_ws;
	public static String FeatureGeneralPropertyPage_arch;
	public static String FeatureGeneralPropertyPage_nl;
	public static String FeatureGeneralPropertyPage_all;
	public static String FeatureGeneralPropertyPage_os;
	public static String FeatureGeneralPropertyPage_desc;
	public static String FeatureGeneralPropertyPage_Kilobytes;
	
	public static String FeatureLicensePropertyPage_showInBrowser;
	public static String FeatureLicensePropertyPage_noLicense;

	/**
	 * Each field is one JVM-wide value shared by every caller. The text therefore follows the
	 * locale in effect when the class was first loaded, not any later change.
	 */
	public static String FeatureStatusPropertyPage_pendingChanges;
	public static String FeatureStatusPropertyPage_reason;
	public static String FeatureStatusPropertyPage_missing;
	public static String FeatureStatusPropertyPage_goodConfiguration;
	
	/**
	 * The uninstall action reads two of these: its constructor sets the dialog title as the window
	 * title, and run passes the question to confirmUninstall before anything is removed.
	 */
	public static String FeatureUninstallAction_uninstall;
	public static String FeatureUninstallAction_uninstallQuestion;
	public static String FeatureUninstallAction_dialogTitle;
	
	public static String InstallWizard_LicensePage_accept;
	public static String InstallWizard_LicensePage_accept2;
	public static String InstallWizard_LicensePage_decline;
	public static String InstallWizard_LicensePage_decline2;
	public static String InstallWizard_ReviewPage_moreInfo;
	public static String InstallWizard_ReviewPage_deselectAll;
	

	public static String ProductInstallWizard_ProductSelection_title;
	public static String ProductInstallWizard_ProductSelection_description;

	public static String ProductInstallWizard_ProductSelection_no_additional_info_error;
	public static String ProductInstallWizard_ProductSelection_no_additional_info_error_title;
	public static String ProductInstallWizard_ProductSelection_no_additional_info_error_message;
	
	public static String FindNewProductsWizardTitle;
	public static String FindNewAddOns;

	public static String FindUpdatesWizardTitle;
	
	public static String InstallAddonsCompletedMonitorTask;
	public static String InstallNewProductsStartMonitorTask;
	public static String FindNewProductsStartMonitorTask;
	public static String FindNewToolsStartMonitorTask;
	public static String FindUpdatesStartMonitorTask;
	public static String SearchForNewCompletedMonitorTask;
	public static String FindUpgradesCompletedMonitorTask;
	
	public static String FindNewProductsErrorTitle;
	public static String FindUpgradesErrorTitle;
	public static String FindNewToolsErrorTitle;
	
	public static String FindUpgradesBadConnectionError;
	
	public static String ProductInstallWizard_LicenseAcceptance_title;
	public static String ProductInstallWizard_LicenseAcceptance_description;

	public static String ProductInstallWizard_SummaryPage_title;
	public static String ProductInstallWizard_SummaryPage_description;
	public static String ToolInstallWizard_SummaryPage_title;
	public static String ToolInstallWizard_SummaryPage_description;
	
	public static String FeatureUpgradesWizard_SummaryPage_title;
	
	public static String ProductInstallWizard_ResultStatus_title;
	
	
	public static String ProductInstallWizard_ToolSelection_title;
	public static String ProductInstallWizard_ToolSelection_description;
	
	public static String Error_finding_Description;
	
	/**
	 * The uninstall action uses UninstallFeatureErrorTitle and UninstallFeaturesBadConnectionError
	 * for the status dialog it opens when statuses were collected. The second string serves as
	 * both the parent status message and the dialog message.
	 */
	public static String UninstallFeatureErrorTitle;
	public static String UninstallFeaturesErrorTitle;
	public static String UninstallFeaturesBadConnectionError;
	
	public static String ResultPageWizard_title;
	public static String ResultPageWizard_description;
	public static String ResultPageWizard_Label_Message;
	public static String ResultPageWizard_Restart_Message;
	
	public static String ResultTable_Label_Column;
	public static String ResultTable_Version_Column;
	public static String ResultTable_Status_Column;
	
	/**
	 * A separate key from FeatureUninstallAction_uninstallQuestion above. The uninstall action
	 * shown prompts with that one, so editing this text leaves its confirmation question
	 * unchanged.
	 */
	public static String FeaturesUninstallAction_uninstallQuestion;
	
	public static String UpdateTable_Label_Column;
	public static String UpdateTable_Version_Column;
	public static String UpdateTable_Type_Column;
	public static String UpdateTable_Size_Column;
	public static String UpdateWizard_zeroUpdates_initiated;
	public static String UpdateWizard_zeroUpdates_automatic;
	public static String UpdateWizard_zeroUpdatesTitle;
	
	public static String InstalledFeatures_Installed_Features_ALL;
	public static String InstalledFeatures_Installed_Features_ALL_Description;
	public static String InstalledFeatures_Workbench_Name;
	public static String InstalledFeatures_Workbench_Description;
	
	public static String InstalledFeatures_Installed_Products;
	public static String InstalledFeatures_Installed_Tools;
	public static String InstalledFeatures_Installed_ISA;
	public static String InstalledFeatures_Installed_ComponentTools;
	public static String InstalledFeatures_Installed_LanguagePacks;
	public static String InstalledFeatures_Installed_Products_Description;
	public static String InstalledFeatures_Installed_Tools_Description;
	public static String InstalledFeatures_Installed_ISA_Description;
	public static String InstalledFeatures_Installed_ComponentTools_Description;
	public static String InstalledFeatures_Installed_LanguagePacks_Description;
	
	public static String FeatureDetDescriptionPropertyPage_showInBrowser;
	
	public static String FeatureSuccessfully_Installed_Message;
	public static String FeatureNotSuccessfully_Installed_Message;
	
	public static String NoNewProducts_On_UpdateSite;
	public static String NoNewProducts_On_UpdateSiteTitle;
	
	/**
	 * These four back the uninstall action's two catch blocks: the first pair for an interrupted
	 * run and the second for a failed one. In each pair, the message is reused as both the Status
	 * text and the dialog message.
	 */
	public static String ActionInterruptedByUser; 
	public static String ActionInterruptedByUserTitle;
	public static String InvokationTargetException;
	public static String InvokationTargetExceptionTitle;
	public static String FilterMessage_DefaultMessage;
	public static String FilterMessage_DefaultMessageToolTip;
	
	/**
	 * The uninstall action's setSelection applies this as the action's label, so the label is set
	 * again on every selection change.
	 */
	public static String UninstallFeaturesAction;
	
	public static String NoNewTools_ForTheCurrentlyInstalledProducts;
	
	public static String FindNewToolsWizardTitle;
	
	public static String NewToolsWizardTitle;
	
	public static String ProductsInstalledWizardPageDesc;
	public static String ProductsInstalledWizardPageTitle;
	
	public static String ProvisioningJobChangeAdapter_restartJob;
	public static String ProvisioningJobChangeAdapter_restartDialogTitle;
	public static String ProvisioningJobChangeAdapter_restartDialogMessage;
	
	public static String FindNewProductsAndToolsWizardTitle_Job;
	public static String FindNewToolsWizardTitle_Job;
	public static String FindUpgradesWizardTitle_Job;
	public static String InstallNewPluginsWizardTitle_Job;
	
	public static String MigrationWizardTitle;
	
	public static String UpdateWizard_zeroMigrationFeaturesTitle;
	public static String UpdateWizard_zeroMigrationFeatures;
	public static String MigrationWizard_No_Features_Found;
	public static String MigrationWizard_List_of_Features_Found;
	public static String MigrationWizard_List_of_Features_Found_title;
	
	public static String UpdateWizard_Missing_Dependends;
	
    public static String ConfigurationView_uninstallMultiLabel;
    public static String ConfigurationView_uninstallMultiDesc;
    
    public static String FeatureGeneralPropertyPage_plugin_properties;
    public static String FeatureGeneralPropertyPage_plugin_general_information;
    public static String FeatureGeneralPropertyPage_plugin_license;
    public static String FeatureGeneralPropertyPage_plugin_copyright;
    public static String FeatureGeneralPropertyPage_plugin_status;
    
    public static String ConfigurationManagerWindow_title;
	public static String UpdateWizard_zeroProductsAndToolsTitle;
	public static String UpdateWizard_zeroProductsAndTools;
	public static String Category_Others;
	
	public static String ProductInstallWizard_UpgradesSelection_title;
	public static String ProductInstallWizard_UpgradesSelection_description;
	
	public static String ProductUpgradesWizard_Missing_Description;
	public static String InstallWizard_Unable_To_Find_License;
	
	public static String ConfigurationPreview_Uninstall_not_available;
	public static String ConfigurationPreview_Uninstall_Multiple_Selections;
	public static String UninstallSummary_List_of_Features_Title;
	
	public static String ProvisioningJobCompleteOperation;
	public static String STATUS_COMPLETED;
	public static String STATUS_FAILED;
	public static String STATUS_INFORMATION;
	public static String STATUS_CANCELLED;
	
	public static String Feature_Installed_Cancelled_Message;
	
	public static String Job_completed_with_code;
	
    static {
        // Runs once during class initialization, which the JVM completes before any thread can
        // read a field; the class literal tells NLS which fields to fill.
        NLS.initializeMessages(BUNDLE_NAME, UIStrings.class);
    }

    /**
     * Private and empty, so the class is reached only through its static fields and is never
     * instantiated.
     */
    private UIStrings() {
    }
}
