/*
 * Stores a parsed document as a flat list of nodes in document order, with an index from id
 * attribute values to elements. TreeBuilder appends to the list, and Element.send reads it back by
 * position. Static helpers derive new ids by numbering a dotted suffix. A map shared by all
 * Document instances remembers the last id handed out for each base.
 */
package net.sf.evvovia.xml.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

public class Document {

    public static final String ID_QNAME = "id";
    public static final String ID_NAMESPACE = "";
    public static final String ID_LOCALNAME = "id";
    public static final String ID_TYPE = "CDATA";

    protected static Map nextIds = new HashMap();
    
    public static String extractId(Element e) {
        return extractId(e.getAttributes());
    }

    /**
     * Reads only an id attribute with no namespace and local name "id"; returns null when it is
     * absent.
     */
    public static String extractId(Attributes a)
    {
        return a.getValue(ID_NAMESPACE, ID_QNAME);
    }
    
    protected List q = new ArrayList();
    protected Map index = new HashMap();
    /**
     * The index keeps the first element with a given id; later elements with the same id are only
     * recorded here, and findElement still returns the first.
     */
    protected Set duplicateIds = new HashSet();

    public void add(Node e) {
        q.add(e);
    }

    public Node get(int pos) {
        return (Node)q.get(pos);
    }
    
    public int size() {
        return q.size();
    }
    
    /**
     * The overload is chosen at compile time: an Element passed through a Node-typed reference
     * goes to add(Node) and is listed but not indexed.
     */
    public void add(Element e) {
        
        String id = extractId(e);
        if (id != null) {
            if (index.containsKey(id)) {
                duplicateIds.add(id);
            }
            else {
                index.put(id, e);
            }
        }
        
        q.add(e);
    }

    /**
     * Calling nextId("a") twice gives "a.1" then "a.2", since the second call numbers on from the
     * stored "a.1".
     */
    public static String nextId(String id) {
        
        String nextId = null;
        String lastNextId = (String)nextIds.get(id);
        
        if (lastNextId == null) {
            nextId = makeNextId(id);
        }
        else {
            nextId = makeNextId(lastNextId);
        }
        
        nextIds.put(id, nextId);
        
        return nextId;
    }

    /**
     * "x.3" becomes "x.4"; a tail that does not parse as an int, as in "x.y" or a number too big
     * for int, gets ".1" appended, as does an id with no dot.
     */
    public static String makeNextId(String id) {
        int lastDot = id.lastIndexOf('.');
        if (lastDot == -1) {
            return id + ".1"; 
        }
        else {
            try {
                String beforeAndLastDot = id.substring(0, lastDot+1);
                String lastNumStr = id.substring(lastDot+1);
                int nextNum = Integer.parseInt(lastNumStr) + 1;
                return beforeAndLastDot + nextNum; 
            }
            catch (NumberFormatException nfe) {
                // fail-safe
                return id + ".1"; 
            }
        }
    }
    
    public Element findElement(String id) {
        return (Element)index.get(id);
    }
    
    public void dump() {
        
        for(int i = 0; i < q.size(); i++) {
            System.out.println(get(i));
        }
    }
    
    public void dump(Attributes a) {
        for(int i = 0; i < a.getLength(); i++) {
            System.out.println(new StringBuilder()
            .append("attribute: {")
            .append(a.getURI(i))
            .append("}")
            .append(a.getLocalName(i))
            .append("=")
            .append(a.getValue(i))
            .toString());
        }
    }
}
