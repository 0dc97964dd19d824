/*
 * Declares three registration points: Configurable instances, per-class converter functions and
 * Codec pairs.
 */
package t3.utils.query;

import java.util.function.Function;

public interface Registry {
    
    void addConfigurable(Configurable configurable);
    
    void addConverter(Class type, Function converter);
    
    void addCodec(Codec codec);

}
