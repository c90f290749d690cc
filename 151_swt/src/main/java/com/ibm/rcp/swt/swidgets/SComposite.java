package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.SButtonSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledButtonSkin;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A composite whose background is rendered by a styled skin.
 * 
 *  <p>
 * <dl>
 * <dt><b>Styles:</b></dt>
 * <dd>(none)</dd>
 * <dt><b>Events:</b></dt>
 * <dd>(none)</dd>
 * </dl>
 * </p>
 */
public class SComposite extends Composite implements StyledWidget
{

	/** Skin used to render background. */
	private StyledButtonSkin styledSkin;
	
	/** Current background image. */
	private Image backgroundImage;
	
	/** True if style should be updated. */
	private boolean updateStyle = true;

	/**
	 * Create a new instance of SComposite.
	 * 
	 * @param parent Widget parent.
	 * @param style Widget style.
	 */
	public SComposite(Composite parent, int style)
	{
		super(parent, checkStyle(style));
		// Each composite owns its own skin, and onDispose releases it.
		styledSkin = new StyledButtonSkin(getDisplay());
		Listener listener = new Listener()
		{
			public void handleEvent(Event event)
			{
				switch( event.type )
				{
				case SWT.Resize:
					onResize(event);
					break;
				case SWT.Dispose:
					onDispose(event);
					break;
				}
			}
		};
		// A single listener handles both event types, so resize and dispose handling stay in one
		// place.
		int[] events = new int[] { SWT.Resize, SWT.Dispose };
		for( int i = 0; i < events.length; i++ )
		{
			addListener(events[i], listener);
		}
		// Children that inherit by default show the skin-drawn background image instead of
		// painting their own.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	/**
	 * Add double buffering to the specified style bits.
	 * @param style style to be tested.
	 * @return Style should be used with this control.
	 */
	private static int checkStyle(int style)
	{
		return style | SWT.DOUBLE_BUFFERED;
	}

	/**
	 * Handle resize event.
	 * @param event Event generated when composite is resized.
	 */
	private void onResize(Event event)
	{
		updateBackground();
	}
	
	/**
	 * Update background using current size.
	 */
	private void updateBackground()
	{
		SButtonSkinInfo info = new SButtonSkinInfo();
		Point size = getSize();
		// SWT images cannot have zero width or height, so a zero or negative size skips drawing
		// and keeps the current image.
		if( size.x > 0 && size.y > 0 )
		{
			Image oldImage = getBackgroundImage();
			// Only the image this composite created is disposed; an image set from outside through
			// setBackgroundImage is left alone.
			if (oldImage != null && oldImage == backgroundImage )
			{
				oldImage.dispose();
			}
			else if( backgroundImage != null && !backgroundImage.isDisposed() )
			{
				backgroundImage.dispose();
			}

			backgroundImage = new Image(null, size.x, size.y);
			GC gc = new GC(backgroundImage);
			styledSkin.drawBackground(gc, new Rectangle(0, 0, size.x, size.y), info);
			setBackgroundImage(backgroundImage);
			gc.dispose();
		}
	}
	
	/**
	 * @see StyledWidget#getStyledElements()
	 */
	public StyledElement[] getStyledElements()
	{
		String id = DefaultStyledElement.getElementIdFromWidget(this);
		String type = "composite";
		String tag = null;
		String name = null;
		String clazz = DefaultStyledElement.getElementClassFromWidget(this);
		return new StyledElement[] { new DefaultStyledElement(type, tag, clazz, name, id, styledSkin, this)
		{
			public void setStyles(Map styles)
			{
				super.setStyles(styles);
				// Restyling redraws the background at once instead of waiting for the next resize.
				updateBackground();
			}

		} };
	}

	/**
	 * Disposes this object
	 * @param event Event generated when composite is disposed.
	 */
	private void onDispose(Event event)
	{
		styledSkin.dispose();

		// The background image stays null if the composite was never given a positive size.
		if( backgroundImage != null && !backgroundImage.isDisposed())
		{
			backgroundImage.dispose();
		}
	}
	
	public void setNative(boolean setNative)
	{
	}
	

	public void setData(String key, Object value)
	{
		super.setData(key, value);
		
		// A new class or id marks the style as stale; it is reapplied lazily on the next sizing
		// call, and the key match ignores case.
		if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key) )
		{
			updateStyle = true;
		}
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// Styling runs before the size is computed, so layout sees the styled size.
		updateStyle();
		return super.computeSize(wHint, hHint, changed);
	}
	public void setBounds(int x, int y, int width, int height)
	{
		// Zero or negative sizes do not trigger styling.
		if( width > 0 && height > 0 )
		{
			updateStyle();
		}
		super.setBounds(x, y, width, height);
	}
	public void setSize(int width, int height)
	{
		if( width > 0 && height > 0 )
		{
			updateStyle();
		}
		super.setSize(width, height);
	}
	private void updateStyle()
	{
		if( updateStyle )
		{
			// The flag is cleared before the service is called, so sizing calls made during
			// style() do not restyle again.
			updateStyle = false;
			StyleService service = (StyleService)getDisplay().getData(StyleService.class.getName());
			// If no service is registered on the display, styling is skipped and not retried until
			// class or id changes again.
			if( service != null )
			{
				service.style(this, false, true);
			}
		}
	}
}
