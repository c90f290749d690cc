package com.ibm.rtc.meetings.core.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The room library's contents grouped by type; a group is made when its type is first asked for.
 */
public class ContentGroups {

	private final Map<String, ContentGroup> groups = new LinkedHashMap<String, ContentGroup>();

	public synchronized ContentGroup getContentGroupByType(String type) {
		ContentGroup group = groups.get(type);
		if (group == null) {
			group = new ContentGroup(type);
			groups.put(type, group);
		}
		return group;
	}

	public synchronized List<ContentGroup> getContentGroupList() {
		return new ArrayList<ContentGroup>(groups.values());
	}

	/** Every content of every group, ordered by name. */
	public synchronized List<Content> getAllContentByName() {
		List<Content> all = new ArrayList<Content>();
		for (ContentGroup group : groups.values()) {
			all.addAll(Arrays.asList(group.getContentArray()));
		}
		Collections.sort(all, new Comparator<Content>() {
			public int compare(Content a, Content b) {
				return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		});
		return all;
	}
}
