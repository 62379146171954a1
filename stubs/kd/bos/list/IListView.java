// Stand-in for the host platform, written from this project's calls.
package kd.bos.list;

import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ControlFilters getControlFilters();
}
