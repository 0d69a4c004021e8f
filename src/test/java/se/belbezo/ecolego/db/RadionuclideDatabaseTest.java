package se.belbezo.ecolego.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.util.ZipUtil;

/**
 * The radionuclide database that the build packs into lib/database.zip, unpacked as the programs
 * do at their first start, gives a decay chain with the branching of its special cases.
 */
public class RadionuclideDatabaseTest {

	@Test
	public void decayChainOfCs137() throws Exception {
		File dir = Files.createTempDirectory("nuclides").toFile();
		ZipUtil.unzip(new File("lib", "database.zip"), dir);
		RadionuclideDatabase db = new RadionuclideDatabase();
		db.connect("jdbc:derby:" + new File(dir, "nuclides").getAbsolutePath());
		try {
			INuclide cs = db.getIsotopeByName("Cs-137");
			NuclideDecayModel chain = db.getDecayChain(cs);
			assertEquals(3, chain.getNuclides().size());
			INuclide ba137m = db.getIsotopeByName("Ba-137m");
			NuclideDecayPair toMeta = chain.getPair(cs, ba137m);
			assertEquals(0.946, toMeta.getRatio(), 1e-12);
			assertTrue(chain.getDaughterNuclides(ba137m).contains(db.getIsotopeByName("Ba-137")));
			assertEquals(3, db.getXrays(ba137m.getIZA()).size());
		} finally {
			db.disconnect();
		}
	}

	/**
	 * Pairs read twice, with new GUIDs, are the same pairs when parent and daughter are: the
	 * radionuclide import adds a pair of a second chain only when the model does not contain it.
	 */
	@Test
	public void overlappingChainsHaveTheSamePairs() throws Exception {
		File dir = Files.createTempDirectory("nuclides").toFile();
		ZipUtil.unzip(new File("lib", "database.zip"), dir);
		RadionuclideDatabase db = new RadionuclideDatabase();
		db.connect("jdbc:derby:" + new File(dir, "nuclides").getAbsolutePath());
		try {
			NuclideDecayModel ra = db.getDecayChain(db.getIsotopeByName("Ra-226"));
			NuclideDecayModel u = db.getDecayChain(db.getIsotopeByName("U-234"));
			int shared = 0;
			for (NuclideDecayPair pair : u) {
				shared += ra.contains(pair) ? 1 : 0;
			}
			assertEquals(9, ra.size());
			assertEquals(9, shared);
			assertEquals(11, u.size());
			assertFalse(ra.contains(u.getPair(db.getIsotopeByName("U-234"), db.getIsotopeByName("Th-230"))));
		} finally {
			db.disconnect();
		}
	}
}
