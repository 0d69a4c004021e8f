/*
 * Reads and writes the application's models and related records as UTF-8 XML through one shared
 * instance: the data, simulation and presentation models, SVN revisions, library entry info,
 * report settings, glossary and change history. Every read hands a Reader to processReader,
 * together with a SAX filter or handler already initialised with the target object. processReader
 * parses with external entities and external DTD loading switched off, and it closes the reader.
 * Every file store opens a buffered UTF-8 writer, has a persistence object write a header and then
 * the content, and closes the writer in finally. The protected create methods let a subclass
 * replace the data, simulation and presentation readers and writers and the file writer; the other
 * kinds are built directly.
 */
package se.belbezo.ecolego.io;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import se.belbezo.ecolego.domain.model.ChangeTracker;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.io.readers.datamodel.DataModelXMLFilter;
import se.belbezo.ecolego.io.readers.datamodel.GlossaryXMLHandler;
import se.belbezo.ecolego.io.readers.history.HistoryXMLFilter;
import se.belbezo.ecolego.io.readers.presentationmodel.PresentationModelXMLFilter;
import se.belbezo.ecolego.io.readers.simulationmodel.SimulationModelXMLFilter;
import se.belbezo.ecolego.io.readers.svn.SvnXMLFilter;
import se.belbezo.ecolego.io.writers.datamodel.DataModelXMLPersistence;
import se.belbezo.ecolego.io.writers.datamodel.GlossaryXMLPersistence;
import se.belbezo.ecolego.io.writers.datamodel.LibraryXMLPersistence;
import se.belbezo.ecolego.io.writers.history.HistoryXMLPersistence;
import se.belbezo.ecolego.io.writers.presentationmodel.PresentationModelXMLPersistence;
import se.belbezo.ecolego.io.writers.presentationmodel.ReportSettingsXMLPersistence;
import se.belbezo.ecolego.io.writers.simulationmodel.SimulationModelXMLPersistence;
import se.belbezo.ecolego.io.writers.svn.SvnXMLPersistence;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.resources.Resources;

public class XMLPersistence
{
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and all callers share
	 * this object; the class has no other fields, so calls keep no state between them.
	 */
	private static XMLPersistence instance = new XMLPersistence();
	
	public static XMLPersistence getInstance()
	{
		return instance;
	}

	/**
	 * Hook used by readDataModel; a subclass can override it to return a filter with different
	 * element handlers.
	 */
	protected DataModelXMLFilter createDataModelHandler()
	{
		return new DataModelXMLFilter();
	}
	
	/**
	 * Hook used by both storeDataModel overloads, so an override affects file and string output
	 * alike.
	 */
	protected DataModelXMLPersistence createDataModelPersistence(Writer writer)
	{
		return new DataModelXMLPersistence(writer);
	}

	protected PresentationModelXMLFilter createPresentationModelHandler()
	{
		return new PresentationModelXMLFilter();
	}
	
	protected PresentationModelXMLPersistence createPresentationModelPersistence(Writer writer)
	{
		return new PresentationModelXMLPersistence(writer);
	}

	protected SimulationModelXMLFilter createSimulationModelHandler()
	{
		return new SimulationModelXMLFilter();
	}
	
	protected SimulationModelXMLPersistence createSimulationModelPersistence(Writer writer)
	{
		return new SimulationModelXMLPersistence(writer);
	}
	
	/**
	 * FileOutputStream creates the file or truncates an existing one. Characters are encoded as
	 * UTF-8, matching the decoding used by every read overload that takes a File. Because the
	 * writer is buffered, output may not reach the file until flush or close, so each store closes
	 * it in finally.
	 */
	protected Writer createWriter(File file) throws IOException
	{
		OutputStream fos = new FileOutputStream(file);
		Writer fw = new OutputStreamWriter(fos, "UTF-8");
		return new BufferedWriter(fw);
	}

	/**
	 * In-memory target for storeDataModel(DataModel), which returns the XML text instead of
	 * writing a file.
	 */
	private StringWriter createWriter() throws IOException
	{
		return new StringWriter();
	}

	/**
	 * Parses r by putting the given filter in front of a fresh SAX reader, so the filter's
	 * handlers receive the document's events and fill whatever object the filter was initialised
	 * with.
	 */
	protected void processReader(Reader r, XMLFilter filter) throws IOException
	{
		try
		{
			// A new factory and parser are made on each call, so no parser state carries from one
			// read to the next.
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// The feature calls sit inside this try. If the factory does not recognise one of
			// these names, setFeature throws, and the read fails with IOException instead of
			// parsing without the restriction.
			try
			{
				// Do not resolve external entities or DTDs
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser parser = parserFactory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				// With the SAX reader as its parent, filter.parse drives that reader and the
				// filter gets its events.
				filter.setParent(xmlReader);
				filter.parse(new InputSource(r));
			}
			catch(Throwable t)
			{
				// Any failure is logged, printed and rethrown as IOException carrying only the
				// original message, including SAX errors and runtime exceptions raised inside
				// handlers, so callers deal with one exception type.
				Resources.log("Failed to read", t);
				t.printStackTrace();
				throw new IOException(t.getMessage());
			}
		}
		finally
		{
			// The reader is closed whether parsing succeeds or fails, so it cannot be reused after
			// this call.
			r.close();
		}
	}

	/**
	 * Same parser setup as the filter overload, but events go straight to a single handler with no
	 * filter chain; readGlossary resolves to this overload.
	 */
	protected void processReader(Reader r, DefaultHandler handler) throws IOException
	{
		try
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			try
			{
				// Do not resolve external entities or DTDs
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser parser = parserFactory.newSAXParser();
				parser.parse(new InputSource(r), handler);
			}
			catch(Throwable t)
			{
				Resources.log("Failed to read", t);
				t.printStackTrace();
				throw new IOException(t.getMessage());
			}
		}
		finally
		{
			r.close();
		}
	}

    public void readRevisions(File file, SVNRevisions revisions) throws UnsupportedEncodingException, FileNotFoundException, IOException
    {
        // Decodes the file as UTF-8; the underlying stream is closed by closing this reader in the
        // Reader overload.
        readRevisions(new InputStreamReader(new FileInputStream(file), "UTF-8"), revisions);
    }

    public void readRevisions(Reader r, SVNRevisions revisions) throws IOException
    {
        try
        {
            // The filter is initialised with revisions before parsing, so parsed entries are
            // written into that object.
            SvnXMLFilter modelFilter = new SvnXMLFilter();
            modelFilter.init(revisions);
            processReader(r, modelFilter);
        }
        finally
        {
            r.close();
        }
    }

    public void storeRevisions(File toFile, SVNRevisions revisions) throws IOException
    {
        // The header is written first so it leads the file; closing in finally flushes the
        // buffered writer even if storing throws part way.
        Writer writer = createWriter(toFile);
        try
        {
            SvnXMLPersistence modelPersistence = new SvnXMLPersistence(writer);
            modelPersistence.createHeader();
            modelPersistence.storeRevisions(revisions);
        }
        finally
        {
            writer.close();
        }
    }

	public void readDataModel(File file, DataModel dataModel) throws IOException
	{
		// Bytes are buffered before UTF-8 decoding; the stream is closed by closing the reader in
		// the overload below.
		readDataModel(new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), "UTF-8"), dataModel);
	}

	/**
	 * Loads XML into dataModel. Validation is off and the model is flagged as initializing while
	 * elements arrive, and the model is reparsed once the whole document has been read.
	 */
	public void readDataModel(Reader r, DataModel dataModel) throws IOException
	{
		ModifiedDelegate.isRecordModificationDate();
		try
		{
			// Set through a static call rather than on dataModel, so objects created during the
			// read do not get modification dates recorded.
			ModifiedDelegate.setRecordModificationDate(false);
			dataModel.setValidationEnabled(false);
			dataModel.setInitializing(true);
			DataModelXMLFilter modelFilter = createDataModelHandler();
			modelFilter.init(dataModel);
			processReader(r, modelFilter);
			// Runs only after every element is loaded; if parsing throws, it is skipped.
			dataModel.reparse();
		}
		finally
		{
			// These run even when reading fails. Afterwards validation is on, initializing is off
			// and date recording is on, whatever their values were before the call.
			dataModel.setValidationEnabled(true);
			dataModel.setInitializing(false);
			ModifiedDelegate.setRecordModificationDate(true);
			r.close();
		}
	}

	public void readDataModel(String xml, DataModel dataModel) throws IOException
	{
		// Lets XML already held in memory go through the same path as a file.
		readDataModel(new StringReader(xml), dataModel);
	}

	public void storeDataModel(File toFile, DataModel model) throws IOException
	{
		Writer writer = createWriter(toFile);
		try
		{
			DataModelXMLPersistence modelPersistence = createDataModelPersistence(writer);
			modelPersistence.createHeader();
			modelPersistence.store(model);
		}
		finally
		{
			writer.close();
		}
	}

	/**
	 * Writes the same header and body as the file overload into memory. Closing a StringWriter has
	 * no effect, so toString still returns the full text afterwards.
	 */
	public String storeDataModel(DataModel model) throws IOException
	{
		StringWriter writer = createWriter();
		DataModelXMLPersistence modelPersistence = createDataModelPersistence(writer);
		modelPersistence.createHeader();
		modelPersistence.store(model);
		writer.close();
		return writer.toString();
	}

	public void readSimulationModel(File file, SimulationModel simulationModel) throws IOException
	{
		readSimulationModel(new InputStreamReader(new FileInputStream(file), "UTF-8"), simulationModel);
	}

	public void readSimulationModel(Reader r, SimulationModel simulationModel) throws IOException
	{
		// Unlike readDataModel, no validation, initializing or date-recording flags are changed;
		// processReader closes r.
		SimulationModelXMLFilter modelFilter = createSimulationModelHandler();
		modelFilter.init(simulationModel);
		processReader(r, modelFilter);
	}

	public void storeSimulationModel(File toFile, SimulationModel model) throws IOException
	{
		Writer writer = createWriter(toFile);
		try
		{
			SimulationModelXMLPersistence modelPersistence = createSimulationModelPersistence(writer);
			modelPersistence.createHeader();
			modelPersistence.store(model);
		}
		finally
		{
			writer.close();
		}
	}

	public void readPresentationModel(File file, PresentationModel presentationModel) throws IOException
	{
		readPresentationModel(new InputStreamReader(new FileInputStream(file), "UTF-8"), presentationModel);
	}

	public void readPresentationModel(Reader r, PresentationModel presentationModel) throws IOException
	{
		// The filter is bound to presentationModel before parsing so parsed views are stored
		// there.
		PresentationModelXMLFilter viewFilter = createPresentationModelHandler();
		viewFilter.init(presentationModel);
		processReader(r, viewFilter);
	}

	public void readPresentationModel(String xml, PresentationModel presentationModel) throws IOException
	{
		// In-memory variant of the Reader overload.
		readPresentationModel(new StringReader(xml), presentationModel);
	}

	public void storePresentationModel(File toFile, PresentationModel model) throws IOException
	{
		Writer writer = createWriter(toFile);
		try
		{
			PresentationModelXMLPersistence viewPersistence = createPresentationModelPersistence(writer);
			viewPersistence.createHeader();
			viewPersistence.store(model);
		}
		finally
		{
			writer.close();
		}
	}

	public void readLibraryInfo(File file, LibraryEntryInfo info) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
	    // The stream and reader are held in separate variables, so the stream can still be closed
	    // in finally if constructing the reader throws.
	    FileInputStream fis = null;
	    Reader r = null;
	    try
	    {
	        fis = new FileInputStream(file);
    	    r = new InputStreamReader(fis, "UTF-8");
    	    readLibraryInfo(r, info);
	    }
	    finally
	    {
	        if(r != null)
	        {
	            r.close();
	        }
	        if(fis != null)
	        {
	            fis.close();
	        }
	    }
	}

	public void readLibraryInfo(Reader r, LibraryEntryInfo info) throws IOException
	{
		try
		{
			// The filter writes what it parses into info.
			LibraryXMLFilter modelFilter = new LibraryXMLFilter();
			modelFilter.init(info);
			processReader(r, modelFilter);
		}
		finally
		{
			r.close();
		}
	}

	/**
	 * Takes the info before the file, the reverse of the argument order in the other store
	 * methods.
	 */
	public void storeLibraryInfo(LibraryEntryInfo info, File file) throws IOException
	{
        Writer writer = createWriter(file);
        try
        {
            LibraryXMLPersistence viewPersistence = new LibraryXMLPersistence(writer);
            viewPersistence.createHeader();
            viewPersistence.storeLibraryInfo(info);
        }
        finally
        {
            writer.close();
        }
	}

	public void storeSettings(File toFile, ReportSettings settings) throws IOException
	{
		Writer writer = createWriter(toFile);
		try
		{
			// Report settings are written with their own persistence class; there is no create
			// hook for it.
			ReportSettingsXMLPersistence viewPersistence = new ReportSettingsXMLPersistence(writer);
			viewPersistence.createHeader();
			viewPersistence.store(settings);
		}
		finally
		{
			writer.close();
		}
	}

	/**
	 * Reads report settings into the given presentation model, decoding the file as UTF-8.
	 */
	public void readSettings(File file, PresentationModel dataModel) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		readSettings(new InputStreamReader(new FileInputStream(file), "UTF-8"), dataModel);
	}

	public void readSettings(Reader r, PresentationModel dataModel) throws IOException
	{
		try
		{
			// The filter is initialised with the presentation model, which receives the parsed
			// settings.
			ReportSettingsXMLFilter modelFilter = new ReportSettingsXMLFilter();
			modelFilter.init(dataModel);
			processReader(r, modelFilter);
		}
		finally
		{
			r.close();
		}
	}

	public void storeGlossary(File toFile, Glossary glossary) throws IOException
	{
		Writer writer = createWriter(toFile);
		try
		{
			// Header first, then the glossary items; closing in finally flushes the buffered
			// output.
			GlossaryXMLPersistence viewPersistence = new GlossaryXMLPersistence(writer);
			viewPersistence.createHeader();
			viewPersistence.store(glossary);
		}
		finally
		{
			writer.close();
		}
	}

	public void readGlossary(File file, Glossary glossary) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		readGlossary(new InputStreamReader(new FileInputStream(file), "UTF-8"), glossary);
	}

	public void readGlossary(Reader r, Glossary glossary) throws IOException
	{
		try
		{
			// GlossaryXMLHandler is a plain handler, not a filter, so the DefaultHandler overload
			// of processReader parses it.
			GlossaryXMLHandler modelFilter = new GlossaryXMLHandler();
			modelFilter.init(glossary);
			processReader(r, modelFilter);
		}
		finally
		{
			r.close();
		}
	}

	public void storeHistory(File toFile, ChangeTracker tracker) throws IOException
	{
		Writer writer = createWriter(toFile);
		try
		{
			// The change tracker is written after the header; the buffered writer is flushed by
			// close in finally.
			HistoryXMLPersistence viewPersistence = new HistoryXMLPersistence(writer);
			viewPersistence.createHeader();
			viewPersistence.store(tracker);
		}
		finally
		{
			writer.close();
		}
	}

	public void readHistory(File file, ChangeTracker tracker) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		readHistory(new InputStreamReader(new FileInputStream(file), "UTF-8"), tracker);
	}

	public void readHistory(Reader r, ChangeTracker tracker) throws IOException
	{
		try
		{
			// The filter is bound to tracker before parsing, so recorded changes are loaded into
			// it.
			HistoryXMLFilter modelFilter = new HistoryXMLFilter();
			modelFilter.init(tracker);
			processReader(r, modelFilter);
		}
		finally
		{
			r.close();
		}
	}
}
