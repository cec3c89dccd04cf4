// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** No extensions are registered here, so each call goes to the default implementation. */
public class PluginProxy<T> {
    private final T defaultImpl;

    private PluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        return new PluginProxy<>(defaultImpl);
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        results.add(call.apply(defaultImpl));
        return results;
    }
}
