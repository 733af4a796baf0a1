package net.sf.evvovia.lxp;

import java.io.IOException;

import net.sf.evvovia.xml.type.TypeTransformation;

import org.xml.sax.SAXException;

/**
 * A class representing one edit action (application of some edit commands in one derivation document).
 *  
 */


public interface Edit {
    /**
     * getTransformation may read and parse documents, hence its I/O and SAX exceptions.
     */
    public String getEditId();
    public UserInfo getUserInfo();
    public DocumentInfo getDocumentInfo();
    public long getTime();
    public TypeTransformation getTransformation() throws IOException, SAXException;
    public String getComment();
}
