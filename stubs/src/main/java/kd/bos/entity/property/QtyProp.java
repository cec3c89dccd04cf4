// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity.property;

import com.fasterxml.jackson.annotation.JsonProperty;

public class QtyProp extends FieldProp {
    @JsonProperty
    private String relatedUnit;

    public String getRelatedUnit() {
        return relatedUnit;
    }
}
