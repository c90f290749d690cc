/*
 * Marks misspelled text for the annotation framework. isAnnotatable runs a spell-check session
 * over each candidate text and narrows the annotation to the first misspelled word. It then
 * registers a squiggle drawer and a SpellingProperties object, which the suggestion popup later
 * queries. The session comes from SpellcheckerPlugin in a low-priority background job and stays
 * null until that job finishes, so annotation, ignore and add-to-dictionary calls do nothing
 * before then. The provider's monitor coordinates that job with dispose, and each use of the
 * session locks the session object itself.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.ActivationEvent;
import com.ibm.collaboration.realtime.annotate.AnnotationProvider;
import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.collaboration.realtime.annotate.IAnnotationDrawer;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;
import com.ibm.rcp.textanalyzer.spellchecker.SpellChecker;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * SpellingAnnotationProvider provides squiggle annotations to all texts
 * containing misspelled words.
 */
public class SpellingAnnotationProvider extends AnnotationProvider {

    static final Logger logger = Logger.getLogger(SpellingAnnotationProvider.class.getName());

    private static final String TOOL_TIP = Messages.misspelledTooltip;

    /**
     * Created lazily for the first annotated text and reused for all later ones.
     */
    private IAnnotationDrawer redSquiggleProvider;

    /**
     * Written by the background job and cleared by dispose. It is volatile so readers on other
     * threads see the assignment without taking the provider lock. Null means not loaded yet,
     * disposed, or never requested.
     */
    private volatile SpellChecker spellCheckSession = null;

    /**
     * Guarded by the provider's monitor; once true, a session that arrives later is released
     * instead of stored.
     */
    private boolean disposed = false;

    /**
     * Never schedules the session job, so spellCheckSession stays null and isAnnotatable returns
     * false for every text.
     */
    public SpellingAnnotationProvider() {
        // Each activation of an annotation opens a suggestion menu at the cursor's absolute
        // position.
        super(new IActivationListener() {
            public void activated(ActivationEvent e) {
                new SpellingSuggestionPopup(e.annotation, e.getAbsoluteCursorPosition());
            }
        });
    }

    public SpellingAnnotationProvider(boolean createSession) {
        super(new IActivationListener() {
            public void activated(ActivationEvent e) {
                new SpellingSuggestionPopup(e.annotation, e.getAbsoluteCursorPosition());
            }
        });

        // With createSession false this behaves like the no-argument constructor.
        if (!createSession)
            return;

        // the spell check session is retrieved in a background system job
        // running at the lowest priority
        SpellCheckSessionJob job = new SpellCheckSessionJob();
        job.setPriority(Job.DECORATE);
        job.setSystem(true);
        job.schedule();

    }

    private class SpellCheckSessionJob extends Job {
        SpellCheckSessionJob() {
            super("SpellCheckSessionJob");
        }

        /**
         * Fetches the instance outside the lock, then decides under the provider's monitor whether
         * to keep it. Because dispose takes the same monitor, whichever of the two runs second
         * releases a non-null instance.
         */
        protected IStatus run(IProgressMonitor monitor) {
            SpellChecker session = SpellcheckerPlugin.getDefault().getSpellcheckerInstance();
            synchronized (SpellingAnnotationProvider.this) {
                if (!disposed) {
                    spellCheckSession = session;
                } else if (session != null) {
                    // the provider was disposed while loading, so release the instance now
                    SpellcheckerPlugin.getDefault().disposeInstance();
                }
            }
            return Status.OK_STATUS;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.annotate.AnnotationProvider#dispose()
     */
    public void dispose() {
        synchronized (this) {
            // Setting the flag under the lock stops a still-running job from storing its session
            // afterwards.
            disposed = true;
            if (spellCheckSession != null) {
                SpellcheckerPlugin.getDefault().disposeInstance();
                spellCheckSession = null;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.annotate.AnnotationProvider#getToolTip(com.ibm.collaboration.realtime.annotate.IAnnotationProperties)
     */
    public String getToolTip(IAnnotationProperties annotationProperties) {
        return TOOL_TIP;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.annotate.AnnotationProvider#isAnnotatable(com.ibm.collaboration.realtime.annotate.IAnnotationProperties)
     */
    public boolean isAnnotatable(IAnnotationProperties annotationProperties) {
        // Read-only text, calls made before the session exists, and text that already carries a
        // style are all rejected before any spell check runs.
        if (annotationProperties.isReadOnly())
            return false;

        if (spellCheckSession == null) {
            return false;
        }

        if (annotationProperties.getStyle() != null) {
            // don't annotate parts that have style (this ensures we don't overrule
            // annotations from other providers)
            return false;
        }

        String originalText = annotationProperties.getAnnotatedText();
        MisspelledWord[] token = null;
        try {
            // The session is shared with the suggestion, ignore and dictionary paths, so every
            // call into it is serialized on the session object.
            synchronized (spellCheckSession) {
                token = spellCheckSession.checkSpelling(originalText, 0, false);
            }
        } catch (Exception e) {
            // A failed check is logged at FINE and the text is simply left unannotated.
            if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, e.toString());
            return false;
        }
        if (token == null || token.length == 0) {
            return false;
        }

        // Only the first misspelling is annotated, even when several are reported.
        MisspelledWord firstError = token[0];

        annotationProperties.setDisplayAfter(System.currentTimeMillis());
        // The two values are the characters trimmed from the front and the back so the annotation
        // covers only that word. For text of length 17 with a misspelling from 6 to 11, they are 6
        // and 17 - 11 = 6.
        annotationProperties.setOffsetModifier(firstError.getBeginIndex(), originalText.length() - firstError.getEndIndex());
        try {
            // The drawer is built once. If building it throws, the error is logged and
            // registration below proceeds with the field as it stands.
            if (redSquiggleProvider == null) {
                Color underline = null;
                if (Display.getDefault().getHighContrast()) {
                    underline = Display.getDefault().getSystemColor(24); // list foreground
                                                                         // color in HighContrast
                } else {
                    underline = Display.getDefault().getSystemColor(3); // red
                }
                redSquiggleProvider = new SquiggleAnnotationDrawer(underline);
            }

        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, e.toString());
        }

        // A fresh SpellingProperties for each annotation gives each word its own suggestion cache.
        annotationProperties.registerAnnotationProvider(this, redSquiggleProvider, new SpellingProperties(this));
        return true;
    }

    /**
     * Adds the word through the plugin rather than the session, but still holds the session lock
     * so it cannot interleave with checks. It is a no-op before the session is loaded, and a
     * TextAnalyzerException is logged and swallowed.
     */
    public void addToDictionary(String word) {
        if (spellCheckSession == null)
            return;

        synchronized (spellCheckSession) {
            try {
                SpellcheckerPlugin.getDefault().addUserWord(word);
            } catch (TextAnalyzerException e) {
                if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, e.toString());
            }
        }
    }

    /**
     * Adds the word to this session's ignore list; does nothing when there is no session.
     */
    public void ignoreAll(String word) {
        if (spellCheckSession == null)
            return;

        synchronized (spellCheckSession) {
            spellCheckSession.addIgnoreWord(word);
        }
    }

    /**
     * Specific annotation properties used by the spell checker.
     */
    public class SpellingProperties {
        /**
         * Filled on the first successful lookup and then returned as is, so later calls ignore
         * their word argument. A failed or skipped lookup leaves it null, so the next call tries
         * again.
         */
        private String[] suggestions = null;

        /**
         * Ignore and dictionary actions are routed through this provider, while suggestions read
         * the enclosing instance's session directly.
         */
        private final SpellingAnnotationProvider owner;

        public SpellingProperties(SpellingAnnotationProvider owner) {
            this.owner = owner;
        }

        /**
         * Returns an array of spelling suggestions.
         * 
         * @param word The misspelled word
         * @return array of suggestions, or null if none could be retrieved
         */
        public String[] getSuggestions(String word) {
            if (suggestions == null && spellCheckSession != null) {
                try {
                    synchronized (spellCheckSession) {
                        suggestions = spellCheckSession.getSuggestions(word, 5, 1);
                    }
                } catch (Exception e) {
                    if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, e.toString());
                }
            }
            return suggestions;
        }

        public void ignoreAll(String word) {
            owner.ignoreAll(word);
        }

        public void addToDictionary(String word) {
            owner.addToDictionary(word);
        }
    }


    public boolean isChangeOnToken() {
        return true;
    }
}
