// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.control;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    public EntryGrid(String key) { super(key); }
    public void addHyperClickListener(HyperLinkClickListener listener) { getListeners().add(listener); }
}
