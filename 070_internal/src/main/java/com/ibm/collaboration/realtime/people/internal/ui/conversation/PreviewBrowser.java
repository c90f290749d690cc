/*
 * Renders a message preview in an embedded SWT Browser that loads an HTML template from the plugin
 * bundle and is driven by JavaScript calls. Every text, color or font update is formatted into a
 * script command and sent through one invoke path. Before the page finishes loading, commands are
 * queued. onLoad marks the page loaded, installs a console bridge, calls initialize with the OS,
 * image path and localized strings, then replays the queue in order. After that, commands run
 * inline on the UI thread or are posted to the display. Listener registration and mouse events are
 * mirrored between the browser and its parent.
 */
package com.ibm.collaboration.realtime.people.internal.ui.conversation;

import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PreviewBrowser extends PreviewBase {

	private static final Logger logger = Logger.getLogger( PreviewBrowser.class.getName() );

	/**
	 * Resolved inside the plugin bundle and turned into a file URL in the constructor.
	 */
	private static final String HTML_TEMPLATE  = "/html/message-preview.html";

	private static final String PREVIEW_MSG_FILE_TYPE = "file";
	private static final String PREVIEW_MSG_IMAGE_TYPE = "image";


	/**
	 * Applied with replaceAll after backslashes are doubled, so a quote becomes a backslash-quote
	 * and line breaks are dropped, e.g. "it's\nok" becomes "it\'sok". The keys don't overlap, so
	 * HashMap iteration order does not change the result.
	 */
	private static final Map<String, String> ESCAPABLE =  new HashMap<String, String>() {{
		put("'",  "\\\\'"  );
		put("\n", ""  );
		put("\r", ""  );
	}};

	private Browser browser;

	/**
	 * Set once by onLoad; read under the queue lock to decide between running and queuing a
	 * command.
	 */
	private AtomicBoolean loaded = new AtomicBoolean();
	private String content = null;
	private String type = null; // message type
	/**
	 * Holds commands created before the page loaded; the list is also the monitor guarding that
	 * decision and the flush.
	 */
	private List<Runnable> queue = new ArrayList<Runnable>();

	/**
	 * Last font size and style sent to the page, kept to skip resending identical styles.
	 */
	private String fontSize = null;
	private String fontStyle = null;

	public PreviewBrowser( Composite parent, int style ) {

		super( parent, style );

		if ( logger.isLoggable( Level.FINE ) ) {

			logger.fine( String.format( "[0x%08x]", this.hashCode() ) );
		}

		FillLayout layout = new FillLayout();

		layout.marginHeight = 0;
		layout.marginWidth = 0;

		setLayout( layout );

		// Created after the super constructor, so browser is still null for any listener calls
		// made during that constructor.
		browser  = new Browser( this, SWT.NONE );

		//
		// before real data is set, we include some initialization
		//

		browser.addProgressListener( new ProgressListener() {

			@Override
			public void completed( ProgressEvent event ) {

				if ( logger.isLoggable( Level.FINE ) ) {

					logger.fine( String.format( "[0x%08x] loaded!", this.hashCode() ) );
				}

				// Fires on every completed load event, so each completed page load reruns the
				// initialization and queue flush.
				onLoad();
			}

			@Override
			public void changed( ProgressEvent event ) {

				if ( logger.isLoggable( Level.FINE ) ) {

					logger.fine( String.format( "[0x%08x] updated", this.hashCode() ) );
				}
			}
		});

		/**
		 * propagates selected mouse events to (parent)
		 * composite from the underlying browser widget
		 */
		browser.addMouseListener( new MouseAdapter() {

			@Override
			public void mouseDown( MouseEvent e ) {

				// Clicks inside the browser would otherwise not reach the parent, so a Selection
				// event is raised there.
				parent.notifyListeners( SWT.Selection, new Event() );

				// A right click copies the parent's context menu onto the browser so the menu
				// still appears over the page.
				if ( SwtUtils.rightClick( e ) ) {

					// set the menu on the browser composite directly
					browser.setMenu( parent.getMenu() );
				}
			}
		});

		browser.addMouseTrackListener( new MouseTrackAdapter() {

			@Override
			public void mouseEnter( MouseEvent e ) {

				parent.notifyListeners( SWT.MouseEnter, new Event() );
			}

			@Override
			public void mouseExit( MouseEvent e ) {

				parent.notifyListeners( SWT.MouseExit, new Event() );
			}

		});


		// If the template can't be located or converted, the stack trace is printed and no page
		// loads, so loaded stays false and commands keep queuing.
		try {
			//
			// load the page template through a file url
			//
			String url = FileLocator.toFileURL(
					FileLocator.find(
							PeoplePlugin.getDefault().getBundle(),
							new Path( HTML_TEMPLATE ), null ) ).toString();

			if ( logger.isLoggable( Level.FINE ) ) {

				logger.fine( String.format( "[0x%08x] [%s] loading [%s]",
						this.hashCode(), browser.getBrowserType(), url ) );
			}

			browser.setUrl( url );

		}
		catch ( Exception e ) {

			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {

		// Empties and drops the queue under its own lock so no pending command is kept after
		// disposal.
		synchronized ( queue ) {

			queue.clear();
			queue = null;
		}

		super.dispose();
	}

	private void onLoad() {

		if ( logger.isLoggable( Level.FINE ) ) {

			logger.fine( String.format( "[0x%08x] browser loaded", this.hashCode() ) );
		}

		// Set before initialize is invoked so that call, and the flushed queue below, run at once
		// instead of being queued again.
		loaded.set( true );

		//
		// set javascript console once page loaded
		//
		new JavascriptConsole( browser );

		//
		// initialize page with the location of the image resources
		//
		String noPreviewIcon = new StringBuilder( )
				.append( "file:///" )
				.append( OSUtils.getFilePath( PeoplePlugin.getDefault(), "images" ) )
				.toString();

		//
		// localization
		//
		String nls = new StringBuilder()
				.append( "{ 'fileAlt': '" ).append( escape( Messages.previewFileAlt ) ).append( "'" )
				.append( ", 'fileTitle': '" ).append( escape( Messages.previewFileTitle ) ).append( "'" )
				.append( ", 'imageAlt': '" ).append( escape( Messages.previewImageAlt ) ).append( "'" )
				.append( ", 'imageTitle': '" ).append( escape( Messages.previewImageTitle ) ).append( "'" )
				.append( " }" )
				.toString();

		// initialize goes first so queued setText and setStyle commands find the page already set
		// up; nls is passed unquoted as a JavaScript object literal.
		invoke( "initialize('%s', '%s', %s)",
				Platform.getOS(),
				noPreviewIcon, nls );


		//
		// flush pending commands when done
		//
		synchronized ( queue ) {

			// Replays queued commands in their original order. The monitor is reentrant, so the
			// nested invoke can take the same lock.
			if ( ! queue.isEmpty() ) {

				queue.forEach( task -> invoke( task, false ) ); // sync invocation now

				queue.clear();
			}
		}
	}

	@Override
	public void setText( GC gc, Rectangle bounds, String content, String messageType ) {

		// Stored before delegating because the single-argument setText reads it to pick the file,
		// image or plain variant.
		this.type = messageType;

		if ( bounds != null ) {

			setLocation( bounds.x, bounds.y );
			setSize( bounds.width, bounds.height );
		}

		if ( gc != null ) {

			setBackground( gc.getBackground() );
			setForeground( gc.getForeground() );
			setFont( gc.getFont() );
		}

		// Colors and font are applied first, so their setStyle commands are issued before the text
		// command.
		setText( content );
	}

	public void setText( String content ) {

		if ( logger.isLoggable( Level.FINER ) ) {

			logger.fine( String.format( "[0x%08x]%s [%s] [%s]",
					this.hashCode(), isVisible() ? "" : " NOT visible",
					this.type, content ) );
		}

		if ( content == null ) {

			// Null becomes empty, so clearing is sent as setText('') and compared like any other
			// string.
			content = ""; // never pass/set/display null
		}

		//
		// do not re-format if content already set
		//
		if ( ! content.equals( this.content ) ) {

			// Only content is compared, so a new message type with identical content sends
			// nothing.
			this.content = content;

			if ( this.getBackground().equals( this.getForeground() ) ) {

				//
				// text may not be visible
				//
				if ( logger.isLoggable( Level.WARNING ) ) {

					logger.warning( String.format( "[0x%08x] same background/foreground color",
							this.hashCode() ) );
				}
			}

			// The file-transfer check wins when both suffixes could match. For example, a type
			// ending in "_FT" sends setText(content, 'file').
			if ( isFileXfer() ) {

				asyncInvoke( "setText('%s', '%s')",
						escape( content ), PREVIEW_MSG_FILE_TYPE );
			}
			else {

				if ( isImage() ) {

					asyncInvoke( "setText('%s', '%s')",
							escape( content ), PREVIEW_MSG_IMAGE_TYPE );
				}
				else {

					// no specific assumptions about content type
					asyncInvoke( "setText('%s')", escape( content ) );
				}
			}

			if ( logger.isLoggable( Level.FINEST ) ) {

				logger.finest( String.format( "[0x%08x]\n%s",
						this.hashCode(), browser.getText() ) );
			}
		}
		else {

			if ( logger.isLoggable( Level.FINER ) ) {

				logger.fine( String.format( "[0x%08x] text unchanged", this.hashCode() ) );
			}
		}
	}

	public void setBackground( Color color ) {

		if ( logger.isLoggable( Level.FINE ) ) {

			logger.fine( String.format( "[0x%08x] background [%s]", this.hashCode(), color ) );
		}

		// SWT colors compare by RGB value, so re-applying the same color sends no script.
		if ( ! this.getBackground().equals( color ) ) {

			super.setBackground( color );

			// Each channel is written as two hex digits, e.g. RGB 255,0,16 becomes '#ff0010'.
			invoke( "setStyle({ 'backgroundColor': '#%02x%02x%02x' })",
					color.getRed(), color.getGreen(), color.getBlue() );
		}
		else {

			if ( logger.isLoggable( Level.FINER ) ) {

				logger.finer( String.format( "[0x%08x] background unchanged", this.hashCode() ) );
			}
		}
	}

	public void setForeground( Color color ) {

		if ( logger.isLoggable( Level.FINE ) ) {

			logger.fine( String.format( "[0x%08x] foreground [%s]", this.hashCode(), color ) );
		}

		if ( ! this.getForeground().equals( color ) ) {

			super.setForeground( color );

			invoke( "setStyle({ 'color': '#%02x%02x%02x' })",
					color.getRed(), color.getGreen(), color.getBlue() );
		}
		else {

			if ( logger.isLoggable( Level.FINER ) ) {

				logger.finer( String.format( "[0x%08x] foreground unchanged", this.hashCode() ) );
			}
		}
	}

	public void setFont( Font font ) {

		if ( font == null ) {

			logger.warning( String.format( "[0x%08x] null font", this.hashCode() ) );
		}
		else {

			super.setFont( font );

			FontData[] fonts = font.getFontData();

			if ( logger.isLoggable( Level.FINER ) ) {

				logger.finer( String.format( "%d fonts\n\t%s", fonts.length,
						Arrays.asList( fonts ).stream()
						.map( FontData -> String.format( "font [%d] [%d] [%s]",
								FontData.getHeight(), FontData.getStyle(), FontData.getName() ) )
						.collect( Collectors.joining( "\n\t" ) ) ) );
			}

			// Only the first FontData entry is used for size and style.
			if ( (fonts == null) || (fonts.length < 1) ) {
				logger.warning( String.format( "[0x%08x] invalid font data", this.hashCode() ) );
			}
			else {
				/**
				 * since pt/px relate differently between java/swt and browser,
				 * we set the font size expilicitly
				 */
				String fontSize = String.format( "%d%s", fonts[ 0 ].getHeight(),
						( Platform.getOS().equals( Platform.OS_MACOSX ) ? "px" : "pt" /*OS_WIN32*/ ) );

				// Bold is not forwarded; only the italic bit selects a style. For example, height
				// 10 on macOS gives '10px' and 'italic', and on other systems '10pt'.
				String fontStyle = (((fonts[ 0 ].getStyle() & SWT.ITALIC) != 0)
						? "italic"
						: "normal");

				if ( logger.isLoggable( Level.FINE ) ) {

					logger.fine( String.format( "[0x%08x] [%s] [%s] [%s]",
							this.hashCode(), fontSize, fontStyle, fonts[ 0 ].getName() ) );
				}

				// Both size and style must match the last values sent to skip the update.
				if ( fontSize.equals( this.fontSize ) && fontStyle.equals( this.fontStyle ) ) {

					//
					// unchanged
					//
					if ( logger.isLoggable( Level.FINER ) ) {

						logger.finer( String.format( "[0x%08x] font unchanged", this.hashCode() ) );
					}
				}
				else {

					this.fontSize = fontSize;
					this.fontStyle = fontStyle;

					invoke( "setStyle({ 'fontSize': '%s', 'fontStyle': '%s' })",
							this.fontSize, this.fontStyle );
				}
			}
		}
	}

	private void asyncInvoke( String instruction, Object ... args ) {

		invoke( instruction, true, args );
	}

	private void invoke( String instruction, Object ... args ) {

		invoke( instruction, false, args );
	}

	private void invoke( String instruction, boolean async, Object ... args ) {

		if ( logger.isLoggable( Level.FINER ) ) {

			logger.finer( String.format( "[0x%08x] [%s]; %s",
					this.hashCode(), instruction, Arrays.asList( args ) ) );
		}

		// The instruction is formatted once, here, so each argument must already be escaped for a
		// single-quoted JavaScript string.
		final String command = String.format( instruction, args );

		invoke( 
				() -> { // runnable task

					if ( logger.isLoggable( Level.FINER ) ) {

						logger.finer( String.format( "[0x%08x] execute [%s]",
								this.hashCode(), command ) );
					}

					try {

						// execute returns false when the script fails. The page text is included
						// in the log only when FINER is enabled, otherwise a shorter severe
						// message is written.
						if ( browser.execute( command ) == false ) {

							if ( logger.isLoggable( Level.FINER ) ) {

								logger.finer( String.format( "[0x%08x] error executing [%s]\n%s",
										this.hashCode(), command, browser.getText() ) );
							}
							else {

								logger.severe( String.format( "[0x%08x] error executing [%s]",
										this.hashCode(), command ) );
							}
						}
					}
					catch ( Exception e ) {

						e.printStackTrace();
					}
				},
				async );
	}

	private void invoke( Runnable callback, boolean async ) {

		synchronized ( queue ) {

			// The loaded check and the enqueue share one lock, so a command can't slip in between
			// onLoad setting the flag and the queue being flushed.
			if ( loaded.get() ) {
				//
				// basic page initialization complete; process command
				//
				if ( async || ! SwtUtils.isCurrentThreadDisplayThread() ) {

					// Async callers, and any caller off the UI thread, are posted to the default
					// display, because the browser may only be touched there.
					Display.getDefault().asyncExec( callback );
				}
				else {

					// Synchronous calls made on the UI thread run inline, before this method
					// returns.
					callback.run();
				}
			}
			else {
				//
				// queue command; will be executed when page initialization
				// is complete (i.e. once onLoad is called)
				//
				if ( logger.isLoggable( Level.FINER ) ) {

					logger.finer( String.format( "[0x%08x] loading...queue invocation",
							this.hashCode() ) );
				}

				// Queued callbacks keep their async flag's effect only in part: the flush in
				// onLoad replays them synchronously.
				queue.add( callback );
			}
		}
	}

	private boolean isImage() {

		// Message types ending in "_IMAGE" are treated as images; a null type is plain text.
		return (type != null) ? type.endsWith( "_IMAGE" ) : false;
	}

	private boolean isFileXfer() {

		return (type != null) ? type.endsWith( "_FT" ) : false;
	}

	/**
	 * Backslashes are doubled before the map is applied; otherwise the backslash added before a
	 * quote would itself be doubled. For example, a\b becomes a\\b. Null passes through unchanged.
	 */
	private String escape( String content ) {

		if ( content != null ) {

			// escape backslashes first so they cannot break out of the quoted script string
			content = content.replace( "\\", "\\\\" );

			for ( Map.Entry<String, String> regex : ESCAPABLE.entrySet() ) {

				content = content.replaceAll( regex.getKey(),  regex.getValue() );
			}
		}

		return content;
	}

	@Override
	public void addListener( int eventType, Listener listener ) {

		if ( listener == null ) {

			logger.warning( String.format(
					"Trying to set null Listener for ID [%d] ",
					eventType ) );
		}
		else {

			// Registering on the browser as well lets the parent's listeners receive events raised
			// inside the page area.
			if ( browser != null ) {

				// this is to propagate the mouse events!
				browser.addListener( eventType, listener );
			}
			else {

				logger.warning( "Browser instance is not yet available" );
			}

			// The listener is always added to the composite too, even when the browser does not
			// exist yet.
			super.addListener( eventType, listener );
		}
	}

	@Override
	public void removeListener( int eventType, Listener listener ) {

		if ( listener == null ) {

			logger.warning( String.format(
					"Trying to remove null Listener for ID [%d] ",
					eventType ) );
		}
		else {

			if ( browser != null ) {

				// this is to propagate the mouse events!
				browser.removeListener( eventType, listener );
			}
			else {

				logger.warning( "Browser instance is not yet available" );
			}

			super.removeListener( eventType, listener );
		}
	}
}
