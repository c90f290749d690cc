/*
 * Plugin activator that holds the singleton instance and the spell-checker session used by the
 * spelling jobs and dialog. getSpellcheckerInstance builds the session lazily for the dictionary
 * language chosen on the preference page and caches it until disposeInstance. The session is
 * paired with a user dictionary, which addUserWord writes to. The class also defines the
 * preference keys for the spelling toggle and the dictionary language.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.spellchecker.strings.LogMessages;
import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.TextAnalyzerFactory;
import com.ibm.rcp.textanalyzer.spellchecker.SpellChecker;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionary;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionaryManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class SpellcheckerPlugin extends Plugin
{
    
    private static final Logger logger = Logger.getLogger( SpellcheckerPlugin.class.getName() );

    private static SpellcheckerPlugin plugin;
    
    public static final String PREF_CHECK_SPELLING = "checkSpelling";
    public static final String PREF_DICTIONARY = "dictionaryLanguage";
    
    public SpellcheckerPlugin()
    {
        // The framework creates one activator, so the static field points to it until stop clears
        // it; getDefault returns null before construction and after stop.
        plugin = this;
    }


    // Bundle lifecycle overrides
    //
    
    public void start( BundleContext context ) throws Exception
    {
        super.start( context );
    }
    
    public void stop( BundleContext context ) throws Exception
    {
        super.stop( context );
        plugin = null;
    }

    // --------------------------------------------------------------------------------------------------------------------
    // Accessors
    //
    
    public static SpellcheckerPlugin getDefault()
    {
        return plugin;
    }
    
    // --------------------------------------------------------------------------------------------------------------------
    // Spellcheck management
    //
    
    private SpellChecker spellCheckSession = null;
    private UserDictionary userDic = null;
    private UserDictionaryManager udmManager = null;
    
    /**
     * Fetch a session for spell checking.
     * 
     * @return the spell checker session, or <code>null</code> if it could not be loaded
     */
    protected SpellChecker getSpellcheckerInstance()
    {
        UserDictionary[] userDicList;
        // The cached session is returned until disposeInstance clears it; a later language change
        // is not picked up before then.
        if ( spellCheckSession != null )
        {
            return spellCheckSession;
        }
        userDicList = (UserDictionary[]) null;
        // Both dictionary lookup and session creation use this language.
        String langID = SpellingPreferencePage.selectedDicLang;
        try
        {
            udmManager = TextAnalyzerFactory.getUserDictionaryManager();
            userDicList = udmManager.getUserDictionaries( langID );
        }
        catch ( Exception e )
        {
            // A lookup failure is logged only at FINE and returns null without caching, so the
            // next call tries again.
            userDicList = (UserDictionary[]) null;
            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.log( Level.FINE, e.toString() );
            }
        }

        if ( userDicList == null )
        {
            return null;
        }

        try
        {
            String suggestionName = "user_dictionary";
            spellCheckSession = TextAnalyzerFactory.getSpellCheckerInstance();
            spellCheckSession.setLocale( langID );

            // A one-character check runs before the user dictionary is chosen, so a
            // TextAnalyzerException from the new session ends up in the handler below.
            spellCheckSession.checkSpelling( "x", 0, false );

            // The first user dictionary for the language is used; if there is none, one named
            // user_dictionary is created.
            if ( userDicList.length == 0 )
            {
                userDic = udmManager.createUserDictionary( langID, suggestionName );
            }
            else
            {
                userDic = userDicList[0];
            }
            if ( logger.isLoggable( Level.INFO ) )
            {
                logger.log( Level.INFO, new StringBuilder( String.valueOf( userDic.getName() ) )
                        .append( userDic.getLocale() ).toString() );
            }

        }
        catch ( TextAnalyzerException e )
        {
            // A session that was only partly set up is disposed and cleared, so callers get null
            // and the next call rebuilds it.
            if ( spellCheckSession != null )
            {
                spellCheckSession.dispose();
            }
            spellCheckSession = null;
            if ( logger.isLoggable( Level.SEVERE ) )
            {
                logger.log( Level.SEVERE, LogMessages.failedToLoad, e );
            }
        }
        return spellCheckSession;
    }
    
    /**
     * Add a word to the user's dictionary.
     * 
     * @param word
     * @throws TextAnalyzerException
     */
    protected void addUserWord( String word ) throws TextAnalyzerException
    {
        // userDic is only set once getSpellcheckerInstance has succeeded, so this must come after
        // it.
        userDic.addUserWord(word);
    }
    

    /**
     * Close the spell checker session.
     */
    protected void disposeInstance()
    {
        // The session must exist; once it is cleared, the next getSpellcheckerInstance builds a
        // new one.
        spellCheckSession.dispose();
        spellCheckSession = null;
    }
}
