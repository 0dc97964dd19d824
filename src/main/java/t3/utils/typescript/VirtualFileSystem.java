package t3.utils.typescript;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * File contents kept in memory by name in a WeakHashMap, so an entry can be dropped once its key
 * is no longer referenced.
 */
class VirtualFileSystem {
    private final Map files;

    public VirtualFileSystem() {
        files = new WeakHashMap<>();
    }

    public boolean contains(String nomen) {
        return files.containsKey(nomen);
    }

    public String read(String nomen) {
        return (String) files.get(nomen);
    }

    public void write(String nomen, String contents) {
        files.put(nomen, contents);
    }

    public void delete(String nomen) {
        files.remove(nomen);
    }
}
