/*
 * Holds column titles and rows as Vectors for a JTable. Columns are added by name, and rows are
 * appended empty and then filled by the caller; each change fires the matching table event.
 */
package uk.co.selvetec.framework;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows are Vectors.
 */
public class VectorTableModel extends AbstractTableModel {
  private final Vector names = new Vector();
  private final Vector rows = new Vector();

  /**
   * Adds a column. The width, in characters, is a hint that this model does not use.
   */
  public void addName( final String name, int width ) {
    names.add( name );
    // A structure change makes a listening JTable rebuild its columns.
    fireTableStructureChanged();
  }

  /** Appends an empty row and returns it to be filled. */
  public Vector addRow() {
    final Vector row = new Vector();
    rows.add( row );
    // Fired while the row is still empty; values added to the returned row later fire no event of
    // their own.
    fireTableRowsInserted( rows.size() - 1, rows.size() - 1 );
    return row;
  }

  @Override
  public String getColumnName( int column ) {
    return (String)names.get( column );
  }

  public int getColumnCount() {
    return names.size();
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt( int row, int column ) {
    final Vector r = (Vector)rows.get( row );
    // A row shorter than the column count shows null in its missing cells instead of throwing.
    return column < r.size() ? r.get( column ) : null;
  }
}
