package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;

import net.sf.evvovia.xtcl.Context;

import org.w3c.dom.Document;

public class Doc extends VarCommand
{
  /**
   * Stores a new empty DOM document under var and always returns 0. OK is printed here rather than
   * through done.
   */
  public int execute(Context context ) 
    throws Exception
  {
    // Get the XML document manipulator
    DocumentBuilder db = context.getDocumentBuilder();
    PrintStream out = context.getOut();
    Document doc = db.newDocument();
    // put the document into variable ref
    context.put( var, doc );
    if( out != null ) out.print(new StringBuffer("OK ").append( this ).toString());
    return 0;
  }

   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "DOCUMENT " ).append( var ).toString();
  }

}
