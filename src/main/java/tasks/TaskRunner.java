package tasks;

/** Runs tasks and returns their results. */
public interface TaskRunner {

  /** Run the given task and return the result. */
  <T> T run(Task<T> task);

  /**
   * Work handed to run. Its type T is also the type that run returns.
   */
  interface Task<T> {
    T execute();
  }
}
