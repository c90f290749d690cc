/*
 * Exercises three ui parts on a live SWT display: the status image cache of ImageMgr, the
 * DynamicTable that merges columns from several extensions, and the HTMLUtils rewriting used for
 * transcripts. The status test removes its cached image and disposes its own icon, and the table
 * test disposes its shell.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.ui.tableextension.DynamicTable;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableCellSelectionListener;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.HTMLUtils;
import com.ibm.collaboration.realtime.ui.util.HTMLUtilsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Status images, tables built from extensions and transcript HTML, as the parts use them.
 */
public class UiPartsTest {

	@Test
	public void statusImagesAreDrawnOncePerKeyUntilRemoved() {
		Display display = Display.getDefault();
		// A 16 by 16 direct-colour image whose masks put red in the top byte, filled with pure
		// red, serves as the base icon.
		ImageData red = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				red.setPixel(x, y, 0xFF0000);
		Image icon = new Image(display, red);
		StatusImageKey key = new StatusImageKey(icon, "c1_icon.png");
		key.setStatus(1);
		key.setBaseImgTransparencyPercent(50);
		// A second lookup with the unchanged key must return the same cached image, so the overlay
		// is drawn once per key.
		Image img = ImageMgr.getInstance().getStatusImage(key);
		assertSame(img, ImageMgr.getInstance().getStatusImage(key));
		// half transparent base: the red pixel keeps its colour at half alpha
		ImageData d = img.getImageData();
		assertEquals(255, d.palette.getRGB(d.getPixel(8, 8)).red);
		// Fifty percent of 255 is 127.5, hence the tolerance of one on the alpha.
		assertEquals(127, d.getAlpha(8, 8), 1);
		// Changing the extension changes the key, so a separate image is made.
		key.setStatusExtension(StatusExtension.EXT_EXTERNAL);
		assertNotSame(img, ImageMgr.getInstance().getStatusImage(key));
		// Restoring the extension first makes key.getKey() name the first image again, so the
		// removal disposes it; the icon belongs to the test and is disposed by it.
		key.setStatusExtension(null);
		ImageMgr.getInstance().removeOverlaidImage(key.getKey());
		assertTrue(img.isDisposed());
		icon.dispose();
	}

	@Test
	public void extensionsAddColumnsAndGetTheirCells() {
		Shell shell = new Shell(Display.getDefault());
		DynamicTable table = new DynamicTable();
		table.createControl(shell, SWT.FULL_SELECTION);
		DynamicTableExtension first = new DynamicTableExtension();
		// Each extension brings one column, and columns are appended in the order the extensions
		// are added, so the phone column becomes table column 1.
		first.addColumn(new DynamicTableColumn("name", "Name", 0, SWT.LEFT, 100));
		first.setLabelProvider(provider("n:"));
		table.addExtension(first);
		DynamicTableExtension second = new DynamicTableExtension();
		second.addColumn(new DynamicTableColumn("phone", "Phone", 0, SWT.LEFT, 80));
		second.setLabelProvider(provider("p:"));
		int[] chosen = new int[1];
		TableCellSelectionListener l = new TableCellSelectionListener() {
			public void handleEvent(Event e) {
				chosen[0]++;
			}
		};
		second.addTableCellListener(l);
		table.addExtension(second);
		table.getTableViewer().setInput(new ArrayList<Object>(Arrays.asList("a")));
		// The label providers receive the column index within their own extension, which is why
		// both cells end in /0 although they sit in table columns 0 and 1.
		assertEquals("n:a/0", table.getTable().getItem(0).getText(0));
		assertEquals("p:a/0", table.getTable().getItem(0).getText(1));
		// The listener, by contrast, is given the table column index, and the table keeps it under
		// that index.
		assertEquals(1, l.getColumnIndex());
		assertSame(l, table.getCellListeners(1)[0]);
		// getColumn maps an extension and its local index back to the table column, which carries
		// the column id as data under ID_DATA.
		assertEquals("phone", table.getColumn(second, 0).getData(DynamicTable.ID_DATA));
		shell.dispose();
	}

	/**
	 * Label provider whose text shows the prefix, the row element and the column index it was
	 * given, so a cell reveals which provider and index filled it.
	 */
	private static TableLabelProvider provider(final String prefix) {
		return new TableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				return prefix + element + "/" + columnIndex;
			}
		};
	}

	@Test
	public void transcriptImageLinksAndTextAreRewritten() {
		HTMLUtils html = new HTMLUtils();
		html.setAdapter(new HTMLUtilsAdapter() {
			// The adapter gets each attribute value that parseTagParm finds and returns its
			// replacement; here it turns %20 into spaces.
			public String processParm(String value) {
				return value.replaceAll("%20", " ");
			}
		});
		// Quotes are normalised before comparing, so only the rewritten value and the untouched
		// surrounding markup are checked, not the quote style.
		assertEquals("<p>x</p><IMG alt=\"a\" src=\"file:///a b.png\">",
				html.parseTagParm("<p>x</p><IMG alt=\"a\" src='file:///a%20b.png'>", "img", "src").replace('\'', '"'));
		assertEquals("f", HTMLUtils.getTagParm("<a href=\"f\">", "href"));
		// Converting plain text to HTML and replacing the symbols back must give the original
		// text.
		assertEquals("a < b & \"c\"", HTMLUtils.replaceHTMLSymbolsInPlainText(HTMLUtils.convertPlainTextToHTML("a < b & \"c\"")));
		// Percent escapes are decoded but a plus sign stays a plus, unlike form decoding.
		assertEquals("a b@c+d", HTMLUtils.urlDecodeSpecial("a%20b%40c+d"));
		// parseText2 drops the tags and keeps the text.
		assertEquals("xy", html.parseText2("<b>x</b>y", false));
		assertFalse(new MessageEventMenuMap("Join", "", null).hasMultipleEntries());
	}
}
