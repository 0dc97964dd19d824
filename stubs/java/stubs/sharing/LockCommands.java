package stubs.sharing;

import java.util.List;
import java.util.Map;

/**
 * Part of the Team Sharing stand-in ({@link TeamSharingStandIn}): the read-only lock of an item
 * shared in a folder, set by PUT and removed by DELETE on the item's "lock", kept on the item as
 * "lockOwner".
 */
final class LockCommands {

    private LockCommands() {
    }

    /**
     * The item with its lock changed; 403 when the account may not change it (a read-only member
     * locks nothing; only the lock's owner or a folder admin removes it), 404 for an unknown item.
     */
    static Object lock(List<Map<String, Object>> items, String role, String account, String method, String itemId) {
        Map<String, Object> item = items.stream().filter(i -> itemId.equals(i.get("id"))).findFirst().orElse(null);
        if (item == null) {
            return 404;
        }
        Object owner = item.get("lockOwner");
        if (method.equals("PUT")) {
            if (role.equals("READONLY") || owner != null && !owner.equals(account)) {
                return 403;
            }
            item.put("lockOwner", account);
        } else {
            if (owner != null && !owner.equals(account) && !role.equals("ADMIN")) {
                return 403;
            }
            item.remove("lockOwner");
        }
        return item;
    }
}
