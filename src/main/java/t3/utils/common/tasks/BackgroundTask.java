/*
 * One unit of work for TaskRunner; execute runs on a pool thread or on the executor given.
 */
package t3.utils.common.tasks;

/**
 * Work run off the display thread by {@link TaskRunner}. It reports its outcome through the
 * callback it was given; anything it throws goes to the callback handed to the runner.
 */
public abstract class BackgroundTask {

    public abstract void execute();
}
