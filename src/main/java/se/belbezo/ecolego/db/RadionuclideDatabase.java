/*
 * Reads nuclide, decay and emission data from an embedded Derby database and turns the rows into
 * domain nuclides and decay chains. connect opens the connection and prepares four shared
 * statements. getSymbols, getIsotopesBySymbol, getIsotopeByIZA, getElementNameByIZA and
 * getDecayPairs reuse those statements, so connect must run before any of them. Nuclides are keyed
 * by an integer iZA equal to Z*10000 + A, raised by 300, 600 or 900 for states labelled m, m2 or
 * m3; getMetaSymbol reads that encoding and getDaughterIZA builds it. getDecayChain walks
 * daughters depth first through getDecayPairs, which derives each daughter's iZA from the decay
 * mode plus a table of per-nuclide overrides. The symbol list and the per-symbol nuclide lists are
 * kept in soft-referenced caches.
 */
package se.belbezo.ecolego.db;

import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.db.IRadionuclideDatabase;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.resources.Resources;

/**
 * Implements the library's radionuclide database interface; a shared instance is available from
 * getInstance, but the public constructor also allows separate instances, each with its own
 * connection and caches.
 */
public class RadionuclideDatabase implements IRadionuclideDatabase{

	/**
	 * Created eagerly when the class loads; it starts with no connection, so callers still have to
	 * call connect on it.
	 */
	private static RadionuclideDatabase instance = new RadionuclideDatabase();
	/**
	 * Single connection used by the prepared statements below and by the emission queries; null
	 * until connect runs.
	 */
	private Connection derbyCon;
	/**
	 * Prepared only when connect opens a new connection; using them before connect gives a
	 * NullPointerException, and after disconnect they belong to a closed connection until connect
	 * prepares them again.
	 */
	private PreparedStatement selectSymbolsStmt;
	private PreparedStatement selectIsotopesBySymbolStmt;
	private PreparedStatement selectIsotopeByZAStmt;
	private PreparedStatement selectDecayByZAStmt;
	/**
	 * Cached sorted symbol list; the soft reference lets the garbage collector drop it under
	 * memory pressure, after which getSymbols queries again.
	 */
	public SoftReference<List<String>> symbols;

	/**
	 * Per-symbol cache filled by getIsotopesBySymbol; each value is soft, so a cleared entry is
	 * rebuilt on the next lookup while its key stays in the map.
	 */
	public Map<String, SoftReference<List<INuclide>>> nuclides;
	

	public static RadionuclideDatabase getInstance() {
		return instance;
	}

	/**
	 * Element names indexed by atomic number, built lazily by getElementNameByZ; not the same list
	 * as the local of this name in getSymbols.
	 */
	private List<String> elementNames = null;

	public RadionuclideDatabase() {
		// Only the per-symbol map is allocated here; the symbol cache and element-name table stay
		// null until first use.
		nuclides = new HashMap<String, SoftReference<List<INuclide>>>();
	}

	/**
	 * Loads the embedded Derby driver by class name and opens the database named nuclides; if a
	 * connection is already open it does nothing, so repeated calls keep the same connection and
	 * statements.
	 */
	public void connect() throws Exception {
		if (derbyCon == null || derbyCon.isClosed()) {
			Class
					.forName("org.apache.derby.jdbc.EmbeddedDriver");
			String url = "jdbc:derby:nuclides";
			// The URL carries no create attribute, so Derby throws here when the database does not
			// already exist.
			derbyCon = DriverManager.getConnection(url);
			// The four statements are prepared only in this branch, so they always belong to the
			// connection just opened.
			selectSymbolsStmt = derbyCon
					.prepareStatement("SELECT DISTINCT Symb FROM parents");
			selectIsotopesBySymbolStmt = derbyCon
					.prepareStatement("SELECT A, Z, iZA, TSek FROM parents WHERE Symb=?");
			selectIsotopeByZAStmt = derbyCon
					.prepareStatement("SELECT A, Z, Symb, TSek FROM parents WHERE iZA=?");
			selectDecayByZAStmt = derbyCon
					.prepareStatement("SELECT Mode, Perc FROM parents2 WHERE iZA=?");
		}
	}
	/**
	 * Same as connect() but with a caller-supplied JDBC URL; the open-connection check means a new
	 * URL is ignored while a connection is still open.
	 */
	public void connect(String url) throws Exception {
		if (derbyCon == null || derbyCon.isClosed()) {
			Class
					.forName("org.apache.derby.jdbc.EmbeddedDriver");
			derbyCon = DriverManager.getConnection(url);
			selectSymbolsStmt = derbyCon
					.prepareStatement("SELECT DISTINCT Symb FROM parents");
			selectIsotopesBySymbolStmt = derbyCon
					.prepareStatement("SELECT A, Z, iZA, TSek FROM parents WHERE Symb=?");
			selectIsotopeByZAStmt = derbyCon
					.prepareStatement("SELECT A, Z, Symb, TSek FROM parents WHERE iZA=?");
			selectDecayByZAStmt = derbyCon
					.prepareStatement("SELECT Mode, Perc FROM parents2 WHERE iZA=?");
		}
	}

	/**
	 * Closes the connection if it is open; the field keeps the closed connection, which connect
	 * detects through isClosed and replaces.
	 */
	public void disconnect() throws Exception {
		if (derbyCon != null && !derbyCon.isClosed()) {
			derbyCon.close();
		}
	}

	/**
	 * Returns the distinct symbols from the parents table, sorted, and caches the list softly;
	 * callers get the cached list object itself, so changing it changes what later calls return.
	 */
	public List<String> getSymbols() throws SQLException {
		// A null reference field or a cleared soft reference both lead to a fresh query.
		List<String> elementNames = symbols !=null ? symbols.get() : null;
		if (elementNames == null) {
			elementNames = new ArrayList<String>();
			ResultSet rs = selectSymbolsStmt.executeQuery();
			while (rs.next()) {
				elementNames.add(rs.getString(1));
			}
			// These four values are dropped by exact string match; remove does nothing when a
			// value is absent.
			elementNames.remove("nn");
			elementNames.remove("10");
			elementNames.remove("11");
			elementNames.remove("12");
			Collections.sort(elementNames);
			symbols = new SoftReference<List<String>>(elementNames);
		}
		return elementNames;
	}

	/**
	 * Builds a nuclide for each row with this symbol and caches the list per symbol; an unknown
	 * symbol yields an empty list, which is cached too.
	 */
	public List<INuclide> getIsotopesBySymbol(String symbol)
			throws SQLException {
		SoftReference<List<INuclide>> ref = nuclides.get(symbol);
		List<INuclide> nucs = ref != null ? ref.get() : null;
		if (nucs == null) {
			nucs = new ArrayList<INuclide>();
			selectIsotopesBySymbolStmt.setString(1, symbol);
			ResultSet rs = selectIsotopesBySymbolStmt.executeQuery();
			while (rs.next()) {
				int a = rs.getInt("A");
				int z = rs.getInt("Z");
				int iZA = rs.getInt("iZA");
				double halflife = rs.getDouble("TSek");
				// Half-lives of 1e35 or more become positive infinity; getIsotopeByIZA applies the
				// same cutoff, so both lookups give the same half-life for a row.
				if (halflife >= 1e+35) {
					halflife = Double.POSITIVE_INFINITY;
				}
				INuclide nuclide = createNuclide(symbol, a, z, iZA, halflife);
				nucs.add(nuclide);
			}
			rs.close();
			// The key is the exact string passed in, so spellings that differ only in case are
			// queried and cached separately.
			nuclides.put(symbol, new SoftReference<List<INuclide>>(nucs));
		}
		return nucs;
	}

	/**
	 * Names the nuclide as symbol, dash, mass number and state suffix; for example symbol X, A 20,
	 * Z 10 and iZA 100320 give X-20m, and the description is the element name for Z.
	 */
	private INuclide createNuclide(String symbol, int a, int z, int iZA,
			double halflife) {
		INuclide nuclide = new DefaultNuclide(symbol + "-" + a
				+ getMetaSymbol(iZA, a, z), iZA, halflife, a, z);
		// getElementNameByZ throws IndexOutOfBoundsException for Z below 0 or above 116, which
		// aborts the whole lookup for that row.
		nuclide.setDescription(this.getElementNameByZ(z));
		return nuclide;
	}

	/**
	 * Looks up one nuclide by iZA; returns null when no row matches and throws SQLException when a
	 * second row exists, so iZA must be unique in parents.
	 */
	public INuclide getIsotopeByIZA(int iZA) throws SQLException {
		selectIsotopeByZAStmt.setInt(1, iZA);
		ResultSet rs = selectIsotopeByZAStmt.executeQuery();
		boolean found = rs.next();
		if (found) {
			int a = rs.getInt("A");
			int z = rs.getInt("Z");
			String symbol = rs.getString("Symb");
			double halflife = rs.getDouble("TSek");
			if (halflife >= 1e+35) {
				halflife = Double.POSITIVE_INFINITY;
			}
			INuclide nuc = createNuclide(symbol, a, z, iZA, halflife);
			// Test for duplicates
			found = rs.next();
			if (found) {
				throw new SQLException("iZA is not unique in the database");
			} else {
				return nuc;
			}
		}
		return null;
	}

	/**
	 * Returns the element name for the Z of the first matching row, or null when the iZA is
	 * absent; unlike getIsotopeByIZA it does not check for a second row.
	 */
	public String getElementNameByIZA(int iZA) throws SQLException {
		selectIsotopeByZAStmt.setInt(1, iZA);
		ResultSet rs = selectIsotopeByZAStmt.executeQuery();
		boolean found = rs.next();
		if (found) {
			int z = rs.getInt("Z");
			return getElementNameByZ(z);
		}
		return null;
	}

	/**
	 * The index equals the atomic number: entry 0 is empty, Hydrogen through Meitnerium fill 1 to
	 * 109, and seven empty entries fill 110 to 116, so those Z give an empty name and any other Z
	 * throws.
	 */
	public String getElementNameByZ(int z) {
		// Built on the first call and then reused for the object's lifetime; unlike the symbol
		// cache it is held strongly.
		if (elementNames == null) {
			elementNames = new ArrayList<String>();
			elementNames.add("");
			elementNames.add("Hydrogen");
			elementNames.add("Helium");
			elementNames.add("Lithium");
			elementNames.add("Beryllium");
			elementNames.add("Boron");
			elementNames.add("Carbon");
			elementNames.add("Nitrogen");
			elementNames.add("Oxygen");
			elementNames.add("Fluorine");
			elementNames.add("Neon");
			elementNames.add("Sodium");
			elementNames.add("Magnesium");
			elementNames.add("Aluminum");
			elementNames.add("Silicon");
			elementNames.add("Phosphorus");
			elementNames.add("Sulfur");
			elementNames.add("Chlorine");
			elementNames.add("Argon");
			elementNames.add("Potassium");
			elementNames.add("Calcium");
			elementNames.add("Scandium");
			elementNames.add("Titanium");
			elementNames.add("Vanadium");
			elementNames.add("Chromium");
			elementNames.add("Manganese");
			elementNames.add("Iron");
			elementNames.add("Cobalt");
			elementNames.add("Nickel");
			elementNames.add("Copper");
			elementNames.add("Zinc");
			elementNames.add("Gallium");
			elementNames.add("Germanium");
			elementNames.add("Arsenic");
			elementNames.add("Selenium");
			elementNames.add("Bromine");
			elementNames.add("Krypton");
			elementNames.add("Rubidium");
			elementNames.add("Strontium");
			elementNames.add("Yttrium");
			elementNames.add("Zirconium");
			elementNames.add("Niobium");
			elementNames.add("Molybdenum");
			elementNames.add("Technetium");
			elementNames.add("Ruthenium");
			elementNames.add("Rhodium");
			elementNames.add("Palladium");
			elementNames.add("Silver");
			elementNames.add("Cadmium");
			elementNames.add("Indium");
			elementNames.add("Tin");
			elementNames.add("Antimony");
			elementNames.add("Tellurium");
			elementNames.add("Iodine");
			elementNames.add("Xenon");
			elementNames.add("Cesium");
			elementNames.add("Barium");
			elementNames.add("Lanthanum");
			elementNames.add("Cerium");
			elementNames.add("Praseodymium");
			elementNames.add("Neodymium");
			elementNames.add("Promethium");
			elementNames.add("Samarium");
			elementNames.add("Europium");
			elementNames.add("Gadolinium");
			elementNames.add("Terbium");
			elementNames.add("Dysprosium");
			elementNames.add("Holmium");
			elementNames.add("Erbium");
			elementNames.add("Thulium");
			elementNames.add("Ytterbium");
			elementNames.add("Lutetium");
			elementNames.add("Hafnium");
			elementNames.add("Tantalum");
			elementNames.add("Tungsten");
			elementNames.add("Rhenium");
			elementNames.add("Osmium");
			elementNames.add("Iridium");
			elementNames.add("Platinum");
			elementNames.add("Gold");
			elementNames.add("Mercury");
			elementNames.add("Thallium");
			elementNames.add("Lead");
			elementNames.add("Bismuth");
			elementNames.add("Polonium");
			elementNames.add("Astatine");
			elementNames.add("Radon");
			elementNames.add("Francium");
			elementNames.add("Radium");
			elementNames.add("Actinium");
			elementNames.add("Thorium");
			elementNames.add("Protactinium");
			elementNames.add("Uranium");
			elementNames.add("Neptunium");
			elementNames.add("Plutonium");
			elementNames.add("Americium");
			elementNames.add("Curium");
			elementNames.add("Berkelium");
			elementNames.add("Californium");
			elementNames.add("Einsteinium");
			elementNames.add("Fermium");
			elementNames.add("Mendelevium");
			elementNames.add("Nobelium");
			elementNames.add("Lawrencium");
			elementNames.add("Rutherfordium");
			elementNames.add("Dubnium");
			elementNames.add("Seaborgium");
			elementNames.add("Bohrium");
			elementNames.add("Hassium");
			elementNames.add("Meitnerium");
			elementNames.add("");
			elementNames.add("");
			elementNames.add("");
			elementNames.add("");
			elementNames.add("");
			elementNames.add("");
			elementNames.add("");
		}
		return elementNames.get(z);
	}

	/**
	 * Compares iZA with the ground value Z*10000 + A plus 300, 600 or 900 and returns m, m2 or m3;
	 * for example Z 10 and A 20 give base 100020, so 100620 yields m2, while 100020 or any other
	 * offset yields an empty suffix.
	 */
	private String getMetaSymbol(int iZA, int a, int z) {
		String metaSymbol = "";
		if ((z * 10000) + a + 300 == iZA) {
			metaSymbol = "m";
		} else if ((z * 10000) + a + 600 == iZA) {
			metaSymbol = "m2";
		} else if ((z * 10000) + a + 900 == iZA) {
			metaSymbol = "m3";
		}
		return metaSymbol;
	}

	/**
	 * DefaultNuclide.findElementName extracts the element part of the name, getIsotopesBySymbol
	 * supplies that symbol's list, and DomainUtil.getByToString picks from the list using the full
	 * name, whose form createNuclide sets, such as X-20m.
	 */
	public INuclide getIsotopeByName(String name) throws SQLException {
		String symbol = DefaultNuclide.findElementName(name);
		List<INuclide> nucs = getIsotopesBySymbol(symbol);
		if (nucs != null) {
			return DomainUtil.getByToString(name,
					nucs);
		}
		return null;
	}

	/**
	 * Produces pairs for each decay-mode row of the parent in parents2; each row's percentage
	 * becomes a fraction, which getDaughterIZA may overwrite while adding a second daughter.
	 */
	public List<NuclideDecayPair> getDecayPairs(INuclide parent) throws SQLException {
		List<NuclideDecayPair> pairs = new ArrayList<NuclideDecayPair>();
		int iZA = parent.getIZA();
		selectDecayByZAStmt.setInt(1, iZA);
		ResultSet rs = selectDecayByZAStmt.executeQuery();
		while (rs.next()) {
			String mode = rs.getString("Mode");
			// ratio is an in/out array: slot 0 carries the database fraction in, for example Perc
			// 25 gives 0.25, and getDaughterIZA may replace both slots; slot 1 starts at zero, so
			// only an override gives a second daughter a fraction.
			double[] ratio = new double[2];
			ratio[0] = rs.getDouble("Perc") / 100.0d;
			ratio[1] = 0d;

			int[] daughterIZA = getDaughterIZA(parent.getMassNumber(), parent
					.getAtomicNumber(), parent.getIZA(), mode, ratio);
			// A zero iZA, which results when getDaughterIZA does not recognise the mode and leaves
			// Z and A at zero, produces no pair for that row.
			if (daughterIZA[0] != 0) {
				INuclide daughter = getIsotopeByIZA(daughterIZA[0]);

				NuclideDecayPair pair = new NuclideDecayPair(parent, daughter,
						ratio[0], mode);
				pairs.add(pair);
			}
			// Non-zero only for the override cases in getDaughterIZA that split a branch between
			// two daughters.
			if (daughterIZA[1] != 0) {
				INuclide daughter = getIsotopeByIZA(daughterIZA[1]);

				NuclideDecayPair pair = new NuclideDecayPair(parent, daughter,
						ratio[1], mode);
				pairs.add(pair);
			}
		}
		return pairs;
	}
	
	/**
	 * Returns a fresh model holding the parent, every nuclide reachable through decay pairs, and
	 * the pairs themselves.
	 */
	@Override
	public NuclideDecayModel getDecayChain(INuclide parent)
	throws SQLException {
		NuclideDecayModel nuclideDecayModel = new NuclideDecayModel();
		buildDecayChain(parent, nuclideDecayModel);
		return nuclideDecayModel;
	}

	/**
	 * Walks depth first; the membership test uses contains and so the nuclide type's equals,
	 * because each database lookup creates new nuclide objects.
	 */
	private void buildDecayChain(INuclide parent,
			NuclideDecayModel nuclideDecayModel) throws SQLException {
		if (!nuclideDecayModel.getNuclides().contains(parent)) {
			// Added before its daughters are fetched, so a path leading back to this nuclide stops
			// the recursion instead of repeating.
			nuclideDecayModel.getNuclides().add(parent);
			
			List<NuclideDecayPair> decayPairs = getDecayPairs(parent);
			for (NuclideDecayPair pair : decayPairs) {
				// The pair is recorded even when its daughter was already visited, so converging
				// branches keep every edge while each nuclide is expanded only once.
				nuclideDecayModel.add(pair);
				buildDecayChain(pair.getDaughterNuclide(), nuclideDecayModel);
			}
			
		}

	}

	/**
	 * Maps a parent's A, Z and decay mode to up to two daughter iZA values, returned as {first,
	 * second} with zero meaning none, and may rewrite ratio in place.
	 */
	private int[] getDaughterIZA(int a, int z, int iZA, String mode,
			double[] ratio) {
		int daughterA = 0;
		int daughterZ = 0;
		int dIZA1 = 0;
		int dIZA2 = 0;

		// Shifts by mode code: A subtracts 4 from A and 2 from Z; B- adds 1 to Z; EC, EC+B+ and B+
		// subtract 1 from Z; N subtracts 1 from A; P subtracts 1 from both; B-N subtracts 1 from A
		// and adds 1 to Z; IT keeps both.
		if (mode.equals("A")) {
			daughterA = a - 4;
			daughterZ = z - 2;
		} else if (mode.equals("B-")) {
			daughterA = a;
			daughterZ = z + 1;
		} else if (mode.equals("EC")) {
			daughterA = a;
			daughterZ = z - 1;
		} else if (mode.equals("EC+B+")) {
			daughterA = a;
			daughterZ = z - 1;
		} else if (mode.equals("B+")) {
			daughterA = a;
			daughterZ = z - 1;
		} else if (mode.equals("N")) {
			daughterA = a - 1;
			daughterZ = z;
		} else if (mode.equals("P")) {
			daughterA = a - 1;
			daughterZ = z - 1;
		} else if (mode.equals("B-N")) {
			daughterA = a - 1;
			daughterZ = z + 1;
		} else if (mode.equals("IT")) {
			daughterA = a;
			daughterZ = z;
		}

		// Daughter iZA in ground form; for example A 20, Z 10 with mode A gives Z 8, A 16 and so
		// 80016, while an unrecognised mode gives 0.
		dIZA1 = (daughterZ * 10000) + daughterA;
		
		// Special cases
		if (iZA == 470115 && mode.equals("B-")) {
			// Overrides match an exact parent iZA together with a mode, and the else-if chain
			// applies at most one; where both slots are set, the fixed fractions replace the
			// database value and the second daughter is the first one's iZA plus 300, the state
			// getMetaSymbol labels m.
			ratio[0] = 0.934;
			ratio[1] = 0.066;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 830202 && mode.equals("EC+B+")) {
			ratio[0] = 0.934;
			ratio[1] = 0.066;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 830204 && mode.equals("EC+B+")) {
			ratio[0] = 0.900;
			ratio[1] = 0.099284;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 350083 && mode.equals("B-")) {
			ratio[0] = 0.0002;
			ratio[1] = 0.9998;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 480115 && mode.equals("B-")) {
			// Redirect-only case: the single daughter moves to its plus-300 state while the
			// database fraction in ratio[0] is kept.
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 480117 && mode.equals("B-")) {
			ratio[0] = 0.08;
			ratio[1] = 0.92;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 480417 && mode.equals("B-")) {
			ratio[0] = 0.99;
			ratio[1] = 0.00998;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 580144 && mode.equals("B-")) {
			ratio[0] = 0.9822;
			ratio[1] = 0.0178;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 550137 && mode.equals("B-")) {
			ratio[0] = 0.054;
			ratio[1] = 0.946;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 260052 && mode.equals("EC+B+")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 550060 && mode.equals("B-")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 530123 && mode.equals("EC")) {
			ratio[0] = 0.9999;
			ratio[1] = 0.00005;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 530131 && mode.equals("B-")) {
			ratio[0] = 0.9889;
			ratio[1] = 0.0111;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 530133 && mode.equals("B-")) {
			ratio[0] = 0.971;
			ratio[1] = 0.029;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 530135 && mode.equals("B-")) {
			ratio[0] = 0.846;
			ratio[1] = 0.154;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 490117 && mode.equals("B-")) {
			ratio[0] = 0.99683;
			ratio[1] = 0.00317;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 490119 && mode.equals("B-")) {
			ratio[0] = 0.891;
			ratio[1] = 0.109;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 770189 && mode.equals("EC")) {
			ratio[0] = 0.917;
			ratio[1] = 0.083;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 770790 && mode.equals("IT")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 770790 && mode.equals("EC+B+")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 420093 && mode.equals("EC")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 420099 && mode.equals("B-")) {
			ratio[0] = 0.124;
			ratio[1] = 0.876;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 760182 && mode.equals("EC")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 460101 && mode.equals("EC+B+")) {
			ratio[0] = 0.997;
			ratio[1] = 0.003;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 460103 && mode.equals("EC")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 610141 && mode.equals("EC+B+")) {
			ratio[0] = 0.999;
			ratio[1] = 0.000968;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 940246 && mode.equals("B-")) {
			dIZA1 = dIZA1 + 300;

		} else if (iZA == 370083 && mode.equals("EC")) {
			ratio[0] = 0.240;
			ratio[1] = 0.76199;
			dIZA2 = dIZA1 + 300;

		} else if (iZA == 750189 && mode.equals("B-")) {
			ratio[0] = 0.759;
			ratio[1] = 0.241;
			dIZA2 = dIZA1 + 300;

		} else if (iZA == 440103 && mode.equals("B-")) {
			ratio[0] = 0.003;
			ratio[1] = 0.997;
			dIZA2 = dIZA1 + 300;

		} else if (iZA == 440094 && mode.equals("EC+B+")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 440097 && mode.equals("B-")) {
			ratio[0] = 0.9992;
			ratio[1] = 0.000755;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 510124 && mode.equals("IT")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 510125 && mode.equals("B-")) {
			ratio[0] = 0.772;
			ratio[1] = 0.228;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 510127 && mode.equals("B-")) {
			ratio[0] = 0.824;
			ratio[1] = 0.176;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 510129 && mode.equals("B-")) {
			ratio[0] = 0.775;
			ratio[1] = 0.225;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 510131 && mode.equals("B-")) {
			ratio[0] = 0.9007;
			ratio[1] = 0.0993;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 500110 && mode.equals("EC")) {

			dIZA1 = dIZA1 + 300;
		} else if (iZA == 500113 && mode.equals("EC")) {

			dIZA1 = dIZA1 + 300;
		} else if (iZA == 500126 && mode.equals("B-")) {

			dIZA1 = dIZA1 + 300;
		} else if (iZA == 500128 && mode.equals("B-")) {

			dIZA1 = dIZA1 + 300;
		} else if (iZA == 380091 && mode.equals("B-")) {
			ratio[0] = 0.422;
			ratio[1] = 0.578;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 900234 && mode.equals("B-")) {
			ratio[0] = 0.002;
			ratio[1] = 0.998;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 920240 && mode.equals("B-")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 740178 && mode.equals("EC")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 390087 && mode.equals("EC+B+")) {
			ratio[0] = 0.001;
			ratio[1] = 0.999;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 400093 && mode.equals("B-")) {
			dIZA1 = dIZA1 + 300;
		} else if (iZA == 400095 && mode.equals("B-")) {
			ratio[0] = 0.993;
			ratio[1] = 0.00698;
			dIZA2 = dIZA1 + 300;
		} else if (iZA == 400097 && mode.equals("B-")) {
			ratio[0] = 0.053;
			ratio[1] = 0.947;
			dIZA2 = dIZA1 + 300;
		}

		// Slot 1 stays 0 unless a splitting override ran, which is what lets getDecayPairs skip
		// the second pair.
		return new int[] { dIZA1, dIZA2 };
	}

    /**
     * Returns (energy, intensity) rows for the iZA from the gammas table, joined to parents and
     * ordered by energy; a new statement is prepared on each call, and any failure, including a
     * call before connect, is logged and yields the rows read so far, possibly none.
     */
    public List<Double[]> getGammas(int iZA) {
    	List<Double[]> items = new ArrayList<Double[]>();
    	ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = derbyCon.
			prepareStatement
			("SELECT gammas.Eg AS E, gammas.Ig AS I FROM gammas gammas, parents WHERE gammas.IZa = parents.iZA AND parents.iZA=?  ORDER BY gammas.Eg");
			stmt.setInt(1, iZA);
			rs = stmt.executeQuery();
			while (rs.next()) {
				items.add(new Double[] { rs.getDouble("E"), rs.getDouble("I") });
			}

		} catch (Exception e) {
			Resources.log("Failed to get gammas", e);
		} finally {
			// Under JDBC, closing the statement also closes rs.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Resources.log("Failed to close gammas query", e);
				}
			}
		}
		return items;
	}

    /**
     * Same pattern as getGammas for the alphas table: joined to parents, ordered by energy, with
     * errors logged and an empty or partial list returned.
     */
    public List<Double[]> getAlphas(int iZA) {
    	List<Double[]> items = new ArrayList<Double[]>();
    	ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = derbyCon
					.prepareStatement("SELECT alphas.Ea AS E, alphas.Ia AS I FROM alphas alphas, parents WHERE alphas.IZa = parents.iZA AND parents.iZA=? ORDER BY alphas.Ea");
			stmt.setInt(1, iZA);
			rs = stmt.executeQuery();
			while (rs.next()) {
				items.add(new Double[] { rs.getDouble("E"), rs.getDouble("I") });
			}
		} catch (Exception e) {
			Resources.log("Failed to get alphas", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Resources.log("Failed to close alphas query", e);
				}
			}
		}
		return items;
	}

    /**
     * Same pattern as getGammas for the betas table, ordered by beta energy, with failures logged
     * rather than thrown.
     */
    public List<Double[]> getBetas(int iZA) {
    	List<Double[]> items = new ArrayList<Double[]>();
    	ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = derbyCon
					.prepareStatement("SELECT betas.Eb AS E, betas.Ib AS I FROM betas betas, parents WHERE betas.IZa = parents.iZA AND parents.iZA=? ORDER BY betas.Eb");
			stmt.setInt(1, iZA);
			rs = stmt.executeQuery();
			while (rs.next()) {
				items.add(new Double[] { rs.getDouble("E"), rs.getDouble("I") });
			}
		} catch (Exception e) {
			Resources.log("Failed to get betas", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Resources.log("Failed to close betas query", e);
				}
			}
		}
		return items;
	}
    
    /**
     * Unlike the other emission queries this one catches nothing, so SQL errors and a call before
     * connect reach the caller; each row gives the Energy and Int columns of the joined
     * XIntensities and Xrays rows, and with no ORDER BY the row order is unspecified.
     */
    public List<Double[]> getXrays(int iZA)  throws Exception {
    	List<Double[]> items = new ArrayList<Double[]>();
    	ResultSet rs = null;
		String sql = "select * from XIntensities,Xrays\n";
		sql += "where XIntensities.iZA = ?\n";
		sql += "and XIntensities.XCode = Xrays.XCode\n";

		// Prepared outside the try, so a failure here leaves nothing to close; once it is
		// prepared, the finally block closes it and, with it, its result set.
		PreparedStatement stmt = derbyCon.prepareStatement(sql);

		try {
			stmt.setInt(1, iZA);
			rs = stmt.executeQuery();
			while (rs.next()) {
				items.add(new Double[] { rs.getDouble("Energy"), rs.getDouble("Int") });
			}
		} finally {
			stmt.close();
		}
		
		return items;
    }
	
}
