package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.topology.IAgentManagerClient;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.internal.nls.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Control;

/**
 * An Eclipse Job which actually carries out the service invocation to advertise
 * the RM to the topology manager
 */
public class RMRegistrationJob extends Job {
	public static int STATE_NOT_STARTED = 0; // pre-starting state

	public static int STATE_STARTED = 1; // running and waiting for agent to create a thread

	public static int STATE_RUNNING = 2; // running and waiting on the thread to finish

	public static int STATE_CANCELED = 3; // canceled by user

	public static int STATE_ERROR = 4; // registration failed

	public static int STATE_COMPLETE = 5; // complete state

	private boolean forceRegistration = false;

	private boolean returnJobErrorStatus = true;
	
	/**
	 * Readable by other threads through getRMState(); moves NOT_STARTED, STARTED, RUNNING, then
	 * one of ERROR, COMPLETE or CANCELED.
	 */
	private volatile int state = STATE_NOT_STARTED;

	private Control originalFocusControl;

	/**
	 * Constructs a new RMRegistrationJob
	 *
	 * @param name
	 *            The name for the Job
	 */
	public RMRegistrationJob(String name) {
		super(name);
	}

	/**
	 * Constructs a new RMRegistrationJob
	 *
	 * @param name
	 *            The name for the Job
	 */
	public RMRegistrationJob(String name, boolean returnJobErrorStatus) {
		super(name);
		this.returnJobErrorStatus = returnJobErrorStatus;
	}
	
	/*
	 * Returns a flag indicating if an attempt should be made to forcibly advertise
	 * this RM, regardless of how many are advertised
	 *
	 * @return True if the advertisement process should be forced
	 */
	public boolean isForceRegistration() {
		return forceRegistration;
	}

	/**
	 * Return the current state of the RM registration job.
	 *
	 * @return
	 */
	public int getRMState() {
		return this.state;
	}

	/**
	 * Specifies whether the advertisement process should be forced, regardless of
	 * how many RM's are registered with the TM
	 *
	 * @param forceRegistration
	 *            True if the advertisement should be forced, false otherwise
	 */
	public void setForceRegistration(boolean forceRegistration) {
		this.forceRegistration = forceRegistration;
	}

	/**
	 * The actual work of advertising RM to the Topology Manager for the Job.
	 *
	 * @param monitor
	 *            The monitor specific to the job
	 */
	protected IStatus run(final IProgressMonitor monitor) {
		state = STATE_STARTED; // starting run method
		// Advertise the RM as requested
		final IAgentManagerClient agentManagerClient = TopologyManagerService.getTopologyManagerService()
				.getAgentManagerClient();

		// Registration runs on its own thread so this job can keep polling the monitor for
		// cancellation.
		final RMRegistrationThread rmRegThread = new RMRegistrationThread(agentManagerClient, forceRegistration);
		rmRegThread.start();

		state = STATE_RUNNING; // waiting on the registration thread

		// loop until thread completes.
		do {
			// Results are read only after the thread has ended; its termination makes the fields
			// it wrote visible here.
			if (!rmRegThread.isAlive()) {

				// check for error message
				String errorMessage = rmRegThread.getErrorMessage();
				if (errorMessage != null) {
					state = STATE_ERROR;
					// With returnJobErrorStatus true the Job framework reports the error; focus is
					// not restored on this path.
					if (returnJobErrorStatus) {
						return new Status(IStatus.ERROR, "com.ibm.esupport.managers.ui", //$NON-NLS-1$
								1001, errorMessage,
								rmRegThread.getThrowable());
					}
					
					MenuHelper.errorDialog(errorMessage);
					restoreOriginalFocus();

					// The error has already been shown to the user, so the job itself reports OK.
					return Status.OK_STATUS;
				}

				state = STATE_COMPLETE;
				MenuHelper.messageDialog(Messages.TopologyManagerPreferencePage_REGISTRATION_JOB_SUCCESS);
				restoreOriginalFocus();
				return Status.OK_STATUS;
			}

			// let it run for a second and then check is canceled by user
			try {
				// Polling once a second means a cancel is noticed within about one second. An
				// interrupt is ignored and the loop goes on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		} while (!monitor.isCanceled());

		// Cancel changes only this job's result and state; the registration thread is not stopped.
		state = STATE_CANCELED;
		restoreOriginalFocus();
		return Status.CANCEL_STATUS;
	}

	private void restoreOriginalFocus() {
		// establish original focus (for UI enablement)
		if (originalFocusControl != null && !originalFocusControl.isDisposed()) {
			// run() is on a worker thread, so focus is set on the UI thread. Disposal is checked
			// again because the control may be disposed before the runnable executes.
			originalFocusControl.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!originalFocusControl.isDisposed()) {
						originalFocusControl.setFocus();
					}
				}
			});
		}
	}

	/**
	 * Set the original focus control for this job.
	 *
	 * @param originalFocusControl
	 */
	public void setOriginalFocusControl(Control originalFocusControl) {
		this.originalFocusControl = originalFocusControl;
	}
}
