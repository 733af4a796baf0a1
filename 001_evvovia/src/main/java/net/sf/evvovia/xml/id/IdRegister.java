/*
 * Answers whether a given id string is already taken.
 */
package net.sf.evvovia.xml.id;

/**
 * Knows the ids in use.
 */
public interface IdRegister {

    public boolean isIdUsed(String id);
}
