/*
 * Holds a string id that is set at construction and can be replaced later, with null accepted both
 * times.
 */
package net.sf.evvovia.general;

import java.io.Serializable;

/**
 * Base class of things known by a string id.
 */
public class IdentifiableBase implements Serializable {

    private String id;

    public IdentifiableBase(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
