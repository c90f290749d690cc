/*
 * Shows a dial-out dialog for an active call, with three controls. A read-only combo lists the
 * address types the call's service provider supports, a quick-find field takes a name or number,
 * and an info button explains number formats. Choosing a quick-find result opens
 * DialoutRenameDialog with the controller, that result and the type combo. The three provider
 * checks share one pattern and report false on any exception. Only a Cancel button is added.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.impl.CallImpl;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for dialing out to a name or number
 * 
 * 
 */
public class DialOut extends Dialog {

	/**
	 * Supplies the call whose provider decides the available types, and is handed on to the rename
	 * dialog.
	 */
	private AVController	_avc;

	private static final String	CNAME	= DialOut.class.getName();

	private static final Logger	logger	= Logger.getLogger(CNAME);

	public DialOut(Shell parentShell, AVController avc) {

		super(parentShell);
		_avc = avc;

		if (logger.isLoggable(Level.FINER)) {
			// The call ID is logged only at FINER level.
			logger.finer("Displaying dial out dialog for call ID " + _avc.getCallId()); //$NON-NLS-1$
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// instantiate all colors
		FontColorUtils.populateAllCaches();

		// create the top large label plus horizontal separator
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, Messages.dial_out_title, 40);

		Composite comp = (Composite) super.createDialogArea(parent);

		// let the composite fill the dialog
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		comp.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR")); //$NON-NLS-1$
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		// Three columns. Row one holds the instruction label spanning two columns plus the info
		// button; row two holds the type combo and the quick-find field spanning two.
		gridLayout.numColumns = 3;
		comp.setLayout(gridLayout);

		// Label that indicates the functions of the Combo and Text widgets both in the first row.
		Label label = new Label(comp, SWT.LEFT);
		label.setText(Messages.select_type_and_enter_number);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = 32;
		label.setLayoutData(gd);
		label.setBackground(comp.getBackground());

		// Information help button.
		GridData infoData = new GridData();
		final SButton infoImgBtn = new SButton(comp, SWT.PUSH);
		infoImgBtn.setImage(ImageUtils.getImage("images/Information_16x16.png")); //$NON-NLS-1$
		infoImgBtn.setData("class", "showImageOnlyButton"); //$NON-NLS-1$ //$NON-NLS-2$
		infoData.verticalAlignment = SWT.TOP;
		infoData.horizontalAlignment = SWT.RIGHT;
		infoImgBtn.setLayoutData(infoData);
		infoImgBtn.setBackground(comp.getBackground());
		infoImgBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Get the strings from the messages file.
				String how_to_format_my_phone_number_message = Messages.how_to_format_my_phone_number_message;
				// The SIP and H.323 sections are appended only when allowed or supported;
				// otherwise the empty string adds nothing to the message.
				String sip_help = TelephonyUtil.isSipNumberAllowed() ? Messages.how_to_format_my_sip_number_message_pref_page : ""; //$NON-NLS-1$
				String h323_help = isH323EnabledOnProvider() ? Messages.how_to_format_my_h323_number_message_pref_page : ""; //$NON-NLS-1$

				MessageDialog.openInformation(infoImgBtn.getShell(), Messages.how_to_format_my_number_title, how_to_format_my_phone_number_message + sip_help + h323_help);
			}
		});

		// Now a combo widget on the left containing type info
		final Combo comboDropDown = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData comboDropDownGD = new GridData();
		// Each item's display text is also a data key that maps to its scheme name, so a localized
		// label can be turned back into "tel", "sip" or "h323".
		if (isTelEnabledOnProvider()) {
			comboDropDown.add(Messages.type_tel);
			comboDropDown.setData(Messages.type_tel, "tel"); //$NON-NLS-1$
		}
		if (isSIPEnabledOnProvider()) {
			comboDropDown.add(Messages.type_sip);
			comboDropDown.setData(Messages.type_sip, "sip"); //$NON-NLS-1$
		}
		// Runs before the H.323 item is added, so the default is whichever of tel or SIP the
		// provider supports first.
		comboDropDown.select(0); // select first item as default

		comboDropDown.setLayoutData(comboDropDownGD);

		if (isH323EnabledOnProvider()) {
			comboDropDown.add(Messages.H323);
			comboDropDown.setData(Messages.H323, "h323"); //$NON-NLS-1$
		}

		// Beginning the 2nd row.
		GridData gd1 = new GridData();
		gd1.horizontalSpan = 2;
		int txSize = 275;
		// Text masked as a search function that displays name duplications and of course captures the dial out number.
		gd1.widthHint = txSize;
		// Uses the 275-pixel width hint set above and spans the remaining two columns.
		QuickFindWidget quickSearch = new QuickFindWidget(comp, SWT.BORDER) {

			@Override
			public boolean handleSelection(QuickFindResult selection) {

				// Returning true reports the selection as handled; this dialog is not closed here.
				DialoutRenameDialog rtcRenameDialog = new DialoutRenameDialog(getShell(), _avc, selection, comboDropDown);
				rtcRenameDialog.open();
				return true;
			}
		};

		quickSearch.setFilter(new QuickFindFilter() {

			// Hides results whose search string starts with "h323:"; a result with a null search
			// string passes.
			public boolean isAllowable(QuickFindResult result) {

				if (result.getSearchString() != null && result.getSearchString().startsWith("h323:")) {
					return false;
				}
				return true;
			}
		});
		quickSearch.setQuickTextMsg(Messages.type_name_number);
		quickSearch.setToolTipText(Messages.type_name_number);
		quickSearch.setLayoutData(gd1);

		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// The only button added; its listener closes the dialog explicitly.
		Button cancelBtn = createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);

		cancelBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				close();
			}
		});

	}

	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		newShell.setText(Messages.ibm_sametime);
	}

	private boolean isH323EnabledOnProvider() {
		try {
			// Any exception, including a call that is not a CallImpl, is logged as a warning and
			// treated as not supported.
			return ((CallImpl) _avc.getCall()).getServiceProvider().isH323UriSupported();
		} catch (Exception e) {
			logger.warning("isH323EnabledOnProvider :: " + e);
		}
		return false;
	}

	private boolean isSIPEnabledOnProvider() {
		try {
			// Same pattern as the H.323 check, for SIP URIs.
			return ((CallImpl) _avc.getCall()).getServiceProvider().isSipUriSupported();
		} catch (Exception e) {
			logger.warning("isSIPEnabledOnProvider :: " + e);
		}
		return false;
	}

	private boolean isTelEnabledOnProvider() {
		try {
			// Same pattern again, for tel URIs.
			return ((CallImpl) _avc.getCall()).getServiceProvider().isTelUriSupported();
		} catch (Exception e) {
			logger.warning("isTelEnabledOnProvider :: " + e);
		}
		return false;
	}

}
