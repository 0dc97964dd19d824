/*
 * Builds an XStream that may read back types under the t3 and app packages, with "**" also
 * matching their subpackages.
 */
package t3.utils;

import com.thoughtworks.xstream.XStream;

/**
 * XStream set up for the program's own files: it reads back only the program's classes and the
 * JDK's plain types and collections.
 */
public final class XmlSerializer {

    private XmlSerializer() {
    }

    public static XStream newXStream() {
        XStream xstream = new XStream();
        xstream.allowTypesByWildcard(new String[] {"t3.**", "app.**"});
        return xstream;
    }
}
