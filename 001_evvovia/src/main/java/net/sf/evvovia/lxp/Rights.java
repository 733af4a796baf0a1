package net.sf.evvovia.lxp;

/**
 * Abstracts the access rights
 */
public interface Rights {

  /**
   * RightsImpl orders rights so that write implies edit and edit implies read.
   */
  boolean canRead();

  boolean canWrite();

  boolean canEdit();

}
