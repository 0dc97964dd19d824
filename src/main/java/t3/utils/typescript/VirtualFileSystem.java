package t3.utils.typescript;

import java.util.HashMap;
import java.util.Map;

/**
 * File contents kept in memory by name, until the file is deleted.
 */
class VirtualFileSystem {
    private final Map files;

    public VirtualFileSystem() {
        files = new HashMap<>();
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
