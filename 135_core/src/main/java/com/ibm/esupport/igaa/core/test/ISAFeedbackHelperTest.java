/*
 * Declares only empty setup and teardown hooks, with no test methods.
 */
package com.ibm.esupport.igaa.core.test;

public class ISAFeedbackHelperTest {

	protected void setUp() throws Exception {
	}

	protected void tearDown() throws Exception {
	}

}
