/*
 * Displays a message dialog whose message area is a single wrapping label at a 10-point font. The
 * label and its area use the chat-history background colour, and the button bar is white, unless
 * high-contrast mode is active. The white colour and the custom font are created here and disposed
 * through dispose listeners on the button bar and the shell. The initial size fixes the width so
 * that the wrapping label decides the height.
 */
package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog showing its message in a wrapping label on the chat history
 * background colour, with a white button bar.
 */
public class SetTranscriptSavingDialog extends MessageDialog {

	private Color whiteColor;
	private String contentStr;
	/**
	 * Guards the button-bar styling so the white colour is created and attached only once.
	 */
	private boolean isSetBackground = false;
	private Font textFont;
	
	public SetTranscriptSavingDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex){
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		// The message is kept here because `createDialogArea` builds its own label from it.
		this.contentStr = dialogMessage;
	}
	
	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	    super.createButtonsForButtonBar(parent);
        if ((!isSetBackground) && (!SwtUtils.usingHighContrast()))
        {
            // The colour is built by this dialog, so the listener below must dispose of it when
            // the button bar goes away.
            whiteColor = new Color(parent.getDisplay(), 0xff, 0xff, 0xff);
            parent.setBackground(whiteColor);
            parent.addDisposeListener(new DisposeListener(){
                public void widgetDisposed(DisposeEvent e)
                {
                    if (whiteColor != null && !whiteColor.isDisposed())
                    {
                        whiteColor.dispose();
                    }
                }
            });
            isSetBackground = true; //We only need to do this operation once
        }
	}
	
    /**
     * Override to set button bar indent to 10.
     */
    protected Control createButtonBar(Composite parent) {
        Control bar = super.createButtonBar(parent);
        // The extra space above the buttons is added only when the bar is laid out in a grid.
        if (bar.getLayoutData() instanceof GridData) {
            GridData data = (GridData) bar.getLayoutData();
            data.verticalIndent = 10;
        }
        return bar;
    }    
    

    protected Control createDialogArea(Composite parent) {
        
        // Know this uses a GridLayout to make some offset modifications
        if (parent.getLayout() instanceof GridLayout) {
            // Don't want the base parent to have any offsets
            GridLayout layout = (GridLayout) parent.getLayout();
            // Clears the left, right and top margins of the parent grid so that the coloured area
            // reaches the dialog edges.
            layout.marginRight = 0;
            layout.marginLeft = 0;
            layout.marginTop = 0;
        }
        Composite composite = new Composite(parent, SWT.NONE);
        if(!SwtUtils.usingHighContrast()) {
            parent.setBackground(ColorCache.getColor("ENABLE_CHAT_HISTORY_BACKGROUND"));
            composite.setBackground(ColorCache.getColor("ENABLE_CHAT_HISTORY_BACKGROUND"));
        }
        composite.setLayout(new FormLayout());

        // Now that we have this, we set the layoutdata, to the parent, granted it must be a GridData always
        if (parent.getLayout() instanceof GridLayout) {
            // The area fills both directions and spans two columns of the parent grid.
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalSpan = 2;
            composite.setLayoutData(gd);
        }

        Label label = new Label(composite, SWT.WRAP);
        label.setText(contentStr);
        label.setToolTipText(contentStr);
        FormData fd = new FormData();
        // The label sits 1% of the height plus 2 pixels from the top, with 5-pixel insets on both
        // sides.
        fd.top = new FormAttachment(1, 2);
        fd.left = new FormAttachment(0, 5);
        fd.right = new FormAttachment(100, -5);
        label.setLayoutData(fd);
        
        // Set the font to standard size
        FontData[] fontData = label.getFont().getFontData();
        if (null != fontData[0]) {
            // Only the first font entry is resized to 10 points, and a new font is built from it.
            fontData[0].setHeight(10);
            textFont = new Font(Display.getDefault(), fontData[0]);
            label.setFont(textFont);
            // The font belongs to this dialog, so it is disposed when the shell closes.
            this.getShell().addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    if(null != textFont && !textFont.isDisposed()) {
                        textFont.dispose();
                        textFont = null;
                    }
                }
            });
        } 
        
        if(!SwtUtils.usingHighContrast()) {
            label.setBackground(ColorCache.getColor("ENABLE_CHAT_HISTORY_BACKGROUND"));
        }
        
        return composite;
    }  
    
    protected Point getInitialSize() {
        // The 400-pixel width hint lets the wrapping label wrap to that width, and the height
        // follows from its line count.
        return getShell().computeSize(400, SWT.DEFAULT);
     
    }

}
