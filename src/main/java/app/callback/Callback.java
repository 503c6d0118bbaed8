/*
 * Declares a Callback that takes a Task and returns an Object.
 */
package app.callback;

public interface Callback {
    public interface Task {
        public Object execute();
    }

    public Object run(Task task);
}
