/*
 * Applies a derivation document to a SAX event stream, forwarding the original events and splicing
 * in elements taken from that document. For each incoming element it looks up a derivation element
 * by the element's attributes and, when that yields a command, pushes the command onto a stack
 * together with the current depth. The top command decides whether original events pass through
 * and whether the carrier element's own tags are dropped. New content is sent before the carrier
 * for insert commands and after its end tag for the others. startDocument must run first, since it
 * creates the stack.
 */
package net.sf.evvovia.lxp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;

import net.sf.evvovia.xml.tree.Element;
import net.sf.evvovia.xtcl.filter.XTFilterImpl;
import net.sf.evvovia.xtcl.result.HasResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *  This class is a SAX filter that applies given derivation document. 
 */


public class DerivationFilter extends XTFilterImpl implements HasResult {

    /**
     * Set only by the no-argument constructor, whose document is the one this builder fills, so
     * the derivation document can be streamed in through getResult.
     */
    protected LXPTreeBuilder treeBuilder;
    protected LXPDocument document;

    /**
     * Number of currently open elements; a command records the depth at which its carrier element
     * started.
     */
    protected int depth;

    /**
     * Stack of active commands; top and topPreservesOriginal mirror its last entry, so change it
     * only through pushCommand and popCommand.
     */
    private List commands;
    protected DerivationCommand top = null;
    protected boolean topPreservesOriginal = true;

    public DerivationFilter() {
        treeBuilder = new LXPTreeBuilder();
        document = treeBuilder.getLXPDocument();
    }

    public DerivationFilter(LXPDocument doc) {
        treeBuilder = null;
        document = doc;
    }

    public Result getResult() {
        return new SAXResult(getLXPTreeBuilder());
    }

    public LXPTreeBuilder getLXPTreeBuilder() {
        return treeBuilder;
    }

    public LXPDocument getLXPDocument() {
        return document;
    }

    protected void pushCommand(DerivationCommand dc) {
        commands.add(dc);
        top = dc;
        topPreservesOriginal = top.preservesOriginal();
    }

    protected void popCommand() {
        commands.remove(commands.size()-1);
        top = (DerivationCommand) commands
            .get(commands.size() - 1);
        topPreservesOriginal = top.preservesOriginal();
    }

    public void startDocument() throws SAXException {
        depth = 0;
        commands = new ArrayList();
        // A base command with no element sits at the bottom, so top is set before the first
        // element arrives.
        pushCommand(new DerivationCommand(null));
        super.startDocument();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (topPreservesOriginal)
            super.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        if (topPreservesOriginal)
            super.endPrefixMapping(prefix);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // With no match, the element is handled under whatever command is already on top.
        Element e = document.findElement(atts);

        if (e != null) {
            DerivationCommand dc = document.extractCommand(e);
            if (dc != null)
            {
                // Recording depth before the increment lets endElement recognise the carrier: a
                // carrier at depth 2 makes depth 3 here, and its end tag arrives while depth is
                // again 3.
                dc.setDepth(depth);
                pushCommand(dc);
                if (dc.addsNew() && dc.isInsert()) {
                    // send the whole tree or just the root -- if this command will replace this node 
                    // (and this node has not been preserved) then don't send the end
                    e
                        .sendAncestorsPrefixMappings(contentHandler);
                    if (dc.wholeTree())
                        e.send(contentHandler);
                    else {
                        e.sendStart(contentHandler);
                        if (!dc.isReplaceNode())
                            e.sendEnd(contentHandler);
                    }
                }
            }
        }

        depth++;

        // Uses top, which may have just been pushed, so a command also governs the element that
        // carries it; a node command replaces only that element's tags.
        if (top.preservesOriginal() && !(top.isReplaceNode() && depth - 1 == top.getDepth()))
                super.startElement(uri,localName,qName,atts);
            
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        DerivationCommand dc = top;
        Element e = dc.getElement();
        
        if (dc.preservesOriginal()) {
            // For a node replacement the carrier's own end tag is dropped; if new content was
            // opened in startElement without an end, its end tag is sent here instead.
            if (dc.isReplaceNode() && depth - 1 == dc.getDepth()) {
                if (dc.addsNew())
                    e.sendEnd(contentHandler);
            } else
                super.endElement(uri, localName, qName);
        }

        depth--;

        // Back at the recorded depth (for a command set at 2, depth 3 decremented to 2) the
        // carrier has closed, so its command is popped before any appended content is sent.
        if (depth == dc.getDepth()) {
            popCommand();

            // Non-insert commands emit their content after the carrier's end tag, under the
            // restored outer command.
            if (dc.addsNew() && !dc.isInsert()) {
                e.sendAncestorsPrefixMappings(contentHandler);
                if (dc.wholeTree()) {
                    e.send(contentHandler);
                } else {
                    e.sendStart(contentHandler);
                    e.sendEnd(contentHandler);
                }
            }
        }
    }

    /**
     * Text and the other events below pass through only while the top command preserves the
     * original.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (topPreservesOriginal)
            super.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        if (topPreservesOriginal)
            super.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        if (topPreservesOriginal)
            super.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        if (topPreservesOriginal)
            super.skippedEntity(name);
    }

}
