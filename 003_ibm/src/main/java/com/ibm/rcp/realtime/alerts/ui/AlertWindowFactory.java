package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.rcp.jface.window.effects.PopEffect;
import com.ibm.rcp.jface.window.effects.SlideEffect;
import com.ibm.rcp.jface.window.effects.TransitionEffect;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.osgi.framework.Bundle;

/**
 * Factory to create alert windows and window effects.
 * 
 */
public class AlertWindowFactory {
	
	private static final Logger logger = Logger.getLogger(AlertWindowFactory.class.getName());

	/**
	 * Create an alert window based on provided alert settings data.
	 * 
	 * @param data alert settings data
	 * @return an {@link AlertWindow} associated with the provided settings data
	 */
	public static AlertWindow createAlertWindow(AlertSettingsData data) {
		
		// Null data skips custom loading and yields a default window holding null settings.
		if(data != null) {
			//see if we can build a class from the alert settings data
			String className = data.getAlertWindowClass();
			String parentBundleName = data.getAlertWindowParentBundle();
			
			if(className != null && parentBundleName != null) {

				//see if we can load the ui factory
				try {
					Bundle bundle = Platform.getBundle(parentBundleName);
					if(bundle != null) {
						// Loading through the bundle resolves classes that live in another
						// plug-in.
						Class loadedClass = bundle.loadClass(className);
						if(loadedClass != null) {
							// Any failure here is logged as a warning and falls through to the
							// default window. This covers a missing class, a constructor that
							// cannot be reached, or an exception thrown while creating it.
							Object uiClass = loadedClass.newInstance();
							// A loaded class that is not an AlertWindow also falls back to the
							// default, with nothing logged.
							if(uiClass instanceof AlertWindow) {
								AlertWindow w = (AlertWindow)uiClass;
								w.setAlertSettingsData(data);
								return w;
							}
						}
					}
				}
				catch(Exception e) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}							
			}		
		}
		
		//fall back on default
		DefaultAlertWindow w = new DefaultAlertWindow();
		w.setAlertSettingsData(data);
		return w;
	}
	
	/**
	 * Create a transition effect for the window based on parameters setup in <code>AlertSettingsData</code> attached to the 
	 * passed in <code>AlertWindow</code>
	 * 
	 * @param w the alertwindow 
	 * @param alertHandlerClass the alert handler class (slide, fade, none)
	 * @return an appropriate transition effect based on alert handler type
	 */
	@SuppressWarnings("deprecation")
	public static TransitionEffect getTransitionEffect(AlertWindow w, String alertHandlerClass) {
		//how to position the window - TODO: fix for true dual monitors here
		if("slide".equals(alertHandlerClass)) {
			// Stays open for duration × 1000 ms, e.g. 5 gives 5000 ms, then disposes the shell.
			// This needs close-alerts on and a duration of 0 or more; otherwise it is sticky.
			SlideEffect slideEffect = new SlideEffect(w.getAlertShell(), SWT.NONE); 

			//stayopen
			if(w.getAlertSettingsData().getCloseAlerts() && w.getAlertSettingsData().getAlertDuration() > -1) {
				//stayopen for specified duration in setting data time and should automatically dispose the shell
				slideEffect.setStayOpenTimer(1000*w.getAlertSettingsData().getAlertDuration());
				slideEffect.setDisposeShell(true);
			}
			else {
				//keep open, irrespective of pref prop value (when duration is set to already set to -1, but for some reason close id turn not false)
				slideEffect.setSticky(true);
			}				
			
			Rectangle r = w.getAlertShell().getBounds();	
			// r2 is the shell's rectangle shifted one width right, e.g. x 800, width 200 gives x
			// 1000. Corners without "E" shift it left instead, to x 600.
			Rectangle r2 = new Rectangle((r.x + r.width),r.y,r.width,r.height);
			if(w.getAlertSettingsData().getAlertCorner().indexOf("E") >  -1) {
				slideEffect.setDirection(0);
			}
			else {
				slideEffect.setDirection(1);
				r2.x = (r.x-r.width);
			}
			
			// The shell is moved to the offset rectangle before showShell receives both the
			// original and offset rectangles.
			w.getAlertShell().setBounds(r2);
			
			//calculate start and end regions/locations
			slideEffect.showShell(w.getAlertShell(), r, r2);

			
			return slideEffect;
			
		}
		else if("fade".equals(alertHandlerClass)) {
			// Same stay-open rule as the slide, but shown at the shell's current bounds.
			FadeEffect fadeEffect = new FadeEffect(w.getAlertShell(), SWT.NONE); ;
			if(w.getAlertSettingsData().getCloseAlerts() && w.getAlertSettingsData().getAlertDuration() > -1) {
				//stayopen for specified duration in setting data time
				fadeEffect.setStayOpenTimer(1000*w.getAlertSettingsData().getAlertDuration());			
				fadeEffect.setDisposeShell(true);
			}
			else {
				//keep open, irrespective of pref prop value (when duration is set to already set to -1, but for some reason close id turn not false)
				fadeEffect.setSticky(true);
			}
			
			fadeEffect.showShell(w.getAlertShell(), w.getAlertShell().getBounds());
			
			return fadeEffect;
		}
		//default to pop effect
		else {
			// Any other value, including "none" and null, gives a pop effect.
			PopEffect popEffect = new PopEffect(w.getAlertShell(), SWT.NONE); ;
			if(w.getAlertSettingsData().getCloseAlerts() && w.getAlertSettingsData().getAlertDuration() > -1) {
				//stayopen for specified duration in setting data time
				popEffect.setStayOpenTimer(1000*w.getAlertSettingsData().getAlertDuration());			
				popEffect.setDisposeShell(true);
			}
			else {
				//keep open, irrespective of pref prop value (when duration is set to already set to -1, but for some reason close id turn not false)
				popEffect.setSticky(true);
			}
			
			popEffect.showShell(w.getAlertShell(), w.getAlertShell().getBounds());
			
			return popEffect;
		}
	}
}
