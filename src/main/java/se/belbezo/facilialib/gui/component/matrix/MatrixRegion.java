package se.belbezo.facilialib.gui.component.matrix;

import javax.swing.tree.TreePath;

/**
 * The rows (and columns) start to start + size - 1 of a matrix, taken by the expanded node at the
 * end of the path.
 */
public class MatrixRegion {

	private final TreePath path;
	private final int start;
	private final int size;

	public MatrixRegion(TreePath path, int start, int size) {
		this.path = path;
		this.start = start;
		this.size = size;
	}

	public TreePath getPath() {
		return path;
	}

	public int getStart() {
		return start;
	}

	public int getSize() {
		return size;
	}

	/**
	 * @return true if the row lies in the region.
	 */
	public boolean contains(int index) {
		return index >= start && index < start + size;
	}
}
