/*
 * Builds a preference page with a combo of community server hosts, a pair of radio buttons
 * choosing how chat rooms open, and a check box for a separate tabbed chat window. All are placed
 * with FormLayout. createContents fills the controls from the plugin's preference store under
 * "sametimeCommunityServer", "chatRoomLaunchURLRichClient" and "separateTabbedWindow", and
 * performOk writes them back. A changed community host is saved at once and a restart prompt is
 * shown. The check box posts a one-time tab-warning message event, and a link jumps to the chat
 * window preference page.
 */
package com.ibm.collaboration.realtime.bcs.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.UserPreferencesUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

/**
 * Preference page for choosing the community server and how chat rooms and
 * chats are opened.
 */
public class MainPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Used only in performOk, to record exceptions raised while storing.
	 */
	private static Logger logger = Logger.getLogger(MainPreferencePage.class
			.getName());

	/**
	 * Item 0 is the formatted label for the default community, and later items are raw host names;
	 * performOk relies on this order to turn a selection into a host.
	 */
	private Combo cboComm;

	private Button showChatsSeparateWindow;
	private Button chatRoomWindowST;
	private Button chatRoomWindowWeb;

	/**
	 * Set on the first click of the check box, so the warning event is posted at most once per
	 * page instance.
	 */
	private boolean warnedTabs = false;

	public MainPreferencePage() {

	}

	public void init(IWorkbench workbench) {

	}

	protected Control createContents(Composite parent) {

		// Drops the Defaults and Apply buttons, so values are stored only when performOk runs.
		noDefaultAndApplyButton();

		Composite comp = new org.eclipse.swt.widgets.Composite(parent, SWT.NULL);
		comp.setBackgroundMode(SWT.INHERIT_FORCE);

		Label label1 = new org.eclipse.swt.widgets.Label(comp, SWT.NONE);
		label1.setText(Messages.svrUserIdentity);

		Label separatorCI = new org.eclipse.swt.widgets.Label(comp,
				SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);

		Label separatorSI = new org.eclipse.swt.widgets.Label(comp,
				SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);

		Label sep = new org.eclipse.swt.widgets.Label(comp, SWT.SEPARATOR
				| SWT.HORIZONTAL | SWT.SHADOW_OUT);

		// A read-only wrapping Text serves as a multi-line label, with its background set to match
		// the composite.
		Text labelCI = new org.eclipse.swt.widgets.Text(comp, SWT.READ_ONLY
				| SWT.WRAP);
		labelCI.setText(Messages.PrefCommIntro);
		labelCI.setBackground(comp.getBackground());

		Label lblComm = new org.eclipse.swt.widgets.Label(comp, SWT.NONE);
		lblComm.setText(Messages.PrefCommPrompt);
		cboComm = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);

		Label label2 = new org.eclipse.swt.widgets.Label(comp, SWT.NONE);
		label2.setText(Messages.chatRoomWindow);
		Text labelSI = new org.eclipse.swt.widgets.Text(comp, SWT.READ_ONLY
				| SWT.WRAP);
		labelSI.setText(Messages.chatRoomWindowLbl);
		labelSI.setBackground(comp.getBackground());

		// The radio buttons get their own parent, so SWT treats them as one mutually exclusive
		// group, apart from the check box.
		org.eclipse.swt.widgets.Composite comp2 = new org.eclipse.swt.widgets.Composite(
				comp, SWT.NULL);
		chatRoomWindowST = new org.eclipse.swt.widgets.Button(comp2, SWT.RADIO);
		chatRoomWindowST.setText(Messages.chatRoomWindowST);
		chatRoomWindowWeb = new org.eclipse.swt.widgets.Button(comp2, SWT.RADIO);
		chatRoomWindowWeb.setText(Messages.chatRoomWindowWeb);

		showChatsSeparateWindow = new org.eclipse.swt.widgets.Button(comp,
				SWT.CHECK | 0x00800000);
		showChatsSeparateWindow.setText(Messages.showChatsSeparateWindow);
		showChatsSeparateWindow
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// the tab warning is shown only once per page
						if (!warnedTabs) {
							warnedTabs = true;
							MessageEvent me = new MessageEvent(
									new MessageEventCode(
											"/app/chatwindow/showtabwarning"));
							MessageProcessor.getInstance().postMessageEvent(me);

						}
					}
				});

		Link lnkSuperTab = new Link(comp, SWT.NONE);
		lnkSuperTab.setText("<a>" + Messages.enableTabbedChats + "</a>");
		lnkSuperTab.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// asyncExec runs the page switch later on the UI thread, after this selection
				// handler has returned.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						IPreferencePageContainer pageContainer = getContainer();
						// Only a FilteredPreferenceDialog container can switch pages here; in any
						// other container the link does nothing.
						if (pageContainer instanceof FilteredPreferenceDialog) {
							((FilteredPreferenceDialog) pageContainer)
									.setCurrentPageId("com.ibm.collaboration.realtime.chatwindow.prefs");
						}
					}
				});
			}
		});

		FormLayout formLayout = new FormLayout();
		comp.setLayout(formLayout);

		FormData fd = null;

		// label1
		fd = new FormData();
		fd.left = new FormAttachment(0, 8);
		fd.top = new FormAttachment(0, 10);
		label1.setLayoutData(fd);

		// separator below label1
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(label1, 10);
		fd.right = new FormAttachment(100, 0);
		separatorCI.setLayoutData(fd);

		// labelCI
		fd = new FormData();
		fd.left = new FormAttachment(0, 8);
		fd.right = new FormAttachment(100, -8);
		fd.top = new FormAttachment(separatorCI, 8);
		// A width hint, so the wrapping text is not sized to its full single-line length.
		fd.width = 200;
		labelCI.setLayoutData(fd);

		// community lbl
		fd = new FormData();
		fd.left = new FormAttachment(0, 8);
		fd.top = new FormAttachment(labelCI, 12);
		lblComm.setLayoutData(fd);

		// community combo
		fd = new FormData();
		fd.left = new FormAttachment(lblComm, 5);
		// The combo is attached 2 pixels higher than its label (10 against 12).
		fd.top = new FormAttachment(labelCI, 10);
		fd.right = new FormAttachment(100, -8);
		fd.width = 200;
		cboComm.setLayoutData(fd);

		// chat room window label
		fd = new FormData();
		fd.top = new FormAttachment(cboComm, 10);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		label2.setLayoutData(fd);

		// separator below the chat room window label
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(label2, 10);
		fd.right = new FormAttachment(100, 0);
		separatorSI.setLayoutData(fd);

		// chat room window text
		fd = new FormData();
		fd.left = new FormAttachment(0, 8);
		fd.right = new FormAttachment(100, -8);
		fd.top = new FormAttachment(separatorSI, 8);
		fd.width = 200;
		labelSI.setLayoutData(fd);
		
		//ST / Web Browser buttons
		comp2.setLayout(new FormLayout());
		fd = new FormData();
		fd.left = new FormAttachment(0, 10);
		fd.top = new FormAttachment(labelSI, 10);
		comp2.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(0, 8);
		fd.top = new FormAttachment(0, 10);
		chatRoomWindowST.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(0, 8);
		fd.top = new FormAttachment(chatRoomWindowST, 10);
		chatRoomWindowWeb.setLayoutData(fd);

		// separator below the ST / Web Browser buttons
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(comp2, 10);
		fd.right = new FormAttachment(100, 0);
		sep.setLayoutData(fd);

		// separate window check box
		fd = new FormData();
		fd.top = new FormAttachment(sep, 10);
		fd.left = new FormAttachment(0, 0);
		showChatsSeparateWindow.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(showChatsSeparateWindow, 5);
		fd.left = new FormAttachment(0, 15);
		lnkSuperTab.setLayoutData(fd);

		IPreferenceStore prefstore = BroadcastSuitePlugIn.getDefault()
				.getPreferenceStore();

		// The combo is filled only when a default community exists. Otherwise it stays empty and
		// performOk sees selection index -1.
		CommunityInternal defComm = CommunityUtil.getDefaultCommunity();

		if (defComm != null) {
			cboComm.add(NLS.bind(Messages.PrefDefComm, defComm.getHost()));

			// The default entry is selected first and stays selected unless a stored host matches
			// a later entry.
			cboComm.select(0);

			List coms = CommunityUtil.getAllCommunities();
			for (int i = 0; i < coms.size(); i++) {
				CommunityInternal com = (CommunityInternal) coms.get(i);
				// The default community is skipped here, so a stored host equal to the default's
				// leaves index 0 selected.
				if (!CommunityUtil.isDefaultCommunity(com.getId())) {
					cboComm.add(com.getHost());
					if (prefstore != null) {
						String commServerHost = prefstore.getString("sametimeCommunityServer");
						if (com.getHost().equals(commServerHost)) {
							// Example: with communities [default, A, B] and stored host "B", the
							// items are [default label, A, B] and index 2 is selected.
							cboComm.select(cboComm.getItemCount() - 1);
						}
					}
				}
			}
		}
		if (prefstore != null) {
			// Exactly one radio button is selected: the rich-client one when the stored flag is
			// true, the web one when it is false. With no store, neither is selected.
			showChatsSeparateWindow.setSelection(prefstore.getBoolean("separateTabbedWindow"));
			boolean rich = prefstore.getBoolean("chatRoomLaunchURLRichClient");
			if(rich){
				chatRoomWindowST.setSelection(true);
			}
			else{
				chatRoomWindowWeb.setSelection(true);
			}
		}
		return comp;

	}

	public boolean performOk() {
		try {

			IPreferenceStore prefstore = BroadcastSuitePlugIn.getDefault()
					.getPreferenceStore();
			if (prefstore == null) {
				// With no store, nothing is saved.
				return super.performOk();
			}

			if(showChatsSeparateWindow!=null){
				prefstore.setValue("separateTabbedWindow", showChatsSeparateWindow.getSelection());
			}
			
			// Only the rich-client button is stored; false means the web browser option.
			prefstore.setValue("chatRoomLaunchURLRichClient",chatRoomWindowST.getSelection());
			
			// -1 when the combo is empty, in which case the community preference is left
			// unchanged.
			int selectedComm = cboComm.getSelectionIndex();
			if (selectedComm == -1) {
				return super.performOk();
			}

			String strComm = null;

			// the first entry stands for the default community
			if (selectedComm == 0) {
				CommunityInternal defComm = CommunityUtil
						.getDefaultCommunity();
				if (defComm != null) {
					strComm = defComm.getHost();
				}
			} else {
				// For this read-only combo, getText is the selected item, which is a host name.
				strComm = cboComm.getText();
			}

			if (strComm == null) {
				return super.performOk();
			}

			String oldComm = prefstore.getString("sametimeCommunityServer");
			// An empty stored value stands for the default host. So choosing the default entry
			// when nothing has been stored counts as no change and shows no restart prompt.
			if(oldComm==null||oldComm.length()==0){
				CommunityInternal defComm = CommunityUtil
				.getDefaultCommunity();
				if (defComm != null) {
					oldComm = defComm.getHost();
				}
			}
			
				// An unchanged host skips saving and the restart prompt.
				if (strComm.equals(oldComm)) {
					return super.performOk();
				}

				prefstore.setValue("sametimeCommunityServer",
						strComm);
				// The preferences are saved straight away, before the restart prompt appears.
				BroadcastSuitePlugIn.getDefault().savePluginPreferences();
				UserPreferencesUtil.showRestartUI();

		} catch (Exception e) {
			// Any failure is logged with an empty message, and the page still closes through
			// super.performOk.
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "", e); //$NON-NLS-1$
			}
		}

		return super.performOk();
	}

}
