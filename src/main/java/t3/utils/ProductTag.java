/*
 * Names the two MongoDB shells a completion may be restricted to.
 */
package t3.utils;

/**
 * The MongoDB shells a completion can be limited to: the legacy "mongo" shell or "mongosh".
 */
public enum ProductTag {
    MONGO,
    MONGOSH
}
