/*
 * Script command that builds an AdaptiveFilterImpl bound to a type database and stores it in the
 * context. execute reads the database from the variable named by tdVar; without it the command
 * finishes with status 1 and stores nothing. Otherwise it configures the filter, puts it under var
 * and finishes with status 0.
 */
package net.sf.evvovia.xml.include.xtcl;

import net.sf.evvovia.xml.include.AdaptiveFilterImpl;
import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xml.type.xtcl.TypeDetectorFilterCommand;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.command.AbstractCommand;

public class AdaptiveFilterCommand extends TypeDetectorFilterCommand {

    public int execute(Context context) throws Exception {
        propertiesToParameters(context);
        AdaptiveFilterImpl af = new AdaptiveFilterImpl();
        TypeDatabase tdb = (TypeDatabase)context.get(tdVar);
        if (tdb == null) {
            return done(context, 1);
        }
        af.setTypeDatabase(tdb);
        initFilter(af, context);
        context.put(var, af);
        return done(context, 0);
    }
    
    public String toString() {
        return new StringBuilder()
                .append("ADAPTIVEFILTER ")
                .append(var)
                .append(" type-database=")
                .append(tdVar)
                .append(" (")
                .append(AbstractCommand.listMap(params))
                .append(")")
                .toString();
    }

}
