/*
 * Renders a table cell as a button built from the action stored under the given repository key.
 * The button is enabled only when the cell is editable, so it matches the button that the settings
 * editor shows.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

import org.jdesktop.swingx.renderer.CellContext;
import org.jdesktop.swingx.renderer.ComponentProvider;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class AbstractSettingsTableRenderer extends DefaultTableRenderer {
    public AbstractSettingsTableRenderer(String key) {
        super(new ComponentProvider<JComponent>() {
            @Override
            protected void format(CellContext context) {
                // Greys the button out in cells that cannot be edited.
                rendererComponent.setEnabled(context.isEditable());
            }

            @Override
            protected void configureState(CellContext context) {
            }

            @Override
            protected JComponent createRendererComponent() {
                // Uses the action already in the repository, whereas the editor builds its own
                // action from its key.
                Action action = ActionRepository.get(key);
                AbstractButton button = ComponentFactory.createButton(action);
                button.setContentAreaFilled(true);
                button.setBorderPainted(true);
                button.setFocusPainted(false);
                return button;
            }
        });
    }
}
