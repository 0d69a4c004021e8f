/*
 * Runs queued tasks one at a time on a single background thread started by the first addTask.
 * Producers add tasks under lock; the TaskConsumer takes them in FIFO order, records the current
 * task, runs setUp and done on the Swing event thread and execute on itself, then clears the
 * current task. Listeners hear added, removed, started and completed events later on the event
 * thread. isIdle and waitUntilIdle read the queue and current task under the same lock, and
 * setCurrentTask wakes the waiters.
 */
package se.belbezo.ecolego.simulation;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class TaskService {
    
    private final Object lock = new Object();
    private final TaskQueue queue = new TaskQueue();
    private Task currentTask;
    private final List<ITaskListener> taskListeners = new ArrayList<ITaskListener>();
    
    /**
     * Null until the first addTask; once started it loops forever, so at most one consumer exists.
     */
    private TaskConsumer taskConsumer;
    
    public TaskService() {
    
    }

    /**
     * A task equal to one already queued or to the running one is ignored and fires no event; the
     * worker is still started on first use, at minimum priority.
     */
    public void addTask(Task task) {
        synchronized (lock) {
            if (!queue.containsTask(task)) {
                if (!task.equals(currentTask)) {
                    queue.addTask(task);
                    fireTaskAdded(task);
                }
            }
            
            if (taskConsumer == null) {
                taskConsumer = new TaskConsumer();
                taskConsumer.setPriority(Thread.MIN_PRIORITY);
                taskConsumer.start();
            }
        }
    }
    
    private void setCurrentTask(Task task) {
        synchronized (lock) {
            currentTask = task;
            // Wakes every thread blocked in waitUntilIdle so each can re-check isIdle.
            lock.notifyAll();
        }
    }

    public Task getCurrentTask() {
        synchronized (lock) {
            return currentTask;
        }
    }
    
    /**
     * Each queued task is discarded with a removed event; the running task only gets its abort
     * call, and how it stops depends on the task.
     */
    public void abort() {
        synchronized (lock) {
            clearQueue();
            if (currentTask != null) {
                currentTask.abort();
            }
        }
    }

    private void clearQueue() {
        synchronized (lock) {
            while (queue.getNumberOfWaitingTasks() > 0) {
                final Task discard = queue.getNextTask();
                fireTaskRemoved(discard);
            }
        }
    }

    /**
     * Idle needs both no waiting task and no task in progress.
     */
    public boolean isIdle() {
        boolean idle;
        synchronized (lock) {
            idle = queue.getNumberOfWaitingTasks() == 0 && getCurrentTask() == null;
        }
        return idle;
    }
    
    public void waitUntilIdle() {
        synchronized (lock) {
            try {
                while (!isIdle()) {
                    // wait releases lock so the consumer can call setCurrentTask, whose notifyAll
                    // brings this loop back to check again.
                    lock.wait();
                }
            } catch (InterruptedException ie) {
                // An interrupt ends the wait early; it is printed and the interrupt status is kept.
                ie.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }
    
    /**
     * Takes one task at a time; no new task starts until the previous one's finally block has run.
     */
    public class TaskConsumer extends Thread {

        @Override
        public void run() {
            while (true) {
                final Task task = queue.getNextTask();
                // The removed event marks the task leaving the queue, before it is reported as
                // started.
                fireTaskRemoved(task);
                setCurrentTask(task);
                
                fireTaskStarted(task);
                
                try {

                    // Each phase is skipped once the task's aborted flag is set, so an abort
                    // between phases stops the remaining ones.
                    if (!task.isAborted()) {
                        // invokeAndWait blocks this thread until setUp finishes on the event
                        // thread; an exception there arrives as InvocationTargetException and
                        // skips execute and done.
                        EventQueue.invokeAndWait(new Runnable() {
                        
                            public void run() {
                                try {
                                    task.setUp();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }

                    if (!task.isAborted()) {
                        // execute runs at normal priority on this thread, off the event thread; a
                        // failure is wrapped, caught below and printed, and done is skipped.
                        setPriority(Thread.NORM_PRIORITY);
                        try {
                            task.execute();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    
                    if (!task.isAborted()) {
                        EventQueue.invokeAndWait(new Runnable() {
                            
                            public void run() {
                                try {
                                    task.done();
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a failure: priority drops back, the current task is cleared
                    // so waiters wake, and completed fires for every dequeued task.
                    setPriority(Thread.MIN_PRIORITY);
                    setCurrentTask(null);
                    fireTaskCompleted(task);
                    yield();
                }
            }
        }
    }
    
    public void addTaskListener(ITaskListener listener) {
        synchronized (lock) {
            taskListeners.add(listener);
        }
    }
    
    public void removeTaskListener(ITaskListener listener) {
        synchronized (lock) {
            taskListeners.remove(listener);
        }
    }
    
    private void fireTaskAdded(final Task task) {
        synchronized (lock) {
            // The listener array is copied under lock, so listeners added or removed afterwards
            // don't change this event's recipients; delivery happens later on the event thread.
            final ITaskListener[] listeners = taskListeners.toArray(new ITaskListener[taskListeners.size()]);
            EventQueue.invokeLater(new Runnable() {
                
                public void run() {
                    for (ITaskListener l : listeners) {
                        l.taskAdded(task);
                    }
                }
            });
        }
    }

    private void fireTaskRemoved(final Task task) {
        synchronized (lock) {
            final ITaskListener[] listeners = taskListeners.toArray(new ITaskListener[taskListeners.size()]);
            EventQueue.invokeLater(new Runnable() {
                
                public void run() {
                    for (ITaskListener l : listeners) {
                        l.taskRemoved(task);
                    }
                }
            });
        }
    }
    
    private void fireTaskStarted(final Task task) {
        synchronized (lock) {
            final ITaskListener[] listeners = taskListeners.toArray(new ITaskListener[taskListeners.size()]);
            EventQueue.invokeLater(new Runnable() {
                
                public void run() {
                    for (ITaskListener l : listeners) {
                        l.taskStarted(task);
                    }
                }
            });
        }
    }
    
    private void fireTaskCompleted(final Task task) {
        synchronized (lock) {
            final ITaskListener[] listeners = taskListeners.toArray(new ITaskListener[taskListeners.size()]);
            EventQueue.invokeLater(new Runnable() {
                
                public void run() {
                    for (ITaskListener l : listeners) {
                        l.taskCompleted(task);
                    }
                }
            });
        }
    }
}
