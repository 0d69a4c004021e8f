/*
 * Loads a Config from an XML stream. Constructing a persister registers a ConfigSerializer under
 * the player element name so that load can find it for that root, and the shared instance is built
 * when the class is first initialized.
 */
package se.belbezo.ecolego.io;

import java.io.IOException;
import java.io.InputStream;

import se.belbezo.facilialib.io.AbstractXMLPersister;
import se.belbezo.facilialib.io.PersistenceException;
import se.belbezo.facilialib.io.SerializerRegistry;

public class ConfigXMLPersister extends AbstractXMLPersister {

	private static ConfigXMLPersister instance = new ConfigXMLPersister();
	
	public static ConfigXMLPersister getInstance() {
		return instance;
	}
	
	public ConfigXMLPersister() {
		// Config
		SerializerRegistry.registerSerializer(ConfigSerializer.ELEMENT, new ConfigSerializer());
	}
	
	public Config loadPlayerConfig(InputStream is) throws IOException, PersistenceException {
		return (Config) load(is, ConfigSerializer.ELEMENT);
	}
	
}
