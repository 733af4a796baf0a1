/*
 * Same command flow as AdaptiveFilterCommand, but it creates an AdaptiveXIncludeFilter instead.
 * execute replaces the inherited one rather than calling it, so this class repeats the same steps:
 * copy properties to parameters, fetch the type database from tdVar (status 1 if absent),
 * initialize the filter, store it under var, then return status 0.
 */
package net.sf.evvovia.xml.include.xtcl;

import net.sf.evvovia.xml.include.AdaptiveXIncludeFilter;
import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.command.AbstractCommand;

public class AdaptiveXIncluderCommand extends AdaptiveFilterCommand {

    public int execute(Context context) throws Exception {
        propertiesToParameters(context);
        AdaptiveXIncludeFilter aif = new AdaptiveXIncludeFilter();
        TypeDatabase tdb = (TypeDatabase)context.get(tdVar);
        if (tdb == null) {
            return done(context, 1);
        }
        aif.setTypeDatabase(tdb);
        initFilter(aif, context);
        context.put(var, aif);
        return done(context, 0);
    }
    public String toString() {
        return new StringBuilder()
                .append("ADAPTIVEXINCLUDER ")
                .append(var)
                .append(" type-database=")
                .append(tdVar)
                .append(" (")
                .append(AbstractCommand.listMap(params))
                .append(")")
                .toString();
    }

}
