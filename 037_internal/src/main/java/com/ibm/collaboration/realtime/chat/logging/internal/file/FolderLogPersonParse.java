package com.ibm.collaboration.realtime.chat.logging.internal.file;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads personfolders.xml: one <code>folder</code> element per person history folder, as
 * written by FolderLogPersonMgr.
 */
class FolderLogPersonParse extends DefaultHandler {

    private List<FolderLogPerson> folders;

    /**
     * Returns the folders of the file, in file order. A file that is not well formed throws, so
     * the caller rebuilds the list from the folders on disk.
     */
    public List<FolderLogPerson> parsePersonFolders(InputSource is) throws Exception {
        folders = new ArrayList<FolderLogPerson>();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        SAXParser saxParser = spf.newSAXParser();
        saxParser.parse(is, this);
        return folders;
    }

    public void startElement(String namespaceUri, String sName, String qName,
            Attributes attributes) throws SAXException {
        if (FolderLogPerson.FLP_ELEM_NAME.equals(qName)) {
            folders.add(FolderLogPerson.createFromElement(attributes));
        }
    }
}
