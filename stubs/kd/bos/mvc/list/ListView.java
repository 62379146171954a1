// Stand-in for the host platform, written from this project's calls.
package kd.bos.mvc.list;

import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.*;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.*;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.*;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;

/** An open list with its list plug-in; the host actions (open, filterDate, select, ...) act as the user. */
public class ListView extends FormView implements IListView {
    private final BillList billList = new BillList("billlistap", this);
    private AbstractListPlugin listPlugin;
    private ControlFilters controlFilters;
    private SetFilterEvent filter;
    private DynamicObjectCollection rows;
    private int total;
    private String exportFileName;
    private List<DynamicObject> exportRows;

    private ListView(String formId) {
        super(formId, ShowFormHelper.createShowListForm(formId, true, 0, false));
        controls.put("billlistap", billList);
    }

    public static ListView open(String formId) { return open(formId, new HashMap<>()); }

    /** The metadata's list plug-in; registerListener, then the list loads its first page. */
    public static ListView open(String formId, Map<String, Object> customParams) {
        ListView view = new ListView(formId);
        view.showParameter.setCustomParams(customParams);
        view.plugin = view.listPlugin = view.newPlugin("listplugin");
        view.plugin.registerListener(new EventObject(view));
        view.load();
        return view;
    }

    /** The user's dayidx filter: 1401 one date, 1402 a range (yyyy-MM-dd); the list loads again. */
    public void filterDate(String compareType, String... dates) {
        controlFilters = new ControlFilters(new ControlFilter("dayidx", compareType, List.of((Object[]) dates)));
        load();
    }

    /** Selects rows of getRows(), or ListSelectedRows (which may name an entry row). */
    public void select(Object... selected) {
        billList.getSelectedRows().clear();
        for (Object row : selected) {
            billList.getSelectedRows().add(row instanceof ListSelectedRow listRow ? listRow
                    : new ListSelectedRow(((DynamicObject) row).getPkValue()));
        }
    }

    public void setMergeRow(boolean mergeRow) { billList.getListUserOption().setMergeRow(mergeRow); }

    public void hyperLinkClick(Object row) {
        select(row);
        listPlugin.billListHyperLinkClick(new HyperLinkClickArgs());
    }

    /** beforeDoOperation; unless cancelled the operation (export of all rows), then afterDoOperation. */
    public void doOperation(String key) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(key));
        listPlugin.beforeDoOperation(before);
        if (before.isCancel()) {
            return;
        }
        // Only the export key does any work here; any other operation key runs nothing and is
        // still reported to afterDoOperation as a success, while the platform runs the operation
        // the form defines.
        if ("exportlist_expt".equals(key)) {
            listPlugin.beforeQueryOfExport(new BeforeQueryOfExportEvent());
            DynamicObject[] values = provider(new ListDataProvider()).getData(0, Integer.MAX_VALUE).toArray(new DynamicObject[0]);
            listPlugin.afterQueryOfExport(new AfterQueryOfExportEvent(values));
            BeforeExportFileEvent file = new BeforeExportFileEvent(showParameter.getCaption());
            listPlugin.beforeExportFile(file);
            exportFileName = file.getFileName();
            exportRows = Arrays.asList(values);
        }
        listPlugin.afterDoOperation(new AfterDoOperationEventArgs(key, new OperationResult(true)));
    }

    /** filterContainerInit, setFilter, beforeCreateListDataProvider, then the first page of 20 rows. */
    private void load() {
        listPlugin.filterContainerInit(new FilterContainerInitArgs(
                List.of(new CommonDateFilterColumn("dayidx", (String) meta.get("dimension")))));
        filter = new SetFilterEvent(billList, new ArrayList<>());
        listPlugin.setFilter(filter);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
        listPlugin.beforeCreateListDataProvider(args);
        ListDataProvider provider = provider(args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider());
        rows = provider.getData(0, 20);
        total = provider.getRealCount();
    }

    private ListDataProvider provider(ListDataProvider provider) {
        provider.entity = formId;
        provider.qFilters = filter.getQFilters();
        provider.orderBy = filter.getOrderBy();
        return provider;
    }

    public ControlFilters getControlFilters() { return controlFilters; }
    public String getBillFormId() { return formId; }
    public DynamicObjectCollection getRows() { return rows; }
    public int getTotal() { return total; }
    public String getExportFileName() { return exportFileName; }
    public List<DynamicObject> getExportRows() { return exportRows; }
}
