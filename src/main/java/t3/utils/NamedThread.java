/*
 * Thread subclass whose constructor passes only the task and its name through.
 */
package t3.utils;

/**
 * A thread that carries a name, so it can be told apart in logs and thread dumps.
 */
public class NamedThread extends Thread {

    public NamedThread(Runnable target, String name) {
        super(target, name);
    }
}
