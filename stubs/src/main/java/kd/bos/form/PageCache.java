// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    /** Host part: fills the cache. */
    public void put(String key, String value) {
        values.put(key, value);
    }
}
