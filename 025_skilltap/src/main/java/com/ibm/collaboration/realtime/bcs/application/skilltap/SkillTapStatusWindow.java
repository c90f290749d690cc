/*
 * Builds and drives a SWT window that shows one incoming skill request (requester business card,
 * community, question and current status) and, once the user chooses to respond, a checklist of
 * the steps for setting up that response. The constructor links itself into the request through
 * req.statusWindow, builds the shell and starts application.checkStatus right away; open() then
 * shows the shell and, in auto-respond mode, starts the response checks immediately. Each set...
 * method marks one checklist row with a green check or red X and, on success, enables the next
 * row, so the rows expect to be driven in order: responders, Sametime, resolve, online, opening.
 * Every setter does nothing once the shell is null or disposed, and setOpened(true) closes the
 * window.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

import com.ibm.collaboration.realtime.bcs.application.skilltap.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;

import java.text.MessageFormat;
import java.util.logging.Logger;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("nls")
class SkillTapStatusWindow {

	private static Logger logger = Logger.getLogger(SkillTapStatusWindow.class
			.getName());

	/**
	 * Owning application: it supplies the images, screen size and alias, and it carries out the
	 * status check, watch, FAQ, free-jam and chat-session actions triggered from this window.
	 */
	private SkillTapApplication application;

	// open a new shell
	Shell statusShell = null;
	Composite statusComp = null;
	/**
	 * Read-only status field; it is handed to application.checkStatus together with the refresh
	 * button, both at construction and on every refresh click.
	 */
	Text statusLabel = null;
	/**
	 * The request shown here; the constructor sets req.statusWindow to this window, so the request
	 * keeps a reference back to it.
	 */
	SkillTapRequest req = null;


	// request layout
	Composite group = null;

	// check status layout
	Label numberCheckLabel = null;
	/**
	 * These row widgets stay null until showResponseChecks builds them, and the set... methods
	 * below use them without a null check, so those methods must only be called after the
	 * checklist has been shown.
	 */
	Label numberCheck = null;
	Label sametimeCheckLabel = null;
	Label sametimeCheck = null;
	Button resolveCheckSkip = null;
	Label resolveCheckLabel = null;
	Label resolveCheck = null;
	Label onlineCheckLabel = null;
	Label onlineCheck = null;
	Button onlineCheckSkip = null;
	Label openingCheckLabel = null;
	Label openingCheck = null;

	SashForm sf = null;
	int c = 0;
	/**
	 * When true, no response buttons are built, and open() starts the response checks right away
	 * instead of waiting for a button click.
	 */
	boolean autoRespond = false;

	/**
	 * Supplies the display name used in the title, the business card and several checklist labels;
	 * the constructor calls getDisplayName on it, so it must not be null.
	 */
	LiveName resolvedPerson;

	/**
	 * Builds the complete request panel and starts the first status check, but does not show the
	 * shell; the caller must call open() afterwards.
	 */
	public SkillTapStatusWindow(SkillTapApplication application,
			SkillTapRequest req, boolean bAutoRespond, LiveName liveName) {
		this.resolvedPerson = liveName;
		this.application = application;
		this.req = req;
		this.req.statusWindow = this;
		this.autoRespond = bAutoRespond;
		// A plain top-level shell on the default display (closable, minimizable, resizable), so it
		// does not block other windows.
		statusShell = new Shell(Display.getDefault(), SWT.CLOSE | SWT.MIN
				| SWT.TITLE | SWT.RESIZE | Window.getDefaultOrientation());
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		statusShell.setLayout(layout);
		statusShell.setText(NLS.bind(Messages.request_skilltap_from, req.channel, resolvedPerson.getDisplayName()));
		statusShell.setImages(new Image[] {SkillTapActivator.getDefault().getImageIcon16(), SkillTapActivator.getDefault().getImageIcon32()});
		// make sure the images are deleted as the window is closed
		statusShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				// Runs whenever the shell is disposed, whether through the buttons, setOpened or
				// the window's own close box, so the images are released on every close path.
				application.destroyImages();
			}
		});

		// add the group of controls, which hold the request
		group = new Composite(statusShell, 32);
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 2;
		layout1.marginHeight = 10;
		layout1.marginWidth = 10;
		group.setLayout(layout1);
		GridData gd2 = new GridData();
		gd2.grabExcessHorizontalSpace = true;
		gd2.grabExcessVerticalSpace = true;
		gd2.verticalAlignment = GridData.FILL;
		gd2.horizontalAlignment = GridData.FILL;
		// The request group grabs space in both directions, so the question field, which also
		// grabs both ways, grows when the window is resized.
		group.setLayoutData(gd2);

		// requester (live name)
		Label requesterLabel = new Label(group, SWT.NONE);
		requesterLabel.setLayoutData(new GridData());
		requesterLabel.setText(Messages.request_requester);
		BusinessCard requesterName = null;
		requesterName = new SwtBusinessCardImpl(group, 512);
		requesterName.setLiveName(resolvedPerson);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 25;
		// Layout data can only be set when the card implementation is a Composite; the
		// BusinessCard type itself is not assumed to accept it.
		if (requesterName instanceof Composite) {
			((Composite) requesterName).setLayoutData(gridData);
		}

		// channel / community
		Label channelLabel = new Label(group, SWT.NONE);
		channelLabel.setText(Messages.request_community);
		channelLabel.setLayoutData(new GridData());
		Text channel = new Text(group, SWT.READ_ONLY);
		// A read-only Text with the label's background looks like a label but still lets the user
		// select and copy the community name.
		channel.setBackground(channelLabel.getBackground());
		channel.setText(req.channel);
		GridData gd4 = new GridData();
		gd4.grabExcessHorizontalSpace = true;
		gd4.horizontalAlignment = GridData.FILL;
		channel.setLayoutData(gd4);

		// question
		Label questionLabel = new Label(group, SWT.NONE);
		questionLabel.setText(Messages.SkillTapPlugIn_375);
		GridData gdvw12 = new GridData();
		gdvw12.verticalAlignment = GridData.BEGINNING;
		questionLabel.setLayoutData(gdvw12);
		Text question = new Text(group, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		question.setBackground(questionLabel.getBackground());
		// Leading and trailing whitespace is trimmed so the wrapped question does not start with
		// blank lines.
		question.setText(req.request.trim());
		GridData gdv3 = new GridData();
		gdv3.grabExcessHorizontalSpace = true;
		gdv3.grabExcessVerticalSpace = true;
		gdv3.verticalAlignment = GridData.FILL;
		gdv3.horizontalAlignment = GridData.FILL;
		gdv3.widthHint = 200;
		question.setLayoutData(gdv3);

		// status labels
		Label statusDescription = new Label(group, SWT.NONE);
		statusDescription.setText(Messages.SkillTapPlugIn_258);
		statusDescription.setLayoutData(new GridData());
		statusLabel = new Text(group, SWT.READ_ONLY);
		statusLabel.setBackground(statusDescription.getBackground());
		statusLabel.setText(Messages.SkillTapPlugIn_259);

		// The empty label fills the first column of the two-column grid, so the refresh button
		// lines up under the status value.
		Label temp = new Label(group, SWT.NONE);
		temp.setText("");
		temp.setLayoutData(new GridData());
		Button statusButton = new Button(group, SWT.PUSH);

		statusButton.setText(Messages.SkillTapPlugIn_261);
		statusButton.setToolTipText(Messages.SkillTapPlugIn_262);
		// The label and request are stored on the button, and the listener reads them back from
		// the event source rather than from fields.
		statusButton.setData("label", statusLabel);
		statusButton.setData("request", req);
		statusButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button b = ((Button) e.getSource());
				Text t = (Text) b.getData("label");
				SkillTapRequest r = (SkillTapRequest) ((Button) e.getSource())
						.getData("request");
				// Disabled before the check starts, so repeated clicks cannot launch overlapping
				// checks; the button is passed to checkStatus along with the label.
				b.setEnabled(false);
				application.checkStatus(t, b, r);
			}
		});
		// Starts disabled because a status check is launched immediately on the next line, during
		// construction, before the window is even visible.
		statusButton.setEnabled(false);

		application.checkStatus(statusLabel, statusButton, req);

		/*
		 * Button to indicate that you want to respond.
		 */
		// separator
		Label separator = new org.eclipse.swt.widgets.Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData_1 = new GridData();
		gridData_1.grabExcessHorizontalSpace = true;
		gridData_1.horizontalAlignment = GridData.FILL;
		gridData_1.horizontalSpan = 2;
		separator.setLayoutData(gridData_1);

		Composite sendTocComp = new Composite(group, SWT.NONE);
		sendTocComp.setLayout(new RowLayout());
		GridData gdvw30 = new GridData();
		gdvw30.horizontalAlignment = GridData.END;
		gdvw30.horizontalSpan = 2;
		sendTocComp.setLayoutData(gdvw30);
		// In auto-respond mode this row composite stays empty, and responding starts from open()
		// instead.
		if (!autoRespond) {
			Button sendTocBtn = new Button(sendTocComp, SWT.PUSH);
			sendTocBtn.setText(Messages.SkillTapPlugIn_267);
			sendTocBtn.setToolTipText(MessageFormat.format(Messages.respond_to_this_question_by_starting, application.getAlias()));
			sendTocBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button b = ((Button) e.getSource());
					// The respond button is disabled first so the checklist cannot be appended
					// twice; showResponseChecks must run before checkResponseStatusAndAnswer so
					// the row widgets exist when progress is reported.
					b.setEnabled(false);
					showResponseChecks();
					application.checkResponseStatusAndAnswer(req);
				}
			});

			Button faqBtn = new Button(sendTocComp, SWT.PUSH);
			faqBtn.setText(Messages.SkillTapPlugIn_270);
			faqBtn.setToolTipText(Messages.SkillTapPlugIn_271);
			faqBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button b = ((Button) e.getSource());

					// The button's action depends on its current text: when it equals
					// SkillTapPlugIn_272 the request is watched (or a warning is shown first if
					// showWatchDialog is set); otherwise an FAQ search opens for the request's
					// channel. FAQChecker, started below, receives this button.
					if (b.getText().equals(Messages.SkillTapPlugIn_272)) {
						if (application.showWatchDialog) {
							application.showWatchWarning(statusShell, req);
							// Returning here keeps this window open while the watch warning is
							// shown.
							return;
						} else
							application.watchForResponse(req);
					} else {
						// start FAQ browser
						BCSActionUtil.searchFAQsAction(req.channel);
					}

					// After either action the window is disposed and the field nulled, which makes
					// open() and every setter skip their work.
					statusShell.dispose();
					statusShell = null;
				}
			});

			// this checks whether the answer to the request now exists
			application.new FAQChecker(faqBtn, req.req_id).start();

			Button freeJamBtn = new Button(sendTocComp, SWT.PUSH);
			freeJamBtn.setText(Messages.SkillTapPlugIn_275);
			freeJamBtn.setToolTipText(Messages.SkillTapPlugIn_276);
			freeJamBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Joining the free jam closes this window, which also releases the images
					// through the dispose listener.
					application.joinFreeJam(req);
					statusShell.dispose();
					statusShell = null;
				}
			});

			Button closeBtn = new Button(sendTocComp, SWT.PUSH);
			closeBtn.setText(Messages.SkillTapPlugIn_277);
			closeBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					statusShell.dispose();
					statusShell = null;
				}
			});
		}

		// Packing sizes the shell to its preferred size before centering, so the bounds used below
		// are final.
		statusShell.pack();

		// Centers on the screen: for a 1280x1024 screen and a 400x300 shell, the location is
		// ((1280-400)/2, (1024-300)/2) = (440, 362).
		statusShell.setLocation((application.getScreenWidth() - statusShell
				.getBounds().width) / 2, (application.getScreenHeight() - statusShell
				.getBounds().height) / 2);
	}

	public void open() {
		// The shell is raised and forced active so a new request window appears in front of other
		// applications.
		if (statusShell != null) {
			statusShell.open();
			statusShell.moveAbove(null);
			statusShell.forceFocus();
			statusShell.forceActive();
		}

		if (autoRespond) {
			showResponseChecks();
			application.checkResponseStatusAndAnswer(req);
		}
	}

	// adds the progress checklist shown while a response is being set up
	private void showResponseChecks() {
		// The checklist is appended to the shell below the request group; each call adds another
		// container, so it is meant to run once per window.
		final Composite container = new Composite(statusShell, SWT.NONE);
		final GridLayout statusLayout = new GridLayout();
		statusLayout.numColumns = 1;
		statusLayout.marginHeight = 10;
		statusLayout.marginWidth = 10;
		container.setLayout(statusLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label label = new Label(container, SWT.NONE);
		label.setText(MessageFormat.format(Messages.attempting_response_to_from, resolvedPerson.getDisplayName()));
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Composite chatCheck = new Composite(container, SWT.BORDER);
		chatCheck.setBackground(chatCheck.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		GridLayout chatCheckLayout = new GridLayout();
		// Three columns per row: label, status icon, skip button; rows without a skip button give
		// their icon a horizontal span of 2 to fill the row.
		chatCheckLayout.numColumns = 3;
		chatCheck.setLayout(chatCheckLayout);

		// NOTE: make chatCheck fill the whole width of its parent container
		chatCheck.setLayoutData(new GridData(GridData.FILL_BOTH));


		// tick: number of responders
		numberCheckLabel = new Label(chatCheck, SWT.NONE);
		numberCheckLabel.setText(Messages.SkillTapPlugIn_280);
		numberCheckLabel.setBackground(numberCheckLabel.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		GridData gdv8 = new GridData(GridData.FILL_HORIZONTAL);
		numberCheckLabel.setLayoutData(gdv8);


		numberCheck = new Label(chatCheck, SWT.NONE);
		numberCheck.setImage(application.imageBlankSquare);
		numberCheck.setBackground(numberCheck.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		GridData gdv9 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdv9.widthHint = 18;
		gdv9.horizontalSpan = 2;
		numberCheck.setLayoutData(gdv9);

		// tick: how many responders are available via Sametime
		sametimeCheckLabel = new Label(chatCheck, SWT.NONE);
		sametimeCheckLabel.setText(Messages.SkillTapPlugIn_281);
		sametimeCheckLabel.setBackground(sametimeCheckLabel.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		GridData gdv10 = new GridData(GridData.FILL_HORIZONTAL);
		sametimeCheckLabel.setLayoutData(gdv10);
		// Every row after the first starts disabled and is enabled only when the previous step
		// succeeds.
		sametimeCheckLabel.setEnabled(false);

		sametimeCheck = new Label(chatCheck, SWT.NONE);
		sametimeCheck.setImage(application.imageBlankSquare);
		sametimeCheck.setBackground(sametimeCheck.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		GridData gdv11 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdv11.widthHint = 18;
		gdv11.horizontalSpan = 2;
		sametimeCheck.setLayoutData(gdv11);
		sametimeCheck.setEnabled(false);

		// tick: resolve requester
		resolveCheckLabel = new Label(chatCheck, SWT.NONE);
		String resolveCheckLabelText = Messages.identifying_requester_dots;
		resolveCheckLabel.setText(
				MessageFormat.format(resolveCheckLabelText, resolvedPerson.getDisplayName()));
		resolveCheckLabel.setBackground(resolveCheckLabel.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		GridData gdv12 = new GridData(GridData.FILL_HORIZONTAL);
		resolveCheckLabel.setLayoutData(gdv12);
		resolveCheckLabel.setEnabled(false);

		resolveCheck = new Label(chatCheck, SWT.NONE);
		resolveCheck.setImage(application.imageBlankSquare);
		resolveCheck.setBackground(resolveCheck.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		GridData gdv13 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdv13.widthHint = 18;
		resolveCheck.setLayoutData(gdv13);
		resolveCheck.setEnabled(false);

		resolveCheckSkip = new Button(chatCheck, SWT.FLAT | SWT.PUSH);

		resolveCheckSkip.setText(Messages.SkillTapPlugIn_284);
		GridData gdv16 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		resolveCheckSkip.setLayoutData(gdv16);
		resolveCheckSkip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Skipping identification marks both identification and online as failed (which
				// enables the opening row) and goes straight to the chat session.
				setResolved(false);
				setOnline(false);
				application.setupChatSession(req);
			}
		});
		resolveCheckSkip.setEnabled(false);

		onlineCheckLabel = new Label(chatCheck, SWT.NONE);
		onlineCheckLabel.setText(Messages.SkillTapPlugIn_285);
		onlineCheckLabel.setBackground(onlineCheckLabel.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		GridData gdv14 = new GridData(GridData.FILL_HORIZONTAL);
		onlineCheckLabel.setLayoutData(gdv14);
		onlineCheckLabel.setEnabled(false);

		onlineCheck = new Label(chatCheck, SWT.NONE);
		onlineCheck.setImage(application.imageBlankSquare);
		onlineCheck.setBackground(onlineCheck.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		GridData gdv15 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdv15.widthHint = 18;
		onlineCheck.setLayoutData(gdv15);
		onlineCheck.setEnabled(false);

		onlineCheckSkip = new Button(chatCheck, SWT.FLAT | SWT.PUSH);
		onlineCheckSkip.setText(Messages.SkillTapPlugIn_286);
		GridData gridData3 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		onlineCheckSkip.setLayoutData(gridData3);
		onlineCheckSkip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Skipping the online check marks it as failed, enabling the opening row, and then
				// sets up the chat session.
				setOnline(false);
				application.setupChatSession(req);
			}
		});
		onlineCheckSkip.setEnabled(false);

		openingCheckLabel = new Label(chatCheck, SWT.NONE);
		openingCheckLabel.setText(Messages.SkillTapPlugIn_287);
		openingCheckLabel.setBackground(openingCheckLabel.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		GridData gdv18 = new GridData(GridData.FILL_HORIZONTAL);
		openingCheckLabel.setLayoutData(gdv18);
		openingCheckLabel.setEnabled(false);

		openingCheck = new Label(chatCheck, SWT.NONE);
		openingCheck.setImage(application.imageBlankSquare);
		openingCheck.setBackground(openingCheck.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		GridData gdv19 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdv19.widthHint = 18;
		gdv19.horizontalSpan = 2;
		openingCheck.setLayoutData(gdv19);
		openingCheck.setEnabled(false);

		// Repacking grows the shell to include the checklist; the shell is not re-centered after
		// this.
		statusShell.pack();

	}

	/**
	 * On success the label changes and the Sametime row is enabled; on failure a red X is shown
	 * and no further row is enabled, so the checklist stops here.
	 */
	public void setCheckedResponders(boolean available) {
		if (statusShell != null && !statusShell.isDisposed()) {
			if (available) {
				numberCheckLabel.setText(Messages.SkillTapPlugIn_288);
				numberCheck.setImage(application.imageGreenCheck);

				// enable the next query;
				sametimeCheckLabel.setEnabled(true);
				sametimeCheck.setEnabled(true);

			}
			else {
				numberCheckLabel.setText(Messages.SkillTapPlugIn_289);
				numberCheck.setImage(application.imageRedX);
			}
		}
	}

	/**
	 * Only success is shown; false leaves the blank square and keeps the next row disabled.
	 */
	public void setCheckedSametime(boolean available) {
		if (statusShell != null && !statusShell.isDisposed()) {
			if (available) {
				sametimeCheckLabel.setText(Messages.SkillTapPlugIn_290);
				sametimeCheck.setImage(application.imageGreenCheck);

				// enable the next query;
				resolveCheckLabel.setEnabled(true);
				resolveCheck.setEnabled(true);
				resolveCheckSkip.setEnabled(true);
			}
		}
	}

	/**
	 * Either outcome disables the skip button, but only success enables the online row; failure
	 * ends the chain unless setOnline is also called, as the skip button does.
	 */
	public void setResolved(boolean resolved) {
		if (statusShell != null && !statusShell.isDisposed()) {
			if (resolved) {
				resolveCheckLabel.setText(NLS.bind(Messages.SkillTapPlugIn_291, resolvedPerson.getDisplayName()));
				resolveCheck.setImage(application.imageGreenCheck);
				resolveCheckSkip.setEnabled(false);

				// enable the next query;
				onlineCheckLabel.setEnabled(true);
				onlineCheck.setEnabled(true);
				onlineCheckSkip.setEnabled(true);
			}
			else {
				resolveCheckLabel.setText(NLS.bind(Messages.SkillTapPlugIn_292, resolvedPerson.getDisplayName()));
				resolveCheck.setImage(application.imageRedX);
				resolveCheckSkip.setEnabled(false);
			}
		}
	}

	/**
	 * Both outcomes enable the opening row, so opening the chat can go ahead whether or not the
	 * requester is online.
	 */
	public void setOnline(boolean online) {
		if (statusShell != null && !statusShell.isDisposed()) {
			if (online) {
				onlineCheckLabel.setText(NLS.bind(Messages.SkillTapPlugIn_293, resolvedPerson.getDisplayName()));
				onlineCheck.setImage(application.imageGreenCheck);
				onlineCheckSkip.setEnabled(false);

				// enable the next query;
				openingCheckLabel.setEnabled(true);
				openingCheck.setEnabled(true);
			}
			else {
				onlineCheckLabel.setText(Messages.SkillTapPlugIn_294);
				onlineCheck.setImage(application.imageRedX);
				onlineCheckSkip.setEnabled(false);

				// enable the next query;
				openingCheckLabel.setEnabled(true);
				openingCheck.setEnabled(true);
			}
		}
	}

	/**
	 * Success updates the row, then hides and disposes the shell, which fires the image dispose
	 * listener; the field is left set but isDisposed() guards later calls. False changes nothing.
	 */
	public void setOpened(boolean opened) {
		if (statusShell != null && !statusShell.isDisposed()) {
			if (opened) {
				openingCheckLabel.setText(Messages.SkillTapPlugIn_295);
				openingCheck.setImage(application.imageGreenCheck);

				statusShell.setVisible(false);
				statusShell.dispose();
			}
		}
	}


}
