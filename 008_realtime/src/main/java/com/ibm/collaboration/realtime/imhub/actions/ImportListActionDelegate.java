/*
 * Pulldown delegate that supplies a fresh ImportListMenuCreator whenever the base class asks for
 * one.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.action.IMenuCreator;

public class ImportListActionDelegate extends MenuCreatorPulldownDelegate {

	public ImportListActionDelegate() {
		super();
	}

	protected IMenuCreator getMenuCreator() {
		return new ImportListMenuCreator();
	}

}
