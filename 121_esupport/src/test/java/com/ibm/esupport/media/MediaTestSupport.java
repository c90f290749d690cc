/*
 * Sets up the media UI plug-in and an Eclipse extension registry so tests can run outside OSGi.
 * startPlugin puts a Mockito mock of MediaUIPlugin into the class's static plugin field through
 * reflection, gives it a temporary state location and one image for every key, then creates the
 * playlist folders. registry builds a single registry from the plug-in's plugin.xml, makes it the
 * default provider, and adds each extra contribution it is given. Both methods are synchronized
 * and keep their state in statics, so later calls from other test classes reuse the same plug-in
 * and registry.
 */
package com.ibm.esupport.media;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.esupport.media.ui.MediaUIPlugin;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/** Joins the media player's classes as the running program would, outside OSGi. */
public class MediaTestSupport {
	/**
	 * Created on the first call to registry and kept for the rest of the run; each later call adds
	 * its contributions to this same registry.
	 */
	private static IExtensionRegistry registry;
	/**
	 * The same object is passed as the master token to createRegistry and as the token to
	 * addContribution, which needs a token the registry accepts.
	 */
	private static final Object TOKEN = new Object();

	/** The plug-in instance with a temporary state location and blank images. */
	public static synchronized void startPlugin() throws Exception {
		// Returns at once when getDefault already reports an instance, so only the first test
		// class to call this installs the mock.
		if (MediaUIPlugin.getDefault() != null) return;
		MediaUIPlugin plugin = mock(MediaUIPlugin.class);
		when(plugin.getStateLocation()).thenReturn(new Path(Files.createTempDirectory("media").toString()));
		// One image loaded from the bundle's icons, returned for every key passed to getImage.
		Image blank = new Image(Display.getDefault(), MediaUIPlugin.class.getResourceAsStream("/icons/new.gif"));
		when(plugin.getImage(anyString())).thenReturn(blank);
		// Writes the mock into MediaUIPlugin's static plugin field; the early return above depends
		// on getDefault then reporting an instance.
		Field f = MediaUIPlugin.class.getDeclaredField("plugin");
		f.setAccessible(true);
		f.set(null, plugin);
		// As MediaUIPlugin.start does.
		new java.io.File(MediaUIPlugin.getPlaylistLocalContent()).mkdirs();
		new java.io.File(MediaUIPlugin.getPlaylistRepositoryPath()).mkdirs();
	}

	/** The extension registry holding this part's plugin.xml and the given extra contributions. */
	public static synchronized IExtensionRegistry registry(String... contributions) throws Exception {
		// The registry and its plugin.xml contribution are set up only on the first call.
		if (registry == null) {
			registry = RegistryFactory.createRegistry(null, TOKEN, null);
			add("com.ibm.esupport.media.ui", MediaUIPlugin.class.getResourceAsStream("/plugin.xml"));
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		// Arguments come in pairs of contributor name then plugin XML, e.g. ("test.source",
		// "<plugin>…</plugin>") is one pair; an odd count indexes past the end of the array.
		for (int i = 0; i < contributions.length; i += 2) {
			add(contributions[i], new java.io.ByteArrayInputStream(contributions[i + 1].getBytes("UTF-8")));
		}
		return registry;
	}

	/**
	 * The given name serves as both the contributor's id and its name, and the contribution is
	 * added with persist set to false.
	 */
	private static void add(String name, InputStream in) {
		IContributor c = new RegistryContributor(name, name, null, null);
		registry.addContribution(in, c, false, name, null, TOKEN);
	}
}
