// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/** One option of a combo field. */
public class ValueMapItem {
    @JsonProperty
    private String value;
    @JsonProperty
    private String name;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
