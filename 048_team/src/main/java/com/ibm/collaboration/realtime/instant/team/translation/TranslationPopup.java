/*
 * Builds the translation tab content inside a CTabFolder: a one-column grid composite holding an
 * OutputControlPanel for the given place, which is laid out to fill the composite and then
 * initialised.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import com.ibm.collaboration.realtime.instant.team.places.ITCmpPlace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TranslationPopup
{
	public static final int PREFERRED_HEIGHT = 130;

	public Composite mClient;

	public Composite mOutputPanel;

	public TranslationPopup( CTabFolder folder, ITCmpPlace place)
	{
		mClient = new Composite( folder, SWT.NONE);
		mClient.setLayout( new GridLayout( 1, false));
		mOutputPanel = new OutputControlPanel( mClient, SWT.NONE, place);

		GridUtils.setLayoutData( mOutputPanel, "fill=hv");
		
		((OutputControlPanel) mOutputPanel).init();
	}
}
