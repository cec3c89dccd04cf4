// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.servicehelper.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/**
 * The stand-in's format: Base64 of a JSON array of objects. A JSON array in an object is an entry
 * collection, a nested object a referenced object.
 */
public class DynamicObjectSerializeUtil {
    public static Object[] deserialize(String text, MainEntityType type) {
        try {
            JsonNode root = new ObjectMapper().readTree(Base64.getDecoder().decode(text));
            Object[] objs = new Object[root.size()];
            for (int i = 0; i < objs.length; i++) {
                objs[i] = toObject(root.get(i), type);
            }
            return objs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static DynamicObject toObject(JsonNode node, MainEntityType type) {
        DynamicObject obj = new DynamicObject(type);
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            JsonNode value = field.getValue();
            if (value.isArray()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(field.getKey());
                // Rows and referenced objects get no entity type here, whereas the platform builds
                // them with the types its metadata defines.
                value.forEach(row -> rows.add(toObject(row, null)));
            } else if (value.isObject()) {
                obj.set(field.getKey(), toObject(value, null));
            } else {
                obj.set(field.getKey(), value.isNull() ? null : value.isBoolean() ? value.booleanValue()
                        : value.isIntegralNumber() ? value.longValue() : value.isNumber() ? value.decimalValue() : value.asText());
            }
        }
        return obj;
    }
}
