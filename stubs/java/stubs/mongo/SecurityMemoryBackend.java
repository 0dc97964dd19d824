/*
 * handleCommand tries, in order, the statistics hook, stored-function writes, explain, then the
 * user, role and sign-in commands and the namespace commands, passing everything else to
 * MemoryBackend; the user, role and password maps are touched only inside this object's
 * synchronized methods.
 */
package stubs.mongo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * STAND-IN part of {@link MongoStandIn}: mongo-java-server's in-memory backend plus the user and
 * role commands it lacks (usersInfo, createUser, updateUser, dropUser, rolesInfo, createRole,
 * updateRole, dropRole). Users and roles are kept per database in this backend's memory. A user's
 * password is kept for {@link ScramSaslCommands}, which checks it when a client signs in; no
 * command needs a signed-in user.
 */
class SecurityMemoryBackend extends MemoryBackend {

    /** The actions of the built-in database roles rolesInfo lists, on their whole database. */
    private static final Map<String, List<String>> BUILTIN_ROLES = new LinkedHashMap<>();

    static {
        List<String> read = List.of("changeStream", "collStats", "dbHash", "dbStats", "find", "killCursors",
                "listCollections", "listIndexes", "listSearchIndexes");
        List<String> readWrite = new ArrayList<>(read);
        readWrite.addAll(List.of("convertToCapped", "createCollection", "createIndex", "dropCollection",
                "dropIndex", "insert", "remove", "renameCollectionSameDB", "update"));
        List<String> dbAdmin = List.of("bypassDocumentValidation", "collMod", "collStats", "compact",
                "convertToCapped", "createCollection", "createIndex", "dbStats", "dropCollection", "dropDatabase",
                "dropIndex", "enableProfiler", "listCollections", "listIndexes", "planCacheIndexFilter",
                "planCacheRead", "planCacheWrite", "reIndex", "renameCollectionSameDB", "validate");
        List<String> userAdmin = List.of("changeCustomData", "changePassword", "createRole", "createUser",
                "dropRole", "dropUser", "grantRole", "revokeRole", "setAuthenticationRestriction", "viewRole",
                "viewUser");
        Set<String> dbOwner = new LinkedHashSet<>(readWrite);
        dbOwner.addAll(dbAdmin);
        dbOwner.addAll(userAdmin);
        BUILTIN_ROLES.put("read", read);
        BUILTIN_ROLES.put("readWrite", readWrite);
        BUILTIN_ROLES.put("dbAdmin", dbAdmin);
        BUILTIN_ROLES.put("userAdmin", userAdmin);
        BUILTIN_ROLES.put("dbOwner", List.copyOf(dbOwner));
    }

    /** Database name -> user name -> {_id, user, db, roles}. */
    private final Map<String, Map<String, Document>> users = new HashMap<>();
    /** Database name -> role name -> {_id, role, db, privileges, roles}. */
    private final Map<String, Map<String, Document>> roles = new HashMap<>();
    /** Database name -> user name -> password. */
    private final Map<String, Map<String, String>> passwords = new HashMap<>();
    private final ScramSaslCommands scram = new ScramSaslCommands(this::password);

    @Override
    public Document handleCommand(Channel channel, String database, String command, Document query) {
        Document status = StatusCommands.handle(this, database, command, query,
                () -> super.handleCommand(channel, database, command, query));
        if (status != null) {
            return status;
        }
        if (StoredFunctionWrites.handles(command, query)) {
            return StoredFunctionWrites.handle(this, database, command, query);
        }
        if (command.equals("explain")) {
            return ExplainCommands.handle(this, channel, database, query);
        }
        switch (command) {
            case "usersInfo":
                return usersInfo(database, query);
            case "createUser":
                return createUser(database, query);
            case "updateUser":
                return updateUser(database, query);
            case "dropUser":
                return dropUser(database, query);
            case "rolesInfo":
                return rolesInfo(database, query);
            case "createRole":
                return createRole(database, query);
            case "updateRole":
                return updateRole(database, query);
            case "dropRole":
                return dropRole(database, query);
            case "saslStart", "saslContinue":
                if (scram.handles(channel, command, query)) {
                    return scram.handle(channel, database, command, query);
                }
                if ("MONGODB-OIDC".equals(query.getOrDefault("mechanism", "MONGODB-OIDC"))) {
                    return OidcSaslCommands.handle(query);
                }
                return super.handleCommand(channel, database, command, query);
            case "mapReduce":
                return MapReduceCommand.handle(this, channel, database, query);
            case "create", "listCollections", "drop", "collMod", "renameCollection", "find", "aggregate", "count":
                return NamespaceCommands.handle(this, channel, database, command, query, () -> super.handleCommand(channel, database, command, query));
            default:
                return super.handleCommand(channel, database, command, query);
        }
    }

    private synchronized Document usersInfo(String database, Document query) {
        List<Document> found = new ArrayList<>();
        // An array of users, or {forAllDBs: true}, is taken as a single name here and finds
        // nothing, whereas MongoDB accepts both.
        Object wanted = query.get("usersInfo");
        if (wanted instanceof Number) {
            found.addAll(users.getOrDefault(database, Map.of()).values());
        } else {
            Document name = reference(wanted, "user", database);
            Document user = users.getOrDefault(name.get("db"), Map.of()).get(name.get("user"));
            if (user != null) {
                found.add(user);
            }
        }
        List<Document> answer = new ArrayList<>();
        // MongoDB's usersInfo also lists each user's mechanisms and userId; these documents hold
        // only _id, user, db and roles.
        found.forEach(user -> answer.add(user.cloneDeeply()));
        return okay(new Document("users", answer));
    }

    private synchronized Document createUser(String database, Document query) {
        String name = (String) query.get("createUser");
        Map<String, Document> known = users.computeIfAbsent(database, db -> new LinkedHashMap<>());
        if (known.containsKey(name)) {
            throw new MongoServerError(51003, "Location51003", "User \"" + name + "@" + database + "\" already exists");
        }
        known.put(name, new Document("_id", database + "." + name).append("user", name).append("db", database)
                .append("roles", references(query.get("roles"), database)));
        passwords.computeIfAbsent(database, db -> new HashMap<>()).put(name, (String) query.get("pwd"));
        return okay(new Document());
    }

    private synchronized Document updateUser(String database, Document query) {
        Document user = existingUser(database, (String) query.get("updateUser"));
        if (query.containsKey("roles")) {
            user.put("roles", references(query.get("roles"), database));
        }
        if (query.containsKey("pwd")) {
            passwords.get(database).put((String) query.get("updateUser"), (String) query.get("pwd"));
        }
        return okay(new Document());
    }

    private synchronized Document dropUser(String database, Document query) {
        String name = (String) query.get("dropUser");
        existingUser(database, name);
        users.get(database).remove(name);
        passwords.get(database).remove(name);
        return okay(new Document());
    }

    /** The password of the user of that database, null for no such user. */
    private synchronized String password(String database, String user) {
        return passwords.getOrDefault(database, Map.of()).get(user);
    }

    private synchronized Document rolesInfo(String database, Document query) {
        boolean privileges = Utils.isTrue(query.get("showPrivileges"));
        List<Document> answer = new ArrayList<>();
        // A list of roles is taken as one name and finds nothing, unlike MongoDB, which accepts an
        // array.
        Object wanted = query.get("rolesInfo");
        if (wanted instanceof Number) {
            if (Utils.isTrue(query.get("showBuiltinRoles"))) {
                BUILTIN_ROLES.keySet().forEach(role -> answer.add(describe(role, database, privileges)));
            }
            roles.getOrDefault(database, Map.of()).keySet()
                    .forEach(role -> answer.add(describe(role, database, privileges)));
        } else {
            Document name = reference(wanted, "role", database);
            String role = (String) name.get("role");
            String db = (String) name.get("db");
            if (BUILTIN_ROLES.containsKey(role) || roles.getOrDefault(db, Map.of()).containsKey(role)) {
                answer.add(describe(role, db, privileges));
            }
        }
        return okay(new Document("roles", answer));
    }

    private synchronized Document createRole(String database, Document query) {
        String name = (String) query.get("createRole");
        Map<String, Document> known = roles.computeIfAbsent(database, db -> new LinkedHashMap<>());
        if (known.containsKey(name)) {
            throw new MongoServerError(51002, "Location51002", "Role \"" + name + "@" + database + "\" already exists");
        }
        known.put(name, new Document("_id", database + "." + name).append("role", name).append("db", database)
                .append("privileges", privileges(query.get("privileges")))
                .append("roles", references(query.get("roles"), database)));
        return okay(new Document());
    }

    private synchronized Document updateRole(String database, Document query) {
        Document role = existingRole(database, (String) query.get("updateRole"));
        if (query.containsKey("privileges")) {
            role.put("privileges", privileges(query.get("privileges")));
        }
        if (query.containsKey("roles")) {
            role.put("roles", references(query.get("roles"), database));
        }
        return okay(new Document());
    }

    private synchronized Document dropRole(String database, Document query) {
        String name = (String) query.get("dropRole");
        existingRole(database, name);
        // Users holding the role and roles inheriting it keep their references to it, whereas
        // MongoDB's dropRole removes it from them.
        roles.get(database).remove(name);
        return okay(new Document());
    }

    private Document existingUser(String database, String name) {
        Document user = users.getOrDefault(database, Map.of()).get(name);
        if (user == null) {
            throw new MongoServerError(11, "UserNotFound", "User '" + name + "@" + database + "' not found");
        }
        return user;
    }

    private Document existingRole(String database, String name) {
        Document role = roles.getOrDefault(database, Map.of()).get(name);
        if (role == null) {
            throw new MongoServerError(31, "RoleNotFound", "Role '" + name + "@" + database + "' not found");
        }
        return role;
    }

    /**
     * @return The role as rolesInfo lists it, with its privileges and those it inherits when asked.
     */
    private Document describe(String name, String database, boolean showPrivileges) {
        Document role = roles.getOrDefault(database, Map.of()).get(name);
        boolean builtin = role == null;
        List<Document> own = builtin ? List.of(builtinPrivilege(name, database)) : privileges(role.get("privileges"));
        List<Document> direct = builtin ? List.of() : references(role.get("roles"), database);
        Set<Document> inherited = new LinkedHashSet<>();
        direct.forEach(reference -> inherit(reference, inherited));
        Document answer = new Document("_id", database + "." + name).append("role", name).append("db", database)
                .append("isBuiltin", builtin).append("roles", direct)
                .append("inheritedRoles", new ArrayList<>(inherited));
        if (showPrivileges) {
            List<Document> all = new ArrayList<>(own);
            for (Document reference : inherited) {
                String db = (String) reference.get("db");
                Document custom = roles.getOrDefault(db, Map.of()).get(reference.get("role"));
                if (custom != null) {
                    all.addAll(privileges(custom.get("privileges")));
                } else if (BUILTIN_ROLES.containsKey(reference.get("role"))) {
                    all.add(builtinPrivilege((String) reference.get("role"), db));
                }
            }
            answer.append("privileges", own).append("inheritedPrivileges", all);
        }
        return answer;
    }

    /** Adds the role and, for a role of a database, all the roles it inherits in turn. */
    private void inherit(Document reference, Set<Document> inherited) {
        if (!inherited.add(reference)) {
            return;
        }
        String db = (String) reference.get("db");
        Document custom = roles.getOrDefault(db, Map.of()).get(reference.get("role"));
        if (custom != null) {
            references(custom.get("roles"), db).forEach(next -> inherit(next, inherited));
        }
    }

    private static Document builtinPrivilege(String role, String database) {
        // A built-in role's privilege is one database-wide resource with the actions above;
        // MongoDB's built-in roles also list further resources, such as system collections.
        return new Document("resource", new Document("db", database).append("collection", ""))
                .append("actions", BUILTIN_ROLES.get(role));
    }

    /** @return The roles given as names or as {role, db}, each as {role, db}. */
    private static List<Document> references(Object given, String database) {
        List<Document> references = new ArrayList<>();
        if (given instanceof List<?> list) {
            list.forEach(entry -> references.add(reference(entry, "role", database)));
        }
        return references;
    }

    /** @return {key: name, db} for a bare name (of the database given) or a {key, db} document. */
    private static Document reference(Object given, String key, String database) {
        if (given instanceof Document document) {
            Object db = document.get("db");
            return new Document(key, document.get(key)).append("db", db instanceof String ? db : database);
        }
        return new Document(key, given).append("db", database);
    }

    private static List<Document> privileges(Object given) {
        List<Document> privileges = new ArrayList<>();
        if (given instanceof List<?> list) {
            list.forEach(entry -> privileges.add(((Document) entry).cloneDeeply()));
        }
        return privileges;
    }

    private static Document okay(Document answer) {
        Utils.markOkay(answer);
        return answer;
    }
}
