/*
 * Tests the "isFile" property for command enablement: it holds for any archive node that is not a
 * directory, and any other property name yields false.
 */
package com.ibm.esupport.collection.viewer.actions.filters;

import com.ibm.esupport.collection.viewer.type.IArchiveNode;

import org.eclipse.core.expressions.PropertyTester;

public class TableNodeProperties extends PropertyTester {
	
	public static final String IS_FILE = "isFile";

	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		
		if ( property.equals(IS_FILE)) {
			
			IArchiveNode node = (IArchiveNode)receiver;
			if (node.isDirectory()) {
				
				return false;
			
			} else {
			
				return true;
			}
		
		}

		return false;

	}

}
