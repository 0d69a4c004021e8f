/*
 * Holds a square sparsity pattern as parallel coordinate arrays, x for rows and y for columns, and
 * turns it into a boolean grid, a sparse matrix of 1.0 entries or a text grid.
 */
package se.belbezo.math.common;

import org.la4j.matrix.sparse.CCSMatrix;
import org.la4j.matrix.sparse.SparseMatrix;

public class MatrixPattern {

  private final int     size;
  private final int[]   x;
  private final int[]   y;

  /**
   * The arrays are kept without copying. y must be at least as long as x, and every index must lie
   * in 0..size-1.
   */
  public MatrixPattern(final int size, final int[] x, final int[] y) {
    this.size = size;
    this.x = x;
    this.y = y;
  }

  public boolean[][] toArray() {
    final boolean[][] array = new boolean[size][size];

    for (int i = 0; i < x.length; i++) {
      array[x[i]][y[i]] = true;
    }

    return array;
  }

  public SparseMatrix toSparseMatrix() {
    final CCSMatrix matrix = new CCSMatrix(size, size, x.length);

    for (int i = 0; i < x.length; i++) {
      matrix.set(x[i], y[i], 1.0);
    }

    return matrix;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();

    final boolean[][] array = toArray();

    // For size 2, x={0} and y={1}, the result is "0\t1\t\n0\t0\t\n".
    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        builder.append(array[i][j] ? "1\t" : "0\t");
      }
      builder.append("\n");
    }

    return builder.toString();
  }

}
