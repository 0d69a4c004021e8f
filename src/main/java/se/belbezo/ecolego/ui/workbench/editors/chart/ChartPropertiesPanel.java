/*
 * Base chart properties form with title, subtitle and legend position; readValues and storeValues
 * move these between the fields and a Chart. The legend position travels as a label string,
 * converted by GUIUtil.toString on reading and parseRectangleEdge on storing. The panel listens to
 * the title field's property changes and re-fires them through propertySupport. A listener
 * registered with addPropertyChangeListener, such as the editor, therefore hears of them.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

public class ChartPropertiesPanel implements
		PropertyChangeListener, IEditorPanel<PresentationModel, Chart>  {
	JTextField nameTF;
	JComboBox legendCB;
	JCheckBox shapeCB;
	JCheckBox lineCB;
	/**
	 * Field initializers run before the constructor body calls createContent, so propertySupport
	 * exists when the title field's listener is attached.
	 */
	BelbezoPropertyChangeSupport propertySupport = new BelbezoPropertyChangeSupport(
			this);
	JTextField commentTF;

	public ChartPropertiesPanel() {
		createContent();
	}

	protected void createContent() {
		nameTF = EcolegoComponentFactory.createTextField();
        // Listens to every bound property of the field; propertyChange forwards each one.
        nameTF.addPropertyChangeListener(this);

        commentTF = EcolegoComponentFactory.createTextField();
		// NO_LEGEND comes first; the other four labels name chart edges that parseRectangleEdge
		// turns back into RectangleEdge values.
		legendCB = ComponentFactory.createComboBox(new String[] { EcolegoLabels.NO_LEGEND, 
		    EcolegoLabels.BOTTOM, EcolegoLabels.RIGHT, EcolegoLabels.TOP, EcolegoLabels.LEFT });
	}

	public JPanel buildPanel() {
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, 100dlu:grow, 3dlu, 100dlu:grow",
				"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		builder.addSeparator(EcolegoLabels.APPEARANCE, cc.xyw(1, 1, 5));

		builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 3));
		builder.add(nameTF, cc.xyw(3, 3, 3));
		builder.addLabel(EcolegoLabels.SUB_TITLE, cc.xy(1, 5, "r,t"));
		builder.add(commentTF, cc.xyw(3, 5, 3));
		
		builder.addLabel(EcolegoLabels.LEGEND, cc.xy(1, 7));
		builder.add(legendCB, cc.xy(3, 7));
		return builder.getPanel();
	}

    public void readValues(PresentationModel dataModel, Chart chart) {
        nameTF.setText(chart.getName());
        commentTF.setText(chart.getDescription());
        legendCB.setSelectedItem(GUIUtil.toString(chart.getLegendPosition()));
    }

    public void storeValues(PresentationModel dataModel, Chart chart)
            throws PropertyVetoException {
        // The name is set first, so if setName throws a PropertyVetoException, the description and
        // legend are left unchanged. AbstractChartEditor reports such a failure as a name in use.
        chart.setName(nameTF.getText());
        chart.setDescription(commentTF.getText());
        chart.setLegendPosition(GUIUtil.parseRectangleEdge((String) legendCB.getSelectedItem()));
    }
    	

	/**
	 * Passes each received event on to the listeners held by propertySupport.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		propertySupport.firePropertyChange(evt);
	}

    /**
     * Listeners added here are attached to propertySupport, so they see the changes re-fired from
     * the title field.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(propertyName, listener);
    }

    public static void main(String[] args) {
		// Installs defaults only; no panel is shown.
		EcolegoDefaults.install();
	}
    
    /**
     * No resources to free.
     */
    public void release() {
    }
}
