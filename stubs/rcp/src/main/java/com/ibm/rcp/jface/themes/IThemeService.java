// Stand-in for the platform layer's theme service (not served by any registry): the members the
// client calls.
package com.ibm.rcp.jface.themes;

import java.net.URL;

import com.ibm.rcp.swt.swidgets.StyleService;

/**
 * The platform's theme service: the current theme and the user's style sheet.
 */
public interface IThemeService {

	String getCurrentThemeId();

	void setCurrentTheme(String themeId);

	/** Applies a style sheet of the user over the current theme. */
	void applyUserStyleSheet(URL styleSheet);

	/** The service that gives styled widgets the look of the current theme. */
	StyleService getStyleService();
}
