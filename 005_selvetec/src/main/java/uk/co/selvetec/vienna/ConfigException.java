/*
 * Checked exception carrying only a message that describes the refused configuration change.
 */
package uk.co.selvetec.vienna;

/**
 * A configuration that cannot be read or changed as asked.
 */
public class ConfigException extends Exception
{
    public ConfigException(String message)
    {
        super(message);
    }
}
