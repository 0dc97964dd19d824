/*
 * A certificate source that reads a class-path resource through Guava; toString gives the resource
 * name, which appears in error messages.
 */
package t3.utils.ssl.certs;

import com.google.common.io.Resources;

import java.io.InputStream;

class ResourceCertificateSource implements CertificateSource {
    final String resourceName;

    ResourceCertificateSource( String resourceName ) {
        this.resourceName = resourceName;
    }

    @Override
    public InputStream openStream() throws Exception {
        // Resources.getResource throws IllegalArgumentException when the name is not found, and
        // the composite provider records that as a failed source.
        return Resources.asByteSource( Resources.getResource( resourceName ) ).openStream();
    }

    @Override
    public String toString() {
        return resourceName;
    }
}
