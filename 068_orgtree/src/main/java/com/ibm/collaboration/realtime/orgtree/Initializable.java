package com.ibm.collaboration.realtime.orgtree;

/**
 * An org tree part that is set up once after it is made.
 */
public interface Initializable {

	public void init() throws OrgTreeException;
}
