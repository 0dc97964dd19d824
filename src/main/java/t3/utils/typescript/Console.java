package t3.utils.typescript;

import t3.utils.ScriptHostFunctions;

/**
 * Script host function that prints console output of the scripts
 */
class Console implements ScriptHostFunctions {

    /**
     * Prints each script console.log line to standard output with a CONSOLE: prefix.
     */
    public void log(String s) {
        System.out.println("CONSOLE: " + s);
    }
}
