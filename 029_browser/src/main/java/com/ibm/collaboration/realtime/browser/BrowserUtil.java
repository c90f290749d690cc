package com.ibm.collaboration.realtime.browser;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility methods for dealing with browsers.
 */
public class BrowserUtil {
	private static int DEFAULT_WIDTH = 450;
	private static int DEFAULT_HEIGHT = 250;

	/**
	 * Creates a <code>Shell</code> with a <code>Browser</code> in it.
	 *
	 * @param style the style for the Shell
	 * @param widthHint the preferred width for the shell size
	 * @param heightHint the preferred height for the shell size
	 * @param url initial URL to be displayed in the browser in this window
	 * @param title text to display as the title of the browser
	 * @param classLoader the <code>ClassLoader</code> object to be returned by Browser.getCreatorClassLoader()
	 * @param elementIds an array of IDs of HTML elements to try to use to determine the size of the shell
	 *
	 * @return the <code>Shell</code> with the <code>Browser</code> in it
	 *
	 */
	public static Shell displayBrowserInShell(int style, int widthHint, int heightHint, String url, String title, ClassLoader classLoader, final String[] elementIds){
		// The default orientation is ORed into the style so the shell follows the window default
		// (left-to-right or right-to-left).
		int defaultOrientation = Window.getDefaultOrientation();
		style |= defaultOrientation;
		Shell shell = new Shell(style);
		// Hidden until the first page has loaded and computeSize has sized and shown it.
		shell.setVisible(false);
		shell.setText(title);
		// Default window images are not set on Mac.
		if (!OSUtils.isMac()) {
		    shell.setImages(Window.getDefaultImages());
		}

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns= 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 0;
		shell.setLayout(gridLayout);

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace=true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.widthHint = widthHint;
        gridData.heightHint = heightHint;

        defaultOrientation = Window.getDefaultOrientation();
		Browser browser = new Browser(shell, defaultOrientation);
		browser.setVisible(false);
		browser.setLayoutData(gridData);
		if (classLoader != null) {
			browser.setCreatorClassLoader(classLoader);
		}
		browser.addStatusTextListener(new StatusTextListener() {
			public void changed(StatusTextEvent event) {
				// The page asks to be closed by putting this marker in the status text; the shell
				// is then closed and disposed if still alive.
				if (event.text.indexOf("closing.xulnner") != -1) { //$NON-NLS-1$
					Browser sourceBrowser = (Browser)event.getSource();
					Shell sourceShell = sourceBrowser.getShell();
					sourceShell.close();
					if (!sourceShell.isDisposed()) {
						sourceShell.dispose();
					}
				}
			}
		});
		browser.addProgressListener(new ProgressListener() {
			public void changed(ProgressEvent event) {
			}
			public void completed(ProgressEvent event) {
				Browser browser = (Browser)event.getSource();
				// Sized only once, after the first completed load. The listener removes itself, so
				// later navigations do not resize the shell.
				BrowserUtil.computeSize(browser,true,elementIds);
				browser.removeProgressListener(this);
			}
		});
		browser.setUrl(url);

		shell.pack();
		shell.layout();
		shell.open();
		return shell;
	}

	private static void computeSize(Browser browser, boolean show, String [] elementIds) {
		// Use the largest size of the document and the given elements.
		Point elementSize = getMaxSize(browser, elementIds);
		GridData gridData = (GridData) browser.getLayoutData();
		if (gridData != null && elementSize != null) {
			// The caller's hint is replaced only when the content exceeds 450 wide (250 high).
			// High contrast or Mac adds 10 pixels, so content 600 wide gives a 610 hint there and
			// 600 elsewhere.
			if (elementSize.x > DEFAULT_WIDTH) {
        Display display = Display.getCurrent();
        if (display.getHighContrast() || OSUtils.isMac()) {
				  gridData.widthHint = elementSize.x + 10;
        }
        else {
          gridData.widthHint = elementSize.x;
        }
			}
			if (elementSize.y > DEFAULT_HEIGHT) {
        Display display = Display.getCurrent();
        if (display.getHighContrast() || OSUtils.isMac()) {
          gridData.heightHint = elementSize.y + 10;
        }
        else {
          gridData.heightHint = elementSize.y;
        }
      }
		}
		Shell shell = (Shell) browser.getParent();
		if (show) {
			shell.setVisible(true);
			browser.setVisible(true);
		}
		// Lay out and pack again so the new hints take effect.
		shell.layout(true);
		shell.pack();
	}

	private static Point getMaxSize(Browser browser, String [] elementIds) {
		// A null id measures the whole document. elementIds must not be null; an empty array uses
		// the document size alone.
		Point elementSize = getSize(browser, null);
		for (int i = 0; i < elementIds.length; i++) {
			Point size = getSize(browser, elementIds[i]);
			if (size.x > elementSize.x) {
				// Width and height are maximised separately, so the result can combine the width
				// of one element with the height of another.
				elementSize.x = size.x;
			}
			if (size.y > elementSize.y) {
				elementSize.y = size.y;
			}
		}
		return elementSize;
	}

    private static Point getSize(Browser browser, String id) {
        return browser.getElementOffsetSize(id);
    }
}
