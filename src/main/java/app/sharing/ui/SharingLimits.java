package app.sharing.ui;

/**
 * Two int constants that Java makes public, static and final as interface fields.
 */
public interface SharingLimits {
    int MAX_ITEMS = 10;
    int MAX_ATTEMPTS = 3;
}
