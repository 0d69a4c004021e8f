/*
 * Describes a workbench view by its title, icon, toolbar, identifier and initial side.
 */
package se.belbezo.ecolego.ui.workbench.views;

import javax.swing.Icon;
import javax.swing.JToolBar;

public interface IEcolegoView {

    String getViewTitle();

    public JToolBar getToolBar();

    Icon getViewIcon();

    int getInitSide();

    String getViewId();

}
