/*
 * Base class for scripts that edit a model project, with a menu that runs one of a subclass's own
 * methods. It supplies unit objects, many dotted identifier strings for model parameters, and
 * helpers that wrap expression text in model entry objects, including smooth step and pulse
 * expressions of time. It also finds or creates named index lists, checks transport blocks and
 * shows Swing dialogs. The usual path is that a subclass calls chooseMethod. That call lists the
 * subclass's public methods, takes a name from the user or from choosenMethod, adds that name to
 * scriptLog and invokes the method by reflection. launch must be overridden, since this class's
 * version only throws.
 */
package se.belbezo.ecolego.scripts.tmp;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.scripts.AbstractEcolegoScript;
import se.belbezo.ecolego.scripts.annotations.EcolegoScriptHidden;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;

@Deprecated
public class AbstractScriptUtilBase extends AbstractEcolegoScript{
	
	/**
	 * Unit factory shared by the unit constants below; instance fields are initialized in textual
	 * order, so it must stay declared above them or they would see it as null.
	 */
	DefaultUnitFactory muf = new DefaultUnitFactory();
	
	/**
	 * Units are per-instance final fields, each built once by parsing its unit string when the
	 * script object is created.
	 */
	public final IUnit UNIT_UNITLESS   = muf.createUnit("unitless");
	public final IUnit UNIT_M          = muf.createUnit("m");
	public final IUnit UNIT_M2         = muf.createUnit("m^2");
	public final IUnit UNIT_M2_PER_M3  = muf.createUnit("m^2/m^3");
	public final IUnit UNIT_M3         = muf.createUnit("m^3");
	public final IUnit UNIT_YEAR       = muf.createUnit("year");
	public final IUnit UNIT_PER_YEAR   = muf.createUnit("1/year");
	public final IUnit UNIT_M_PER_YEAR = muf.createUnit("m/year");
	public final IUnit UNIT_M2_PER_SEC = muf.createUnit("m^2/s");
	public final IUnit UNIT_M2_PER_YEAR= muf.createUnit("m^2/year");
	public final IUnit UNIT_M3_PER_YEAR= muf.createUnit("m^3/year");
	public final IUnit UNIT_M3_PER_KG  = muf.createUnit("m^3/kg");
	public final IUnit UNIT_KG_PER_M3  = muf.createUnit("kg/m^3");
	public final IUnit UNIT_KG         = muf.createUnit("kg");
	public final IUnit UNIT_BQ_PER_YEAR= muf.createUnit("Bq/year");
	public final IUnit UNIT_YEAR_PER_M3= muf.createUnit("year/m^3");
	public final IUnit UNIT_BQ         = muf.createUnit("Bq");
	public final IUnit UNIT_BQ_PER_M3  = muf.createUnit("Bq/m^3");
	public final IUnit UNIT_SV         = muf.createUnit("Sv");
	public final IUnit UNIT_SV_PER_YEAR= muf.createUnit("Sv/year");
	public final IUnit UNIT_SV_PER_BQ  = muf.createUnit("Sv/Bq");
	
	
	/**
	 * Calling the script without overriding launch always fails, so each runnable subclass must
	 * supply its own entry point.
	 */
	@Override public void launch() throws Exception {
		throw new Exception("empty launch() called");
	}
	protected JFrame mainFrame = null;
	/**
	 * Both directories are built by appending a fixed relative path to the value of an environment
	 * variable read when the object is constructed.
	 */
	public final String releaseDirectory = System.getenv("Dropbox")+"/Work/SR-PSU/ModelsUnshared/Release/";
	public final String resultDirectory = System.getenv("Dropbox")+"/Work/SR-PSU/ModelsUnshared/";
	
	/**
	 * Presetting a method name makes chooseMethod run that method directly instead of showing the
	 * selection dialog.
	 */
	public AbstractScriptUtilBase(String choosenMethod) {
		this.choosenMethod = choosenMethod;
	}
	
	public AbstractScriptUtilBase() {
	}

	/**
	 * Placeholder that always throws, letting a script method stop with a clear message where its
	 * body is not written.
	 */
	protected void nyi() throws Exception{
		throw new Exception("NOT YET IMPLEMENTED");
	}
	
	/**
	 * Table model that reads values and column classes live from a wrapped JTable, but fixes the
	 * row count at construction and can swap in replacement column headers.
	 */
	protected class SortableEcolegoTableWrapper extends AbstractTableModel {
		boolean hasNewHeaders = false;
		DefaultTableModel headers;
		private int rowCount;
		JTable table;
		
		/**
		 * table must be assigned before headers is built, because getColumnCount reads the wrapped
		 * table to size the one-row header model.
		 */
		public SortableEcolegoTableWrapper(JTable t) {
			table= t;
			headers = new DefaultTableModel(1, getColumnCount());
			// The row count is a snapshot taken here; rows added to the table later are not
			// exposed unless this value changes.
			rowCount = t.getRowCount();
		}
		
		public int getRowCount() {
			return rowCount;
		}
		
		public int getColumnCount() {
			return table.getColumnCount();
		}
		
		@Override public Object getValueAt(int rowIndex, int columnIndex) {
			return table.getValueAt(rowIndex, columnIndex);
		}
		
		
		/**
		 * Until setColumnIdentifiers has been called, the names come from the wrapped table; after
		 * that, the header model answers for every column.
		 */
		@Override public String getColumnName(int column) {
			if (hasNewHeaders) {
				return headers.getColumnName(column);
			}
			return table.getColumnName(column);
		}
		
		@Override public Class<?> getColumnClass(int columnIndex) {
			return table.getColumnClass(columnIndex);
		}
		
		/**
		 * Once set, the replacement headers stay in force for the life of the wrapper, because
		 * nothing resets the flag.
		 */
		public void setColumnIdentifiers(Object[] objects) {
			headers.setColumnIdentifiers(objects);
			hasNewHeaders = true;
		}

		/**
		 * Can only lower the exposed row count: with 100 rows, setMaxRowCount(20) gives 20, and a
		 * later setMaxRowCount(50) keeps 20.
		 */
		public void setMaxRowCount(int i) {
			rowCount = Math.min(i, rowCount);
		}
		
	}
	

	// --------------------------- section input
	
	protected final String EOL = System.getProperty("line.separator");
	/**
	 * When null, chooseMethod asks the user; otherwise this name selects the method to invoke.
	 */
	protected String choosenMethod = null;
	
	protected boolean scriptLogEnabled = true;
	protected boolean silentScriptLog = true;
	
	public boolean isScriptLogEnabled() {
		return scriptLogEnabled;
	}
	
	public void setScriptLogEnabled(boolean scriptLogEnabled) {
		this.scriptLogEnabled = scriptLogEnabled;
	}
	
	/**
	 * Blocks until the dialog is answered; the yes/no result is ignored, so either answer
	 * continues.
	 */
	protected void pause() {
		confirmYN("continue");
	}
	
	/**
	 * Only an explicit Yes returns true; No or closing the dialog returns false.
	 */
	protected final boolean confirmYN(String message) {
		int conf = JOptionPane.showConfirmDialog(Workbench.getFrame(), message,
				"Confirm", JOptionPane.YES_NO_OPTION);
		if (conf==JOptionPane.YES_OPTION) return true;
		return false;
	}
	
	/**
	 * Accumulates the names of the methods run through chooseMethod, one per line using EOL.
	 */
	protected String scriptLog="";
	
	/**
	 * Component identifiers; the ones below built as ID_NF + ".X" are dotted paths whose prefix is
	 * the containing component and whose last segment is the object name, as split by
	 * getNFID/getPFID and findPath/findName.
	 */
	public static final String ID_NF = "NearField";
	public static final String ID_FF = "Geosphere";
	public static final String ID_BIO = "Biosphere";
	public static final String ID_LOCATION = "Location";
	public static final String ID_OUTFLOW_NF = "Outflow";
	public static final String ID_OUTFLOW_NORM = "OutflowNorm";
	public static final String ID_OUTFLOW_GEO = "OutflowGeosphere";
	public static final String ID_TTS = "timeOfTransportStart";
	public static final String ID_BF_TIME1 = "timeOfBarrierFailure1";
	public static final String ID_BF_SLOPE1 = "slopeOfBarrierFailure1";
	public static final String ID_BF_TIME2 = "timeOfBarrierFailure2";
	public static final String ID_BF_SLOPE2 = "slopeOfBarrierFailure2";
	public static final String ID_PF_TIME = "timeOfPlugsFailure";
	public static final String ID_PF_SLOPE = "slopeOfPlugsFailure";
	public static final String ID_SW_DIFF = "switch_diffusion";
	public static final String ID_SWDTNF = "switch_DarcyTools_nf";
	public static final String ID_SWDTFF = "switch_DarcyTools_geo";
	public static final String ID_SW_PF = "switch_permafrost";
	public static final String ID_SW_PF_EARLY = "switch_permafrost_early";
	public static final String ID_SW_TR= "switch_transport";
	public static final String ID_EQ_PROB = "MIBE";
	/**
	 * For example, this evaluates to "NearField.TotalInitialAmount", which splits into path
	 * "NearField" and name "TotalInitialAmount".
	 */
	public static final String ID_TOTIA = ID_NF+".TotalInitialAmount";
	public static final String ID_TIA = ID_NF+".TIA";
	public static final String ID_NRWP  = ID_NF+".NRWP";
	public static final String ID_NCB = ID_NF+".nCompsInBarriers";
	public static final String ID_LA_HDIR = ID_NF + ".la_hdir";
	public static final String ID_LA_VDIR = ID_NF + ".la_vdir";
	public static final String ID_LA_LDIR = ID_NF + ".la_ldir";
	public static final String ID_LA_RDIR = ID_NF + ".la_rdir";
	public static final String ID_RES_HDIR = ID_NF + ".res_hdir";
	public static final String ID_RES_VDIR = ID_NF + ".res_vdir";
	public static final String ID_RES_LDIR = ID_NF + ".res_ldir";
	public static final String ID_RES_RDIR = ID_NF + ".res_rdir";
	public static final String ID_VOLUME = ID_NF + ".Volume";
	public static final String ID_CAPACITY = ID_NF + ".Capacity";
	public static final String ID_Q = ID_NF+".Q";
	public static final String ID_QPAR = ID_NF+".QPar";
	public static final String ID_QPAR1 = ID_NF+".QPar1";
	public static final String ID_QPAR2 = ID_NF+".QPar2";
	public static final String ID_QPAR3 = ID_NF+".QPar3";
	public static final String ID_RHO = ID_NF+".rho";
	public static final String ID_POR = ID_NF+".porosity";
	public static final String ID_POR_EXPR = ID_NF+".porosityExpr";
	
	public static final String ID_KDFACTOR = ID_NF+".KdFactor";
	public static final String ID_KDFACTOR2 = ID_NF+".KdFactor2";
	public static final String ID_KD_1 = ID_NF+".KdDS1";
	public static final String ID_KD_2 = ID_NF+".KdDS2";
	public static final String ID_KD_3 = ID_NF+".KdDS3_first_part";
	public static final String ID_KD_4 = ID_NF+".KdDS3_second_part";
	
	public static final String ID_KD_1_SEL = ID_NF+".KdSEL1";
	public static final String ID_KD_2_SEL = ID_NF+".KdSEL2";
	public static final String ID_KD_3_SEL = ID_NF+".KdSEL3_first_part";
	public static final String ID_KD_4_SEL = ID_NF+".KdSEL3_second_part";
	
	
	public static final String ID_KD_EXPR = ID_NF+".KdExpr";
	public static final String ID_DE_1 = ID_NF+".DeDS1";
	public static final String ID_DE_2 = ID_NF+".DeDS2";
	public static final String ID_DE_3 = ID_NF+".DeDS3";
	public static final String ID_DE_4 = ID_NF+".DeDS4";
	public static final String ID_DE_5 = ID_NF+".DeDS5";
	
	public static final String ID_DE_1_SEL = ID_NF+".DeSEL1";
	public static final String ID_DE_2_SEL = ID_NF+".DeSEL2";
	public static final String ID_DE_3_SEL = ID_NF+".DeSEL3";
	public static final String ID_DE_4_SEL = ID_NF+".DeSEL4";
	public static final String ID_DE_5_SEL = ID_NF+".DeSEL5";
	
	
	public static final String ID_DE_EXPR = ID_NF+".DeExpr";
	public static final String ID_PARTS_VOLUME = ID_NF+".PartsVolume";
	/**
	 * No dot, so findPath returns null for this id and findName returns the whole string.
	 */
	public static final String ID_UFACTORS = "U_factors";
	public static final String ID_UF_PROB = ID_NF + ".uf_par";
	
	
	
	/**
	 * Geosphere identifiers follow the same prefix-plus-name pattern, using ID_FF as the path.
	 */
	public static final String ID_FF_TT = ID_FF+".travel_time";
	public static final String ID_FF_AW = ID_FF+".a_w";
	public static final String ID_FF_TT_PROB = ID_FF+".travel_time_par";
	public static final String ID_FF_AW_PROB = ID_FF+".a_w_par";
	public static final String ID_FF_KD = ID_FF+".KdMatrix";
	public static final String ID_FF_DE = ID_FF+".DeMatrix";
	public static final String ID_FF_PE = ID_FF+".Pe";
	public static final String ID_FF_D1 = ID_FF+".rmd_d1";
	public static final String ID_FF_INC = ID_FF+".rmd_inc";
	public static final String ID_FF_RHO = ID_FF+".matrix_rho";
	public static final String ID_FF_POR = ID_FF+".matrix_porosity";
	public static final String ID_FF_ADV_RATE = ID_FF+".advective_rate";
	public static final String ID_FF_DISPERSION = ID_FF+".dispersion";
	
	
	//Waste container IDs
	public static final String WASTE_BITUMEN_DRUM = "wasteBitumenDrum";
	/**
	 * Waste container identifiers; they are plain names without a path prefix.
	 */
	public static final String WASTE_BITUMEN_CONT = "wasteBitumenContainer";
	public static final String WASTE_CEMENT_DRUM = "wasteCementDrum";
	public static final String WASTE_CEMENT_CONT = "wasteCementContainer";
	public static final String WASTE_CEMENT_MOULD = "wasteCementMould";
	public static final String WASTE_CONCRETE_TANK = "wasteConcreteTank";
	public static final String WASTE_BERGLOF = "wasteBerglofContainer";
	public static final String WASTE_CORTEN = "wasteCortenBoxes";
	public static final String WASTE_F99 = "wasteF99";
	public static final String WASTE_REACTOR_TANK_LID = "wasteReactorTankLid";
	public static final String WASTE_ISO_CONTAINER = "waste";
	public static final String WASTE_STEEL_12_CUBE = "wasteSteel12Cube"; 
	public static final String WASTE_STEEL_4_12_CUBE = "wasteSteel412";
	public static final String WASTE_STEEL_CONCRETE_4_12_CUBE = "wasteConcrete412";
	
	public static final String IC_EXPRESSION = "InitialAmount";
	
	/**
	 * Offers only public methods declared directly by the runtime class, not inherited ones, and
	 * leaves out those marked EcolegoScriptHidden; names are sorted for the dialog.
	 */
	protected final void chooseMethod() {

		
		Method[] foo = this.getClass().getMethods();
		List<String> alts = new ArrayList<String>();
		for(Method method : foo){
			// Comparing the declaring class to getClass() means the list depends on the concrete
			// subclass being run, not on this base class.
			if(method.getDeclaringClass().equals(this.getClass())) {
				//no superclass methods
				if (method.getAnnotation(EcolegoScriptHidden.class)==null) {
					alts.add(method.getName());
				}
			}
		}

		Collections.sort(alts);
		String[] alternatives = alts.toArray(new String[0]);
		String s;
		// The dialog's preselected entry is the alphabetically first method name.
		if (choosenMethod == null) {
			s = (String) JOptionPane.showInputDialog(Workbench.getFrame(), "choose method" + "\n", "",
					JOptionPane.PLAIN_MESSAGE, null, alternatives, alternatives[0]);
		}
		else 
			s = choosenMethod;
		
		// Matching by name runs over all public methods, including inherited ones, so a preset
		// choosenMethod may name a method that the dialog would not have listed.
		for(Method method : foo){
			if(method.getName().equals(s)) {
				// Only parameterless methods can be invoked this way; overloads that take
				// arguments are skipped.
				if (method.getParameterTypes().length == 0) {
					try {
						// The name is logged before the call, so it is recorded even when the
						// method then throws.
						scriptLog += method.getName() + EOL;
						method.invoke(this);
					} catch (Exception e) {
						// Any exception from the invoked method, wrapped by reflection, is shown
						// in a dialog rather than thrown to the caller.
						Dialogs.exception(e);
					}
				}
			}
		}
	}
	
	/**
	 * The default value is only prefilled text in the dialog; the returned number is whatever the
	 * typed answer parses to with Double.parseDouble.
	 */
	protected double inputDouble(String string, double def) {
		String defString = "" + def;
		String ans = JOptionPane.showInputDialog(string, defString);
		return Double.parseDouble(ans);
	}
	
	
	public static File selectDirectory(String defPath){
		return selectDirectory(new File(defPath));
	}
	
	/**
	 * Returns the chosen directory, or null if the user cancels or closes the chooser.
	 */
	public static File selectDirectory(File defDir){
		JFileChooser chooser = new JFileChooser(defDir);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(Workbench.getFrame());
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}
	
	/**
	 * Marked hidden so it is not offered as a menu choice.
	 */
	@EcolegoScriptHidden
	public static void closeAllProjects() throws Exception {
		// The loop ends when closing a project clears the selected project, or when a close fails.
		while (Workbench.getSelectionManager().getSelectedProject()!=null) {
			try {
				Workspace.getWorkspace().closeProject(Workbench.getSelectionManager().getSelectedProject().getName());
			} catch (IOException e) {
				e.printStackTrace();
				// The failure is printed and then rethrown, so the remaining projects stay open
				// and the caller sees the IOException.
				throw e;
			}
		}
	}
	
	/**
	 * Returns the last dot-separated segment, for example "NearField.KdDS1" gives "KdDS1"; an id
	 * without a dot is returned unchanged.
	 */
	protected String getNFID(String id){
		if(id.contains(".")){
			String[] s= id.split("\\.");
			return s[s.length-1];
		}
		return id;
	}
	
	/**
	 * Returns everything before the last dot, for example "a.b.c" gives "a.b"; an id without a dot
	 * gives null, meaning it has no path.
	 */
	protected String getPFID(String id){
		if(id.contains(".")){
			String[] s= id.split("\\.");
			
			String path = "";
			for(int i = 0; i<s.length-1; i++){
				// Each segment is followed by a dot, and the trailing dot is removed once after
				// the loop.
				path=  path + s[i] + ".";
				
			}
			return path.substring( 0, path.length()-1);
		}
		return null;
	}
	
	public Equation getEqn(String unparsedString) {
		return new Equation(unparsedString);
	}

	public ExpressionEntry getEE(String unparsedString) {
		return new ExpressionEntry(new Equation(unparsedString));
	}

	/**
	 * Builds a ramp from 0 to 1 centred on start and tr time units wide. With start "100" and tr
	 * "20", the bounds are (100-20/2.0)=90 and (100+20/2.0)=110. The value is 0 up to and
	 * including 90, (time-90)/20 between, so 0.5 at 100, and 1 from 110 on.
	 */
	public ExpressionEntry getEEStepUp(String start, String tr) {
		//Smooth step function, from 0 to 1 during the transition
		String ft11 = "(%1$s-%2$s/2.0)";//	time<=start-TranstionTime/2
		String ft12 = "(%1$s+%2$s/2.0)";//	time>=start+transition/2

		// start and tr are inserted as text, so they may be numbers or expressions naming other
		// model objects; the bounds stay symbolic inside the equation.
		String t11 = String.format(ft11, start, tr);
		String t12 = String.format(ft12, start, tr);

		// The boolean comparisons act as 0/1 factors: the first product is the linear ramp inside
		// the open window, and (time>=upper) adds the constant 1 after it.
		String f = "((((time>%1$s)*(time<%2$s))*((time-%1$s)/(%2$s-%1$s)))" +
						"+(time>=%2$s))";

		String e1 = String.format(f, t11, t12);
		return new ExpressionEntry(new Equation(e1));
	}

	/**
	 * Mirror of getEEStepUp, made by subtracting the same ramp from 1. With start "100" and tr
	 * "20", it is 1 up to 90, 0.5 at 100 and 0 from 110 on.
	 */
	public ExpressionEntry getEEStepDown(String start, String tr) {
		//Smooth step function, from 1 to 0 during the transition
		String ft21 = "(%1$s-%2$s/2.0)";//	time<=start-TranstionTime/2
		String ft22 = "(%1$s+%2$s/2.0)";//	time>=start+transition/2

		String t21 = String.format(ft21, start, tr);
		String t22 = String.format(ft22, start, tr);

		String f = "((((time>%1$s)*(time<%2$s))*((time-%1$s)/(%2$s-%1$s)))" +
						"+(time>=%2$s))";

		String e2 = String.format(f,t21,t22);
		return new ExpressionEntry( new Equation("1-"+e2));
	}

	/**
	 * Uses the same transition width for both edges of the pulse.
	 */
	public ExpressionEntry getEEPulse(String start, String stop, String tr) {
		return getEEPulse(start, stop, tr, tr);
	}

	/**
	 * The pulse is the rising ramp around start minus a second rising ramp around stop. With start
	 * 100, stop 500, tr1 20 and tr2 40, it is 0 up to 90, rises to 1 by 110, stays 1 until 480,
	 * then falls to 0 by 520.
	 */
	public ExpressionEntry getEEPulse(String start, String stop, String tr1, String tr2) {
		//Smooth pulse: step up from 0 to 1 around start, back down to 0 around stop
		String ft11 = "(%1$s-%2$s/2.0)";//	time<=start-TranstionTime/2
		String ft12 = "(%1$s+%2$s/2.0)";//	time>=start+transition/2

		String t11 = String.format(ft11, start, tr1);
		String t12 = String.format(ft12, start, tr1);

		String ft21 = "(%1$s-%2$s/2.0)";//	time<=stop-TranstionTime/2
		String ft22 = "(%1$s+%2$s/2.0)";//	time>=stop+transition/2

		String t21 = String.format(ft21, stop,tr2);
		String t22 = String.format(ft22, stop,tr2);

		String f = "((((time>%1$s)*(time<%2$s))*((time-%1$s)/(%2$s-%1$s)))" +
						"+(time>=%2$s))";

		String e1 = String.format(f,t11,t12);			//Step up
		String e2 = String.format(f,t21,t22);			//Step down

		// Plain subtraction of two 0-to-1 ramps, so the result stays between 0 and 1 only while
		// the stop window lies after the start window.
		String e = e1+"-"+e2;
		return new ExpressionEntry(new Equation(e));
	}

	/**
	 * Varargs shorthand that returns the array the caller passed in or the one Java built from the
	 * arguments.
	 */
	public static String[] sa(String... strings) {
		return strings;
	}	
	
	public static String[] sa(List<String> list) {
		return list.toArray(new String[list.size()]);
	}	
	
	
	/**
	 * Arrays.asList gives a fixed-size list backed by the argument array; add or remove on it
	 * throws UnsupportedOperationException.
	 */
	public static List<String> sl(String ... strings) {
		return Arrays.asList(strings);
	}
	
	public CompartmentEntry getCE(String unparsedString) {
		return new CompartmentEntry(new Equation(unparsedString));
	}

	public ParameterEntry getPE(double value) {
		return new ParameterEntry(value);
	}

	/**
	 * Same as getTE except for the boolean passed to the TransferEntry constructor.
	 */
	public TransferEntry getTEC(String expression) {
		return new TransferEntry(new Equation(expression), true);
	}

	@Deprecated
	public TransferEntry getTE(String expression) {
		return new TransferEntry(new Equation(expression), false);
	}

	/**
	 * The expression is parsed into an Equation and set as the recorder's target expression on a
	 * fresh RecorderEntry.
	 */
	public RecorderEntry getRE(String expression) throws Exception {
		RecorderEntry re = new RecorderEntry();
		re.setTargetExpression(new Equation(expression));
		return re;
	}
	

    	

    	public enum EndpointLevel{
    		NF,
    		FF,
    		BIO
    	}
    	
    	public enum GWT{
    		Glacial,
    		EPG,
    		LPG,
    		TS,
    		HpH,
    	}

		// begin Definitions for QAD
		public static final Color COLOR_WATER = Color.BLUE;
		public static final Color COLOR_CONCRETE = Color.DARK_GRAY;
		public static final Color COLOR_GRAVEL = Color.LIGHT_GRAY;
		public static final Color COLOR_WASTE = Color.RED;
		public static final Color COLOR_CEMENT_WASTE = Color.RED;
		public static final Color COLOR_BITUMEN_WASTE = Color.PINK;
		public static final Color COLOR_STEEL_WASTE = Color.PINK;
		public static final Color COLOR_MOULD = Color.MAGENTA;
		public static final Color COLOR_BENTONITE = Color.DARK_GRAY;
		public static final Color COLOR_GROUT = Color.LIGHT_GRAY;
		public static final Color COLOR_SAND_BENT = Color.LIGHT_GRAY;
		public static final Color COLOR_SAND = Color.LIGHT_GRAY;

		// end Definitions for QAD

		public static final String WF_COMP_DEG = "CompDeg";
		public static final String WF_SEV_DEG = "SevDeg";
		public static final String WF_MOD_DEG = "ModDeg";
		public static final String WF_BASE_CASE = "BaseCase";
		public static final String WF_SEV_DEG_NO_BMA_BEAMS = "No_BMA_beams_SD";
		public static final String WF_MOD_DEG_NO_BMA_BEAMS = "No_BMA_beams_MD";
		public static final String WF_BASE_CASE_NO_BMA_BEAMS = "No_BMA_beams_BC";
		public static final String WF_LOW_PERM = "LowRockPermeability";
		public static final String WF_HIGH_PERM = "HighRockPermeability";
		public static final String WF_ICE_LENS = "IceLens";
		public static final String WF_NO_BARIERS = "NoBarriers";

		public static final String ID_DOSE_COEF_ING = "doseCoef_ing";

		public static final String ID_DOSE_TOX_NF = "DoseFromNFReleaseOnIngestion";
		public static final String ID_DOSE_TOX_FF = "DoseFromFFReleaseOnIngestion";
		public static final String ID_DOSE_WELLDRINK = "DoseFromReleaseInWell";

		//Parameters
		public static final double VALUE_WATER_INTAKE = 0.6;
		public static final double VALUE_WELL_YIELD = 255.67499999999998;
		public static final double VALUE_SIGNIFICANT_RELEASE = 1.0;
		public static final double VALUE_TOP_RELEASE = 1e10;
		public static final double VALUE_SIGNIFICANT_DOSE = 1e-10;
		public static final double VALUE_TOP_DOSE = 1e-3;

		/**
		 * Names of index lists that getILInstance looks up or creates by name.
		 */
		public static final String IL_SPECIES = "Species";
		public static final String IL_PARTS = "Parts";
		public static final String IL_MIX_MEDIA = "MixedMedia";
		public static final String IL_MEDIA = "Media";

		public static final String MEDIA_WATER = "Water";
		public static final String MEDIA_GRAVEL = "Gravel_sand";
		public static final String MEDIA_ROCK = "Rock";
		public static final String MEDIA_GRAVEL_PACKED = "Gravel_sand_packed";
		public static final String MEDIA_WASTE = "Waste";
		public static final String MEDIA_CONCRETE = "Construction_concrete";
		public static final String MEDIA_BITUMEN = "Bitumen";
		public static final String MEDIA_WASTE_CEMENT = "Waste_cement";
		public static final String MEDIA_CEMENT = "Cement";
		public static final String MEDIA_GROUT = "Grout";
		public static final String MEDIA_GROUT_BTF_TOP = "GroutBTFTop";
		public static final String MEDIA_GROUT_BTF_BOTTOM = "GroutBTFBottom";
		public static final String MEDIA_SAND = "Sand";
		public static final String MEDIA_SAND_BENTONITE = "Sand_bentonite";
		public static final String MEDIA_BENTONITE = "Bentonite";
		public static final String MEDIA_OTHER = "Other";

		/**
		 * Some mixed-media names are the same strings as media names above, for example
		 * Construction_concrete and Waste_cement.
		 */
		public static final String MIX_MEDIA_CONCRETE = "Construction_concrete";
		public static final String MIX_MEDIA_GROUT_SILO = "GroutSilo";
		public static final String MIX_MEDIA_GROUT_BTF_TOP = "GroutBTFTop";
		public static final String MIX_MEDIA_GROUT_BTF_BOTTOM = "GroutBTFBottom";
		public static final String MIX_MEDIA_WASTE_CEMENT = "Waste_cement";
		public static final String MIX_MEDIA_SAND_BENT = "Sand_bentonite";

		protected DataModel dataModel(EcolegoProject proj) {
			return proj.getDataModel();
		}

		protected BlockModel blockModel(EcolegoProject proj) {
			return proj.getDataModel().getBlockModel();
		}

		protected EcolegoIndexListModel indexlistModel(EcolegoProject proj) {
			return proj.getDataModel().getIndexListModel();
		}

		protected EcolegoIndexList allCompartments(EcolegoProject proj) {
			return proj.getDataModel().getIndexListModel().getAllCompartmentsIndexList();
		}

		protected EcolegoIndexList allMaterials(EcolegoProject proj) {
			return proj.getDataModel().getIndexListModel().getAllMaterialIndexList();
		}

		protected EcolegoIndexList allRadionuclides(EcolegoProject proj) {
			return proj.getDataModel().getIndexListModel().getAllRadionuclidesIndexList();
		}

		protected EcolegoIndexList allElements(EcolegoProject proj) {
			return proj.getDataModel().getIndexListModel().getAllElementsIndexList();
		}

		protected EcolegoIndexList allTransfers(EcolegoProject proj) {
			return proj.getDataModel().getIndexListModel().getAllTransfersIndexList();
		}

		protected EcolegoIndexList allScenarios(EcolegoProject proj) {
			return proj.getDataModel().getIndexListModel().getAllScenariosIndexList();
		}

		/**
		 * Unlike the built-in lists above, these named lists are created on first request if the
		 * project lacks them.
		 */
		protected EcolegoIndexList allMedia(EcolegoProject proj) {
			return getILInstance(proj, IL_MEDIA, false);
		}

		protected EcolegoIndexList allMixedMedia(EcolegoProject proj) {
			return getILInstance(proj, IL_MIX_MEDIA, false);
		}

		protected EcolegoIndexList allParts(EcolegoProject proj) {
			return getILInstance(proj, IL_PARTS, false);
		}

		protected EcolegoIndexList allFlowPaths(EcolegoProject proj) {
			return getILInstance(proj, "FlowPaths", false);
		}

		/**
		 * Species is the only named list created with a mapping to all materials.
		 */
		protected EcolegoIndexList allSpecies(EcolegoProject proj) {
			return getILInstance(proj, IL_SPECIES, true);
		}

		/**
		 * Looks the list up by name and, if it is absent, adds a new empty one and looks it up
		 * again so that the instance held by the model is returned. The material mapping is made
		 * only when the list is created here; a list that already exists is returned as it is.
		 */
		private EcolegoIndexList getILInstance(EcolegoProject proj, String ilName, boolean mapMaterials) {
			EcolegoIndexList il = dataModel(proj).getIndexListModel().getByName(ilName);
			if (il == null) {
				indexlistModel(proj).add(new EcolegoIndexList(ilName));
				il = dataModel(proj).getIndexListModel().getByName(ilName);
				if (mapMaterials) il.createMapping(allMaterials(proj));
			}
			return il;
		}

		protected DataObjectFinder finder(EcolegoProject proj) {
			return proj.getDataModel().getFinder();
		}

		/**
		 * Throws if the project contains even one TransportBegin block.
		 */
		public void assertNoTransports(EcolegoProject project) throws Exception {
			DataObjectFinder finder = project.getDataModel().getFinder();
			List<TransportBegin> trs = finder.getByType(TransportBegin.class);
			if (trs.size() != 0) {
				throw new Exception("Model has Transport blocks");
			}
		}

		/**
		 * Only compares counts: the check passes whenever there are as many TransportOperation
		 * blocks as TransportBegin blocks, without matching any one to any other.
		 */
		public void assertAllTransportsHaveSums(EcolegoProject project) throws Exception {
			DataObjectFinder finder = project.getDataModel().getFinder();
			List<TransportBegin> trs = finder.getByType(TransportBegin.class);
			List<TransportOperation> trSums = finder.getByType(TransportOperation.class);
			if (trs.size() != trSums.size()) {
				throw new Exception("Transport blocks sums inconsistent");
			}
		}

		/**
		 * Splits a dotted id into path and name, for example ID_KD_1 gives path "NearField" and
		 * name "KdDS1", then delegates creation to TestUtil.
		 */
		public static EcolegoParameter createParameterById(DataModel model, String id){
			return TestUtil.createParameter(model, findPath(id), findName(id));
		}

		public static LookupTable createLookupTableById(DataModel model, String id){
			return TestUtil.createLookupTable(model, findPath(id), findName(id));
		}

		private static String findName(String id){
			if(id.contains(".")){
				String[] split = id.split("\\.");
				return split[split.length-1];
			}
			return id;
		}

		/**
		 * Same split as getPFID but static: null for an id without a dot, otherwise everything
		 * before the last dot.
		 */
		private static String findPath(String id) {
			if (id.contains(".")) return concAllButLast(id);
			return null;
		}

		private static String concAllButLast(String id) {
			String[] split = id.split("\\.");
			String path = "";
			for (int i = 0; i < split.length - 1; i++) {
				path = path + split[i] + ".";
			}
			path = path.substring(0, path.length() - 1);
			return path;
		}

		public static TransportOperation createTransportSum(DataModel model, String path, String name) {
			// The object found at path is cast to TransportSubSystem, so a path naming another
			// kind of object fails with ClassCastException before anything is created.
			TransportSubSystem subSystem = (TransportSubSystem)model.getFinder().getById(path);
			DataObjectFactory factory = model.getFactory();
			TransportOperation sum = factory.createTransportOperation(name, subSystem);
			// The factory only builds the operation; it joins the model once it is added to the
			// block model here.
			model.getBlockModel().add(sum);
			return sum;
		}

		/**
		 * Converts each element with toString; elements with equal text collapse into one entry,
		 * and order is not kept.
		 */
		public Set<String> setOfStrings(List<?> list) {
			Set<String> set = new HashSet<String>();
			for (Object o : list) {
				set.add(o.toString());
			}
			return set;
		}

		/**
		 * Counts case-sensitive exact matches, so duplicates in list each add one.
		 */
		public int countOccurences(String name, List<String> list) {
			int cnt = 0;
			for (String s : list) {
				if (s.equals(name)) ++cnt;
			}
			return cnt;
		}

}
