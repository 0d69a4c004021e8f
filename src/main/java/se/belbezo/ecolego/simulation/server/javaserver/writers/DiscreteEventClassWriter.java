/*
 * Generates the calculate and result methods for a discrete event. Its value for each index
 * combination is the generated expression (first) - (second), built from the event's two
 * expressions. The calculate method is written with the event as parser owner, and this writer
 * adds no cache.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.facilialib.domain.parser.OperatorSource;

public class DiscreteEventClassWriter extends EntryDataObjectClassWriter< DiscreteEvent > {

    @Override
    public void writeMethods() {
        writeCalculateMethod();
        writeGetResultMethod();
    }

    private void writeCalculateMethod() {
        // The event is the parser owner only while its expressions are written into the calculate
        // method.
        ParserUtil.setCurrentOwner( getObject() );
        writeMethodStartForCachedObject();
        writeSwitchStatement( new DiscreteEquationFetcher() );
        writeMethodEndForCachedObject();
        ParserUtil.setCurrentOwner( null );
    }

    @Override
    public boolean addCache() {
        //TODO we need to make sure that we don't override this in subclasses of discrete event!
        return false;
    }

    public class DiscreteEquationFetcher implements IValueMapper< DiscreteEvent > {

        @Override
        public Equation getValue( DiscreteEvent c, Object... indices ) {
            // Builds (first)-(second). The parentheses keep each expression's own precedence: a+b
            // and c+d give (a+b)-(c+d), not a+b-c+d.
            Equation firstExpression = PropertyHelper.getFirstExpression( c, indices );
            Equation secondExpression = PropertyHelper.getSecondExpression( c, indices );
            Equation e = new Equation( "" );
            List< Object > tokens = new ArrayList<>();
            tokens.add( OperatorSource.LEFT );
            tokens.addAll( firstExpression.getTokens() );
            tokens.add( OperatorSource.RIGHT );
            tokens.add( OperatorSource.MINUS );
            tokens.add( OperatorSource.LEFT );
            tokens.addAll( secondExpression.getTokens() );
            tokens.add( OperatorSource.RIGHT );
            e.setTokens( tokens );
            return e;
        }
    }
}
