/*
 * Turns a document id into an absolute URI string and hands out one shared instance per raw id
 * string.
 */
package net.sf.evvovia.lxp;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import net.sf.evvovia.general.IdentifiableBase;

public class DocumentInfoImpl extends IdentifiableBase implements DocumentInfo {

    private static final long serialVersionUID = -8367530421772915652L;
    
    /**
     * Keyed by the raw id as passed in, so two spellings of the same document yield separate
     * instances.
     */
    private static Map docs = new HashMap();
    
    public DocumentInfoImpl(String id) {
        super(id);
        
        try {
            // Normalises the id and resolves it against the canonical working directory:
            // "a/../b.xml" becomes "b.xml", then an absolute file URI under that directory; any
            // failure is rethrown as IllegalArgumentException.
            setId(new File(".").getCanonicalFile().toURI().resolve(new URI(id).normalize()).toString());
        
        }
        catch(Exception ioe) {
            throw new IllegalArgumentException(ioe.toString());
        }
    }

    public String getDocumentId() {
        return getId();
    }
    
    public String toString() {
        return getDocumentId();
    }
    
    public static DocumentInfo getDocumentInfo(String id) {
        DocumentInfo di = (DocumentInfo) docs.get(id); 
        if (di == null) {
            di = new DocumentInfoImpl(id);
            docs.put(id,di);
        }
        return di;
    }
}
