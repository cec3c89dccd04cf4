// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.dataentity.utils;

/** The helpers of commons-lang3 under the host's name. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
