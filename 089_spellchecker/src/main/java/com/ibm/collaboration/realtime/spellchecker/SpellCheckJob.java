/*
 * Background job that makes one spell-checker call on the plugin's shared session: either a full
 * misspelling check of a text or a suggestion lookup for a single word, chosen when the job is
 * built. Each result is kept in a field for listeners to read once the job is done. The array for
 * the mode that was not run stays null.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SpellCheckJob extends Job
{
    
    private boolean getSuggest = false;
    private String text;
    private MisspelledWord[] misspellings = null;
    private String[] suggestions = null;

    public SpellCheckJob( String text )
    {
        super( "SpellCheck Job" );
        
        this.text = text;
    }

    
    public SpellCheckJob( String text, boolean getSuggestions )
    {
        this( text );
        // A job built with true fills only the suggestions array; the default false fills only the
        // misspellings.
        getSuggest = getSuggestions;
    }
    
    @Override
    protected IStatus run( IProgressMonitor monitor )
    {
        if ( !getSuggest )
        {
            misspellings = SpellcheckerPlugin.getDefault().getSpellcheckerInstance().checkSpelling( text, 0, false );
        }
        else
        {
            suggestions = SpellcheckerPlugin.getDefault().getSpellcheckerInstance().getSuggestions( text, 5, 1 );
        }

        return Status.OK_STATUS;
    }

    
    public String[] getSuggestions()
    {
        return suggestions;
    }

    
    public MisspelledWord[] getMisspellings()
    {
        return misspellings;
    }

    
    public boolean isCheckingSuggestions()
    {
        // Job listeners use this to tell which getter holds the result.
        return getSuggest;
    }
    
    

}
