// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);
}
