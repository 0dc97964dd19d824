package t3.utils.ai;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import t3.utils.AppDataPaths;

/**
 * Authenticated encryption: AES-256-CBC, then an HMAC-SHA256 tag over IV and ciphertext (encrypt-then-MAC).
 * The AES and HMAC keys are derived from the request key; the IV is the 16-byte one the caller gives, so
 * the same data, key and IV always give the same result (the store looks values up by it). The runtime
 * key, which wraps the stored master key, is a random one installed in the user's data folder
 * ("runtime.key") when the master key is made; a store made without it keeps the one derived from the
 * user and the operating system until its key is rotated.
 */
public final class CryptoEngine {
    private static final int TAG_LENGTH = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String KEY_FILE = "runtime.key";

    private static CryptoEngine instance;
    private static String instanceHome;

    private final byte[] runtimeKey;

    private CryptoEngine(final byte[] runtimeKey) {
        this.runtimeKey = runtimeKey;
    }

    /** The engine of the current user's data folder. */
    public static synchronized CryptoEngine getInstance() {
        final var home = System.getProperty("user.home");
        if (instance == null || !home.equals(instanceHome)) {
            instance = new CryptoEngine(readRuntimeKey());
            instanceHome = home;
        }
        return instance;
    }

    /** The installed runtime key, or else the one derived from the user and the operating system. */
    private static byte[] readRuntimeKey() {
        final var file = AppDataPaths.resolve(KEY_FILE);
        try {
            if (Files.isRegularFile(file)) {
                return Base64.getDecoder().decode(Files.readString(file).trim());
            }
            return MessageDigest.getInstance("SHA-256").digest(
                    ("eldanex-runtime:" + System.getProperty("user.name") + ":" + System.getProperty("os.name"))
                            .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new engine with a random runtime key; {@link #getInstance} gives it once it is installed. */
    public static CryptoEngine createNext() {
        return new CryptoEngine(random(32));
    }

    /** Keeps this engine's runtime key in the user's data folder and makes it the instance. */
    public void install() throws IOException {
        final Path file = AppDataPaths.resolve(KEY_FILE);
        Files.writeString(file, Base64.getEncoder().encodeToString(runtimeKey));
        try {
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            // not a POSIX file system: the file keeps the folder's permissions
        }
        synchronized (CryptoEngine.class) {
            instance = this;
            instanceHome = System.getProperty("user.home");
        }
    }

    /** The key that wraps the stored master key. */
    public byte[] getRuntimeKey() {
        return runtimeKey.clone();
    }

    /** A new random 256-bit key. */
    public byte[] generateMacKey() {
        return random(32);
    }

    /** A new random 128-bit cipher key, used as the IV. */
    public byte[] generateCipherKey() {
        return random(16);
    }

    /** Encrypt the request's data: ciphertext followed by its 32-byte tag. */
    public byte[] encrypt(final EncryptRequest request) {
        try {
            final var cipher = cipher(Cipher.ENCRYPT_MODE, request.getKey(), request.getIv());
            final var body = cipher.doFinal(request.getData());
            final var tag = tag(request.getKey(), request.getIv(), body);
            final var out = Arrays.copyOf(body, body.length + TAG_LENGTH);
            System.arraycopy(tag, 0, out, body.length, TAG_LENGTH);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypt the characters as UTF-8. */
    public byte[] encryptChars(final char[] data, final byte[] iv, final byte[] key) {
        final var buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        final var bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        try {
            return encrypt(new EncryptRequest().data(bytes).iv(iv).key(key));
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /**
     * Decrypt what {@link #encrypt} made with the same key and IV.
     *
     * @throws GeneralSecurityException when the tag does not match (wrong key or altered data)
     */
    public byte[] decrypt(final DecryptRequest request) throws GeneralSecurityException {
        final var data = request.getData();
        if (data.length < TAG_LENGTH) {
            throw new AEADBadTagException("Encrypted data too short");
        }
        final var body = Arrays.copyOf(data, data.length - TAG_LENGTH);
        final var tag = Arrays.copyOfRange(data, body.length, data.length);
        if (!MessageDigest.isEqual(tag, tag(request.getKey(), request.getIv(), body))) {
            throw new AEADBadTagException("Encrypted data failed authentication");
        }
        return cipher(Cipher.DECRYPT_MODE, request.getKey(), request.getIv()).doFinal(body);
    }

    /** Decode UTF-8 bytes to characters. */
    public char[] toChars(final byte[] data) {
        final var buffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data));
        final var chars = new char[buffer.remaining()];
        buffer.get(chars);
        return chars;
    }

    private static Cipher cipher(final int mode, final byte[] key, final byte[] iv) throws GeneralSecurityException {
        final var cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(subKey(key, "enc"), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] tag(final byte[] key, final byte[] iv, final byte[] body) throws GeneralSecurityException {
        final var mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(subKey(key, "mac"), "HmacSHA256"));
        mac.update(iv);
        return mac.doFinal(body);
    }

    private static byte[] subKey(final byte[] key, final String label) throws GeneralSecurityException {
        final var mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(label.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] random(final int length) {
        final var bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
