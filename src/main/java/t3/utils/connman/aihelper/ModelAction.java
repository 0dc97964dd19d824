/*
 * Callback pair for a model fetch: loaded receives the list, failed receives a message meant for
 * the user.
 */
package t3.utils.connman.aihelper;

import java.util.List;

/**
 * What is done with a provider's model list once it is fetched, or with the reason it is not.
 */
interface ModelAction {

    void loaded(List<String> models);

    void failed(String message);
}
