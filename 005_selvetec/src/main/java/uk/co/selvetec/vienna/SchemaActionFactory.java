/*
 * Marks four of the schema window's actions as toggles; their texts come from the bundle named
 * after this class.
 */
package uk.co.selvetec.vienna;

import uk.co.selvetec.framework.ActionFactory;

/**
 * The actions of a SchemaView: new and close, and the toggles sequence, synonym, table and view,
 * on at start.
 */
class SchemaActionFactory extends ActionFactory
{
    public SchemaActionFactory(String imagePath)
    {
	super(imagePath);
    }

    protected boolean isToggle(String name)
    {
	// The matches are exact and case-sensitive; any other name gives a plain action.
	return name.equals("sequence") || name.equals("synonym")
	    || name.equals("table") || name.equals("view");
    }
}
