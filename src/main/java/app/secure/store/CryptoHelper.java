package app.secure.store;

import org.apache.commons.codec.digest.HmacUtils;
import org.pmw.tinylog.Logger;

import t3.core.store.db.pool.ConnectionFactory;
import t3.core.store.dao.KeyStore2;
import t3.core.store.entity.KeyRecord;
import t3.core.store.session.SessionRunner;
import t3.utils.ai.CryptoEngine;
import t3.utils.ai.DecryptRequest;
import t3.utils.ai.EncryptRequest;

/**
 * Wrapper methods to provide som ease of use for some crypto processes. The master key is loaded on
 * construction and used for all operations.
 */
public class CryptoHelper {

    private static final String database = "c";

    public static final String databaseFile = database + ".db";
    private final byte [] macKey, cipherKey;

    public CryptoHelper() throws CryptoException {
        // load the crypto keys
        var keys = loadKeys();
        macKey = keys [0];
        cipherKey = keys [1];
    }

    public byte [] encrypt(final byte [] data) {
        final var issuerEncryptRequestRequest = new EncryptRequest()
                .data(data)
                .iv(cipherKey)
                .key(macKey);

        // encrypt data
        return CryptoEngine.getInstance().encrypt(issuerEncryptRequestRequest);
    }

    public byte[] encryptChars(final char[] data) {
        return CryptoEngine.getInstance().encryptChars(data,
                cipherKey, macKey);
    }

    public byte [] decrypt(final byte[] encrypted) throws CryptoException {
        try {
            final var issuerDecryptRequestRequest = new DecryptRequest()
                    .data(encrypted)
                    .iv(cipherKey)
                    .key(macKey);

            return CryptoEngine.getInstance().decrypt(issuerDecryptRequestRequest);
        } catch ( Exception ex ) {
            throw new CryptoException(ex);
        }
    }

    /**
     * Decrypt the payload and return as a String.
     *
     * @param encrypted the encrypted data
     * @return the decrypted data
     */
    public String decryptToString(final byte [] encrypted ) throws CryptoException {
        try {
            final var issuerDecryptRequestRequest = new DecryptRequest()
                    .data(encrypted)
                    .iv(cipherKey)
                    .key(macKey);
            final var res = CryptoEngine.getInstance().decrypt(issuerDecryptRequestRequest);
            final var result = CryptoEngine.getInstance().toChars(res);
            // return the decrypted String
            return new String(result);
        } catch (Exception ex) {
            throw new CryptoException(ex);
        }
    }

    /**
     * Hmac helper for typical use cases
     *
     * @return The messageHmac
     */
    public String hmacHex2(final String data) {
        return new HmacUtils("HmacMD5", macKey).hmacHex(data);
    }

    /**
     * Load the Mac and Cipher Keys from database .
     */
    private byte [][] loadKeys() throws CryptoException {
        try {
            SessionRunner session = new SessionRunner(ConnectionFactory.open(database));
            KeyStore2 keyStore = new KeyStore2(session);

            session.run(keyStore::createTable);

            final var keyRecord = session.call(keyStore::findKey);
            if (keyRecord.isPresent()) {
                final var rec = keyRecord.get();
                final var encryptedKey = rec.getWrappedKey();
                final var iv = rec.getCipherKey();

                final var runtimeKeyDecryptRequest = new DecryptRequest()
                        .data(encryptedKey)
                        .iv(iv)
                        .key(CryptoEngine.getInstance().getRuntimeKey()); // key was encrypted with the runtime key

                final byte[] rawKey = CryptoEngine.getInstance().decrypt(runtimeKeyDecryptRequest);
                return new byte[][]{rawKey, iv};
            } else {
                // no key stored yet. Generate and save the keys, under a new random runtime key
                final CryptoEngine cryptoEngine = CryptoEngine.createNext();
                cryptoEngine.install();
                final byte[] macKey = cryptoEngine.generateMacKey();
                final byte[] cipherKey = cryptoEngine.generateCipherKey();

                // Encrypted keys will be saved to the database
                final var encryptRequest = new EncryptRequest()
                        .data(macKey)
                        .iv(cipherKey)
                        .key(cryptoEngine.getRuntimeKey()); // encrypted with the runtime key
                final var encryptedKey = cryptoEngine.encrypt(encryptRequest);
                session.run(() -> {
                    keyStore.insert(new KeyRecord(encryptedKey, cipherKey));
                });

                return new byte[][]{macKey, cipherKey};
            }
        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }
    }

    /**
     * Rotate the database encryption key
     */
    public static void rotateKeys(CryptoEngine currentEngine, CryptoEngine nextEngine) throws CryptoException {
        try {
            SessionRunner session = new SessionRunner(ConnectionFactory.open(database));
            KeyStore2 keyStore = new KeyStore2(session);

            // Nothing to rotate when the key table does not exist
            boolean containsKey = session.call(keyStore::listTables).contains("ektn");
            if (!containsKey) return;

            final var keyRecord = session.call(keyStore::findKey);

            if (keyRecord.isEmpty()) {
                throw new RuntimeException("No encryption key was found");
            }

            final var rec = keyRecord.get();
            final var encryptedKey = rec.getWrappedKey();
            final var iv = rec.getCipherKey();

            final var runtimeKeyDecryptRequest = new DecryptRequest()
                    .data(encryptedKey)
                    .iv(iv)
                    .key(currentEngine.getRuntimeKey()); // key was encrypted with the current key
            final byte[] rawKey = currentEngine.decrypt(runtimeKeyDecryptRequest);

            // Encrypt key with next engine runtime
            final var nextEngineEncryptRequest = new EncryptRequest()
                    .data(rawKey)
                    .iv(iv)
                    .key(nextEngine.getRuntimeKey()); // key will be encrypted with next key
            final var nextEncryptedKey = nextEngine.encrypt(nextEngineEncryptRequest);

            session.run(() -> {
                keyStore.deleteKeys();
                keyStore.insert(new KeyRecord(nextEncryptedKey, iv));
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }
    }
}
