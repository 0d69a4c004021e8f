/*
 * Writes two outputs into a MappedDiskRepository file, reopens the file to remove one output, then
 * reopens it again. The check is that the simulation count and the other output's value survived
 * the removal.
 */
package se.belbezo.ecolego.simulation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.common.GUID;

public class MappedDiskRepositoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void removeOnReopenedFileKeepsHeaderAndData() throws Exception {
		File file = folder.newFile("results.data");
		OutputInfo a = new OutputInfo(GUID.create(), "a");
		OutputInfo b = new OutputInfo(GUID.create(), "b");
		MappedDiskRepository repository = new MappedDiskRepository(file);
		repository.init();
		// Two simulations are declared, though only simulation 0 is written for each output.
		repository.setNumberOfSimulations(2);
		repository.putData(a, 0, 1, new MultiDimensionalDoubleArray(1.5));
		repository.putData(b, 0, 1, new MultiDimensionalDoubleArray(2.5));
		repository.close();

		// Each close followed by a new repository on the same file makes the next step read what
		// was written to disk.
		repository = new MappedDiskRepository(file);
		repository.init();
		repository.remove(Collections.singletonList(a));
		repository.close();

		repository = new MappedDiskRepository(file);
		repository.init();
		assertEquals(2, repository.getNumberOfSimulations());
		// b's value is read back at the same position (0, 1) used to write it, and must match 2.5
		// exactly.
		assertEquals(2.5, repository.readData(b, 0, 1).getArray()[0], 0.0);
		repository.close();
	}
}
