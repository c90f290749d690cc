/*
 * Holds a video resolution as a width, a height and an optional description, and can produce a
 * copy of itself. Width and height start at 0, and their setters accept only values of 1 or more,
 * so a 0 means that dimension was never set.
 */
package com.ibm.collaboration.realtime.internal.telephony.device;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;

public class VideoResolutionImpl
	implements VideoResolution , Cloneable
{

	private String _description = null;
	private int _height = 0;
	private int _width = 0;
	private static final long serialVersionUID = 1L;

	VideoResolutionImpl( )
	{
	}

    public VideoResolution createCopy()
    {
        VideoResolution vr = null;
        try
        {
            // Object.clone makes a shallow field-by-field copy. Because the class implements
            // Cloneable, the CloneNotSupportedException branch is not taken; if it were, the
            // method would return null.
            vr = (VideoResolution) this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // ignore
        }
        return vr;
    }

	public String getDescription()
	{
		return _description;
	}

	public int getHeight()
	{
		return _height;
	}

	public int getWidth()
	{
		return _width;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public void setHeight(int height)
	{
		if (height < 1)
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_parameter));
		}
		_height = height;
	}

	public void setWidth(int width)
	{
		if (width < 1)
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_parameter));
		}
		_width = width;
	}

}
