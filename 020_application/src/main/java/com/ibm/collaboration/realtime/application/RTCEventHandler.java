/*
 * Listens for application events on the GUI side, registering interest in the init command, tray
 * tooltip updates, IM window open/close and policy changes, then dispatching each in
 * guiHandleMessageEvent. On init it posts two reporting records: one gives the OS name and
 * version, with a Linux distribution name probed from release files, and one lists the build
 * properties. Open and close events adjust a static counter that getOpenChatWindowCount reads. A
 * change to the plugin-update policy hides or restores the install preference page.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.DynamicMessages;
import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.messages.ApplicationReportingRecordMessage;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.ProductVersion;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listen to MC app events
 */
public class RTCEventHandler extends MessageEventGuiAdapter {

  /** Id of the Eclipse install/update preference page */
  private static final String ECLIPSE_INSTALL_PREF_PAGE = "org.eclipse.update.internal.ui.preferences.MainPreferencePage"; // $NON-NLS-1$

  /**
   * event for posting tooltip of system tray
   * properties are
   * <ul>
   * <li> toolTipText: string content
   * </ul>
   */
  MessageEventCode SystemTrayUpdate = new MessageEventCode("/app/systemtray/update");
  
  /*
   * Our logger object
   */
  private final static Logger logger = Logger.getLogger(RTCEventHandler.class.getPackage().getName());

  /**
   * Static, so it is shared by every handler instance; it goes up by one per ImWindowOpened and
   * down by one per ImWindowClosed, so it counts only events received after registration.
   */
  private static int openChatWindowCount = 0;
  /*
   * (non-Javadoc)
   *
   * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventListener#registerEvents()
   */
  @Override
  protected void registerEvents() {
    // Base class registrations run first, then this handler adds its own event codes.
    super.registerEvents();

    registerEventListener(StandardMessageEventConstants.InitializeCommand);
    registerEventListener(SystemTrayUpdate);

    registerEventListener(MessageEventConstants.ImWindowOpened);
    registerEventListener(MessageEventConstants.ImWindowClosed);
    
    registerEventListener(MessageEventConstants.PolicyChanged);

    // set shared strings
    UiPlugin.getDefault().setSharedString("com.ibm.collaboration.realtime.application.open_window_exit_prompt_title", Messages.ibmLotusSametimeConnect);
    // Publishes the exit-prompt title and text under fixed shared-string keys, so other code can
    // read them through UiPlugin.
    UiPlugin.getDefault().setSharedString("com.ibm.collaboration.realtime.application.open_window_exit_prompt_content", DynamicMessages.openWindowExitPrompt);
  }


  /*
   * (non-Javadoc)
   *
   * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter#guiHandleMessageEvent(com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
   */
  public void guiHandleMessageEvent(MessageEvent event) {

    // Branches are tested in order and only the first one that matches handles the event.
    if (event.matches(MessageEventConstants.ImWindowOpened)) {
      ++openChatWindowCount;
    }
    else if (event.matches(MessageEventConstants.ImWindowClosed)) {
      --openChatWindowCount;
    }
    else if (event.matches(MessageEventConstants.PolicyChanged)) {
      this.handlePolicyChanged(event);
    }
    else if (event.matches(StandardMessageEventConstants.InitializeCommand)) {


      // report application clause
      ApplicationReportingRecordMessage msg = new ApplicationReportingRecordMessage();
      msg.setResource("Sametime");
      StringBuffer descBuffer = new StringBuffer();
      descBuffer.append("os/name:");
      descBuffer.append(System.getProperty("os.name"));
      descBuffer.append(",version:");
      // On Linux the os.version property gives no distribution name, so getLinuxVersion supplies
      // one instead, giving for example "os/name:Linux,version:RedHat".
      if(!System.getProperty("os.name").equals("Linux")){
          descBuffer.append(System.getProperty("os.version"));
      }else{
         descBuffer.append(this.getLinuxVersion()); 
      }

      String description = descBuffer.toString();
      msg.setDescription(description);
      msg.post();
      if (logger.isLoggable(Level.INFO)) {
        logger.log(Level.INFO, LogMessages.RTCEventHandler_8 + description);
      }

      // report version clause
      Properties buildProps = ProductVersion.getBuildProperties();
      // A fresh message and buffer are built for the second record; the first has already been
      // posted.
      msg = new ApplicationReportingRecordMessage();
      msg.setResource("Sametime");
      descBuffer = new StringBuffer();
      descBuffer.append("version/");
      String vm = System.getProperty("eclipse.vm"); // $NON-NLS-1$
      // When eclipse.vm is unset, build.type is overwritten with IDE in the returned properties
      // before they are listed.
      if (vm == null) {
        buildProps.setProperty("build.type", "IDE"); // $NON-NLS-1$ // $NON-NLS-2$
      }
      // count puts a comma only between entries: properties a=1 and b=2 give
      // "version/a:1,b:2,os.name:Linux", in whatever order the Properties enumeration yields.
      int count = 0;
      for (Enumeration e = buildProps.propertyNames(); e.hasMoreElements(); ) {
        String name = (String) e.nextElement();
        String value = buildProps.getProperty(name);
        if (count > 0) {
          descBuffer.append(",");
        }
        descBuffer.append(name);
        descBuffer.append(":");
        descBuffer.append(value);
        ++count;
      }
      descBuffer.append(",");
      descBuffer.append("os.name:");
      descBuffer.append(System.getProperty("os.name"));
      description = descBuffer.toString();
      msg.setDescription(description);
      msg.post();
      if (logger.isLoggable(Level.INFO)) {
        logger.log(Level.INFO, LogMessages.RTCEventHandler_7 + description);
      }

      // end report version clause

    } // got init command
    else if (event.matches(SystemTrayUpdate)) {
      // An event without toolTipText leaves the current tooltip unchanged.
      String tooltip = (String) event.getProperty("toolTipText");
      if (tooltip != null) {
        RTCMenuManager.setToolTipText(tooltip);
      }
    } // found system tray update
  } // guiHandleMessageEvent()



  /**
   * @param event
   */
  private void handlePolicyChanged(MessageEvent event) {
    final String policyKey = (String) event.getProperty("policyKey");
    // Any other policy key is ignored.
    if ("AllowUserPluginUpdates".equals(policyKey) ) {
      // change in this policy, then filter or unfilter the install preference page
      if ( WorkbenchAdapter.isStandalone() ) {
        // but we only want to do it in standalone mode
        
        String communityID = (String) event.getProperty("connectionUID");
        // Policy events from any community other than the default one are ignored.
        if (CommunityUtil.getDefaultCommunity().getId().equals(communityID)) {
          // only do this for our default community
          Boolean val = (Boolean) event.getProperty("policyValue");
          // Unboxing throws NullPointerException if the event carries no policyValue.
          boolean allowed = val.booleanValue();
          // false hides the install preference page and true restores it.
          if ( ! allowed ) {
            // then filter
            WorkbenchAdapter.getInstance().filterPreferencePage(ECLIPSE_INSTALL_PREF_PAGE);
          } else {
            // then unfilter
            WorkbenchAdapter.getInstance().unfilterPreferencePage(ECLIPSE_INSTALL_PREF_PAGE);
          }
        } // for default community

      } // in standalone
    } // it was install policy
  } // handle policy changed

  /**
   * Returns the current number of open IM windows
   *
   * @return the current number of open IM windows
   */
  public static int getOpenChatWindowCount() {
    return openChatWindowCount;
  }

  /**
   * Checks release files in a fixed order and the first that exists decides the result; both SuSE
   * and SUSE spellings are probed because Linux file names are case-sensitive. The result falls
   * back to "Other", so it is never null.
   */
  private String getLinuxVersion() {
    String result = null;
    File vFile = new File("/etc/openclient-release");
    if (vFile.exists()) {
      result = "IBM OpenClient";
    }

    if (result == null) {
      vFile = new File("/etc/c4eb-release");
      if (vFile.exists()) {
        result = "IBM c4eb";
      }
    }

    if (result == null) {
      vFile = new File("/etc/SuSE-release");
      if (vFile.exists()) {
        result = "SUSE";
      }
    }

    if (result == null) {
      vFile = new File("/etc/SUSE-release");
      if (vFile.exists()) {
        result = "SUSE";
      }
    }

    if (result == null) {
      vFile = new File("/etc/redhat-release");
      if (vFile.exists()) {
        result = "RedHat";
      }
    }

    if (result == null) {
      result = "Other";
    }

    return result;
  }
}
