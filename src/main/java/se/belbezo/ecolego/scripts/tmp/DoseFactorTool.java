/*
 * Computes dose factors per radionuclide. A dialog collects an input parameter name, an output
 * object id and a steady-state time. On OK, every entry of the matching input parameters is zeroed
 * and a deterministic scenario simulation is set up. Then, for each enabled radionuclide, that
 * nuclide's input is set to 1.0, the model is simulated and the output at the steady-state time is
 * recorded per context. The results fill a new Dose_factor parameter over radionuclides, Adult
 * groups and scenarios, which is then simulated as the sole output. State flows through fields:
 * inp and outp are assigned during validation, and dfs fills during run.
 */
package se.belbezo.ecolego.scripts.tmp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.scripts.annotations.EcolegoScriptHidden;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.resources.Resources;

public class DoseFactorTool extends AbstractScriptUtil {

	private final JPanel contentPanel = new JPanel();
	
	JDialog dialog;
	
	String inputName = "rate_release_atm_meas";
	String outputName = "Dose_Total_Adults.Dose_Total";
	double steadyState = 100;
	/**
	 * Maps radionuclide name to one array per simulation context, each holding the output values
	 * at the steady-state time.
	 */
	HashMap<String,List<double[]>> dfs = new HashMap<>();
	
	/**
	 * Both are assigned as a side effect of existing(), so run relies on the OK validation having
	 * succeeded first.
	 */
	List<IDataObject> inp;
	IDataObject outp;
	
	private JTextField txtDefaultInp;
	private JTextField txtDefaultOutp;
	private JTextField textField;

	@Override
	public void work() {
		try {
			setup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@EcolegoScriptHidden
	public static void main(String[] args) {
		new DoseFactorTool().setup();
	}
	
	@EcolegoScriptHidden
	public void setup() {
		
		 dialog = new JDialog();
		 dialog.setTitle("Dose factor tool");
		 dialog.setName("Geosphere Setup");
		 dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		 dialog.setVisible(true);
		 dialog.setBounds(100, 100, 454, 273);
		 dialog.getContentPane().setLayout(new BorderLayout());
		 contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		 dialog.getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A null layout means every component relies on its explicit setBounds.
		contentPanel.setLayout(null);
			
			JLabel lbl1 = new JLabel("Input");
			lbl1.setBounds(18, 11, 171, 23);
			contentPanel.add(lbl1);
			
			JLabel lbl2 = new JLabel("Output");
			lbl2.setBounds(220, 12, 150, 21);
			contentPanel.add(lbl2);
			{
				txtDefaultInp = new JTextField();
				txtDefaultInp.setForeground(Color.LIGHT_GRAY);
				txtDefaultInp.setText(inputName);
				txtDefaultInp.setBounds(18, 36, 171, 23);
				contentPanel.add(txtDefaultInp);
				txtDefaultInp.setColumns(10);
			}
			{
				txtDefaultOutp = new JTextField();
				txtDefaultOutp.setForeground(Color.LIGHT_GRAY);
				txtDefaultOutp.setText(outputName);
				txtDefaultOutp.setColumns(10);
				txtDefaultOutp.setBounds(220, 36, 171, 23);
				contentPanel.add(txtDefaultOutp);
			}
			{
				JLabel lblSteadystateReachedAt = new JLabel("Steady-state reached at (years):");
				lblSteadystateReachedAt.setBounds(18, 65, 171, 14);
				contentPanel.add(lblSteadystateReachedAt);
			}
			{
				textField = new JTextField();
				textField.setForeground(Color.LIGHT_GRAY);
				textField.setBackground(Color.WHITE);
				textField.setText(""+steadyState);
				textField.setBounds(220, 62, 68, 20);
				contentPanel.add(textField);
				textField.setColumns(10);
			}
		
		

		


		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			dialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.setActionCommand("OK");
				// Both buttons use the same listener class and are told apart by their action
				// command.
				SetupActionListener listener = new SetupActionListener();
				okButton.addActionListener(listener);
				buttonPane.add(okButton);
				dialog.getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.setActionCommand("Cancel");
				cancelButton.addActionListener(new SetupActionListener());
				buttonPane.add(cancelButton);
			}
		}
		
	}
	
	private class SetupActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try{
				if (e.getActionCommand().matches("OK")) {
					// The && order means existing() runs only when all three fields are non-empty,
					// and its evaluation is what assigns inp and outp.
					if(filled() && existing()){
						try {
							// Only steadyState and outputName are taken from the fields; the input
							// text reaches run only through inp, found in existing().
							steadyState = Double.parseDouble(textField.getText());
							outputName = txtDefaultOutp.getText();
						} catch(Exception exc) {
							JOptionPane.showMessageDialog(dialog, "Enter a positive decimal number");
							return;
						}
						dialog.dispose();
						// run executes synchronously inside this event handler, after the dialog
						// is closed.
						run();
					}else{
						JOptionPane.showMessageDialog(dialog, "Select valid input, output and steady-state time");
					}
				} else if (e.getActionCommand().matches("Cancel")) {
					dialog.dispose();
				}
			} catch(Exception ex){
				// Failures from run, including the wrapped simulation failure, are only printed.
				ex.printStackTrace();
			}
		}
		
		private Boolean filled(){
			return (txtDefaultInp.getText().length() > 0  
					&& txtDefaultOutp.getText().length() > 0
					&& textField.getText().length() > 0);
		}
		private Boolean existing(){
			// The input name may match several parameters (all are kept in inp), while the output
			// must resolve to exactly one object by id.
			return !(inp = finder.find(txtDefaultInp.getText(),null,"Parameter")).isEmpty() && 
					(outp = finder.getById(txtDefaultOutp.getText())) != null;
		}
	}
	
	public void run() throws Exception{
		// Zeroing every entry first ensures that in each later run only the nuclide set to 1.0
		// contributes a release.
		for (IDataObject obj : inp) {
			EcolegoParameter inPar = (EcolegoParameter)obj;
			for (ParameterEntry pe : inPar.getValues()) {
				pe.setValue(0.0);
			}
		}
		generalSimulationSetup();
		
		for(String name : getEnabledRadionuclides()) {
			for(IDataObject obj : inp) {
				EcolegoParameter inPar = (EcolegoParameter)obj;
				// Puts a unit value for the current nuclide on every input parameter. After the
				// simulation that entry's value is set to null, so the next nuclide's run does not
				// see it.
				inPar.put(new ParameterEntry(1.0), allRadionuclides.getByName(name));
			}
			dfs.put(name, runSimulation(name));
			for(IDataObject obj : inp) {
				EcolegoParameter inPar = (EcolegoParameter)obj;
				inPar.get(allRadionuclides.getByName(name)).setValue(null);
			}
		}
		
		dfsAsOutput();
		
	}


	/**
	 * Returns the names of enabled nuclides in allRadionuclides iteration order, which is also the
	 * order the simulations run.
	 */
	private List<String> getEnabledRadionuclides() {
		List<String> enabled = new ArrayList<>();
		for(IIndex nuc : allRadionuclides)
			if(nuc.isEnabled())
				enabled.add(nuc.getName());
		return enabled;
	}
	
	private void generalSimulationSetup(){
		SimulationSettings ss = dataModel.getSimulationSettings();
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		EntryDataObject<?> out = (EntryDataObject)outp;
		Collection<EntryDataObject<?>> outs = new ArrayList<EntryDataObject<?>>();
		outs.add(out);
		
		ss.setStartTime(0d);
		// The end time is at least 100: steadyState 50 gives 100, and steadyState 1000 gives 1000.
		ss.setEndTime(Math.max(100d, steadyState));
		
		ss.setSelectedOutputs(outs);
		ss.setDeterministic();
		ss.setScenarios(true);
	}
	
	public List<double[]> runSimulation(String name) {
		List<double[]> values = new ArrayList<>(allScenarios.size());
		try {
			System.out.println("running: "+name);
			
			SimulationSettings ss = project.getDataModel().getSimulationSettings();
			@SuppressWarnings("unchecked")
			TimeSeriesList tsl = (TimeSeriesList)ss.getSetting("output-times");
			// Output times are reduced to the single steadyState time before each run.
			tsl.clear();
			tsl.add(new CustomTimeSeries(new Double[] {steadyState}));
			
			SimulationModel sm = project.getSimulationModel();
			sm.prepareSimulation(true);
		
			Resources.setApplicationDir(new File("../Ecolego 6/."));
			SimulationManager.getInstance().run(project, dataModel.getScenarioModel().getEnabled(), true);
			
			System.out.println("runs ok");
			for(SimulationContext sc : sm.getContexts()) {
				int[] dims = sc.getData(outputName, 1, 0).getDimensions();
				// Diagnostic print only: for each index list of the output, it shows the last
				// index and the length of the data array.
				for (int k=0; k < dims.length; k++)
					System.out.println("for indexlist "+((Expression)outp).getIndexList(k).getName()
							+" and index: "+(((Expression)outp).getIndexList(k).get(dims[k] - 1).getName())
							+" length of data: "+sc.getData(outputName, 1, 0).getArray().length);
				// One array per context, in getContexts order; dfsAsOutput pairs them with
				// allScenarios by position.
				values.add(sc.getData(outputName,1,0).getArray());
			}
		} catch (Exception e) {
			// The exception leaves run, so later nuclides are not simulated and dfsAsOutput is not
			// reached.
			throw new IllegalStateException("Simulation failed for " + name, e);
		}
		return values;
	}
	
	public void dfsAsOutput(){
		EcolegoIndexList groups = dataModel.getIndexListModel().getById("Adult groups");
		EcolegoParameter par = TestUtil.createParameter(dataModel, 
				null, 
				"Dose_factor", 
				allRadionuclides(project), 
				groups,
				allScenarios);
		for(String key : dfs.keySet()) {
			List<double[]> vals = dfs.get(key);
			// i runs over the per-context arrays (scenarios) and k over array positions, mapped to
			// groups.get(k); the k bound uses the first array's length. Two arrays of length 3
			// give six entries: three groups for each of two scenarios.
			for(int i = 0; i < vals.size(); i++)
				for(int k = 0; k < vals.get(0).length; k++) {
					System.out.println(vals.get(i)[k] + " " + allRadionuclides(project).getById(key) + " "  + groups.get(k) + " " + allScenarios.get(i));
					
					par.put(new ParameterEntry(vals.get(i)[k]), allRadionuclides(project).getById(key), groups.get(k),allScenarios.get(i));
				}
		}
		// The new parameter becomes the only selected output of a deterministic run; failures are
		// only printed.
		try {
			Collection<EntryDataObject<?>> outs = new ArrayList<EntryDataObject<?>>();
			outs.add(par);
			SimulationSettings ss = dataModel.getSimulationSettings();
			ss.setDeterministic();
			ss.setSelectedOutputs(outs);
			project.getSimulationModel().prepareSimulation();
			SimulationManager.getInstance().run(project,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
