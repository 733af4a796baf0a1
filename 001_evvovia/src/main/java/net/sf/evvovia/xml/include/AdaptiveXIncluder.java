package net.sf.evvovia.xml.include;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import net.sf.evvovia.xml.type.TypeDatabaseImpl;
import net.sf.evvovia.xtcl.Context;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Processes a document and expands its axi:include references using a
 * Type Database. The result is written to an output file or to standard output.
 *
 * @see net.sf.evvovia.xml.type
 */

public class AdaptiveXIncluder {

	/** 
	 * Whether to be verbose in doing its job or not 
	 */
	private boolean verbose;

	/**
	 * namespace uri used for include elements
	 */
	private String xIncludeNamespace;
	
	/**
	 * the type database file's names
	 */
	private String tdFileName;

	/**
	 * the Inputfile's name
	 */
	private String inputFileName;

	/**
	 * the Outputfile's name
	 */
	private String outputFileName;
	
	/**
	 * Type Database, filled by parsing the type database file
	 */
	private TypeDatabaseImpl tdb;
	
	/**
	 * The context provides the factories and resolves file names
	 */
	private Context context = new Context();
	/**
	 * Null until include() runs; each include() call builds a new filter around a fresh reader.
	 */
	private AdaptiveXIncludeFilter axif;
	private SAXTransformerFactory stf;

    /**
     * Constructor for this object
     */
    public AdaptiveXIncluder() throws TransformerConfigurationException, ParserConfigurationException, IOException, InstantiationException, IllegalAccessException, ClassNotFoundException
    {
    	
    }
    
    /**
     * Command line entry point: the first argument is the input file, the optional
     * second one the output file. Prints usage if no input file is given.
     * 
     * @param args	command line arguments
     * @throws Exception if parsing the options or processing fails
     */
    public static void main(String[] args) throws Exception
    {
		// Default Type Database used when -d is absent. It goes straight to the parser as a system
		// id, not through the context.
		String tdFileName = "type-database.xml";
		
		/*
		 * Step 1
		 * Configure the option parser
		 */
		OptionBuilder.hasArgs(1);
		OptionBuilder.withLongOpt("xinclude-namespace-uri");
		OptionBuilder.withDescription("use the specified uri for xi:include elements (default 'http://evvovia.sf.net/ns/axi/1.0')");
		OptionBuilder.withArgName("xinclude-namespace-uri");
		final Option oAXINS = OptionBuilder.create('n');
		
		// OptionBuilder keeps static state that create() consumes and resets, so each option's
		// calls must come right before its own create().
		OptionBuilder.hasArgs(1);
		OptionBuilder.withLongOpt("type-database");
		OptionBuilder.withDescription("use the specified file as Type Database");
		OptionBuilder.withArgName("file");
		final Option oTdb = OptionBuilder.create('d');
		
		// No hasArgs here, so -v is a plain flag.
		OptionBuilder.withLongOpt("verbose");
		OptionBuilder.withDescription("provide more detailed info on processing");
		final Option oVerb = OptionBuilder.create('v');
		
		/* 
		 * Step 2
		 * Collect the options
		 */
		Options opts = new Options();	
		opts.addOption(oAXINS);
		opts.addOption(oTdb);
		opts.addOption(oVerb);

		/* 
		 * Step 3
		 * Apply the options to the main instance
		 */
		CommandLine cl = (new PosixParser()).parse( opts, args );	
		AdaptiveXIncluder axi = new AdaptiveXIncluder();
		
		// With no positional argument, getArgs() is empty and indexing throws; usage is printed
		// and nothing is processed.
		try {
			axi.setInputFileName(cl.getArgs()[0]);
		} catch (java.lang.ArrayIndexOutOfBoundsException aiob) {
			(new HelpFormatter()).printHelp( "Adaptive XML Includer, the axi:include references in infile are processes using the Type Database", opts );
			return;
		}
		
		// The second positional argument is optional; any further ones are ignored.
		if (cl.getArgs().length > 1) {
			axi.setOutputFileName(cl.getArgs()[1]);
		}

		axi.setVerbose(cl.hasOption('v'));
		
		axi.setTypeDatabaseFileName(cl.hasOption('d') ? cl.getOptionValue('d') : tdFileName);

		if (cl.hasOption('n')) {
			axi.setXIncludeNamespace(cl.getOptionValue('n'));
		}

		axi.include();
    }

    /**
     * Loads the Type Database and processes the input file, writing the result
     * to the output file or to standard output.
     * 
     * @throws ParserConfigurationException
     *             Appropriate XMLReader hasn't been detected
     * @throws TransformerConfigurationException
     *             Appropriate Transform* hasn't been detected
     * @throws TransformerException
     *             The TransformerFactory is not a SAXTransformerFactory
     * @throws IOException
     *             A file couldn't be read or written
     * 
     */
	public void include() throws IOException, TransformerException,
			TransformerConfigurationException, ParserConfigurationException,
			SAXException {
		// parse the TypeDatabase with parser
		tdb = new TypeDatabaseImpl();
		tdb.setXTFilterFactory(context.getXTFilterFactory());
		XMLReader reader = getXMLReader();
		reader.setContentHandler(tdb);
		// The Type Database must be fully loaded before the filter below is given it.
		reader.parse(tdFileName);

		// Set up the XMLFilter.
		axif = new AdaptiveXIncludeFilter(getXMLReader());
		axif.setTypeDatabase(tdb);
		// Null leaves the filter's own default namespace in place.
		if (xIncludeNamespace != null) {
			axif.setXIncludeNamespace(xIncludeNamespace);
		}
		TransformerFactory tf = context.getTransformerFactory();

		// Checked before the cast below, so an unsuitable factory gives a TransformerException
		// rather than a ClassCastException.
		if (!tf.getFeature(SAXSource.FEATURE)) {
			throw new TransformerException("Not a SAXTransformerFactory");
		}
		stf = (SAXTransformerFactory) tf;
		// Without an output file the result goes to standard output.
		Result result = (outputFileName==null) ? new StreamResult(System.out) : new StreamResult(context.getFile(outputFileName));
		TransformerHandler th = stf.newTransformerHandler();
		axif.setContentHandler(th);
		// Registered as lexical handler too, so lexical events such as comments and CDATA reach
		// the output.
		axif.setProperty("http://xml.org/sax/properties/lexical-handler", th);
		// The handler gets its Result before parsing starts the event stream.
		th.setResult(result);

		if (verbose) {
			// Also goes to System.out, so without an output file this line comes before the XML in
			// the result.
			System.out.println("NOW PARSING source=" + inputFileName);
		}

		// Unlike the Type Database name, the input name is resolved through the context.
		axif.parse(context.getFile(inputFileName).toString());
	}

	/**
	 * Creates the default XMLReader, falling back to the Crimson parser.
	 */
	protected XMLReader getXMLReader() throws SAXException {
		XMLReader parser = null;

        try {
        	parser = XMLReaderFactory.createXMLReader();
        } catch (org.xml.sax.SAXException e1) {
        	// Used only when no default SAX reader can be created.
        	parser = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
        }
        
		return parser;
	}

	public void setInputFileName(String ifn) { inputFileName = ifn; }
	public void setOutputFileName(String ofn) { outputFileName = ofn; }
	public void setVerbose(boolean v) { verbose = v; }
	public void setTypeDatabaseFileName(String tdfn) { tdFileName = tdfn; }
	public void setXIncludeNamespace(String includeNamespace) {
		xIncludeNamespace = includeNamespace;
		// Before include() only the field is set; include() applies it to the new filter.
		if (axif != null) {
			axif.setXIncludeNamespace(includeNamespace);
		}
	}
}
