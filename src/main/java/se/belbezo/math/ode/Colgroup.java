package se.belbezo.math.ode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.la4j.matrix.Matrix;
import org.la4j.matrix.functor.MatrixProcedure;
import org.la4j.matrix.sparse.CCSMatrix;
import org.la4j.matrix.sparse.CRSMatrix;
import org.la4j.matrix.sparse.SparseMatrix;
import org.la4j.vector.Vector;

import se.belbezo.math.common.ArrayUtil;
import se.belbezo.math.common.IAbortable;

/**
 * Groups the columns of a sparse Jacobian pattern so that the columns within
 * one group have no nonzero rows in common.
 */
public class Colgroup {
	/**
	 * The pool has one thread per available processor and is reused for every get call, so dispose
	 * must be called once the instance is no longer needed.
	 */
	private final ExecutorService service = Executors
			.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	private IAbortable abortable;

	/**
	 * Default constructor.
	 * 
	 * @param abortable object that can signal as soon as to abort calculation
	 */
	public Colgroup(IAbortable abortable) {
		setAbortable(abortable);
	}

	/**
	 * Set object that will be checked for abortion during iterations.
	 * 
	 * @param abortable object that can signal as soon as to abort calculation
	 */
	public void setAbortable(IAbortable abortable) {
		this.abortable = abortable;
	}

	/**
	 * Dispose the object thread pool.
	 */
	public void dispose() {
		if (service != null)
			service.shutdownNow();
	}

	/**
	 * Get column grouping.
	 * 
	 * @param matrix the matrix for which column grouping should be retrived
	 * @return an array of length equal to the number of columns in matrix. The
	 *         array consists of integer numbers indicating correspondance to a
	 *         column group number. If this method returns the array:<br>
	 *         <code>[1 2 1 2 3]</code>
	 *         <p>
	 *         it should be interpreted such that the columns:<br>
	 *         <code>[1 3],[2 4],[5]</code>
	 *         <p>
	 *         are part of the aforelisted column groups.
	 */
	public static int[] getGrouping(CCSMatrix matrix) {
		// This throwaway instance has no abortable, so the computation cannot be aborted, and its
		// pool is shut down before returning.
		Colgroup colgroup = new Colgroup(null);
		int[] g = colgroup.get(matrix);
		colgroup.dispose();
		colgroup = null;
		return g;
	}

	/**
	 * Get column grouping.
	 * 
	 * @param matrix Matrix for which to find grouping
	 * @return int[] Column grouping
	 */
	public int[] get(CCSMatrix matrix) {
		// The pattern is treated as square: the row count also bounds every column loop.
		int n = matrix.rows();

		CRSMatrix au = asRowMatrix(matrix);

		// quick exit if any row is full (this also catches one degen case)
		checkAborted();
		// Only strictly positive entries are counted, so a row is full only if all n of its
		// entries are greater than zero.
		Counter nj = new Counter();
		for (int i = 0; i < n; i++) {
			nj.reset();
			au.eachNonZeroInRow(i, nj);
			if (nj.getCount() == n) {
				// A full row overlaps every column, so the overlap matrix is not formed.
				return ArrayUtil.range(1, n);
			}
		}

		checkAborted();
		// form the column overlap matrix tt = S'S
		final CountDownLatch doneSignal = new CountDownLatch(n);
		final double [][] dense = new double[n][n];
		for(int j=0;j<n;j++) {
			for(int i=0;i<n;i++) {
				dense[j][i] = matrix.get(j, i);
			}
		}
		final double[][] tt = new double[n][n];
		checkAborted();
		
		for (int j = 0; j < n; j++) {
			final int jFinal = j;
			service.execute(new Runnable() {
				@Override
				public void run() {
					// Each task fills only column j of tt, for rows i >= j. This gives the overlap
					// count of pattern columns i and j, and no two tasks write the same cell.
					for (int i = jFinal; i < n; i++) {
						if (abortable != null && abortable.isAborted()) {
							// On abort the latch is drained to zero so the waiting thread wakes
							// and throws.
							while (doneSignal.getCount() > 0)
								doneSignal.countDown();
						}
						double sum = 0;
						for (int k = 0; k < n; k++) {
							sum += dense[k][i] * dense[k][jFinal];
						}
						tt[i][jFinal] = sum;
					}
					doneSignal.countDown();
				}
			});
		}
		try {
			doneSignal.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}

		if (abortable != null && abortable.isAborted())
			throw new RuntimeException("Aborted.");

		// Greedy grouping over columns in ascending order. A column joins the current group only
		// if it has zero overlap with every column already in it. Only the lower triangle of tt is
		// needed, because each candidate k is larger than every column added before it.
		SparseMatrix TT = new CCSMatrix(tt);
		int[] g = new int[n];
		int groupnum = 0;
		List<Integer> J = new LinkedList<Integer>();
		for (int i = 0; i < n; i++)
			J.add(i);
		while (J.size() > 0) {
			checkAborted();

			groupnum++;
			int first = J.remove(0);
			// Group numbers start at 1.
			g[first] = groupnum;
			Vector col = TT.getColumn(first);
			Iterator<Integer> i = J.iterator();
			while (i.hasNext()) {
				int k = i.next();
				if (col.get(k) == 0) {
					// col accumulates the overlaps of all group members. For example, if columns 0
					// and 2 share no row, then tt[2][0] is 0 and both get the same group.
					col = col.add(TT.getColumn(k));
					g[k] = groupnum;
					i.remove();
				}
			}
		}
		return g;
	}

	private void checkAborted() {
		if (abortable != null && abortable.isAborted())
			throw new RuntimeException("Aborted");
	}

	public static class Summer implements MatrixProcedure {
		double sum;
		private final Matrix matrix;
		private int j;

		public Summer(Matrix matrix) {
			this.matrix = matrix;
		}

		public void reset(int j) {
			this.sum = 0;
			this.j = j;
		}

		public double getCount() {
			return sum;
		}

		@Override
		public void apply(int i, int k, double value) {
		}
	}

	/**
	 * The nonzeros are copied into row-compressed form, so the full-row check can walk one row at
	 * a time.
	 */
	protected static CRSMatrix asRowMatrix(CCSMatrix matrix) {
		final CRSMatrix rowMatrix = new CRSMatrix(matrix.rows(),
				matrix.columns(), matrix.cardinality());
		matrix.eachNonZero(new MatrixProcedure() {
			@Override
			public void apply(int i, int j, double value) {
				rowMatrix.set(i, j, value);
			}
		});
		return rowMatrix;
	}

	public static class Counter implements MatrixProcedure {
		int count;

		public void reset() {
			this.count = 0;
		}

		public int getCount() {
			return count;
		}

		@Override
		public void apply(int i, int j, double value) {
			if (value > 0)
				count++;
		}
	}

	/**
	 * Main method for debugging only.
	 */
	public static void main(String[] args) {
		double[][] S_full = new double[][] { { 0, 1, 1, 0, 0 },
				{ 1, 0, 1, 0, 0 }, { 1, 0, 0, 1, 0 }, { 0, 0, 1, 0, 1 },
				{ 0, 1, 0, 0, 1 } };
		CCSMatrix S = new CCSMatrix(S_full);
		getGrouping(S);
	}
}
