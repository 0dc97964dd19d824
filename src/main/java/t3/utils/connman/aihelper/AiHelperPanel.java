/*
 * Builds a settings panel where the user switches the AI helper on, picks a provider, enters its
 * API key and chooses a model, and registers each labelled widget with the SectionPage through
 * suppliers. Construction first builds the intro, the note, a two-column control grid and a stack
 * of per-provider notices, and only then does updateEnabledState load AiSettings into the widgets
 * and apply organization policy. Changing provider swaps which ProviderPanel and notice are
 * visible. onProviderChanged then either fills the model combo directly for Azure or asks the
 * provider's panel to commit through the shared ModelListFetcher. The maps modelsAvailable and
 * selectedModels hold per-provider state that decides whether the model controls are enabled and
 * which model was last chosen.
 */
package t3.utils.connman.aihelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.AppInfo;
import t3.utils.FeatureFlags;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.license.SectionPage;
import t3.utils.gui.EnumComboBox;
import t3.utils.gui.theming.Theme;
import t3.utils.OperatingSystem;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.gui.license.MessageSeverity;
import t3.utils.gui.components.sections.MessageBanner;
import t3.utils.policy.OrgPolicy;
import t3.utils.preferences.ai.AiSettings;
import t3.eldanex.gui.chatGPT.ChatGptPanels;

public class AiHelperPanel extends Composite {
   /**
    * Receives every labelled widget through addItem, where each supplier returns the item's text
    * paired with its control.
    */
   SectionPage page;

   private Button enableButton;
   private Button mcpButton;
   EnumComboBox providerSelector;
   private Label providerLabel;
   Combo modelCombo;
   private Label modelLabel;
   private Label apiKeyLabel;
   private ToolBar apiKeyToolBar;

   /**
    * Holds one panel per provider, filled in buildProviderPanels; getAzurePanel and getApiKey rely
    * on those entries being present.
    */
   private final Map<AiProvider, ProviderPanel> providerPanels = new HashMap<>();
   /**
    * Tracks the panel of the provider on show and is replaced on each showProvider call.
    */
   private ProviderPanel currentPanel;
   private Composite panelHost;

   private Composite stackHost;
   private StackLayout stackLayout;
   /**
    * Holds one notice container per AiProvider value, stacked in stackHost so that only the
    * selected provider's banner shows.
    */
   private final Map<AiProvider, Composite> providerNotices = new HashMap<>();

   /**
    * Records whether a usable model list exists for each provider, and a missing entry counts as
    * false in updateModelControls; being package-private, classes in this package can reach it.
    */
   final Map<AiProvider, Boolean> modelsAvailable = new HashMap<>();
   /**
    * Records the last model chosen or preselected per provider, written from settings, from the
    * combo's selection listener and from populateModels.
    */
   final Map<AiProvider, String> selectedModels = new HashMap<>();

   /**
    * One fetcher is bound to every provider panel and passed to each commit.
    */
   private final ModelListFetcher modelFetcher;

   public AiHelperPanel(final Composite parent, final SectionPage page) {
      super(parent, SWT.NONE);
      this.page = page;
      this.modelFetcher = new ModelListFetcher(AiSettings.getInstance());
      buildLayout();
      // Must follow buildLayout, because it reads enableButton, providerSelector and the provider
      // panels that buildLayout creates.
      updateEnabledState();
      layout(true, true);
   }

   private void refreshFromSettings() {
      final var cfg = AiSettings.getInstance();
      boolean enabled = cfg.isAiHelperEnabled();
      boolean mcpEnabled = cfg.isMcpEnabled();
      // When organization policy or a restricted installation blocks the helper, the stored flags
      // are ignored and both checkboxes show unchecked.
      if (OrgPolicy.isAiHelperDisabled() || AppInfo.current().isRestricted()) {
         enableButton.setSelection(false);
         mcpEnabled = false;
      } else {
         enableButton.setSelection(enabled);
      }
      // mcpButton is only created when the AI_HELPER_PLUS flag was on while the intro was built.
      if (!DisplayUtils.isNullOrDisposed(mcpButton)) {
         mcpButton.setSelection(mcpEnabled);
      }

      // only the Azure provider counts as ready from an already defined API Key
      providerPanels.forEach((provider, panel) ->
            {
               final String text = panel.getApiKeyField().getText();
               // Every other provider is reset to false on each refresh, so a stored OpenAI key
               // alone leaves the model combo disabled until something else marks that provider
               // true.
               modelsAvailable.put(provider, provider == AiProvider.AZUREAI && text != null && !text.isBlank());
            });

      // retrieve the currently selected provider and model from the settings
      final var selectedProvider = cfg.getProvider();
      // Only the stored provider gets its model from settings; entries for the other providers
      // keep what was recorded earlier.
      selectedModels.put(selectedProvider, cfg.getModel());

      // synchronize the UI with the current provider settings
      providerSelector.select(selectedProvider);
      showProvider(selectedProvider);
      // Runs after select so that populateModels, which files the preferred model under the
      // selector's current provider, records it for the stored provider; for Azure this fills the
      // combo with its single default model.
      onProviderChanged(selectedProvider);

      // Refreshes the Azure-specific panel, from which the loop above only read the key field.
      getAzurePanel().refresh();
   }

   /**
    * Reloads settings and then sets enablement; when policy blocks the helper, even the enable
    * checkbox is disabled so the user cannot switch it on.
    */
   public void updateEnabledState() {
      refreshFromSettings();
      boolean enabled;
      if (OrgPolicy.isAiHelperDisabled() || AppInfo.current().isRestricted()) {
         enabled = false;
         setControlsEnabled(false);
         enableButton.setEnabled(false);
      } else {
         enabled = true;
         // When allowed, the remaining controls follow the checkbox state that refreshFromSettings
         // just loaded.
         setControlsEnabled(enableButton.getSelection());
         enableButton.setEnabled(true);
      }
      if (!DisplayUtils.isNullOrDisposed(mcpButton)) {
         // Runs after setControlsEnabled, so its result replaces the one set there, and the MCP
         // checkbox follows policy and the feature flag rather than the enable checkbox.
         mcpButton.setEnabled(enabled && FeatureFlags.AI_HELPER_PLUS.isEnabled());
      }
   }

   private void buildLayout() {
      setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
      // Uses GridData, so the parent composite must use a GridLayout.
      setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
      buildHeader();
   }

   private void buildHeader() {
      Composite intro = buildIntro();
      // The note sits between intro and controls, and buildNote is protected so that a subclass
      // can replace it.
      buildNote(this);
      buildControls();
      intro.layout(true, true);
   }

   private Composite buildIntro() {
      final var intro = new Composite(this, SWT.NONE);
      intro.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
      intro.setLayout(
            GridLayoutBuilder.create()
                  .margins(5, 5)
                  .spacing(-1, 20)
                  .build());
      page.addItem(() ->
            {
               final Label label = new Label(intro, SWT.NONE);
               label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
               final String name = "Configure the AI Helper tool";
               label.setText(name);
               return new Pair<>(name, label);
            });
      page.addItem(() ->
            {
               final Label label = new Label(intro, SWT.NONE);
               final String name = "The AI helper leverages your chosen AI model's services to create queries using natural language.";
               label.setText(name);
               return new Pair<>(name, label);
            });
      // This warning banner appears only for the organization policy, while a restricted
      // installation just gets disabled controls.
      if (OrgPolicy.isAiHelperDisabled()) {
         final var banner =
               new MessageBanner(
                     intro,
                     "AI Helper has been disabled in your organization.",
                     MessageSeverity.WARNING);
         page.addItem(banner::build);
      }

      page.addItem(() ->
            {
               // Because the field is assigned inside the supplier, enableButton exists only once
               // page runs it, and both buildControls and updateEnabledState dereference it
               // afterwards.
               enableButton = new Button(intro, SWT.CHECK);
               final String name = "Enable AI Helper";
               enableButton.setText(name);
               return new Pair<>(name, enableButton);
            });

      if (FeatureFlags.AI_HELPER_PLUS.isEnabled()) {
         page.addItem(() ->
               {
                  mcpButton = new Button(intro, SWT.CHECK);
                  final String name = "Enable MongoDB MCP Server";
                  mcpButton.setText(name);
                  return new Pair<>(name, mcpButton);
               });
      }
      return intro;
   }

   protected void buildNote(final Composite parent) {
      DisplayUtils.prepareComposite(ChatGptPanels.createComposite(parent,
            GridLayoutBuilder.create()
                  .margins(5, 0)
                  .build()));
   }

   private void buildControls() {
      final var controls = new Composite(this, SWT.NONE);
      // Uses two equal-width columns: the provider and API key labels form one row, the selector
      // sits beside the provider panels, and the model label and combo each span both columns.
      controls.setLayout(
            GridLayoutBuilder.create()
                  .numColumns(2)
                  .equalWidth(true)
                  .extendedMargins(0, 0, 10, 0)
                  .spacing(OperatingSystem.isMac() ? 2 : 4, 3)
                  .build());
      controls.setLayoutData(
            GridDataBuilder.fillDefaults()
                  .align(4, 4)
                  .grab(true, false)
                  .build());

      // Creation order fixes the grid cells, so reordering these calls moves widgets between
      // columns.
      buildProviderLabel(controls);
      buildApiKeyRow(controls);

      buildProviderSelector(controls);
      buildProviderPanels(controls);
      // Needs buildProviderPanels to have run first, because getAzurePanel reads the Azure entry
      // from providerPanels and returns null before that.
      getAzurePanel().build(controls);
      buildModelLabel(controls);
      buildModelCombo(controls);

      // The notices are added to this panel below the controls grid, not inside it.
      buildProviderNotices();

      enableButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
                                                                                {
                                                                                   // The local holds the inverse of the checkbox, so
                                                                                   // setControlsEnabled(!enabled) receives the checkbox
                                                                                   // state itself: checking it enables the controls and
                                                                                   // unchecking disables them.
                                                                                   boolean enabled = !enableButton.getSelection();
                                                                                   setControlsEnabled(!enabled);
                                                                                   layout(true, true);
                                                                                }));
   }

   private void buildProviderNotices() {
      stackHost = new Composite(this, SWT.NONE);
      stackLayout = new StackLayout();
      stackHost.setLayout(stackLayout);
      stackHost.setLayoutData(GridDataBuilder.fillDefaults()
                                    .grab(true, true)
                                    .indent(0, 10)
                                    .build());

      // Creates one banner per enum value, so every provider needs its notification info.
      for (final AiProvider provider : AiProvider.values()) {
         final var container = new Composite(stackHost, SWT.NONE);
         container.setLayout(GridLayoutBuilder.create().build());
         final var banner =
               new MessageBanner(
                     container,
                     provider.getNotificationInfo(),
                     MessageSeverity.INFO);
         page.addItem(banner::build);
         providerNotices.put(provider, container);
      }
      // Starts on OpenAI to match the selector's default item and the initially visible panel, and
      // showProvider swaps it later.
      stackLayout.topControl = providerNotices.get(AiProvider.OPENAI);
   }

   private void buildProviderLabel(final Composite controls) {
      page.addItem(() ->
            {
               final var row = ChatGptPanels.createComposite(controls,
                                                     GridLayoutBuilder.create()
                                                           .spacing(0, 0)
                                                           .extendedMargins(3, 3, 3, 0)
                                                           .build());
               providerLabel = new Label(row, SWT.NONE);
               final String name = "Provider";
               providerLabel.setText(name);
               return new Pair<>(name, providerLabel);
            });
   }

   private void buildApiKeyRow(final Composite controls) {
      String tip = "API Keys are encrypted for storage.";
      // When policy blocks password reveal, that notice is placed before the encryption note.
      if (OrgPolicy.isPasswordRevealDisabled()) {
         tip = "The option to reveal passwords has been disabled in this installation.\n\n" + tip;
      }
      // Copied to a final local because the lambda below can only capture effectively final
      // variables, and tip is reassigned.
      final String finalTip = tip;
      page.addItem(() ->
            {
               final var row = ChatGptPanels.createComposite(controls,
                                                     GridLayoutBuilder.create()
                                                           .spacing(0, 0)
                                                           .numColumns(2)
                                                           .extendedMargins(3, 3, 3, 0)
                                                           .build());
               apiKeyLabel = new Label(row, SWT.NONE);
               final String name = "API Key";
               apiKeyLabel.setText(name);
               apiKeyToolBar = DisplayUtils.createInfoToolBar(row, finalTip, 200);
               // The label, not the info toolbar, is registered as the item's control.
               return new Pair<>(name, apiKeyLabel);
            });
   }

   private void buildProviderSelector(final Composite controls) {
      providerSelector = new EnumComboBox(
            controls,
            (Function<AiProvider, String>) AiProvider::getProviderName);
      providerSelector.setLayoutData(
            GridDataBuilder.swtDefaults()
                  .align(4, 4)
                  .grab(true, false)
                  .build());

      final var providerList = Arrays.stream(AiProvider.values()).toList();
      // Lists all enum values with OpenAI preselected, matching the panel and notice shown at
      // start.
      providerSelector.setItems(providerList, AiProvider.OPENAI);
      // On a user change the model update runs before the panel swap, whereas refreshFromSettings
      // swaps first; in both cases the selector already holds the new provider, which
      // populateModels relies on.
      providerSelector.addChangeListener((Consumer<AiProvider>) provider ->
            {
               onProviderChanged(provider);
               showProvider(provider);
            });
   }

   private void buildProviderPanels(final Composite controls) {
      panelHost = new Composite(controls, SWT.NONE);
      panelHost.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
      panelHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

      final ProviderPanel openAiPanel = new ProviderPanel(
            panelHost,
            page,
            AiProvider.OPENAI,
            false);
      openAiPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
      providerPanels.put(AiProvider.OPENAI, openAiPanel);

      final ProviderPanel claudePanel = new ProviderPanel(
            panelHost,
            page,
            AiProvider.CLAUDEAI,
            false);
      claudePanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
      providerPanels.put(AiProvider.CLAUDEAI, claudePanel);

      // Azure gets its own panel subclass, and getAzurePanel casts this entry, so it must stay an
      // AzureProviderPanel.
      final AzureProviderPanel azurePanel = new AzureProviderPanel(
            panelHost,
            page,
            AiProvider.AZUREAI,
            false);
      azurePanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
      providerPanels.put(AiProvider.AZUREAI, azurePanel);

      providerPanels.values().forEach(ProviderPanel::initialize);

      // initially only the OpenAI panel is visible
      currentPanel = (ProviderPanel) providerPanels.get(AiProvider.OPENAI);
      // Hidden panels are also excluded from the grid so they take no space; the GridData cast
      // relies on each panel having had GridData set above.
      providerPanels.forEach((provider, panel) ->
                             {
                                final boolean visible = provider == AiProvider.OPENAI;
                                panel.setVisible(visible);
                                ((GridData) panel.getLayoutData()).exclude = !visible;
                             });
      // Each panel gets the shared fetcher and an action that carries this panel and that panel's
      // provider.
      providerPanels.forEach((provider, panel) ->
            panel.bind(modelFetcher,
                  createModelAction(provider)));
   }

   /**
    * A fresh action is built per provider, so each panel reports back under its own provider.
    */
   private ModelAction createModelAction(final AiProvider provider) {
      return new ModelSelectionAction(this, provider);
   }

   private void buildModelLabel(final Composite controls) {
      page.addItem(() ->
            {
               final var row = ChatGptPanels.createComposite(controls,
                                                     GridLayoutBuilder.create()
                                                           .spacing(0, 0)
                                                           .extendedMargins(3, 3, 3, 0)
                                                           .build());
               // Spans both columns so that the model label gets a row to itself.
               row.setLayoutData(GridDataBuilder.fillDefaults()
                                       .grab(true, false)
                                       .span(2, 1)
                                       .build());

               modelLabel = new Label(row, SWT.NONE);
               final String name = "Model";
               modelLabel.setText(name);
               return new Pair<>(name, modelLabel);
            });
   }

   private void buildModelCombo(final Composite controls) {
      // The factory's result is cast to Combo, so its create method must return one.
      modelCombo = (Combo) WidgetFactory.comboFactory.create(controls);
      modelCombo.setLayoutData(
            GridDataBuilder.swtDefaults()
                  .align(4, 4)
                  .grab(true, false)
                  .span(2, 1)
                  .build());
      // Records the user's pick under the provider shown in the selector, overriding the model
      // loaded from settings.
      modelCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
            selectedModels.put((AiProvider) providerSelector.getSelected(), modelCombo.getText())));
   }

   private void onProviderChanged(final AiProvider provider) {
      // Azure has no fetched list, so the combo gets only the provider's default model,
      // preselected, and no request is made.
      if (provider == AiProvider.AZUREAI) {
         populateModels(List.of(provider.getModel()), provider.getModel());
         return;
      }
      final ProviderPanel panel = (ProviderPanel) providerPanels.get(provider);
      // A provider without a panel gets no model update.
      if (panel == null) {
         return;
      }
      // Every other provider goes through its panel's commit with the shared fetcher and a
      // ModelLoadAction for that provider.
      panel.commit(modelFetcher, new ModelLoadAction(this, provider));
   }

   /**
    * Choose which model to pre-select: inline parameter wins, otherwise prefer the default model
    * for the provider if present, meaning it made it past our filter, otherwise pick the first
    * (assumed newest/most relevant).
    */
   String chooseModel(
         final AiProvider provider,
         final List models,
         final String inline) {
      if (inline != null) {
         return inline;
      }

      final String defaultModel = provider.getModel();
      if (models.contains(defaultModel)) {
         return defaultModel;
      }

      // For example, with models [a, b], no inline value and a default c that is not listed, the
      // result is a; an empty list with no inline value throws IndexOutOfBoundsException.
      return (String) models.get(0);
   }

   final void populateModels(final List models, final String preferred) {
      // Replaces all existing items, so the previous selection does not carry over.
      modelCombo.setItems((String[]) models.toArray(new String[0]));
      // With a null preferred the list changes, but nothing is selected or recorded.
      if (preferred != null) {
         // A preferred model missing from the list is written as the combo text instead of
         // selected, and either way it is recorded under the selector's current provider.
         final int idx = modelCombo.indexOf(preferred);
         if (idx >= 0) {
            modelCombo.select(idx);
         } else {
            modelCombo.setText(preferred);
         }
         selectedModels.put((AiProvider) providerSelector.getSelected(), preferred);
      }
   }

   private void showProvider(final AiProvider selectedProvider) {
      // An unknown provider leaves currentPanel null.
      currentPanel = (ProviderPanel) providerPanels.get(selectedProvider);
      providerPanels.forEach((provider, panel) ->
                             {
                                final boolean visible = provider == selectedProvider;
                                panel.setVisible(visible);
                                ((GridData) panel.getLayoutData()).exclude = !visible;
                             });
      panelHost.layout(true, true);
      // stackLayout stays null until buildProviderNotices has run, so no notice is swapped before
      // then.
      if (stackLayout != null && providerNotices.containsKey(selectedProvider)) {
         stackLayout.topControl = providerNotices.get(selectedProvider);
         stackHost.layout(true, true);
      }
      getAzurePanel().setActive(selectedProvider == AiProvider.AZUREAI);
      // When the helper is off, the model controls stay as setControlsEnabled left them.
      if (enableButton.getSelection()) {
         updateModelControls();
      }
      layout(true, true);
   }

   private void setControlsEnabled(final boolean enabled) {
      providerSelector.setEnabled(enabled);
      if (!DisplayUtils.isNullOrDisposed(mcpButton)) {
         mcpButton.setEnabled(enabled);
      }
      // Labels are faded rather than disabled, through setLabelsEnabled.
      setLabelsEnabled(new Control[] {
            providerLabel,
            apiKeyLabel
                       },
                       enabled);
      // Stays null until its addItem supplier has run.
      if (apiKeyToolBar != null) {
         apiKeyToolBar.setEnabled(enabled);
      }
      providerPanels.values().forEach(panel -> panel.setControlsEnabled(enabled));
      // Enabling leaves the model controls to updateModelControls, since they also need an
      // available model, while disabling turns them off outright.
      if (enabled) {
         updateModelControls();
      } else {
         modelCombo.setEnabled(false);
         setLabelsEnabled(new Control[] {
               modelLabel
                          },
                          false);
         getAzurePanel().setModelEnabled(false);
      }
   }

   final void updateModelControls() {
      final var helperEnabled = isAiHelperEnabled();
      final var provider = (AiProvider) providerSelector.getSelected();
      // A missing entry and a false entry both give false, so a provider never marked available
      // keeps the combo disabled.
      final var modelEnabled = Boolean.TRUE.equals(modelsAvailable.get(provider));
      // The combo is never enabled for Azure, whose model control sits on its panel; for example,
      // Azure with a stored key and the helper on gives a disabled combo but an enabled label and
      // Azure model control.
      modelCombo.setEnabled(helperEnabled && modelEnabled && provider != AiProvider.AZUREAI);
      setLabelsEnabled(new Control[] {
            modelLabel
                       },
                       helperEnabled && modelEnabled);
      getAzurePanel().setModelEnabled(helperEnabled && modelEnabled);
   }

   private void setLabelsEnabled(final Control[] labels, final boolean enabled) {
      for (final Control label : labels) {
         // Enabled labels take the parent's foreground, while disabled ones get the theme's text
         // color, with the system widget foreground passed as fallback, faded by 100; every entry
         // must be non-null.
         label.setForeground(enabled
                                   ? label.getParent().getForeground()
                                   : ColorUtil.fade(Theme.getColor("text", label.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND)), 100));
      }
   }

   public void styleLink(final Link link) {
      // Derives a font from this panel's first FontData that is 3 points smaller on Mac and 1
      // smaller elsewhere, so 12 becomes 9 or 11; with no font data the link keeps its font.
      FontData[] f = getFont().getFontData();
      if (f.length > 0) {
         int size = f[0].getHeight();
         if (OperatingSystem.isMac()) {
            size -= 3;
         } else {
            size -= 1;
         }
         final Font font = new Font(Display.getDefault(), f[0].getName(), size, SWT.NONE);
         // The font is disposed with this panel rather than with the link, so the link must not
         // outlive the panel.
         addDisposeListener(e -> font.dispose());
         link.setFont(font);
      }
   }

   /**
    * The cast matches the AzureProviderPanel stored in buildProviderPanels, and the result is null
    * before that method runs.
    */
   private AzureProviderPanel getAzurePanel() {
      return (AzureProviderPanel) providerPanels.get(AiProvider.AZUREAI);
   }

   public String getApiKey(final AiProvider provider) {
      // Throws NullPointerException for a provider that has no panel.
      return ((ProviderPanel) providerPanels.get(provider)).getApiKeyField().getText();
   }

   public String getAzureSetting() {
      return getAzurePanel().getSetting();
   }

   public String getAzureDefaultModel() {
      return getAzurePanel().getDefaultModel();
   }

   public boolean isAiHelperEnabled() {
      // Null or disposed widgets give fixed fallbacks: false for both checkboxes, OpenAI for the
      // provider and null for the model.
      if (DisplayUtils.isNullOrDisposed(enableButton)) {
         return false;
      }
      return enableButton.getSelection();
   }

   public boolean isMcpEnabled() {
      if (DisplayUtils.isNullOrDisposed(mcpButton)) {
         return false;
      }
      return mcpButton.getSelection();
   }

   public AiProvider getSelectedProvider() {
      if (DisplayUtils.isNullOrDisposed(providerSelector)) {
         return AiProvider.OPENAI;
      }
      return (AiProvider) providerSelector.getSelected();
   }

   public String getSelectedModel() {
      if (DisplayUtils.isNullOrDisposed(modelCombo)) {
         return null;
      }
      return modelCombo.getText();
   }
}
