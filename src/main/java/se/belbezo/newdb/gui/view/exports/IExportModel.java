/*
 * Export model that adds a match selection model and a fixed type string to property filtering.
 */
package se.belbezo.newdb.gui.view.exports;

import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;

public interface IExportModel<E, D> extends IPropertyModel {

    public MatchSelectionModel<E, D> getSelectionModel();

    public String getFixedType();

}
