/*
 * Orders feature objects by identifier name and then by version. Each object may be an
 * IISAFeature, a BaseFeatureModel or an ISARequiredReference, and the kinds are tried in that
 * order: a ClassCastException moves on to the next kind. If the first argument fits none of the
 * three, the final ClassCastException is thrown to the caller.
 */
package com.ibm.esupport.remoteinstall.ui;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IISAFeatureComparator implements Comparator<Object> {
	Logger logger = Logger.getLogger(IISAFeatureComparator.class.getName());

	public int compare(Object o1, Object o2) {
		logger.entering(IISAFeatureComparator.class.getName(), "compare", new Object[] { o1, o2 });
		UMVersionIdentifier id1 = null;
		UMVersionIdentifier id2 = null;

		// o2 is cast first, so if o2 is an IISAFeature but o1 is not, id2 keeps its value into the
		// fallback branches.
		try {
			id2 = ((IISAFeature) o2).getVersionedIdentifier();
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "2. IISAFeature - using getVersionIdentifier");
			}
			id1 = ((IISAFeature) o1).getVersionedIdentifier();
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "1. IISAFeature - using getVersionIdentifier");
			}
		}

		catch (ClassCastException e2) {
			try {
				id1 = ((BaseFeatureModel) o1).getIFeature().getVersionedIdentifier();
				id2 = ((BaseFeatureModel) o2).getIFeature().getVersionedIdentifier();
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "1. BaseFeatureModel - using getVId");
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "2. BaseFeatureModel - using getVId");
				}

			} catch (ClassCastException e) {
				// id2 is taken from o2 when it is an ISARequiredReference; otherwise it stays as
				// set above, or null, in which case the comparison runs against "".
				id1 = ((ISARequiredReference) o1).getVId();
				if (o2 instanceof ISARequiredReference) {
					id2 = ((ISARequiredReference) o2).getVId();
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "1. ISARequiredReference - using getVId");
				}
			}

		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, String.valueOf(id1.getVersion()) + " :-: " + id1.getId());
		}
		if (logger.isLoggable(Level.FINE)) {
			if (null != id2) {
				logger.log(Level.FINE, String.valueOf(id2.getVersion()) + " :-: " + id2.getId());
			}
		}

		String name1 = id1.getId();
		// A null id2, which can happen only in the ISARequiredReference branch, is compared as "",
		// so a named id1 sorts after it.
		String name2 = null == id2 ? "" : id2.getId();
		int compare = 0;
		// If the id1 name is null, compare stays 0 and the two objects count as equal.
		if ((name1 != null) && (name2 != null)) {
			// Equal names are ordered by version, other names by compareTo. For example, "abc"
			// against "" gives 3.
			if (name1.equals(name2)) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "Names are same comparing version");
				}
				compare = compareUMVersionId(id1, id2);
			} else {
				compare = name1.compareTo(name2);
			}
		}
		logger.exiting(IISAFeatureComparator.class.getName(), "compare " + compare);
		return compare;

	}

	/**
	 * Returns 0 when the versions match exactly under isPerfect, 1 when id1 is greater and -1
	 * otherwise, so a list sorted with this comparator has ascending versions within each name.
	 */
	private int compareUMVersionId(UMVersionIdentifier id1, UMVersionIdentifier id2) {

		return id1.isPerfect(id2) ? 0 : (id1.isGreaterThan(id2) ? 1 : -1);
	}

}
