/*
 * Holds the texts shown by the migration wizard pages as public static String fields. When the
 * class first loads, the static block has NLS.initializeMessages fill each field from the
 * ui_strings bundle in this package. Each field takes the value whose key equals its exact name.
 * Callers read the fields directly, so nothing may use them before the class has loaded.
 */
package com.ibm.esupport.internal.migration.nls;

import org.eclipse.osgi.util.NLS;

/**
 * These are localized strings that are intended for the UI.
 */
public class UIStrings extends NLS {

  /**
   * Resolves to ui_strings properties files in this package. NLS chooses the file variant that
   * best matches the current locale and falls back to the base file.
   */
  private static final String BUNDLE_NAME = "com.ibm.esupport.internal.migration.nls.ui_strings"; //$NON-NLS-1$
  /**
   * Renaming or adding a field needs the same key in every ui_strings properties file. A field
   * with no key gets a placeholder message naming the missing key, and NLS logs a warning.
   */
  public static String ConfirmSelectedPage_0;
  public static String MigratePreferencesPage_0;
  public static String MigrationMainPage_0;
  public static String PluginMigrationWizard_IBM_Support_Assistant_Migration_Wiz_;
  public static String MIGRATION_MAIN_DESC;
  public static String MIGRATE_FROM;  
  public static String MigrationMainPage_Main_Pag_;
  public static String MigrationMainPage_Welcome_to_the_Product_Plug_in_and_;
  public static String ConfirmSelectedPage_You_did_not_select_any_product_plug_;
  public static String ConfirmSelectedPage_These_are_the_product_plug_ins_and_;
  public static String ConfirmSelectedPage_Confirm_Selections_Pag_;
  public static String ConfirmSelectedPage_Summary_of_your_migration_decisions_;
  public static String ConfirmSelectedPage_Feature_;
  public static String BrowseAndSelectPage_Browse_and_Select_Pag_;
  public static String BROWSE;
  public static String BrowseAndSelectPage_Select_Al_;
  public static String BrowseAndSelectPage_Deselect_Al_;
  
  public static String BrowseAndSelect3x;
  public static String BrowseAndSelect40;
  
  public static String NO_DIRECTORY_V3;
  public static String NO_DIRECTORY_V4;
  
  public static String INVALID_DIRECTORY_V3;
  public static String INVALID_DIRECTORY_V4;
  
  public static String NO_MORE_ADD_ONS_V3;
  public static String NO_MORE_ADD_ONS_V4;
  
  public static String NO_ADD_ONS_V3;
  public static String NO_ADD_ONS_V4;
  
  public static String BrowseAndSelectPage_No_Plug_ins_Found_;
  public static String IMPORT_ADD_ONS;
  public static String IMPORT_ADD_ONS_3X;
  public static String IMPORT_ADD_ONS_40;

  public static String WORKSPACE_DIRECTORY;
  public static String INSTALLATION_DIRECTORY;
  
  public static String SECURE_MIGRATION;
  public static String PROXY_AUTH_REQUIRED;
  public static String PROXY_AUTH_SELECTION;
  public static String USERNAME;
  public static String PASSWORD;
  public static String PROXY_AUTH_EXPLAINED;
  public static String PROXY_AUTH_EXPLAINED3;
  public static String ENABLE_SECURE_PROXY;
  
  public static String SELECT_V3X;
  public static String SELECT_V40;
  
  public static String MIGRATE_NETWORK_SETTINGS;
  public static String MIGRATE_V3_NETWORK;
  public static String MIGRATE_V4_NETWORK;
  public static String MIGRATE_NETWORK_V3_EXPLAINED;
  public static String MIGRATE_NETWORK_V4_EXPLAINED;
  
  public static String DO_NETWORK_MIGRATION;
  public static String DO_NOT_DO_NETWORK_MIGRATION;
  public static String PROXY_HOST;
  public static String PROXY_PORT;
 
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, UIStrings.class);
  }
}
