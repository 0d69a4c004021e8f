/*
 * Declares an empty class with no fields or methods.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

public class ScenarioTableModel {
}
