package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.icu.util.TimeZone;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.ui.PlatformUI;

public class RTCAppUtils {

  /**
   * Id of the Sametime parent preference page
   */
  private static String SAMETIME_PARENT_PREF_PAGE =
      "com.ibm.collaboration.realtime.application.prefs.SametimePreferencePage";

  /**
   * Returns workspace location
   *
   * @return URL
   * @throws IOException
   */
  public static URL getWorkspaceUrl() throws IOException {
    Location location = Platform.getInstanceLocation();
    // Resolves the instance location into a native URL, so the caller can read its path as a local
    // file.
    return Platform.resolve(location.getURL());
  }

  /**
   * Returns workspace location
   *
   * @return File
   * @throws IOException
   */
  public static File getWorkspaceDir() throws IOException {
    URL url = getWorkspaceUrl();
    return new File(url.getFile());
  }

  public static boolean isStandalone() {
    boolean isStandalone = false;
    // The result is exactly WorkbenchAdapter.isRunning().
    isStandalone = WorkbenchAdapter.isRunning();
    return isStandalone;
  }

  /**
   * Remaps some timezones to match what people may assume their preferences will be for AMERICA
   */
  public static void remapJvmTimezones() {
    // EST and MST are fixed-offset ids with no daylight saving. The region ids apply daylight
    // rules. Any other default id is left unchanged.
    TimeZone icutz = TimeZone.getDefault();
    String icutzid = icutz.getID();
    if (icutzid.equals("EST")) {
      icutz = TimeZone.getTimeZone("America/New_York");
      TimeZone.setDefault(icutz);
    } else if (icutzid.equals("MST")) {
      icutz = TimeZone.getTimeZone("America/Denver");
      TimeZone.setDefault(icutz);
    }
  }

  /**
   * Remove preference pages that we do not want displayed
   */
  public static void filterPreferencePages() {
    filterPreferencePage("com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage"); // $NON-NLS-1$
    filterPreferencePage("com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");
    filterPreferencePage("com.ibm.collaboration.realtime.filetransfer.prefs");
    filterPreferencePage("com.ibm.collaboration.realtime.meetings.MeetingPreferencesPage");
    filterPreferencePage("com.ibm.collaboration.realtime.palettes.page1");
  }

  /**
   * Remove preference pages that we do not want displayed
   *
   * @param page to remove from view
   */
  public static void filterPreferencePage(String page) {
    PreferenceManager prefMgr = PlatformUI.getWorkbench().getPreferenceManager();
    IPreferenceNode[] nodes = prefMgr.getRootSubNodes();

    if (nodes == null) {
      return;
    }
    // A top-level match is removed through the manager. Nested matches are removed through their
    // parent node.
    for (int i = 0; i < nodes.length; i++) {
      IPreferenceNode node = nodes[i];
      // Only the first top-level match is removed, and the search then stops.
      if (node.getId().compareTo(page) == 0) {
        prefMgr.remove(node);
        return;
      }
      // else hierarchical
      filterPreferencePage(page, node);
    }
  }

  /**
   * @param page to filter out
   * @param possibleParent hierarchical preference nodes to check and filter when possible
   */
  private static void filterPreferencePage(String page, IPreferenceNode possibleParent) {
    IPreferenceNode[] subNodes = possibleParent.getSubNodes();
    for (int i = 0; i < subNodes.length; i++) {
      IPreferenceNode subNode = subNodes[i];
      if (subNode.getId().compareTo(page) == 0) {
        possibleParent.remove(subNode);
        return;
      }
      // else if subsubs
      filterPreferencePage(page, subNode);
    }
  }
}
