/*
 * Gives the transformation for one derivation document and combines a chain of edits into a single
 * transformation.
 */
package net.sf.evvovia.lxp;

import java.io.IOException;
import java.util.Iterator;

import net.sf.evvovia.xml.type.TypeTransformation;

import org.xml.sax.SAXException;

public interface EditManager {
        public EditTransformation getEditTransformation(String derivationDocument) throws IOException, SAXException;
        public TypeTransformation getEditsTransformation(Iterator editChain) throws IOException, SAXException;
}
