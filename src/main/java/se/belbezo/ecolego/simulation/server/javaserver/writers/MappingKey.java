package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Key in the mapping map.
 * This key is to be used when two IIndexList are to be used to lookup specific 
 * information.
 */
public class MappingKey {
    
    private final IIndexList<?> from;
    
    private final IIndexList<?> to;
    
    /**
     * Create MappingKey
     * @param from
     *   index list where values are mapped from
     * @param to
     *   index list where values are mapped to
     */
    public MappingKey( IIndexList<?> from, IIndexList<?> to ) {
        this.from=from;
        this.to=to;
    }
    
    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final String fromString=StringUtil.toString( from );
        final String toString=StringUtil.toString( to );
        // XOR makes the hash symmetric, so keys with from and to swapped share a hash; equals
        // still tells them apart.
        return fromString.hashCode()^toString.hashCode();
    }
    
    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object o ) {
        // Keys compare by the string forms of both lists, so distinct list objects that print
        // alike are equal. Only other MappingKey objects can be passed in.
        MappingKey key=(MappingKey)o;
        final String fromString=StringUtil.toString( from );
        final String toString=StringUtil.toString( to );
        
        final String keyFromString=StringUtil.toString( key.from );
        final String keyToString=StringUtil.toString( key.to );
        return fromString.equals( keyFromString ) && toString.equals( keyToString );
    }

}
