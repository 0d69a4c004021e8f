package se.belbezo.ecolego.presentation;

/**
 * The parts a result column header is built from: output name, parent id, indices, context,
 * statistic, time and unit text. A null part is left out of the header.
 */
public class ResultName {
	public String name;
	public String id;
	public String indices;
	public String context;
	public String statistics;
	public String time;
	public String unit;

	public ResultName(String name, String[] indices, String context, String statistics, String time, String unit) {
		this.name = name;
		this.indices = indices != null && indices.length > 0 ? String.join(", ", indices) : null;
		this.context = context;
		this.statistics = statistics;
		this.time = time;
		this.unit = unit;
	}
}
