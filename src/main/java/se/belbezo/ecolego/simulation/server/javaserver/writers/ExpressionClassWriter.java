/*
 * Generates the calculate method for an expression from its EQUATION entry. The result method and
 * the cache are added only when the expression does not support arguments.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.parser.ParserUtil;

public class ExpressionClassWriter extends EntryDataObjectClassWriter< EntryDataObject< ExpressionEntry > > {

    @Override
    public void writeMethods() {
        writeCalculateMethod();
        // Expressions that take arguments get only the calculate method and no result method.
        if( !getObject().getSupportsArguments() ) {
            writeGetResultMethod();
        }
    }

    protected void writeCalculateMethod() {
        ParserUtil.setCurrentOwner( getObject() );
        writeMethodStartForCachedObject();
        writeSwitchStatement( ExpressionEntry.EQUATION );
        writeMethodEndForCachedObject();
        ParserUtil.setCurrentOwner( null );
    }

    @Override
    public boolean addCache() {
        // Expressions with arguments never get a cache; the others use the inherited decision.
        if( getObject().getSupportsArguments() ) {
            return false;
        }
        return super.addCache();
    }
}
