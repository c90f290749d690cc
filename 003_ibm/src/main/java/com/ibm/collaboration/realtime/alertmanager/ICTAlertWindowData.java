package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.TransitionEffect;

import java.util.HashMap;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This class is used to hold the data associated with the ICTAlertWindow
 * 
 */
public class ICTAlertWindowData {

    /**
     * The fields are public and mutable; the constructors fill only some of them, and the rest
     * stay null.
     */
    public String title;
    public String message;
    public String application;
    public Rectangle bounds;
    public String corner;
    public TransitionEffect transitionEffect;
    public String sender;
    public String community;
    public Image icon;
    public String keyWordsRegex;
    public String defaultHandleActionName;
    public String defaultFilterActionName;
    public HashMap handleActionsMap;
    public HashMap filterActionsMap;
    
    public ICTAlertWindowData() {
    }
    /**
     * This form always uses a NullEffect lasting duration, so no slide or fade animation runs.
     */
    public ICTAlertWindowData(String application, String title,
    		String message, Rectangle bounds, String corner, int duration) {
		this.application = application;
		this.title = title;
		this.message = message;
		this.bounds = bounds;
		this.corner = corner;
		this.transitionEffect = new NullEffect(duration);
	}
    
    /**
   	 * This constructor takes all of the data that is required for the alert window.
   	 * 
   	 * @param application The application name that is generating this alert.
   	 * @param title The title of the text that is displayed in the title bar of the alert.
   	 * @param message The message that is displayed in the window of the the alert.
   	 * @param bounds The bounding rectangle of the alert.
   	 * @param corner The corner the alert should be displayed also see @calcluateAlertBounds(Rectangle)
   	 * @param transitionEffect The animation effect that should be triggered for the alert.
   	 */
       public ICTAlertWindowData(String application, String title,
       		String message, Rectangle bounds, String corner, TransitionEffect transitionEffect) {
   		this.application = application;
   		this.title = title;
   		this.message = message;
   		this.bounds = bounds;
   		this.corner = corner;     	
   		this.transitionEffect = transitionEffect;
   		// A null effect is replaced with NullEffect(10), so transitionEffect is never null after
   		// construction.
   		if ( this.transitionEffect == null )
   		{
   			this.transitionEffect = new NullEffect(10);
   		}
   	}
	
}
