/*
 * Contract for XY datasets filled from a ResultModel, adding axis units, a size-check flag, change
 * notification and a public clone.
 */
package se.belbezo.ecolego.presentation.data;

import org.jfree.data.xy.XYDataset;

import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;

public interface ResultModelDataset extends XYDataset, Cloneable {

  IUnit getRangeUnit(int series);

  IUnit getDomainUnit(int series);

  void setResultModel(ResultModel resultModel);

  void setCheckSize(boolean b);

  boolean isCheckSize();

  void notifyDataChanged(ResultModelEvent event);

  Object clone();
}
