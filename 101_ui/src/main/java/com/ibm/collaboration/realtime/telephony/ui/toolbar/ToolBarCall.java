/*
 * A toolbar action that ends, leaves or joins a call, depending on whether the call is active and
 * whether the user is its moderator. run works on the action's own call window and
 * handleCallAction on a window passed in; both prompt by call type and then end the call in a
 * background Job, off the UI thread. The constructor posts an Alt+0 key filter to the display
 * thread, and dispose removes it and sets a flag that the posted task checks. getText,
 * getToolTipText and getImageDescriptor pick labels and icons from the same active and moderator
 * checks.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ToolBarCall extends CallAction {

	 /**
	  * Three-way prompt for "c2c" calls: hang up, end the call for everyone, or cancel; open
	  * returns the id of the pressed button instead of the usual JFace return code.
	  */
	 public class EndCallMsgDialog extends Dialog {
		 
		 /**
		  * Custom button ids that open returns and that run and handleCallAction compare against.
		  */
		 protected final static int END_CALL = 123; 
		 protected final static int HANG_UP = 124; 

		    /**
		     * Stays 0 when the dialog closes without a button press, for example through the
		     * window's close control; callers treat 0 like cancel.
		     */
		    private int button = 0;

		    protected EndCallMsgDialog(Shell parentShell) {
		            super(parentShell);
		    }

		    protected Control createDialogArea(Composite parent) {
		            // create a composite with standard margins and spacing
		            Composite gridContainer = (Composite) super.createDialogArea(parent);
		            
		            gridContainer.setBackground(parent.getBackground());
		            GridLayout gridLayout = new GridLayout();
		            gridLayout.numColumns = 2;
		            gridLayout.verticalSpacing = 15;
		            gridContainer.setLayout(gridLayout);
		            gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		            // We have a simple text to display in the dialog
		 
		            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		            Text header1 = new Text(gridContainer, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		            header1.setText(Messages.close_tele_warning);
		            
		            gd = new GridData(GridData.FILL_HORIZONTAL);
		            // The warning text spans both grid columns.
		            gd.horizontalSpan = 2;
		            gd.verticalSpan = 5;
		            header1.setLayoutData(gd);
		           
		            gridContainer.pack();
		            gridContainer.redraw();
		            return gridContainer;
		    }

		    protected void buttonPressed(int buttonId) {
		            // Dialog.buttonPressed handles only the standard OK and Cancel ids, so the
		            // custom ids are recorded here and the explicit close() ends the dialog for
		            // them.
		            super.buttonPressed(buttonId);
		            button = buttonId;
		            close();
		    }

		    public int open() {
		            // The dialog blocks by default, so super.open returns only after close; its
		            // return code is dropped in favour of the recorded button.
		            super.open();
		            return button;
		    }

		    protected void createButtonsForButtonBar(Composite parent) {
		            createButton(parent, HANG_UP, Messages.hang_up,true);
		            createButton(parent, END_CALL, Messages.end_call_for_everyone,true);
		            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,false);
		    }

		    protected void configureShell(Shell newShell) {
		            super.configureShell(newShell);
		            newShell.setText(Messages.end_call_title);
		    }
	}



	/**
	 * Display-wide key filter; null until the posted task runs, and null again after dispose.
	 */
	private Listener keyFilter;

	/**
	 * Set by dispose so that a task still waiting in asyncExec does not install the filter.
	 */
	private boolean disposed;

	public ToolBarCall() {
		
		final ToolBarCall instance = this;
		
		if (Display.getDefault() != null) {
			// The filter is created and added later on the display thread instead of inside the
			// constructor.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {

					if (disposed)
						return;
					keyFilter = new Listener() {
						public void handleEvent(Event e) {
							// Alt+0 fires the action only when the active shell is this action's
							// call window, because a display filter sees key presses from every
							// shell.
							if (((e.stateMask & SWT.ALT) == SWT.ALT)
									&& e.keyCode == '0') {
	
								Shell shell = Display.getDefault().getActiveShell();
	
								if (getCallWindow() != null && getCallWindow().getShell().equals(shell)) {
									instance.run();
								}
							}
						}
					};
					Display.getDefault().addFilter(SWT.KeyDown, keyFilter);
				}
			});
		}
	}
	public void run() {

		// The action is disabled for the rest of this run; only the moderator path turns it back
		// on, and getText re-enables it the next time the label is computed while the call is
		// active or unanswered.
		setEnabled(false);

		if (isCallActive()) {
			String callID = getCallWindow().getCallID();
			String callType = null;
			if (callID != null)
				callType = CallHandler.getCallType(callID);
			// Non-moderators get no prompt and go straight to the end-call job with false.
			if (isModerator()) {
				setEnabled(true);
				// A cancelled confirmation returns without ending anything. A call type other than
				// voice, video or c2c, or a null type, falls through to the end-call job without a
				// prompt.
				if (callType != null && callType.equals("voice")) {
					if (!MessageDialog.openConfirm(getCallWindow().getShell(),
							Messages.end_call_title, Messages.end_call_msg))
						return;
				} else if (callType != null && callType.equals("video")) {
					if (!MessageDialog.openConfirm(getCallWindow().getShell(),
							Messages.close_video_win_warning_mod_title,
							Messages.end_video_call_mod_warning))
						return;
				} else if (callType != null && callType.equals("c2c")) {
					// When the call manager supports "leaveCall", the moderator gets the three-way
					// dialog instead of a yes/no confirmation.
					if ( (TelephonyCallHandler.getCallManager().isCapabilitySupported("leaveCall") ) == true) {
						EndCallMsgDialog emd = new EndCallMsgDialog(getCallWindow().getShell());
						int button =emd.open(); 
						
						// HANG_UP ends the call with true; END_CALL matches neither branch and
						// falls through to the end-call job below with false.
						if ( button == EndCallMsgDialog.HANG_UP)  {
							Job job = new Job("Hangup call") {
								protected IStatus run(IProgressMonitor monitor) {
									try {
										// The job reads the call id when it runs, off the UI
										// thread, so it uses whatever call the window holds at
										// that moment.
										TelephonyCallHandler.endCall(getCallWindow().getCallID(), true);
									} catch (TelephonyServiceException e) {
										// The failure is returned as an ERROR status tagged with
										// the plugin's bundle name, so the job framework reports
										// it.
										return new Status(IStatus.ERROR, TelephonyUIPlugin.getDefault().getBundle().getSymbolicName(), e.getLocalizedMessage(), e);
										
									}
									return Status.OK_STATUS;
								}
							};
							job.schedule();
							return;
						} else if ( button == 0 || button== IDialogConstants.CANCEL_ID)
							// 0: the dialog was closed without pressing a button
							return;
					} else {
						
						// Without "leaveCall" support, a c2c moderator gets the same plain
						// confirmation as a voice call.
						if (!MessageDialog.openConfirm(getCallWindow().getShell(),
								Messages.end_call_title, Messages.end_call_msg))
							return;
					}
				}
			}
			// Reached by non-moderators, by confirmed voice, video or plain c2c prompts, by the
			// END_CALL button, and by any other call type.
			Job job = new Job("End call") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						TelephonyCallHandler.endCall(getCallWindow().getCallID(), false);
					} catch (TelephonyServiceException e) {
						return new Status(IStatus.ERROR, TelephonyUIPlugin.getDefault().getBundle().getSymbolicName(), e.getLocalizedMessage(), e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();

			
			
		} else {
			Job job = new Job("Connect call") {
				protected IStatus run(IProgressMonitor monitor) {
					String callID = getCallWindow().getCallID();
					String callType = null;
					if (callID != null)
						callType = CallHandler.getCallType(callID);
					if (CallHandler.getCall(callID) != null && callType != null) {
						if (callType.equals("c2c")) {
						}
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();

		}
	}

	/**
	 * Same flow as run, but for the given window and without disabling the action first; here a
	 * c2c moderator without "leaveCall" support gets no prompt before the end-call job.
	 */
	public void handleCallAction(final CallWindow callWindow) {

		if (isCallActive(callWindow)) {
			String callID = callWindow.getCallID();
			String callType = null;
			if (callID != null)
				callType = CallHandler.getCallType(callID);
			if (isModerator(callWindow)) {
				setEnabled(true);
				if (callType != null && callType.equals("voice")) {
					if (!MessageDialog.openConfirm(callWindow.getShell(),
							Messages.end_call_title, Messages.end_call_msg))
						return;
				} else if (callType != null && callType.equals("video")) {
					if (!MessageDialog.openConfirm(callWindow.getShell(),
							Messages.close_video_win_warning_mod_title,
							Messages.end_video_call_mod_warning))
						return;
				} else if (callType != null && callType.equals("c2c")) {
					if ( (TelephonyCallHandler.getCallManager().isCapabilitySupported("leaveCall") ) == true) {
						EndCallMsgDialog emd = new EndCallMsgDialog(callWindow.getShell());
						int button =emd.open(); 
						
						if ( button == EndCallMsgDialog.HANG_UP)  {
							Job job = new Job("Hangup call") {
								protected IStatus run(IProgressMonitor monitor) {
									try {
										// The job uses the captured callWindow parameter, not the
										// action's own window.
										TelephonyCallHandler.endCall(callWindow.getCallID(), true);
									} catch (TelephonyServiceException e) {
										return new Status(IStatus.ERROR, TelephonyUIPlugin.getDefault().getBundle().getSymbolicName(), e.getLocalizedMessage(), e);
										
									}
									return Status.OK_STATUS;
								}
							};
							job.schedule();
							return;
						} else if ( button == 0 || button== IDialogConstants.CANCEL_ID)
							// 0: the dialog was closed without pressing a button
							return;
					} 
				}
			}
			Job job = new Job("End call") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						TelephonyCallHandler.endCall(callWindow.getCallID(), false);
					} catch (TelephonyServiceException e) {
						return new Status(IStatus.ERROR, TelephonyUIPlugin.getDefault().getBundle().getSymbolicName(), e.getLocalizedMessage(), e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();

			
			
		} else {
			Job job = new Job("Connect call") {
				protected IStatus run(IProgressMonitor monitor) {
					String callID = callWindow.getCallID();
					String callType = null;
					if (callID != null)
						callType = CallHandler.getCallType(callID);
					if (CallHandler.getCall(callID) != null && callType != null) {
						if (callType.equals("c2c")) {
						}
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();

		}
	}

	

	

	/**
	 * Active call: "end call" for a moderator, "hang up" otherwise; no active call: "join call";
	 * mnemonic markers are stripped for the tooltip.
	 */
	public String getToolTipText() {

		if (isCallActive()) {
			if (isModerator()) {
				return SwtUtils.removeMnemonic(Messages.end_call);
			} else {
				return SwtUtils.removeMnemonic(Messages.hang_up);
			}
		}
		return SwtUtils.removeMnemonic(Messages.join_call);
	}

	public String getText() {

		if (isCallActive()) {
			// Computing the label also re-enables the action when the call is active, or when the
			// local user's invitation is still unanswered.
			setEnabled(true);
			if (isModerator()) {
				return Messages.end_call;
			} else {
				return Messages.hang_up;
			}
		}

		if (noAnswer())
			setEnabled(true);

		return Messages.join_call;
	}

	
	/**
	 * True only when the local user's participant status is "inviteNoResponse"; a missing call or
	 * participant, or a TelephonyServiceException, gives false.
	 */
	private boolean noAnswer() {

		try {
			Call c = CallHandler.getCall(getCallWindow().getCallID());
			if (c != null) {
				Participant p = c.getParticipant(CommunityAdapter
						.getMyUserID());
				if (p != null) {
					return "inviteNoResponse".equals(p
							.getStatus().getStatus());
				}
			}
		} catch (TelephonyServiceException e) {
		}
		return false;
	}

	private boolean isModerator() {

		return TelephonyUtil.isModerator(getCallWindow().getCallID());
	}

	private boolean isModerator(CallWindow callWindow) {

		return TelephonyUtil.isModerator(callWindow.getCallID());
	}

	private boolean isCallActive() {

		return CallHandler.isCallActive(getCallWindow().getCallID());
		
	}

	private boolean isCallActive(CallWindow callWindow) {

		return CallHandler.isCallActive(callWindow.getCallID());
		
	}
	public ImageDescriptor getImageDescriptor() {
		
		
		
		ImageDescriptor desc = null;

		// The hang-up icon is shown while the call is active, and the call icon otherwise.
		if (isCallActive()) {
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor(
					"images/hangup_TB.png");
		} else {
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor(
					"images/call_TB.png");
		}

		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(desc);
		}

		return desc;
	}

	public void dispose() {
		// The flag is set before removing the filter so that a task still pending from the
		// constructor returns without adding it.
		disposed = true;
		if (keyFilter != null) {
			Display.getDefault().removeFilter(SWT.KeyDown, keyFilter);
			keyFilter = null;
		}
		
		
	}
	
}
