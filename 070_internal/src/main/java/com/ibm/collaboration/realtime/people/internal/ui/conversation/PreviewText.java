/*
 * Shows a message preview as a plain SWT Label that fills this composite without margins. setText
 * applies optional bounds, then copies the GC's font and colors, and finally sets the label text;
 * the message type is ignored.
 */
package com.ibm.collaboration.realtime.people.internal.ui.conversation;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PreviewText extends PreviewBase {

	static final Logger logger = Logger.getLogger( PreviewText.class.getName() );

	private Label label;

	public PreviewText( Composite parent, int style ) {

		super( parent, style );

		FillLayout layout = new FillLayout();

		layout.marginHeight = 0;
		layout.marginWidth = 0;

		setLayout( layout );

		label = new Label( this, SWT.NONE );
	}

	@Override
	public void setText( GC gc, Rectangle bounds, String content, String messageType ) {

		if ( logger.isLoggable( Level.FINE ) ) {

			logger.fine( String.format( "[0x%08x] set text [%s]; (%d,%d:%dx%d)",
					this.hashCode(), content,
					getLocation().x, getLocation().y, getSize().x, getSize().y ) );
		}

		if ( bounds != null ) {

			setLocation( bounds.x, bounds.y );
			setSize( bounds.width, bounds.height );
		}

		if ( gc != null ) {

			// The font goes on the composite and on the label, because a child Label does not pick
			// up its parent's font automatically.
			setFont( gc.getFont() ); // set font first
			label.setFont( gc.getFont() );

			// Colors are set on the label alone, since it covers the whole composite.
			label.setBackground( gc.getBackground() );
			label.setForeground( gc.getForeground() );
		}

		label.setText( content );
	}
}
