/*
 * handles starts a Conversation per connection on saslStart, prove checks the client-final proof
 * against the password the lookup function gives, and the conversation is dropped when the sign-in
 * ends or any step fails.
 */
package stubs.mongo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * STAND-IN part of {@link MongoStandIn}: the server's side of a SCRAM-SHA-1 or SCRAM-SHA-256
 * sign-in (saslStart/saslContinue, RFC 5802), the default authentication of a driver given a user
 * name and password, which mongo-java-server lacks. The user is looked up in the database signed in
 * to, with the password createUser gave it; the client's proof is checked against that password
 * (salted afresh for each sign-in) and a wrong one or an unknown user is refused with
 * AuthenticationFailed; the server proves itself with its signature. SCRAM-SHA-256 passwords are
 * normalized with NFKC only, not the whole SASLprep. Signing in grants nothing: the stand-in checks
 * no rights.
 */
final class ScramSaslCommands {

    private static final String GS2_HEADER = "n,,";

    /** What a sign-in holds between its steps. */
    private static final class Conversation {
        boolean sha1;
        String database;
        String user;
        String nonce;
        byte[] salt;
        String authMessageStart;
        boolean skipEmptyExchange;
        boolean proved;

        String hash() {
            return sha1 ? "SHA-1" : "SHA-256";
        }

        String hmac() {
            return sha1 ? "HmacSHA1" : "HmacSHA256";
        }

        /** MongoDB's default iteration counts. */
        int iterations() {
            return sha1 ? 10000 : 15000;
        }
    }

    /** (database, user) to the user's password, null for an unknown user. */
    private final BiFunction<String, String, String> passwords;
    /** The sign-in under way on each connection. */
    private final Map<Channel, Conversation> conversations = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    ScramSaslCommands(BiFunction<String, String, String> passwords) {
        this.passwords = passwords;
    }

    /**
     * Whether the command is a step of a SCRAM sign-in: its start, or the next step of one under way.
     * A saslStart ends the sign-in under way on its connection.
     */
    boolean handles(Channel channel, String command, Document query) {
        if (command.equals("saslStart")) {
            conversations.remove(channel);
            return String.valueOf(query.get("mechanism")).startsWith("SCRAM-SHA-");
        }
        return conversations.containsKey(channel);
    }

    /** The answer to a saslStart or saslContinue of a SCRAM mechanism. */
    Document handle(Channel channel, String database, String command, Document query) {
        String payload = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
        try {
            if (command.equals("saslStart")) {
                return start(channel, database, query, payload);
            }
            Conversation conversation = conversations.get(channel);
            if (!conversation.proved) {
                Document answer = prove(conversation, payload);
                if (conversation.skipEmptyExchange) {
                    conversations.remove(channel);
                }
                return answer;
            }
            conversations.remove(channel);
            return reply(true, "");
        } catch (GeneralSecurityException | RuntimeException e) {
            conversations.remove(channel);
            throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
        }
    }

    /** The server-first message: the nonce, the salt and the iteration count. */
    private Document start(Channel channel, String database, Document query, String payload) {
        if (!payload.startsWith(GS2_HEADER)) {
            throw new IllegalArgumentException("channel binding is not supported");
        }
        Map<String, String> first = attributes(payload.substring(GS2_HEADER.length()));
        Conversation conversation = new Conversation();
        // Any mechanism handles accepted other than SCRAM-SHA-1, such as SCRAM-SHA-512, is run as
        // SCRAM-SHA-256 here, whereas MongoDB refuses mechanisms other than these two.
        conversation.sha1 = query.get("mechanism").equals("SCRAM-SHA-1");
        conversation.database = database;
        conversation.user = first.get("n").replace("=2C", ",").replace("=3D", "=");
        conversation.salt = new byte[16];
        // MongoDB keeps one salt per user from its creation; a new one each saslStart means two
        // sign-ins never share a salt.
        random.nextBytes(conversation.salt);
        byte[] serverNonce = new byte[18];
        random.nextBytes(serverNonce);
        conversation.nonce = first.get("r") + Base64.getEncoder().encodeToString(serverNonce);
        String serverFirst = "r=" + conversation.nonce + ",s=" + Base64.getEncoder().encodeToString(conversation.salt)
                + ",i=" + conversation.iterations();
        conversation.authMessageStart = payload.substring(GS2_HEADER.length()) + "," + serverFirst;
        Object options = query.get("options");
        conversation.skipEmptyExchange = options instanceof Document && Utils.isTrue(((Document) options).get("skipEmptyExchange"));
        conversations.put(channel, conversation);
        return reply(false, serverFirst);
    }

    /**
     * Checks the client-final message's proof against the user's password and answers with the
     * server's signature.
     */
    private Document prove(Conversation conversation, String payload) throws GeneralSecurityException {
        Map<String, String> last = attributes(payload);
        String withoutProof = payload.substring(0, payload.lastIndexOf(",p="));
        // The user's mechanisms are not consulted, so either mechanism works for any user with a
        // password, whereas MongoDB refuses a mechanism the user has no credentials for.
        String password = passwords.apply(conversation.database, conversation.user);
        if (password == null || !conversation.nonce.equals(last.get("r"))
                || !Base64.getEncoder().encodeToString(GS2_HEADER.getBytes(StandardCharsets.UTF_8)).equals(last.get("c"))) {
            throw new IllegalArgumentException("unknown user or wrong conversation");
        }
        String authMessage = conversation.authMessageStart + "," + withoutProof;
        byte[] salted = saltedPassword(conversation, password);
        byte[] storedKey = MessageDigest.getInstance(conversation.hash()).digest(hmac(conversation, salted, "Client Key"));
        byte[] clientKey = Base64.getDecoder().decode(last.get("p"));
        byte[] signature = hmac(conversation, storedKey, authMessage);
        for (int i = 0; i < clientKey.length && i < signature.length; i++) {
            clientKey[i] ^= signature[i];
        }
        if (!MessageDigest.isEqual(storedKey, MessageDigest.getInstance(conversation.hash()).digest(clientKey))) {
            throw new IllegalArgumentException("wrong password");
        }
        conversation.proved = true;
        String serverFinal = "v=" + Base64.getEncoder()
                .encodeToString(hmac(conversation, hmac(conversation, salted, "Server Key"), authMessage));
        return reply(conversation.skipEmptyExchange, serverFinal);
    }

    /**
     * The salted password: SCRAM-SHA-1 salts the hex MD5 of "user:mongo:password" (as MongoDB does),
     * SCRAM-SHA-256 the password itself.
     */
    private static byte[] saltedPassword(Conversation conversation, String password) throws GeneralSecurityException {
        String secret = conversation.sha1
                ? HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
                        .digest((conversation.user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)))
                : Normalizer.normalize(password, Normalizer.Form.NFKC);
        PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), conversation.salt, conversation.iterations(),
                conversation.sha1 ? 160 : 256);
        return SecretKeyFactory.getInstance("PBKDF2With" + conversation.hmac()).generateSecret(spec).getEncoded();
    }

    private static byte[] hmac(Conversation conversation, byte[] key, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(conversation.hmac());
        mac.init(new SecretKeySpec(key, conversation.hmac()));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The "k=value" attributes of a SCRAM message, by key. */
    private static Map<String, String> attributes(String message) {
        Map<String, String> attributes = new HashMap<>();
        for (String attribute : message.split(",")) {
            String[] parts = attribute.split("=", 2);
            attributes.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        return attributes;
    }

    private static Document reply(boolean done, String payload) {
        return new Document("conversationId", 1).append("done", done)
                .append("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8))).append("ok", 1.0);
    }
}
