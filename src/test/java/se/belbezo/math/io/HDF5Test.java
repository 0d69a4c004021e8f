/*
 * Writes an HDF5 file with HDF5's static calls: a string index list in one open-close round, then
 * a 2×2 matrix with an integer attribute in a second. It then reads the file with the jHDF library
 * to check that both rounds kept their data.
 */
package se.belbezo.math.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import io.jhdf.HdfFile;

public class HDF5Test {

	@Test
	public void writtenFileReadsBack() throws Exception {
		final File file = File.createTempFile("hdf5test", ".h5");
		final String path = file.getAbsolutePath();
		try {
			// createTempFile has already made the file, so it is removed before createFile makes a
			// new one.
			HDF5.deleteFile(path);
			HDF5.createFile(path);
			HDF5.openFile(path);
			HDF5.writeData("/IndexLists/", "nuclides", new String[] { "Cs137", "Sr90" });
			HDF5.closeFile();
			// opened again, as the export does for every output
			HDF5.openFile(path);
			HDF5.writeData("/model/", "c1", new double[][] { { 1, 2 }, { 3, 4 } });
			HDF5.writeAttribute("/model/", "c1", "Time", 1);
			HDF5.closeFile();
			HDF5.close();

			try (HdfFile hdf = new HdfFile(file.toPath())) {
				final double[][] c1 = (double[][]) hdf.getDatasetByPath("/model/c1").getData();
				assertArrayEquals(new double[] { 3, 4 }, c1[1], 0);
				assertEquals(1, ((Number) hdf.getDatasetByPath("/model/c1").getAttribute("Time").getData()).intValue());
				assertArrayEquals(new String[] { "Cs137", "Sr90" },
						(String[]) hdf.getDatasetByPath("/IndexLists/nuclides").getData());
			}
		} finally {
			file.delete();
		}
	}
}
