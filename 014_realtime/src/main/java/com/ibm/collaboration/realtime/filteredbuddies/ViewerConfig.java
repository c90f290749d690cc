/*
 * Holds a fixed description of a buddy-list viewer: its view class, name, type, template and the
 * id of its bundle. The bundle is looked up by id on each getBundle call rather than stored.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ViewerConfig {

	private final Class<BuddyListView> clazz;
	private final String bundleId;
	private final String name;
	private final String type;
	private final String template;
	
	public ViewerConfig(Class<BuddyListView> clazz, String bundleId, String name, String type, String template) {
		this.clazz = clazz;
		this.bundleId = bundleId;
		this.name = name;
		this.type = type;
		this.template = template;		
	}
	
	public Class<BuddyListView> getViewerClass() {
		return clazz;
	}
	
	public Bundle getBundle() {
		return Platform.getBundle(bundleId);
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public String getTemplate() {
		return template;
	}	
}
