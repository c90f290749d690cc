/*
 * Builds and shows an SWT dialog that thanks the user for an answer and asks them to rate it on a
 * five-entry scale. The constructor only stores the request id, responder and request text. open()
 * lays out the message, the rating combo and the OK and Cancel buttons. OK turns the selected
 * entry into a 1-based rating and passes it to sendRatingToSkillTap(), which sends it on a worker
 * thread through the application's proxy. Cancel only closes the dialog, so nothing is sent.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

import com.ibm.collaboration.realtime.bcs.application.skilltap.strings.Messages;

import java.text.MessageFormat;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SkillTapRatingWindow
{
	private SkillTapApplication application = null;
	
	Shell rShell = null;

	Composite page1= null;
	
	Combo ratingCombo = null;
	
	int reqID = 0;
	
	int rating = 0;
	String responder = null;
	String request = null;
	
	public SkillTapRatingWindow(SkillTapApplication application, int reqID, String responder, String request)
	{
		this.reqID = reqID;
		this.responder = responder;
		this.request = request;
		this.application = application;
	}
	
	public void open()
	{
		rShell = new Shell(Display.getDefault(), SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MIN | Window.getDefaultOrientation());

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		rShell.setLayout(layout);
		rShell.setText(application.getAlias() + Messages.SkillTapPlugIn_398); //$NON-NLS-1$
		rShell.setImage(application.getImageIcon());

		Composite tabsComp = new Composite(rShell, SWT.NONE);
		GridLayout gl_tabsComp = new GridLayout();
		gl_tabsComp.numColumns = 1;
		tabsComp.setLayout(gl_tabsComp);
		GridData gd_tabsComp = new GridData();
		gd_tabsComp.grabExcessHorizontalSpace = true;
		gd_tabsComp.grabExcessVerticalSpace = true;
		gd_tabsComp.horizontalAlignment = GridData.FILL;
		gd_tabsComp.verticalAlignment = GridData.FILL;
		tabsComp.setLayoutData(gd_tabsComp);
		
		Label explainLabel = new Label(tabsComp, SWT.WRAP);
		// The request text is trimmed here, so the constructor must be given a non-null request or
		// opening the dialog throws a NullPointerException.
		explainLabel.setText(MessageFormat.format(Messages.thank_you_for_using, application.getAlias(), responder, request.trim()));
		GridData gd_up = new GridData();
		gd_up.grabExcessHorizontalSpace = true;
		gd_up.grabExcessVerticalSpace = true;
		gd_up.horizontalAlignment = GridData.FILL;
		gd_up.verticalAlignment = GridData.FILL;
		// The width hint keeps the wrapping label at about 300 pixels, so a long thank-you message
		// wraps instead of stretching the dialog across the screen.
		gd_up.widthHint = 300;
		explainLabel.setLayoutData(gd_up);

		Label extraLabel = new Label(tabsComp, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gd_extra = new GridData();
		gd_extra.grabExcessHorizontalSpace = true;
		gd_extra.horizontalAlignment = GridData.FILL;
		extraLabel.setLayoutData(gd_extra);
		
		ratingCombo = new Combo(tabsComp, SWT.READ_ONLY);
		ratingCombo.add(Messages.SkillTapPlugIn_405); //$NON-NLS-1$
		ratingCombo.add(Messages.SkillTapPlugIn_406); //$NON-NLS-1$
		ratingCombo.add(Messages.SkillTapPlugIn_407); //$NON-NLS-1$
		ratingCombo.add(Messages.SkillTapPlugIn_408); //$NON-NLS-1$
		ratingCombo.add(Messages.SkillTapPlugIn_409); //$NON-NLS-1$
		// The combo starts on the middle entry (index 2) of the five, so pressing OK without
		// changing it sends a rating of 3.
		ratingCombo.setText(ratingCombo.getItem(2));
		
		GridData gd_ratingscombo = new GridData();
		gd_ratingscombo.horizontalAlignment = GridData.CENTER;
		ratingCombo.setLayoutData(gd_ratingscombo);

		Label hr1Label = new Label(tabsComp, SWT.HORIZONTAL|SWT.SEPARATOR);
		GridData gd_hr1 = new GridData();
		gd_hr1.grabExcessHorizontalSpace = true;
		gd_hr1.horizontalAlignment = GridData.FILL;
		hr1Label.setLayoutData(gd_hr1);

		Composite butComp = new Composite(tabsComp, SWT.NONE);
		butComp.setLayout(new RowLayout());
		GridData gd_buttoncomp = new GridData();
		gd_buttoncomp.grabExcessHorizontalSpace = true;
		gd_buttoncomp.horizontalAlignment = GridData.END;
		butComp.setLayoutData(gd_buttoncomp);

		Button okButton = new Button(butComp, SWT.PUSH | SWT.FLAT );
		okButton.setText(Messages.SkillTapPlugIn_410); //$NON-NLS-1$
		okButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The zero-based selection index is shifted to a rating from 1 to 5; for example,
				// choosing the fourth entry (index 3) gives a rating of 4. The rating is stored in
				// the field before the worker thread starts, so that thread reads this value.
				rating = ratingCombo.getSelectionIndex()+1;
				sendRatingToSkillTap();
				// The shell is disposed only after the send has been started, and the field is
				// cleared so this window no longer points at a disposed shell.
				rShell.dispose();
				rShell = null;
			}
		});

		Button cancelButton = new Button(butComp, SWT.PUSH | SWT.FLAT );
		cancelButton.setText(Messages.SkillTapPlugIn_411); //$NON-NLS-1$
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				rShell.dispose();
				rShell = null;
			}
		});

		rShell.pack();
		
		// Centers the packed dialog on the screen size reported by the application; for example, a
		// 1920-pixel-wide screen and a 400-pixel-wide dialog give x = (1920 - 400) / 2 = 760.
		rShell.setLocation((application.getScreenWidth()-rShell.getBounds().width)/2, (application.getScreenHeight()-rShell.getBounds().height)/2);
		rShell.open();
	}
	
	public void sendRatingToSkillTap() {
		// The proxy call runs on its own thread so the UI thread, which closes the dialog right
		// after this call, is not held up by the remote update. Any exception is only printed, so
		// a failed update is lost without telling the user.
		new Thread() {
			public void run() {
				try {
					application.getProxy().updatePendingRating(reqID,responder, rating);
				} catch (Exception ex1) {
					ex1.printStackTrace();
					return;
				}
			}
		}.start();
	} 
}
