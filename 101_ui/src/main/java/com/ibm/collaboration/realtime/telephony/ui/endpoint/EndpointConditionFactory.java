package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * Both creating methods pass their input straight to the matching EndpointCondition constructor,
 * which throws when the location or preferred key is missing.
 */
public class EndpointConditionFactory
{
	/**
	 * Creates the default EndpointCondition object.
	 * @param defaultEndpoint - The key of the default endpoint.
	 * @return The object.
	 */
	public EndpointCondition createDefaultEndpointCondition(String defaultEndpoint)
	{
		return null;
	}
	/**
	 * Creates an EndpointCondition object from a set of delimited 
	 * strings containing data in proper sequence.
	 * @param st - The StringTokenizer containing the tokens.
	 * @return The new object.
	 */
	public EndpointCondition createEndpointConditionFromStringTokens(StringTokenizer st) 
	{
		return new EndpointCondition(st);
	}
	/**
	 * Creates an EndpointCondition object from an XML node.
	 * @param conditionNode The XML node containing the data.
	 * @return The newly created condition object.
	 */
	public EndpointCondition createEndpointConditionFromXml(Node conditionNode)
	{
		return new EndpointCondition(conditionNode);
	}
}
