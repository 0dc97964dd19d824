package t3.app;

/**
 * The part of the window that asked for an analysis; the job keeps it with the analysis it runs.
 */
public interface AnalysisDelegate {
}
