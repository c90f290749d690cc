/*
 * Builds a plain modal SWT shell asking whether to end a meeting, with a message, a checkbox to
 * clear all meeting content and one push button per label supplied. open centers the shell on its
 * parent and runs its own event loop until the shell is disposed, then returns the result left by
 * the button handlers. Each button stores its index before closing the shell, or stores
 * toClearContent when the first button is pressed with the checkbox ticked, so callers branch on
 * the returned number.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EndMeetingDialog {

    private Shell shell = null;

    public Shell getShell() {
        return shell;
    }
    
    /**
     * Returned from open when the shell is closed without pressing a button, for example through
     * the title bar close box.
     */
    int result = 1;
    /**
     * Code returned instead of 0 when the first button is pressed while isClearContent is true.
     */
    int toClearContent = 2;
    boolean isClearContent = false;
    private Font boldFont = null;
    private String endMeetingMsg;
    String[] buttonlabels;
    
    public EndMeetingDialog(Shell parentShell, String title, String endMeetingMsg,String[] endBtnTitles) {
        this.endMeetingMsg = endMeetingMsg;
        this.buttonlabels = endBtnTitles;
        
        shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL );
        shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
        final GridLayout mainLayout = new GridLayout();
        mainLayout.marginWidth = 10;
        mainLayout.marginHeight = 5;
        shell.setLayout(mainLayout);
        
        // On Mac, outside high-contrast mode, sets the shell's current background explicitly;
        // createUI then forces children to inherit it.
        if (!Display.getDefault().getHighContrast() && OSUtils.isMac() ) {
            shell.setBackground( shell.getBackground());
        }

        // Registered before the font is created; the listener reads boldFont at dispose time, so
        // the font made below is released with the shell.
        shell.addDisposeListener( new DisposeListener () {
            public void widgetDisposed( DisposeEvent e ) {
                Font f = boldFont;
                if ( f != null ) {
                    f.dispose();
                }
            }   
        });  
        
        FontData boldFontData = Display.getDefault().getSystemFont().getFontData()[0];
        boldFontData.setStyle(SWT.BOLD);
        boldFont = new Font(Display.getDefault(), boldFontData);

        createUI();
        
        shell.setText(title);
        
    }
    
    /**
     * Opens and waits for user interaction 
     * @return result - the index of the pressed button, toClearContent when the first button
     *         was pressed with clearing content selected, or 1 if no button was pressed
     */
    public int open() {
        
        final Display display = shell.getDisplay();
        shell.setMinimumSize( shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        shell.pack();
        
        Shell shellMain = ((Shell) (shell.getParent()));
        Rectangle r = shellMain.getBounds();
        Rectangle r2 = shell.getBounds();

        // Centers over the parent shell: a parent at x 100 and 800 wide with a 400-wide dialog
        // gives x = 100 + (800 - 400) / 2 = 300.
        int x = r.x + (r.width-r2.width)/2;
        int y =  r.y + (r.height-r2.height)/2;

        shell.setLocation(x, y);
        
        shell.open();
        // Blocks the caller while still dispatching UI events; the loop ends once a button handler
        // or the window manager disposes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }
    
    private void createUI() {

        // Children inherit the shell background
        shell.setBackgroundMode(SWT.INHERIT_FORCE);

        Shell shellMain = ((Shell) (shell.getParent()));
        Rectangle r = shellMain.getBounds();
        Label m = new Label(shell, SWT.WRAP);
        m.setText(endMeetingMsg);
        
        GridData gridFormData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
        gridFormData.horizontalIndent = 10;
        gridFormData.verticalIndent = 5;
        // Wraps the message at 60 percent of the parent's width, for example 600 pixels for a
        // 1000-pixel-wide parent.
        gridFormData.widthHint = (int) (r.width * 0.6);
        m.setLayoutData(gridFormData);
        
        Button clearContentBtn = new Button(shell, SWT.CHECK | SWT.WRAP);
        clearContentBtn.setText(Messages.clearAllMeetingContent);
        clearContentBtn.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean shouldClearContent = ((Button)e.widget).getSelection();
                isClearContent = shouldClearContent;
                
            }
        });
        
        GridData gridClearContentData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
        gridClearContentData.horizontalIndent = 10;
        gridClearContentData.verticalIndent = 10;
        clearContentBtn.setLayoutData(gridClearContentData);
        
        Composite buttonComposite = new Composite( shell, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        gridData.verticalAlignment = SWT.BOTTOM;
        gridData.verticalIndent = 15;
        buttonComposite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout();
        // One column per button plus a leading filler; with two labels that makes three columns,
        // and the filler grabs the spare width, pushing the buttons to the right.
        gridLayout.numColumns = buttonlabels.length+1; //the extra for one more composite 
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        buttonComposite.setLayout( gridLayout );
        
        createButtons(buttonComposite);
    }    

    /*
     * Fill and add the buttons to the dialog
     */
    private void createButtons( Composite buttonComposite ) {
        
        // Filler composite that takes the first column and sets a 40-pixel row height.
        Composite borderComposite = new Composite( buttonComposite, SWT.NONE);
        GridData g = new GridData(SWT.FILL, SWT.FILL, true, true);
        g.heightHint = 40;
        borderComposite.setLayoutData( g);

        for (int i = 0; i < buttonlabels.length; i++) {
            Button button = new Button( buttonComposite, SWT.PUSH);
            button.setText(buttonlabels[i]);
            // Each button's handler gets its array index, which becomes the result.
            button.addSelectionListener(new ButtonSelectionAdapter(i));
            button.setLayoutData( new GridData(SWT.CENTER, SWT.TOP, false, false));
        }
        
    }

    private void setResult(int actionId) {
        result = actionId;
    }
    
    private class ButtonSelectionAdapter extends SelectionAdapter {

        private int buttonId = SWT.NONE;
        
        public ButtonSelectionAdapter(int btnId) {
            buttonId = btnId;
        }
        
        public void widgetSelected(SelectionEvent e) {
            // Only button 0 is affected by the checkbox; any other button returns its own index.
            if (buttonId == 0 && isClearContent ) {
                setResult(toClearContent);
            } else {
                setResult(buttonId);
            }
            closeShell();
        }
        
    }
    
    private void closeShell() {
        shell.close();
    }

}
