/*
 * Base for fluent requests: each setter returns the concrete subclass through self(), so new
 * EncryptRequest().data(d).iv(iv).key(k) stays an EncryptRequest.
 */
package t3.utils.ai;

/**
 * What {@link CryptoEngine} works on: the data, with the key and the IV to use.
 *
 * @param <R> the request's own type, which the setters hand back
 */
public abstract class CryptoRequest<R extends CryptoRequest<R>> {
    private byte[] data;
    private byte[] iv;
    private byte[] key;

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R data(final byte[] data) {
        // Arrays are kept by reference, not copied, so clearing the caller's array afterwards also
        // clears it here.
        this.data = data;
        return self();
    }

    public R iv(final byte[] iv) {
        this.iv = iv;
        return self();
    }

    public R key(final byte[] key) {
        this.key = key;
        return self();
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
