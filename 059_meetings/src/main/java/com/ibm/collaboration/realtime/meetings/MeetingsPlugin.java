/*
 * Meetings plug-in activator that holds the shared instance and keeps capabilities and meeting UI
 * in step with preferences and policy. start registers it as a preference-store listener and a
 * meeting policy listener, then hides or shows the meeting UI. Preference changes for camera,
 * microphone and speakers register or unregister those capabilities. An "AllowInstantMeetings"
 * policy change does the same for the instant meeting capability in one community. Showing or
 * hiding works through the workbench activity named PLUGIN_ID and, outside standalone mode,
 * through two action sets on each active page, both applied later on the UI thread.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.osgi.framework.BundleContext;

public class MeetingsPlugin extends RtcUIPlugin implements IPropertyChangeListener, PolicyListener {

    private static final Logger logger = Logger.getLogger(MeetingsPlugin.class.getPackage().getName());
    private static final String CLASS_NAME = MeetingsPlugin.class.getName();
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.meetings"; //$NON-NLS-1$
    public static final String CAPABILITY_INSTANT_MEETING = "instantmeeting";  //$NON-NLS-1$

    /**
     * These action set ids are always shown or hidden together by showMeetingsActionSet and
     * hideMeetingsActionSet.
     */
    private static final String NOTES_ACTION_SET = "notes.meetings.actionSet";
    private static final String NOTES_TOOLS_ACTION_SET = "embedded.meetings.tools.actionSet";
    
    /**
     * Preference key, read as a boolean, that hides the legacy meeting UI. It also stops the
     * instant meeting capability from being registered and the start dialog from opening.
     */
    public static String PREF_HIDE_LEGACY_MEETING = "hideLegacyMeetingUI";
    
    //The shared instance.
      private static MeetingsPlugin plugin;
      
      public MeetingsPlugin() {
          super();
          // The framework creates the activator. getDefault returns this instance until stop
          // clears it, and null before construction or after stop.
          plugin = this;
      }

      @Override
      public void start(BundleContext context) throws Exception {
          super.start(context);
          // listen for property changes on the preference store.
          getPreferenceStore().addPropertyChangeListener(this);
          // From here on, policyChanged receives policy updates from MeetingMessageEventMgr.
          MeetingMessageEventMgr.addMeetingPolicyListener(this);

          // The activity change is applied later on the UI thread (asyncExec): start runs on
          // any thread, and the UI thread may itself wait for this bundle to finish starting.
          hideMeetingUI();
      }

      @Override
      public void stop(BundleContext context) throws Exception {
          super.stop(context);
          plugin = null;
      }

      public static MeetingsPlugin getDefault() {
          return plugin;
      }
      
      public String getPluginID() {
          return PLUGIN_ID;
      }
      
      /**
       * Each of the three preference keys maps to one capability: true registers it under this
       * plug-in id and false unregisters it. The new value must be a Boolean, and other keys are
       * ignored.
       */
      public void propertyChange(PropertyChangeEvent event) {      
          if (event.getProperty().equals(MeetingPreferencesPage.PREF_USER_HAS_CAMERA)) {
              if ((Boolean) event.getNewValue()) {
                  CapabilityUtil.registerCapability("camera", "true", PLUGIN_ID); //$NON-NLS-1$ //$NON-NLS-2$
              } else {
                  CapabilityUtil.unregisterCapability("camera"); //$NON-NLS-1$
              } 
          } else if (event.getProperty().equals(MeetingPreferencesPage.PREF_USER_HAS_MIC)) {
              if ((Boolean) event.getNewValue()) {
                  CapabilityUtil.registerCapability("microphone", "true", PLUGIN_ID); //$NON-NLS-1$ //$NON-NLS-2$
              } else {
                  CapabilityUtil.unregisterCapability("microphone"); //$NON-NLS-1$
              } 
          } else if (event.getProperty().equals(MeetingPreferencesPage.PREF_USER_HAS_SPEAKERS)) {
              if ((Boolean) event.getNewValue()) {
                  CapabilityUtil.registerCapability("speaker", "true", PLUGIN_ID); //$NON-NLS-1$ //$NON-NLS-2$
              } else {
                  CapabilityUtil.unregisterCapability("speaker"); //$NON-NLS-1$
              } 
          }
               
      }
      
      public void policyChanged(PolicyEvent event) {
          // Nothing is done while this plug-in's activity is defined and disabled.
          if (!isUiDisabled()) { 
              if (event.getKey().equals("AllowInstantMeetings")) { //$NON-NLS-1$
                  try {
                      // A non-Boolean value makes getValueAsBoolean throw, and the catch below
                      // logs it as a warning without changing the capability.
                      if ((Boolean)event.getValueAsBoolean()) {
                          // When the legacy UI is hidden, a true policy leaves the capability
                          // unregistered rather than registering it.
                          if (!getPrefAsBoolean(MeetingsPlugin.PREF_HIDE_LEGACY_MEETING)){
                              CapabilityUtil.registerCapability(MeetingsPlugin.CAPABILITY_INSTANT_MEETING,
                                      "true", MeetingsPlugin.PLUGIN_ID, event.getCommId());
                          }
                      } else {
                          // Unregistering happens whether or not the legacy UI is hidden.
                          CapabilityUtil.unregisterCapability(MeetingsPlugin.CAPABILITY_INSTANT_MEETING, event.getCommId());
                      }
                  } catch (Exception e) {
                      if (logger.isLoggable(Level.WARNING)) {
                          logger.log(Level.WARNING, e.getMessage(), e);
                      }
                  }
              }
          }
      }
      
      /**
       * Reads the workbench activity whose id equals PLUGIN_ID. An undefined activity gives false,
       * and a defined one gives true only when it is not enabled. Needs a running workbench.
       */
      public static boolean isUiDisabled() {
          // Determine whether or not the host provided ui is disabled.
          
          boolean disabled = false;
          IActivity act = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getActivity(PLUGIN_ID);
          
          if (act.isDefined()) {
              disabled = !act.isEnabled();
          }
          
          return disabled;
      }
      
      private void hideMeetingUI() {
          boolean hideMeetingUI = getPrefAsBoolean(PREF_HIDE_LEGACY_MEETING);
          // This calls WorkbenchAdapter.isUiDisabled, not this class's method of the same name,
          // and forces hiding when it is true.
          if (WorkbenchAdapter.isUiDisabled()) {
              hideMeetingUI = true;
          }
          if (logger.isLoggable(Level.FINE)) {
              logger.entering(CLASS_NAME, "hideMeetingUI", Boolean.valueOf(hideMeetingUI));
          }
          // Copied into a final local so the anonymous Runnable can read it.
          final boolean hid = hideMeetingUI;
          Display.getDefault().asyncExec( new Runnable() {
    		  	@Override
				public void run() {
                    IWorkbenchActivitySupport actSupport = PlatformUI.getWorkbench().
                    		getActivitySupport();
                    IActivityManager actManager = actSupport.getActivityManager();
                    // The enabled ids are copied, edited and set back as a whole. Removing
                    // PLUGIN_ID disables the meeting activity and adding it enables it, while
                    // other enabled activities stay as they were.
                    Set<String> am = new HashSet<String>(actManager.getEnabledActivityIds());
                    if (hid) {
                        am.remove(PLUGIN_ID);
                    } else {
                        am.add(PLUGIN_ID);
                    }
                    actSupport.setEnabledActivityIds(am);
    		  	}
    		});
          
          // force hide meeting actions when not running standalone
          if (!PlatformUtil.isStandalone()) {
        	  // Queued after the activity update, so the action sets change on the UI thread after
        	  // that update.
        	  final boolean isVisible = !hideMeetingUI;
        	  Display.getDefault().asyncExec(new Runnable() {
        		@Override
				public void run() {
  	        	  forceHideMeetingUI(isVisible);      	
        		}
        	  });
          }
      }
      
        /**
         * For each window with an active page, the page gets a part listener that keeps applying
         * the choice as parts are activated, and the action sets are shown or hidden at once. Null
         * windows or pages are skipped, and isForced only records, for the exit log, whether any
         * page was handled.
         */
        private void forceHideMeetingUI(boolean isVisible) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.entering(CLASS_NAME, "forceHideMeetingUI");
            }
            boolean isForced = false;

            IWorkbenchWindow[] ws = PlatformUI.getWorkbench().getWorkbenchWindows();
            if (ws != null) for (int i = 0; i < ws.length; i++) {
                IWorkbenchWindow window = ws[i];
                if (window != null) {
                    IWorkbenchPage page = window.getActivePage();
                    if (page != null) {
                        page.addPartListener(new IPartListener() {
                            public void partActivated(IWorkbenchPart part) {            
                                // When visible, the sets are shown only when the part with site id
                                // "com.ibm.collaboration.realtime.imhub" is activated. When
                                // hidden, they are hidden on every activation.
                                if (isVisible && part.getSite() != null && part.getSite().getId().equals("com.ibm.collaboration.realtime.imhub")) {
                                    showMeetingsActionSet(part.getSite().getPage());
                                } else if (!isVisible) {
                                    hideMeetingsActionSet(part.getSite().getPage());
                                }
                            }
                
                            public void partBroughtToTop(IWorkbenchPart part) {
                            }
                
                            public void partClosed(IWorkbenchPart part) {
                            }
                
                            public void partDeactivated(IWorkbenchPart part) {
                                // Leaving that part hides only NOTES_ACTION_SET, and the tools
                                // action set stays as it is.
                                if (part.getSite() != null && part.getSite().getId().equals("com.ibm.collaboration.realtime.imhub")) {
                                    part.getSite().getPage().hideActionSet(NOTES_ACTION_SET);
                                }        
                            }
                
                            public void partOpened(IWorkbenchPart part) {
                            }
                            
                        });
                        if (isVisible) {
                            showMeetingsActionSet(page);
                        } else {
                            hideMeetingsActionSet(page);
                        }
                        
                        isForced = true;

                    }
                }
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.exiting(CLASS_NAME, "forceHideMeetingUI", isForced);
            }       
        }
        private void showMeetingsActionSet(IWorkbenchPage page) {
        	page.showActionSet(NOTES_ACTION_SET);
        	page.showActionSet(NOTES_TOOLS_ACTION_SET);
        }
        private void hideMeetingsActionSet(IWorkbenchPage page) {
        	page.hideActionSet(NOTES_ACTION_SET);
        	page.hideActionSet(NOTES_TOOLS_ACTION_SET);
        }
}
