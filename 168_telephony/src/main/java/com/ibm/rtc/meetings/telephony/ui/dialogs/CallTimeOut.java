/*
 * Warning dialog that counts down two minutes and hangs up the call unless the user chooses to
 * keep it. A timer thread ticks once a second and posts each tick to the UI thread, which shows
 * the time left as m:ss. One tick after reaching 0:00, the dialog stops the call, shows a
 * call-ended notice and closes. The timer is scheduled only when the dialog area is created, and
 * close cancels it, so either button or the timeout stops the ticking.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.OneUITelephonyCommonDialog;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CallTimeOut extends Dialog {
    private TimerTask _timerTask = null;
    private Timer _timer = null;
    
	private Label _timerLabel = null;
	private Label _infoLabel = null;
	private AVController _controller= null;

	/**
	 * Custom button ids, handled in buttonPressed in place of the usual OK and Cancel.
	 */
	private int KEEP_CALL_ACTIVE = 10;
	private int HANG_UP = 11;
	
	//Time to display before hanging up - 2 minutes
	private int _countdown = 120;
	/**
	 * Reused by every tick and touched only on the UI thread.
	 */
	private StringBuffer _timeBuffer= new StringBuffer();
	
	public CallTimeOut(Shell parentShell, AVController controller) {
		super(parentShell);
		_controller= controller;
        _timerTask = new TimerTask() {
	        final NumberFormat nf = NumberFormat.getInstance();
			
	        public void run() {
	        	// Widgets may only be changed on the UI thread, so each tick is posted there.
	        	getShell().getDisplay().asyncExec(new Runnable() {
	                public void run() {
	            		// Ticks that arrive after the labels are gone do nothing.
	            		if (_timerLabel == null || _timerLabel.isDisposed()) {
	            			return;
	            		}
	            		nf.setMinimumIntegerDigits(2);
	            		// The count is shown and then decremented on each tick, so 0:00 is
	            		// displayed and the next tick, at -1, ends the call.
	            		if (_countdown == -1){
	            			timedOut();
	            		}
	            		else{
		            		_timeBuffer.setLength(0);
		            		// Whole minutes are written directly. Otherwise the minute is the
		            		// integer quotient and the seconds are padded to two digits: 95 gives
		            		// "1:35" and 7 gives "0:07".
		            		if (_countdown == 120){
		            			_timeBuffer.append("2:00");
		            		}
		            		else if (_countdown == 60){
		            			_timeBuffer.append("1:00");
		            		}
		            		else{
		            			_timeBuffer.append(_countdown / 60 );
		                        _timeBuffer.append(":");	              		            		        			            	    	
			            	    // Above 60 the minute can only be 1, so subtracting 60 gives the
			            	    // seconds.
			            	    _timeBuffer.append((_countdown>60)? nf.format( _countdown - 60 ) : nf.format( _countdown) );
		            		}
		        	        _timerLabel.setText(_timeBuffer.toString());
		        	        _countdown= _countdown - 1;
	            		}
	                }
	            });
	        }
        };
		// Created in the constructor but only started from createDialogArea.
		_timer= new Timer("MeetingsCallTimeOut");
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ibm_sametime);
		newShell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));  //$NON-NLS-1$.
	}
	
	protected Control createDialogArea(Composite parent) {
		
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, Messages.continue_call_dialog_title, 40);
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		
		mainComposite.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR")); //$NON-NLS-1$.
		mainComposite.setLayout(new GridLayout(1, false));

		_infoLabel = new Label(mainComposite, SWT.WRAP);
		GridData gd = new GridData();
		gd.widthHint =  300;
		_infoLabel.setLayoutData(gd);
		_infoLabel.setText(Messages.continue_call_dialog_body);
		_infoLabel.setBackground(mainComposite.getBackground());
		
		_timerLabel = new Label(mainComposite, SWT.NONE);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment= SWT.CENTER;
		_timerLabel.setLayoutData(gd2);
		_timerLabel.setText("2:00");
		_timerLabel.setBackground(mainComposite.getBackground());

		// The first tick runs at once and shows 2:00 again, then the count drops by one each
		// second.
		_timer.schedule(_timerTask, 0L, 1000L);
		
		return mainComposite;
	}

	private void timedOut(){
	   // Cancelled first so no more ticks run while the call is stopped and the notice is open.
	   _timer.cancel();		
	   _controller.stopCall(_controller.getCall());
	      new OneUITelephonyCommonDialog(getParentShell(), Messages.teriminated_call_dialog_title, new String[]{Messages.teriminated_call_dialog_body}).open();
	   close();
	}
	
	protected void createButtonsForButtonBar(Composite parent){
		createButton(parent, KEEP_CALL_ACTIVE, Messages.keep_call_active, true);
		createButton(parent, HANG_UP, Messages.menu_leave_call, false);
	}
	
	protected void buttonPressed(int buttonID){
		if (buttonID == KEEP_CALL_ACTIVE){
			// Hands the timeout check back to the controller, then closes, which stops the
			// countdown.
			_controller.checkCallTimeOut();
			close();
		}
		else if(buttonID == HANG_UP){
			_controller.stopCall(_controller.getCall());
			close();
		}
	}
	
	public boolean close () {
		if (_timer != null) {
			_timer.cancel();
		}
		// Nulled so a second close skips the cancel.
		_timer = null;
		_timerTask = null;
		return super.close();
	}
}
