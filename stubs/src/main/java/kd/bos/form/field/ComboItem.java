// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form.field;

public class ComboItem {
    private String value;
    private String caption;

    public void setValue(String value) {
        this.value = value;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
