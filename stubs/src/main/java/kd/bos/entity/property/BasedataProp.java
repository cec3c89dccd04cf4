// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity.property;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BasedataProp extends FieldProp {
    @JsonProperty
    private String baseEntityId;
    @JsonProperty
    private String displayProp;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }
}
