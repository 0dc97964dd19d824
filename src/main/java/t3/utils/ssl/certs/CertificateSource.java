/*
 * Opens a fresh stream of certificate text; the caller closes it.
 */
package t3.utils.ssl.certs;

import java.io.InputStream;

@FunctionalInterface
interface CertificateSource {

    InputStream openStream() throws Exception;
}
