package com.ibm.collaboration.realtime.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.application.strings.Messages;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * The About box takes the size of its image and draws the build on it, 22 pixels in from its
 * left and bottom edges: the image leaves that text its room.
 */
class AboutBoxTest {

	@Test
	void theAboutImageHoldsTheBuildText() {
		ImageData data = new ImageData(RTCMainPlugin.class.getResourceAsStream("/images/ST_Splash_Screen_About.png"));
		Display display = Display.getDefault();
		Image image = new Image(display, 1, 1);
		GC gc = new GC(image);
		try {
			Point text = gc.textExtent(NLS.bind(Messages.build, "unknown"));
			assertTrue(data.width >= 22 + text.x + 22, "the image is " + data.width + " wide");
			assertTrue(data.height >= 22 + text.y + 22, "the image is " + data.height + " high");
		} finally {
			gc.dispose();
			image.dispose();
		}
	}
}
