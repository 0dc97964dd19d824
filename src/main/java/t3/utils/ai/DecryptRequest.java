package t3.utils.ai;

/**
 * What {@link CryptoEngine#decrypt} decrypts: the data, with the key and the IV to use.
 */
public class DecryptRequest extends CryptoRequest<DecryptRequest> {
}
