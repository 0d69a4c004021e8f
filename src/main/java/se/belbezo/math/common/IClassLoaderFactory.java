package se.belbezo.math.common;

import java.net.URL;

/**
 * Creates the class loaders with which compiled code is loaded, so that their owner can release
 * them.
 */
public interface IClassLoaderFactory {

	ClassLoader create(URL[] urls, ClassLoader parent);
}
