/*
 * Pairs a database definition with an optional glossary item. The import table shows an
 * already-exists warning whenever the item is non-null.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.newdb.domain.DatabaseDefinition;

public class GlossaryImportInfo {
	DatabaseDefinition definition;
	GlossaryItem item;

	public GlossaryImportInfo(DatabaseDefinition instance) {
		this(instance, null);
	}

	public GlossaryImportInfo(DatabaseDefinition instance, GlossaryItem item) {
		this.definition = instance;
		this.item = item;
	}

}
