/*
 * A preference tree node for one community, keyed by the community id. Its label is the community
 * host, or the id when the host is null or empty. The page is built on demand with that label and
 * the node's image descriptor.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;

public class CommunityPreferenceNode extends PreferenceNode {

	private final ImageDescriptor imageDesc;
	private final CommunityInternal community;
	
    public CommunityPreferenceNode(CommunityInternal community, IPreferencePage page, ImageDescriptor imageDesc) {
		 // The community id is the node id passed to PreferenceNode.
		 super(community.getId(),page);
		
		this.imageDesc=imageDesc;
		 this.community=community;
		 
	}

	@Override
	public String getLabelText() {
		String host = community.getHost();
		// For example, a community with an empty host is labelled with its id.
		if (host == null || host.length() == 0)
			host = community.getId();
		return host;
	}

    public void createPage() 
    {
		
		// the page reads the community's config itself
		CommunityPreferencePage page = new CommunityPreferencePage(community, getLabelText(),imageDesc);
		// The page is created with the label as it stands at this moment.
		setPage(page);
	}

	
}
