/*
 * Builds user-defined functions and their metadata and adds them to the data model's function
 * model. Start tags create objects: the function through the factory, a function metadata record,
 * and a parameter or return-value metadata record. End tags fill these from element text and
 * attach each finished object to its parent: an allowed value goes into the list, the list into
 * the parameter, the parameter into the function metadata, the metadata into the function, and the
 * function into the model. Elements not handled here go to the superclass.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.FunctionModel;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

public class FunctionXMLHandler extends DataObjectXMLHandler<DataModel>
{
	/**
	 * Set to null once function-model closes.
	 */
	private FunctionModel functionModel;
	private DataObjectFactory factory;
	
	/**
	 * Metadata under construction; null outside a function-metadata element.
	 */
	private FunctionMetadata functionMetadata;
	/**
	 * Shared by parameter and return-value metadata; the end tag decides which list receives it.
	 */
	private FunctionParameterMetadata parameterMetadata;
	/**
	 * Collects converted values between allowed-values tags; null outside them.
	 */
	private List allowedValues;

	@Override
	public void init(DataModel dataModel)
	{
		functionModel = dataModel.getFunctionModel();
		factory = dataModel.getFactory();
		// Reset so no half-built metadata from an earlier parse is carried over.
		functionMetadata = null;
		parameterMetadata = null;
		super.init(dataModel);
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException
	{
		if(qName.equals("function"))
		{
			String name = attrs.getValue("name");
			String filename = attrs.getValue("source-file-name");
			String type = attrs.getValue("source-type");
			// ESourceType.valueOf needs the exact constant name; a missing or unknown source-type
			// throws here, outside any catch, and ends the parse.
			setObject(factory.createUserDefinedFunction(name, FunctionFactory.ESourceType.valueOf(type), filename));
		}
		else
		if(qName.equals("function-metadata"))
		{
			String key = attrs.getValue("key");
			String name = attrs.getValue("name");
			// Starts with no parameters; each one is appended when its parameter-metadata tag
			// closes.
			functionMetadata = new FunctionMetadata(key, name, new FunctionParameterMetadata[0]);
		}
		else
		if(qName.equals("parameter-metadata") || qName.equals("return-value-metadata"))
		{
			String key = attrs.getValue("key");
			String name = attrs.getValue("name");
			parameterMetadata = new FunctionParameterMetadata(key, name, null);
		}
		else
		if(qName.equals("allowed-values"))
		{
			allowedValues = new ArrayList();
		}
		else
		{
			super.startElement(namespaceURI, lName, qName, attrs);
		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException
	{
		// The superclass handles its own end tags first, before the checks below.
		super.endElement(namespaceURI, sName, qName);
		
		try
		{
			if(qName.equals("function-type"))
			{
				// An unknown type name throws IllegalArgumentException, which the
				// AlreadyExistsException catch below does not handle.
				functionMetadata.setType(EFunctionType.valueOf(getLastChars()));
			}
			else
			if(qName.equals("function-description"))
			{
				functionMetadata.setDescription(getLastChars());
			}
			else
			if(qName.equals("parameter-description"))
			{
				parameterMetadata.setDescription(getLastChars());
			}
			else
			if(qName.equals("parameter-type"))
			{
				try
				{
					// The text must be a fully qualified class name, for example java.lang.Double;
					// if loading fails, the failure is logged and reading continues.
					parameterMetadata.setParameterType(Class.forName(getLastChars()));
				}
				catch(Exception e)
				{
					Resources.log("Failed to read", e);
					e.printStackTrace();
				}
			}
			else
			if(qName.equals("default-value"))
			{
				// Conversion uses the parameter's declared type, so parameter-type must be read
				// before default-value.
				parameterMetadata.setDefaultValue(valueOf(parameterMetadata.getParameterType(), getLastChars()));
			}
			
			if(qName.equals("allowed-value"))
			{
				// Needs an open allowed-values element, because the list only exists between those
				// tags.
				allowedValues.add(valueOf(parameterMetadata.getParameterType(), getLastChars()));
			}

			if(qName.equals("allowed-values"))
			{
				// The collected values become the parameter's array and the list is dropped until
				// the next allowed-values element.
				parameterMetadata.setAllowedValues(allowedValues.toArray());
				allowedValues = null;
			}
			else
			if(qName.equals("parameter-metadata"))
			{
				functionMetadata.addParameterMetadata(parameterMetadata);
				parameterMetadata = null;
			}
			else
			if(qName.equals("return-value-metadata"))
			{
				functionMetadata.addReturnValueMetadata(parameterMetadata);
				parameterMetadata = null;
			}
			else
			if(qName.equals("function-metadata"))
			{
				getObject().setMetadata(functionMetadata);
				functionMetadata = null;
			}
			else
			if(qName.equals("function"))
			{
				// The finished function is added only when its tag closes, after its metadata has
				// been attached.
				functionModel.add(getObject());
				setObject(null);
			}
			else
			if(qName.equals("function-model"))
			{
				functionModel = null;
			}
		}
		catch(AlreadyExistsException sme)
		{
			// An AlreadyExistsException is logged and reading continues with the next element.
			Resources.log("Failed to read", sme);
			sme.printStackTrace();
		}
		// Clearing after every end tag keeps one element's text from being prefixed to the next.
		clearLastChars();
	}

	@Override
	public UserDefinedFunction getObject()
	{
		return (UserDefinedFunction) super.getObject();
	}
}
