// Stand-in for the common agent services: written from its callers.
package com.ibm.tivoli.cas.manager.query.agent.client;

public class QueryDetailLevel {

	public static final QueryDetailLevel ALL = new QueryDetailLevel();

	private QueryDetailLevel() {
	}
}
