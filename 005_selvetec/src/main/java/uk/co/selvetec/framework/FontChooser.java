/*
 * Lets the user pick a font family, size, bold and italic in a modal dialog and returns the result
 * as a Font. chooseFont reuses one shared FontChooser and loads the given font into its
 * ChooserPanel. It then blocks in setVisible until the OK or Cancel handler hides the dialog,
 * recording which one was pressed in modalResult. Whenever the list, check boxes or size combo
 * fire, ChooserPanel rebuilds the font from its controls, shows it on the sample label and keeps
 * it in currentFont.
 */
package uk.co.selvetec.framework;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to choose a Font.
 * The dialog uses the singleton pattern to make sure only a single instance 
 * exists.
 * <p>Usage:
 * <pre>
 * Font initial = jLabel1.getFont();
 * Font selected = FontChooser.chooseFont( this, initial );
 * if( selected != null ) {
 *    jLabel1.setFont( selected );
 * }
 * }</pre>
 */
public class FontChooser extends PanelDialogView 
                         implements ActionListener {
  /**
   * The shared dialog; it is created on the first chooseFont call and set back to null by cleanUp.
   */
  private static FontChooser instance = null;
  /**
   * True after OK and false after Cancel; chooseFont reads it to decide between the chosen font
   * and null.
   */
  private boolean modalResult = true;
  private ChooserPanel chooserPanel;
  private ActionFactory.DefaultAction okAction, cancelAction;
  
  /**
   * The parent is used only when the shared dialog is first built; later calls reuse the dialog
   * with its original parent. Returns null when the user cancelled.
   */
  public static Font chooseFont( final JFrame parent, final Font original ) {
    if( instance == null ) {
      instance = new FontChooser( parent );
    }
    instance.setSelectedFont( original );
    // The dialog is modal, so this call returns only after actionPerformed hides it.
    instance.setVisible( true );
    Font selected = null;
    if( instance.modalResult ) {
      selected = instance.getSelectedFont();
    }
    return selected;
  }

  private void createActions() {
    // The actions are named ok and cancel, the same strings actionPerformed compares against the
    // action command.
    final ActionFactory factory = new ActionFactory( "/uk/co/selvetec/images" );
    okAction = factory.createAction( "ok" );
    cancelAction = factory.createAction( "cancel" );
    
    okAction.addActionListener( this );
    cancelAction.addActionListener( this );
  }

  public void setSelectedFont( final Font font ) {
    chooserPanel.setSelectedFont( font );
  }
  
  public Font getSelectedFont() {
    return chooserPanel.getSelectedFont();
  }
  
  // Handles the ok and cancel buttons.
  @Override
  public void actionPerformed( ActionEvent e ) {
    final String action = e.getActionCommand();
    // Hiding the modal dialog releases the setVisible call in chooseFont, which then reads
    // modalResult.
    if( action.equals( "ok" ) ) {
      getSelectedFont();
      modalResult = true;
      setVisible( false );
    } else if( action.equals( "cancel" ) ) {
      modalResult = false;
      setVisible( false );
    }
  }

  @Override
  public void modelEvent( ModelEvent arg ) {
  }
  
  /**
   * Called from closeDialog before dispose, so the next chooseFont call builds a fresh dialog.
   */
  @Override
  protected void cleanUp() {
    // Clear this because otherwise it remains after the dialog has closed.
    instance = null;
  }
  
  private FontChooser( final JFrame parent ) {
    super( parent, true );
    
    chooserPanel = new ChooserPanel( this );
    okAction = null;
    cancelAction = null;
    createActions();
    
    content.setTitle( "Select font" );
    panel.add( chooserPanel, BorderLayout.CENTER );
    // Each action makes its own button in the button panel; the OK button is kept so it can be
    // made the default, which Enter then presses.
    JButton okButton = okAction.toolButtonFactory( buttonPanel );
    cancelAction.toolButtonFactory( buttonPanel );

    content.pack();
    content.getRootPane().setDefaultButton( okButton );
  }
  
  /**
   * Non-static, so it has to be created from a FontChooser instance. The family names are read
   * once at construction and never change, so the listener methods keep no listeners.
   */
  private class FontListModel implements ListModel {
    private String[] fontFamilies = null;
    
    private String[] getFontFamilies() {
      final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      return ge.getAvailableFontFamilyNames();
    }
    
    public void addListDataListener( final ListDataListener l ) {
    }

    public Object getElementAt( final int offset ) {
      return fontFamilies[offset];
    }

    public int getSize() {
      return fontFamilies.length;
    }

    public void removeListDataListener( final ListDataListener l ) {
    }
    
    /**
     * Case-insensitive search that stops at the first match and returns -1 when no family matches.
     */
    public int indexOf( final String family ) {
      int found = -1;
      for( int i = 0; i< fontFamilies.length && found == -1; i++ ) {
        if( family.equalsIgnoreCase( fontFamilies[i] ) ) {
          found = i;
        }
      }
      return found;
    }
    
    public FontListModel() {
      fontFamilies = getFontFamilies();
    }

  }

  private static class ChooserPanel extends javax.swing.JPanel 
                               implements ActionListener,
  ChangeListener, ListSelectionListener {
    private FontListModel fontListModel;
    private JList fontList;
    private JComboBox sizeCombo;
    private JCheckBox checkBold;
    private JCheckBox checkItalic;
    private JLabel sampleLabel;
    private Font currentFont;
    private final FontChooser chooser;

    /**
     * Selecting the list entry and setting the check boxes and combo can each fire a listener that
     * calls changeFont part-way through, from a mix of old and new control values. The last line
     * makes currentFont the font passed in regardless.
     */
    public void setSelectedFont( final Font font ) {
      final int i = fontListModel.indexOf( font.getName() );
      // A family that is not in the list falls back to the first entry rather than keeping the
      // previous selection.
      if( i >= 0 ) {
        fontList.setSelectedIndex( i );
      } else {
      	// Font not found. Select first one in the list
      	fontList.setSelectedIndex( 0 );
      }
      checkBold.setSelected( font.isBold() );
      checkItalic.setSelected( font.isItalic() );
      sampleLabel.setFont( font );
      // The size goes in as text, such as "12" for a 12 point font, matching the string items of
      // the editable combo.
      sizeCombo.setSelectedItem( "" + font.getSize() );
      currentFont = font;
    }

    /**
     * Reads the controls afresh rather than returning currentFont, so a size typed into the combo
     * but not yet confirmed is included.
     */
    public Font getSelectedFont() {
      return changeFont();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      changeFont();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
      changeFont();
    } 
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
      changeFont();
    }
    
    /**
     * Builds a font from the selected family, the size editor text and the check boxes. Reading
     * the editor means typed sizes count. Text that is not a whole number leaves the font as it
     * is.
     */
    private Font changeFont() {
      final String family = (String) fontList.getSelectedValue();
      // The combo is editable, so its editor holds whatever the user typed, for example "14", even
      // when that value is not one of the items.
      JTextField textField = (JTextField) sizeCombo.getEditor().getEditorComponent();
      final int size;
      try {
        size = Integer.parseInt( textField.getText() );
      } catch( final NumberFormatException ex ) {
        return currentFont;
      }
      // Both checked gives BOLD|ITALIC.
      int style = Font.PLAIN;
      if( checkBold.isSelected() ) {
        style += Font.BOLD;
      }
      if( checkItalic.isSelected() ) {
        style += Font.ITALIC;
      }            
      
      final Font changeTo = new Font( family, style, size );
      // Only change if font has changed to prevent recursive calls to change event
      if( !changeTo.equals( currentFont ) ) {
        currentFont = changeTo;
        sampleLabel.setFont( currentFont );
      }
      return currentFont;
    } 
    
    public ChooserPanel( final FontChooser chooser ) {
      this.chooser = chooser;
      fontListModel = chooser.new FontListModel();
      fontList = new JList( fontListModel );
      sizeCombo = null;
      checkBold = new JCheckBox( "Bold" );
      checkItalic = new JCheckBox( "Italic" );
      sampleLabel = new JLabel( "Sample" );
      currentFont = null;
      
      this.setLayout( new GridBagLayout() );
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets( 4, 4, 4, 4 );
      
      // Font list
      gbc.fill = GridBagConstraints.BOTH;
      // The list spans four rows and takes all extra space through its weights of 1.0.
      gbc.gridheight = 4;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      final JScrollPane fontScroller = new JScrollPane( fontList );
      add( fontScroller, gbc );
      
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridheight = 1;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 2;
      gbc.gridy = 0;
      add( checkBold, gbc );  
      gbc.gridy = 1;
      add( checkItalic, gbc );
      
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridx = 1;
      gbc.gridy = 2;
      add( new JLabel( "Size" ), gbc );
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridx = 2;
      gbc.gridy = 2;

      final ArrayList sizeItems = new ArrayList();
      sizeItems.add( new String( "9" ) );
      sizeItems.add( new String( "10" ) );
      sizeItems.add( new String( "12" ) );
      sizeItems.add( new String( "15" ) );
      sizeItems.add( new String( "18" ) );
      sizeItems.add( new String( "22" ) );
      sizeCombo = new JComboBox( sizeItems.toArray() );
      sizeCombo.setEditable( true );
      add( sizeCombo, gbc );
      
      // The sample label sits below everything, across all three columns.
      gbc.gridx = 0;
      gbc.gridy = 4;
      gbc.gridwidth = 3;
      sampleLabel.setBorder( BorderFactory.createEtchedBorder() );
      sampleLabel.setForeground( Color.black );
      add( sampleLabel, gbc );
            
      // Event listeners
      fontList.addListSelectionListener( this );
      checkBold.addChangeListener( this );
      checkItalic.addChangeListener( this );
      sizeCombo.addActionListener( this );
    }    
  }
  
  private static class DeadlyWindowListener extends WindowAdapter {
    private final FontChooser chooser;
    
    public void windowClosing(WindowEvent evt) {
      chooser.fireEvent( "cancel" );
    }

    DeadlyWindowListener( final FontChooser chooser ) {
      this.chooser = chooser;
    }
  }    
  
}
