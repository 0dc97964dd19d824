package t3.common.oidc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import t3.api.TokenExpiry;
import t3.utils.connman.ConnectionInfo;
import t3.utils.settings.auth.ContextItem;

/**
 * In-memory cache for OIDC token data associated with specific connections.
 */
public class OidcTokenCache {

    /**
     * The instance is created eagerly when the class loads and shared across the application.
     */
    private static OidcTokenCache INSTANCE = new OidcTokenCache();

    public static OidcTokenCache getInstance(){
        return INSTANCE;
    }

    /**
     * Keys are compared by ConnectionInfo equals/hashCode, and the map allows concurrent access.
     */
    private Map<ConnectionInfo, OidcTokens> cache = new ConcurrentHashMap<>();

    /**
     * Retrieves the cached {@link OidcTokens} for the given connection.
     *
     * @param connectionInfo the connection info key
     * @return the {@link OidcTokens} if found and valid; null otherwise
     */
    public OidcTokens get(ConnectionInfo connectionInfo){
        // When caching is disabled or the entry is expired, the entry is removed. Disabling
        // therefore clears entries lazily as they are read.
        if (ContextItem.getInstance().isEnabled() && isValid(connectionInfo)) {
            return cache.get(connectionInfo);
        } else{
            evict(connectionInfo);
            return null;
        }
    }

    /**
     * Stores or updates token data in the cache for a given connection.
     *
     * @param connectionInfo the connection info key
     * @param tokens         the token data to cache
     */
    public void put(ConnectionInfo connectionInfo, OidcTokens tokens){
        // Writes are ignored while caching is disabled.
        if (ContextItem.getInstance().isEnabled()) {
            cache.put(connectionInfo, tokens);
        }
    }

    /**
     * Removes the cached tokens for the given connection.
     *
     * @param connectionInfo the connection info key
     */
    public void evict(ConnectionInfo connectionInfo){
        cache.remove(connectionInfo);
    }

    /**
     * Checks whether tokens for the given connection are valid (present and not expired).
     *
     * @param connectionInfo the connection info key
     * @return true if the token exists and is not expired; false otherwise
     */
    public boolean isValid(ConnectionInfo connectionInfo){
        if (cache.containsKey(connectionInfo)) {
            TokenExpiry tokenExpiry = TokenExpiry.of(cache.get(connectionInfo));

            // Tokens with no derivable expiry count as invalid.
            return tokenExpiry != null && !TokenExpiry.isExpired(tokenExpiry);
        } else {
            return false;
        }
    }
}
