package t3.tasks.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import t3.items.QueryItem;
import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The Tasks tab lists the tasks the program started with their state, runs one again, cancels one
 * and removes them.
 */
class TasksPanelTest {

    private static void waitFor(Display display, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void press(TasksPanel panel, String text) {
        for (Control control : panel.getChildren()) {
            if (control instanceof Button button && text.equals(button.getText())) {
                button.notifyListeners(SWT.Selection, null);
            }
        }
    }

    @Test
    void tasksAreListedRunAgainCancelledAndRemoved() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            TasksPanel panel = TasksPanel.create(new ImageLoader(shell, SWT.NONE));
            Table table = (Table) panel.getChildren()[0];
            AtomicInteger runs = new AtomicInteger();
            TaskRecord task = TaskRecord.start("Import", "test.csv to shop.test",
                    () -> () -> "run " + runs.incrementAndGet());
            waitFor(display, () -> table.getItemCount() == 1 && "DONE".equals(table.getItem(0).getText(2)));
            assertEquals("run 1", table.getItem(0).getText(4));

            table.select(0);
            table.notifyListeners(SWT.Selection, null);
            press(panel, "Run Again");
            waitFor(display, () -> "run 2".equals(table.getItem(0).getText(4)));

            CountDownLatch stop = new CountDownLatch(1);
            TaskRecord.start("Export", "JSON: shop.items", () -> TaskRecord.Job.of(() -> {
                if (stop.await(5, TimeUnit.SECONDS)) {
                    throw new CancellationException("Cancelled");
                }
                return "not cancelled";
            }, () -> "", stop::countDown));
            waitFor(display, () -> table.getItemCount() == 2 && "RUNNING".equals(table.getItem(1).getText(2)));
            table.select(1);
            press(panel, "Cancel");
            waitFor(display, () -> "CANCELLED".equals(table.getItem(1).getText(2)));

            table.select(0, 1);
            press(panel, "Remove");
            waitFor(display, () -> table.getItemCount() == 0);
            assertTrue(!TaskRecord.all().contains(task));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void aTaskRunAgainWhileItsRunIsMadeRunsOnce() throws Exception {
        AtomicInteger made = new AtomicInteger();
        CountDownLatch ready = new CountDownLatch(1);
        TaskRecord task = TaskRecord.start("Import", "slow.csv to shop.slow", () -> {
            made.incrementAndGet();
            ready.await(5, TimeUnit.SECONDS);
            return () -> "done";
        });
        try {
            task.run();
            ready.countDown();
            long end = System.currentTimeMillis() + 5000;
            while (task.getState() == TaskRecord.State.RUNNING && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(TaskRecord.State.DONE, task.getState());
            assertEquals(1, made.get());
        } finally {
            task.remove();
        }
    }

    @Test
    void aTaskMovedToItsOwnPlaceStaysThere() {
        TaskRecord first = TaskRecord.start("Import", "a.csv to shop.a", () -> () -> "a");
        TaskRecord second = TaskRecord.start("Import", "b.csv to shop.b", () -> () -> "b");
        try {
            TaskRepository tasks = TaskRepository.getInstance();
            List<QueryItem> order = tasks.listTasks(null);
            tasks.reposition(order.get(0), 0);
            assertEquals(order, tasks.listTasks(null));
        } finally {
            first.remove();
            second.remove();
        }
    }
}
