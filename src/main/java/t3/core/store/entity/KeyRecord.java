/*
 * Pairs the two byte arrays of one key row, as KeyStore2 writes and reads them; the getters return
 * the held arrays themselves, not copies.
 */
package t3.core.store.entity;

/**
 * The stored master key: the key wrapped (encrypted) with the runtime key, and the cipher key (IV).
 */
public class KeyRecord {
    private final byte[] wrappedKey;
    private final byte[] cipherKey;

    public KeyRecord(final byte[] wrappedKey, final byte[] cipherKey) {
        this.wrappedKey = wrappedKey;
        this.cipherKey = cipherKey;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    public byte[] getCipherKey() {
        return cipherKey;
    }
}
