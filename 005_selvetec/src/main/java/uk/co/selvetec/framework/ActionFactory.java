/*
 * Builds Swing actions from a name. The display text is looked up under that name in a resource
 * bundle named after the runtime class, so a subclass reads its own bundle, and the icon is an
 * optional GIF resource under imagePath. Each DefaultAction keeps its own listener list and
 * re-sends every event with the action's name as the command, so listeners can tell actions apart
 * by name whatever the button shows. A subclass overrides isToggle to make an action a check box
 * that starts selected and follows its button's state.
 */
package uk.co.selvetec.framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * Makes the actions of a view. An action's text comes from the factory's resource bundle (a
 * properties file named like the factory's class), its icon from imagePath/name.gif where that
 * image exists.
 */
public class ActionFactory {
  private final String imagePath;
  private final ResourceBundle texts;

  public ActionFactory( final String imagePath ) {
    this.imagePath = imagePath;
    // getBundle throws MissingResourceException here, at construction, when no bundle exists for
    // the runtime class.
    this.texts = ResourceBundle.getBundle( getClass().getName() );
  }

  /**
   * Whether the named action is a toggle, on at start. None is in this factory.
   */
  protected boolean isToggle( final String name ) {
    return false;
  }

  /**
   * Creates the action whose action command is name.
   */
  public DefaultAction createAction( final String name ) {
    // Class.getResource resolves a path without a leading slash against the class's package; a
    // missing GIF gives a null URL and an action without an icon.
    final URL icon = getClass().getResource( imagePath + "/" + name + ".gif" );
    // getString throws MissingResourceException when the bundle has no text for name.
    return new DefaultAction( name, texts.getString( name ),
                              icon == null ? null : new ImageIcon( icon ), isToggle( name ) );
  }

  /**
   * An action shared by menu items and tool buttons; it passes its events on to its listeners.
   */
  public static class DefaultAction extends AbstractAction {
    private final List listeners = new ArrayList();
    private final boolean toggle;

    public DefaultAction( final String name, final String text, final ImageIcon icon, boolean toggle ) {
      super( text, icon );
      this.toggle = toggle;
      putValue( ACTION_COMMAND_KEY, name );
      if( toggle ) {
        // A toggle starts selected, so its check box is ticked when first shown.
        putValue( SELECTED_KEY, Boolean.TRUE );
      }
    }

    public void addActionListener( final ActionListener listener ) {
      listeners.add( listener );
    }

    /** Whether a toggle is on. */
    public boolean getState() {
      return Boolean.TRUE.equals( getValue( SELECTED_KEY ) );
    }

    @Override
    public void actionPerformed( final ActionEvent e ) {
      if( toggle && e.getSource() instanceof AbstractButton ) {
        // Copies the button's own selected state into the action so getState reports what the user
        // last set; a source that is not a button leaves it unchanged.
        putValue( SELECTED_KEY, Boolean.valueOf( ((AbstractButton)e.getSource()).isSelected() ) );
      }
      // Listeners always get the action's name as the command, never the button text; the source
      // and event id are kept.
      final ActionEvent event = new ActionEvent( e.getSource(), e.getID(), (String)getValue( ACTION_COMMAND_KEY ) );
      for( int i = 0; i < listeners.size(); i++ ) {
        ((ActionListener)listeners.get( i )).actionPerformed( event );
      }
    }

    /** Adds a button for this action to the tool bar and returns it. */
    public JButton toolButtonFactory( final JToolBar toolBar ) {
      final JButton button = new JButton( this );
      toolBar.add( button );
      return button;
    }

    /** Adds a menu item for this action, a check box item for a toggle, to the menu. */
    public JMenuItem menuItemFactory( final JMenu menu ) {
      // A toggle gets a JCheckBoxMenuItem so its ticked state can be shown; both kinds take their
      // text and icon from this action.
      final JMenuItem item = toggle ? new JCheckBoxMenuItem( this ) : new JMenuItem( this );
      menu.add( item );
      return item;
    }
  }
}
