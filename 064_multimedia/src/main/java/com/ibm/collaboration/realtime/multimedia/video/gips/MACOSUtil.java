package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Control;

/**
 * Reads an SWT control's native handle by reflecting on SWT internal fields.
 */
class MACOSUtil
{
	private static boolean _isMACOS = Platform.getOS().equalsIgnoreCase(Platform.OS_MACOSX);
	private static Field _viewField = null;
	private static Field _idField = null;
	
	public static int getControlHandle( Control ctrl )
	{
		int hControl = 0; // Control Handle
		
		try
		{
						
			// _isMACOS is fixed when the class loads, so the cached _idField always names the same
			// field.
			if (_isMACOS)
			{
				// For Mac OSX get the NSView object from Java then pull out its id field
				if (_viewField == null)
				{
					_viewField = Control.class.getDeclaredField("view");
				}
				Object view = _viewField.get(ctrl);

				if (_idField == null)
				{
					_idField = Class.forName("org.eclipse.swt.internal.cocoa.id").getDeclaredField("id");
				}
				// On Mac OS X the handle is the id held in the control's view object.
				hControl = _idField.getInt(view);
				
			} else {

				// On other platforms just grab the handle field
				if (_idField == null)
				{
					_idField = Control.class.getDeclaredField("handle");
				}
				hControl = _idField.getInt(ctrl);
			}
		}
		catch (ClassNotFoundException e)
		{
			// Shouldn't ever happen
		}
		catch (NoSuchFieldException e)
		{
			// Shouldn't ever happen
		}
		catch (IllegalAccessException e)
		{
			// Shouldn't ever happen
		}
		
		// Stays 0 when reflection fails, and callers pass that value on unchanged.
		return hControl;
	}
}
