/*
 * Builds a unit converter view: the user picks a source unit, types a value and picks a target
 * unit, and the converted value appears in the result field. Changing either unit or the value
 * recomputes the result, and changing the source unit also narrows the target list to units the
 * source converts to. The Apply button, enabled only while a result exists, sends that result as
 * an ActionEvent command string to the receiver set by setReceiver; getView returns the JPanel
 * built in the constructor.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.units.ConversionException;
import javax.units.Converter;
import javax.units.Unit;

import se.belbezo.ecolego.domain.ValidatableUnit;
import se.belbezo.ecolego.domain.ValidatableUnitFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.UnitComboBox;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class UnitConversionPanel {
	/**
	 * The Apply label doubles as the ActionMap key.
	 */
	private static final String ACTION_APPLY = EcolegoLabels.APPLY;

	private final JPanel view;

	private ActionListener receiver;

	private BoundedDoubleTextField toTF;

	private BoundedDoubleTextField fromTF;

	private UnitComboBox toCB;

	private UnitComboBox fromCB;

	private ActionMap actionMap;

	public UnitConversionPanel() {
		super();
		// Actions must exist before buildPanel creates the Apply button from the map, and
		// components must exist before buildPanel lays them out.
		createActions();
		createComponents();
		view = buildPanel();
	}

	private void createActions() {
		actionMap = new ActionMap();
		actionMap.put(ACTION_APPLY, new ApplyAction());
	}

	private JPanel buildPanel() {
		JPanel view = ComponentFactory.createPanel(new BorderLayout());
		FormLayout layout = new FormLayout(
				"pref, 3dlu, min( 40dlu; pref)",
				"pref,3dlu,pref,10dlu, pref,3dlu,pref, 3dlu, pref:grow");
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new BelbezoPanelBuilder(layout);

		// From
		builder.addLabel(EcolegoLabels.FROM, cc.xy(1, 1, "r,c"));
		builder.add(fromCB, cc.xy(3, 1));
		builder.addLabel(EcolegoLabels.VALUE, cc.xy(1, 3, "r,c"));
		builder.add(fromTF, cc.xy(3, 3, "f,t"));

		// To
		builder.addLabel(EcolegoLabels.TO, cc.xy(1, 5, "r,c"));
		builder.add(toCB, cc.xy(3, 5));
		builder.addLabel(EcolegoLabels.RESULT, cc.xy(1, 7, "r,c"));
		builder.add(toTF, cc.xy(3, 7, "f,t"));

		builder
				.add(ComponentFactory.createButton(actionMap.get(ACTION_APPLY)),
						cc.xyw(1, 9, 3, "r,b"));
		view.add(builder.getPanel(), BorderLayout.CENTER);
		view.add(ComponentFactory.createLabel(EcolegoMessages.getString("UnitConversionPanel.UnitConversionLabel")), //$NON-NLS-1$
				BorderLayout.NORTH);
		return view;
	}

	public JPanel getView() {
		return view;
	}

	private void createComponents() {
		// One handler instance serves both combo boxes and the value field, so a change in any of
		// them triggers a recomputation.
		CalculateUnitHandler handler = new CalculateUnitHandler();
		fromCB = new UnitComboBox();
		fromCB.addItemListener(handler);
		fromCB.addItemListener(new FilterToHandler());
		toCB = new UnitComboBox();
		toCB.addItemListener(handler);
		fromTF = ComponentFactory.createBoundedDoubleTextField(
				Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		fromTF.getDocument().addDocumentListener(handler);
		toTF = ComponentFactory.createBoundedDoubleTextField(Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY);
		toTF.getDocument().addDocumentListener(new DocumentAdapter() {
			public void handleChange(DocumentEvent e) {
				// Apply is enabled only while the result field holds a value, so ApplyAction can
				// call toString on it without a null check.
				actionMap.get(ACTION_APPLY).setEnabled(toTF.getValue() != null);
			}
		});
	}

	public void setReceiver(ActionListener receiver) {
		this.receiver = receiver;
	}

	private class ApplyAction extends AbstractAction {
		public ApplyAction() {
			super(EcolegoLabels.APPLY);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The receiver gets the result as text, for example "1000.0" for 1 kilometre converted
			// to metres; the event's source is this action, not the panel.
			String s = toTF.getValue().toString();
			ActionEvent event = new ActionEvent(this, 0,
					s.toString());
			if (receiver != null) {
				receiver.actionPerformed(event);
			}
		}
	}

	public void setTargetUnit(ValidatableUnit u) {
		toCB.setSelectedItem(u);
	}	

	private class CalculateUnitHandler implements ChangeHandler {
		public void changeOccured() {
			ValidatableUnit from = (ValidatableUnit) fromCB.getSelectedItem();
			ValidatableUnit to = (ValidatableUnit) toCB.getSelectedItem();
			Double value = fromTF.getValue();
			Double result = null;
			// Any missing piece (no value, no selected unit, or a unit without an underlying Unit)
			// leaves result null, which clears the result field.
			if (value != null && from != null && from.getUnit() != null
					&& to != null && to.getUnit() != null) {
				try {
					// getConverterTo throws for incompatible units, such as metres to seconds; the
					// catch below turns that and any other conversion failure into an empty
					// result.
					Converter c = from.getUnit().getConverterTo(to.getUnit());
					if (c != null) {
						result = c.convert(value);
					}
				} catch (Exception e) {
					// No conversion possible, the result stays empty
				}
			}
			toTF.setValue(result);
		}
	}

	// Limits the target units to those the source unit can be converted to
	private class FilterToHandler implements ChangeHandler {

		public void changeOccured() {
			ValidatableUnit from = (ValidatableUnit) fromCB.getSelectedItem();
			if (from != null) {
				Unit unit = from.getUnit();
				if (unit != null) {
					List<IUnit> targetUnits = new ArrayList<IUnit>();
					for (IUnit candidate : UnitFactory.getInstance().getUnits()) {
						try {
							// Each unit from the installed UnitFactory is cast to ValidatableUnit,
							// so the factory must produce that type, as main arranges by
							// installing a ValidatableUnitFactory.
							Unit u = ((ValidatableUnit) candidate).getUnit();
							if (u != null) {
								// Called only for its exception: a candidate is kept when
								// getConverterTo returns normally and dropped on
								// ConversionException.
								unit.getConverterTo(u);
								targetUnits.add(candidate);
							}
						} catch (ConversionException ce) {
							// Filter out
						}
					}
					// Replaces the target combo's units; a source unit with no underlying Unit
					// leaves the target list unchanged.
					toCB.setUnits(targetUnits.toArray(new IUnit[targetUnits
					                                            .size()]));
				}
			}
		}
	}

	public static void main(String args[]) {
		UnitFactory.installFactory(new ValidatableUnitFactory());
		UnitConversionPanel panel = new UnitConversionPanel();
		GUIUtil.showPanel(panel.getView());
	}
}
