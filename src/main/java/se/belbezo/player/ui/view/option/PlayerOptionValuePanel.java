/*
 * Edits the choice held by an option variable: under a separator it shows an index panel and,
 * below it, one checkbox per available choice, each with its display name and description.
 * readValues rebuilds the checkboxes from the edited variable every time it is called. An inner
 * SelectionHandler listens to both the checkboxes and the index panel. Ticking a box stores that
 * choice for the current indices and unticks the others, while changing the indices reads the
 * stored choice back and ticks the matching box. easyReadingP only exists after createComponents,
 * so that must run before createView, readValues or release use it.
 */
package se.belbezo.player.ui.view.option;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.GeneralVariableValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.LookupTableValuePanel;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.player.main.PlayerDefaults;

public class PlayerOptionValuePanel extends GeneralVariableValuePanel {
	private EasyReadingOptionPanel easyReadingP;
	
	public PlayerOptionValuePanel() {
	}
	
	@Override
	public void readValues(DataModel dataModel, IDataObject idObject) {
		super.readValues(dataModel, idObject);
		// The edited object is cast to GeneralVariable, so this panel only works for that type.
		easyReadingP.readValues((GeneralVariable) idObject);
	}
	
	@Override
	protected void createComponents() {
		super.createComponents();
		easyReadingP = new EasyReadingOptionPanel();
	}
	
	@Override
	public void release() {
		super.release();
		easyReadingP.release();
	}
	
	@Override
	protected JPanel createView() {
		dimensionP = new AbstractValuePanel.DimensionPanel(this);
		
		// One growing column, and three rows: the separator, a 3dlu gap, and the option panel,
		// which takes any remaining height.
		FormLayout layout = new FormLayout("0dlu:grow","pref, 3dlu, 20dlu:grow");
		
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		int r=1;
		// r steps from 1 to 3, skipping the gap row.
		builder.addSeparator(EcolegoLabels.TARGET, cc.xy(1,r)); r+=2;
		builder.add(easyReadingP.getView(), cc.xy(1,r,"fill,fill")); 
		return builder.getPanel();
	}
	
	private class EasyReadingOptionPanel extends AbstractPanel {
		
		private LookupTableValuePanel.IndexPanel indexP;

		/**
		 * The two-way map links a checkbox to its choice when a box is ticked, and a choice back
		 * to its checkbox when the selection is restored. Guava's put throws if the same choice is
		 * already bound to another checkbox.
		 */
		private final BiMap<JCheckBox,EntryDataObject<?>> buttons = HashBiMap.create();
		private JPanel buttonP;

		private SelectionHandler selectionHandler;
		
		public void readValues(GeneralVariable editedObject) {
			// Old checkboxes are dropped before any new ones are built, so a null object, as sent
			// by release, leaves the button panel empty.
			buttons.clear();
			buttonP.removeAll();
			if (editedObject != null) {
				List<EntryDataObject<?>> choices = editedObject.getAvailableObjects();
				
				DefaultFormBuilder buttonBuilder;
				// The two starting rows hold the first choice's name and description, and rows for
				// later choices are appended in the loop.
				FormLayout buttonLayout = new FormLayout("pref,3dlu,0dlu:grow","pref,pref");
				CellConstraints buttonCc = new CellConstraints();
				buttonBuilder = new DefaultFormBuilder(buttonLayout,buttonP);
				int r;
				r = 1; //For the first row
				for (Iterator<EntryDataObject<?>> it = choices.iterator(); it.hasNext();) {
					EntryDataObject<?> choice =  it.next();
					String modelName = RendererUtil.getDisplayName(choice, false);
					JCheckBox checkBox = ComponentFactory.createCheckBox();
					PlayerDefaults.makeTransparent(checkBox);
					buttons.put(checkBox, choice);
					checkBox.addItemListener(selectionHandler);
					String descString = "";
					// The HTML wrapper makes the JLabel render the description as HTML; without a
					// description the label is empty.
					if (choice.getDescription() != null)
						descString = "<html>" + choice.getDescription() + "</html>";
					
					buttonBuilder.add(checkBox, buttonCc.xy(1, r));
					buttonBuilder.add(ComponentFactory.createLabel(modelName), buttonCc.xy(3, r));
					r++;
					buttonBuilder.add(ComponentFactory.createLabel(descString), buttonCc.xy(3, r));
					// Trace for the first choice: name on row 1, description on row 2, then r
					// becomes 4, leaving row 3 for the 3dlu gap appended below.
					r+=2;
					// Extra rows are appended only when another choice follows, so no gap trails
					// the last one.
					if (it.hasNext()) {
						buttonBuilder.appendRow("3dlu");
						buttonBuilder.appendRow("pref");
						buttonBuilder.appendRow("pref");
					}
				}
			}
			buttonP.revalidate();
			buttonP.repaint();
			// The index panel is refreshed with the same object, or with null on release.
			indexP.readValues((EntryDataObject<?>) editedObject);
		}
		
		public void release() {
			readValues(null);
		}
		
		@Override
		protected JComponent createView() {
			FormLayout layout = new FormLayout("0dlu:grow","pref,0dlu:grow");
			BelbezoPanelBuilder builder = new BelbezoPanelBuilder(layout);
			CellConstraints cc = new CellConstraints();
			int r=1;
			builder.add(indexP.getView(), cc.xy(1,r)); r++;

			// The checkbox panel fills the growing second row.
			builder.add(buttonP, cc.xy(1,r,"f,f"));
			return builder.getPanel();
		}
		
		protected void createComponents() {
			selectionHandler = new SelectionHandler();
			buttonP = new JPanel();
			indexP = new LookupTableValuePanel.IndexPanel();
			// One handler serves the checkboxes and the index panel, so both share its silent
			// flag.
			indexP.addChangeListener(selectionHandler);
		}
		
		private class SelectionHandler implements ItemListener, ChangeListener {
			/**
			 * Set while the handler changes checkboxes itself, so that the item events these
			 * changes fire are ignored.
			 */
			private boolean silent;
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (editedObject == null || silent) {
					return;
				}
				try {
					silent = true;

					for (Iterator<JCheckBox> i = buttons.keySet().iterator(); i.hasNext();) {
						final JCheckBox button = i.next();
						// Only the checkbox that fired writes to the variable; every other box is
						// unticked, so at most one stays ticked. Unticking the source writes null
						// for the current indices.
						if (button == e.getSource()) {
							EntryDataObject<?> selectedObject;
							if (e.getStateChange() == ItemEvent.SELECTED) {
								// The item selectable is the source checkbox, so the map yields
								// the choice shown beside it.
								selectedObject = buttons.get(e.getItemSelectable());
							} else {
								selectedObject = null;
							}
							((GeneralVariable) editedObject).setSelectedObject(selectedObject,indexP.getIndices());
						} else {
							button.setSelected(false);
						}
					}
				} finally {
					// The flag is reset in finally, so an exception from setSelectedObject cannot
					// leave the handler muted.
					silent = false;
				}
			}

			@Override
			public void stateChanged(ChangeEvent e) {
				if (editedObject == null || silent) {
					return;
				}
				try {
					silent = true;
					Object[] indices = indexP.getIndices();
					// Looks up the choice stored for the newly chosen indices; null means none is
					// stored.
					final EntryDataObject<?> value = PropertyHelper.getSelectedObject((GeneralVariable) editedObject, indices);
					for (Iterator<JCheckBox> i = buttons.keySet().iterator(); i.hasNext();) {
						final JCheckBox button = i.next();
						// Identity comparison: a box is ticked only if its map entry is that very
						// object.
						if (buttons.get(button) == value) {
							button.setSelected(true);
						}
						else {
							button.setSelected(false);
						}
					}
					if (value != null) {
						buttons.inverse().get(value).setSelected(true);
					}

				} finally {
					silent = false;
				}
			}

		}
	}
}
