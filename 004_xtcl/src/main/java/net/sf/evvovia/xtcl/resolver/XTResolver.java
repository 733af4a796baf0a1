/*
 * Resolves URIs for transforms: an href starting with the xtcl: prefix loses any fragment and then
 * the prefix, and the remaining reference goes to the Context's refToSource, while any other href
 * goes to the inherited JavaResolver. A Context must be set through setContext before an xtcl:
 * href is resolved.
 */
package net.sf.evvovia.xtcl.resolver;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import net.sf.evvovia.xml.resolver.JavaResolver;
import net.sf.evvovia.xtcl.Context;

import org.apache.xml.resolver.CatalogManager;

public class XTResolver extends JavaResolver {
	/** 
	 * XTCL Prefix 
	 */
	protected static final String XTCL_PREFIX = "xtcl:";
	private Context context;

	public XTResolver() {
		super();
	}

	public XTResolver(boolean privateCatalog) {
		super(privateCatalog);
	}

	public XTResolver(CatalogManager manager) {
		super(manager);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getResolvedEntity(String publicId, String systemId) {
		return super.getResolvedEntity(publicId, systemId);
	}

	public Source resolve(String href, String base)
			throws TransformerException {
		if (isXT(href, base)) {
			// Split off the fragment
			String ref = href;

			// For example "xtcl:doc#part" becomes "xtcl:doc" here, then "doc" once the prefix is
			// removed.
			int hashPos = href.indexOf("#");
			if (hashPos >= 0) {
				ref = href.substring(0, hashPos);
			}
			ref = ref.substring(XTCL_PREFIX.length());
			return context.refToSource(ref);
		} else {
			return super.resolve(href, base);
		}
	}

	/**
	 * This resolves to true if the href is one of ours
	 * 
	 * @param href
	 * @param base
	 * @return boolean
	 */
	private boolean isXT(String href, String base) {
		// Only the case-sensitive prefix decides; base is not consulted.
		return (href.startsWith(XTCL_PREFIX)); 
	}

	
}
