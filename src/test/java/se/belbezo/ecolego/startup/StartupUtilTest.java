package se.belbezo.ecolego.startup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupUtilTest {

	@Test(timeout = 30000)
	public void readsOutputLargerThanThePipeBuffer() throws Exception {
		// 100000 lines of "x", more than a pipe holds before the command has to wait for a reader
		String text = StartupUtil.readExecText(new String[] { "sh", "-c", "yes x | head -n 100000" });
		assertEquals(200000, text.length());
	}
}
