/*
 * Registers the instance with the chat logging service manager, loads four flags from the chat
 * logging plugin's preference store, and then listens to that store so propertyChange keeps the
 * flags current. Subclasses supply startLogging and stopLogging, which run only when the
 * logging.enabled preference actually changes value. Policy questions go to the static methods of
 * ChatLoggingPolicy. shouldDeleteOld and isShowingContext combine the cached flags with policy or
 * with the logging state. Listeners are kept in a ListenerList, and subclasses read it through
 * getListeners.
 */
package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingServiceMgr;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService2;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingServiceListener;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory2;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.strings.Errors;
import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract implementation of the IChatLoggingService interface for ease of
 * implementation
 * 
 */
public abstract class AbstractLoggingService implements IChatLoggingService2, IPropertyChangeListener  {
	/**
	 * <code>java.util.logging.Logger</code> instance used for logging
	 */
	private static final Logger logger =
		Logger.getLogger(AbstractLoggingService.class.getPackage().getName());
	/**
	 * Plug-in ChatLoggingService listeners
	 */
	private final ListenerList m_serviceListeners;
	/**
	 * Whether or not logging is currently enabled
	 */
	private boolean m_loggingEnabled;
	/**
	 * Whether or not we are showing context
	 */
	private boolean m_showingContext;
	/**
	 * Whether or not we are showing a context background for context
	 */
    private boolean m_showingContextBackground;
    /**
     * Automatically Delete?
     */
    private boolean m_deleteOld;
	
	/**
	 * Constructs the logging service
	 */
	public AbstractLoggingService() {
        // Registration happens before any field is set. A ServiceException is ignored, so
        // construction goes on and the object is left unregistered.
        try {
            ((ChatLoggingServiceMgr) ServiceHub.getService(ChatLoggingServiceMgr.SERVICE_TYPE)).setService(this);
        } catch (ServiceException e) {
        }
		m_serviceListeners = new ListenerList();
		ChatLoggingApiPlugin chatLoggingApiPlugin = ChatLoggingApiPlugin.getDefault();
		IPreferenceStore prefStore = chatLoggingApiPlugin.getPreferenceStore();
		m_loggingEnabled = prefStore.getBoolean("logging.enabled");

		m_deleteOld =
			prefStore.getBoolean("delete.old");
                // Auto-delete stays on only when the policy day count is non-negative. The policy
                // maps 0 and unlimited to Integer.MAX_VALUE, so a preference of true with a policy
                // of 30 or "never" stays true, while a negative policy value turns it off.
                m_deleteOld = m_deleteOld && (getAutoDeleteChatDaysPolicy() >= 0);

		// With persistent chat enabled, both context flags start false whatever the preferences
		// say. propertyChange does not check this condition, so a later preference change can
		// still set them.
		if (CorePlugin.getDefault().isImPersistentChatEnabled()) {
			m_showingContext = false;
            m_showingContextBackground = false;
        } else { 
			m_showingContext =
				prefStore.getBoolean("display.context");

			m_showingContextBackground =	prefStore.getBoolean(
					"display.context.background");
		}
		// The listener is added last, after every field has its starting value. From here on,
		// propertyChange is the path that updates the fields.
		prefStore.addPropertyChangeListener(this);
	}
	
	/**
	 * Invoked to start logging.
	 */
    protected abstract void startLogging();

	/**
	 * Invoked to stop logging.
	 */
    protected abstract void stopLogging();

	/**
	 * {@inheritDoc}
	 */
	public void addListener(final IChatLoggingServiceListener listener) {
		m_serviceListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(final IChatLoggingServiceListener listener) {
		m_serviceListeners.remove(listener);
	}

	/**
	 * For children to get a list of the listeners registered with this
	 * service. If a listener is going to remove itself, you should call this
	 * method instead of doing it in the loop, because modifying the list of
	 * notifications while iterating over it can cause exceptions.
	 * 
	 * @return <code>Object[]</code> of {@link IChatLoggingServiceListener}s
	 */
	protected Object[] getListeners() {
		// ListenerList returns an array snapshot, so a listener that removes itself while a caller
		// loops over the result does not disturb that loop.
		return (m_serviceListeners.getListeners());
	}

	/**
	 * Updated logging.enabled, delete.old, display.context, and
	 * display.context.background values.
	 */
	public void propertyChange(final PropertyChangeEvent event) {

		// Each branch casts the old and new values to Boolean. A missing or non-Boolean value
		// throws inside the try, is only logged at WARNING, and leaves the field unchanged.
		final String name = event.getProperty();
		if (name.equals("logging.enabled")) {
			try {
				final Boolean oldVal = (Boolean) event.getOldValue();
				final Boolean newVal = (Boolean) event.getNewValue();

				// startLogging or stopLogging runs only on a real transition. The field is set
				// before the call, so the subclass already sees the new value through isLogging.
				if (!oldVal.equals(newVal)) {
					if (newVal.booleanValue()) {
						m_loggingEnabled = true;
						startLogging();
					} else {
						m_loggingEnabled = false;
						stopLogging();
					}
				}
			} catch (final Throwable e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		} else if (name.equals("delete.old")) {
			try {
				final Boolean oldVal = (Boolean) event.getOldValue();
				final Boolean newVal = (Boolean) event.getNewValue();

				if (!oldVal.equals(newVal)) {
					// The new preference value is taken as is, without the non-negative day-policy
					// check the constructor applies.
					m_deleteOld = newVal.booleanValue();
				}
			} catch (final Throwable e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		} else if (name.equals("display.context")) {
			try {
				final Boolean oldVal = (Boolean) event.getOldValue();
				final Boolean newVal = (Boolean) event.getNewValue();

				if (!oldVal.equals(newVal)) {
					m_showingContext = newVal.booleanValue();
				}
			} catch (final Throwable e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}

		} else if (name.equals(
			"display.context.background")) {
			try {
				final Boolean oldVal = (Boolean) event.getOldValue();
				final Boolean newVal = (Boolean) event.getNewValue();

				if (!oldVal.equals(newVal)) {
					m_showingContextBackground = newVal.booleanValue();
				}
            } catch (final Throwable e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

    }

	/**
	 * {@inheritDoc}
	 */
	public void displayPolicyDoesNotAllowSaveMsg(final Shell shell) {
		MessageDialog.openWarning(shell,
				Errors.error_policy_does_not_allow_save_title,
				Errors.error_policy_does_not_allow_save);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean checkAllowSavePolicy(String note) {
        // The note argument does not affect the result; only the save policy decides.
        return ChatLoggingPolicy.checkAllowSavePolicy();
	}

    /**
     * {@inheritDoc}
     */
	public boolean checkAllowAutoSavePolicy() {
        return ChatLoggingPolicy.checkAllowAutoSavePolicy();
	}

    /**
     * {@inheritDoc}
     */
	public int getAutoDeleteChatDaysPolicy() {
        return ChatLoggingPolicy.getAutoDeleteChatDaysPolicy();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLogging() {
		return m_loggingEnabled;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isShowingContext() {
		// Context counts as shown only while logging is also enabled. isShowingContextBackground
		// has no such condition.
		if (m_showingContext && m_loggingEnabled) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isShowingContextBackground() {
		return m_showingContextBackground;
	}
    /**
     * {@inheritDoc}
     * 
     * The policy overrides the preferences.
     * 
     * @see com.ibm.collaboration.realtime.chat.logging.IChatLoggingService#shouldDeleteOld()
     */
    public boolean shouldDeleteOld() {
        // Any policy day count other than Integer.MAX_VALUE (never) forces deletion whatever the
        // user prefers. For example, a policy of 30 returns true even when delete.old is false;
        // only the "never" case falls back to the preference.
        if (getAutoDeleteChatDaysPolicy() != Integer.MAX_VALUE) {
            return true;
        }
        return m_deleteOld;
    }

	/**
	 * {@inheritDoc}
	 */
	public void setLogging(final boolean loggingEnabled) {
		// Only the flag changes here; unlike a preference change, this does not call startLogging
		// or stopLogging.
		m_loggingEnabled = loggingEnabled;
	}

	/**
     * {@inheritDoc}
     */
    public IChatTranscript[] getAllTranscripts(IChatPersonHistory[] persons) {
		// Flattens every person's transcripts into one array, keeping the order of persons and
		// then of transcripts. A null persons array gives an empty array, and a person with null
		// transcripts is skipped.
		ArrayList<IChatTranscript> history = new ArrayList<IChatTranscript>();

		if (persons != null) {
			for (int i = 0; i < persons.length; i++) {
				IChatTranscript[] transcripts =
					persons[i].getAllTranscripts();
				if (transcripts != null) {
					for (int j = 0; j < transcripts.length; j++) {
						history.add(transcripts[j]);
					}
                    // The list is freed only after its references have been copied into history,
                    // and only for IChatPersonHistory2 persons whose list was non-null.
                    if (persons[i] instanceof IChatPersonHistory2) {
                        ((IChatPersonHistory2) persons[i]).freeTranscriptList();
                    }
				}
			}
		}

		return history
			.toArray(new IChatTranscript[history.size()]);
	}

}
