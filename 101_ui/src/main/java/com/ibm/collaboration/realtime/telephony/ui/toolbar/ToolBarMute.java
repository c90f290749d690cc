/*
 * Provides a toolbar action that mutes or unmutes the signed-in user's audio in a call. getMyself
 * finds that participant through the call window's call ID, or through getCall when there is no
 * call window. run reads the mute state and flips it on a new thread. A KeyDown filter, installed
 * later on the UI thread, calls run on Alt+6 when this call window's shell is active.
 * getImageDescriptor starts an AnimatedToolImageJob whose frames are shown while muted. dispose
 * cancels the job, removes the filter and sets disposed so that a filter still queued is never
 * added.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ToolBarActions;
import com.ibm.collaboration.realtime.ui.util.AnimatedToolImageJob;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.swt.swidgets.SCoolBar;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ToolBarMute extends CallAction{
	
	static final Logger logger = Logger.getLogger(ToolBarMute.class.getPackage().getName());
	
	ImageDescriptor desc = null;
	private Listener keyFilter = null;
	/**
	 * Set by dispose and checked by the queued runnable, so that a filter is never installed after
	 * disposal.
	 */
	private boolean disposed;
	ImageDescriptor desc_dis = TelephonyUIPlugin.getDefault().getImageDescriptor("images/mic_disabled.png"); //$NON-NLS-1$
	ImageDescriptor desc_mic = TelephonyUIPlugin.getDefault().getImageDescriptor("images/mic.png"); //$NON-NLS-1$
	ImageDescriptor desc_muted = TelephonyUIPlugin.getDefault().getImageDescriptor("images/mic_muted.png"); //$NON-NLS-1$
	
	
	public ToolBarMute(){
		final ToolBarMute instance = this;
		if(Display.getDefault()!=null){//addFilter has to be performed in the UI thread
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					if(disposed)
						return;
					Display.getDefault().addFilter(SWT.KeyDown, keyFilter = new Listener(){
						public void handleEvent(Event e){
							// Only the ALT bit is tested, so Alt+Shift+6 also matches.
							if((e.stateMask & SWT.ALT)==SWT.ALT){
								if(e.keyCode =='6'){//alt + 6
									Shell shell = Display.getDefault().getActiveShell();
									// Each call window has its own instance, so only the one whose
									// shell is active toggles.
									if(getCallWindow() != null && getCallWindow().getShell().equals( shell)){
										instance.run();
									}
								}
							}
						}
					});
				}
			});
		}
	}
	
	public int getAccelerator(){return SWT.CTRL + '6';}
	
	/**
	 * Works off the UI thread so that the mute request doesn't block the display. A
	 * TelephonyServiceException is logged at SEVERE and otherwise ignored.
	 */
	public void run(){
		new Thread(){
			public void run(){
				try {
					if(getMyself()!=null){
						if(isMuted()){
							getMyself().unmuteAudio();
						}else{
							getMyself().muteAudio();
						}
					}
				} catch (TelephonyServiceException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}.start();
		
	}

	public String getToolTipText(){
		if(isMuted())
			return (SwtUtils.removeMnemonic(Messages.unmute_tooltip));
		return (SwtUtils.removeMnemonic(Messages.mute_tooltip));
	}
	
	
	/**
	 * Returns the local participant, or null when there is no user ID, no call ID or no call known
	 * to CallHandler.
	 */
	private Participant getMyself() throws TelephonyServiceException{
		if(CommunityAdapter.getMyUserID() == null)//no session == no mute button anyway
			return null;
		if(getCallWindow() == null)//a meeting room's panel hands its actions the room's call
			return getCall() == null ? null : getCall().getParticipant(CommunityAdapter.getMyUserID());
		String callID = getCallWindow().getCallID(); 
		if(callID == null)
			return null;
		if(CallHandler.getCall(callID)==null)
			return null;
		return CallHandler.getCall(callID).getParticipant(CommunityAdapter.getMyUserID());
	}
	
	public boolean isEnabled(){
		if(CommunityAdapter.getMyUserID() == null)//no session == no mute button anyway
			return false;
		if(getCallWindow() == null) {//the room's call: mutable, connected and not paused
			try {
				Participant me = getMyself();
				return me != null && getCall().isCapabilitySupported("muteParticipant") //$NON-NLS-1$
						&& "connected".equals(me.getStatus().getStatus()) && !getCall().isPaused(); //$NON-NLS-1$
			} catch (TelephonyServiceException e) {
				return false;
			}
		}
		// Without mute capability the button is off. When the call ID or call is missing, the
		// checks below decide.
		String callID = getCallWindow().getCallID(); 
		if(callID!=null)
			if(CallHandler.getCall(callID)!=null) {
				if(!CallHandler.getCall(callID).isCapabilitySupported("muteParticipant")) //$NON-NLS-1$
					return false;
			}
		if(getCallWindow().getDeviceInUse() != null) {
			// With SUT enabled, only a computer device can be muted. A phone device turns the
			// button off.
			if(CommunityAdapter.isSUTEnabled()) {//mute is only for computer when SUT is enabled
				if(!getCallWindow().getDeviceInUse().isComputer())
					return false;
			}
		}
		// Enabled only while the call is connected and not paused.
		if(CallHandler.isCallConnected(getCallWindow().getCallID())){//if you are connected then the mute button is enabled
			if(!CallHandler.getCall(getCallWindow().getCallID()).isPaused())
				return true;
			else
				return false;
		}else
			return false;
	}
	
	/**
	 * No participant and a service failure both read as not muted.
	 */
	public boolean isMuted(){
		try {
			if(getMyself() != null)
				return getMyself().isAudioMuted();
			else
				return false;
		} catch (TelephonyServiceException e) {
			return false;
		}
	}
	
	public boolean isVisible(){
		return true;
	}
	
	public String getText(){
		return "";
	}
	
	public String getId(){return "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute"; //$NON-NLS-1$
	}
	
	private AnimatedToolImageJob job = null;
	private ImageDescriptor oldDesc = null;
	/**
	 * The job is created and scheduled once, on the first request for the image.
	 */
	public ImageDescriptor getImageDescriptor() {
		if(job == null) {
			job = new AnimatedToolImageJob(TelephonyUIPlugin.getDefault().getBundle(), new Path("/images/mic_muted.gif")) { //$NON-NLS-1$
				
				protected void updateToolBar() {
					if(getCallWindow() == null || getCallWindow().getCallID() == null)
						return;
					ToolBarActions t = getCallWindow().getToolbarArea();
					if(t == null || getId() == null)
						return;
				
					// Keeps the descriptor shown before the refresh so that, after
					// updateCallAction swaps in the next frame, its image can be released from the
					// cool bar's LocalResourceManager.
					oldDesc = desc;
					t.updateCallAction(getId(), "image"); //$NON-NLS-1$
				
				if(t.getCallToolbarManager() == null)
					return;
				final Control ctrl2 = t.getCallToolbarManager().getControl2();
				SToolBar toolBar = (SToolBar) ctrl2;
				
				final Control parent = toolBar == null ? null : toolBar.getParent();
				if (parent instanceof SCoolBar) {
					SCoolBar coolBar = (SCoolBar)toolBar.getParent();
					final Object obj = coolBar.getData("localResourceManager"); //$NON-NLS-1$
					if(obj instanceof LocalResourceManager) {
						LocalResourceManager localManager = (LocalResourceManager)obj ;
						localManager.destroyImage(oldDesc);
					}
				}
				
				}
			};
			job.schedule();
		}
		
		// An enabled but unmuted call shows the plain mic, and a muted one shows the job's current
		// frame. A disabled button shows the disabled mic.
		if(isEnabled()){
			if(!isMuted()){
				desc = desc_mic;
			}else
				desc = job.getCurrentDescriptor();
		}else{
			desc = desc_dis;
		}
		if(SwtUtils.usingHighContrast()){
			return SwtUtils.getScaledImageDescriptor(desc);
		}
		return desc;
	}
	/**
	 * Cancels the animation, clears the descriptors, marks the action disposed and removes the
	 * Alt+6 filter if it was installed.
	 */
	public void dispose()
	{
		if(job != null) {
			job.cancel();
			job = null;
		}
		desc = null;
		desc_dis = null;
		desc_mic=null;
		desc_muted=null;
		disposed = true;
		if(keyFilter != null) {
			Display.getDefault().removeFilter(SWT.KeyDown, keyFilter);
			keyFilter = null;
		}
	}
}
