/*
 * Pairs two untyped Function values, one for encoding and one for decoding.
 */
package t3.utils.query;

import java.util.function.Function;

public interface Codec {
    
    Function getEncoder();
    
    Function getDecoder();

}
