/*
 * Tracks AVControllers through construction and stop notifications on the shared
 * NotificationCenter, then applies community events to the tracked controllers whose local
 * participant belongs to that community. A login event lazily creates one AVConferencingProvider
 * shared by all instances and connects it on a logged-in event. Every login event then refreshes
 * the toolbars of matching controllers at once. A login-token event instead adds the community id
 * to a pending set stored on one reused UIJob. When the job runs after its delay, it takes that
 * set and updates conference info on matching controllers.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class AVCommunityListener implements CommunityListener {
	public static final Logger _logger = Logger.getLogger( AVCommunityListener.class.getName() );
	/**
	 * Only the construction notification adds to this list, without duplicates, and only the stop
	 * notification removes from it.
	 */
	private ArrayList<AVController> _controllers = new ArrayList<AVController>();
	/**
	 * Static, so every instance of this listener shares the provider created by the first login
	 * event.
	 */
	private static AVConferencingProvider _avcProvider = null;

	/**
	 * Created once on first use and reused, so every later call reschedules the same job.
	 */
	private UIJob _updateConferenceInfoOnControllersUIJob = null;
	/**
	 * Key for the job property that holds the pending community ids.
	 */
	private QualifiedName _communityKey = new QualifiedName(null,"com.ibm.rtc.meetings.telephony.ui.AVCommunityListener:CommunityId");

	public AVCommunityListener() {
		//
		//	Track controllers as they are constructed and stopped
		//
		NotificationCenter.getSharedNotificationCenter().addNotificationListener("com.ibm.rtc.meetings.telephony.ui.AVControllerConstructed", new NotificationListener() { //$NON-NLS-1$
			@Override
			public void notification(Notification notification) {
				// The notification sender must be an AVController, or the cast throws.
				AVController ctrl = (AVController)notification.getSender();
				// The indexOf check keeps a controller that is announced twice from being listed
				// twice.
				if(_controllers.indexOf(ctrl) < 0) {
					_controllers.add(ctrl);
					if(_logger.isLoggable(Level.FINE)) {
						_logger.log( Level.FINE,  "AVController added to AVCommunityListener : " + ctrl ); //$NON-NLS-1$
					}
				}
			}
		});

		NotificationCenter.getSharedNotificationCenter().addNotificationListener("com.ibm.rtc.meetings.telephony.ui.AVControllerStopped", new NotificationListener() { //$NON-NLS-1$
			@Override
			public void notification(Notification notification) {
				AVController ctrl = (AVController)notification.getSender();
				// Removing a controller that was never added leaves the list unchanged.
				_controllers.remove(ctrl);
				if(_logger.isLoggable(Level.FINE)) {
					_logger.log( Level.FINE,  "AVController set on AVCommunityListener : " + notification.getSender() ); //$NON-NLS-1$
				}
			}
		});


	}

	@Override
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		if( _avcProvider == null ) {
			_avcProvider = new AVConferencingProvider();
		}

		// The provider connects only on a logged-in event, but the toolbar update below runs for
		// every login event type.
		if( event.getType() ==  CommunityLoginEvent.TYPE_LOGGED_IN ) {
			_avcProvider.connect();
		}
		// Update the toolbar of the controllers of this community on an account login event
		updateToolbarOnControllers(event.getCommunityId());
	}
	@Override
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		// Only a login token event triggers the conference info update. Other lifecycle events are
		// ignored.
		if(event.getType() == CommunityLifecycleEvent.TYPE_LOGIN_TOKEN_GENERATED) {
			updateConferenceInfoOnControllers(event.getCommunityId());
		}
		
	}
	@Override
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		
	}
	@Override
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		
	}

	// updateConferenceInfoOnControllers
	// Calls the AVController.updateConferenceInfo method on one or more controllers
	private void updateConferenceInfoOnControllers(String communityId) {
		// With no tracked controllers or a null community id, the id is dropped and nothing is
		// scheduled.
		if((_controllers.size() > 0) && (communityId!=null)) {
			if (_updateConferenceInfoOnControllersUIJob==null) {
				_updateConferenceInfoOnControllersUIJob = new UIJob("updateConferenceInfoOnControllers") { //$NON-NLS-1$
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {

						// The community ids are read when the job runs, not when they were scheduled.
						// Calls within the delay add their ids to those already pending.
						Set<String> theseCommunityIds;
						// Here this is the job itself, the same lock used when ids are added.
						// Taking and clearing the set therefore cannot interleave with an add.
						synchronized(this) {
							theseCommunityIds = (Set<String>) this.getProperty(_communityKey);
							// Clearing the property makes the next call start a fresh set, so ids
							// added after this point wait for the next run.
							this.setProperty(_communityKey, null);
						}
						synchronized(_controllers) {
							for( AVController ctrl : _controllers ) {
								// Controllers stopped by their session are skipped.
								if( !ctrl.isStoppedBySession() ) {
									String ctrlCommunityId = ctrl.getLocalParticipantCommunityId();
									if (ctrlCommunityId!=null) {
									// For example, with ids "a" and "b" pending, a controller
									// whose community is "b" is updated and one whose community is
									// "c" is not.
									if (theseCommunityIds != null && theseCommunityIds.contains(ctrlCommunityId)) {
										ctrl.updateConferenceInfo();
									}
								}	
							}
						}

						}
						return Status.OK_STATUS;
					}
				};
			}
			synchronized(_updateConferenceInfoOnControllersUIJob) {
				Set<String> pendingIds = (Set<String>) _updateConferenceInfoOnControllersUIJob.getProperty(_communityKey);
				if (pendingIds == null) {
					pendingIds = new HashSet<String>();
					_updateConferenceInfoOnControllersUIJob.setProperty(_communityKey,pendingIds);
				}
				pendingIds.add(communityId);
			}
			// Each call schedules the shared job with a 5000 ms delay. All ids added before the
			// job takes the set are handled in that single run.
			_updateConferenceInfoOnControllersUIJob.schedule( 5000 );
		}
	}

	// Call the AVController.updateToolbar method on one or more controllers
	private void updateToolbarOnControllers(String communityId) {
		if((_controllers.size() > 0) && (communityId!=null)) {
			synchronized(_controllers) {
				for( AVController ctrl : _controllers ) {
					if( !ctrl.isStoppedBySession() ) {
						String ctrlCommunityId = ctrl.getLocalParticipantCommunityId();
						if (ctrlCommunityId!=null) {
							// Only an exact string match selects a controller.
							if (ctrlCommunityId.equals(communityId)) {
								// Passes false, the same argument the locked property handler
								// uses.
								ctrl.updateToolbar( false );
							}
						}
					}	
				}

			}

		}
	}
}
