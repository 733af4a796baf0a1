/*
 * Names shared by the derivation code for its namespace, parameters, command attribute and history
 * markers.
 */
package net.sf.evvovia.lxp;

/**
 * Various general constants used by LXP.
 */


public class LXPConstants {


        
    /**
     * Namespace and prefix of the derivation vocabulary.
     */
    public static final String DERIVE_NAMESPACE = "http://lxp.cz/derive";
    public static final String DERIVE_NSPREFIX = "derive";

    /**
     * Names of derivation parameters.
     */
    public static final String DERIVATION_ID_PARAM = "id";
    public static final String DERIVATION_AUTHOR_PARAM = "author";

    public static final String DERIVATION_DATE_PARAM = "date";
    public static final String DERIVATION_DOCUMENT_PARAM = "document";
    public static final String DERIVATION_MARK_HISTORY_PARAM = "mark.changes";

    /**
     * Attribute whose value selects the command applied to the element that carries it.
     */
    public static final String COMMAND_ATTRIBUTE = "do";

    /**
     * Command values; most pair an action with either a node or a tree scope, and the last two act
     * on attributes.
     */
    public static final String COMMAND_APPEND_NODE = "append-node";
    public static final String COMMAND_INSERT_NODE = "insert-node";
    public static final String COMMAND_APPEND_TREE = "append-tree";
    public static final String COMMAND_INSERT_TREE = "insert-tree";
    public static final String COMMAND_REPLACE_NODE = "replace-node";
    public static final String COMMAND_DELETE_NODE = "delete-node";

    public static final String COMMAND_REPLACE_TREE = "replace-tree";
    public static final String COMMAND_DELETE_TREE = "delete-tree";
    public static final String COMMAND_DELETE_ATTRIBUTES = "delete-attributes";
    public static final String COMMAND_MODIFY_ATTRIBUTES = "modify-attributes";

    /**
     * Attribute naming the attributes an attribute command works on.
     */
    public static final String ATTR_ATTRIBUTE_LIST = "attribute-list";

    /**
     * Attribute names used when changes are marked as history.
     */
    public static final String HISTORY_ATTRIBUTE = "done";
    public static final String HISTORY_ATTRIBUTE_LIST = "done-attribute-list";
    public static final String HISTORY_ID = "original-id";

    public static void main(String[] args) {
    }
}
