// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** The rows of an entry. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(null);
        add(row);
        return row;
    }
}
