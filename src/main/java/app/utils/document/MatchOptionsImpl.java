/*
 * Mutable match settings whose setters return this so calls can be chained. Unlike the interface
 * default, array detection starts as EXACT here.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class MatchOptionsImpl implements MatchOptions {

    /**
     * These are the defaults of every instance made by create().
     */
    private ArrayDetectionMode arrayMode = ArrayDetectionMode.EXACT;
    private boolean subDocuments = true;


    public ArrayDetectionMode getArrayMode() {
        return arrayMode;
    }

    public boolean isSubDocuments() {
        return subDocuments;
    }

    public MatchOptionsImpl setArrayMode(ArrayDetectionMode arrayMode) {
        this.arrayMode = arrayMode;
        return this;
    }

    public MatchOptionsImpl setSubDocuments(boolean subDocuments) {
        this.subDocuments = subDocuments;
        return this;
    }

    public static MatchOptionsImpl create() {
        return new MatchOptionsImpl();
    }

    public String toString() {
        return String.format("(Array:%s) (Subs:%s)", getArrayMode(), isSubDocuments());

    }

    /**
     * Builds one instance per pair of array mode and sub-document flag, with true before false,
     * giving twice as many entries as there are modes.
     */
    static List allCombinations() {
        List list = new ArrayList();
        for (ArrayDetectionMode aArrayMode : ArrayDetectionMode.values()) {
            boolean[] bools = new boolean[]{true, false};
            for (boolean aSubDocuments : bools) {
                list.add(MatchOptionsImpl.create().setArrayMode(aArrayMode).setSubDocuments(aSubDocuments));
            }
        }
        return list;
    }
}
