/*
 * Checks every default emoticon's recognition expression against the shortcut text it is paired
 * with. For each pair the test builds a PaletteItem, gives it the shortcut and the expression key,
 * has it compile its pattern, and then searches a short sentence in which the shortcut stands
 * between spaces; the pattern must exist and must find the shortcut.
 */
package com.ibm.collaboration.realtime.palettes;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.palettes.strings.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/** The default emoticons: each one's recognition expression finds the shortcut typed for it. */
class DefaultPaletteTextTest {

	/**
	 * Each row holds the shortcut text first and the expression second, both read from Messages;
	 * an emoticon is only checked if it has a row here.
	 */
	private static final String[][] SHORTCUT_AND_EXPRESSION = {
			{ Messages.PalItmEmotSmile, Messages.PalItmRESmile }, { Messages.PalItmEmotLove, Messages.PalItmRELove },
			{ Messages.PalItmEmotLaugh, Messages.PalItmRELaugh }, { Messages.PalItmEmotWink, Messages.PalItmREWink },
			{ Messages.PalItmEmotGrin, Messages.PalItmREGrin }, { Messages.PalItmEmotCool, Messages.PalItmRECool },
			{ Messages.PalItmEmotAngry, Messages.PalItmREAngry }, { Messages.PalItmEmotHalf, Messages.PalItmREHalf },
			{ Messages.PalItmEmotEyebrow, Messages.PalItmREEyebrow }, { Messages.PalItmEmotFrown, Messages.PalItmREFrown },
			{ Messages.PalItmEmotShy, Messages.PalItmREShy }, { Messages.PalItmEmotGoofy, Messages.PalItmREGoofy },
			{ Messages.PalItmEmotOops, Messages.PalItmREOops }, { Messages.PalItmEmotTongue, Messages.PalItmRETongue },
			{ Messages.PalItmEmotIdea, Messages.PalItmREIdea }, { Messages.PalItmEmotYes, Messages.PalItmREYes },
			{ Messages.PalItmEmotNo, Messages.PalItmRENo }, { Messages.PalItmEmotAngel, Messages.PalItmREAngel },
			{ Messages.PalItmEmotCrying, Messages.PalItmRECrying }, { Messages.PalItmEmotLaughRoll, Messages.PalItmRELaughRoll },
			{ Messages.PalItmEmotClapBlue, Messages.PalItmREClapBlue }, { Messages.PalItmEmotClapYellow, Messages.PalItmREClapYellow },
			{ Messages.PalItmEmotClock, Messages.PalItmREClock }, { Messages.PalItmEmotCoffee, Messages.PalItmRECoffee },
			{ Messages.PPalItmEmotScream, Messages.PalItmREScream }, { Messages.PalItmEmotStar, Messages.PalItmREStar },
			{ Messages.PalItmEmotWomp, Messages.PPalItmREWomp } };

	@Test
	void everyDefaultEmoticonIsFoundFromItsShortcut() {
		// The plugin instance is not kept; it is built so that its getPreferenceStore answers with
		// this empty in-memory store.
		final IPreferenceStore store = new PreferenceStore();
		new ExPalettesPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		for (String[] pair : SHORTCUT_AND_EXPRESSION) {
			PaletteItem item = new PaletteItem();
			item.setKeyboard(pair[0]);
			item.setRegExpKey(pair[1]);
			item.createPattern();
			assertNotNull(item.getPattern(), pair[1]);
			// Placing the shortcut inside "so ... then" checks that find locates it mid-text with
			// a space on each side, not only as the whole input; the failure message names both
			// the shortcut and the expression.
			assertTrue(item.getPattern().matcher("so " + pair[0] + " then").find(), pair[0] + " by " + pair[1]);
		}
	}
}
