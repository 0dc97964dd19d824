/*
 * Interface for a source that hands a preview its sampled documents as a raw list.
 */
package t3.utils.transfer.task.source;

import java.util.List;

/** A source whose sampled documents a preview shows. */
public interface DocumentSource {
    List getDocuments();
}
