/*
 * Checked exception whose two constructors both wrap an underlying cause, one of them also taking
 * a message.
 */
package net.sf.evvovia.xml.type;

public class TypeTransformationException extends Exception {

  public TypeTransformationException(Throwable cause) {
    super(cause);
  }

  public TypeTransformationException(String message, Throwable cause) {
    super(message, cause);
  }
}
