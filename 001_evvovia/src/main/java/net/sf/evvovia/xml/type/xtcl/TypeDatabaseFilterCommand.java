/*
 * Builds a new TypeDatabaseImpl, hands it the context's XT filter factory and binds it in the
 * context under var, where other commands can fetch it by that name.
 */
package net.sf.evvovia.xml.type.xtcl;

import net.sf.evvovia.xml.type.TypeDatabaseImpl;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.command.VarCommand;

public class TypeDatabaseFilterCommand extends VarCommand {
	
	public int execute( Context context )
	throws Exception
		{
		TypeDatabaseImpl tdf = new TypeDatabaseImpl();
		// The database gets its filter factory from the running context.
		tdf.setXTFilterFactory(context.getXTFilterFactory());
		context.put(var, tdf);
		return done(context, 0);
		}
	
	public String toString() {
		return "TYPEDATABASE " + var;
		}
	}
