/*
 * Builds the telephony preference page and applies its settings on OK. createContents first asks
 * the call manager for provider properties when none are cached, the IM service is available and
 * the capability is supported. It then lays out a scrolled page whose header names the connected
 * provider's host and user id. Only when provider properties are present does it add the
 * conference call settings and conference options groups and set contentsCreated. performOk reads
 * that flag and applies whichever of the two objects was built, since a failed constructor leaves
 * its field null.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TelephonyConnectionPreferencePage extends PreferencePage
                                               implements IWorkbenchPreferencePage, IShellProvider {
  /**
   * Keyed by the package name, so this logger is shared with any class in the package that asks
   * for the same name.
   */
  private static final Logger logger =
      Logger.getLogger(TelephonyConnectionPreferencePage.class.getPackage().getName());
  /**
   * The page id is the fully qualified class name.
   */
  public static final String PREF_PAGE_ID =
      TelephonyConnectionPreferencePage.class.getName();

  private ConfCallSettings confCallSettings;
  private ConfOptions confOptions;

  /**
   * True only once the settings groups were built; performOk applies nothing while it is false.
   */
  private boolean contentsCreated;

  /**The constructor.
   */
  public TelephonyConnectionPreferencePage () {
    super(Messages.telephony_prefs);
    // Values on this page are read from and stored to the telephony UI plugin's preference store.
    this.setPreferenceStore(TelephonyUIPlugin.getDefault().getPreferenceStore());
  }

  protected Control createContents(Composite parent) {
    // Cleared first so the flag reflects only the outcome of this call.
    contentsCreated=false;
    try {
      // The request is made only when no properties are cached, the IM service is up and the call
      // manager reports the requestProviderProperties capability.
      if (TelephonyCallHandler.getProperties()==null) {
        if (CommunityAdapter.isImServiceAvailable()) {
          if (TelephonyCallHandler.getCallManager().isCapabilitySupported("requestProviderProperties")) {
            TelephonyCallHandler.getCallManager().requestProviderProperties(CommunityAdapter.getTelephonyCommunity().getId());
          }
        }
      }
    } catch (TelephonyServiceException e1) {
      // A failed request is logged at FINE only; the page is still built, with just the header if
      // properties remain unavailable.
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.TelephonyConnectionPreferencePage_0+e1);
      }
    }

    // All widgets go into the ScrolledPage body, and the ScrolledPage itself is returned as the
    // page control.
    ScrolledPage scrolledPage = new ScrolledPage(parent);
    Composite scrolledPagComp = scrolledPage.getBody();
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    scrolledPagComp.setLayout(layout);

    Composite gridContainer = new Composite(scrolledPagComp, SWT.NONE);
    // Matches the parent's background so the inner container blends with the page.
    gridContainer.setBackground(parent.getBackground());
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.verticalSpacing = 15;
    gridContainer.setLayout(gridLayout);
    gridContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label prefsHeader = new Label(gridContainer, SWT.WRAP);
    String szTelephonyHeader = null;
    // Without a telephony community the header shows the not-available text instead of host and
    // user id.
    if ( CommunityAdapter.getTelephonyCommunity() == null ) {
    	szTelephonyHeader = Messages.telephony_not_available;
    } else {
    	// The connected telephony provider : <host>: <user id>
    	szTelephonyHeader = NLS.bind(Messages.telephony_provider_for_comm,
    			  CommunityAdapter.getTelephonyCommunity().getHost()+": "+CommunityAdapter.getTelephonyCommunity().getUserId());
    }
    prefsHeader.setText(szTelephonyHeader);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.verticalSpan = 2;
    prefsHeader.setLayoutData(gd);

    // Checked again after the request; without properties neither settings group is created.
    if (TelephonyCallHandler.getProperties()!=null) {
      if(logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, LogMessages.TelephonyPreferences_0);
      }

      //conf call settings
      Group confCallSettingsGroup = new Group(gridContainer, SWT.NONE);
      confCallSettingsGroup.setText(Messages.conf_call_settings);
      confCallSettingsGroup.setLayout(new GridLayout());
      confCallSettingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      // If construction throws, confCallSettings stays null and the empty group remains on the
      // page.
      try {
        confCallSettings = new ConfCallSettings(confCallSettingsGroup);
      } catch (TelephonyServiceException e) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(LogMessages.TelephonyConnectionPreferencePage_1+e);
        }
      }

      // Conf Options.
      Group confOptionsGroup = new Group(gridContainer, SWT.NONE);
      confOptionsGroup.setText(Messages.conf_options);
      confOptionsGroup.setLayout(new GridLayout());
      confOptionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      // Unlike the other failures on this page, this one is logged at WARNING with its stack
      // trace.
      try {
        confOptions = new ConfOptions(confOptionsGroup);
      } catch (TelephonyServiceException e) {
        if(logger.isLoggable(Level.WARNING)) {
          logger.log(Level.WARNING, e.getMessage(), e);
        }
      }

      // Set even if either constructor failed, because performOk null-checks each object
      // separately.
      contentsCreated=true;
    }

    return scrolledPage;
  }

  @Override
  public boolean performCancel() {
    return super.performCancel();
  }

  @Override
  public boolean performOk() {
    // Applies conference call settings before conference options. An exception from the first
    // skips the second, is logged and shown, and keeps the page open.
    if (contentsCreated) {
      try {
        if (confCallSettings != null) {
          confCallSettings.applySettings();
        }
        if (confOptions != null) {
          confOptions.applySettings();
        }
      } catch (TelephonyServiceException e) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(LogMessages.TelephonyConnectionPreferencePage_2+e);
        }
        setErrorMessage(e.getLocalizedMessage());
        return false;
      }
    }
    // Reached when nothing failed or the groups were never built, so the default OK handling runs.
    return super.performOk();
  }

  /** {@inheritDoc}
   */
  public void init(IWorkbench workbench) {
  }

  /** {@inheritDoc}
   */
  @Override
  public void dispose() {
    super.dispose();
  }

}//end of class
