/*
 * Lets callers obtain the Result to write a document into.
 */
package net.sf.evvovia.xtcl.result;

import javax.xml.transform.Result;

/**
 * Something that receives a document through a Result.
 */
public interface HasResult
{
  public Result getResult();
}
