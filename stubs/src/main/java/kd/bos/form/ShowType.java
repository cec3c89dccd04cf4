// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form;

public enum ShowType {
    Modal
}
