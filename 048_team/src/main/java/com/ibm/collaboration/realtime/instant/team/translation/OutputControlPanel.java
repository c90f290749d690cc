/*
 * A panel under a team place whose read-only combo lists the activator's language options; init
 * builds the combo and registers the panel with the activator under the place's ID.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.places.ITCmpPlace;

/** The language a team session's outgoing text is translated to, picked under the session. */
public class OutputControlPanel extends Composite
{
	private ITCmpPlace place;
	private Combo language;

	public OutputControlPanel(Composite parent, int style, ITCmpPlace place)
	{
		super(parent, style);
		this.place = place;
	}

	/**
	 * Must run before getSourceLanguage, since the constructor alone leaves the combo unset.
	 */
	public void init()
	{
		setLayout(new GridLayout(1, false));
		language = new Combo(this, SWT.READ_ONLY);
		for (Iterator it = Activator.getDefault().getLanguageOptions().iterator(); it.hasNext();)
			language.add((String) it.next());
		Activator.getDefault().setOutputControlPanel(place.getPlaceID(), this);
	}

	public String getSourceLanguage()
	{
		// Empty until the user picks an entry, because the read-only combo starts with no
		// selection.
		return language.getText();
	}
}
