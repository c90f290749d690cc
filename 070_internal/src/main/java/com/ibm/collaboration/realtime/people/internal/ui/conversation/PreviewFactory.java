/*
 * Chooses and builds the preview widget used for conversation messages. It reads a "previewStyle"
 * string from the plugin preference store each time a preview is created, and maps it
 * case-insensitively to a style. It falls back to Browser when the preference is empty or unknown,
 * and then creates the matching preview.
 */
package com.ibm.collaboration.realtime.people.internal.ui.conversation;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;

public class PreviewFactory {

	static final Logger logger = Logger.getLogger( PreviewFactory.class.getName() );

	/**
	 * Eagerly created single instance, handed out by getDefault; the constructor is private.
	 */
	private static final PreviewFactory instance = new PreviewFactory();

	private static final PreviewStyle DEFAULT_PREVIEW = PreviewStyle.Browser;

	public static enum PreviewStyle {
		Text, Browser, None;

		/**
		 * Trims the name and matches it case-insensitively, e.g. " text " gives Text. Null or an
		 * unknown name gives null.
		 */
		static PreviewStyle lookup( String name ) {

			PreviewStyle previewStyle = null;

			if ( name != null ) {

				name = name.trim();

				for ( PreviewStyle style : PreviewStyle.values() ) {

					if ( name.equalsIgnoreCase( style.toString() ) ) {

						previewStyle = style;
						break;
					}
				}
			}

			if ( logger.isLoggable( Level.FINE ) ) {

				logger.fine( String.format( "[%s] ~ [%s]", name, previewStyle ) );
			}

			return previewStyle;
		}
	}

	private PreviewFactory() {
		// for singleton-like
	}

	/**
	 * default factory
	 * 
	 * @return instance
	 */
	public static final PreviewFactory getDefault() {

		return instance;
	}

	public PreviewBase createPreview( Composite parent, int style ) {

		PreviewBase preview;

		// None, or any other value, falls to the default branch and yields a PreviewText.
		switch ( getDefaultPreview() ) {
			case Text:
				preview = new PreviewText2( parent, style );
				break;
			case Browser:
				preview = new PreviewBrowser( parent, style );
				break;
			default:
				preview = new PreviewText(  parent, style );
				break;
		}

		if ( logger.isLoggable( Level.FINE ) ) {

			logger.fine( String.format( " 0x%08x preview [%s]",
					preview.hashCode(), preview.getClass().getSimpleName() ) );
		}

		return preview;
	}

	/**
	 * default preview. use preference (if set)
	 * 
	 * @return style
	 */
	public PreviewStyle getDefaultPreview() {

		// The preference is read on every call, so a changed setting applies to previews created
		// later.
		PreviewStyle preference = PreviewStyle.lookup(
				PeopleApiPlugin.getDefault().getPreferenceStore()
				.getString( "previewStyle" ) );

		if ( preference == null ) {

			//
			// no preference saved/set
			//
			preference = DEFAULT_PREVIEW;
		}

		if ( logger.isLoggable( Level.FINE ) ) {

			logger.fine( String.format( "default preview style [%s]", preference ) );
		}

		return preference;
	}
}
