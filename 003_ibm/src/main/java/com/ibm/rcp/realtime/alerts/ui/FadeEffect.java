/*
 * Fades an alert shell in and out by showing a separate animated shell with the same bounds and
 * painting it at a changing alpha. showShellStep raises alphaValue by 5 per call and hideShellStep
 * lowers it by 5. Each paint of the animated shell reads that value and draws a screenshot of the
 * real shell, or black before one exists. When a fade-in completes, the real shell is brought over
 * the animated one and captured for later fade-outs. The offscreen buffer, the screenshot and the
 * real shell are all released when the animated shell is disposed.
 */
package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.rcp.jface.window.effects.TransitionEffect;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FadeEffect extends TransitionEffect {
  Shell trueShell;

  public FadeEffect(Shell shell, int stepTime) {
    super(shell, stepTime);
    trueShell = shell; //Save a pointer to the "true" shell.
    this.animatedShell = new Shell(Display.getDefault(), 278536);
    // Bounds are copied once at construction; later moves of the real shell are not followed.
    this.animatedShell.setBounds(trueShell.getBounds()); //Look just like the parent
    
    // Double buffers each paint: the offscreen image is rebuilt only when the client area size
    // differs from offscreenImageSize. It is then filled with the paint GC's background, drawn
    // over at alphaValue and copied to the screen in one operation.
    animatedShell.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent paintEvent) {
        Rectangle rect = animatedShell.getClientArea();
        Point size = new Point(rect.width, rect.height);
        GC gc = paintEvent.gc;

        try {
          if (offscreenImageSize.x != size.x || offscreenImageSize.y != size.y) {
            if (offscreenImage != null) {
              offscreenImage.dispose();
              offscreenImage = null;
            }
            if (offscreenGc != null) {
              offscreenGc.dispose();
              offscreenGc = null;
            }

            PaletteData offscreenImagePalette = new PaletteData(0xff00, 0xff0000, 0xff000000);
            ImageData offscreenImageData = new ImageData(size.x, size.y, 32, offscreenImagePalette);
            offscreenImageData.type = SWT.IMAGE_BMP;
            offscreenImage = new Image(null, offscreenImageData);
            offscreenGc = new GC(offscreenImage, Window.getDefaultOrientation());
            offscreenImageSize.x = size.x;
            offscreenImageSize.y = size.y;
          }
        }
        finally {
          if (offscreenGc != null) {
            offscreenGc.setForeground(gc.getForeground());
            offscreenGc.setBackground(gc.getBackground());
            offscreenGc.fillRectangle(0, 0, size.x, size.y);
            gc = offscreenGc;
          }
        }
        gc.setAlpha(alphaValue);
        // Before the first completed fade-in no screenshot exists, so the damaged area is filled
        // black at the current alpha.
        if (screenShot != null)
          gc.drawImage(screenShot, 0, 0);
        else {
          gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
          gc.fillRectangle(paintEvent.x, paintEvent.y, paintEvent.width, paintEvent.height);
        }
        if (gc == offscreenGc) {
          paintEvent.gc.drawImage(offscreenImage, 0, 0);
        }
      }
    });
    // Disposing the animated shell also disposes the real shell; the isDisposed checks let
    // hideShellStep dispose both in turn without disposing anything twice.
    this.animatedShell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent event) {
        if (offscreenImage != null && !offscreenImage.isDisposed()) {
          offscreenImage.dispose();
          offscreenImage = null;
        }
        if (offscreenGc != null && !offscreenGc.isDisposed()) {
          offscreenGc.dispose();
          offscreenGc = null;
        }
        if (screenShot != null && !screenShot.isDisposed()) {
          screenShot.dispose();
          screenShot = null;
        }
        if (trueShell != null && !trueShell.isDisposed()) {
          trueShell.dispose();
          trueShell = null;
        }
      }
    });

  }

  private Image offscreenImage;
  private GC offscreenGc;
  /**
   * Starts at 0,0, so the first paint with a non-empty client area builds the buffer, while a 0x0
   * client area skips it and draws straight on the event's GC.
   */
  private final Point offscreenImageSize = new Point(0,0);
  private Image screenShot = null;
  
  /**
   * Under GC.setAlpha, 0 is fully transparent and 255 opaque; steps of 5 take it from 0 to 255 in
   * exactly 51 showShellStep calls.
   */
  private int alphaValue = 0;

  public boolean hideShellSatisfied() {
	  if ( alphaValue <= 0 ){
		  return true;
	  }

	  return false;
  }

  /**
   * Each call lowers alpha by 5 while it is at least 0 and repaints the animated shell with the
   * real one hidden. Starting from 255, the 51st call reaches 0 and disposes both shells. Every
   * call returns 10.
   */
  public int hideShellStep() {
	  if ( alphaValue >= 0 )
		  alphaValue = alphaValue - 5;

      if ( hideShellSatisfied() ){
    	  trueShell.dispose();
    	  animatedShell.dispose();
      }
      else{
    	  trueShell.setVisible(false);
    	  animatedShell.setVisible(true);
    	  animatedShell.redraw();
      }

	  return 10;
  }

  public boolean showShellSatisfied() {
	  if ( alphaValue >= 255 ){
		  return true;
	  }

	  return false;
  }

  /**
   * Each call raises alpha by 5 until it reaches 255. The call that reaches 255 shows the real
   * shell above the animated one, captures it into screenShot if none exists yet, and hides the
   * animated shell, so later fade-outs reuse that first capture.
   */
  public int showShellStep() {
	  
	  if ( alphaValue < 255 )
		  alphaValue = alphaValue + 5;

      if ( showShellSatisfied() ){
    	  trueShell.setVisible(true);
		  trueShell.moveAbove(animatedShell);
	      if (screenShot == null){
	    	  // The capture happens only after the real shell is visible and on top, so the copied
	    	  // area holds its drawn contents.
	    	  screenShot = new Image(null, trueShell.getBounds().width, trueShell.getBounds().height);
	    	  GC gc = new GC(trueShell);
	    	  gc.copyArea(screenShot, 0, 0);
	    	  gc.dispose();
	    	  
	      }
		  animatedShell.setVisible(false);
      }
      else{
    	  if (!animatedShell.getVisible()){
        	  animatedShell.setVisible(true);
    	  }
    	  animatedShell.redraw();
      }
      
      return 10;
  }
}
