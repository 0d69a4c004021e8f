package se.belbezo.facilialib.io;

import java.util.HashMap;
import java.util.Map;

/**
 * The serializers by the name of the root element they read.
 */
public class SerializerRegistry
{
	private static final Map<String, ISerializer> serializers = new HashMap<String, ISerializer>();

	private SerializerRegistry()
	{
	}

	public static synchronized void registerSerializer(String element, ISerializer serializer)
	{
		serializers.put(element, serializer);
	}

	public static synchronized ISerializer getSerializer(String element)
	{
		return serializers.get(element);
	}
}
