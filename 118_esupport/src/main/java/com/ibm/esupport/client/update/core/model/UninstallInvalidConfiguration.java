/*
 * Describes one reason an uninstall selection is not allowed, keyed by a type string. getReason
 * and getSuggestion rebuild their text from localized UIStrings templates on each call for the two
 * known types, and otherwise return the values given to the constructor or empty strings. For the
 * missing-requirements type the text needs the feature set by setSelfFeature and the names
 * collected by setRequiresBy, so both must be set before either getter is called.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.util.ArrayList;

import org.eclipse.osgi.util.NLS;

public class UninstallInvalidConfiguration implements IInvalidConfiguration
{
  private String message = "";
  private String type = "";
  private String suggestion = "";
  private BaseFeatureModel self;
  private boolean visible = true;
  private ArrayList<String> requiresBy = new ArrayList<String>();

  public UninstallInvalidConfiguration()
  {
  }

  public UninstallInvalidConfiguration ( String type )
  {
    this.type = type;
  }

  public boolean isVisible()
  {
    return this.visible;
  }

  public void setVisible ( boolean visible )
  {
    this.visible = visible;
  }

  public UninstallInvalidConfiguration ( String message, String type, String suggestion )
  {
    this.message = message;
    this.type = type;
    this.suggestion = suggestion;
  }

  /**
   * The computed text overwrites message, so a message given to the three-argument constructor is
   * lost once a known type is read.
   */
  public String getReason()
  {
    if ( type.equals ( "uninstallISA" ) )
    {
      message = NLS.bind ( UIStrings.Cannot_Uninstall_IBM_Support_Assistant_Reason, "" );
    }
    else if ( type.equals ( "missingRequiresOnUninstall" ) )
      message = NLS.bind ( UIStrings.Uninstall_Plugin_invalidate_Configuration_Reason, self.getLabel(), getRequiresByListAsString() );
    return message;
  }

  public String getSuggestion()
  {
    if ( type.equals ( "uninstallISA" ) )
    {
      suggestion = NLS.bind ( UIStrings.Cannot_Uninstall_IBM_Support_Assistant_Suggestion, "" );
    }
    else if ( type.equals ( "missingRequiresOnUninstall" ) )
      suggestion = NLS.bind ( UIStrings.Uninstall_Plugin_invalidate_Configuration_Suggestion, self.getLabel(), getRequiresByListAsString() );
    return suggestion;
  }

  public String getType()
  {
    return this.type;
  }

  public void setSelfFeature ( BaseFeatureModel feature )
  {
    this.self = feature;
  }

  public BaseFeatureModel getSelf()
  {
    return self;
  }

  /**
   * Names are appended, never cleared, so repeated calls add to the list. Every name except the
   * last gets ", "; two names A and B give "A, B".
   */
  public void setRequiresBy ( IISAFeature[] requiresBy )
  {
    for ( int i = 0; i < requiresBy.length; i++ )
    {
      String label = requiresBy[i].getName();
      if ( i < ( requiresBy.length - 1 ) )
        label += ", ";
      this.requiresBy.add ( label );
    }

  }

  /**
   * Joins without adding separators, since setRequiresBy has already put them into the stored
   * labels.
   */
  public String getRequiresByListAsString()
  {
    String requiresList = "";

    for ( int i = 0; i < requiresBy.size(); i++ )
    {
      String tmp = requiresBy.get ( i );
      requiresList += tmp;
    }

    return requiresList;
  }
}
