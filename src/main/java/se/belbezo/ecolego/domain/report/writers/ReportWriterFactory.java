/*
 * Picks a report writer by the exact runtime class of an entry, using a static map from entry
 * class to writer class. Each call builds a new writer through its no-argument constructor.
 * getWriter first calls isSupported, so unregistered types fail with a message naming their class.
 */
package se.belbezo.ecolego.domain.report.writers;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.facilialib.domain.common.IDataObject;

public class ReportWriterFactory {

	/**
	 * Lookups use the exact class, so a subclass of a registered type is unsupported unless it is
	 * registered itself.
	 */
	private static final Map<Class<?>, Class<?>> writers = new HashMap<Class<?>, Class<?>>() {
		{
			put(Expression.class, ExpressionReportWriter.class);
			put(Transfer.class, TransferReportWriter.class);
			put(Compartment.class, CompartmentReportWriter.class);
			put(IndexOperation.class, IndexOperationReportWriter.class);
			put(Aggregate.class, AggregateReportWriter.class);
		}
	};

	@SuppressWarnings({ "unchecked", "rawtypes", "unused"})
	public static <T extends EntryDataObject<?>> IReportWriter<T> getWriter(T block) {
		Preconditions.checkNotNull(block, "No block given");
		if (!isSupported(block)) {
			throw new IllegalArgumentException(String.format("No writer registered for type %s", block.getClass()));
		}
		// The raw cast is unchecked, and the caller's T is assumed to match the writer registered
		// for that class.
		Class<IReportWriter<T>> clazz = (Class) writers.get(block.getClass());
		try {
			return clazz.newInstance();
		}
		catch (Exception e) {
			// Any instantiation failure, including a checked exception from the writer's
			// constructor, is rethrown as IllegalArgumentException with the cause attached.
			throw new IllegalArgumentException(String.format("Failed to instanciate the writer for type %s", block.getClass()), e);
		}
	}

	public static boolean isSupported(IDataObject block) {
		Preconditions.checkNotNull(block, "No block given");
		// A block whose class is in the map but that is not an EntryDataObject still returns
		// false.
		return (block instanceof EntryDataObject) && (writers.get(block.getClass()) != null);
	}

	public static Map<Class<?>, Class<?>> getWriters() {
		// The live mutable map is returned, so a caller's changes alter every later lookup.
		return writers;
	}
}
