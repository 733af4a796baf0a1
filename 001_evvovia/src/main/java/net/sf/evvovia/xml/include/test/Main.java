/*
 * Loads a type database from an XML file through SAX and prints what it reports about
 * transformations between types. main builds one instance, calls init to create the context and
 * fill the database, then runs three print-only checks in a fixed order. The second check reads
 * the types array that the first one fills, so the first must run before it. Each check writes its
 * results to standard output and asserts nothing.
 */
package net.sf.evvovia.xml.include.test;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.evvovia.xml.type.Transformations;
import net.sf.evvovia.xml.type.TransformationsFromType;
import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xml.type.TypeDatabaseImpl;
import net.sf.evvovia.xml.type.TypeTransformation;
import net.sf.evvovia.xml.type.Variant;
import net.sf.evvovia.xtcl.Context;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Main {

    public static void main(String[] args) throws Exception {
        Main t = new Main();
        t.init();
        t.testGetTransformations();
        t.testGetTransformationsFrom();
        t.testGetTransformationsFromTo();
    }

    private Context context;
    private TypeDatabaseImpl typeDatabase;
    /**
     * Replaced by testGetTransformations with exactly the types the database lists; until then it
     * holds 30 null slots.
     */
    private Type[] types = new Type[30];
    private static final String TYPE_DB_FILENAME = "c:/devel/xtclbrowser/type-database.xml";

    
    public Context getContext() {
        return context;
    }
    
    public TypeDatabaseImpl getTypeDatabase() {
        return typeDatabase;
    }

    public String getTypeDatabaseFileName() {
        return TYPE_DB_FILENAME;
    }
    
	/**
	 * Asks XMLReaderFactory for the default parser; only if that throws SAXException does it try a
	 * fixed fallback implementation class, and a failure there propagates to the caller.
	 */
	protected XMLReader getXMLReader() throws SAXException {
		XMLReader parser = null;
		try {
			parser = XMLReaderFactory.createXMLReader();
		}
		catch (SAXException e) {
			parser = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
		}
		return parser;
	}
	
    /**
     * The database is itself the SAX content handler, so parsing the file is what fills it; its
     * filter factory is set first, from a context whose real path is the current directory.
     */
    protected void init() throws Exception {
        context = new Context();
        context.setRealPath(new File("."));
        typeDatabase = new TypeDatabaseImpl();
        typeDatabase.setXTFilterFactory(context.getXTFilterFactory());
        XMLReader reader = getXMLReader();
        reader.setContentHandler(typeDatabase);
        reader.parse(getTypeDatabaseFileName());
    }

    
    /**
     * @param context The context to set.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * @param typeDatabase The typeDatabase to set.
     */
    public void setTypeDatabase(TypeDatabaseImpl typeDatabase) {
        this.typeDatabase = typeDatabase;
    }

    public Main() {
    }
    
    public void testGetTransformations() throws Exception {
        System.out.println("=== testGetTransformations() ===");
        Transformations ts = typeDatabase.getTransformations();
        List tl = new ArrayList();
        for(Iterator i = ts.typesIterator(); i.hasNext(); ) {
            Type type = (Type)i.next();
            tl.add(type);
            System.out.println(type);
        }
        // Keeps the listed types in iteration order for testGetTransformationsFrom, which needs at
        // least one of them at index 0.
        types = (Type[])tl.toArray(new Type[0]);
        System.out.println();
    }
    
    public void testGetTransformationsFrom() throws Exception {
        System.out.println("=== testGetTransformationsFrom " + types[0] + " ===");
        Transformations ts = typeDatabase.getTransformations();
        // Looked up by a fixed public-identifier key, and printed as returned.
        Type to = typeDatabase.getType("doctype-public:-//OASIS//DTD DocBook XML V4.1.2//EN");
        TransformationsFromType tft = ts.getTransformationsFrom(types[0]);
        Type typ = tft.getTyp();
        System.out.println(typ);
        System.out.println(to);
        TypeTransformation tto = tft.getTransformationTo(to, Variant.NO_VARIANT);
        System.out.println(tto);
        System.out.println();
    }
    
    /**
     * Queries every ordered pair of types, each type paired with itself included, so n types give
     * n*n lookups; with 3 types the counters print 0 -> 0 up to 2 -> 2.
     */
    public void testGetTransformationsFromTo() throws Exception {
        System.out.println("=== testGetTransformationsFromTo ===");
        int i1 = 0;
        for(Iterator fromI = typeDatabase.getTypesIterator(); fromI.hasNext(); ) {
            int i2 = 0;
            Type from = (Type)fromI.next();
            for(Iterator toI = typeDatabase.getTypesIterator(); toI.hasNext(); ) {
                Type to = (Type)toI.next();
                System.out.println(i1+" -> "+i2);
                System.out.println(from + " -> " + to);
                TypeTransformation tto = typeDatabase.getTransformation(from, to, Variant.NO_VARIANT);
                System.out.println(tto);
                System.out.println();
                i2++;
            }
            i1++;
        }
    }
}
