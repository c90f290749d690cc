/*
 * Modal dialog that lets the user pick a broadcast application type and a subscribed community
 * from two read-only combos, each starting with an "All" entry that is selected by default. On OK,
 * okPressed turns each chosen display name back into that object's queue identifier, or into
 * UserBroadcastNotifyPrefs.ALLTYPE for "All". getApplication and getCommunity hold those values
 * only after the dialog has closed with OK. A 30-pixel title pane across the top is custom-painted
 * with a dark gradient and the title text.
 */
package com.ibm.collaboration.realtime.bcs.ext80.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.ext80.strings.Messages;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.util.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SelectTypeDialog extends Dialog {
    /**
     * Results set by okPressed; they stay null if the dialog is cancelled.
     */
    private String app;
    private String comm;
    
    private Combo appCombo;
    private Combo commCombo;
    private String wizardTitle;
    private String message;
    private String okButtonText;
    /**
     * Created at the start of each paint and disposed at its end.
     */
    private Font titleFont;
    
    private Font messageFont;
    /**
     * The constructor
     * @param window
     */
    public SelectTypeDialog(Shell window) {
        super(window);
    }
    
    /**
     * Sets the window caption and the title that paint draws; JFace calls this before the dialog
     * area is created.
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.productName);
        wizardTitle = Messages.selectEventTypeDialog;
    }
    
    /**
     * Creates the dialog's contents
     * @param parent
     * @return Control
     */
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // Two columns with no margins, so the title pane, which spans both columns, reaches the
        // dialog's edges.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        container.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        
        Composite titlePane = new Composite(container, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        // The 30-pixel height hint matches the 30-pixel gradient that paint fills.
        gd.heightHint = 30;
        gd.horizontalSpan = 2;
        titlePane.setLayoutData(gd);
        
        Composite body = new Composite(container, SWT.NONE);
        layout = new GridLayout(1, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        body.setLayout(layout);
        body.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        
        Label messageLabel = new Label(body, SWT.WRAP);
        messageLabel.setText(Messages.selectEventTypeMessage);
        messageLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
        messageLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        Label appLabel = new Label(body, SWT.NONE);
        appLabel.setText(Messages.broadcastType);
        appLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        appCombo = new Combo(body, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        // "All" is added first and then chosen with setText, so an untouched combo gives ALLTYPE
        // on OK.
        appCombo.add(Messages.All);
        for(Iterator it=BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); it.hasNext();) {
            Application appObj = (Application)it.next();
            appCombo.add(appObj.getDisplayName());
        }
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 300;
        appCombo.setLayoutData(gd);
        appCombo.setText(Messages.All);
        
        Label commLabel = new Label(body, SWT.NONE);
        commLabel.setText(Messages.communityColon);
        commLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        commCombo = new Combo(body, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        commCombo.add(Messages.All);
        
        List l = new ArrayList();
        for(Iterator it=BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().iterator(); it.hasNext();) {
            Object obj = it.next();
            // Only Community objects are listed; the rest are skipped before sorting by the
            // communities' natural order.
            if (!(obj instanceof Community)) continue;
            l.add((Community)obj);
        }
        Collections.sort(l);
        for(Iterator it=l.iterator(); it.hasNext();) {
            Community commObj = (Community)it.next();
            commCombo.add(commObj.getDisplayName());
        }
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 300;
        commCombo.setLayoutData(gd);
        commCombo.setText(Messages.All);
        
        // The title pane has no child controls; everything shown in it comes from paint.
        titlePane.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                paint(e);
            }});
        return container;
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        // OK uses the save label and is the default button, so Enter confirms the choice.
        createButton(parent, IDialogConstants.OK_ID, Messages.saveButton, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    /**
     * Reads both combos before the dialog closes and its widgets are disposed. Each display name
     * is matched against the current lists; on a match it is replaced by that object's queue
     * identifier. The "All" check runs afterwards, so it applies only when no real entry matched.
     */
    protected void okPressed() {
        app = appCombo.getText();
        for(Iterator it=BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); it.hasNext();) {
            Application appObj = (Application)it.next();
            if (app.equals(appObj.getDisplayName())) {
                app = appObj.getIctQueue();
                break;
            }
        }
        if (app.equals(Messages.All)) app = UserBroadcastNotifyPrefs.ALLTYPE;
        
        comm = commCombo.getText();
        // Unlike createDialogArea, this loop casts every entry to Community without a type check.
        for(Iterator it=BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().iterator(); it.hasNext();) {
            Community commObj = (Community)it.next();
            if (comm.equals(commObj.getDisplayName())) {
                comm = commObj.getIctQueue();
                break;
            }
        }
        if (comm.equals(Messages.All)) comm = UserBroadcastNotifyPrefs.ALLTYPE;
        
        // The base method sets the OK return code and closes the dialog, which the caller's open()
        // then returns.
        super.okPressed();
    }
    
    public String getApplication() {
        return app;
    }
    
    public String getCommunity() {
        return comm;
    }
    
    /**
     * Fills a vertical gradient from RGB (70,70,70) at the top to (17,17,17) at y=30 across the
     * pane's width, then draws the title in white 13-point bold Arial at (10,6).
     */
    public void paint(PaintEvent e) {
        Composite titleBar = (Composite)e.getSource();
        Rectangle clientRect = titleBar.getClientArea();
        
        int margin = 10;
        int y = 6;
        int yTitle = 30;
        int xTitle = 10;
        int yTitleMsg = 6;
        
        FontData fontData = new FontData("Arial", 13, SWT.BOLD);
        titleFont = new Font(Display.getDefault(), fontData);
        
        // Create graphics objects for painting the title area
        Color previousForeground = e.gc.getForeground();
        Color previousBackground = e.gc.getBackground();
        Color gradientTop = new Color(Display.getCurrent(),70, 70, 70);
        Color gradientBottom = new Color(Display.getCurrent(),17, 17, 17);
        e.gc.setForeground(gradientTop);
        e.gc.setBackground(gradientBottom);
        
        // Paint the title area
        e.gc.fillGradientRectangle(0,0,clientRect.width,yTitle,true);
        
        // Restore the previous colors
        e.gc.setForeground(previousForeground);
        // The previous colours are restored and the two gradient colours disposed as soon as the
        // fill is done, so nothing leaks from repeated paints.
        e.gc.setBackground(previousBackground);
        gradientTop.dispose();
        gradientBottom.dispose();
        
        // Draw title
        e.gc.setFont(titleFont);
        e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        e.gc.drawString(wizardTitle, xTitle, yTitleMsg, true);        
        e.gc.setForeground(previousForeground);
        
        // Switches the gc back to the pane's font before disposing titleFont, so the gc is not
        // left holding a disposed font.
        e.gc.setFont(titleBar.getFont());
        titleFont.dispose();
    }
    
}
