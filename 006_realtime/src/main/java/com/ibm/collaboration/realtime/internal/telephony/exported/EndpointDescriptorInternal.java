/*
 * Adds XML round-tripping to the public endpoint descriptor: toXml writes it through an
 * XmlGenerator and updateFromXml reads a DOM node back into it.
 */
package com.ibm.collaboration.realtime.internal.telephony.exported;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import org.w3c.dom.Node;

public interface EndpointDescriptorInternal extends EndpointDescriptor {

	void toXml(XmlGenerator xml);

	void updateFromXml(Node endpointNode);
}
