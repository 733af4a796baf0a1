/*
 * Combo box model of connection names whose whole content can be replaced from another model.
 */
package uk.co.selvetec.vienna;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * The connection names, for a combo box.
 */
public class ConnectionListModel extends DefaultComboBoxModel
{
    public ConnectionListModel(Vector names)
    {
        super(names);
    }

    /**
     * Makes this list hold the names of the copy.
     */
    public void assign(ConnectionListModel copy)
    {
        // Empties the list first so it ends up holding exactly the copy's names, in their order;
        // each add fires a list event.
        removeAllElements();
        for (int i= 0; i < copy.getSize(); i++) {
            addElement(copy.getElementAt(i));
        }
    }
}
