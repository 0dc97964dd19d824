/*
 * A file-backed certificate source; toString gives the path, which appears in error messages.
 */
package t3.utils.ssl.certs;

import java.io.FileInputStream;
import java.io.InputStream;

class FileCertificateSource implements CertificateSource {
    final String path;

    FileCertificateSource( String path ) {
        this.path = path;
    }

    @Override
    public InputStream openStream() throws Exception {
        return new FileInputStream( path );
    }

    @Override
    public String toString() {
        return path;
    }
}
