/*
 * Variant identified only by a string id, which both equality and hashing use, so two variants
 * with equal ids count as equal.
 */
package net.sf.evvovia.xml.type;

public class VariantImpl implements Variant {
  protected String id;
  
  public VariantImpl(String name) {
    // Null or empty names fall back to NO_VARIANT, keeping id non-null for equals and hashCode.
    if (name == null || name.length() == 0) {
      name = "NO_VARIANT";
    }
    this.id = name;
  }
  
  public String getId() {
    return this.id;
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return new StringBuffer("VariantImpl[").append(id).append("]").toString();
  }
  
  public boolean equals(Object other) {
    Variant otherVariant = (Variant)other;
    return this.id.equals(otherVariant.getId());
  }
  
  public int hashCode() {
    return id.hashCode();
  }
}
