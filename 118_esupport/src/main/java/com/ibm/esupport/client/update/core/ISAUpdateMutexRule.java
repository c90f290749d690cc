package com.ibm.esupport.client.update.core;

import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule that only conflicts with itself, so jobs using the same
 * rule instance run mutually exclusive.
 */
public class ISAUpdateMutexRule implements ISchedulingRule {

	/**
	 * The logger.
	 */
	private static final Logger logger = ISAUpdateManagerLogger.logger;

	/**
	 * Both methods compare by identity, so two separate instances never block each other. Jobs
	 * must share one instance to be serialized.
	 */
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	public boolean isConflicting(ISchedulingRule rule) {
		boolean conflicts = rule == this;
		if (conflicts)
			logger.finest("Conflicting jobs: Blocking ...");
		return conflicts;
	}

}
