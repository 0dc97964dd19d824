/*
 * Runs before the usual load handling and replaces the remembered model with a fresh pick, so the
 * parent's check finds that pick in the list and keeps it.
 */
package t3.utils.connman.aihelper;

import java.util.List;

/**
 * After the API key changed: shows the models the new key gives and picks one anew (the provider's
 * proposed model, else the newest).
 */
class ModelSelectionAction extends ModelLoadAction {

    ModelSelectionAction(AiHelperPanel panel, AiProvider provider) {
        super(panel, provider);
    }

    @Override
    public void loaded(List<String> models) {
        if (!panel.isDisposed() && !models.isEmpty()) {
            // An empty list leaves the earlier choice in place.
            panel.selectedModels.put(provider, panel.chooseModel(provider, models, null));
        }
        super.loaded(models);
    }
}
