/*
 * Supplies tooltip text for a list entry identified by index.
 */
package se.belbezo.ecolego.ui.component;

public interface IListTooltipGenerator {
    public String getTooltipText(int index);
}
