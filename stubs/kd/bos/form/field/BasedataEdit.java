// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {
    public BasedataEdit(String key) { super(key); }
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { getListeners().add(listener); }
}
