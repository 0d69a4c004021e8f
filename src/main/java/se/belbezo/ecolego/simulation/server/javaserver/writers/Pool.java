/*
 * Interns values. pool returns the instance already stored under an equal key, or stores and
 * returns the given one, with equality following T's equals and hashCode.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.HashMap;

public class Pool<T> extends HashMap<T,T> {

	public Pool() {
		super();
	}

	public T pool( T value ) {
		T existing = get( value );
		if( existing==null ) {
			put( value, value );
			return value;
		} else {
			return existing;
		}
	}
}
