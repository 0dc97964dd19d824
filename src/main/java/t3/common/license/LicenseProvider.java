/*
 * Declares the lifecycle of a licence source: start and stop bracket its use, and refresh updates
 * it on demand.
 */
package t3.common.license;

/**
 * A source of licences that keeps them fresh: started at program start, stopped at exit.
 */
public interface LicenseProvider {

    void start();

    void stop();

    void refresh();

    /** Refreshes, waiting at most timeout milliseconds (zero or less: the source's default). */
    void refresh(int timeout);
}
