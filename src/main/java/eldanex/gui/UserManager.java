package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.auth.model.RoleData;
import t3.utils.auth.model.UserData;
import t3.utils.connman.Connection;

/**
 * Drops users and removes roles on a server. The work runs on a background thread, one item after
 * the other, and stops at the first failure; the outcome is handed to the executor given.
 */
public class UserManager {

    /** Told which items were done before one failed, that item, and the error. */
    @FunctionalInterface
    public interface FailureHandler<T> {
        void failed(List<T> done, T item, Exception error);
    }

    /** Drops the users from the database; done receives the users dropped. */
    public void dropUsers(Connection connection, String database, List<UserData> users,
            Consumer<List<UserData>> done, FailureHandler<UserData> failed, Executor executor) {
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

    private static <T> void runEach(String name, List<T> items, Consumer<T> action, Consumer<List<T>> done,
            FailureHandler<T> failed, Executor executor) {
        List<T> work = new ArrayList<>(items);
        new NamedThread(() -> {
            List<T> finished = new ArrayList<>();
            for (T item : work) {
                try {
                    action.accept(item);
                    finished.add(item);
                } catch (Exception e) {
                    Logger.error(e, "{} failed", name);
                    executor.execute(() -> failed.failed(finished, item, e));
                    return;
                }
            }
            executor.execute(() -> done.accept(finished));
        }, name).start();
    }
}
