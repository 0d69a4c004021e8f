/*
 * Shows JVM heap usage in a progress bar that a Swing timer refreshes every two seconds.
 * createView returns the bar that createComponents built, so it is null until createComponents has
 * run.
 */
package se.belbezo.ecolego.ui.workbench;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class MemoryLabel extends AbstractPanel
{

  private JProgressBar progressBar;

  @Override
  protected JComponent createView()
  {
    return progressBar;
  }

  @Override
  protected void createComponents()
  {
    progressBar = ComponentFactory.createProgressBar();
    progressBar.setMaximum(100);
    progressBar.setStringPainted(true);

    // The Swing Timer fires its listener on the Event Dispatch Thread, so the bar can be updated
    // here directly.
    Timer timer = new Timer(2000, new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        long free = Runtime.getRuntime().freeMemory();
        long avail = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();

        // Used heap is the allocated heap minus its free part, while maxMemory is the ceiling the
        // heap may grow to.
        long used = total - free;
        // Integer division truncates, so 1.5 MB used shows as 1.
        long usedMB = used / (1024 * 1024);
        long availMB = avail / (1024 * 1024);

        // Bar shows the percentage of max heap that is used, e.g. 256 MB used of 1024 MB max gives
        // 25. Multiplying by 100 before dividing keeps integer precision.
        progressBar.setValue((int) ((100 * used) / avail));

        progressBar.setString(String.format(EcolegoMessages.getString("MemoryLabel.Label"),
            usedMB, availMB));

      }
    });
    timer.start();

  }

}
