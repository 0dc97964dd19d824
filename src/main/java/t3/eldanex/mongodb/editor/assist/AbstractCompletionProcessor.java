/*
 * Delegates every IContentAssistProcessor method to the processor that the supplier gives at that
 * call. Nothing is cached, so two calls made for the same request may each meet a different
 * processor if the supplier builds new ones. Exceptions and null results from the delegate pass
 * straight through to the editor.
 */
package t3.eldanex.mongodb.editor.assist;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * A content assist processor of a script editor: what it proposes, and when it pops up, come from
 * the processor the parser factory gives at each request; a subclass narrows when it pops up.
 */
public abstract class AbstractCompletionProcessor implements IContentAssistProcessor {

    /**
     * Asked once for every delegated call, and a null from it fails that call, since each method
     * calls straight on its result.
     */
    private final Supplier<? extends IContentAssistProcessor> parserFactory;

    protected AbstractCompletionProcessor(Supplier<? extends IContentAssistProcessor> parserFactory) {
        this.parserFactory = parserFactory;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        return parserFactory.get().computeCompletionProposals(viewer, offset);
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return parserFactory.get().computeContextInformation(viewer, offset);
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return parserFactory.get().getCompletionProposalAutoActivationCharacters();
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return parserFactory.get().getContextInformationAutoActivationCharacters();
    }

    @Override
    public String getErrorMessage() {
        return parserFactory.get().getErrorMessage();
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return parserFactory.get().getContextInformationValidator();
    }
}
