package com.ibm.collaboration.realtime.instantshare.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Sharing from the contact list, a person's menu or a chat: the actions hear when hosting starts
 * and ends, to update whether they are enabled.
 */
public class DialogManagerTest {

	@Test
	public void actionsHearTheHostingStatus() {
		List<Integer> heard = new ArrayList<Integer>();
		DialogManager.getDialogManager().addHostingStatusListener(status -> heard.add(status));
		DialogManager.getDialogManager().changeHostingStatus(1);
		DialogManager.getDialogManager().changeHostingStatus(0);
		assertEquals(List.of(1, 0), heard);
	}
}
