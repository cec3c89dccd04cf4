// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.log.api;

/** One operation log entry. */
public class OpLogAppInfo {
    private String bizAppID;
    private String bizObjID;
    private String opName;
    private String opDescription;
    private String modifyContentTag;

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opName, String lang) {
        this.opName = opName;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public String getModifyContentTag() {
        return modifyContentTag;
    }

    public void setModifyContentTag(String modifyContentTag) {
        this.modifyContentTag = modifyContentTag;
    }
}
