package com.ibm.collaboration.realtime.livenames;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Interface to define a contributor for the lives names that expands the filter for the text-guessing to include
 * internet filters like email domains.
 *
 */
public interface ResolveFilter {

    /**
      * Returns whether the implemented filter is enabled. 
      * 
      * @param config the CommunityConfig associated with this resolve operation.
      * @return True if the filter should be used .
      */
     public boolean isEnabled(CommunityConfig config);

     /**
      * Returns a resolve filter that will be used in resolving names to have the result of the
      * resolve push filter against it.
      *
      * @param orgName the organization or corporate name.
      * @param config the CommunityConfig associated with this resolve operation.
      * @return a String which will be appended to the resolve push filter.  Any temporary strings meant to replace characters
      * in the resolve push filter should be marked up with a leading '@' character.  If the filter is not used, return an empty string.
      */
     public String filter(String orgName, CommunityConfig config);

     /**
      * Returns whether the filter controls are visible in the IBM Lotus Collaboration Connector Preferences dialog.
      *
      * @param config the CommunityConfig associated with controls being displayed.
      * @return true if the filter controls are visible
      */
     public boolean isVisible(CommunityConfig config);

     /**
       * Creates the controls in the IBM Lotus Collaboration Connector Preferences dialog used to enable the filter.
      *
      * @param parent the parent composite
      * @param config the CommunityConfig associated with controls being displayed.
      * @return the controls that were created.
      */
     public Control createControls(Composite parent, CommunityConfig config);

     /**
      * Callback for when the 'OK' or 'Apply' button was clicked.  Provides a chance for
      * the filter to validate user input prior to the config being dirty.
      *
      * @param config the CommunityConfig associated with controls being displayed.
      */
     public void formSubmitted(CommunityConfig config);

     /**
      * Callback after the 'OK' button was clicked and the configuration 
      * being dirty.
      *
      * @param config the CommunityConfig associated with controls being displayed.
      */
     public void configSaved(CommunityConfig config);

     /**
      * Initialises the entry fields for the extension.
      *
      * @param config the CommunityConfig associated with controls being displayed.
      */
     public void initForm(CommunityConfig config);
     
     /**
  	 * Establishes if the implemented filter is enabled.
  	 * 
  	 * @param enabled whether the filter is enabled. 
  	 */
  	public void setEnabled(boolean enabled);


}
