/*
 * Names the only kind of context item there is, an open tab.
 */
package t3.eldanex.gui.chatGPT.context;

/**
 * What a context item stands for: an open tab.
 */
enum ItemType {
    TAB
}
