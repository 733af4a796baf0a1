/*
 * Runs the command-line entry point from an Ant build: the attribute setters store the options,
 * and execute turns each set option into a flag followed by its value, in a fixed order, then
 * passes the resulting array to Main.main.
 */
package net.sf.evvovia.xtcl.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.evvovia.xtcl.Main;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class XtclTask extends Task 
{
	private boolean quiet;
	
	private Class resolvingReader;
	private Class uriResolver;
	private File file;
	private File fileafter;
	
	
  public void execute() throws BuildException
  {
    // Options left unset add nothing; with every option set the list is -q, -r class name, -u
    // class name, -f path, -F path.
    List params = new ArrayList();
    if (quiet) 
    {
    	params.add("-q");
    }
    if (resolvingReader != null)
    {
    	params.add("-r");
    	params.add(resolvingReader.getName());
    }
    if (uriResolver != null)
    {
    	params.add("-u");
    	params.add(uriResolver.getName());
    }
    if (file != null)
    {
    	params.add("-f");
    	params.add(file.toString());
    }
    if (fileafter != null)
    {
    	params.add("-F");
    	params.add(fileafter.toString());
    }
    if (!quiet) System.out.println(params);
    String[] args = (String[])params.toArray(new String[0]);
    try
    {
    	Main.main(args);
    }
    catch (Exception e)
    {
    	// Any exception from the run fails the build, with the cause kept inside the
    	// BuildException.
    	throw new BuildException(e);
    }
  }
  
	public void setFile(File file) 
	{
		this.file = file;
	}

	public void setFileafter(File fileafter) 
	{
		this.fileafter = fileafter;
	}

	public void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	public void setResolvingReader(Class resolvingReader) {
		this.resolvingReader = resolvingReader;
	}

	public void setUriResolver(Class uriResolver) {
		this.uriResolver = uriResolver;
	}

}
