package net.sf.evvovia.xtcl.command;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;

import net.sf.evvovia.xtcl.Context;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * LOAD var=fileName <br>
 * loads document given into the string var. <br> 
 * That document can be later referenced by $var;<br> 
 */
public class Load extends FileCommand
{
  /**
   * Returns 0 on success, 1 for an I/O failure and 2 for a parse error. var is set only when
   * parsing succeeds. A $ fileName names a File held in the context.
   */
  public int execute( Context context )
       throws Exception
  {
    // Get the XML document manipulator
    DocumentBuilder db = context.getDocumentBuilder();
    PrintStream out = context.getOut();
    try
    {
   		File f = null;
   		if (fileName.startsWith("$"))
   		{
   			f = context.refToFile(fileName);
   		}
   		else
   		{	
      	f = context.getFile(fileName);
   		}
   		
      // load the document into DOM Document
      Document doc = db.parse(f);
      // put the document into variable ref
      context.put( var, doc );
      if( out != null) out.print(new StringBuffer("OK ").append( this ).toString());
      return 0;
    }
    catch( IOException ioe)
    {
    	// Error messages appear only when an output stream exists; the return code is the same
    	// either way.
    	if( out != null) out.print(new StringBuffer("ERR ").append( this ).append(": ").append(ioe).toString());
      return 1;
    }
    catch( SAXException se)
    {
    	if( out != null)out.print(new StringBuffer("ERR ").append( this ).append(": ").append(se).toString());
      return 2;
    }
  }


   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "LOAD " ).append( var ).append(" <- " ).append(fileName).toString();
  }
}
