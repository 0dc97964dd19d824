package t3.eldanex.gui.chatGPT.context;

/**
 * What a rebind after a reconnect did: whether items changed, and whether some found no target.
 */
record RebindResult(boolean changed, boolean unresolved) {
}
