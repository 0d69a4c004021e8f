/*
 * Callbacks for a task being added, started, completed and removed.
 */
package se.belbezo.ecolego.simulation;

public interface ITaskListener {
    public void taskAdded(Task task);

    public void taskStarted(Task task);

    public void taskCompleted(Task task);

    public void taskRemoved(Task task);
}
