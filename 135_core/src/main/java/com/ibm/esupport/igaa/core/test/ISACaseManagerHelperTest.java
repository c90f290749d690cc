/*
 * Declares setup, teardown and a case-manager view test, each with an empty body.
 */
package com.ibm.esupport.igaa.core.test;

public class ISACaseManagerHelperTest {

	protected void setUp() throws Exception {
	}

	protected void tearDown() throws Exception {
	}

	public void testOpenCaseManagerView() {
	}

}
