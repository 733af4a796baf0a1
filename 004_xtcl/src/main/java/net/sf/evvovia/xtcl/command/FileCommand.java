package net.sf.evvovia.xtcl.command;

/**
 * Base class for commands having targer var and file name or symbolic reference to a file <br>
 */
public abstract class FileCommand extends VarCommand 
{
	/**
	 * The filename or $\var; symbolic reference holding a filename
	 */
	protected String fileName = null;

	/**
	 * fN is either a plain file name or a $ reference; the field is null until set.
	 */
	public void setFile(String fN)
	{
		this.fileName = fN;
	}

}
