/*
 * Reads a classpath resource as UTF-8 text, using the thread's context class loader and falling
 * back to this class's own loader when none is set.
 */
package t3.common.oidc.server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceReader {


    public static String readResource(String path) throws IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) classLoader = ResourceReader.class.getClassLoader();
        try (InputStream resource = classLoader.getResourceAsStream(path)) {
            // A missing resource becomes a FileNotFoundException naming the path.
            if (resource == null) throw new FileNotFoundException(path);
            return new String(resource.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
