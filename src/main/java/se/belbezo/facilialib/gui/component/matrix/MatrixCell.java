package se.belbezo.facilialib.gui.component.matrix;

/**
 * A cell of a matrix: column x and row y. Off the diagonal, the row is the source and the column
 * the target of the cell's connections, and connection indexes one of them (-1 for none in
 * particular).
 */
public class MatrixCell {

	public int x;
	public int y;
	public int source;
	public int target;
	public int connection = -1;

	public MatrixCell(int x, int y) {
		this.x = x;
		this.y = y;
		this.source = y;
		this.target = x;
	}

	public MatrixCell(int x, int y, int connection) {
		this(x, y);
		this.connection = connection;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MatrixCell)) {
			return false;
		}
		MatrixCell c = (MatrixCell) o;
		return x == c.x && y == c.y && source == c.source && target == c.target && connection == c.connection;
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + source * 7 + target) * 31 + connection;
	}

	@Override
	public String toString() {
		return "[" + x + "," + y + (connection != -1 ? ":" + connection : "") + "]";
	}
}
