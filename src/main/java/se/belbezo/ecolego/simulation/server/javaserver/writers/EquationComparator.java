/*
 * Orders equations by the string form of their tokens. Each string is kept per equation instance
 * in an IdentityHashMap, so repeated comparisons during a sort do not rebuild it. The map is never
 * cleared and keeps the string from the first comparison.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.facilialib.util.StringUtil;

public class EquationComparator implements Comparator< Equation > {

    Map< Equation, String > cache = new IdentityHashMap<>();

    @Override
    public int compare( Equation o1, Equation o2 ) {
        String s1 = cache.get( o1 );
        if( s1 == null ) {
            s1 = StringUtil.toString( o1.getTokens() );
            cache.put( o1, s1 );
        }
        String s2 = cache.get( o2 );
        if( s2 == null ) {
            s2 = StringUtil.toString( o2.getTokens() );
            cache.put( o2, s2 );
        }

        return s1.toString().compareTo( s2.toString() );
    }
}
