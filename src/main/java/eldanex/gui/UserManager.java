/*
 * Sends user and role commands to a server through a Connection, building each command as a BSON
 * Document whose role lists come from references. Dropping users and removing roles share runEach,
 * which copies the list, works through it on a named background thread and reports back through
 * the given executor, guarded against a disposed main shell. The create, update and list calls run
 * on the caller's thread and let the server's error reach the caller.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.auth.model.RoleData;
import t3.utils.auth.model.UserData;
import t3.utils.connman.Connection;
import t3.utils.swt.DisplayUtils;

/**
 * Manages the users and roles of a server. Dropping users and removing roles runs on a background
 * thread, one item after the other, and stops at the first failure; the outcome is handed to the
 * executor given. Creating and updating run on the caller's thread and throw the server's error.
 */
public class UserManager {

    /** Told which items were done before one failed, that item, and the error. */
    @FunctionalInterface
    public interface FailureHandler<T> {
        /**
         * done holds the items finished before item, in list order; it is empty when the first
         * item failed.
         */
        void failed(List<T> done, T item, Exception error);
    }

    /** Drops the users from the database; done receives the users dropped. */
    public void dropUsers(Connection connection, String database, List<UserData> users,
            Consumer<List<UserData>> done, FailureHandler<UserData> failed, Executor executor) {
        // Every user is dropped from the one database given, unlike removeRoles, which uses each
        // role's own database.
        runEach("Drop users", users,
                user -> connection.getDatabase(database).runCommand(new Document("dropUser", user.getName())),
                done, failed, executor);
    }

    /** Removes each role from its own database; done receives the roles removed. */
    public void removeRoles(Connection connection, List<RoleData> roles,
            Consumer<List<RoleData>> done, FailureHandler<RoleData> failed, Executor executor) {
        runEach("Remove roles", roles,
                role -> connection.getDatabase(role.getDatabase()).runCommand(new Document("dropRole", role.getName())),
                done, failed, executor);
    }

    /** Creates the user in the database, with the password and the roles given. */
    public void createUser(Connection connection, String database, String name, String password, List<RoleData> roles) {
        connection.getDatabase(database).runCommand(new Document("createUser", name).append("pwd", password)
                .append("roles", references(roles)));
    }

    /** Sets the user's roles to those given, and its password unless that is null. */
    public void updateUser(Connection connection, String database, String name, String password, List<RoleData> roles) {
        // roles is always sent, so the user's roles are replaced even when the list is empty,
        // while the password is left alone when null.
        Document command = new Document("updateUser", name).append("roles", references(roles));
        if (password != null) {
            command.append("pwd", password);
        }
        connection.getDatabase(database).runCommand(command);
    }

    /** Creates the role in its database, with its privileges and inherited roles. */
    public void createRole(Connection connection, RoleData role) {
        connection.getDatabase(role.getDatabase()).runCommand(new Document("createRole", role.getName())
                .append("privileges", role.getPrivileges()).append("roles", references(role.getRoles())));
    }

    /** Replaces the privileges and inherited roles of the role with its own. */
    public void updateRole(Connection connection, RoleData role) {
        connection.getDatabase(role.getDatabase()).runCommand(new Document("updateRole", role.getName())
                .append("privileges", role.getPrivileges()).append("roles", references(role.getRoles())));
    }

    /** @return The roles that can be granted in the database: its own and the built-in ones. */
    public List<RoleData> listRoles(Connection connection, String database) {
        Document answer = connection.getDatabase(database)
                .runCommand(new Document("rolesInfo", 1).append("showBuiltinRoles", true));
        // A reply without a roles list gives an empty result rather than null; each role document
        // becomes a RoleData.
        return answer.getList("roles", Document.class, List.of()).stream().map(RoleData::from).toList();
    }

    /**
     * Turns the roles into the documents the commands' roles arrays take, keeping their order.
     */
    private static List<Document> references(List<RoleData> roles) {
        return roles.stream().map(RoleData::toDocument).toList();
    }

    private static <T> void runEach(String name, List<T> items, Consumer<T> action, Consumer<List<T>> done,
            FailureHandler<T> failed, Executor executor) {
        // The copy fixes the work list when the call is made, so later changes to the caller's
        // list don't reach the thread.
        List<T> work = new ArrayList<>(items);
        // The shell is read on the calling thread; the callbacks are skipped if it has been
        // disposed by the time they run.
        Shell shell = AppWindow.getShell();
        new NamedThread(() -> {
            List<T> finished = new ArrayList<>();
            // Items run one at a time in list order, and after a failure the rest are not
            // attempted: with users a, b, c and b failing, failed gets done=[a] and item=b, and c
            // is never dropped.
            for (T item : work) {
                try {
                    action.accept(item);
                    finished.add(item);
                } catch (Exception e) {
                    Logger.error(e, "{} failed", name);
                    // finished is handed over as it stands and the thread returns, so done is
                    // never called after a failure.
                    executor.execute(() -> DisplayUtils.runIfNotDisposed(shell, () -> failed.failed(finished, item, e)));
                    return;
                }
            }
            // Reached only when every item succeeded, so finished then holds the whole work list.
            executor.execute(() -> DisplayUtils.runIfNotDisposed(shell, () -> done.accept(finished)));
        }, name).start();
    }
}
