/*
 * Holds the user-defined functions of a data model. It can filter them by source type and can
 * remove a function together with its file, which is resolved through FunctionFactory for the
 * owning project.
 */
package se.belbezo.ecolego.domain.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.facilialib.domain.model.DataObjectModel;

public class FunctionModel extends DataObjectModel<UserDefinedFunction> {

	public FunctionModel( DataModel parent ) {
		super( parent );
	}

	public List<UserDefinedFunction> getUserDefinedFunctions(
			FunctionFactory.ESourceType type ) {

		List<UserDefinedFunction> functions = new ArrayList<UserDefinedFunction>();
		// Types are compared by reference. The result is a new list, and it is empty when nothing
		// matches.
		for ( UserDefinedFunction f : this ) {
			if ( f.getSourceType() == type ) {
				functions.add( f );
			}
		}
		return functions;
	}

	/**
	 * Short cut to typecast the parent
	 */
	@Override
	public DataModel getParent() {

		return (DataModel) super.getParent();
	}

	public void remove(
			UserDefinedFunction function, boolean removeFile ) {

		if ( removeFile ) {
			File functionFile =
					FunctionFactory.getInstance().getFunctionFile(
							getParent().getParent(),
							function );
			// If the delete fails, the exception is thrown before super.remove, so the function
			// stays in the model.
			boolean ok = functionFile.delete();
			if (!ok) {
				throw new IllegalArgumentException("Failed to remove file");
			}
		}
		super.remove( function );

	}

}
