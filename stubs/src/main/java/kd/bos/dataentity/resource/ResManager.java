// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.dataentity.resource;

public class ResManager {
    /** Returns the text as given; the stand-in has no other languages. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
