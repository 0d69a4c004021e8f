package se.belbezo.facilialib.gui.component.matrix;

/**
 * Gives the ruler labels of a matrix.
 */
public interface ITickMarkSource {

	/**
	 * @return the label of the row/column, or null.
	 */
	String getLabel(int cell);
}
