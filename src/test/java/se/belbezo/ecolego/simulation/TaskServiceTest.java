/*
 * Checks that an exception thrown by one queued task does not stop the service from running the
 * task queued after it.
 */
package se.belbezo.ecolego.simulation;

import org.junit.Test;

public class TaskServiceTest {

	private volatile boolean ran;

	@Test(timeout = 10000)
	public void taskAfterFailingTaskStillRuns() {
		TaskService service = new TaskService();
		service.addTask(new Task("failing", null) {
			@Override
			public void execute() {
				throw new IllegalStateException("failed");
			}
		});
		service.addTask(new Task("next", null) {
			@Override
			public void execute() {
				ran = true;
			}
		});
		// The volatile flag is checked again after each wait, so the loop ends only once the
		// second task has run; if it never runs, the 10 second timeout fails the test.
		while (!ran) {
			service.waitUntilIdle();
		}
	}
}
