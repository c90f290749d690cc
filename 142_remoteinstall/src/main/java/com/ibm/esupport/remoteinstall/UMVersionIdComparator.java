package com.ibm.esupport.remoteinstall;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;

import java.util.Comparator;

/**
 * Compares UMVersionIdentifiers by their id and, for equal ids, by their
 * version number.
 */
public class UMVersionIdComparator implements Comparator<UMVersionIdentifier> {

	/**
	 * Untyped variant of {@link #compare(UMVersionIdentifier, UMVersionIdentifier)}.
	 */
	public int xcompare(Object arg0, Object arg1) {
		// Same logic as compare for untyped callers; keep the two methods in step.
		int result = 0;
		UMVersionIdentifier umvid0 = (UMVersionIdentifier) arg0;
		UMVersionIdentifier umvid1 = (UMVersionIdentifier) arg1;

		String id0 = umvid0.getId();
		String id1 = umvid1.getId();

		// If either id is null the pair compares as equal, whatever the other entry is.
		if (id0 == null || id1 == null) {
			return result;
		}
		/*
		 * If the ids are the same, then compare the version numbers.
		 */
		if (id0.equals(id1)) {
			result = compareUMVersionId(umvid0, umvid1);
		} else {
			result = id0.compareTo(id1);
		}
		return result;
	}

	/**
	 * Compares UMVersionIdentifiers based on their version number.
	 * 
	 * @param umvid0
	 * @param umvid1
	 * @return 0 if equal, 1 if umvid0 is greater, otherwise -1
	 */
	private int compareUMVersionId(UMVersionIdentifier umvid0, UMVersionIdentifier umvid1) {
		int result = 0;

		// A perfect match counts as equal; otherwise the result is 1 when umvid0 is greater and -1
		// in every other case.
		if (umvid0.isPerfect(umvid1)) {
			result = 0;
		} else if (umvid0.isGreaterThan(umvid1)) {
			result = 1;
		} else {
			result = -1;
		}
		return result;

	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(UMVersionIdentifier umvid0, UMVersionIdentifier umvid1) {

		int result = 0;

		String id0 = umvid0.getId();
		String id1 = umvid1.getId();

		if (id0 == null || id1 == null) {
			return result;
		}
		/*
		 * If the ids are the same, then compare the version numbers.
		 */
		if (id0.equals(id1)) {
			result = compareUMVersionId(umvid0, umvid1);
		} else {
			result = id0.compareTo(id1);
		}
		return result;

	}

}
