package app.sharing.ui;

import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.support.ShareRequest;

/**
 * What a share dialog is opened with, as {@link ShareDialogBuilder} sets it.
 */
@SuppressWarnings("rawtypes")
public record ShareDialogConfig(UUID resourceId, UUID ownerId, String message, ExportFeature provider,
        Supplier enabledCheck, Supplier primarySupplier, Supplier visibleCheck, Supplier secondarySupplier,
        Supplier listFactory, Supplier editableCheck, Supplier validator, Shell shell, BiFunction pairMapper,
        Function filter, Consumer consumer, Runnable beforeAction, Runnable onCancel, Supplier hiddenCheck,
        ShareRequest request, Function responseHandler, Runnable onFailure, Runnable onSuccess, Runnable onClose) {
}
