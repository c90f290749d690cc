/*
 * Runs parts of the ui core outside the workbench, on the display that DisplayLoop provides. Two
 * tests hand work from a worker thread to the display thread, and because the test thread is the
 * display thread it keeps pumping events until the worker ends. The others check the colour and
 * font caches, text helpers of SwtUtils and a horizontal image flip.
 */
package com.ibm.collaboration.realtime.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The ui core outside the workbench: work handed to the display thread, the colour and font
 * caches, the SWT helpers' text and image rules, and accessible events from other threads.
 */
public class UiCoreTest {

	@Test
	public void displayLoopRunsWorkOnTheDisplayThread() throws Exception {
		Display display = DisplayLoop.getDisplay();
		// The thread that called DisplayLoop.getDisplay() is the display thread here.
		assertTrue(SwtUtils.isCurrentThreadDisplayThread());
		AtomicBoolean ranOnDisplay = new AtomicBoolean();
		Thread worker = new Thread(() -> display.syncExec(() -> ranOnDisplay.set(SwtUtils.isCurrentThreadDisplayThread())));
		worker.start();
		// syncExec blocks the worker until the display thread runs the work, so this loop must
		// dispatch events; when nothing is queued it waits up to 10 ms on the worker instead of
		// spinning.
		while (worker.isAlive()) {
			if (!display.readAndDispatch())
				worker.join(10);
		}
		assertTrue(ranOnDisplay.get());
	}

	@Test
	public void accessibleEventFromAnotherThreadReachesTheControlOnItsThread() throws Exception {
		Display display = DisplayLoop.getDisplay();
		Shell shell = new Shell(display);
		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		Thread worker = new Thread(() -> {
			try {
				// Any exception from the call, such as an invalid thread access, is kept and
				// asserted only after the shell is gone.
				CustomAccessibleEvent.notifyEvent(shell, 0, 0);
			} catch (Throwable t) {
				thrown.set(t);
			}
		});
		worker.start();
		while (worker.isAlive()) {
			if (!display.readAndDispatch())
				worker.join(10);
		}
		// Work the call queued for the display thread may still be pending after the worker ends;
		// draining it lets it run before the shell is disposed.
		while (display.readAndDispatch()) {
		}
		shell.dispose();
		assertNull(thrown.get());
	}

	@Test
	public void cachesKeepOneResourcePerKeyAndDisposeReplacedOnes() {
		Color red = ColorCache.cacheColor("T_RED", new RGB(255, 0, 0));
		// The same key and colour return the cached instance; a new colour under that key replaces
		// it and disposes the old one.
		assertSame(red, ColorCache.cacheColor("T_RED", new RGB(255, 0, 0)));
		assertSame(red, ColorCache.getCachedColor("T_RED"));
		Color blue = ColorCache.cacheColor("T_RED", new RGB(0, 0, 255));
		assertTrue(red.isDisposed());
		assertSame(blue, ColorCache.getCachedColor("T_RED"));
		assertNull(ColorCache.getCachedColor("T_NONE"));
		// no workbench, so no theme colours and not the oneui theme
		assertNull(ColorCache.getColor("HEADING_FOREGROUND"));
		assertTrue(!ColorCache.isOneUITheme());

		Font f = FontCache.cacheFont("T_BOLD", new FontData[] { new FontData("Sans", 10, SWT.BOLD) });
		assertSame(f, FontCache.getCachedFont("T_BOLD"));
		// Disposing the cache disposes every font it holds and forgets their keys.
		FontCache.dispose();
		assertTrue(f.isDisposed());
		assertNull(FontCache.getCachedFont("T_BOLD"));
	}

	@Test
	public void mnemonicsAndColourText() {
		assertEquals("Save As", SwtUtils.removeMnemonic("Save &As"));
		assertEquals("Tom & Jerry", SwtUtils.removeMnemonic("Tom && Jerry"));
		// A trailing (&C) mnemonic is removed whole, while && stands for a literal ampersand.
		assertEquals("Community", SwtUtils.removeMnemonic("Community(&C)"));
		// The shortcut character comes back upper-case; text with only && has none, giving an
		// empty string.
		assertEquals("A", SwtUtils.getShortcutChar("Save &as"));
		assertEquals("", SwtUtils.getShortcutChar("Tom && Jerry"));
		// Each channel becomes two lower-case hex digits: 10 gives 0a, 11 gives 0b, 255 gives ff.
		assertEquals("#0a0bff", SwtUtils.hexify(new RGB(10, 11, 255)));
		// The left-to-right marks around the name are stripped.
		assertEquals("x", SwtUtils.getOrignalFromBIDIName("\u200Ex\u200E"));
	}

	@Test
	public void flipMirrorsPixels() {
		ImageData d = new ImageData(3, 1, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		d.setPixel(0, 0, 0xFF0000);
		// With false the row is mirrored left to right: the red pixel at x 0 of a 3-pixel row
		// lands at x 2, and x 0 takes the empty pixel that was at x 2.
		ImageData f = SwtUtils.flip(d, false);
		assertEquals(0xFF0000, f.getPixel(2, 0));
		assertEquals(0, f.getPixel(0, 0));
	}
}
