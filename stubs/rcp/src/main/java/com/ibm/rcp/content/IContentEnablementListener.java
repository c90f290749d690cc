// Stand-in for the platform's content-type layer (types of recognised content, enabled or
// disabled by the user); the layer is absent here.
package com.ibm.rcp.content;

public interface IContentEnablementListener {

	void enablementChanged(IContentType[] enabled, IContentType[] disabled);
}
