// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Reads the project's src/main/resources/metadata/<number>.json once; without a file, no fields. */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String number) {
        return CACHE.computeIfAbsent(number, EntityMetadataCache::read);
    }

    private static MainEntityType read(String number) {
        MainEntityType type = new MainEntityType(number);
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".json")) {
            if (in != null) {
                new ObjectMapper().readerForUpdating(type).readValue(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return type;
    }
}
