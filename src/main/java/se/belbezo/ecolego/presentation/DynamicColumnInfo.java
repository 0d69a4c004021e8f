/*
 * Describes a table column: the superclass holds the output reference and time point, and this
 * class adds a statistics descriptor and an array of index strings, with setters kept private so
 * they are set only through the constructors.
 */
package se.belbezo.ecolego.presentation;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;

public class DynamicColumnInfo extends AbstractColumnInfo {

    private StatisticsInfo<?> statisticsInfo;
    private String[] indices;

    public DynamicColumnInfo(OutputReference output, Double time, StatisticsInfo<?> stat, String[] indices) {
        setOutputReference(output);
        setTimePoint(time);
        setStatisticsInfo(stat);
        setIndices(indices);
    }

    /**
     * Statistics info and indices stay null with this constructor.
     */
    public DynamicColumnInfo(String name) {
        super(name);
    }

    /**
     * The copy holds the same indices array object and statistics instance as the source, not new
     * ones.
     */
    public DynamicColumnInfo(DynamicColumnInfo info) {
        super(info);
        setStatisticsInfo(info.getStatisticsInfo());
        setIndices(info.getIndices());
    }

    public String[] getIndices() {
        return indices;
    }

    private void setIndices(String[] indices) {
        this.indices = indices;
    }

    public StatisticsInfo<?> getStatisticsInfo() {
        return statisticsInfo;
    }

    private void setStatisticsInfo(StatisticsInfo<?> info) {
        statisticsInfo = info;
    }
}
