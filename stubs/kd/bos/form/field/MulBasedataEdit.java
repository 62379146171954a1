// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
    public MulBasedataEdit(String key) { super(key); }
}
