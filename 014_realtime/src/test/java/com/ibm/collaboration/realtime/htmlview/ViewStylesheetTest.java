package com.ibm.collaboration.realtime.htmlview;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The contact cloud's page style, as HtmlView.loadCss reads it from the part. */
class ViewStylesheetTest {

	@Test
	void eachCloudSizeIsLargerAndEachStatusTakesItsColour() throws Exception {
		String css = new Scanner(getClass().getResourceAsStream("/template/default/view.css"), "UTF-8").useDelimiter("\\A").next();
		int previous = 0;
		for (int size = 0; size <= 6; size++) {
			Matcher rule = Pattern.compile("\\.cloud" + size + " \\{ font-size: (\\d+)%").matcher(css);
			assertTrue(rule.find());
			assertTrue(Integer.parseInt(rule.group(1)) > previous);
			previous = Integer.parseInt(rule.group(1));
		}
		// the classes BuddyCloudView.getHtml gives available, away and do not disturb partners
		assertTrue(css.contains(".awareness.active { color: %%ACTIVE_COLOR%%; }"));
		assertTrue(css.contains(".awareness.away { color: %%AWAY_COLOR%%; }"));
		assertTrue(css.contains(".awareness.busy, .awareness.inMeeting { color: %%IN_MEETING_COLOR%%; }"));
	}
}
