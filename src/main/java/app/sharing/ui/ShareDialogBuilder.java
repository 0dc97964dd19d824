/*
 * Gathers share dialog settings through chainable setters, each storing one value and returning
 * the builder. build passes all current values to a new ShareDialogConfig, so repeated calls yield
 * separate configs. Settings never set keep their defaults: checks true, hiddenCheck false,
 * ArrayList lists, handler true, empty onCancel, null otherwise. Setters may run in any order; the
 * last call wins.
 */
package app.sharing.ui;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.support.ShareRequest;

public class ShareDialogBuilder {
    private UUID resourceId;
    private UUID ownerId;
    private String message;
    private ExportFeature provider;
    private Supplier primarySupplier;
    private Supplier secondarySupplier;
    /**
     * By default each call to the factory makes a new ArrayList.
     */
    private Supplier listFactory = ArrayList::new;
    private Shell shell;
    private BiFunction pairMapper;
    private Consumer consumer;
    private Runnable beforeAction;
    private Supplier enabledCheck = () -> true;
    /**
     * Null by default, unlike the other functions, which have no-op or constant defaults.
     */
    private Function filter = null;
    private Runnable onCancel = () -> {};
    private Supplier visibleCheck = () -> true;
    private Supplier editableCheck = () -> true;
    private Supplier validator = () -> true;
    private Supplier hiddenCheck = () -> false;
    private ShareRequest request = null;
    /**
     * The default handler returns true for any input.
     */
    private Function responseHandler = b -> true;
    private Runnable onSuccess;
    private Runnable onFailure;
    private Runnable onClose;

    public ShareDialogBuilder setResourceId(UUID resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public ShareDialogBuilder setOwnerId(UUID ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    public ShareDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ShareDialogBuilder setPrimarySupplier(Supplier primarySupplier) {
        this.primarySupplier = primarySupplier;
        return this;
    }

    public ShareDialogBuilder setProvider(ExportFeature provider) {
        this.provider = provider;
        return this;
    }

    public ShareDialogBuilder setSecondarySupplier(Supplier secondarySupplier) {
        this.secondarySupplier = secondarySupplier;
        return this;
    }

    /**
     * Both suppliers get the same one; a later setPrimarySupplier or setSecondarySupplier can
     * override either.
     */
    public ShareDialogBuilder setBothSuppliers(Supplier supplier) {
        this.setPrimarySupplier(supplier).setSecondarySupplier(supplier);
        return this;
    }

    public ShareDialogBuilder setShell(Shell shell) {
        this.shell = shell;
        return this;
    }

    public ShareDialogBuilder setPairMapper(BiFunction pairMapper) {
        this.pairMapper = pairMapper;
        return this;
    }

    public ShareDialogBuilder setConsumer(Consumer consumer) {
        this.consumer = consumer;
        return this;
    }

    public ShareDialogBuilder setBeforeAction(Runnable beforeAction) {
        this.beforeAction = beforeAction;
        return this;
    }

    public ShareDialogBuilder setEnabledCheck(Supplier enabledCheck) {
        this.enabledCheck = enabledCheck;
        return this;
    }

    public ShareDialogBuilder setFilter(Function filter) {
        this.filter = filter;
        return this;
    }

    public ShareDialogBuilder setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public ShareDialogBuilder setVisibleCheck(Supplier visibleCheck) {
        this.visibleCheck = visibleCheck;
        return this;
    }

    public ShareDialogBuilder setEditableCheck(Supplier editableCheck) {
        this.editableCheck = editableCheck;
        return this;
    }

    public ShareDialogBuilder setHiddenCheck(Supplier hiddenCheck) {
        this.hiddenCheck = hiddenCheck;
        return this;
    }

    public ShareDialogBuilder setListFactory(Supplier listFactory) {
        this.listFactory = listFactory;
        return this;
    }

    public ShareDialogBuilder setValidator(Supplier validator) {
        this.validator = validator;
        return this;
    }

    public ShareDialogBuilder setRequest(ShareRequest request) {
        this.request = request;
        return this;
    }

    public ShareDialogBuilder setResponseHandler(Function responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    public ShareDialogBuilder setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public ShareDialogBuilder setOnFailure(Runnable onFailure) {
        this.onFailure = onFailure;
        return this;
    }

    public ShareDialogBuilder setOnClose(Runnable onClose) {
        this.onClose = onClose;
        return this;
    }

    public ShareDialogConfig build() {
        // Arguments follow this order, not field order: enabledCheck before primarySupplier,
        // visibleCheck between the suppliers, onFailure before onSuccess. Any new setting must go
        // where ShareDialogConfig expects it.
        return new ShareDialogConfig(this.resourceId, this.ownerId, this.message, this.provider, this.enabledCheck, this.primarySupplier, this.visibleCheck, this.secondarySupplier, this.listFactory, this.editableCheck, this.validator, this.shell, this.pairMapper, this.filter, this.consumer, this.beforeAction, this.onCancel, this.hiddenCheck, this.request, this.responseHandler, this.onFailure, this.onSuccess, this.onClose);
    }
}
