// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import kd.bos.entity.property.FieldProp;

/** An entity or form with its fields, read from metadata/<number>.json. */
public class MainEntityType {
    private final String name;
    @JsonProperty
    private final List<FieldProp> properties = new ArrayList<>();

    MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<FieldProp> getProperties() {
        return properties;
    }

    /** Null for an unknown name. */
    public FieldProp findProperty(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }
}
