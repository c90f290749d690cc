/*
 * Captures the screen into an image file at the given path, choosing the method by operating
 * system name. On Mac OS X it runs the system screencapture tool; elsewhere it copies the whole
 * display with SWT and saves it as JPEG. Both first create the parent directories. Both print the
 * stack trace and return false if any exception occurs.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ScreenGrab {
	
    public boolean grab(File f) {
        boolean ok = false;
        // Only the exact os.name value "Mac OS X" takes the external-tool path.
        if (System.getProperty("os.name").equals("Mac OS X")){ //$NON-NLS-1$ //$NON-NLS-2$
            ok = OSXGrab(f);
        } else {
            ok = SWTGrab(f);
        }
        return ok;
    }
	
	protected boolean SWTGrab(File f) {
		boolean ok = false;
		try {
			
			f.getParentFile().mkdirs();
	        
			GC gc = null;
			Rectangle r = Display.getDefault().getBounds();

	        Image image = null;	        	        
	        image = new Image(Display.getDefault(),r.width,r.height);
	        gc = new GC(Display.getDefault());
	        gc.copyArea(image,r.x,r.y);
	        gc.dispose();

	        ImageLoader imgloader = new ImageLoader();
		    imgloader.data = new ImageData[] { image.getImageData() };
		    image.dispose();
			imgloader.save(f.getAbsolutePath(), SWT.IMAGE_JPEG);
			ok=true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	protected boolean OSXGrab(File f) {
		boolean ok = false;
		try {
			
			f.getParentFile().mkdirs();

			Process p = Runtime.getRuntime().exec(new String[] {"screencapture", "-i", "-tjpeg", "-W", f.getAbsolutePath()}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			p.waitFor();
			// Success is judged by the file existing once the tool exits, so a capture that writes
			// no file returns false.
			if (f.exists()){
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok; 
	}
		
}
