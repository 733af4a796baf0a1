/*
 * Adds every parameter as a CDATA attribute to each element it passes on, after the element's own
 * attributes.
 */
package net.sf.evvovia.xtcl;

import java.util.Map;
import java.util.TreeMap;

import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Test helper: writes its parameters as attributes of every element.
 */
public class ParameterFilter extends XTFilterImpl {

    /**
     * A TreeMap keeps the attributes in name order, which is why the tests expect file before
     * mark.
     */
    private final Map params = new TreeMap();

    public void setParameter(String k, Object v) {
        // Values become strings at once, so a File parameter is written as its path.
        params.put(k, String.valueOf(v));
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        AttributesImpl a = new AttributesImpl(atts);
        for (Object k : params.keySet()) {
            a.addAttribute("", (String) k, (String) k, "CDATA", (String) params.get(k));
        }
        super.startElement(uri, localName, qName, a);
    }
}
