// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity.property;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A field read from the metadata file; its "type" picks the class, any other type gives this plain one. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = FieldProp.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = TextProp.class, name = "text"),
        @JsonSubTypes.Type(value = BooleanProp.class, name = "boolean"),
        @JsonSubTypes.Type(value = ComboProp.class, name = "combo"),
        @JsonSubTypes.Type(value = MulComboProp.class, name = "mulcombo"),
        @JsonSubTypes.Type(value = BasedataProp.class, name = "basedata"),
        @JsonSubTypes.Type(value = AssistantProp.class, name = "assistant"),
        @JsonSubTypes.Type(value = QtyProp.class, name = "qty")})
public class FieldProp implements IDataEntityProperty {
    @JsonProperty
    private String name;

    @Override
    public String getName() {
        return name;
    }
}
