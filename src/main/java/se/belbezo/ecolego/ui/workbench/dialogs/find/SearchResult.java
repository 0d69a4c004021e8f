/*
 * Read-only view of one query's outcome on one object, including its extracted text.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import se.belbezo.facilialib.domain.common.IDataObject;

interface SearchResult {

	SearchQuery getQuery();
	String getText();

	IDataObject getObject();

	boolean isMatch();

}
