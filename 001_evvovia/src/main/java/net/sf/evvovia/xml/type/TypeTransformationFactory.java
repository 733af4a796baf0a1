/*
 * Declares how a transformation step is made from a filter class name, a stylesheet system id, or
 * an STX stylesheet system id, with loading and stylesheet setup failures thrown to the caller.
 */
package net.sf.evvovia.xml.type;

import javax.xml.transform.TransformerConfigurationException;

/**
 * Makes the steps of the transformations in a type database.
 */
public interface TypeTransformationFactory {

    public TypeTransformation newTransformationForFilterClassName(String fn)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException;

    public TypeTransformation newTransformationForStyleSystemId(String ssi) throws TransformerConfigurationException;

    public TypeTransformation newTransformationForSTXStyleSystemId(String ssi) throws TransformerConfigurationException;
}
