/*
 * Toggles live spell checking for a chat window. run flips the check-spelling preference, enables
 * or disables the SpellingAnnotationProvider to match, and saves the preferences. The checked
 * state and tooltip are not stored on the action; both are read from the preference each time. A
 * preference listener, registered in the constructor and removed in dispose, refreshes the
 * action's UI and redraws the send area whenever that key changes, whether the change comes from
 * here or from anywhere else.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.AnnotationProviderManager;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Event;

public class SpellCheckAction extends ChatWindowAction
{
    
    String tooltip = Messages.spellcheck_on;
    
    public SpellCheckAction()
    {
        super( AS_CHECK_BOX );
        // The listener field is declared at the bottom of the class, but field initializers run
        // before the constructor body, so it is already non-null here.
        SpellcheckerPlugin.getDefault().getPluginPreferences().addPropertyChangeListener( listener );
    }

    /**
     * The event is ignored, so menu and toolbar invocations take the same path as run().
     */
    public void runWithEvent( Event event )
    {
        run();
    }
    
    @Override
    public void run()
    {
        // This is the preference value before the toggle, so true means spelling is on now and is
        // about to be turned off.
        boolean enabled = this.isChecked();

        if ( enabled )
        {
            AnnotationProviderManager.getInstance().disableAnnotationProvider( SpellingAnnotationProvider.class );
            // Changing the value also notifies the preference listener below, which syncs the
            // checked state and fires its own refresh.
            SpellcheckerPlugin.getDefault().getPluginPreferences().setValue( SpellcheckerPlugin.PREF_CHECK_SPELLING, false );
            setToolTipText( Messages.spellcheck_off );
        }
        else
        {
            AnnotationProviderManager.getInstance()
                    .enableAnnotationProvider( SpellingAnnotationProvider.class );
            SpellcheckerPlugin.getDefault().getPluginPreferences().setValue( SpellcheckerPlugin.PREF_CHECK_SPELLING, true );
            setToolTipText( Messages.spellcheck_on );
        }
        
        // Without this save the new setting would last only for the current session.
        SpellcheckerPlugin.getDefault().savePluginPreferences();
        
        // toggle the checkbox
        setChecked( !enabled );
        // The old and new values are null, so anything listening has to re-read the getters, which
        // take their values from the preference.
        firePropertyChange( "toolTipText", null, null );
        firePropertyChange( "checked", null, null );
        firePropertyChange( "text", null, null );
    }
    
    @Override
    public String getToolTipText()
    {
        // When spelling is on the tooltip reads as on, so it follows the preference and not the
        // tooltip set in run.
        return isChecked() ? Messages.spellcheck_on : Messages.spellcheck_off;
    }
    
    @Override
    public String getText()
    {
        return Messages.checkSpelling;
    }

    /**
     * Indicate whether the spell check action should be checked.  Rather than maintain some internal state, this
     * method returns the status of the preference.
     * 
     * @return
     *          <code>true</code> if spelling is enabled.
     */
    @Override
    public boolean isChecked()
    {
        return SpellcheckerPlugin.getDefault().getPluginPreferences().getBoolean( SpellcheckerPlugin.PREF_CHECK_SPELLING );
    }

    @Override
    public void dispose()
    {
        // The listener is removed before super.dispose so the preference store no longer calls
        // back into a disposed action.
        SpellcheckerPlugin.getDefault().getPluginPreferences().removePropertyChangeListener( listener );
        super.dispose();
    }

    private final Preferences.IPropertyChangeListener listener = new Preferences.IPropertyChangeListener()
    {
        
        @Override
        public void propertyChange( Preferences.PropertyChangeEvent event )
        {
            // Check if the spellcheck preference has changed.  If it has, update the action's ui elements.
            if ( event.getProperty().equals( SpellcheckerPlugin.PREF_CHECK_SPELLING ) )
            {
                boolean enabled = SpellcheckerPlugin.getDefault().getPluginPreferences().getBoolean( SpellcheckerPlugin.PREF_CHECK_SPELLING );
                setChecked( enabled );
                firePropertyChange( "toolTipText", null, null );
                firePropertyChange( "checked", null, null );
                firePropertyChange( "text", null, null );
                // Redrawing the send area repaints its text after spelling has been switched on or
                // off.
                getChatWindowHandlerInternal().getSendArea().redraw();
            }
        }
    };
}
