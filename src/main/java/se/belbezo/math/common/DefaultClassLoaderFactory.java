package se.belbezo.math.common;

import java.io.Closeable;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates URL class loaders and closes all of them on {@link #close()}, which releases the jar
 * files they hold open.
 */
public class DefaultClassLoaderFactory implements IClassLoaderFactory, Closeable {
	private final List<URLClassLoader> loaders = new ArrayList<URLClassLoader>();

	@Override
	public synchronized ClassLoader create(final URL[] urls, final ClassLoader parent) {
		final URLClassLoader loader = new URLClassLoader(urls, parent);
		loaders.add(loader);
		return loader;
	}

	@Override
	public synchronized void close() throws IOException {
		for (final URLClassLoader loader : loaders) {
			loader.close();
		}
		loaders.clear();
	}
}
