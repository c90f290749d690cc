/*
 * Turns a placement option, given as an Integer from 0 to 3, into its description for a JFace
 * viewer.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import org.eclipse.jface.viewers.LabelProvider;

public class TranslationPlacementLabelProvider extends LabelProvider
{
	public String getText(Object element)
	{
		if ( element instanceof Integer)
		{
			switch ( ((Integer) element).intValue())
			{
				case 0:
					return "Display translation, replace on hover with original";
				case 1:
					return "Display original, replace on hover with translation";
				case 2:
					return "Display translation, append original";
				case 3:
					return "Display original, append translation";
			}
		}
		
		// Other numbers and non-Integer elements fall back to the base label.
		return super.getText( element);
	}
}
