package se.belbezo.facilialib.gui.util;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;

import javax.swing.RepaintManager;

/**
 * Frees memory held by Swing (repaint buffers, stale focus references) and runs the garbage
 * collector.
 */
public class SwingMemory {
	/** What to print about the memory before and after. */
	public enum MemoryDump {
		NONE, SUMMARY
	}

	private SwingMemory() {
	}

	public static void swingGC(MemoryDump dump) {
		Runtime rt = Runtime.getRuntime();
		long before = rt.totalMemory() - rt.freeMemory();
		if (EventQueue.isDispatchThread()) {
			RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);
			RepaintManager.currentManager(null).setDoubleBufferingEnabled(true);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
		}
		System.runFinalization();
		System.gc();
		if (dump == MemoryDump.SUMMARY) {
			long after = rt.totalMemory() - rt.freeMemory();
			System.out.println("Used memory: " + before / 1024 + " kB -> " + after / 1024 + " kB");
		}
	}
}
