/*
 * Wraps a type database already bound in the context under tdVar in a new TypeDetectorFilter,
 * applies the command's parameters through initFilter and binds the filter under var.
 * setTypeDatabaseVar must name a bound database before execute runs.
 */
package net.sf.evvovia.xml.type.xtcl;

import java.io.PrintStream;

import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xml.type.TypeDetectorFilter;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.command.AbstractCommand;
import net.sf.evvovia.xtcl.command.FilterCommand;

public class TypeDetectorFilterCommand extends FilterCommand {
	
	protected String tdVar;
	
	public void setTypeDatabaseVar(String var) {
		this.tdVar = var;
		}
		
	public int execute( Context context )
	throws Exception
		{
		PrintStream out = context.getOut();

		TypeDetectorFilter tf = new TypeDetectorFilter();
		TypeDatabase tdb = (TypeDatabase) context.get(tdVar);

		// An unbound or null database variable ends the command with status 1, and nothing is
		// stored under var.
		if (tdb == null) {
			if (out != null) out.print("ERR " + this);
            return 1;
			}
		
		tf.setTypeDatabase(tdb);
		
		initFilter(tf, context);
		
		context.put(var, tf);
		if (out != null) out.print("OK " + this);
		// Success prints OK followed by toString and returns 0.
		return 0;
		}
	
	public String toString() {
		return "TYPEDETECTORFILTER "
			+ var 
			+ " type-database=" + tdVar
			+ " (" + AbstractCommand.listMap(params) + ")";
		}
	}
