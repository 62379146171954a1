// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class Control {
    private final String key;
    private final List<Object> listeners = new ArrayList<>();

    public Control(String key) { this.key = key; }
    public String getKey() { return key; }
    public List<Object> getListeners() { return listeners; }
}
