/*
 * Abstract SWT composite for a conversation message preview, where subclasses draw content given
 * optional GC, bounds and message type. The construction is logged at FINER with the identity
 * hash, and the shorter setText overloads delegate to the abstract four-argument form.
 */
package com.ibm.collaboration.realtime.people.internal.ui.conversation;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class PreviewBase extends Composite {

	static final Logger logger = Logger.getLogger( PreviewBase.class.getName() );

	public abstract void setText( GC gc, Rectangle bounds, String content, String messageType );

	//
	public PreviewBase( Composite parent, int style ) {

		super( parent, style );

		if ( logger.isLoggable( Level.FINER ) ) {

			logger.finer( String.format( "[0x%08x] created", this.hashCode() ) );
		}
	}

	public void setText( String content ) {
		// Passes null for the graphics context, bounds and message type, so implementations must
		// treat each of them as optional.
		setText( null, null, content, null );
	}

	public void setText( GC gc, Rectangle rect, String content ) {
		setText( gc, rect, content, null );
	}

}
