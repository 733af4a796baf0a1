/*
 * Acts as a SAX reader whose resolveEntity looks identifiers up in XML catalogs, trying the main
 * catalog resolver first and a second resolver only when the first finds nothing and the second is
 * set. A hit is opened as a URL stream and returned as an InputSource, and a miss or any failure
 * yields null.
 */
package net.sf.evvovia.xtcl.resolver;

import java.io.InputStream;
import java.net.URL;

import net.sf.evvovia.xtcl.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;
import org.apache.xml.resolver.tools.ResolvingXMLReader;
import org.xml.sax.InputSource;

/**
 * Resolving XML reader that resolves entities through the XML catalogs.
 */
public class XTResolvingReader extends ResolvingXMLReader {
	/**
	 * Defaults to the shared static manager, which the manager-taking constructor replaces.
	 */
	private CatalogManager catalogManager = CatalogManager
			.getStaticManager();
	private CatalogResolver catalogResolver = null;
	private CatalogResolver piCatalogResolver = null;
	private Context context;
	private static Log log = LogFactory.getLog(XTResolvingReader.class);

	public XTResolvingReader() {
		super();

		catalogResolver = new CatalogResolver(catalogManager);
	}

	public XTResolvingReader(CatalogManager manager) {
		super(manager);
		catalogManager = manager;
		catalogResolver = new CatalogResolver(catalogManager);
	}

	public Context getContext() {
		return context;
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		String resolved = catalogResolver.getResolvedEntity(publicId, systemId);
		if ((resolved == null) && (piCatalogResolver != null)) {
			resolved = piCatalogResolver.getResolvedEntity(publicId, systemId);
		}

		if (resolved != null) {
			try {
				InputSource iSource = new InputSource(resolved);
				iSource.setPublicId(publicId);

				// The stream is opened here, so an unreachable resolved URI fails now rather than
				// during parsing.
				URL url = new URL(resolved);
				InputStream iStream = url.openStream();
				iSource.setByteStream(iStream);

				return iSource;
			} catch (Exception e) {
				log.error("Failed to create InputSource", e);
			}
		}

		return null;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
}
