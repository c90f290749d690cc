package com.ibm.esupport.media.dita.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * <code>DitaRule</code> is a scheduling rule that conflicts only
 * with itself, so jobs sharing it run one at a time.
 */
class DitaRule implements ISchedulingRule {
	
	/**
	 * Conflicts only with this same rule.
	 */
	public boolean isConflicting(ISchedulingRule rule) {
		// Compares identity, not equals, so two separate DitaRule instances never conflict;
		// serializing jobs needs one shared instance.
		if (rule == this) return true;
		return false;
	}

	/**
	 * Contains only this same rule.
	 */
	public boolean contains(ISchedulingRule rule) {
		if (rule == this) return true;
		return false;
	}

}
