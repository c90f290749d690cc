/*
 * Builds and checks the set of features chosen for uninstall. initializeModel resets all state,
 * expands the chosen features with installed tools that belong to chosen products, then records in
 * invalidationConfigs each reason the selection may not be uninstalled. While any reason is
 * recorded, getFeaturesToUninstall returns an empty array, and getRequiredToBeUninstalled works
 * from that array too. Version ids are compared with the perfect match rule throughout.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISAUpdateConstants;
import com.ibm.esupport.client.update.core.ISAUpdateManager;

import java.util.ArrayList;
import java.util.HashSet;

public class UninstalledFeaturesModel implements ISAUpdateConstants
{
  /**
   * May hold duplicates when filled by the constructor or addFeatureToUninstall;
   * getFeaturesToUninstall passes them through a HashSet.
   */
  private ArrayList<BaseFeatureModel> featuresToUninstall = new ArrayList<BaseFeatureModel>();
  private ArrayList<IInvalidConfiguration> invalidationConfigs = new ArrayList<IInvalidConfiguration> ( 10 );
  /**
   * Collects across calls to getRequiredToBeUninstalled and is emptied only by clear(), which
   * initializeModel calls.
   */
  private HashSet<ISAFeatureDependent> requiresToBeInstalled = new HashSet<ISAFeatureDependent>();

  public UninstalledFeaturesModel()
  {
  }

  /**
   * Fills the list without validating; invalidationConfigs stays empty until validateConfiguration
   * runs.
   */
  public UninstalledFeaturesModel ( BaseFeatureModel[] items )
  {
    for ( int i = 0; i < items.length; i++ )
    {
      featuresToUninstall.add ( items[i] );
    }
  }

  public void initializeModel ( BaseFeatureModel[] items )
  {
    clear();
    for ( int i = 0; i < items.length; i++ )
    {
      featuresToUninstall.add ( items[i] );
    }

    // clear() has just emptied invalidationConfigs, so this call sees a valid configuration and
    // expands products into their tools. Validation must come after this step, since once a reason
    // is recorded the same call returns an empty array.
    BaseFeatureModel[] validUninstallableFeatures = getFeaturesToUninstall();

    featuresToUninstall.clear();

    for ( int i = 0; i < validUninstallableFeatures.length; i++ )
    {
      featuresToUninstall.add ( validUninstallableFeatures[i] );
    }

    validateConfiguration();

  }

  public void addFeatureToUninstall ( BaseFeatureModel feature )
  {
    if ( feature == null )
    {
      return;
    }

    featuresToUninstall.add ( feature );
  }

  public BaseFeatureModel[] getFeaturesToUninstall()
  {
    HashSet<BaseFeatureModel> result = new HashSet<BaseFeatureModel>();
    if ( keepValidConfiguration() )
    {
      for ( int i = 0; i < featuresToUninstall.size(); i++ )
      {
        BaseFeatureModel m = featuresToUninstall.get ( i );
        result.add ( m );
        if ( m instanceof ProductModel )
        {
          ProductModel prod = ( ProductModel ) m;
          ToolModel[] tools = prod.findInstalledTools();
          for ( int j = 0; j < tools.length; j++ )
          {
            UMVersionIdentifier[] id = tools[j].getProductReference();
            // A tool that refers to exactly one product goes with it when that reference matches
            // this product.
            if ( id.length == 1 )
            {
              if ( id[0].matches ( m.getVersionId() ) )
                result.add ( tools[j] );
            }
            else if ( id.length > 1 )
            {
              // A tool shared by several products is added when some other referenced product is
              // also being uninstalled. Example: tool T references P1 and P2; uninstalling P1 and
              // P2 adds T while P1 is processed, while uninstalling only P1 leaves T out.
              for ( int k = 0; k < id.length; k++ )
              {
                UMVersionIdentifier pId = id[k];
                if ( !pId.matches ( m.getVersionId() ) )
                {
                  if ( productContainsInListToUninstall ( pId ) )
                  {
                    result.add ( tools[j] );
                  }
                }
              }
            }
          }
        }

      }
    }
    // Order follows the HashSet, not the order features were added.
    return result.toArray ( new BaseFeatureModel[result.size()] );
  }

  public void clear()
  {
    featuresToUninstall.clear();
    invalidationConfigs.clear();
    requiresToBeInstalled.clear();
  }

  public IInvalidConfiguration[] getInvalidConfigs()
  {
    return invalidationConfigs.toArray ( new IInvalidConfiguration[invalidationConfigs.size()] );
  }

  /**
   * Appends to invalidationConfigs without clearing it first.
   */
  public void validateConfiguration()
  {
    ISAUpdateManager mgr = ISAUpdateManager.getInstance();
    for ( int i = 0; i < featuresToUninstall.size(); i++ )
    {
      BaseFeatureModel self = featuresToUninstall.get ( i );

      if ( self.getType().equals ( "ISA" ) )
      {
        UninstallInvalidConfiguration config = new UninstallInvalidConfiguration ( "uninstallISA" );
        config.setSelfFeature ( self );
        invalidationConfigs.add ( config );
        // An ISA feature in the list ends the whole scan, so features after it are not checked.
        break;

      }
      else if ( self.getType().equals ( "Product" ) || self.getType().equals ( "CompTool" ) || self.getType().equals ( "Tool" ) )
      {

        // Types other than these are skipped. Every feature the manager returns for self must
        // match some feature in the uninstall list.
        IISAFeature[] reqFeatures = mgr.getRequiresForInstalledFeature ( self );
        for ( int j = 0; j < reqFeatures.length; j++ )
        {
          IISAFeature currentReq = reqFeatures[j];
          boolean isReqFound = false;
          for ( int k = 0; k < featuresToUninstall.size(); k++ )
          {
            BaseFeatureModel currentSelf = featuresToUninstall.get ( k );
            if ( currentReq.getVersionedIdentifier().matches ( currentSelf.getVersionId() ) )
            {
              isReqFound = true;
            }
          }
          // At the first unmatched one, a single reason is recorded listing all of reqFeatures,
          // not only the missing one, and the rest are not examined.
          if ( !isReqFound )
          {
            UninstallInvalidConfiguration config = new UninstallInvalidConfiguration ( "missingRequiresOnUninstall" );
            config.setSelfFeature ( self );
            config.setRequiresBy ( reqFeatures );
            invalidationConfigs.add ( config );
            break;

          }
        }
      }
    }

  }

  public boolean keepValidConfiguration()
  {
    if ( invalidationConfigs.size() == 0 )
      return true;
    else
      return false;
  }

  private boolean productContainsInListToUninstall ( UMVersionIdentifier productId )
  {

    boolean result = false;
    for ( int i = 0; i < featuresToUninstall.size(); i++ )
    {
      BaseFeatureModel m = featuresToUninstall.get ( i );
      if ( m.getVersionId().matches ( productId ) )
        result = true;
    }
    return result;
  }

  private boolean foundInList ( BaseFeatureModel[] features, UMVersionIdentifier id )
  {
    boolean result = false;
    for ( int i = 0; i < features.length; i++ )
    {
      BaseFeatureModel current = features[i];
      if ( current.getVersionId().matches ( id ) )
        result = true;
    }
    return result;
  }

  /**
   * True when at least one feature the manager returns for installed's id is absent from
   * uninstallList; false when the manager returns none.
   */
  private boolean canFindAtLeastOneUninstalled ( ISAFeatureDependent installed, BaseFeatureModel[] uninstallList )
  {
    boolean result = false;
    ISAUpdateManager mgr = ISAUpdateManager.getInstance();
    IISAFeature[] installedFeatures = mgr.getRequiresForInstalledFeature ( installed.getVId() );
    for ( int i = 0; i < installedFeatures.length; i++ )
    {
      if ( !foundInList ( uninstallList, installedFeatures[i].getVersionedIdentifier() ) )
      {
        result = true;
        break;
      }
    }
    return result;
  }

  public ISAFeatureDependent[] getRequiredToBeUninstalled()
  {
    BaseFeatureModel features[] = getFeaturesToUninstall();
    UpdateModel model = UpdateModel.getInstance();
    ISAFeatureDependent[] installed = model.getAllInstalledDependentsOfSelected ( features );
    for ( int i = 0; i < installed.length; i++ )
    {
      ISAFeatureDependent currentInstall = installed[i];
      // Only Eclipse or shared dependents are added, and any dependent for which
      // canFindAtLeastOneUninstalled is true is removed, so the set keeps those whose returned
      // features all lie in the uninstall list.
      if ( currentInstall.isEclipse() || currentInstall.isShared() )
      {
        requiresToBeInstalled.add ( currentInstall );
      }

      if ( canFindAtLeastOneUninstalled ( currentInstall, features ) )
      {
        requiresToBeInstalled.remove ( currentInstall );
      }
    }

    return requiresToBeInstalled.toArray ( new ISAFeatureDependent[requiresToBeInstalled.size()] );

  }

}
