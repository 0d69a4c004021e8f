/*
 * Shows nuclear data for a selection of nuclides: an info form with element, nuclide name and
 * half-life, and alpha, beta and gamma tabs. Each tab pairs a table with a line chart, both drawn
 * from the same RadiationTableModel. setSelectedNuclides displays only the first nuclide of the
 * selection. It reads the element name and radiation lines from the database, which must be a
 * RadionuclideDatabase, and then recomputes canAdd. addToModel puts every selected nuclide that
 * the DataModel's material model lacks into it, with the model's decay unit, and then lists the
 * additions or reports that nothing was imported.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.radionuclides;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.db.IDatabase;
import se.belbezo.facilialib.db.IRadionuclideDatabase;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;

public class NuclideDatabasePanel extends AbstractPanel implements INuclideDatabasePanel
{       
        /**
         * Must be a RadionuclideDatabase at runtime, because the element name and radiation
         * lookups cast to that class.
         */
        private IRadionuclideDatabase db;
        
        private DataModel dataModel;
        private boolean canAdd;
        
	private JLabel elementLB; 
	private JLabel nuclideLB;
	private JLabel halflifeLB;
	private JTable gammaTable; 
	private JTable betaTable;
	private JTable alphaTable;
	/**
	 * Latest selection passed to setSelectedNuclides. Only its first entry is displayed, but
	 * addToModel imports all of them.
	 */
	private List<INuclide> selectedNuclides;
        
	/**
	 * Creates the three info labels. buildInfoPanel places these same instances, so this must run
	 * before createView.
	 */
	@Override
	public void createComponents()
	{
		elementLB = ComponentFactory.createLabel();
		nuclideLB = ComponentFactory.createLabel();
		halflifeLB = ComponentFactory.createLabel();
	}
        
        /**
         * Info form on top and radiation tabs filling the rest. Each tab builder also stores its
         * table in a field that the update methods later fill.
         */
        @Override
        public JComponent createView() {
                JPanel info = ComponentFactory.createPanel();
                info.setLayout(new BorderLayout());
                info.setBorder(new EmptyBorder(10, 10, 10, 10));
                        
                info.add(buildInfoPanel(), BorderLayout.NORTH);
                        
		JTabbedPane tabs = ComponentFactory.createTabbedPane();
		
		tabs.add(EcolegoMessages.getString("NuclideDatabasePanel.AlphaTab"),buildAlphaPanel());
		// Mnemonic indices 0, 1 and 2 follow the order in which the alpha, beta and gamma tabs are
		// added. Reordering the tabs means updating these indices.
		tabs.setMnemonicAt(0, KeyEvent.VK_A);
		tabs.add(EcolegoMessages.getString("NuclideDatabasePanel.BetaTab"),buildBetaPanel());
		tabs.setMnemonicAt(1, KeyEvent.VK_B);
		tabs.add(EcolegoMessages.getString("NuclideDatabasePanel.GammaTab"),buildGammaPanel());
		tabs.setMnemonicAt(2, KeyEvent.VK_G);
		
		info.add(tabs, BorderLayout.CENTER);
		
                return info;
        }

	 /**
	  * Shows element, name and half-life of the first nuclide in nucs and loads its alpha, beta
	  * and gamma lines into the three tables. A null or empty list blanks the labels and empties
	  * the tables.
	  */
	 public void setSelectedNuclides(List<INuclide> nucs) {
		 checkCanAdd();
                // Scientific notation with exactly two fraction digits. A maximum of three integer
                // digits makes DecimalFormat use engineering form, with the exponent a multiple of
                // three.
                NumberFormat f = new DecimalFormat("0E0");
                f.setMaximumFractionDigits(2);
                f.setMinimumFractionDigits(2);
                f.setMaximumIntegerDigits(3);
			
		// Only the first selected nuclide is shown
		selectedNuclides = nucs;
                INuclide nuc = CollectionUtil.isEmpty(nucs)?null: nucs.get(0);
                
                String elStr;
                String nucStr;
                double hl;
                
                if(nuc==null)
                {
                        elStr = "";
                        nucStr = "";
                        hl = Double.NaN;
                }
                else
                {
                        try {
                                elStr = ((RadionuclideDatabase) db).getElementNameByIZA(nuc.getIZA());
                        }
                        catch (SQLException e) {
                                // A failed element lookup is logged and shown as a blank element.
                                // The rest of the display still updates.
                                Resources.log("Failed to read element", e);
                                elStr = "";
                                e.printStackTrace();
                        }

                        nucStr = nuc.toString();
                        // Seconds to years
                        hl = nuc.getHalfLife()/3.15576e7;
                }
                                 
                elementLB.setText(elStr);
                nuclideLB.setText(nucStr);
                // The unit is appended only for a real nuclide. hl is in years because 3.15576e7
                // is the number of seconds in a 365.25-day year, so a half-life of 9.46728e8 s
                // becomes 30 years before formatting.
                if (nuc != null) {
                        halflifeLB.setText(f.format(hl)+" ["+UnitFactory.YEAR()+"]");
                } else {
                        halflifeLB.setText("");
                }
                                 
                // The tables are filled only after the labels, and each update is skipped while
                // its table is not yet built.
                updateAlphaPanel(nuc);
                updateBetaPanel(nuc);
                updateGammaPanel(nuc);
                 
                // Recomputed after selectedNuclides is replaced. The call at the top still saw the
                // previous selection.
                checkCanAdd();
        }

	 /**
	  * Does nothing until buildAlphaPanel has created the table. A null nuclide clears the table
	  * and chart with an empty list. Each Double[] row reaches RadiationTableModel as energy at
	  * index 0 and intensity at index 1.
	  */
	 private void updateAlphaPanel(INuclide nuc) {
		 if( alphaTable != null) {
			 List<Double[]> li;
			 if( nuc != null)
				 li = ((RadionuclideDatabase) db).getAlphas(nuc.getIZA());
			 else
				 li = new ArrayList<Double[]>();
			 ((RadiationTableModel)alphaTable.getModel()).setItems(li);
		 }
	 }

	 /**
	  * The same RadiationTableModel backs the table on the left and, cast to XYDataset, the line
	  * chart on the right, so one setItems call refreshes the chart data too. The chart has no
	  * legend, tooltips or URLs.
	  */
	 private JPanel buildAlphaPanel()
	 {
		 alphaTable = ComponentFactory.createTable(new RadiationTableModel());
		 JScrollPane sp = ComponentFactory.createScrollPane(alphaTable);
			
		 JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		 JSplitPane split = ComponentFactory.createSplitPane();
		 // The divider starts 180 pixels from the left, which sizes the table side.
		 split.setDividerLocation(180);
		 split.setLeftComponent(sp);
		 JFreeChart chart = ChartFactory.createXYLineChart(EcolegoMessages.getString("NuclideDatabasePanel.AlphaRadiationChartTitle"), EcolegoMessages.getString("NuclideDatabasePanel.EnergyAxis"), EcolegoMessages.getString("NuclideDatabasePanel.IntensitityAxis"), (XYDataset) alphaTable.getModel(), PlotOrientation.VERTICAL, false, false,false);
		 ChartPanel chartPanel = new ChartPanel(chart);
		 split.setRightComponent(chartPanel);
		 panel.add(split,BorderLayout.CENTER);
		 return panel;
	 }

	 /**
	  * Same pattern as updateAlphaPanel, reading beta lines for the nuclide's IZA.
	  */
	 private void updateBetaPanel(INuclide nuc) {
		 if( betaTable != null) {
			 List<Double[]> li;
			 if( nuc != null)
				 li = ((RadionuclideDatabase) db).getBetas(nuc.getIZA());
			 else
				 li = new ArrayList<Double[]>();
			 ((RadiationTableModel)betaTable.getModel()).setItems(li);
		 }
	 }

	 /**
	  * Built like the alpha panel, with its own RadiationTableModel shared by the beta table and
	  * chart.
	  */
	 private JPanel buildBetaPanel()
	 {
		 betaTable = ComponentFactory.createTable(new RadiationTableModel());
		 JScrollPane sp = ComponentFactory.createScrollPane(betaTable);

		 JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		 JSplitPane split = ComponentFactory.createSplitPane();
		 split.setDividerLocation(180);
		 split.setLeftComponent(sp);
		 JFreeChart chart = ChartFactory.createXYLineChart(EcolegoMessages.getString("NuclideDatabasePanel.BetaRadiationChartTitle"), EcolegoMessages.getString("NuclideDatabasePanel.EnergyAxis") ,EcolegoMessages.getString("NuclideDatabasePanel.IntensitityAxis"),(XYDataset)betaTable.getModel(), PlotOrientation.VERTICAL, false, false,false);
		 ChartPanel chartPanel = new ChartPanel(chart);

		 split.setRightComponent(chartPanel);
		 panel.add(split,BorderLayout.CENTER);
		 return panel;
	 }

	 /**
	  * Same pattern as updateAlphaPanel, reading gamma lines.
	  */
	 private void updateGammaPanel(INuclide nuc) {
		 if( gammaTable != null) {
			List<Double[]> li;
			if( nuc != null)
				li = ((RadionuclideDatabase) db).getGammas(nuc.getIZA());
			else
				li = new ArrayList<Double[]>();
			((RadiationTableModel)gammaTable.getModel()).setItems(li);
		 }
	 }

	 /**
	  * Built like the alpha panel, with its own model shared by the gamma table and chart.
	  */
	 private JPanel buildGammaPanel()
	 {
		 gammaTable = ComponentFactory.createTable(new RadiationTableModel());
		 JScrollPane sp = ComponentFactory.createScrollPane(gammaTable);

		 JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		 JSplitPane split = ComponentFactory.createSplitPane();
		 split.setDividerLocation(180);
		 split.setLeftComponent(sp);
		 JFreeChart chart = ChartFactory.createXYLineChart(EcolegoMessages.getString("NuclideDatabasePanel.GammaRadiationChartTitle"), EcolegoMessages.getString("NuclideDatabasePanel.EnergyAxis"), EcolegoMessages.getString("NuclideDatabasePanel.IntensitityAxis"), (XYDataset) gammaTable.getModel(), PlotOrientation.VERTICAL, false, false, false);
		 ChartPanel chartPanel = new ChartPanel(chart);

		 split.setRightComponent(chartPanel);
		 panel.add(split, BorderLayout.CENTER);
		 return panel;
	 }	
        
        /**
         * Puts captions in the first column and the shared label instances in the third. The empty
         * row spec lets DefaultFormBuilder add rows as append and nextLine are called, ending with
         * the radiation separator that heads the tabs.
         */
        public JPanel buildInfoPanel() {
                FormLayout layout = new FormLayout(
                                                "right:max(40dlu;pref), 3dlu, 70dlu, 3dlu, 30dlu, 3dlu, 30dlu, 3dlu, min:grow", "");
                        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
                        builder.setDefaultDialogBorder();

                        builder.appendSeparator(EcolegoMessages.getString("NuclideDatabasePanel.NuclideInformationSeparator"));
                        builder.append(EcolegoLabels.ELEMENT, elementLB);
                        builder.nextLine();
                        builder.append(EcolegoLabels.NUCLIDE, nuclideLB);
                        builder.nextLine();
                        builder.append(EcolegoLabels.HALFLIFE, halflifeLB);
                        builder.nextLine();
                        builder.appendSeparator(EcolegoMessages.getString("NuclideDatabasePanel.RadiationLabel"));
                        builder.nextLine();
                        
                        return builder.getPanel();
        }
        
        @Override
        public void setDatabase(IDatabase db) {
                // The cast accepts any radionuclide database, but setSelectedNuclides further
                // needs a RadionuclideDatabase.
                this.db = (IRadionuclideDatabase) db;
                checkCanAdd();
        }
        
        @Override
        public void setModel(DataModel model) {
                this.dataModel = model;      
                checkCanAdd();
        }       
        
        /**
         * Adding needs a target model and a non-empty selection. setDatabase, setModel and
         * setSelectedNuclides all refresh this flag.
         */
        public void checkCanAdd()
        {
                setCanAdd(dataModel!=null && !CollectionUtil.isEmpty(selectedNuclides));
        }
        
        /**
         * Imports each selected nuclide that the material model does not already contain, testing
         * with contains rather than by name. The selected objects themselves are added, after
         * their unit is set to the model's decay unit. Needs a model and a selection, as getCanAdd
         * reports.
         */
        @Override
        public void addToModel()
        {
          List<INuclide> newNucs = new ArrayList<INuclide>();
	  for(INuclide n: selectedNuclides)
	  {
            if(!dataModel.getMaterialModel().contains(n))
            {
                n.setUnit(dataModel.getMaterialModel().getDecayUnit());
                dataModel.getMaterialModel().add(n);
                newNucs.add(n);
            }
	  }
          
          // JOptionPane stacks the string array one entry per line: a bold heading followed by
          // each added name. When everything already existed, a plain message says nothing was
          // imported.
          if(newNucs.size()>0)
          {
                List<String> messages = new ArrayList<String>();
		messages.add("<HTML><B>Radionuclides</B></HTML>");
                for(INuclide n: newNucs)
                {
                        messages.add(n.getName());
                }
                String title = EcolegoMessages.getString("NuclideDatabasePanel.ImportedDialogTitle");
                JOptionPane.showMessageDialog(EcolegoWorkbench.getFrame(), messages.toArray(new String[messages.size()]), title, JOptionPane.INFORMATION_MESSAGE);
          }
          else
          {
	    String title = EcolegoMessages.getString("NuclideDatabasePanel.NothingImportedErrorDialogTitle");
	    String message = EcolegoMessages.getString("NuclideDatabasePanel.NothingImportedErrorDialogMessage");
            Dialogs.message(title,message);
          }
        }

        @Override
        public boolean getCanAdd() {
                return canAdd;
        }

        private void setCanAdd(boolean canAdd) {
                this.canAdd = canAdd;
        }
}
