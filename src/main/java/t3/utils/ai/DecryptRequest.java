package t3.utils.ai;

/**
 * What {@link CryptoEngine#decrypt} decrypts: the data, with the key and the IV to use.
 */
public class DecryptRequest {
    private byte[] data;
    private byte[] iv;
    private byte[] key;

    public DecryptRequest data(final byte[] data) {
        this.data = data;
        return this;
    }

    public DecryptRequest iv(final byte[] iv) {
        this.iv = iv;
        return this;
    }

    public DecryptRequest key(final byte[] key) {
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
