package com.ibm.collaboration.realtime.people.internal.ui.conversation;

import java.util.Arrays;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class JavascriptConsole extends BrowserFunction {

	private static final String FUNCTION = "jsConsole";

	private static final String JS = "var console = { log: function() { %s(arguments); } };";

	public JavascriptConsole(Browser browser) {
		super(browser, FUNCTION);

		browser.addProgressListener( new ProgressListener() {

			@Override
			public void changed( ProgressEvent event ) {
				//
			}

			@Override
			public void completed( ProgressEvent event ) {

				//
				// initialize as soon as page load completed
				//
				browser.removeProgressListener( this );					

				try {
					browser.execute( String.format( JS, getName() ) );
				}
				catch ( Exception e ) {
					e.printStackTrace(); // catch errors, just in case
				}
			}			
		});
	}

	@Override
	public Object function( Object[] arguments ) {

		try {
			//
			// Browser calls do not get through if this function throws an
			// exception, so catch everything!
			//
			Object[] args = (Object[]) arguments[ 0 ];

			String msg = ( args.length > 0 ) ? (String) args[ 0 ] : "";

			if ( args.length > 1 ) {
				//
				// numbers arrive as floating point values, so %d
				// placeholders are adjusted to a matching format
				//
				msg = String.format( 
						msg.replaceAll( "%d", "%1.0f" ),
						Arrays.stream( args ).skip( 1 ).toArray() );

			}

			System.out.println( msg );
		}
		catch ( Exception e ) {

			e.printStackTrace();
		}

		return null;
	}

}
