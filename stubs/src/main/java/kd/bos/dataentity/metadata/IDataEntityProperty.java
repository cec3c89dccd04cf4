// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
