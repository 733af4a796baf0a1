/*
 * Extends the tree document with an element lookup driven by SAX attributes and with a mapping
 * from an anchor element's command attribute to a DerivationCommand. The command's boolean methods
 * describe the operation (insert or append, whole tree or single node, replace or delete).
 */
package net.sf.evvovia.lxp;

import net.sf.evvovia.xml.tree.Document;
import net.sf.evvovia.xml.tree.Element;

import org.xml.sax.Attributes;

public class LXPDocument extends Document {
  public LXPDocument() {
    super();
  }

  public Element findElement(Attributes attrs) {
    // If the attributes carry no id, this returns null, so the string overload is never called
    // with null.
    String id = attrs.getValue(ID_NAMESPACE, ID_LOCALNAME);
    if (id == null) {
      return null;
    }
    return findElement(id);
  }

  /**
   * Returns null for a null anchor, and also when the command value matches none of the eight
   * constants, including when the attribute is absent; callers must check the result.
   */
  public DerivationCommand extractCommand(Element anchor) {
    if (anchor == null) {
      return null;
    }
    String doValue = anchor.getAttributes().getValue(LXPConstants.DERIVE_NAMESPACE, LXPConstants.COMMAND_ATTRIBUTE);
    // Insert-tree uses the base DerivationCommand unchanged. Each other branch subclasses it
    // anonymously and overrides only the methods that differ. For example, append-node overrides
    // both wholeTree and isInsert to return false.
    if (LXPConstants.COMMAND_INSERT_TREE.equals(doValue)) {
      return new DerivationCommand(anchor);
    } else if (LXPConstants.COMMAND_APPEND_TREE.equals(doValue)) {
      return new DerivationCommand(anchor) {

        public boolean isInsert() {
          return false;
        };
      };
    } else if (LXPConstants.COMMAND_INSERT_NODE.equals(doValue)) {
      return new DerivationCommand(anchor) {

        public boolean wholeTree() {
          return false;
        };
      };
    } else if (LXPConstants.COMMAND_APPEND_NODE.equals(doValue)) {
      return new DerivationCommand(anchor) {

        public boolean wholeTree() {
          return false;
        };

        public boolean isInsert() {
          return false;
        };
      };
    } else if (LXPConstants.COMMAND_REPLACE_TREE.equals(doValue)) {
      // Replace-tree and delete-tree override preservesOriginal to false; delete-tree also
      // overrides addsNew to false, since nothing is put in place of the tree.
      return new DerivationCommand(anchor) {

        public boolean preservesOriginal() {
          return false;
        };
      };
    } else if (LXPConstants.COMMAND_DELETE_TREE.equals(doValue)) {
      return new DerivationCommand(anchor) {

        public boolean preservesOriginal() {
          return false;
        };

        public boolean addsNew() {
          return false;
        };
      };
    } else if (LXPConstants.COMMAND_REPLACE_NODE.equals(doValue)) {
      // Replace-node and delete-node are the only branches that override isReplaceNode to true;
      // delete-node further reports addsNew as false.
      return new DerivationCommand(anchor) {

        public boolean wholeTree() {
          return false;
        };

        public boolean isReplaceNode() {
          return true;
        };
      };
    } else if (LXPConstants.COMMAND_DELETE_NODE.equals(doValue)) {
      return new DerivationCommand(anchor) {

        public boolean addsNew() {
          return false;
        };

        public boolean wholeTree() {
          return false;
        };

        public boolean isReplaceNode() {
          return true;
        };
      };
    } else {
      return null;
    }
  }
}
