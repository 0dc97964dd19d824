package t3.utils.typescript;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import t3.utils.ScriptHostFunctions;

/**
 * Script host functions that read files from the
 * VirtualFileSystem, the file system or the bundled resources
 */
class LibFunctions implements ScriptHostFunctions {

    private final VirtualFileSystem virtualFileSystem;

    LibFunctions(final VirtualFileSystem virtualFileSystem) {
        this.virtualFileSystem = virtualFileSystem;
    }

    /**
     * Exposed to scripts; the JVM's user.dir property.
     */
    public Object currentWorkingDirectory() {
        return System.getProperty("user.dir");
    }

    /**
     * Reads the contents of a file;
     * lookup order: virtual files > file system paths > resources > null
     *
     * @param pathAndFileName The file name to read
     * @return contents of the file, or null if it does not exist
     */
    public Object readFileContents(String pathAndFileName) {
        // Virtual files win, so a session script shadows a disk file of the same name.
        if (virtualFileSystem.contains(pathAndFileName)) {
            return virtualFileSystem.read(pathAndFileName);
        }
        try {
            File candidateFile = new File(pathAndFileName);
            if (candidateFile.exists()) {
                String fileContents = FileUtils.readFileToString(candidateFile, StandardCharsets.UTF_8);
                // Disk contents are cached; later changes to the file are not seen while the entry
                // stays.
                virtualFileSystem.write(pathAndFileName, fileContents);
                return fileContents;
            }
            InputStream resource = TypeScriptEngine.class
                    .getResourceAsStream("/t3/utils/typescript/" + pathAndFileName);
            if (resource == null) {
                return null;
            }
            String fileContents = new String(resource.readAllBytes(), StandardCharsets.UTF_8);
            virtualFileSystem.write(pathAndFileName, fileContents);
            return fileContents;
        } catch (IOException e) {
            return null;
        }
    }
}
