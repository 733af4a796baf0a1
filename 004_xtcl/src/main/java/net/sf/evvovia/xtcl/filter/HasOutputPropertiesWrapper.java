package net.sf.evvovia.xtcl.filter;

import java.util.Properties;

import javax.xml.transform.sax.TransformerHandler;

/**
 * Listens for output properties and gives them to the TransformerHandler that writes the result.
 */
public class HasOutputPropertiesWrapper
{
  private final TransformerHandler handler;

  public HasOutputPropertiesWrapper( TransformerHandler handler )
  {
    this.handler = handler;
  }

  public void setOutputProperties( Properties properties )
  {
    handler.getTransformer().setOutputProperties( properties );
  }
}
