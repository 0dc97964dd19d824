/*
 * One stateless method answers both steps: without a jwt it names the provider, with one it ends
 * the sign-in or throws AuthenticationFailed.
 */
package stubs.mongo;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;

import org.bson.RawBsonDocument;

import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * STAND-IN part of {@link MongoStandIn}: the server's side of a MONGODB-OIDC sign-in
 * (saslStart/saslContinue), which mongo-java-server lacks. Asked without a token, it names the
 * identity provider to sign in at: the issuer and client id of the system properties
 * "mongo.standin.oidc.issuer" (default the identity-provider stand-in's http://127.0.0.1:9090) and
 * "mongo.standin.oidc.clientId" (default "eldanex"). Handed a token, it takes it when it is a JWT
 * that has not expired; it does not check the token's signature.
 */
final class OidcSaslCommands {

    private OidcSaslCommands() {
    }

    /** The answer to a saslStart or saslContinue of the MONGODB-OIDC mechanism. */
    static Document handle(Document query) {
        RawBsonDocument payload = new RawBsonDocument(((BinData) query.get("payload")).getData());
        Document reply = new Document("conversationId", 1);
        if (!payload.containsKey("jwt")) {
            org.bson.Document provider = new org.bson.Document("issuer",
                    System.getProperty("mongo.standin.oidc.issuer", "http://127.0.0.1:9090"))
                    .append("clientId", System.getProperty("mongo.standin.oidc.clientId", "eldanex"));
            RawBsonDocument answer = RawBsonDocument.parse(provider.toJson());
            byte[] bytes = Arrays.copyOf(answer.getByteBuffer().array(), answer.getByteBuffer().remaining());
            return reply.append("done", false).append("payload", new BinData(bytes)).append("ok", 1.0);
        }
        String[] parts = payload.getString("jwt").getValue().split("\\.");
        if (parts.length != 3) {
            throw new MongoServerError(18, "AuthenticationFailed", "the token is not a JWT");
        }
        org.bson.Document claims = org.bson.Document.parse(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        Number expiry = claims.get("exp", Number.class);
        // Only exp is checked; MongoDB also matches the token's issuer and audience to its
        // provider.
        if (expiry == null || expiry.longValue() <= Instant.now().getEpochSecond()) {
            throw new MongoServerError(18, "AuthenticationFailed", "the token has expired");
        }
        return reply.append("done", true).append("payload", new BinData(new byte[0])).append("ok", 1.0);
    }
}
