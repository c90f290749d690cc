// Stand-in for the platform's content-type layer (types of recognised content, enabled or
// disabled by the user); the layer is absent here.
package com.ibm.rcp.content;

import java.util.Properties;

/** A recognised piece of a document, with its properties (such as person.name). */
public interface IDocumentContent {

	Properties getProperties();
}
