package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.community.internal.config.AltCommunityConfigMgr;
import com.ibm.collaboration.realtime.community.internal.config.ManagedCommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.sametime.managedsettings.ManagedSettingsPolicyHelper;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Sametime policy job manager for the admin update sitePolicy.
 */
public class AdminUpdateSitePolicyJobMgr implements IJobChangeListener {

	private static final Logger logger = Logger.getLogger(AdminUpdateSitePolicyJobMgr.class.getName());

	/**
	 * Eager singleton, so every caller shares the same flags and pref-job field.
	 */
	private static AdminUpdateSitePolicyJobMgr mgr = new AdminUpdateSitePolicyJobMgr();

	private MessageEventMgr messageEventMgr = null;

	private AdminUpdateSitePolicyJobMgr() {
	}

	public static AdminUpdateSitePolicyJobMgr getInstance() {
		return mgr;
	}

	/**
	 * Handle the start of the login process.
	 */
	public void handleLoginStarted() {
		/*
		 * Register to listen for policy updates so we know when to process a new
		 * AdminUpdateSite URL.
		 */
		if (messageEventMgr == null) {
			// Registered only once: the field stays non-null after logout, so a later login start
			// does not add a second listener.
			messageEventMgr = new MessageEventMgr();
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, messageEventMgr);
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ResetUser, messageEventMgr);
		}

	}

	/**
	 * Resets the policy state when the default community logs out.
	 * 
	 * @param event
	 */
	public void handleLoggedOut(final CommunityLoginEvent event) {

		// Logouts of other communities leave the state alone. Clearing both fields lets the next
		// login use the preference URL again.
		if (CommunityUtil.isDefaultCommunity(event.getCommunityId())) {
			gotAdminUpdatesiteUrlFromPolicy = false;
			if (adminUrlPrefJob != null) {
				adminUrlPrefJob.cancel();
			}
			adminUrlPrefJob = null;
		}

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) {

		/*
		 * We're only interested in AdminUpdateSitePolicyJobs, and only when
		 * they're done.
		 */
		event.getJob().removeJobChangeListener(this);

		// The listener was already removed above, so each job reports completion only once.
		if (event.getJob() instanceof AdminUpdateSitePolicyJob) {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.adminUpdateSitePolicyJobDone, event.getJob().getName()));
			}

			AdminUpdateSitePolicyJob job = (AdminUpdateSitePolicyJob) event.getJob();

			/*
			 * If this job indicates that we should stop, listen no further.
			 */
			if (!job.canNextJobProceed()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.finer(NLS.bind(LogMessages.nextAdminUpdateSitePolicyJobNoGo, job.getName()));
				}
				return;
			}

			// Chain order is log level, then alt community, then managed community. Jobs whose
			// feature is disabled are skipped.
			AdminUpdateSitePolicyJob nextAdminUpdateSitePolicyJob = getNextAdminUpdateSitePolicyJob(job);

			if (nextAdminUpdateSitePolicyJob != null) {
				// Zero delay: only the first job of a chain waits.
				scheduleAdminUpdateSitePolicyJob(nextAdminUpdateSitePolicyJob, 0l);
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.noMoreAdminUpdateSitePolicyJobs, job.getName()));
				}
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void aboutToRun(IJobChangeEvent event) {
		// NOOP
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#awake(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void awake(IJobChangeEvent event) {
		// NOOP
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#running(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void running(IJobChangeEvent event) {
		// NOOP
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void scheduled(IJobChangeEvent event) {
		// NOOP
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#sleeping(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void sleeping(IJobChangeEvent event) {
		// NOOP
	}

	/**
	 * The first AdminUpdateSitePolicyJob is triggered from this method.
	 * 
	 * @param adminUpdateSiteUrls
	 */
	private synchronized void handleAdminUpdateSitePolicyValue(String adminUpdateSiteUrls) {

		// Set before the running check, so a value dropped below still stops a pending
		// preference-based job from acting.
		gotAdminUpdatesiteUrlFromPolicy = true;

		// Simple precaution to avoid doing this more than once.
		Job runningAdminUpdateSitePolicyJob = getRunningAdminUpdateSitePolicyJob();

		// A value that arrives while a chain exists is dropped, not queued.
		if (runningAdminUpdateSitePolicyJob != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.existingAdminUpdateSitePolicyJobInProgress,
						runningAdminUpdateSitePolicyJob.getName()));
			}
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.adminUpdateSitePolicyJobMgrProcessingAdminUpdateSitePolicy,
					adminUpdateSiteUrls));
		}

		AdminUpdateSitePolicyJob firstAdminUpdateSitePolicyJob = getFirstAdminUpdateSitePolicyJob(adminUpdateSiteUrls);

		if (firstAdminUpdateSitePolicyJob != null) {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.adminUpdateSitePolicyJobMgrSchedulingFirstJob,
						firstAdminUpdateSitePolicyJob.getName()));
			}

			/*
			 * Initial delay for the first job, read from the preferences.
			 */
			long delay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.policy.sametime",
					"initialAdminUpdateSitePolicyJobDelay", 30000, null);
			// Default 30000 ms (30 s) unless the "initialAdminUpdateSitePolicyJobDelay" preference
			// sets another value.
			scheduleAdminUpdateSitePolicyJob(firstAdminUpdateSitePolicyJob, delay);

		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.noAdminUpdateSitePolicyJobs);
			}
		}
	}

	/**
	 * Factory method for obtaining the first
	 * {@link AdminUpdateSitePolicyJob} instance, based on which configs are
	 * enabled.
	 * 
	 * @param adminUpdateSiteUrls
	 * @return AdminUpdateSitePolicyJob instance (the first in the chain). Each job
	 *         will not be scheduled until the previous job has notified the
	 *         manager that it is finished.
	 */
	private AdminUpdateSitePolicyJob getFirstAdminUpdateSitePolicyJob(String adminUpdateSiteUrls) {

		// Returns null only when all three features are disabled.
		AdminUpdateSitePolicyJob firstJob = getLogLevelConfigUpdateSitePolicyJob(adminUpdateSiteUrls);

		if (firstJob == null) {

			firstJob = getAltCommunityConfigUpdateSitePolicyJob(adminUpdateSiteUrls);

		}

		if (firstJob == null) {

			firstJob = getManagedCommunityConfigUpdateSitePolicyJob(adminUpdateSiteUrls);

		}

		return firstJob;

	}

	/**
	 * Factory method for getting the next {@link AdminUpdateSitePolicyJob} to
	 * schedule.
	 * 
	 * @param completedJob
	 * @return The next AdminUpdateSitePolicyJob instance.
	 */
	private AdminUpdateSitePolicyJob getNextAdminUpdateSitePolicyJob(AdminUpdateSitePolicyJob completedJob) {

		AdminUpdateSitePolicyJob nextJob = null;

		// Any other job type, including the managed community job, ends the chain with null.
		if (completedJob instanceof LogLevelConfigUpdateSitePolicyJob) {

			nextJob = getAltCommunityConfigUpdateSitePolicyJob(completedJob.getAdminUpdateSiteUrls());

			// If we didn't create a job to handle alt community configs, try to handle
			// managed community confgs.
			if (nextJob == null) {
				nextJob = getManagedCommunityConfigUpdateSitePolicyJob(completedJob.getAdminUpdateSiteUrls());
			}

		} else if (completedJob instanceof AltCommunityConfigUpdateSitePolicyJob) {

			nextJob = getManagedCommunityConfigUpdateSitePolicyJob(completedJob.getAdminUpdateSiteUrls());

		} else if (completedJob instanceof ManagedCommunityConfigUpdateSitePolicyJob) {
			// Last job in the chain.
		}

		return nextJob;
	}

	/**
	 * Returns null when the log level config manager is disabled.
	 */
	private LogLevelConfigUpdateSitePolicyJob getLogLevelConfigUpdateSitePolicyJob(String adminUpdateSiteUrls) {

		LogLevelConfigUpdateSitePolicyJob job = null;

		if (LogLevelConfigPolicyMgr.isEnabled()) {
			job = new LogLevelConfigUpdateSitePolicyJob(adminUpdateSiteUrls);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.logLevelConfigMgrDisabled);
			}
		}

		return job;
	}

	/**
	 * Returns null when alt community configs from XML are disabled.
	 */
	private AltCommunityConfigUpdateSitePolicyJob getAltCommunityConfigUpdateSitePolicyJob(String adminUpdateSiteUrls) {

		AltCommunityConfigUpdateSitePolicyJob job = null;
		if (AltCommunityConfigMgr.enableAltCommunityConfigsFromXml()) {
			job = new AltCommunityConfigUpdateSitePolicyJob(adminUpdateSiteUrls);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.altConfigDisabled);
			}
		}

		return job;
	}

	/**
	 * Returns null when managed community configs are disabled.
	 */
	private ManagedCommunityConfigUpdateSitePolicyJob getManagedCommunityConfigUpdateSitePolicyJob(
			String adminUpdateSiteUrls) {

		ManagedCommunityConfigUpdateSitePolicyJob job = null;

		if (ManagedCommunityConfigMgr.enableManagedCommunityConfigs()) {
			job = new ManagedCommunityConfigUpdateSitePolicyJob(adminUpdateSiteUrls);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.mgdConfigDisabled);
			}
		}

		return job;
	}

	/**
	 * Schedule the specified AdminUpdateSitePolicyJob after the given delay,
	 * unless another AdminUpdateSitePolicyJob is already running.
	 * 
	 * @param job
	 * @param delay
	 */
	private synchronized void scheduleAdminUpdateSitePolicyJob(AdminUpdateSitePolicyJob job, long delay) {

		// Simple precaution to avoid doing this more than once.
		Job runningAdminUpdateSitePolicyJob = getRunningAdminUpdateSitePolicyJob();

		// The passed job is dropped, not retried later.
		if (runningAdminUpdateSitePolicyJob != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.existingAdminUpdateSitePolicyJobInProgress2, job.getName(),
						runningAdminUpdateSitePolicyJob.getName()));
			}
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.schedAdminUpdateSitePolicyJob,
					new String[] { job.getName(), String.valueOf(delay), job.getAdminUpdateSiteUrls() }));
		}

		// The listener is attached before scheduling so done() cannot be missed, even if the job
		// ends quickly.
		job.addJobChangeListener(this);
		job.schedule(delay);
	}

	private Job getRunningAdminUpdateSitePolicyJob() {

		Job job = null;

		// find() returns family jobs that are waiting or sleeping as well as running. A first job
		// still in its 30 s delay therefore counts as running.
		for (Job busyJob : Job.getJobManager().find(this)) {
			// HandleAdminUpdatePolicyUrlPrefJob also belongs to this family but is filtered out
			// here. That lets it start a chain from inside its own run().
			if (busyJob instanceof AdminUpdateSitePolicyJob) {
				job = busyJob;
				break;
			}
		}

		return job;
	}

	/**
	 * At most one per login. Cancelling does not clear it; only a default community logout does.
	 */
	private HandleAdminUpdatePolicyUrlPrefJob adminUrlPrefJob;

	private static final String UPDATE_BUNDLE_ID = "com.ibm.collaboration.realtime.update";

	private static final String TAP_BUNDLE_ID = "com.ibm.collaboration.realtime.tap";

	private static final String ADMIN_UPDATE_POLICY_URL = "adminUpdatePolicyURL";

	/**
	 * True once a policy value has been handled; reset on default community logout.
	 */
	private boolean gotAdminUpdatesiteUrlFromPolicy = false;

	/**
	 * Message event manager that listens for the policy change and reset user
	 * events.
	 */
	private class MessageEventMgr extends MessageEventAdapter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#
		 * handleMessageEvent (com.ibm.collaboration.realtime.magiccarpet.
		 * MessageEvent)
		 */
		@Override
		public boolean handleMessageEvent(MessageEvent event) {

			boolean handled = false;

			// Handle the policy changes messages coming back form the server.
			if (event.matches(MessageEventConstants.PolicyChanged)) {

				// We're only interested in sametime policy changes on the
				// default community
				if (CommunityUtil.isDefaultCommunity((String) event.getProperty("connectionUID"))) {

					// Only this policy key triggers work. Other keys on the default community are
					// still reported as handled below.
					if ("ConnectUpdateUrl".equals((String) event.getProperty("policyKey"))) {

						// Get the admin Update site Url from the server side
						// policy
						String policyValue = (String) event.getProperty("policyValue");

						if (policyValue != null && policyValue.length() > 0) {

							String adminUpdatePolicyUrlPrefValue = getAdminUpdatePolicyUrlPrefValue();
							// The preference wins only if it parses as a URL, its host ends with
							// the suffix checked in overrideAdminUrlPolicy, and the TAP bundle is
							// installed.
							if (overrideAdminUrlPolicy(adminUpdatePolicyUrlPrefValue)) {

								if (logger.isLoggable(Level.FINE)) {

									logger.log(Level.FINE, NLS.bind(
											"Overriding admin URL policy [{0}] with admin update URL preference [{1}]",
											policyValue, adminUpdatePolicyUrlPrefValue));
								}

								// The preference job still only acts if no policy value has been
								// handled since the last logout.
								scheduleAdminUpdatePolicyUrlPrefJob(adminUpdatePolicyUrlPrefValue);

							} else {

								// The policy value wins, so any pending preference-based job is
								// cancelled first.
								cancelAdminUpdatePolicyUrlPrefJob();

								handleAdminUpdateSitePolicyValue(policyValue);

							}

						} else {

							// Get the admin update site Url from the client
							// side preference
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, LogMessages.noUpdateUrlInPolicyCheckingPrefOverride);
							}
							String adminUpdatePolicyUrlPrefValue = getAdminUpdatePolicyUrlPrefValue();

							// With no policy value, a non-empty preference is the only source.
							if (adminUpdatePolicyUrlPrefValue != null && adminUpdatePolicyUrlPrefValue.length() > 0) {
								scheduleAdminUpdatePolicyUrlPrefJob(adminUpdatePolicyUrlPrefValue);
							} else {
								if (logger.isLoggable(Level.FINE)) {
									logger.log(Level.FINE, LogMessages.noUpdateUrlInPrefs);
								}
							}
						}
					}
					handled = true;
				}
			} else if (event.matches(MessageEventConstants.ResetUser)) {

				// Handle sametime reset user events.
				ManagedCommunityConfigMgr.getInstance().handleResetUser();

				// Reset user events are handled for any community.
				handled = true;
			}

			return handled;
		}

		private boolean overrideAdminUrlPolicy(String adminUpdateUrl) {

			boolean override = false;

			if (adminUpdateUrl != null && adminUpdateUrl.trim().length() > 0) {

				URL url = null;
				try {
					// A malformed preference URL simply means no override.
					url = new URL(adminUpdateUrl);
				} catch (MalformedURLException e) {
					// do nothing
				}

				if (url != null && url.getHost().endsWith(".vendor.example")) {
					if (isTapClient()) {
						override = true;
					}
				}

			}

			return override;
		}

		private boolean isTapClient() {

			boolean isTap = false;

			// A client counts as TAP only when this bundle is installed.
			Bundle tapBundle = Platform.getBundle(TAP_BUNDLE_ID);

			if (tapBundle != null) {
				isTap = true;
			}

			return isTap;
		}

		private String getAdminUpdatePolicyUrlPrefValue() {

			// Null when the preference is unset.
			return Platform.getPreferencesService().getString(UPDATE_BUNDLE_ID, ADMIN_UPDATE_POLICY_URL, null, null);

		}

		/**
		 * Schedule HandleAdminUpdatePolicyUrlJob based on admin update URL
		 * preference value after the preference based delay, if it is not
		 * already scheduled.
		 * 
		 * @param adminUpdateUrl
		 */
		private synchronized void scheduleAdminUpdatePolicyUrlPrefJob(String adminUpdateUrl) {

			// Locks this inner instance, not the outer manager. The null check keeps it to one job
			// per login.
			if (adminUrlPrefJob == null) { // === > schedule HandleAdminUpdatePolicyUrlJob

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.schedHandleAdminUpdatePolicyUrlPrefJob, adminUpdateUrl));
				}

				adminUrlPrefJob = new HandleAdminUpdatePolicyUrlPrefJob(adminUpdateUrl);

				// Default 15000 ms (15 s) unless the "prefBasedAdminUpdateSitePolicyJobDelay"
				// preference sets another value.
				long delay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.policy.sametime",
						"prefBasedAdminUpdateSitePolicyJobDelay", 15000, null);

				adminUrlPrefJob.schedule(delay);
			}
		}

		private void cancelAdminUpdatePolicyUrlPrefJob() {
			if (adminUrlPrefJob != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.cancelingHandleAdminUpdatePolicyUrlPrefJob);
				}
				// The field is left set, so no new preference job can be scheduled until logout.
				adminUrlPrefJob.cancel();
			}
		}

	}

	private class HandleAdminUpdatePolicyUrlPrefJob extends Job {

		String adminUpdateSiteUrlsVal;

		HandleAdminUpdatePolicyUrlPrefJob(String adminUpdateSiteUrlsVal) {
			super("HandleAdminUpdatePolicyUrlPrefJob");
			this.setSystem(true);
			this.adminUpdateSiteUrlsVal = adminUpdateSiteUrlsVal;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// Only run the pref based admin update site URL handler if there was
			// no admin update site URL policy.
			synchronized (AdminUpdateSitePolicyJobMgr.this) {
			if (!gotAdminUpdatesiteUrlFromPolicy) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.handlingPrefBasedAdminUrl, adminUpdateSiteUrlsVal));
				}
				// Managed settings get the value first, then the job chain starts.
				ManagedSettingsPolicyHelper.getInstance().handleAdminUpdateSitePolicyValue(adminUpdateSiteUrlsVal);

				// This call sets gotAdminUpdatesiteUrlFromPolicy to true as well.
				handleAdminUpdateSitePolicyValue(adminUpdateSiteUrlsVal);
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.notHandlingPrefBasedAdminUrl, adminUpdateSiteUrlsVal));
				}
			}
			}
			return Status.OK_STATUS;
		}

		@Override
		public boolean belongsTo(Object family) {
			/*
			 * Belongs to the admin update site policy job manager family.
			 */
			if (family instanceof AdminUpdateSitePolicyJobMgr)
				return true;

			return false;
		}

	}
}
