/*
 * Finds every group from the group service whose name contains the search text anywhere, ignoring
 * case, and returns each as a group result that carries the search text and a fixed rank of 100.
 * Pattern.quote makes the text match literally, so "a.b" matches only those three characters.
 */
package com.ibm.collaboration.realtime.quickfind.services;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindGroupResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import java.util.LinkedList;
import java.util.regex.Pattern;

public class QuickFindGroupCache implements QuickFindCache {

	public QuickFindResult[] search(String searchString) {
		Group[] myGroups = GroupUtil.getGroupService().getAllGroups();
		// escape any regular expression symbols that the user may have supplied
		String pattern = ".*" + Pattern.quote(searchString) + ".*";

		//get the parsed version of the pattern
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		LinkedList<QuickFindResult> list = new LinkedList<QuickFindResult>();
		for(int i = 0; i < myGroups.length; i++) {
			// The null test comes first because Pattern.matcher throws on a null input, so groups
			// without a name are skipped.
			if (( myGroups[i].getName() != null) && p.matcher(myGroups[i].getName()).matches()) {
				QuickFindGroupResult qfgr = new QuickFindGroupResult(myGroups[i]);
				qfgr.setSearchString(searchString);
				qfgr.setRank(100);
				list.add(qfgr);
			}
		}
		return list.toArray(new QuickFindResult[list.size()]);
	}

	public String getName() {
		return "Group Cache";
	}

}
