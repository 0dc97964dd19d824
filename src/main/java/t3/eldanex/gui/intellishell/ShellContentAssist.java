/*
 * Completion processor for the shell editor that turns off auto activation while the host is busy
 * or the output viewer is not editable, and otherwise defers to AbstractCompletionProcessor.
 */
package t3.eldanex.gui.intellishell;

import java.util.function.Supplier;

import t3.eldanex.mongodb.editor.assist.AbstractCompletionProcessor;

/**
 * Content assist in IntelliShell; auto activation is off while the shell is busy
 * or the editor is read-only.
 *
 */
class ShellContentAssist extends AbstractCompletionProcessor {

    final ShellEditor owner;

    ShellContentAssist(ShellEditor owner, Supplier<ShellCompletions> parserFactory) {
        super(parserFactory);
        
        this.owner = owner;
    }


    //// CompletionProcessor

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // An empty array means no trigger characters, so typing does not open proposals; only the
        // auto activation triggers change here.
        if (owner.getHost().isBusy() || !owner.outputView.getSourceViewer().isEditable()) {
            return new char[0];
        }
        return super.getCompletionProposalAutoActivationCharacters();
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        if (owner.getHost().isBusy() || !owner.outputView.getSourceViewer().isEditable()) {
            return new char[0];
        }
        return super.getContextInformationAutoActivationCharacters();
    }
}
