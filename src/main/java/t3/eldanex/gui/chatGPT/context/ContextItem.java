/*
 * Wraps one open tab's target as a prompt context item. Most accessors pass straight through to
 * the target, and identity is the target's id, so two items made from the same tab are equal and
 * hash alike. That equality is what lets picker check boxes, which make fresh items, find and
 * remove attached ones.
 */
package t3.eldanex.gui.chatGPT.context;

import java.util.Objects;
import java.util.UUID;

import t3.mcp.targets.McpTarget;
import t3.mcp.targets.TabKind;

/**
 * A tab attached to the AI helper's prompt: the target it was made from, taken into the prompt.
 */
final class ContextItem {
    private final McpTarget target;

    private ContextItem(McpTarget target) {
        this.target = target;
    }

    static ContextItem fromTarget(McpTarget target) {
        return new ContextItem(target);
    }

    UUID getId() {
        return target.getId();
    }

    ItemType getType() {
        // Always TAB, the only item type.
        return ItemType.TAB;
    }

    boolean isIncludedInPrompt() {
        // Always true, so every attached item goes into the prompt.
        return true;
    }

    String connectionId() {
        return target.connectionId();
    }

    String getScope() {
        return target.getScope();
    }

    boolean isReadOnly() {
        return target.isReadOnly();
    }

    String getDatabaseName() {
        return target.getDatabaseName();
    }

    String getConnectionUri() {
        return target.getConnectionUri();
    }

    TabKind getKind() {
        return target.getKind();
    }

    String displayName() {
        return target.getDisplayName();
    }

    @Override
    public boolean equals(Object other) {
        // Only the id is compared, so a wrapper made after a reconnect still equals the old one
        // for the same tab.
        return other instanceof ContextItem item && Objects.equals(getId(), item.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }
}
