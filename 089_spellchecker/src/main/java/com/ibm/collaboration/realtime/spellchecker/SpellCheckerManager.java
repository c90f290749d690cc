/*
 * Lifecycle manager whose managed instance is a SpellingAnnotationProvider; its enabled state
 * comes from the check-spelling preference, the same key that SpellCheckAction toggles.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;

public class SpellCheckerManager extends AbstractLifecycleManager
{

    public SpellCheckerManager()
    {
        super( SpellingAnnotationProvider.class );
    }

    protected ILifecycleManaged constructInstance()
    {
        return new SpellingAnnotationProvider( true );
    }

    

    public boolean isEnabled()
    {
        // This is read on every call, so a preference change takes effect with no notification
        // needed.
        return SpellcheckerPlugin.getDefault().getPluginPreferences().getBoolean( SpellcheckerPlugin.PREF_CHECK_SPELLING );
    }



}
