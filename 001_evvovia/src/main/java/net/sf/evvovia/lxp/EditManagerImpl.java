/*
 * Loads derivation documents into EditTransformation objects, memoised in the "EditDocCache"
 * cache, and chains the transformations of a sequence of edits. A lookup resolves the document id
 * through DocumentInfoImpl, checks the cache, and on a miss parses the document into an
 * LXPDocument and stores the result.
 */
package net.sf.evvovia.lxp;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.evvovia.management.ManagerBase;
import net.sf.evvovia.management.ManagerException;
import net.sf.evvovia.management.caching.CacheException;
import net.sf.evvovia.management.caching.CacheManager;
import net.sf.evvovia.xml.type.MultiTransformation;
import net.sf.evvovia.xml.type.MultiTransformationImpl;
import net.sf.evvovia.xml.type.TypeTransformation;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class EditManagerImpl extends ManagerBase implements EditManager {

        private Cache cache;

        public EditManagerImpl(CacheManager tcm) throws ManagerException {
            super();
            try {
                // A cache failure at construction is wrapped as ManagerException, so the manager
                // is never built without its cache.
                cache = (Cache)tcm.getCache("EditDocCache");
            }
            catch(CacheException ce) {
                throw new ManagerException("Cannot create cache ",ce);
            }
        }

        public EditTransformation getEditTransformation(String editDoc) throws IOException, SAXException {

            // The shared DocumentInfo instance serves as the cache key, so repeated calls with the
            // same string use the same key object.
            DocumentInfo editDocId = DocumentInfoImpl.getDocumentInfo(editDoc);
            Element e = null;
            try {
                System.out.println("Trying to get transf from cache  from "+editDocId);
                e = cache.get(editDocId);
            } catch(net.sf.ehcache.CacheException ce) {
                // Only the cache error's message is kept in the IOException.
                throw new IOException("Cannot get element from cache because "+ce.getMessage());
            }
            if (e == null) {
                System.out.println("Not found, trying to create transf from "+editDocId);
                // Parsing happens on a miss, before the put, so a parse failure leaves nothing
                // cached.
                EditTransformation et = newEditTransformation(editDocId);
                System.out.println("Created transf from "+editDocId);
                cache.put(new Element(editDocId,et));
                return et;
            } else {
                System.out.println("Found "+e.getValue());
                return (EditTransformation) e.getValue();
            }
        }

        protected EditTransformation newEditTransformation(DocumentInfo editDocId) throws SAXException,IOException {
                LXPTreeBuilder tb = new LXPTreeBuilder();
                XMLReader parser = null;
                try {
                    // Get the default XML reader, falling back to Crimson.
                    parser = XMLReaderFactory.createXMLReader();
                } catch (SAXException e) {
                    parser = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
                }
                // Every external entity, DTDs included, resolves to empty input, so nothing
                // external is fetched and such entities contribute no content.
                parser.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                parser.setContentHandler(tb);
                // The resolved id from DocumentInfoImpl is used as the system id, so relative
                // names are read from the working directory.
                parser.parse(new InputSource(editDocId.getDocumentId()));

                return new EditTransformation(tb.getLXPDocument());
        }

        public TypeTransformation getEditsTransformation(Iterator edits) throws IOException,SAXException {
                // Transformations are added in the iterator's order; an empty iterator yields an
                // empty MultiTransformationImpl.
                MultiTransformation multi = new MultiTransformationImpl();
                                System.out.println("edits.hasNext()="+edits.hasNext());
                while (edits.hasNext()) {
                        Edit e = (Edit)edits.next();
                        System.out.println("edit="+e);
                        TypeTransformation pt = null;
                                                try {
                                    pt = e.getTransformation();
                                                    System.out.println("editTransf="+pt);
                                                } catch(IOException ioe) {
                                                    // An IOException from an edit is rethrown as
                                                    // SAXException with the cause attached.
                                                    throw new SAXException("Cannot getTransformation",ioe);
                                                }
                        System.out.println("PROF-TRANSF "+pt);
                        multi.addTransformation(pt);
                }
                return multi;
        }

}
