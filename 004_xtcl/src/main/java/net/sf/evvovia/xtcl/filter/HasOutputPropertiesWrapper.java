/*
 * Pairs the final TransformerHandler with its Result, so that a filter further up the chain can
 * give the writer its own stylesheet's output properties, such as a text output method, in place
 * of the writer's.
 */
package net.sf.evvovia.xtcl.filter;

import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.sax.TransformerHandler;

/**
 * Listens for output properties and gives them to the TransformerHandler that writes the result.
 */
public class HasOutputPropertiesWrapper
{
  private final TransformerHandler handler;
  private final Result result;

  public HasOutputPropertiesWrapper( TransformerHandler handler, Result result )
  {
    this.handler = handler;
    this.result = result;
  }

  /**
   * Must come before the handler's first event. The result is set again, because the handler
   * takes its output properties when its result is set.
   */
  public void setOutputProperties( Properties properties )
  {
    handler.getTransformer().setOutputProperties( properties );
    handler.setResult( result );
  }
}
