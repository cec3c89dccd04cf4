// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form;

/** Names what the host calls back when a shown form closes. */
public class CloseCallBack {
}
