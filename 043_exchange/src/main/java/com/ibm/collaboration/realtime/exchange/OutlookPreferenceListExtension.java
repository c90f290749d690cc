/*
 * Builds the preference section where the user picks an Outlook mail profile from a combo box and
 * one message store from a checkbox table, then loads, resets and saves both choices in the
 * exchange plugin's preference store. The combo's selection decides which session getSession
 * returns, and that session supplies the store list, so the combo is rebuilt before the table.
 * mailProfile and messageStore only steer which entry is selected on rebuild, while saveValues
 * takes the store from the checked row. Change events from the StorageFactory singleton rebuild
 * both lists; the constructor registers for them and disposal of the composite unregisters.
 */
package com.ibm.collaboration.realtime.exchange;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.exchange.storage.Session;
import com.ibm.collaboration.realtime.exchange.storage.StorageFactory;
import com.ibm.collaboration.realtime.exchange.strings.Messages;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Preference extension for Outlook transcript storage client connection settings (profile and message store)
 */
public class OutlookPreferenceListExtension implements PreferenceListExtension, PropertyChangeListener
{
	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(ExchangePlugin.class.getPackage().getName());

	/** Identifier. */
	public static final String STORAGEID = "com.ibm.collaboration.realtime.exchange.outlookPreferencesListExtension";

	/** Controls. */
	private Label labelMailProfile;
	/**
	 * Read-only drop-down of profile names; its selected index is what getSession uses to pick a
	 * session.
	 */
	private Combo mailProfileCombo;
	
	private Label labelMessageStore;
	private Table messageStoreTable;
	/**
	 * The single checked row, kept in step with the check marks by the table listener and cleared
	 * on each table rebuild; saveValues writes its text.
	 */
	private TableItem messageStoreSelection;

	/**
	 * Parent of all controls; setEnabled shows or hides it as a whole, so createControls must run
	 * before setEnabled.
	 */
	private Composite comp;

	/** Working values. */
	private String mailProfile;
	/**
	 * Working names loaded from stored or default preferences and compared with each listed entry
	 * on rebuild, so they must be non-null by then.
	 */
	private String messageStore;
	/**
	 * True only if the factory existed at construction, later overwritten by setEnabled; while
	 * false, getEnabled returns false and both lists stay disabled.
	 */
	private boolean m_storageIsOk;

	
	/**
	 * Constructor.
	 */
	public OutlookPreferenceListExtension()
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "Constructor");
		}

		// Registering lets propertyChange refresh the lists when the factory reports a change.
		StorageFactory factory = StorageFactory.getInstance();
		if (factory != null)
		{
			factory.addPropertyChangeListener(this);
			m_storageIsOk = true;
		}
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "Constructor");
		}
	}

	/**
	 * @param ctrl
	 */
	public void createControls(Composite ctrl)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "createControls");
		}

		comp = new Composite(ctrl, SWT.NONE);
		FormLayout fl = new FormLayout();
		fl.marginWidth = 5;
		fl.marginHeight = 5;

		comp.setLayout(fl);
		// Unregisters when the controls are disposed, so later factory events no longer reach this
		// page.
		comp.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				final StorageFactory factory = StorageFactory.getInstance();
				if (factory != null)
				{
					factory.removePropertyChangeListener(OutlookPreferenceListExtension.this);
				}
			}
		});
		
		labelMailProfile = new Label(comp, SWT.WRAP);
		labelMailProfile.setText(Messages.outlookProfile);
		mailProfileCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		mailProfileCombo.setEnabled(ExchangePreferences.getPreferences().isEditable("ExchangeProfile"));
		mailProfileCombo.setText("blablabla");
		mailProfileCombo.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				String profile = mailProfileCombo.getItem(mailProfileCombo.getSelectionIndex());
				// Only a change to a different profile resets the store: the old store name
				// belonged to the previous profile, so it is cleared and the table is rebuilt from
				// the session of the newly selected profile.
				if ((null != profile) && !profile.equals(mailProfile))
				{
					mailProfile = profile;
					messageStore = "";

					if (logger.isLoggable(Level.FINE))
			        {
						logger.fine("Selected mail profile: " + mailProfile);
			        }
					
					resetMessageStoreTableValues();
				}
			}
		});

		
		labelMessageStore = new Label(comp, SWT.WRAP);
		labelMessageStore.setText(Messages.outlookMessageStore);
		
		messageStoreTable = new Table(comp, SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		messageStoreTable.setHeaderVisible(false);
		messageStoreTable.setEnabled(getEnabled() && ExchangePreferences.getPreferences().isEditable("ExchangeMessageStore"));
		messageStoreTable.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event) 
			{
			    // Makes the check boxes behave like radio buttons: checking a row unchecks the
			    // previous one and makes the new row the selection.
			    if (event.detail == SWT.CHECK) 
			    {
			    	if (!event.item.equals(messageStoreSelection))
			    	{
			    		messageStoreSelection.setChecked(false);
			    	}
			    	
			    	messageStoreSelection = (TableItem)event.item;
			    	// Re-checking means a click that unchecks the current row still leaves that
			    	// row checked, so one row stays checked.
			    	messageStoreSelection.setChecked(true);
			    	messageStore = messageStoreSelection.getText();	    	
			    }
			 }
		});
		
		// Stacks the controls in one column: each is left-aligned with the control above and
		// attached to its bottom edge; only the table stretches to the right edge.
		FormData fdlabelMailProfile = new FormData();
		fdlabelMailProfile.left = new FormAttachment(0,0);
		labelMailProfile.setLayoutData(fdlabelMailProfile);

		FormData fdmailProfileCombo = new FormData();
		fdmailProfileCombo.left = new FormAttachment(labelMailProfile, 0, SWT.LEFT);
		fdmailProfileCombo.top = new FormAttachment(labelMailProfile, 0, SWT.BOTTOM);
		mailProfileCombo.setLayoutData(fdmailProfileCombo);
		
		FormData fdlabelMessageStore = new FormData();
		fdlabelMessageStore.left = new FormAttachment(mailProfileCombo, 0, SWT.LEFT);
		fdlabelMessageStore.top = new FormAttachment(mailProfileCombo, 0, SWT.BOTTOM);
		labelMessageStore.setLayoutData(fdlabelMessageStore);

		FormData fdmessageStoreTable = new FormData();
		fdmessageStoreTable.left = new FormAttachment(labelMessageStore, 0, SWT.LEFT);
		fdmessageStoreTable.top = new FormAttachment(labelMessageStore, 5, SWT.BOTTOM);
		fdmessageStoreTable.right = new FormAttachment(100,0);
		messageStoreTable.setLayoutData(fdmessageStoreTable);


		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "createControls");
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#setPrefPage(org.eclipse.jface.preference.PreferencePage)
	 */
	public void setPrefPage(PreferencePage page)
	{
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#getEnabled()
	 */
	public boolean getEnabled()
	{
		// Is logging service for outlook?
		final boolean serviceOutlook = "service.outlook".equals(ChatLoggingApiPlugin.getDefault().getPluginPreferences()
				.getString("logging.service"));

		final boolean outlookEnabled = CalendarPlugin.getDefault().getPluginPreferences().getBoolean("outlook_enabled");

		// Enabled when either the chat logging service is set to Outlook or the calendar plugin
		// has Outlook on, and the factory flag holds; for example, another logging service with
		// outlook_enabled true still yields true if m_storageIsOk is true.
		final boolean enabled = (serviceOutlook || outlookEnabled) && m_storageIsOk;

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("enable store settings: " + enabled);
		}

		return enabled;
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#getLabel()
	 */
	public String getLabel()
	{
		return Messages.useOutlookClient;
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#initializeValues()
	 */
	public void initializeValues()
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "initializeValues");
		}

		final Preferences prefs = getPreferences();
		mailProfile = prefs.getString("ExchangeProfile");
		messageStore = prefs.getString("ExchangeMessageStore");

		// The table lists stores from the session of the combo's selected profile, so the combo
		// has to be filled first.
		resetMailProfileComboValues();
		resetMessageStoreTableValues();
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "initializeValues");
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#isEnabled()
	 */
	public boolean isEnabled()
	{
		return getEnabled();
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#isVisible()
	 */
	public boolean isVisible() {
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("isVisible " + getPreferences().getBoolean(OutlookPreferenceInitializer.STORAGEID));
		}
		
		// Reads the flag that OutlookPreferenceInitializer defaults to true under the storage
		// class name.
		return getPreferences().getBoolean(OutlookPreferenceInitializer.STORAGEID);
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#resetDefaults()
	 */
	public boolean resetDefaults()
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "resetDefaults");
		}

		final Preferences prefs = getPreferences();
		// Same rebuild as initializeValues, but seeded from default preferences instead of stored
		// ones.
		mailProfile = prefs.getDefaultString("ExchangeProfile");
		messageStore = prefs.getDefaultString("ExchangeMessageStore");

		resetMailProfileComboValues();
		resetMessageStoreTableValues();
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "resetDefaults");
		}

		return true;
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#saveValues()
	 */
	public void saveValues()
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "saveValues");
		}

		if (null != mailProfile)
		{
			getPreferences().setValue("ExchangeProfile", mailProfile);
		}
		
		// The store saved is the checked row's text, not the messageStore field; with no checked
		// row, or a null profile, the stored value is left unchanged.
		if (null != messageStoreSelection)
		{
			getPreferences().setValue("ExchangeMessageStore", messageStoreSelection.getText());
		}
		
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("profile: " + mailProfile + ", store: "
					+ (null != messageStoreSelection ? messageStoreSelection.getText() : null));
		}

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "saveValues");
		}

	}
    
	/**
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#restoreValues()
	 */
	public void restoreValues()
	{
		final StorageFactory factory = StorageFactory.getInstance();
		if (factory != null)
		{
			// Delegates to the factory's removeAllButCurrent; the page's own fields and controls
			// are not touched.
			factory.removeAllButCurrent();
		}
	}

	/**
	 * @param enable if <code>true</code> then store details control fields will be enable, if <code>false</code> then
	 *            disable
	 */
	public void setEnabled(boolean enable)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "setEnabled");
		}
		
		// Hides as well as disables the section, and the flag makes later getEnabled calls follow
		// the same value, so lists rebuilt after setEnabled(false) stay disabled.
		comp.setEnabled(enable);
		comp.setVisible(enable);
				
		m_storageIsOk = enable;
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "setEnabled");
		}
	}

	/**
	 * Clears mail profile combo and than reset mail profiles values.
	 */
	private void resetMailProfileComboValues()
	{
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "resetProfileComboValues");
		}

		// Fetched before the combo is cleared, so the session follows the profile selected before
		// this rebuild, or the factory default if none was selected.
		final Session session = getSession();

		mailProfileCombo.removeAll();
		mailProfileCombo.setEnabled(getEnabled() && ExchangePreferences.getPreferences().isEditable("ExchangeProfile"));
		
		if ((null != session) && mailProfileCombo.isEnabled())
		{
			final String[] mailProfiles = session.getMailProfiles();
			// A null list, an empty one, or a single empty string disables the combo instead of
			// filling it.
			if ((null != mailProfiles) && (mailProfiles.length > 0) && (mailProfiles.length != 1 || !mailProfiles[0].isEmpty()))
			{
				// The last entry serves as the default profile name and is never added; only
				// entries before it are listed, so a one-entry list adds none.
				int preferredProfileNdx = mailProfiles.length - 1;
				int defaultProfile = 0;
				String defaultProfileName = mailProfiles[preferredProfileNdx];
				mailProfileCombo.setEnabled(ExchangePreferences.getPreferences().isEditable("ExchangeProfile"));
				boolean preferredProfileExist = false;
				// An entry equal to the working profile wins, else one equal to the default name,
				// else index 0. Example: entries A, B, B list A and B; working profile X selects
				// index 1, while working profile A selects index 0 even though B matches the
				// default name later.
				for (int i = 0; i < preferredProfileNdx; i++)
				{
					// default
					if (defaultProfileName.equals(mailProfiles[i]))
					{
						// ako nije prisutan izabrani
						if (preferredProfileExist == false)
						{
							defaultProfile = i;
						}
					}
						
					// izabrani
					if ((mailProfile.equals(mailProfiles[i])))
					{
						defaultProfile = i;
						preferredProfileExist = true;
					}
						
					mailProfileCombo.add(mailProfiles[i]);
				}
				mailProfileCombo.select(defaultProfile);
			}
			else
			{
				mailProfileCombo.setEnabled(false);
			}
		}
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "resetProfileComboValues");
		}
	
	}

	
	/**
	 * Clears message store table and than reset message stores values.
	 */
	private void resetMessageStoreTableValues()
	{
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "resetValues");
		}

		// Clearing the selection first means that if the table ends up disabled or empty,
		// saveValues keeps the previously stored value.
		messageStoreTable.removeAll();
		messageStoreSelection = null;
		
		final Session session = getSession();

		// When reached from initializeValues, resetDefaults or propertyChange, this runs after the
		// combo rebuild, so getSession above follows the new combo selection.
		messageStoreTable.setEnabled(getEnabled() && ExchangePreferences.getPreferences().isEditable("ExchangeMessageStore"));
		if ((null != session) && messageStoreTable.isEnabled())
		{
			final String[] messageStores = session.getMessageStores();
			if ((null != messageStores) && (messageStores.length > 0) && (messageStores.length != 1 || !"".equals(messageStores[0])))
			{
				// As with profiles, the last entry is the default store name and gets no row.
				int preferredMessageStoreNdx = messageStores.length - 1;
				
				int defaultStore = 0;
				String defaultStoreName = messageStores[preferredMessageStoreNdx];
				boolean preferredMessageStoreExist = false;
				
				messageStoreTable.setEnabled(ExchangePreferences.getPreferences().isEditable("ExchangeMessageStore"));

				// Creates the rows up front; the loop then only sets their texts.
				messageStoreTable.setItemCount(preferredMessageStoreNdx);
				TableItem newItem;
				
				// Same rule as the profile combo: a row equal to the working store beats one equal
				// to the default name, else row 0.
				for (int i = 0; i < preferredMessageStoreNdx; i++)
				{
					newItem = messageStoreTable.getItem(i);
					
					// default
					if (defaultStoreName.equals(messageStores[i]))
					{
						// ako nije prisutan izabrani
						if (preferredMessageStoreExist == false)
						{
							defaultStore = i;
						}
					}
						
					// izabrani
					if ((messageStore.equals(messageStores[i])))
					{
						defaultStore = i;
						preferredMessageStoreExist = true;
					}
						
					newItem.setText(messageStores[i]);
				}

				// The chosen row is checked and becomes the selection, so a filled table starts
				// with one checked row.
				newItem = messageStoreTable.getItem(defaultStore);
				messageStoreSelection = newItem;
				messageStoreSelection.setChecked(true);
				
			}
			else
			{
				messageStoreTable.setEnabled(false);
			}
		}
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "resetValues");
		}
	}
	

	/**
	 * Gets message processing session object.
	 * @return session object
	 */
	private Session getSession()
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceListExtension.class.getName(), "getSession");
		}
		Session session = null;

		final StorageFactory factory = StorageFactory.getInstance();
		if (null != factory)
		{
			// With an item selected, a session for that profile is requested; otherwise the
			// factory's no-argument session is used. Without a factory the result is null.
			int ndx = mailProfileCombo.getSelectionIndex();
			if ((mailProfileCombo.getItemCount() > 0) && (ndx >= 0))
			{
				session = factory.getSession(mailProfileCombo.getItem(ndx));
			}
			else
			{
				session = factory.getSession();
			}
		}
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceListExtension.class.getName(), "getSession");
		}

		return session;
	}
	
	/**
	 * Gets plugin preference store.
	 * @return preference store
	 */
	private static Preferences getPreferences()
	{
		// The same store that OutlookPreferenceInitializer fills with defaults.
		return ExchangePlugin.getDefault().getPluginPreferences();
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("propertyChange: " + event.getPropertyName());
		}
		
		// Events can arrive before createControls or after disposal; rebuilding then would touch
		// missing or disposed widgets, so they are ignored.
		if ((null == mailProfileCombo) || mailProfileCombo.isDisposed() || (null == messageStoreTable) || messageStoreTable.isDisposed())
		{
			return;
		}
		
		// Combo first, then table, because the table's session depends on the combo selection.
		resetMailProfileComboValues();
		resetMessageStoreTableValues();
	}

	/**
	 * No page is kept, since setPrefPage ignores its argument, so this returns null.
	 */
	public PreferencePage getPrefPage() {
		return null;
	}

}
