/*
 * Pairs a feature id with an Eclipse PluginVersionIdentifier and compares such pairs by id and
 * version. For a null or blank id, or version text that fails validation, each constructor logs a
 * warning through the shared update logger and sets isValid to false instead of throwing; on the
 * valid path it stores both fields. The comparison methods reject a null or invalid argument, then
 * require the same feature id before delegating to the matching PluginVersionIdentifier test. The
 * matches overloads pick one of those tests by numeric or named rule, and equals and hashCode use
 * only the two fields, not the validity flag.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAUpdateConstants;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.client.update.core.UpdateCorePlugin;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.VersionedIdentifier;

/**
 * Class that represents the Version Details of Features, Products and Tools
 * that ISA will be working with.
 * UMVersionIdentifier wraps a PluginVersionIdentifier together with a feature id.
 */


public class UMVersionIdentifier implements ISAUpdateConstants
{
  /**
   * Read once at class load; the default constructor uses it as the feature id and every Status
   * built here names it as the plugin.
   */
  private static String PLUGIN_ID = UpdateCorePlugin.getPluginId();
  private static final java.util.logging.Logger logger = ISAUpdateManagerLogger.logger;

  private String featureID;
  private PluginVersionIdentifier versionId;

  /**
   * Starts true, so the no-argument constructor yields a valid 0.0.0 identifier; each other
   * constructor sets it explicitly on every path.
   */
  private boolean isValid = true;

  public UMVersionIdentifier()
  {
    featureID = PLUGIN_ID;
    versionId = new PluginVersionIdentifier ( 0, 0, 0 );

  }

  /**
   * Creates a valid instance of UMVersionIdentifier that has the same values as VersionedIdentifier.
   * isValid() will return true if the versionId is not null and corresponds to a valid PluginVersionIdentifier pattern.   *
   * @param versionId
   */
  public UMVersionIdentifier ( VersionedIdentifier versionId )
  {

    // A blank or whitespace-only id counts the same as null. On this path and on the
    // invalid-version path below, featureID and versionId are never assigned and stay null.
    if ( versionId == null || versionId.getIdentifier() == null || versionId.getIdentifier().trim().equals ( "" ) )

    {
      // The Exception attached to the Status is never thrown; the Status only serves to build the
      // warning text.
      IStatus status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "The VersionedIdentifier must not be null.", new Exception() );
      this.isValid = false;
      logger.warning ( status.toString() );
    }

    else

    {
      // The version is checked as text first, so the String constructor of PluginVersionIdentifier
      // below only runs on text that validateVersion accepted.
      IStatus status = PluginVersionIdentifier.validateVersion ( versionId.getVersion().toString() );
      if ( !status.isOK() )
      {
        this.isValid = false;
        logger.warning ( status.toString() );
      }
      else
      {
        this.versionId = new PluginVersionIdentifier ( versionId.getVersion().toString() );
        this.featureID = versionId.getIdentifier();
        this.isValid = true;
      }
    }

  }

  /**
   * Creates an instance of UMVersionIdentifier from a feature id and a version string.
   * isValid() will return true if both are non-empty and the version corresponds to a valid PluginVersionIdentifier pattern.
   * @param versionId
   */
  public UMVersionIdentifier ( String featureID, String versionId )
  {

    // Null is tested before trimming so trim() is never called on null; only non-blank values
    // reach version validation.
    if ( featureID == null || versionId == null )
    {
      Status status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "Null featureID String or null version String specified for feature ", new Exception() );
      this.isValid = false;
      logger.warning ( status.toString() );
    }
    else if ( featureID.trim().equals ( "" ) || versionId.trim().equals ( "" ) )
    {
      Status status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "Empty featureID or empty versionID specified for feature ", new Exception() );
      this.isValid = false;
      logger.warning ( status.toString() );
    }
    else
    {
      IStatus status = PluginVersionIdentifier.validateVersion ( versionId );
      if ( !status.isOK() )
      {
        logger.warning ( "Invalid version '" + versionId + "'specified for feature " + featureID + status.toString() );
        this.isValid = false;
      }
      else
      {
        this.versionId = new PluginVersionIdentifier ( versionId );
        this.featureID = featureID;
        this.isValid = true;
      }
    }

  }

  /**
   * Only the feature id is checked; the numbers and qualifier are passed to
   * PluginVersionIdentifier unchecked and do not affect isValid.
   */
  public UMVersionIdentifier ( String featureID, int major, int minor, int micro, String qualifier )
  {
    if ( featureID == null )
    {
      IStatus status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "Null featureID specified for feature.", new Exception() );
      this.isValid = false;
      logger.warning ( " Null was passed as a feature ID. " + status.toString() );
    }
    else if ( featureID.trim().equals ( "" ) )
    {
      Status status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "Empty featureID specified for feature", new Exception() );
      this.isValid = false;
      logger.warning ( "Empty feature ID specified. " + status.toString() );
    }

    else

    {
      this.versionId = new PluginVersionIdentifier ( major, minor, micro, qualifier );
      this.featureID = featureID;
      this.isValid = true;
    }

  }

  public UMVersionIdentifier ( String featureID, int major, int minor, int micro )
  {
    if ( featureID == null )
    {
      Status status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "Null featureID specified for feature", new Exception() );
      this.isValid = false;
      logger.warning ( " Null was passsed as a feature ID. " + status.toString() );
    }

    else if ( featureID.trim().equals ( "" ) )
    {
      Status status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "Empty featureID specified for feature", new Exception() );
      this.isValid = false;
      logger.warning ( " Empty feature ID specified. " + status.toString() );
    }
    else

    {
      this.versionId = new PluginVersionIdentifier ( major, minor, micro );
      this.featureID = featureID;
      this.isValid = true;
    }
  }

  /**
   * The given PluginVersionIdentifier is stored as the same reference, not copied, and is not
   * validated further.
   */
  public UMVersionIdentifier ( String featureID, PluginVersionIdentifier versionId )
  {
    if ( featureID == null || versionId == null )

    {
      Status status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "Null featureID or null PluginVersionIdentifer  specified for feature ", new Exception() );
      this.isValid = false;
      logger.warning ( status.toString() );
    }

    else if ( featureID.trim().equals ( "" ) )
    {
      Status status = new Status ( IStatus.ERROR, PLUGIN_ID, 0, "Empty featureID specified for feature", new Exception() );
      this.isValid = false;
      logger.warning ( status.toString() );
    }

    else

    {
      this.versionId = versionId;
      this.featureID = featureID;
      this.isValid = true;
    }
  }

  public PluginVersionIdentifier getPluginVersionIdentifier()
  {
    return this.versionId;
  }

  /**
   * Only the argument's validity is checked, not this object's. Feature ids must be equal before
   * PluginVersionIdentifier.isCompatibleWith is consulted, so a version match under a different id
   * gives false.
   */
  public boolean isCompatibleWith ( UMVersionIdentifier id )
  {

    if ( id == null || !id.isValid() )
    {
      return false;
    }

    else if ( featureID.equals ( id.getId() ) && versionId.isCompatibleWith ( id.getPluginVersionIdentifier() ) )
    {
      return true;
    }

    else

    {
      return false;
    }

  }

  public boolean isEquivalentTo ( UMVersionIdentifier id )
  {

    if ( id == null || !id.isValid() )
    {
      return false;
    }

    else if ( featureID.equals ( id.getId() ) && versionId.isEquivalentTo ( id.getPluginVersionIdentifier() ) )
    {
      return true;
    }

    else

    {
      return false;
    }

  }

  /**
   * Example: "f" 1.2.0 against "f" 1.1.9 gives true, against "f" 1.2.0 also true, and against "g"
   * 1.0.0 false because the ids differ.
   */
  public boolean isGreaterOrEqualTo ( UMVersionIdentifier id )
  {

    if ( id == null || !id.isValid() )
    {
      return false;
    }

    else if ( featureID.equals ( id.getId() ) && versionId.isGreaterOrEqualTo ( id.getPluginVersionIdentifier() ) )

    {
      return true;
    }

    else

    {
      return false;
    }
  }

  /**
   * Same gate as isGreaterOrEqualTo but strict: "f" 1.2.0 against "f" 1.2.0 gives false.
   */
  public boolean isGreaterThan ( UMVersionIdentifier id )
  {

    if ( id == null || !id.isValid() )
    {
      return false;
    }

    else if ( featureID.equals ( id.getId() ) && versionId.isGreaterThan ( id.getPluginVersionIdentifier() ) )

    {
      return true;
    }

    else

    {
      return false;
    }
  }

  /**
   * Same id and argument gate; this is the test behind matches(id) and the "perfect" rule.
   */
  public boolean isPerfect ( UMVersionIdentifier id )
  {

    if ( id == null || !id.isValid() )
    {
      return false;
    }

    else if ( featureID.equals ( id.getId() ) && versionId.isPerfect ( id.getPluginVersionIdentifier() ) )

    {
      return true;
    }

    else

    {
      return false;
    }
  }

  /**
   * Joins id and version with an underscore, e.g. feature "f" with version 1.0.0 yields "f_1.0.0".
   */
  public String toString()
  {
    return this.featureID + "_" + versionId.toString();
  }

  public String getId()
  {
    return this.featureID;
  }

  public boolean isValid()
  {
    return isValid;
  }

  public String getVersion()
  {
    return versionId.toString();
  }

  /**
   * Unlike the comparison methods, there is no null or validity check on the argument, and
   * versions are ignored.
   */
  public boolean isSameId ( UMVersionIdentifier id )
  {
    return id.getId().equals ( featureID );
  }

  /**
   * Match rules: 1 perfect, 2 equivalent, 3 compatible, 4 greater or equal.
   */
  public boolean matches ( UMVersionIdentifier id, int matchRule )
  {
    boolean result = false;

    // Any rule outside 1 to 4 falls to default and yields false; e.g. matchRule 3 runs
    // isCompatibleWith.
    switch ( matchRule )
    {
      case 1:

        result = isPerfect ( id );
        break;

      case 2:
        result = isEquivalentTo ( id );
        break;
      case 3:
        result = isCompatibleWith ( id );
        break;
      case 4:
        result = isGreaterOrEqualTo ( id );
        break;
      default:

        result = false;
    }
    return result;
  }

  /**
   * Rule names are compared case-sensitively; an unrecognised name such as "Perfect" leaves result
   * false.
   */
  public boolean matches ( UMVersionIdentifier id, String matchRule )
  {

    boolean result = false;

    if ( matchRule.equals ( "perfect" ) )
    {
      result = isPerfect ( id );
    }
    else if ( matchRule.equals ( "compatible" ) )
    {
      result = isCompatibleWith ( id );
    }
    else if ( matchRule.equals ( "equivalent" ) )
    {
      result = isEquivalentTo ( id );

    }

    else if ( matchRule.equals ( "greaterOrEqual" ) )
    {
      result = isGreaterOrEqualTo ( id );
    }

    return result;
  }

  /**
   * Defaults to the perfect rule, which UninstalledFeaturesModel uses for all its id lookups.
   */
  public boolean matches ( UMVersionIdentifier id )
  {
    return matches ( id, "perfect" );
  }

  public boolean equals ( Object o )
  {
    if ( o instanceof UMVersionIdentifier )
    {
      UMVersionIdentifier id = ( UMVersionIdentifier ) o;
      // Both fields are compared null-safely, so two invalid instances that left both fields null
      // are equal; isValid plays no part.
      if ( ( id.getId() == null ? this.featureID == null : id.getId().equals ( this.featureID ) )
           && ( this.versionId == null ? id.getPluginVersionIdentifier() == null : this.versionId.equals ( id.getPluginVersionIdentifier() ) ) )
        return true;
      else
        return false;
    }
    else
    {
      return false;
    }
  }

  public int hashCode()
  {
    // Sums the two field hashes, with 0 for null, so objects equal under equals get the same hash.
    return ( featureID == null ? 0 : featureID.hashCode() ) + ( versionId == null ? 0 : versionId.hashCode() );
  }

}
