/*
 * Namespace declarations as a linked chain, newest first, each pointing to the one declared before
 * it. Lookups walk from the head, so for the chain b=U2 then a=U1, getPrefixForURI("U1") returns
 * "a", and an unknown URI gives null. If one URI has two prefixes in a chain, the later
 * declaration is found.
 */
package net.sf.evvovia.xml.tree;

public class PrefixMapping
{
    public String prefix;
    public String uri;
    public PrefixMapping previous;
    
    public PrefixMapping(PrefixMapping prev, String p, String u)
    {
        previous = prev;
        prefix = p;
        uri = u;
    }
    
    public String getPrefixForURI(String u)
    {
        if (uri.equals(u))
        {
            return prefix;
        }
        else
        {
            if (previous == null)
            {
                return null;
            }
            else return previous.getPrefixForURI(u);
        }
    }
    
    public String getURIForPrefix(String p)
    {
        if (prefix.equals(p))
        {
            return uri;
        }
        else
        {
            if (previous == null)
            {
                return null;
            }
            else return previous.getURIForPrefix(p);
        }
    }

    public String toString()
    {
        return new StringBuilder().append(prefix).append("=").append(uri)
        		.append(previous == null ? "" : new StringBuilder().append(", previous: ")
        			.append(previous).toString()).toString();
    }
}
