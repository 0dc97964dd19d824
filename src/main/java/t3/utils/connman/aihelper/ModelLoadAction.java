/*
 * Applies a fetch result to the AI helper panel's shared state. It records in modelsAvailable
 * whether the provider can be used, refills the combo only while that provider is still selected,
 * and always ends by updating the model controls. Both callbacks do nothing once the panel is
 * disposed.
 */
package t3.utils.connman.aihelper;

import java.util.List;

/**
 * Shows a provider's fetched models in the settings panel's model combo, keeping the model chosen
 * before when the list holds it; a failure empties the combo.
 */
class ModelLoadAction implements ModelAction {
    final AiHelperPanel panel;
    final AiProvider provider;

    ModelLoadAction(AiHelperPanel panel, AiProvider provider) {
        this.panel = panel;
        this.provider = provider;
    }

    @Override
    public void loaded(List<String> models) {
        if (panel.isDisposed()) {
            return;
        }
        // Azure fetches no list: its key is enough, as when the page opens with a stored key
        panel.modelsAvailable.put(provider, !models.isEmpty() || provider == AiProvider.AZUREAI);
        // A result for a provider not on show only updates availability; an empty list leaves the
        // combo as it is.
        if (panel.getSelectedProvider() == provider && !models.isEmpty()) {
            String chosen = panel.selectedModels.get(provider);
            // The earlier choice is passed on only when the new list holds it; otherwise null lets
            // chooseModel pick.
            panel.populateModels(models, panel.chooseModel(provider, models, models.contains(chosen) ? chosen : null));
        }
        panel.updateModelControls();
    }

    @Override
    public void failed(String message) {
        if (panel.isDisposed()) {
            return;
        }
        panel.modelsAvailable.put(provider, false);
        if (panel.getSelectedProvider() == provider) {
            panel.modelCombo.removeAll();
        }
        panel.updateModelControls();
    }
}
