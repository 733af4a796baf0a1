package net.sf.evvovia.lxp;

import java.io.Serializable;

/**
 * Identifies a document by its id.
 */

public interface DocumentInfo extends Serializable {
        /**
         * In DocumentInfoImpl this is an absolute URI string.
         */
        public String getDocumentId();
}
