/*
 * Runs an interactive spell-check dialog over a Text or StyledText control. open takes a snapshot
 * of the control's text, builds the shell once and schedules a background SpellCheckJob. The
 * shared suggestListener receives the misspellings and, on the UI thread, either reports that
 * there are none or starts the walk with gotoNextMisspelling. Each step selects the next word in
 * the control, shows it, and schedules a second job to fetch its suggestions. The buttons replace,
 * skip or add the word and then advance. Entries that are handled are rewritten in place with a
 * null word, and currentDelta carries the total length change so later offsets still match the
 * edited text.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SpellCheckWindow
{
    private Shell window;
    private List suggestions;
    /**
     * Snapshot of the control's text taken by setControl; this is what the full check job scans,
     * so all misspelling offsets refer to it.
     */
    private String original = null;
    private Text misspelled;
    /**
     * Range last selected in the control by gotoNextMisspelling; replaceWord depends on it being
     * current.
     */
    private Point selection;
    private Control textControl;
    /**
     * Set by the job listener and then changed in place: replaceAll and skipSimilar null out the
     * words of handled entries.
     */
    private MisspelledWord[] misspellings = null;
    /**
     * Index of the misspelling now shown, -1 before the first; gotoNextMisspelling increments
     * before reading, so the first entry is 0.
     */
    private int current = -1;
    /**
     * Net characters added minus removed by edits so far, added to snapshot offsets. A word at
     * 10–13 after one earlier 3-to-5-character replacement is selected at 12–15.
     */
    private int currentDelta = 0;

    public SpellCheckWindow( StyledText text )
    {
        textControl = text;
    }

    public SpellCheckWindow( Text text )
    {
        textControl = text;
    }

    private void createShell( Shell parent )
    {
        // Calling open while the dialog is still showing reuses the existing shell.
        if ( window != null && !window.isDisposed() )
        {
            // Window is not null and has not been disposed.  Ignore
            //
            return;
        }

        window = new Shell( parent, SWT.SHELL_TRIM );
        window.setImages( new Image[] {
            ImageCache.getImage( SpellcheckerPlugin.getDefault(), "images/tb_18_checksp_n.png" )
        } );
        window.setText( Messages.spellcheck_on );
        window.addShellListener( new ShellAdapter()
        {

            public void shellClosed( ShellEvent event )
            {
                // The native close is cancelled so that dispose() does the closing and also resets
                // the walk state.
                event.doit = false;
                dispose();
            }

        } );
        window.setLayout( new FormLayout() );
        // The parent's image, if it has one, replaces the spelling icon set above.
        if ( parent.getImage() != null )
        {
            window.setImage( parent.getImage() );
        }

        // Create the misspelled word label
        //
        org.eclipse.swt.widgets.Label misspellingLabel = new org.eclipse.swt.widgets.Label( window, SWT.NONE );
        misspellingLabel.setText( Messages.misspelling );

        // Create misspelled word text
        //
        misspelled = new Text( window, SWT.BORDER | SWT.READ_ONLY );
        misspelled.setBackground( misspelled.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );

        // Create the suggestions label
        //
        org.eclipse.swt.widgets.Label labelSuggest = new org.eclipse.swt.widgets.Label( window, SWT.NONE );
        labelSuggest.setText( Messages.suggestions );

        // Create the suggestions field
        //
        suggestions = new List( window, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY );
        suggestions.setBackground( suggestions.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
        suggestions.addMouseListener( new MouseAdapter()
        {

            public void mouseDoubleClick( MouseEvent event )
            {
                // A double-click acts like Replace; with nothing selected it only advances, like
                // Ignore.
                if ( suggestions.getSelectionCount() > 0 )
                    replaceWord( suggestions.getSelection()[0] );
                gotoNextMisspelling();
            }

        } );

        // Create the replace box
        //

        Composite buttons = new Composite( window, SWT.NONE );
        buttons.setLayout( new GridLayout() );
        Button replace = new Button( buttons, SWT.NONE );
        replace.setText( Messages.replaceWord );
        replace.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent event )
            {
                if ( suggestions.getSelectionCount() > 0 )
                    replaceWord( suggestions.getSelection()[0] );
                gotoNextMisspelling();
            }

        } );
        GridData gd1 = new GridData( GridData.FILL_HORIZONTAL );
        replace.setLayoutData( gd1 );

        Button replaceAll = new Button( buttons, SWT.NONE );
        replaceAll.setText( Messages.replaceAll );
        replaceAll.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent event )
            {
                // The current entry's word becomes null here; gotoNextMisspelling moves past it
                // before it reads any entry.
                if ( suggestions.getSelectionCount() > 0 )
                    replaceAll( suggestions.getSelection()[0] );
                gotoNextMisspelling();
            }

        } );
        gd1 = new GridData( GridData.FILL_HORIZONTAL );
        replaceAll.setLayoutData( gd1 );

        Button skip = new Button( buttons, SWT.NONE );
        skip.setText( Messages.ignore );
        skip.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent event )
            {
                gotoNextMisspelling();
            }

        } );
        gd1 = new GridData( GridData.FILL_HORIZONTAL );
        skip.setLayoutData( gd1 );

        Button skipAll = new Button( buttons, SWT.NONE );
        skipAll.setText( Messages.ignoreAll );
        skipAll.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent event )
            {
                // Each later entry with the same word is marked, so the walk skips them without
                // selecting them.
                skipSimilar();
                gotoNextMisspelling();
            }

        } );
        gd1 = new GridData( GridData.FILL_HORIZONTAL );
        skipAll.setLayoutData( gd1 );

        Button addToDictionary = new Button( buttons, SWT.NONE );
        addToDictionary.setText( Messages.addToDictionary );
        addToDictionary.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent event )
            {
                // Each occurrence is marked as handled before the walk moves on.
                addToDictionary();
                gotoNextMisspelling();
            }

        } );
        gd1 = new GridData( GridData.FILL_HORIZONTAL );
        addToDictionary.setLayoutData( gd1 );

        Label sep = new Label( window, SWT.SEPARATOR | SWT.HORIZONTAL );

        Composite row = new Composite( window, SWT.NONE );
        row.setLayout( new RowLayout() );

        Button ok = new Button( row, SWT.NONE );
        ok.setText( IDialogConstants.OK_LABEL );
        ok.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent event )
            {
                // OK and Cancel both just close the window through dispose.
                dispose();
            }

        } );

        Button cancel = new Button( row, SWT.NONE );
        cancel.setText( IDialogConstants.CANCEL_LABEL );
        cancel.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent event )
            {
                dispose();
            }

        } );

        // now lay them all out

        FormData fd = null;

        // The label and read-only text sit at the top, the OK/Cancel row at the bottom right with
        // the separator above it, the button column on the right under the text, and the
        // suggestion list fills the space between.
        fd = new FormData();
        fd.top = new FormAttachment( 0, 5 );
        fd.left = new FormAttachment( 0, 5 );
        misspellingLabel.setLayoutData( fd );

        fd = new FormData();
        fd.top = new FormAttachment( 0, 5 );
        fd.left = new FormAttachment( misspellingLabel, 5 );
        fd.right = new FormAttachment( 100, -5 );
        misspelled.setLayoutData( fd );

        fd = new FormData();
        fd.bottom = new FormAttachment( 100, -5 );
        fd.right = new FormAttachment( 100, -5 );
        row.setLayoutData( fd );

        fd = new FormData();
        fd.bottom = new FormAttachment( row, -3 );
        fd.left = new FormAttachment( 0, 5 );
        fd.right = new FormAttachment( 100, -5 );
        sep.setLayoutData( fd );

        fd = new FormData();
        fd.top = new FormAttachment( misspelled, 5 );
        fd.right = new FormAttachment( 100, -5 );
        buttons.setLayoutData( fd );

        fd = new FormData();
        fd.top = new FormAttachment( misspellingLabel, 10 );
        fd.left = new FormAttachment( misspellingLabel, 0, SWT.LEFT );
        labelSuggest.setLayoutData( fd );

        fd = new FormData();
        fd.top = new FormAttachment( misspelled, 5 );
        fd.bottom = new FormAttachment( sep, -5 );
        fd.left = new FormAttachment( labelSuggest, 5 );
        fd.right = new FormAttachment( buttons, -5 );
        suggestions.setLayoutData( fd );

        window.pack();

        // Under high contrast the size is 300x200 scaled by the font scale offset; otherwise it is
        // a fixed 400x300.
        if ( SwtUtils.usingHighContrast() )
        {
            window.setSize( (int) ( 300 * SwtUtils.getFontScaleOffset() ),
                    (int) ( 200 * SwtUtils.getFontScaleOffset() ) );
        }
        else
        {
            window.setSize( 400, 300 );
        }
    }

    /**
     * For a control that is neither StyledText nor Text, original keeps its earlier value.
     */
    protected void setControl( Control text )
    {
        textControl = text;

        // Get the contents.
        if ( textControl instanceof StyledText )
        {
            original = ( (StyledText) textControl ).getText();
        }
        else if ( textControl instanceof Text )
        {
            original = ( (Text) textControl ).getText();
        }
    }

    /**
     * setControl must come first because createShell needs the control's shell, and the window is
     * opened before the job is scheduled so the listener finds a live window.
     */
    public void open()
    {
        setControl( textControl );
        createShell( textControl.getShell() );
        window.open();

        SpellCheckJob spellCheck = new SpellCheckJob( original );
        spellCheck.addJobChangeListener( suggestListener );
        spellCheck.schedule();

    }

    int charIndex = 0;

    /**
     * This does nothing until the check result has arrived, and closes the dialog after the last
     * entry.
     */
    private void gotoNextMisspelling()
    {
        if ( misspellings != null )
        {
            current++;

            if ( current >= misspellings.length )
            {
                dispose();
                return;
            }

            MisspelledWord word = misspellings[current];

            // skipSimilar leaves a begin index of 0, so skipped entries shift nothing; the
            // recursion runs until it reaches a live entry or the end.
            if ( word.getWord() == null )
            {
                // Already handled; its begin index holds the length change of the replacement
                currentDelta += word.getBeginIndex();
                gotoNextMisspelling();
            }
            else
            {
                // Snapshot offsets plus the accumulated delta, for example 10–13 with a delta of 2
                // becomes 12–15.
                selection = new Point( word.getBeginIndex() + currentDelta, word.getEndIndex() + currentDelta );

                // Select the the next misspelled Word
                //
                if ( textControl instanceof StyledText )
                {
                    ( (StyledText) textControl ).setSelection( selection );
                }
                else if ( textControl instanceof Text )
                {
                    ( (Text) textControl ).setSelection( selection );
                }
                misspelled.setText( word.getWord() );
                // The list is filled later by suggestListener on the UI thread.
                SpellCheckJob getSuggest = new SpellCheckJob( word.getWord(), true );
                getSuggest.addJobChangeListener( suggestListener );
                getSuggest.schedule();

            }
        }

    }

    /**
     * insert replaces the range selected in gotoNextMisspelling. Replacing 12–15 (3 chars) with a
     * 5-char word adds 2 to currentDelta.
     */
    private void replaceWord( String replacement )
    {
        int length = selection.y - selection.x;

        currentDelta += replacement.length() - length;

        if ( textControl instanceof StyledText )
        {
            ( (StyledText) textControl ).insert( replacement );
        }
        else if ( textControl instanceof Text )
        {
            ( (Text) textControl ).insert( replacement );
        }
    }

    /**
     * Replaces the current word and every later entry with the same word. The local delta grows
     * after each replacement, so with a 3-to-5-char change the entries at 0–3 and 10–13 are edited
     * at 0–3 and then 12–15.
     */
    private void replaceAll( String replacement )
    {
        String currentWord = misspellings[current].getWord();

        int delta = currentDelta;
        for ( int i = current; i < misspellings.length; i++ )
        {
            if ( currentWord.equals( misspellings[i].getWord() ) )
            {
                Point currSelection = new Point( misspellings[i].getBeginIndex() + delta, misspellings[i]
                        .getEndIndex()
                        + delta );
                int length = currSelection.y - currSelection.x;

                // StyledText can replace a range directly; Text needs a selection followed by
                // insert.
                if ( textControl instanceof StyledText )
                {
                    ( (StyledText) textControl ).replaceTextRange( currSelection.x, length, replacement );
                }
                else
                {
                    ( (Text) textControl ).setSelection( currSelection );
                    ( (Text) textControl ).insert( replacement );
                }
                int diff = replacement.length() - length;

                // The entry now only marks its length change, which gotoNextMisspelling adds to
                // currentDelta when it passes the entry.
                misspellings[i].setWord( null );
                misspellings[i].setBeginIndex( diff );
                misspellings[i].setEndIndex( diff );

                delta += diff;

                // The walk never reads the current entry again, so its change is added to
                // currentDelta right away.
                if ( current == i )
                {
                    currentDelta += diff;
                }
            }
        }
    }

    /**
     * Marks the current entry and every later entry with the same word as handled with zero shift;
     * the text is left unchanged.
     */
    private void skipSimilar()
    {
        String currentWord = misspellings[current].getWord();

        for ( int i = current; i < misspellings.length; i++ )
        {
            if ( currentWord.equals( misspellings[i].getWord() ) )
            {
                misspellings[i].setWord( null );
                misspellings[i].setBeginIndex( 0 );
                misspellings[i].setEndIndex( 0 );
            }
        }
    }

    /**
     * The word is replaced with itself, which gives a diff of 0 and leaves the text the same but
     * marks every occurrence as handled.
     */
    private void addToDictionary()
    {
        String currentWord = misspellings[current].getWord();

        // mark all similar words as replaced
        replaceAll( currentWord );

        // add the entry to the dictionary
        try
        {
            SpellcheckerPlugin.getDefault().addUserWord( currentWord );
        }
        catch ( TextAnalyzerException e )
        {
            // ignored
        }
    }

    /**
     * One listener serves both job kinds and uses isCheckingSuggestions to tell them apart.
     */
    private final IJobChangeListener suggestListener = new JobChangeAdapter()
    {
        @Override
        public void done( IJobChangeEvent event )
        {
            if ( event.getJob() instanceof SpellCheckJob )
            {
                SpellCheckJob job = (SpellCheckJob) event.getJob();

                if ( job.isCheckingSuggestions() )
                {
                    final String[] suggest = job.getSuggestions();

                    if ( suggest != null )
                    {
                        // Job completion is not on the UI thread, so widget updates are posted to
                        // the display, and they are dropped if the dialog has closed by then.
                        Display.getDefault().asyncExec( new Runnable()
                        {
                            
                            public void run()
                            {
                                if ( window == null || window.isDisposed() )
                                    return;
                                suggestions.setItems( suggest );
                                // The first suggestion is preselected so Replace works without a
                                // click.
                                suggestions.setSelection( 0 );
                            }
                        } );
                    }
                }
                else
                {

                    // The field is set here so the posted runnable and later steps read the same
                    // array.
                    misspellings = job.getMisspellings();

                    Display.getDefault().asyncExec( new Runnable()
                    {
                        public void run()
                        {
                            if ( window == null || window.isDisposed() )
                                return;
                            // A check with nothing found shows a notice and closes the dialog.
                            if ( misspellings == null || misspellings.length == 0 )
                            {
                                MessageDialog.openInformation( window, Messages.noErrorsTitle, Messages.noErrorsMessage );
                                dispose();
                            }
                            else gotoNextMisspelling();
                        }
                    } ); 

                }   
                
            }
        }
    };

    /**
     * Disposes the shell, returns focus to the text, and resets the walk state so the next open
     * starts from a fresh snapshot.
     */
    private void dispose()
    {
        window.dispose();
        textControl.setFocus();

        window = null;
        misspellings = null;
        original = null;
        current = -1;
        currentDelta = 0;
    }

}
