package net.sf.evvovia.management;

/**
 * Base contract of the LXP managers.
 */
public interface Manager {
}
