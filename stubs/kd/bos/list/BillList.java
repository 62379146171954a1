// Stand-in for the host platform, written from this project's calls.
package kd.bos.list;

import kd.bos.entity.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private final ListView view;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final ListUserOption listUserOption = new ListUserOption();

    public BillList(String key, ListView view) { super(key); this.view = view; }
    public String getEntityId() { return view.getBillFormId(); }
    public MainEntityType getEntityType() { return EntityMetadataCache.getDataEntityType(getEntityId()); }
    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }
    public ListSelectedRow getCurrentSelectedRowInfo() { return selectedRows.isEmpty() ? null : selectedRows.get(0); }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        view.getRows().forEach(row -> rows.add(new ListSelectedRow(row.getPkValue())));
        return rows;
    }

    public ListUserOption getListUserOption() { return listUserOption; }
}
