/*
 * Parses a JAR manifest, read from a file or a stream, into a PluginEntry built from the
 * Bundle-SymbolicName, Bundle-Version and Fragment-Host headers. Both constructors funnel into
 * parse, which leaves its result in one of two fields: the entry on success, or the IOException on
 * a read or header error. exists reports whether either field was set, and getPluginEntry rethrows
 * the stored error or returns the entry.
 */
package com.ibm.esupport.remoteinstall.eclipse.update.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.update.core.PluginEntry;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class BundleManifest {
    private PluginEntry pluginEntry;
    private IOException exception;

    public BundleManifest(File bundleManifestFile) {
        // A missing file or a directory leaves both fields null, so exists returns false.
        if (!bundleManifestFile.exists() || bundleManifestFile.isDirectory()) {
            return;
        }
        InputStream stream = null;
        try {
            stream = new FileInputStream(bundleManifestFile);
            parse(stream);
        } catch (IOException e) {
            // the file could not be opened; nothing is parsed
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * The stream is read but not closed here, so the caller still owns it; a null stream yields an
     * object for which exists is false.
     */
    public BundleManifest(InputStream stream) {
        if (stream != null) {
            parse(stream);
        }
    }

    private void parse(InputStream stream) {
        try {
            Manifest manifest = new Manifest(stream);
            Attributes mainAttrs = manifest.getMainAttributes();
            String symbolicNameValue = mainAttrs.getValue(Constants.BUNDLE_SYMBOLICNAME);
            if (symbolicNameValue == null) {
                return;
            }
            String symbolicName = null;
            try {
                // Only the first header element's value is kept, so a value such as
                // "a.b;singleton:=true" yields "a.b". A BundleException is turned into an
                // IOException so that it is stored like a read failure.
                symbolicName = ManifestElement.parseHeader(Constants.BUNDLE_SYMBOLICNAME, symbolicNameValue)[0].getValue();
            } catch (BundleException e) {
                throw new IOException(e.getMessage());
            }
            String version = mainAttrs.getValue(Constants.BUNDLE_VERSION);
            if (version == null) {
                return;
            }
            String fragmentHost = mainAttrs.getValue(Constants.FRAGMENT_HOST);
            // Get the plugin entry for this bundle.
            pluginEntry = new PluginEntry();
            pluginEntry.setVersionedIdentifier(new VersionedIdentifier(symbolicName, version));
            // Only bundles that are fragments of other bundles have the
			// Fragment-Host attribute.
            pluginEntry.isFragment((fragmentHost != null) && (fragmentHost.length() > 0));
        } catch (IOException e) {
            exception = e;
        }
    }

    public boolean exists() {
        // A stored error counts as existing, so callers go on to getPluginEntry and see the
        // failure. A manifest lacking the symbolic name or the version sets neither field.
        if (exception == null && pluginEntry == null) {
            return false;
        }
        return true;
    }

    public PluginEntry getPluginEntry() throws IOException {
        if (exception != null) {
            throw exception;
        }
        return pluginEntry;
    }
}
