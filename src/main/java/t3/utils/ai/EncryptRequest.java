package t3.utils.ai;

/**
 * What {@link CryptoEngine#encrypt} encrypts: the data, with the key and the IV to use.
 */
public class EncryptRequest extends CryptoRequest<EncryptRequest> {
}
