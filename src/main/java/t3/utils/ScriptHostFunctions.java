package t3.utils;

/**
 * Marks a Java object whose public methods scripts call: functions handed to a script engine.
 */
public interface ScriptHostFunctions {
}
