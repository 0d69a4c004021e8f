/*
 * A function that records where its definition came from, as a FunctionFactory.ESourceType and a
 * source file name, next to the name and metadata kept by DefaultFunction. update copies both
 * fields after the superclass update, but only when it is given another UserDefinedFunction.
 */
package se.belbezo.ecolego.domain;

import java.beans.PropertyVetoException;

import se.belbezo.facilialib.domain.common.DefaultFunction;
import se.belbezo.math.common.FunctionMetadata;

public class UserDefinedFunction extends DefaultFunction {

	private FunctionFactory.ESourceType sourceType;
	private String sourceFileName;


	public UserDefinedFunction(String name, FunctionMetadata metadata, FunctionFactory.ESourceType sourceType,
	        String sourceFileName) {
		super(name, metadata);
		setSourceType(sourceType);
		setSourceFileName(sourceFileName);
	}
	public UserDefinedFunction(String name) {
		// Leaves metadata, source type and source file name all null.
		this(name, null, null, null);
	}

	public UserDefinedFunction(UserDefinedFunction other) {
		super(other);
	}

	public FunctionFactory.ESourceType getSourceType() {
		return sourceType;
	}

	public void setSourceType(FunctionFactory.ESourceType sourceType) {
		this.sourceType = sourceType;
	}

	public void setSourceFileName(String functionFile) {
		sourceFileName = functionFile;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}


	public void update(Object obj) throws PropertyVetoException {
	    super.update(obj);
	    // Any other object passed in gets only the superclass update, and the source fields keep
	    // their old values.
	    if (obj instanceof UserDefinedFunction) {
	        UserDefinedFunction that = (UserDefinedFunction) obj;
	        setSourceType(that.getSourceType());
	        setSourceFileName(that.getSourceFileName());
	    }
	}
}
