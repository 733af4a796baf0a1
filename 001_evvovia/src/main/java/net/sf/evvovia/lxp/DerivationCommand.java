/*
 * Describes one derivation operation on an Element: the target element, a depth, and yes/no
 * predicates that classify the command. Every predicate here returns a fixed answer. Together they
 * describe an insert that keeps the original, covers the whole subtree and adds new content.
 */
package net.sf.evvovia.lxp;

import net.sf.evvovia.xml.tree.Element;

/**
 * Derivation command.
 * 
 */

public class DerivationCommand {
	protected Element element;
	protected int depth;
	
	/**
	 * Constructor for DerivationCommand.
	 */
	public DerivationCommand(Element e) {
		this.element = e;
		// -1 marks a depth that has not yet been assigned through setDepth.
		depth = -1;
	}
	
	
	/**
	 * Returns true for insert commands, false for delete commands
	 */
	
	public boolean isInsert () {
		return true;
	}
	
	
	/**
	 * Returns true if the command preserves original version, 
	 * false if changes original version.
	 */
	
	public boolean preservesOriginal () {
		return true;
	}

	
	/**
	 * Returns true if the command applies on the whole subtree,
	 * false if the command applies just to element (and perhaps
	 * its direct attributes and PCDATA)
	 */
	
	
	public boolean wholeTree () {
		return true;
	}
	
	
	/**
	 * Returns true if the command adds new element or PCDATA,
	 * false if the command only manipulates existing ones
	 * (e.g., operating on attributes only)
	 */
	
	
	public boolean addsNew () {
		return true;
	}
	

	/**
	 * Returns true if inserts new text node instead of element.
	 */
	
	public boolean isReplaceNode () {
		return false;
	}


	public void setDepth(int d) {
		depth = d;		
	}
	
	public int getDepth() {
		return depth;
	}

	public Element getElement() {
		return element;
	}
	
	/**
	 * Calls each predicate rather than printing constants, so an overriding subclass reports its
	 * own answers.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("DerivationCommand(element=");
		b.append(this.element);
		b.append(", depth=");
		b.append(this.depth);
		b.append(", isInsert=");
		b.append(isInsert());
		b.append(", preservesOriginal=");
		b.append(preservesOriginal());
		b.append(", wholeTree=");
		b.append(wholeTree());
		b.append(", addsNew=");
		b.append(addsNew());
		b.append(", isReplaceNode=");
		b.append(isReplaceNode());
		return b.toString();
	}


}
