/*
 * Specialises the export model to glossary items matched against database definitions. ExportInfo
 * pairs an item with its optional definition and flags a pair as erroneous when the definition is
 * missing.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.ui.workbench.dialogs.db.AbstractExportModel;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * export model informing the match panel of chosen definitions and
 * parameters that are exportable.
 */
public class AbstractGlossaryExportModel<T extends IDatabaseModel> extends AbstractExportModel<T,GlossaryItem,DatabaseDefinition> {

	/**
	 * These redeclare the inherited constants with the same values, hiding them.
	 */
	public static final String PROPERTY_SELECTED_INSTANCE="selected-instance";
	public static final String PROPERTY_SELECTED_PARAMETER="selected-parameter";

	private GlossaryItem selectedItem;
	private DatabaseDefinition selectedDefinition;



	public AbstractGlossaryExportModel(T databaseModel) {
		super(databaseModel);
	}

	public static class ExportInfo{
		GlossaryItem parameter;
		DatabaseDefinition instance;


		public ExportInfo(GlossaryItem parameter){
			this(parameter, null);
		}
		public ExportInfo(GlossaryItem parameter, DatabaseDefinition instance){
			this.parameter =parameter;
			this.instance = instance;
		}

		/**
		 * True when no definition was given, as with the one-argument constructor.
		 */
		public boolean hasErrors(){
			return instance==null;
		}
	}

}
