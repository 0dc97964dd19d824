/*
 * Collects client key files, a trust source, a protocol, an SNI host name and a plain socket
 * factory through chained setters, and build turns them into an SSLSocketFactory. The key files
 * are decrypted into an in-memory key store that feeds the key managers. The chosen certificate
 * provider feeds a ChainTrustManager; in accept-any mode an AcceptAllTrustManager is used instead.
 * Each trust setter overwrites the one before it, so the last call wins. Passwords stay in the
 * builder until wipePasswords, which must therefore come after build.
 */
package t3.utils.ssl;

import com.google.common.collect.Lists;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.ssl.certs.CertificateProvider;
import t3.utils.ssl.certs.CertificateProviderException;
import t3.utils.ssl.certs.CertificateProviders;

public class SslFactoryBuilder {

    /**
     * Passed unchanged to ChainTrustManager in build, and null unless setCallback is called.
     */
    private Consumer      callback;
    /**
     * The second element is null for unprotected files. If a file is added twice, it yields the
     * same aliases, so its later entries replace the earlier ones in the key store.
     */
    private List<Pair<String, char[]>> keyEntries;                                        // pairs of (keyFile, keyPassword)
    private String        protocol;
    /**
     * Only read in build, to decide whether a null provider is allowed; every trust setter also
     * sets certificateProvider, so the two stay paired.
     */
    private RootCaSource  trustMode;
    private CertificateProvider certificateProvider;
    private SNIHostName   sniHostName;
    private SocketFactory socketFactory;

    private SslFactoryBuilder() {

        callback = null;
        keyEntries = new ArrayList<>( 2 );
        // Passed to SSLContext.getInstance; an unknown name makes build fail with an
        // unsupported-algorithm error.
        protocol = "SSL";
        trustMode = RootCaSource.DEFAULT;
        // These defaults match useOsCertificates except for the mode, so both use the shared,
        // cached system certificates.
        certificateProvider = CertificateProviders.system;
        sniHostName = null;
        socketFactory = null;
    }

    public static SslFactoryBuilder create() {

        return new SslFactoryBuilder();
    }

    public SslFactoryBuilder setCallback( Consumer callback ) {

        this.callback = callback;
        return this;
    }


    public SslFactoryBuilder addKeyFile( String keyFilePem ) {

        keyEntries.add( new Pair<>( keyFilePem, null ) );
        return this;
    }

    public SslFactoryBuilder addProtectedKeyFile( String keyFilePem, char[] keyPassword ) {

        // The array is copied so the caller may wipe its own; wipePasswords later blanks only
        // these copies.
        keyEntries.add( new Pair<>( keyFilePem, keyPassword != null ? keyPassword.clone() : null ) );
        return this;
    }

    public SslFactoryBuilder setProtocol( String protocol ) {

        this.protocol = protocol;
        return this;
    }

    public SslFactoryBuilder acceptAnySelfSigned() {

        this.trustMode = RootCaSource.ACCEPT_ANY;
        // build reads a null provider as the signal to install AcceptAllTrustManager; any later
        // trust setter replaces it again.
        this.certificateProvider = null;
        return this;
    }

    public SslFactoryBuilder useOsCertificates() {

        this.trustMode = RootCaSource.FROM_OS;
        this.certificateProvider = CertificateProviders.system;
        return this;
    }

    public SslFactoryBuilder setSniHostName( String serverName ) {

        // A null or empty name clears any name set before, so build sends no SNI parameters.
        if( serverName != null && !serverName.isEmpty() ) {
            try {
                this.sniHostName = new SNIHostName( serverName );
            }
            catch( Exception e ) {
                // Wraps rejections from the SNIHostName constructor and keeps their original
                // message in the text.
                throw new IllegalArgumentException( "SNI host name '" + serverName + "' is malformed. (Details: \"" + e.getMessage() + "\")" );
            }
        }
        else {
            this.sniHostName = null;
        }
        return this;
    }

    public SslFactoryBuilder useFiles( String... paths ) {

        this.trustMode = RootCaSource.FROM_FILE;
        // The files are only opened during build, so a missing path surfaces there, not here.
        this.certificateProvider = CertificateProviders.fromFiles( paths );
        return this;
    }

    public SslFactoryBuilder useResources( String... resources ) {

        this.trustMode = RootCaSource.FROM_RESOURCE;
        this.certificateProvider = CertificateProviders.fromResources( resources );
        return this;
    }

    public SslFactoryBuilder setSocketFactory( SocketFactory socketFactory ) {

        this.socketFactory = socketFactory;
        return this;
    }

    /**
     * Overwrites the stored password arrays in place but keeps the entries in the list, so a build
     * after this decrypts with the wiped contents.
     */
    public void wipePasswords() {

        keyEntries.forEach( pair -> PasswordUtils.blankOut( pair.getSecond() ) );
    }

    /**
     * Each call builds a fresh SSLContext from the current settings. Every failure leaves as
     * CertificateLoadException, and most are logged before they are rethrown.
     */
    @SuppressFBWarnings(value = "HARD_CODE_PASSWORD", justification = "Empty password is used only for a temporary key store")
    public SSLSocketFactory build() throws CertificateLoadException {

        try {
            final KeyManager[] keyManagers;
            // Without key files no client certificate is offered, and an empty key manager array
            // is passed instead.
            if( !keyEntries.isEmpty() ) {
                final KeyStore key_store;
                try {
                    key_store = KeyStore.getInstance( "BKS" );
                    // A null stream creates an empty store; the empty password only protects this
                    // in-memory store.
                    key_store.load( null, "".toCharArray() );
                }
                catch( IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e ) {
                    throw new CertificateLoadException( "Error initializing SSL key store: " + e.getMessage(), e );
                }

                for( Iterator it = this.keyEntries.iterator(); it.hasNext(); ) {
                    final Pair pair = (Pair) it.next();
                    Pair<List<PrivateKey>, List<Certificate>> keyMaterial;
                    // One file may hold several private keys plus a certificate list, and the same
                    // chain is attached to every key from that file.
                    keyMaterial = PemFileUtils.loadClientCertificate( (String) pair.getFirst(), (char[]) pair.getSecond() );
                    if( keyMaterial.getFirst().size() < 1 ) {
                        Logger.warn( "NO private keys found" );
                        throw new CertificateLoadException( "No private keys found in " + keyMaterial );
                    }
                    final Certificate[] certs = keyMaterial.getSecond().toArray( new Certificate[keyMaterial.getSecond().size()] );
                    for( int i = 0; i < keyMaterial.getFirst().size(); i++ ) {
                        final PrivateKey key = (PrivateKey) keyMaterial.getFirst().get( i );
                        // The alias is the path plus an index: 'client.pem' with two keys gives
                        // 'client.pem0' and 'client.pem1'. The empty entry password must match the
                        // one given to kmf.init.
                        key_store.setKeyEntry( (String) pair.getFirst() + i, key, "".toCharArray(), certs );
                    }
                }

                final KeyManagerFactory kmf = KeyManagerFactory.getInstance( "SunX509" );
                kmf.init( key_store, "".toCharArray() );
                keyManagers = kmf.getKeyManagers();
            }
            else {
                keyManagers = new KeyManager[0];
            }

            final TrustManager[] trustManagers;
            // A null provider is only legal after acceptAnySelfSigned; in any other mode it is
            // treated as a configuration error.
            if( certificateProvider == null ) {
                if( this.trustMode != RootCaSource.ACCEPT_ANY ) {
                    Logger.error( "Certificate provider is null while factory is configured to NOT accept self-signed" );
                    throw new CertificateLoadException( "Configuration error: invalid certificate provider" );
                }
                trustManagers = new TrustManager[]{
                        new AcceptAllTrustManager()
                };
            }
            else {
                try {
                    final List<Certificate> certificates = certificateProvider.getCertificates();
                    // An empty list could validate no server chain, so build fails early here.
                    if( certificates.isEmpty() ) {
                        throw new CertificateLoadException( "No certificates found" );
                    }
                    trustManagers = new TrustManager[]{
                            new ChainTrustManager( certificates, callback )
                    };
                }
                catch( CertificateProviderException e ) {
                    Logger.error( e, "Error getting certificates" );
                    throw new CertificateLoadException( "Failed to get certificates: " + e.getMessage(), e );
                }
            }

            final SSLContext ctx = SSLContext.getInstance( this.protocol );
            // The key and trust managers are fixed into this context together with a new
            // SecureRandom.
            ctx.init( keyManagers, trustManagers, new SecureRandom() );
            final SSLSocketFactory sslSocketFactory = ctx.getSocketFactory();

            SSLParameters sslParameters = null;
            // sslParameters stays null when no SNI name is set.
            if( sniHostName != null ) {
                sslParameters = new SSLParameters();
                sslParameters.setServerNames( Lists.newArrayList( new SNIServerName[]{ sniHostName } ) );
            }

            // Hands over the builder itself, the plain socket factory (the JVM default if none was
            // set), the TLS factory and the optional parameters.
            return new SslParamsSocketFactory( this,
                                               socketFactory != null ? socketFactory : SocketFactory.getDefault(),
                                               sslSocketFactory,
                                               sslParameters );
        }
        catch( KeyManagementException | KeyStoreException | UnrecoverableKeyException e ) {
            Logger.error( e );
            throw new CertificateLoadException( "key management error: " + e.getMessage(), e );
        }
        catch( NoSuchAlgorithmException e ) {
            Logger.error( e );
            throw new CertificateLoadException( "unsupported algorithm: " + e.getMessage(), e );
        }
        catch( CertificateException e ) {

            throw new CertificateLoadException( e.getMessage(), e );
        }
        catch( CertificateLoadException e ) {
            Logger.error( e );
            throw e;
        }
    }
}
