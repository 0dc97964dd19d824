/*
 * Holds one ShellCodec, made with the Session; every getCodec call returns that same instance.
 */
package eldanex.gui;

import t3.utils.ShellCodec;

/**
 * What the window's parts share while the program runs: the codec that writes values as text.
 */
public class Session {

    private final ShellCodec codec = new ShellCodec();

    public ShellCodec getCodec() {
        return codec;
    }
}
