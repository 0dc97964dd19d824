package t3.cloud;

/**
 * A service that knows the signed-in account: the local account manager, or the online provider
 * when the Access Manager is on.
 */
public interface AccountService {
}
