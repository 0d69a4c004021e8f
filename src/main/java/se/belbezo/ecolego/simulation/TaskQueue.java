/*
 * Holds tasks in first-in, first-out order behind its own monitor, so producers and the
 * TaskService worker can share it.
 */
package se.belbezo.ecolego.simulation;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {

    private List<Task> queue = new ArrayList<Task>(10);
    
    public TaskQueue() {
        
    }

    /**
     * Blocks until a task is available; an interrupt is swallowed and the wait resumes.
     */
    public synchronized Task getNextTask() {
        while (queue.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return queue.remove(0);
    }
    
    public synchronized void clear() {
        queue.clear();
    }

    public synchronized boolean containsTask(Task task) {
        return queue.contains(task);
    }

    public synchronized void addTask(Task task) {
        queue.add(task);
        // Wakes one thread blocked in getNextTask.
        notify();
    }
    
    public synchronized int getNumberOfWaitingTasks() {
        return queue.size();
    }
}
