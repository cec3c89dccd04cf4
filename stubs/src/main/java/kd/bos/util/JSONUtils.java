// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toString(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }
}
