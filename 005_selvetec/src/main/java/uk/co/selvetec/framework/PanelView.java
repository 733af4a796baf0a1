package uk.co.selvetec.framework;

import javax.swing.JPanel;

/**
 * Abstract base class for all JPanels.
 * Should be subclassed and methods implemented for specific views.
 */
public abstract class PanelView extends View {
  
  protected JPanel content = null;
  
  public JPanel getContent() {
    return content;
  }
  
  public PanelView() {
    // Created here so that subclass constructors can already add components to it.
    content = new JPanel();
  }
  
}
