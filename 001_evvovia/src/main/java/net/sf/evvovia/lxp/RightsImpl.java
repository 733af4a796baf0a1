/*
 * Models access levels as shared singletons that convert to and from one-character codes. Each
 * nested subclass adds one permission to its parent, so WRITABLE also reports edit and read
 * rights, and EDITABLE also reports read rights.
 */
package net.sf.evvovia.lxp;

/**
 * Groups common rights
 */
public class RightsImpl
        implements Rights {

  public static final Rights NONE = new RightsImpl();

  public static final Rights READABLE = new RightsReadable();

  public static final Rights WRITABLE = new RightsWritable();

  public static final Rights EDITABLE = new RightsEditable();

  public boolean canRead() {
    return false;
  }

  public boolean canWrite() {
    return false;
  }

  public boolean canEdit() {
    return false;
  }

  /**
   * Any other character, including '-', maps to NONE, so getRights(asChar(x)) returns the same
   * constant for each of the four constants.
   */
  public static Rights getRights(char ch) {
    switch (ch) {
      case 'r':
        return READABLE;
      case 'w':
        return WRITABLE;
      case 'e':
        return EDITABLE;
      default:
        return NONE;
    }
  }

  /**
   * The strongest right is tested first. WRITABLE also answers true to canRead, so testing read
   * first would return 'r' for it.
   */
  public static char asChar(Rights r) {
    if (r.canWrite())
      return 'w';
    if (r.canEdit())
      return 'e';
    if (r.canRead())
      return 'r';
    return '-';
  }

  public static class RightsReadable
          extends RightsImpl {
    public boolean canRead() {
      return true;
    }
  }

  public static class RightsEditable
          extends RightsReadable {
    public boolean canEdit() {
      return true;
    }
  }

  public static class RightsWritable
          extends RightsEditable {
    public boolean canWrite() {
      return true;
    }
  }
}
