// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity.datamodel;

/** A row selected in a list. */
public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String number;
    private final long mainOrgId;

    public ListSelectedRow(Object primaryKeyValue, String number, long mainOrgId) {
        this.primaryKeyValue = primaryKeyValue;
        this.number = number;
        this.mainOrgId = mainOrgId;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getNumber() {
        return number;
    }

    public long getMainOrgId() {
        return mainOrgId;
    }
}
