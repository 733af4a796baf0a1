package net.sf.evvovia.xtcl.command;

import java.io.File;
import java.io.PrintStream;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import net.sf.evvovia.xtcl.Context;

/**
 * SAVE $var=fileName <br>
 * saves document given into the var into a file with fileName. <br>
 * the content of $var is converted to a Source and then saved.   <br>  
 */
public class Save extends FileCommand {

  /**
   * Converts var's content to a Source and writes it to the file with the transformer from
   * getEmptyTransformer. Returns 0, or 1 on a TransformerException; other exceptions propagate. A
   * $ fileName names a File held in the context.
   */
  public int execute( Context context )
       throws Exception
  {
    // Get the XML manipulator
    Transformer empty = context.getEmptyTransformer();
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
      
      // get the variable content as Source and write it into the file
      Source source = context.refToSource(var);
      empty.transform(source, new StreamResult(f));
      if (out != null) out.print(new StringBuffer("OK ").append( this ).toString()); 
      return 0;
    }
    catch( TransformerException te)
    {
      if( out != null) out.print(new StringBuffer("ERR ").append( this ).append(": ").append(te).toString());
      return 1;
    }
  }


   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "SAVE " ).append( var ).append(" -> " ).append(fileName).toString();
  }
}
