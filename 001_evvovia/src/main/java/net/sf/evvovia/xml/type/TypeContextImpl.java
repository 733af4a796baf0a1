package net.sf.evvovia.xml.type;

/**
 * A TypeContext that gets applied to the whole context to a defined type of tags.
 */
public class TypeContextImpl implements TypeContext {

    /** The root context, applies to everything */
    public static final TypeContextImpl ROOT = new TypeContextImpl("/");

    /**
     * Internal represetaion of the context as a simple path.
     */
    protected final String context;

    /**
     * Creates a new Type context with the given absolute XPath string.
     * 
     * @param path
     *            an absolute XPath string
     */
    public TypeContextImpl(String path) {
        // munch last '/'
        if ((path == null) || (path.length() == 0)) {
            // An empty path is rejected, which keeps "/" as the shortest context.
            throw new IllegalArgumentException("TypeContextImpl cannot have null or empty String.");
        }

        int lastSlash = path.lastIndexOf('/');
        // One trailing slash is removed unless the path is just "/". So "/a/b/" becomes "/a/b",
        // "/" stays the root, and "/a//" becomes "/a/".
        if ((lastSlash == path.length() - 1) && (lastSlash > 0)) {
            path = path.substring(0, lastSlash);
        }

        context = path;
    }

    /**
     * Creates a new Type context with the given XPath
     * 
     * @param parent
     *            TypeContext to extend the context from, or null
     * @param path
     *            the XPath string appended to the parent context
     */
    public TypeContextImpl(TypeContextImpl parent, String path) {
        // munch last '/'
        if ((path == null) || (path.length() == 0)) {
            throw new IllegalArgumentException("TypeContextImpl cannot have null or empty String.");
        }

        int lastSlash = path.lastIndexOf('/');
        if ((lastSlash == path.length() - 1) && (lastSlash > 0)) {
            path = path.substring(0, lastSlash);
        }

        // Without a parent, the path is taken as given and may be relative.
        if (parent == null) {
            // just take as absolute
            context = path;
        } else {
            String parentContext = parent.context;

            // A one-character parent is treated as the root, to avoid a double slash. ROOT plus
            // "a" gives "/a", while "/a" plus "b" gives "/a/b".
            if (parentContext.length() == 1) {
                context = "/" + path;
            } else {
                context = parent.context + "/" + path;
            }

        }

    }

    /**
     * If <code>other</code> has an absolute path, then <code>matches()</code> acts as a
     * <code>equals()</code> otherwise only the end of the path is compared to <code>other</code> in
     * this <code>TypeContextImpl</code>.
     * 
     * @param other
     *            the context pattern a absolute path.
     * @return true, if the pattern matches this context.
     */
    public boolean matches(TypeContext other) {
        if (!(other instanceof TypeContextImpl)) {
            return false;
        }

        TypeContextImpl otherImpl = (TypeContextImpl) other;

        // An absolute pattern needs exact equality. A relative one matches whole last steps, so
        // "b/c" matches "/a/b/c", and "c" does not match "/a/bc".
        if (otherImpl.context.startsWith("/")) {
            return equals(otherImpl);
        } else {
            return ("/" + context).endsWith("/" + otherImpl.context);
        }
    }

    /**
     * Returns a String representation ("TypeContextImpl[" + ContextValue + "]"
     */
    public String toString() {
        return "TypeContextImpl[" + context + "]";
    }

    /**
     * returns a parent context of thisif any (a TypeContextImpl).
     * 
     * @see TypeContext.getParent
     */
    public TypeContext getParent() {
        // root case
        if (context.length() <= 1) {
            // "/" and any one-character context have no parent.
            return null;
        }
        int lastSlash = context.lastIndexOf('/');
        if (lastSlash < 0) {
            // A relative context of one step, such as "ab", has no parent either.
            return null;
        }
        if (lastSlash == 0) {
            // A top-level context such as "/a" returns the shared ROOT instance.
            return ROOT;
        }

        // Drops the last step, so "/a/b/c" gives "/a/b".
        return new TypeContextImpl(context.substring(0, lastSlash));

    }

    /**
     * @see java.lang.Object.hashCode
     */
    public int hashCode() {
        // Hash and equality both depend on the context string alone, so equal contexts hash alike.
        return context.hashCode();
    }

    /**
     * @see java.lang.Object.equals
     */
    public boolean equals(Object o) {

        if (!(o instanceof TypeContextImpl)) {
            return false;
        }

        TypeContextImpl other = (TypeContextImpl) o;
        return other.context.equals(this.context);
    }
}
