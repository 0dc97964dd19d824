package t3.utils.ai;

/**
 * What {@link CryptoEngine#encrypt} encrypts: the data, with the key and the IV to use.
 */
public class EncryptRequest {
    private byte[] data;
    private byte[] iv;
    private byte[] key;

    public EncryptRequest data(final byte[] data) {
        this.data = data;
        return this;
    }

    public EncryptRequest iv(final byte[] iv) {
        this.iv = iv;
        return this;
    }

    public EncryptRequest key(final byte[] key) {
        this.key = key;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKey() {
        return key;
    }
}
