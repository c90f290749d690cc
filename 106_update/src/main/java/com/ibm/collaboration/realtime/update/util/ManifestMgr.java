package com.ibm.collaboration.realtime.update.util;

import com.ibm.collaboration.realtime.update.provisioning.ProvisioningManifestUpdateJob;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

public class ManifestMgr {

    static final String DO_CORRECT = "com.ibm.rcp.installmanifest";

    static final String DO_INCORRECT = "com.ibm.collaboration.realtime.installmanifest";

    private static String lineSeparator = System.getProperty("line.separator");

    private static final Logger logger = Logger.getLogger(ProvisioningManifestUpdateJob.class.getName());

    /**
     * Checks the given install manifest.  If it contains the incorrect domain
     * object name, it is corrected (i.e., sed s/X/Y/ ).
     *
     */
    public void checkProvisioningManifest(File manifest) throws IOException {


        if (manifest == null) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Install manifest is null. No action taken");
            }
            return;
        }

        if (!manifest.exists()) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("No action taken - could not locate install manifest: " + manifest.getAbsolutePath());
            }
            return;
        }

        InputSource inputSrc = getInputSource(manifest);
        ManifestParser parser = new ManifestParser();
        parser.parse(inputSrc);
        boolean needsFixup = parser.needsFixup();

        if (needsFixup) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Manifest [" + manifest + "] needs fixup.");
            }
            fixupManifest(manifest);
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Completed manifest fix up.");
            }
        } else {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Manifest " + manifest + " does not need fixup. No action taken.");
            }
        }
    }

    /*
     * First see if the temp file already exists and if so, delete it.  Then iterate over the contents
     * of the specified manifest retrieving each line.  If the line contains the incorrect
     * domain object name, the line is 'fixed' by replacing it with the correct domain
     * object name.  Then, write the (fixed or unfixed) line to the new manifest file.
     *
     * When all lines have been processed, close input (file being fixed up) and output (tmp manifest)
     * file streams, rename the original manifest to install.xml.bak, and rename the just created
     * install.xml.temp to the manifest's name.  Delete the bak file.
     */
    private void fixupManifest(File manifest) throws IOException {
        File parentDir = manifest.getParentFile();
        File manifestTemp = new File(parentDir, "install.xml.temp");
        if (manifestTemp.exists()) {
            manifestTemp.delete();
        }

        BufferedReader reader = new BufferedReader(new FileReader(manifest));
        BufferedWriter writer = new BufferedWriter(new FileWriter(manifestTemp));

        String line = null;

        while ((line=reader.readLine()) != null) {
            String lineToWrite = line;
            if (line.indexOf("name=\"com.ibm.collaboration.realtime.installmanifest\"") > -1) { //$NON-NLS-1$
                lineToWrite = line.replaceAll(DO_INCORRECT, DO_CORRECT);
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("Correcting domain object name");
                }
            }
            writer.write(lineToWrite);
            writer.write(lineSeparator);
        }
        writer.close();
        reader.close();

        File bak = new File(parentDir, "install.xml.bak");
        manifest.renameTo(bak);
        manifestTemp.renameTo(manifest);
        bak.delete();
    }

    private InputSource getInputSource(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        InputStreamReader reader = new InputStreamReader(inputStream, "UTF8");  //$NON-NLS-1$
        return new InputSource(reader);
    }

}
