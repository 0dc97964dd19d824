/*
 * Plugs LicenseMap into XStream's map handling. Marshalling converts the LicenseMap to a plain map
 * with toMap and writes it through the inherited MapConverter logic. Unmarshalling reads entries
 * into a HashMap and wraps it with LicenseMap.of. canConvert accepts LicenseMap and its
 * subclasses.
 */
package t3.common.license;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

public class LicenseMapConverter extends MapConverter {

    public LicenseMapConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // The cast relies on XStream passing only types this converter accepted in canConvert.
        super.marshal(((LicenseMap) source).toMap(), writer, context);
    }

    public LicenseMap readKeyMap(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Map previous = new HashMap();
        // populateMap fills the given map from the reader's child entries, using the inherited key
        // and value handling.
        populateMap(reader, context, previous);
        return LicenseMap.of(previous);
    }

    @Override
    public boolean canConvert(Class type) {
        return LicenseMap.class.isAssignableFrom(type);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readKeyMap(reader, context);
    }
}
