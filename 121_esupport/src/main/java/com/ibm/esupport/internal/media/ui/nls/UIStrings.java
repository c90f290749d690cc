/*
 * Supplies the labels and prompts used by the media UI actions and views. When the class loads,
 * its static block has NLS copy into each public String field the ui_strings bundle entry whose
 * key matches the field name, so renaming a field means renaming its key. Templates such as EXISTS
 * take arguments through UIStrings.bind, as the Import action does with a playlist name.
 */
package com.ibm.esupport.internal.media.ui.nls;

import org.eclipse.osgi.util.NLS;

public class UIStrings extends NLS {
  /**
   * Base name of the properties bundle that NLS resolves for these fields.
   */
  private static final String BUNDLE_NAME = "com.ibm.esupport.internal.media.ui.nls.ui_strings"; //$NON-NLS-1$

  public static String OPEN;
  public static String OPEN_PLAYLIST;
  public static String CLOSE;
  public static String CREATE;
  public static String SAVE;
  public static String SAVEAS;
  public static String IMPORT;
  public static String EXPORT;
  public static String RENAME;
  public static String MAXIMIZE;
  public static String MINIMIZE;

  
  public static String LOCAL_CONTENT;
  public static String REPOSITORY;

  public static String RESTORE;
  public static String EXPAND;
  public static String COLLAPSE;

  public static String MEDIA_SOURCES;

  public static String NOW_PLAYING;
  public static String INTRODUCTION;
  public static String UNTITLED_PLAYLIST;

  public static String PROPERTIES;
  public static String MY_COMPUTER;
  public static String FILESYSTEM;
  public static String SELECT_PLAYLIST;
  public static String REMOVE;
  public static String PLAY;
  public static String EXISTS;
  public static String REMEMBER_SELECTION;
  public static String NO_FOLDERS;
  public static String INVALID_PLAYLIST_MOD;
  public static String ATTEMPT_DOWNLOAD;
  public static String DOWNLOAD;
  public static String TREE_PROPERTIES;
  public static String BROWSE;
  
  

  static {
    // initialize NLS messages class
    NLS.initializeMessages(BUNDLE_NAME, UIStrings.class);
  }
}
