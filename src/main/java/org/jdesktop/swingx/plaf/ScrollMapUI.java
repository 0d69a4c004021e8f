/*
 * Abstract look-and-feel delegate type for a Swing component; it declares no members of its own.
 */
package org.jdesktop.swingx.plaf;

import javax.swing.plaf.ComponentUI;

public abstract class ScrollMapUI extends ComponentUI
{
}
