/*
 * Writes a model's user-defined functions as a function-model element with one function element
 * per function. Each function carries name, source-file and source-type attributes, its
 * data-object content and a function-metadata block. The metadata lists parameters and then return
 * values, both written by one shared method that differs only in the element name.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.FunctionModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

public class FunctionModelXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	public FunctionModelXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	@Override
	public void store(DataModel model)
	{
		storeFunctionModel(model.getFunctionModel());
	}

	public void storeFunctionModel(FunctionModel model)
	{
		startTag("function-model");
		for (UserDefinedFunction function : model)
		{
			storeFunction(function);
		}
		endTag("function-model");
	}

	public void storeFunction(UserDefinedFunction function)
	{
		// getSourceType must not be null, because toString is called on it.
		setAttribute("name", function.getName());
		appendAttribute("source-file-name", function.getSourceFileName());
		appendAttribute("source-type", function.getSourceType().toString());
		startTag("function", attr);
		storeDataObject(function);
		storeMetadata(function.getMetadata());
		endTag("function");
	}

	public void storeMetadata(FunctionMetadata metadata)
	{

		setAttribute("key", metadata.getKey());
		appendAttribute("name", metadata.getDisplayName());
		startTag("function-metadata", attr);
		// Type and description are optional: a null value leaves the child element out rather than
		// writing it empty.
		if (metadata.getType() != null) fullTag("function-type", metadata.getType());
		if (metadata.getDescription() != null) fullTag("function-description", metadata.getDescription());
		// Parameters are written by index, 0 up to getNumberOfParameters() - 1, and then the
		// return values the same way, so output order follows the metadata's indices.
		for (int i = 0; i < metadata.getNumberOfParameters(); i++)
			storeParameterMetadata(metadata.getParameterMetadata(i));
		for (int i = 0; i < metadata.getNumberOfReturnValues(); i++)
			storeReturnValueMetadata(metadata.getReturnValueMetadata(i));
		endTag("function-metadata");
	}

	private void storeParameterMetadata(FunctionParameterMetadata<?> parameterMetadata)
	{
		String tag = "parameter-metadata";
		storeParameterMetadata(parameterMetadata, tag);
	}

	private void storeReturnValueMetadata(FunctionParameterMetadata<?> parameterMetadata)
	{
		String tag = "return-value-metadata";
		storeParameterMetadata(parameterMetadata, tag);
	}

	/**
	 * Shared by parameter and return-value metadata; only tag differs, e.g.
	 * "return-value-metadata" for a return value.
	 */
	private void storeParameterMetadata(FunctionParameterMetadata<?> parameterMetadata, String tag)
	{
		setAttribute("key", parameterMetadata.getKey());
		appendAttribute("name", parameterMetadata.getName());
		startTag(tag, attr);
		if (parameterMetadata.getDescription() != null) fullTag("parameter-description",
				parameterMetadata.getDescription());
		if (parameterMetadata.getParameterType() != null) fullTag(
				"parameter-type",
				parameterMetadata.getParameterType().getName());
		if (parameterMetadata.getDefaultValue() != null) fullTag("default-value",
				(Object) parameterMetadata.getDefaultValue());
		// Null and empty allowed-value arrays are treated alike and write no allowed-values
		// element, while an array of two values gives one wrapper with two allowed-value children.
		if (parameterMetadata.getAllowedValues() != null && parameterMetadata.getAllowedValues().length > 0)
		{
			startTag("allowed-values");
			for (int i = 0; i < parameterMetadata.getAllowedValues().length; i++)
			{
				fullTag("allowed-value", (Object) parameterMetadata.getAllowedValues()[i]);
			}
			endTag("allowed-values");
		}
		endTag(tag);
	}
}
