package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPolicy;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingUtil;
import com.ibm.collaboration.realtime.chat.logging.strings.Errors;
import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.collaboration.realtime.ui.webchatrouting.WebChatLaunch;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.progress.UIJob;

/**
 * Preference page to set the chat logging preferences.
 */
public class FileLoggingPreferences extends ChatLoggingPreferences implements IWorkbenchPreferencePage
{
  public static final int MAX_DAYS_CONTEXT = 3;

  private static final int FILE = 0;
  private static final int MAIL = 1;

  private Button deleteAfterDays;
  private Button deleteAll;
  private Button displayContext;
  private Button displayBackgroundForContext;
  private Label saveChoicesLabel;
  private Text addlFoldersLabel;
  private Text daysStorageText;
  private Label folderSizeLabel;
  protected Button changeRootLocation;
  protected Text rootLocationText;
  private Button buttonToMail;
  private Combo mailChoices;
  private Combo actionChoices;

  private Composite contextSettings;

  private Composite savingSettings;
  private Control labelLocation;
  private FileLoggingManualSavePreferences manualNoSavePref;
  private FileLoggingManualSavePreferences manualPromptSavePref;
  private Composite saveOptionStack;
  /**
   * Index 0 is auto save, 1 is no save, 2 is prompt save. This must stay in step with the
   * actionChoices item order and the switch in performOk.
   */
  private Composite[] saveOptionArray = new Composite[3];
  private Composite serviceOptionStack;
  private Composite[] serviceOptionArray = new Composite[2];

  private boolean restart = false;
  private String oldLocation;

  private final int restrictedNumDays;
  private final boolean allowAutoSave;
  private Text disTitle;

  /**
   * creates a new logging preferences item.
   */
  public FileLoggingPreferences()
  {
    // Reads and writes go through the chat logging plugin's preference store.
    super(Messages.prefs_chat_logging);
    setPreferenceStore(ChatLoggingApiPlugin.getDefault().getPreferenceStore());

    // get the max number of days
    restrictedNumDays = ChatLoggingPolicy.getAutoDeleteChatDaysPolicy();
    // Kiosk mode is exclusive, so auto save is never allowed there
    if (CommunityApiPlugin.getDefault().isKioskMode())
    {
      allowAutoSave = false; 
    }
    else
    {
      // need to check if local save is possible
      allowAutoSave = ChatLoggingPolicy.checkAllowAutoSavePolicy();
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createContents(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginRight = 0;
    layout.marginLeft = 0;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Text text = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
    text.setBackground(composite.getBackground());
    text.setText(Messages.prefs_saving_top_label);
    GridData gridData = new GridData();
    gridData.widthHint=400;
    text.setLayoutData(gridData);
    
    savingSettingsGroup(composite);

    if (allowAutoSave)
    {
      contextSettingsGroup(composite);
    }

    // initialize the values after we've created all the objects
    initSettings(false);
    
    // The list maps each control to the managed preference key that governs it. Controls from
    // areas that were not built are still added as null. The location label is added only when it
    // is a radio Button.
    List<UIPreferencePair> list = new ArrayList<UIPreferencePair>();
    list.add(new UIPreferencePair(actionChoices, "logging.default"));
    list.add(new UIPreferencePair(buttonToMail, "logging.service"));
    list.add(new UIPreferencePair(mailChoices, "logging.service"));
    if (labelLocation instanceof Button)
    {
      list.add(new UIPreferencePair(labelLocation, "logging.service"));
    }
    list.add(new UIPreferencePair(rootLocationText, "root.location"));
    list.add(new UIPreferencePair(changeRootLocation, "root.location"));
    list.add(new UIPreferencePair(deleteAfterDays, "delete.old"));
    list.add(new UIPreferencePair(daysStorageText, "days.storage.max"));
    list.add(new UIPreferencePair(displayContext, "display.context"));
    list.add(new UIPreferencePair(displayBackgroundForContext, "display.context.background"));
    ChatLoggingApiPlugin.getDefault().getManagedPreferenceStore().setEditable(list);

    // This runs after initSettings, so these selections replace the ones it made from the stored
    // service.
    if (WebChatLaunch.isIntegratedWebChatEnabled())
    {
      if (labelLocation instanceof Button)
      {
        labelLocation.setEnabled(false);
        ((Button)labelLocation).setSelection(false);
      }
      if(rootLocationText != null)
      {
        rootLocationText.setEnabled(false);
        rootLocationText.setEditable(false);
      }
      if(changeRootLocation != null)
      {
        changeRootLocation.setEnabled(false);
      }
      if(buttonToMail != null)
      {
          buttonToMail.setSelection(true);
      }
    }

    return composite;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench)
  {
  }

  /**
   * Initializes the control values and the objects on the page.
   * @param defaultSettings
   *        Flag indicating whether the page should set to the default values
   *        (value read from the preferences) of values stored in the preference
   *        store.
   */
  protected void initSettings(boolean defaultSettings)
  {
    int defaultAction;
    String saveLocation;

    if (defaultSettings)
    {
      defaultAction = getManagedPreferenceStore().getDefaultInt("logging.default");
      saveLocation =  getManagedPreferenceStore().getDefaultString("logging.service");
    }
    else
    {
      defaultAction = getManagedPreferenceStore().getInt("logging.default");
      saveLocation = getManagedPreferenceStore().getString("logging.service");
    }

    // mailChoices exists only when auto save is allowed and a mail service is available. Without
    // it, any stored service is treated as the local file.
    if (mailChoices == null)
    {
      // disable option to export to Notes or Outlook
      if (!saveLocation.equalsIgnoreCase("service.file"))
      {
        saveLocation = "service.file";
      }
    }

    // if in Kiosk mode, select the no-save action
    if (CommunityApiPlugin.getDefault().isKioskMode())
    {
      // In kiosk mode the stored action is ignored and index 1, no save, is always selected.
      actionChoices.select(1) ;
    }
    else
    {
      actionChoices.select(defaultAction);
    }
    
    if (allowAutoSave)
    {
      if (mailChoices != null)
      {
        int item = 0;
        // check which button is selected depending on what the preference is
        if (saveLocation.equalsIgnoreCase("service.notes") && comboItemNotes != -1)
        {
          item = comboItemNotes;
        }
        else if (saveLocation.equalsIgnoreCase("service.outlook") && comboItemOutlook != -1)
        {
          item = comboItemOutlook;
        }
        mailChoices.select(item);

        // True when the stored service is the local file. In that case the file radio is selected,
        // the mail radio is cleared, and the FILE panel is shown.
        boolean mailSelected = saveLocation.equalsIgnoreCase("service.file");
        ((Button)labelLocation).setSelection(mailSelected);
        buttonToMail.setSelection(!mailSelected);
        setSelectedService(mailSelected ? FILE : MAIL);
      }

      int daysStorage;

      // context settings
      if (defaultSettings)
      {
        if (deleteAfterDays != null)
        {
          deleteAfterDays.setSelection(getManagedPreferenceStore().getDefaultBoolean("delete.old"));
        }
        displayBackgroundForContext.setSelection(getManagedPreferenceStore().getDefaultBoolean("display.context.background"));
        // Restoring defaults only shows the default root location; it is stored when OK or Apply
        // is pressed.
        oldLocation = ChatLoggingApiPlugin.getDefault().getRootLocation(true);
        daysStorage = filterDaysStorage(getManagedPreferenceStore().getDefaultInt("days.storage.max"));
        displayContext.setSelection(getManagedPreferenceStore().getDefaultBoolean("display.context"));
      }
      else
      {
        if (deleteAfterDays != null)
        {
          deleteAfterDays.setSelection(getManagedPreferenceStore().getBoolean("delete.old"));
        }
        displayBackgroundForContext.setSelection(getManagedPreferenceStore().getBoolean("display.context.background"));
        oldLocation = ChatLoggingApiPlugin.getDefault().getRootLocation(false);
        daysStorage = filterDaysStorage(getManagedPreferenceStore().getInt("days.storage.max"));
        displayContext.setSelection(getManagedPreferenceStore().getBoolean("display.context"));
      }

      // Persistent chat disables the context display controls regardless of the values just
      // loaded.
      disableDisplaySavedTranscriptsIfPersistantChatEnabled();
      
      // show correct root location
      if (!new File(oldLocation).isAbsolute())
      {
        if(oldLocation.startsWith(File.separator))
        {
          if(OSUtils.isWin32())
          {
            oldLocation = System.getProperty("user.home") + File.separator + "My Documents" + oldLocation;
          }
          else
          {
            oldLocation = System.getProperty("user.home") + File.separator + "Documents" + oldLocation;          
          }
        }
        else
        {
          if(OSUtils.isWin32())
          {
            oldLocation = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + oldLocation;
          }
          else
          {
            oldLocation = System.getProperty("user.home") + File.separator + "Documents" + File.separator + oldLocation;
          }
        }
      }

      // This checks the stored flag, not the defaults. When it is false, the background option is
      // disabled.
      if (!getManagedPreferenceStore().getBoolean("display.context"))
      {
        displayBackgroundForContext.setEnabled(false);
      }

      daysStorageText.setText(String.valueOf(daysStorage));
      // The days field is enabled only when "delete after n days" is checked, or when there is no
      // checkbox.
      daysStorageText.setEnabled(deleteAfterDaySelected());
      rootLocationText.setText(TextProcessor.process(oldLocation));

      // This flag is read from the plugin store, not the managed store. It locks both location
      // controls regardless of the editable state.
      if( ChatLoggingApiPlugin.getDefault().getPreferenceStore().getBoolean( "useDefaultDirForWin" ) )
      {
          rootLocationText.setEnabled( false );
          changeRootLocation.setEnabled( false );
      }

      daysStorageText.getAccessible().addAccessibleListener(new AccessibleAdapter()
      {
        public void getName(AccessibleEvent event)
        {
          event.result=NLS.bind(Messages.prefs_days_of_storage_limit,"");
        }
      });

      manageFolderJob(false);
    }
    
    setSelectedSaveDefault(actionChoices.getSelectionIndex());
    manualNoSavePref.initSettings(defaultSettings);
    manualPromptSavePref.initSettings(defaultSettings);
  }

  /**
   * Applies the changes.
   */
  @Override
  protected void performApply()
  {
    // super.performApply runs performOk, which may set restart, so the flag can only be checked
    // after this call.
    super.performApply();

    // check if needed to restart the client
    if (restart)
    {
      IPreferencePageContainer container = getContainer();
      if (container instanceof PreferenceDialog)
      {
        ((PreferenceDialog) container).close();
      }
    }
  }

  /**
   * Applies the changes, validates the content.
   * @return boolean
   */
  @Override
  public boolean performOk()
  {
    // make sure the setting is properly set
    // only check according to days storage max if "delete after n days" is checked or there is no such checkbox
    if (deleteAfterDays != null && deleteAfterDays.getSelection() && !validateDaysStorageText())
    {
        return false;
    }

    if(deleteAfterDays == null && !validateDaysStorageText())
    {
        return false;
    }

    // check if we need to restart. this is set if root location is different from what's stored in pref.
    // since default location is always constant, we can make the following assumption:
    //   it's a change if it was either non-default or changed from one non-default location to another.
    //   i.e. the new location is different from what's stored in the pref
    boolean needRestart = false;

    // set default item selected
    getManagedPreferenceStore().setValue("logging.default", actionChoices.getSelectionIndex());

    // logging is enabled only when auto save is the selected action
    getManagedPreferenceStore().setValue("logging.enabled", actionChoices.getSelectionIndex() == 0);

    // The cases follow the actionChoices item order: 0 auto save, 1 no save, 2 prompt save. Only
    // the auto-save case writes the service, location, days and context preferences.
    switch (actionChoices.getSelectionIndex())
    {
      case 0:
        // auto save allowance check
        if (!allowAutoSave)
        {
          // This overrides line 416 when policy forbids auto save, so logging stays off even
          // though index 0 was chosen.
          getManagedPreferenceStore().setValue("logging.enabled", false);
          break;
        }

        // set selected service
        if (mailChoices == null)
        {
          // don't have option to export to Notes/Outlook
          getManagedPreferenceStore().setValue("logging.service", "service.file");
        }
        else
        {
          if (!buttonToMail.getSelection())
          {
            getManagedPreferenceStore().setValue("logging.service", "service.file");
          }
          else
          {
            int selection = mailChoices.getSelectionIndex();
            // A mail combo index matching neither stored item index leaves logging.service
            // unchanged.
            if (selection == comboItemNotes)
            {
                getManagedPreferenceStore().setValue("logging.service", "service.notes");
            }
            else if (selection == comboItemOutlook)
            {
                getManagedPreferenceStore().setValue("logging.service", "service.outlook");
            }
          }
        }

        // set rootLocation
        String toSet = TextProcessor.deprocess(rootLocationText.getText());
        if (toSet != null && toSet.trim().length() > 0)
        {
          String old = ChatLoggingApiPlugin.getDefault().getRootLocation(false);
          // For this comparison, a relative stored location is resolved under the documents folder
          // in user.home, as initSettings shows it. Any textual difference from the field,
          // including case or a trailing separator, sets needRestart and stores the new location.
          if (!new File(old).isAbsolute())
          {
            String docs = OSUtils.isWin32() ? "My Documents" : "Documents";
            if(old.startsWith(File.separator))
            {
              old = System.getProperty("user.home") + File.separator + docs + old;
            }
            else
            {
              old = System.getProperty("user.home") + File.separator + docs + File.separator + old;
            }
          }
          // set restart if it's the first time set or if the previous is different from current
          if (old == null || !old.equals(toSet))
          {
            needRestart = true;
            ChatLoggingApiPlugin.getDefault().setRootLocation(TextProcessor.deprocess(rootLocationText.getText()));
          }
        }

        // set daysStorageMax
        int days = -1;
        // An empty field leaves days at -1, which resets the preference to its default and turns
        // deletion off. Text that is not a number becomes restrictedNumDays. Values from 0 to
        // restrictedNumDays are passed through filterDaysStorage.
        String number = daysStorageText.getText();
        if (number != null && number.trim().length() > 0)
        {
          try
          {
            days = Integer.parseInt(number);
            if(days < 0 || days > restrictedNumDays)
            {
            }
            else
            {
              days = filterDaysStorage(days);
            }
          }
          catch (NumberFormatException e)
          {
            days = restrictedNumDays;
          }
        }

        // Only a negative value reaches the else branch, which resets the stored days and unchecks
        // and disables the controls.
        if (days >= 0)
        {
          getManagedPreferenceStore().setValue("days.storage.max", Integer.toString(days));
          // With no checkbox there is a policy limit, so deletion is always on.
          if (deleteAfterDays == null)
          {
            getManagedPreferenceStore().setValue("delete.old", true);
          }
          else
          {
            getManagedPreferenceStore().setValue("delete.old", deleteAfterDaySelected());
          }
        }
        else
        {
          getManagedPreferenceStore().setValue("days.storage.max", getManagedPreferenceStore().getDefaultInt("days.storage.max"));
          getManagedPreferenceStore().setValue("delete.old", false);
          if (deleteAfterDays != null)
          {
            deleteAfterDays.setSelection(false);
          }
          daysStorageText.setEnabled(false);
        }
        // The field is rewritten from the store so it shows the value that was actually saved, for
        // example the default after a reset.
        daysStorageText.setText(Integer.toString(getManagedPreferenceStore().getInt("days.storage.max")));

        getManagedPreferenceStore().setValue("display.context", displayContext.getSelection());
        getManagedPreferenceStore().setValue("display.context.background", displayBackgroundForContext.getSelection());
        break;
      case 1:
        manualNoSavePref.performOk();
        break;
      case 2:
        manualPromptSavePref.performOk();
        break;
    }

    // The restart question is asked only when the store has unsaved changes. Outside standalone
    // mode, the user is only told that a restart is needed.
    if (getManagedPreferenceStore().needsSaving())
    {
      ChatLoggingApiPlugin.getDefault().savePluginPreferences();
      if (needRestart)
      {
          // need to restart the client
          Shell shell = Display.getCurrent().getActiveShell();
          if(PlatformUtil.isStandalone())
          {
              restart = MessageDialog.openQuestion(shell, Messages.prefs_chat_logging, Messages.prefs_msg_some_only_after_restart);
              
              // restart stays true after the client restart request, so performApply then closes
              // the preference dialog.
              if(restart)
              {
                  EclipseRestartUtil.restartClient();
              }
          }
          else
          {
              MessageDialog.openInformation(shell, Messages.prefs_chat_logging, Messages.prefs_msg_some_only_after_restart);
          }
          
      }
    }

    return super.performOk();
  }

  /**
   * Sets the preference values to the defaults.
   */
  @Override
  protected void performDefaults()
  {
    // The widgets are reset from the store defaults before the superclass default handling runs.
    initSettings(true);
    super.performDefaults();
  }

  /**
   * Make sure days storage fit into (0 <= value <= restricted number).
   * @param days
   *        Number of days
   * @return Filtered value
   */
  protected int filterDaysStorage(int days)
  {
    // Clamps to 0 to restrictedNumDays: with a limit of 30, 45 becomes 30 and -3 becomes 0.
    if(days > restrictedNumDays)
    {
      days = restrictedNumDays;
    }
    else if(days < 0)
    {
      days = 0;
    }
    return days;
  }

  //
  // Methods for building the page
  //

  /**
   * Adds buttons and labels to the group that allows for saving chat log to
   * local file or Lotus Notes's Drafts folder.
   * @param composite
   *        the parent of the group
   */
  private void savingSettingsGroup(Composite composite)
  {
    // the saving settings

    savingSettings = new Composite(composite, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginRight = 0;
    layout.marginLeft = 0;
    layout.marginWidth = 0;
    
    savingSettings.setLayout(layout);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);

    savingSettings.setLayoutData(gd);

    //holds all the buttons/text

    createCommonArea(savingSettings);

    // the stack for the option while saving
    saveOptionStack = new Composite(savingSettings, SWT.NONE);
    saveOptionStack.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    StackLayout saveOptionLayout = new StackLayout();
    saveOptionStack.setLayout(saveOptionLayout);

    // Set Up Prompt Option
    saveOptionArray[2] = new Composite(saveOptionStack, SWT.NONE);
    GridLayout promptLayout = new GridLayout(1, true);
    saveOptionArray[2].setLayout(promptLayout);
    manualPromptSavePref = new FileLoggingManualSavePreferences(saveOptionArray[2], true);

    // Set up NoSave Option
    saveOptionArray[1] = new Composite(saveOptionStack, SWT.NONE);
    GridLayout noSaveLayout = new GridLayout(1, true);
    saveOptionArray[1].setLayout(noSaveLayout);
    manualNoSavePref = new FileLoggingManualSavePreferences(saveOptionArray[1], false);

    // Add default settings  = Save
    saveOptionArray[0] = new Composite(saveOptionStack, SWT.NONE);
    GridLayout autolayout = new GridLayout(3, false);
    autolayout.marginWidth = 0;
    saveOptionArray[0].setLayout(autolayout);
    Composite mainGroup = saveOptionArray[0];

    if (!allowAutoSave)
    {
        Text advText = new Text(mainGroup, SWT.READ_ONLY | SWT.WRAP);
        advText.setText(Messages.prefs_autosave_not_allowed);
        gd = new GridData();
        gd.horizontalSpan = 3;
        gd.widthHint = 500;
        advText.setLayoutData(gd);
    }
    else if (!ChatLoggingUtil.isMailServiceAvailable())
    {
      //create Log Location elements
      createLocationArea(mainGroup, false);
      serviceOptionArray[FILE]= createFileSettingsArea(mainGroup);
    }
    else
    {
      //mail is installed

      String selectedButton = ChatLoggingApiPlugin.getDefault().getPref("logging.service");

      // Create Mail elements
      buttonToMail = new Button(mainGroup, SWT.RADIO);
      buttonToMail.setText( Messages.prefs_save_mail );
      buttonToMail.setSelection(!selectedButton.equalsIgnoreCase("service.file"));
      mailChoices = new Combo(mainGroup, SWT.READ_ONLY | SWT.BORDER);
      if (ChatLoggingUtil.isNotesMail())
      {
        // Notes, when present, is always item 0. Outlook takes the next free index, 0 or 1. An
        // index that stays -1 marks a client that is not available; initSettings relies on this.
        comboItemNotes = 0;
        mailChoices.add(Messages.prefs_dialog_notes);
      }
      if (ChatLoggingUtil.isOutlookMail())
      {
        comboItemOutlook = mailChoices.getItemCount();
        mailChoices.add(Messages.prefs_dialog_outlook);
      }

      createLocationArea(mainGroup, true);
      serviceOptionStack = new Composite(mainGroup, SWT.NONE);
      serviceOptionStack.setLayoutData(new GridData(GridData.FILL_BOTH));
      StackLayout serviceOptionLayout = new StackLayout();
      serviceOptionStack.setLayout(serviceOptionLayout);
      gd = new GridData();
      gd.horizontalSpan = 3;
      serviceOptionStack.setLayoutData(gd);
      serviceOptionArray[FILE] = createFileSettingsArea(serviceOptionStack);
      serviceOptionArray[MAIL] = createMailSettingsArea(serviceOptionStack);

      gd = new GridData();
      buttonToMail.setLayoutData(gd);

      gd = new GridData();
      gd.horizontalSpan = 2;
      mailChoices.setLayoutData(gd);
    }

    //required to make sure that the top control is laid out correctly
    saveOptionArray[2].layout();
    saveOptionArray[1].layout();
    saveOptionArray[0].layout();
  }

  /**
   * Creates the context settings area, allowing user to set values for
   * displaying the last few days of the chat if it is opened again.
   * @param composite
   *        the parent of the group
   */
  private void contextSettingsGroup(Composite composite)
  {
    contextSettings = new Composite(composite, SWT.NONE);
    FormLayout gl = new FormLayout();
    gl.marginLeft = 0;
    contextSettings.setLayout(gl);
    contextSettings.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    disTitle = new Text(contextSettings, SWT.READ_ONLY| SWT.WRAP);
    disTitle.setBackground(contextSettings.getBackground());
    disTitle.setText(Messages.prefs_displaying_context);
    FormData fd = new FormData();
    fd.top = new FormAttachment(0);
    fd.left = new FormAttachment(0);
    fd.right = new FormAttachment(100);
    disTitle.setLayoutData(fd);

    Label sep = new Label(contextSettings,SWT.NONE|SWT.SEPARATOR|SWT.HORIZONTAL);
    FormData fd01 = new FormData();
    fd01.top = new FormAttachment(disTitle, 2, SWT.BOTTOM );
    fd01.left = new FormAttachment(0);
    fd01.right = new FormAttachment(100);
    sep.setLayoutData(fd01);

    Label spacer = new Label(contextSettings, SWT.NONE);
    spacer.setText("");

    displayContext = new Button(contextSettings, SWT.CHECK);
    displayContext.setText(Messages.prefs_display_context);

    displayContext.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The checkbox drives the enabled state only when the dependent key is editable, so a
        // locked preference stays disabled.
        if (ChatLoggingApiPlugin.getDefault().isEditable("display.context.background"))
        {
          displayBackgroundForContext.setEnabled(displayContext.getSelection());
        }
      }
    });

    displayBackgroundForContext = new Button(contextSettings, SWT.CHECK);
    displayBackgroundForContext.setText(Messages.prefs_display_background);

    FormData fd1 = new FormData();
    fd1.top = new FormAttachment(sep,5,SWT.BOTTOM);
    fd1.left = new FormAttachment(0,4);
    displayContext.setLayoutData(fd1);

    FormData fd2 = new FormData();
    fd2.left = new FormAttachment(0,4);
    fd2.top = new FormAttachment(displayContext, 10);
    displayBackgroundForContext.setLayoutData(fd2);

    FormData fd3 = new FormData();
    fd3.left = new FormAttachment(displayBackgroundForContext,0,SWT.LEFT);
    fd3.top = new FormAttachment(displayBackgroundForContext, 5);
    spacer.setLayoutData(fd3);

    //show the link to the file transfer settings only if some community allows file transfer
    List<? extends Community> allCommunities = CommunityUtil.getAllCommunities();
    boolean allowFileTransfer = false;
    // The result is true if any community's AllowFileTransfer policy is true. Communities without
    // that policy are skipped.
    for (Community community: allCommunities)
    {
      Policy policy = PolicyCache.getInstance().getPolicy(community.getId(), "AllowFileTransfer");
      if (policy == null)
      {
        continue;
      }
      allowFileTransfer = (Boolean)policy.getAttrValue();
      if (allowFileTransfer)
      {
        break;
      }
    }

    // The link to the file transfer page appears only when a community is logged in and file
    // transfer is allowed.
    if (CommunityUtil.isAnyCommunityLoggedIn() && allowFileTransfer)
    {
      Link storageSettingsLink = new Link(contextSettings, SWT.NONE);
      storageSettingsLink.setText(NLS.bind(Messages.prefs_storage_goto,
          Messages.prefs_storage_filetransfer));

      storageSettingsLink.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter()
      {
          public void getValue(AccessibleControlEvent e)
          {
            // The <a> tags are stripped so screen readers get the plain link text.
            e.result = NLS.bind(Messages.prefs_storage_goto, Messages.prefs_storage_filetransfer).replaceAll("<a>","").replaceAll("</a>","");
          }
          public void getRole(AccessibleControlEvent e)
          {
            e.detail = ACC.ROLE_LINK;
          }
      });

      storageSettingsLink.getAccessible().addAccessibleListener(new AccessibleAdapter()
      {
        public void getName(AccessibleEvent e)
        {
          e.result = NLS.bind(Messages.prefs_storage_goto, Messages.prefs_storage_filetransfer).replaceAll("<a>","").replaceAll("</a>","");
        }
      });

      FormData fd4 = new FormData();
      fd4.left = new FormAttachment(displayBackgroundForContext,0,SWT.LEFT);
      fd4.top = new FormAttachment(spacer, 5);
      storageSettingsLink.setLayoutData(fd4);

      storageSettingsLink.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          // The page switch is deferred until after the current link selection event has returned.
          Display.getDefault().asyncExec(new Runnable()
          {
            public void run()
            {
              Object dialog = WorkbenchAdapter.getPreferencesDialog();

              // if no preferences dialog is available under Notes, fall back to the Notes preferences dialog
              if(dialog == null && PlatformUtil.isNotes())
              {
                dialog = WorkbenchAdapter.getNotesPreferenceDialog();
              }

              if(dialog instanceof FilteredPreferenceDialog)
              {
                ((FilteredPreferenceDialog)dialog).setCurrentPageId("com.ibm.collaboration.realtime.filetransfer.prefs");
              }
            }
          });
        }
      });
    }

  }

  private void disableDisplaySavedTranscriptsIfPersistantChatEnabled()
  {
     if (CorePlugin.getDefault().isImPersistentChatEnabled())
     {
       // persistent chat stores the chat, do not allow enable or edit of chat display preferences
       disTitle.setEnabled(false);
       displayContext.setEnabled(false);
       displayBackgroundForContext.setEnabled(false);
     }
  }

  /**
   * Creates the first two rows of the "Saving" section.
   * @param composite
   *        parent composite
   */
  private void createCommonArea(Composite composite)
  {
    // "Saving Settings" title and the "When I close an IM" label
    // ----------------------------------------------------------
    //            When I close an IM  [ Prompt save ]

    Composite savingChoiceContainer = new Composite(composite, SWT.NONE);
    GridLayout gl = new GridLayout(2, false);
    gl.verticalSpacing = 5;
    gl.horizontalSpacing = 0;
    gl.marginRight = 0;
    gl.marginLeft = 0;
    gl.marginWidth = 0;
    savingChoiceContainer.setLayout(gl);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    savingChoiceContainer.setLayoutData(gd);

    Text title = new Text(savingChoiceContainer, SWT.READ_ONLY | SWT.WRAP);
    title.setBackground(savingChoiceContainer.getBackground());
    title.setText(Messages.prefs_saving_settings);
    title.setData("org.eclipse.e4.ui.css.id", "heading");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    gd.grabExcessHorizontalSpace = true;
    title.setLayoutData(gd);
    

    Label sep = new Label(savingChoiceContainer,SWT.NONE|SWT.SEPARATOR|SWT.HORIZONTAL);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    gd.grabExcessHorizontalSpace = true;
    sep.setLayoutData(gd);

    saveChoicesLabel = new Label(savingChoiceContainer, SWT.READ_ONLY);
    saveChoicesLabel.setText(Messages.prefs_save_action_label);

    gd = new GridData();
    gd.horizontalIndent = 2;
    saveChoicesLabel.setLayoutData(gd);
    actionChoices = new Combo(savingChoiceContainer, SWT.READ_ONLY | SWT.BORDER);
    actionChoices.add(Messages.prefs_action_autosave);
    actionChoices.add(Messages.prefs_action_nosave);
    actionChoices.add(Messages.prefs_action_promptsave);
    actionChoices.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        setSelectedSaveDefault(actionChoices.getSelectionIndex());
      }
    });
    if(CommunityApiPlugin.getDefault().isKioskMode())
    {
      // allowAutoSave is always false in kiosk mode, so the action combo is always disabled there.
      actionChoices.setEnabled(allowAutoSave); // In Kiosk mode, disable the action choices
    }
    gd = new GridData();
    gd.horizontalIndent = 7;
    actionChoices.setLayoutData(gd);
  }
  
  /**
   * Creates the third row and the advanced section of the "Saving" section if
   * the current option is to save the chat to a local file.
   * @param composite
   *        parent composite
   * @return {@link Composite} containing necessary elements
   */
  private Composite createFileSettingsArea(Composite composite)
  {
    //Have to use a StackLayout to make it easier to access a single element, can't seem to activate/deactivate a sublayout
    Composite fileArea = new Composite(composite, SWT.NONE);
    GridLayout gl = new GridLayout(1, false);
    gl.marginWidth = 0;
    fileArea.setLayout(gl);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 3;
    fileArea.setLayoutData(gd);

    addlFoldersLabel = new Text(fileArea, SWT.READ_ONLY|SWT.WRAP);
    addlFoldersLabel.setBackground(fileArea.getBackground());
    addlFoldersLabel.setText( Messages.prefs_additional_folders);

    gd = new GridData();
    addlFoldersLabel.setLayoutData(gd);

    // Delete after n days
    createDeleteAfterDaysArea(fileArea);

    // delete all chat logs
    createDeleteAllArea(fileArea);

    return fileArea;
  }

  /**
   * Creates the third row and the advanced section of the "Saving" section if
   * the current option is to save the chat to mail system.
   * @param composite
   *        parent composite
   * @return {@link Composite} containing necessary elements
   */
  private Composite createMailSettingsArea(Composite composite)
  {
    //Have to use a StackLayout to make it easier to access a single element, can't activate a sublayout
    serviceOptionArray[MAIL] = new Composite(composite, SWT.NONE);
    GridLayout gl = new GridLayout(1, false);
    gl.marginWidth = 0;
    serviceOptionArray[MAIL].setLayout(gl);
    GridData gd = new GridData(SWT.FILL);
    gd.horizontalSpan = 3;
    serviceOptionArray[MAIL].setLayoutData(gd);

    Label label = new Label(serviceOptionArray[MAIL], SWT.WRAP);
    label.setText( Messages.prefs_daily_history_message);

    gd = new GridData();
    addlFoldersLabel.setLayoutData(gd);

    return serviceOptionArray[1];
  }

  /**
   * Adds a log location row (second row) to the "Saving" section.
   * @param composite
   *        the parent of the group
   * @param isRadioButton
   *        whether the label for the row shall be a button
   */
  private void createLocationArea(Composite composite, boolean isRadioButton)
  {
    // the log location path
    // supply a radio button or a label to represent the file option
    if (isRadioButton)
    {
      labelLocation = new Button(composite, SWT.RADIO);
      ((Button)labelLocation).setText(Messages.prefs_save_local);
      ((Button)labelLocation).addSelectionListener(new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
          setSelectedService(((Button) e.widget).getSelection() ? FILE : MAIL);
        }
      });
    }
    else
    {
      labelLocation = new Label(composite,  SWT.NONE);
      ((Label)labelLocation).setText(Messages.prefs_save_local);
      GridData gd = new GridData();
      gd.horizontalIndent = 2;
      labelLocation.setLayoutData(gd);
    }

    rootLocationText = new Text(composite,  SWT.BORDER);
    rootLocationText.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        if (!rootLocationText.getText().equals(oldLocation))
        {
          // The size job is rerun only when the text differs from the last known location.
          oldLocation = TextProcessor.deprocess(rootLocationText.getText());
          manageFolderJob(false);
        }
      }
    });
    changeRootLocation = new Button(composite, SWT.PUSH);
    changeRootLocation.setText(Messages.prefs_change);
    changeRootLocation.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        DirectoryDialog dialog = new DirectoryDialog(FileLoggingPreferences.this.getShell(), SWT.OPEN);
        // The dialog starts in the typed folder only when that folder exists.
        if(rootLocationText.getText().trim().length() > 0)
        {
          File f = new File(TextProcessor.deprocess(rootLocationText.getText()));
          if(f.exists())
          {
            dialog.setFilterPath(f.getAbsolutePath());
          }
        }
        // Cancel returns null: oldLocation becomes null, the text is kept, and the size job still
        // reruns for it.
        oldLocation = dialog.open();
        if (oldLocation != null)
        {
          rootLocationText.setText(TextProcessor.process(oldLocation));
        }
        manageFolderJob(false);
      }
    });

    // update UI
    GridData gd;
    gd = new GridData();
    labelLocation.setLayoutData(gd);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    rootLocationText.setLayoutData(gd);
    gd = new GridData();
    changeRootLocation.setLayoutData(gd);
  }

  /**
   * Creates the deleteAfterDay area, which comprises of all of the 
   * "Delete after n days" area.
   * 
   * @param composite
   *        the parent of the widgets
   * @return the Composite containing them
   */
  private Control createDeleteAfterDaysArea(Composite composite)
  {
    
    Composite deleteDaysComposite = new Composite(composite, SWT.NONE);
    GridLayout gl = new GridLayout(3, false);
    gl.marginTop = 12;
    gl.marginWidth = 0;
    deleteDaysComposite.setLayout(gl);
    deleteDaysComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    

    // "Clear Log Settings" title and the "Delete after n days" label

    Text title = new Text(deleteDaysComposite, SWT.READ_ONLY | SWT.WRAP);
    title.setBackground(deleteDaysComposite.getBackground());
    title.setText(Messages.prefs_delete_title);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 3;
    title.setLayoutData(gd);

    Label sep = new Label(deleteDaysComposite, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 3;
    sep.setLayoutData(gd);

    // Integer.MAX_VALUE means policy sets no day limit, and only then is the checkbox created.
    // Otherwise deleteAfterDays stays null, deleteAfterDaySelected returns true, and performOk
    // always validates the days and sets delete.old.
    if (restrictedNumDays==Integer.MAX_VALUE)
    {
      // no restriction in days, allow user to check "delete after n day" checkbox
      deleteAfterDays = new Button(deleteDaysComposite, SWT.CHECK);
      // The ampersands are removed so no mnemonic marker shows in the checkbox or prompt text.
      String prefs_days_of_storage = Messages.prefs_days_of_storage.replaceAll("&", "");
      deleteAfterDays.setText(prefs_days_of_storage);
      deleteAfterDays.addSelectionListener(new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
          // The checkbox drives the days field only when days.storage.max is editable, so a locked
          // value stays disabled.
          if (ChatLoggingApiPlugin.getDefault().isEditable("days.storage.max"))
          {
            daysStorageText.setEnabled(deleteAfterDays.getSelection());
          }
        }
      });
      gd = new GridData();
      deleteAfterDays.setLayoutData(gd);
    }
    else
    {
      Text prompt = new Text(deleteDaysComposite, SWT.READ_ONLY | SWT.WRAP);
      prompt.setBackground(deleteDaysComposite.getBackground());
      prompt.setText(Messages.prefs_days_of_storage.replaceAll("&", ""));
      prompt.setLayoutData(new GridData());
    }
    // the "days_storage_text" text
    daysStorageText = new Text(deleteDaysComposite, SWT.BORDER);
    // Four characters allow at most 9999 days. This is the limit shown in the validation warning
    // when no policy limit applies.
    daysStorageText.setTextLimit(4);
    gd = new GridData();
    gd.horizontalIndent = -2;
    gd.widthHint = 40;
    daysStorageText.setLayoutData(gd);
    daysStorageText.getAccessible().addAccessibleListener(new AccessibleAdapter()
    {
      @Override
      public void getName(AccessibleEvent e)
      {
        // The accessible name is the current value followed by the limit text, for example "30 "
        // plus the message bound to the limit.
        e.result = daysStorageText.getText()+" "+NLS.bind(Messages.prefs_days_of_storage_limit, String.valueOf(restrictedNumDays));
      }
    });

    if (restrictedNumDays!=Integer.MAX_VALUE)
    {
      // the restriction in days is applied, allow user to know the restricted number of day
      Label daysLabel = new Label(deleteDaysComposite, SWT.NONE);
      daysLabel.setText(NLS.bind(Messages.prefs_days_of_storage_limit, String.valueOf(restrictedNumDays)));
      daysLabel.setLayoutData(new GridData());
    }
    return deleteDaysComposite;
  }

  /**
   * Allows to test if the current content of {@code deleteAfterDays} 
   * preference is selected or not.
   */
  private boolean deleteAfterDaySelected()
  {
      // No checkbox means a policy limit applies, so deletion after n days is always on.
      if( deleteAfterDays != null )
      {
          return deleteAfterDays.getSelection();
      }
      else
      {
          return true;
      }
  }

  /**
   * Validates days storage field content to be between 1 and
   * {@code restrictedNumDays}.
   */
  private boolean validateDaysStorageText()
  {
      boolean validateDaysStorage = true;
      // With no days field, validation always passes and no warning is shown.
      if(daysStorageText != null)
      {
          String number = daysStorageText.getText();
          if(number != null && number.trim().length() > 0)
          {
              try
              {
                  int days = Integer.parseInt(number);
                  // The accepted range is 1 to restrictedNumDays; for example, with a limit of 30,
                  // 0 and 31 are rejected. Empty text passes validation, and performOk then resets
                  // the days to the default.
                  if(days <= 0 || days > restrictedNumDays)
                  {
                      validateDaysStorage = false;
                  }
              }
              catch(NumberFormatException e)
              {
                  validateDaysStorage = false;
              }
          }

          // present warning message- days used exceeded system limit
          if(!validateDaysStorage)
          {
              Shell shell = Display.getCurrent().getActiveShell();
              MessageDialog.openWarning(shell, Errors.error_delete_chat_transcripts_days_exceeded_title,
                NLS.bind(Errors.error_delete_chat_transcripts_days_exceeded, String.valueOf((restrictedNumDays==Integer.MAX_VALUE)? 9999 : restrictedNumDays)));
          }
      }

      return validateDaysStorage;
  }

  /**
   * Creates the advanced section of the "Saving" section if the current option
   * is to save the chat to a local file.
   * @param composite
   *        parent composite
   */
  private void createDeleteAllArea(Composite composite)
  {
    Composite deleteAllComposite = new Composite(composite, SWT.NONE);
    GridLayout gl = new GridLayout(2, false);
    gl.marginWidth = 0;
    deleteAllComposite.setLayout(gl);
    deleteAllComposite.setLayoutData(new GridData());

    // folder size
    folderSizeLabel = new Label(deleteAllComposite, SWT.WRAP);

    // delete all
    deleteAll = new Button(deleteAllComposite, SWT.PUSH);
    deleteAll.setText(Messages.prefs_delete_all);
    deleteAll.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        boolean doDelete = MessageDialog.openQuestion(
          Display.getCurrent().getActiveShell(),
          Messages.prefs_conf_delete_all_title,
          Messages.prefs_conf_delete_all_text);
        if (doDelete)
        {
          manageFolderJob(true);
        }
      }
    });

    // update UI
    GridData gd;
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=560;
    gd.horizontalSpan = 1;
    folderSizeLabel.setLayoutData(gd);
    gd = new GridData();
    gd.horizontalSpan = 2;
    deleteAll.setLayoutData(gd);

    // This runs while the page is being built, so rootLocationText must already exist.
    // createLocationArea is called before createFileSettingsArea in both branches of
    // savingSettingsGroup. At this point the text is still empty, so the label shows 0.
    manageFolderJob(false);
  }

  /**
   * Creates and schedules a job to update the folder size or delete all chat
   * logs depending on the param.
   * @param doDelete
   *        whether to delete the whole folder
   */
  private void manageFolderJob(boolean doDelete)
  {
      String path = TextProcessor.deprocess(rootLocationText.getText());
      // The default value of the preference is read, not the current one. When it is false, only
      // the button is disabled: no job runs and the size label is not updated.
      boolean allowDeleteOLCLog = getManagedPreferenceStore().getDefaultBoolean("enableDeleteFolderContents");
      boolean pathIsEmptyOrInvalid = (path == null || new File(TextProcessor.deprocess(rootLocationText.getText())).exists() == false);

      if(allowDeleteOLCLog == false)
      {
          this.deleteAll.setEnabled( false );
      }
      else
      {
          if(pathIsEmptyOrInvalid)
          {
              this.deleteAll.setEnabled(false);
              // A path that does not exist shows 0 KB and disables Delete All without scheduling a
              // job.
              folderSizeLabel.setText(NLS.bind(Messages.prefs_folder_size, "0", Messages.prefs_units_kb));
              return;
          }

          // 1 deletes the folder contents, 2 only measures the folder size
          int jobCode;
          if(doDelete)
          {
              // Job code 1 deletes the folder contents; 2 only measures the folder size.
              jobCode = 1;
              // disable button until delete all job is finished
              this.deleteAll.setEnabled(false);
              // The folder list is cleared before the delete job is scheduled.
              FolderLogPersonMgr.clearFoldersList();
          }
          else
          {
              jobCode = 2;
          }

          // show a placeholder size while the job is not finished
          folderSizeLabel.setText(NLS.bind(Messages.prefs_folder_size, "...", Messages.prefs_units_kb));
          // The path is taken from the text at scheduling time, so later edits do not affect a job
          // that is already running.
          final FileChatFolderManageJob job = new FileChatFolderManageJob(jobCode, TextProcessor.deprocess(rootLocationText.getText()));
          job.addJobChangeListener(new JobChangeAdapter()
          {
              @Override
              public void done(IJobChangeEvent event)
              {
                  // The size label is refreshed only when the result is the Status.OK_STATUS
                  // instance itself; any other result leaves the "..." placeholder showing.
                  if (event.getResult() == Status.OK_STATUS)
                  {
                      UIJob uiJob = new UIJob("update folder size")
                      {
                          @Override
                          public IStatus runInUIThread(IProgressMonitor monitor)
                          {
                              // The UI job can run after the page has been closed, so it touches
                              // no widget once Delete All is disposed.
                              if (!deleteAll.isDisposed())
                              {
                                  long bytes;
                                  int kb;
                                  int b;
                                  String sizeString = "0";
                                  // Zero or negative sizes keep "0" and leave Delete All in its
                                  // current state.
                                  if ((bytes = job.getFolderSize()) > 0)
                                  {
                                      // Rounds the byte count to the nearest kilobyte: 1536 bytes
                                      // gives 1 KB with 512 left over, shown as 2; 1500 bytes
                                      // leaves 476, shown as 1. Any size above zero enables Delete
                                      // All, even one shown as 0 KB, such as 300 bytes.
                                      b = (int) (bytes % 1024);
                                      kb = (int) (bytes / 1024);
                                      if (b >= 512)
                                      {
                                          kb++;
                                      }
                                      sizeString = Integer.toString(kb);
                                      deleteAll.setEnabled(true);
                                  }
                                  folderSizeLabel.setText(NLS.bind(Messages.prefs_folder_size, sizeString, Messages.prefs_units_kb));
                                  folderSizeLabel.getParent().layout();

                              }
                              return Status.OK_STATUS;
                          }
                      };
                      uiJob.schedule();
                  }
              }
          });

          job.schedule();
      }
  }

  /**
   * Sets the selected option for saving and set visibility of the advanced 
   * panel if on.
   * @param selection
   *        the index of the selected save action
   */
  private void setSelectedSaveDefault(int selection)
  {
    ((StackLayout) saveOptionStack.getLayout()).topControl = saveOptionArray[selection];
    saveOptionStack.layout();
    if (allowAutoSave)
    {
      // The context settings are visible only for auto save to the local file.
      boolean displaySettings = (selection == 0);
      if (buttonToMail != null)
      {
        displaySettings = displaySettings && !buttonToMail.getSelection();
      }
      contextSettings.setVisible(displaySettings);
    }
  }

  /**
   * Sets the selected option for the service of saving the chat.
   * @param selection
   *        the selected service
   */
  private void setSelectedService(int selection)
  {
    ((StackLayout) serviceOptionStack.getLayout()).topControl = serviceOptionArray[selection];
    serviceOptionStack.layout();
    boolean fileChosen = (selection == FILE);
    if (allowAutoSave)
    {
      if (mailChoices != null)
      {
        mailChoices.setEnabled(!fileChosen);
      }
      // The location controls follow the chosen service only when root.location is editable.
      if (ChatLoggingApiPlugin.getDefault().isEditable("root.location"))
      {
        rootLocationText.setEnabled(fileChosen);
        changeRootLocation.setEnabled(fileChosen);
      }
      contextSettings.setVisible(fileChosen);
    }
  }
}
