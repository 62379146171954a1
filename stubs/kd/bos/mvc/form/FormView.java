// Stand-in for the host platform, written from this project's calls.
package kd.bos.mvc.form;

import java.time.*;
import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.datamodel.events.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.form.events.*;
import kd.bos.form.field.*;
import kd.bos.form.field.events.*;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * An open form with its plug-in and model. What it shows the user is recorded for anyone to read;
 * the host actions (open, click, lookup, ...) act as the user.
 */
public class FormView implements IFormView {
    public record Confirm(String message, String detail, ConfirmCallBackListener callBack) { }

    protected final String formId;
    protected final Map<String, Object> meta;
    protected final FormShowParameter showParameter;
    protected final Map<String, Control> controls = new HashMap<>();
    protected AbstractFormPlugin plugin;
    private Model model;
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final Set<String> mustInputs = new LinkedHashSet<>();

    protected FormView(String formId, FormShowParameter showParameter) {
        this.formId = formId;
        this.meta = FormMetadataCache.getMeta(formId);
        this.showParameter = showParameter;
        showParameter.setCaption((String) meta.get("caption"));
    }

    /** The metadata's plug-in and new data with its defaults; registerListener, afterCreateNewData, afterBindData. */
    public static FormView open(String formId) {
        FormView view = new FormView(formId, FormShowParameter.createFormShowParameter(Map.of("formId", formId)));
        view.model = view.new Model();
        Date today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
        map(view.meta.get("defaults")).forEach((field, value) -> view.model.setValue(field, "@today".equals(value) ? today : value));
        view.plugin = view.newPlugin("plugin");
        EventObject e = new EventObject(view);
        view.plugin.registerListener(e);
        view.plugin.afterCreateNewData(e);
        view.plugin.afterBindData(e);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected <T extends AbstractFormPlugin> T newPlugin(String kind) {
        try {
            T created = (T) Class.forName((String) meta.get(kind)).getDeclaredConstructor().newInstance();
            created.setView(this);
            return created;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void click(String key) { plugin.click(new EventObject(getControl(key))); }

    /** Runs the field's beforeF7Select listeners: its entity's rows that pass the filters, null when cancelled. */
    public List<DynamicObject> lookup(String field) {
        String entity = find(meta, "refs", field) != null ? find(meta, "refs", field) : find(meta, "mulrefs", field);
        ListShowParameter list = ShowFormHelper.createShowListForm(entity, false, 0, true);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new DynamicSimpleProperty(field, Object.class, null), list);
        getControl(field).getListeners().forEach(l -> ((BeforeF7SelectListener) l).beforeF7Select(event));
        return event.isCancel() ? null : rows(list);
    }

    public void hyperLinkClick(String entryKey, int row) {
        getControl(entryKey).getListeners().forEach(l -> ((HyperLinkClickListener) l).hyperLinkClick(new HyperLinkClickEvent(row)));
    }

    /** Answers the last confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener callBack = confirms.get(confirms.size() - 1).callBack();
        callBack.getPlugin().confirmCallBack(new MessageBoxClosedEvent(callBack.getCallBackId(), result));
    }

    /** The rows the last list opened by the plug-in shows: its entity's rows that pass its list filters. */
    public List<DynamicObject> shownListRows() {
        return rows((ListShowParameter) shownForms.stream().filter(form -> form instanceof ListShowParameter)
                .reduce((a, b) -> b).orElseThrow());
    }

    /** Closes the last opened form, handing its close call-back the return data. */
    public void closeShownForm(Object returnData) {
        CloseCallBack callBack = shownForms.get(shownForms.size() - 1).getCloseCallBack();
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> map(meta.get("entries")).containsKey(k) ? new EntryGrid(k)
                : find(meta, "mulrefs", k) != null ? new MulBasedataEdit(k)
                : find(meta, "refs", k) != null ? new BasedataEdit(k) : new Control(k));
    }

    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) { return cache.get(key); }
            public void put(String key, String value) { cache.put(key, value); }
            public void remove(String key) { cache.remove(key); }
        };
    }

    /**
     * Only records the message and call-back for answerConfirm; the options are ignored and no box
     * is shown, whereas the platform displays a confirmation box to the user.
     */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        confirms.add(new Confirm(message, null, callBack));
    }

    /**
     * The options, confirm types, button names and custom parameter are ignored; only message,
     * detail and call-back are recorded.
     */
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames, String customParam) {
        confirms.add(new Confirm(message, detail, callBack));
    }

    public IDataModel getModel() { return model; }
    public FormShowParameter getFormShowParameter() { return showParameter; }
    /**
     * Notifications are only collected for getTips and getErrors; nothing is displayed, unlike the
     * platform, which shows them on the page.
     */
    public void showTipNotification(String message) { tips.add(message); }
    public void showErrorNotification(String message) { errors.add(message); }
    public void showForm(FormShowParameter parameter) { shownForms.add(parameter); }
    /**
     * The URL is only recorded for getDownloads; no file is sent to the browser, unlike the
     * platform.
     */
    public void download(String url) { downloads.add(url); }
    public List<String> getTips() { return tips; }
    public List<String> getErrors() { return errors; }
    public List<Confirm> getConfirms() { return confirms; }
    public List<FormShowParameter> getShownForms() { return shownForms; }
    public List<String> getDownloads() { return downloads; }
    public Set<String> getMustInputs() { return mustInputs; }

    private static List<DynamicObject> rows(ListShowParameter list) {
        QFilter[] filters = list.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        return DataStore.rows(list.getFormId()).stream().filter(row -> QFilter.testAll(filters, row)).toList();
    }

    /** The entity of a reference field ("refs" or "mulrefs") of the form or one of its entries. */
    private static String find(Map<String, Object> meta, String kind, String field) {
        Object entity = map(meta.get(kind)).get(field);
        for (Object entry : map(meta.get("entries")).values()) {
            entity = entity != null ? entity : find(map(entry), kind, field);
        }
        return (String) entity;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) { return value == null ? Map.of() : (Map<String, Object>) value; }

    /** The form's data: a change is reported to the plug-in; a reference field holds the whole stored object. */
    private class Model implements IBillModel {
        private final Map<String, Integer> currentRows = new HashMap<>();
        private DynamicObject data = new DynamicObject(EntityMetadataCache.getDataEntityType(formId));

        public DynamicObject getDataEntity() { return data; }
        public void load(Object pk) { data = BusinessDataServiceHelper.loadSingle(pk, formId); }
        public Object getValue(String name) { return getValue(name, -1); }
        public void setValue(String name, Object value) { setValue(name, value, -1); }

        public Object getValue(String name, int row) {
            DynamicObject target = target(entryOf(name), row);
            return target == null ? null : target.get(name);
        }

        /** An entry field's row becomes the entry's current row, as the user's edit focuses it. */
        public void setValue(String name, Object value, int row) {
            String entry = entryOf(name);
            if (entry != null && row >= 0) {
                currentRows.put(entry, row);
            }
            DynamicObject target = target(entry, row);
            String ref = find(meta, "refs", name);
            if (ref != null && value != null) {
                String id = DynamicObject.toText(value instanceof DynamicObject object ? object.getPkValue() : value);
                DynamicObject given = value instanceof DynamicObject object ? object : null;
                value = DataStore.rows(ref).stream().filter(stored -> id.equals(stored.getString("id"))).findFirst().orElse(given);
            }
            Object old = target.get(name);
            target.set(name, value);
            if (plugin != null && !Objects.equals(old instanceof DynamicObject o ? o.getPkValue() : old,
                    value instanceof DynamicObject v ? v.getPkValue() : value)) {
                plugin.propertyChanged(new PropertyChangedArgs(new DynamicSimpleProperty(name, Object.class, null),
                        new ChangeData[] {new ChangeData(old, value)}));
            }
        }

        public DynamicObjectCollection getEntryEntity(String entryKey) { return data.getDynamicObjectCollection(entryKey); }
        public DynamicObject getEntryRowEntity(String entryKey, int row) { return getEntryEntity(entryKey).get(row); }
        public int getEntryCurrentRowIndex(String entryKey) { return currentRows.getOrDefault(entryKey, 0); }

        public int createNewEntryRow(String entryKey) {
            getEntryEntity(entryKey).addNew();
            currentRows.put(entryKey, getEntryEntity(entryKey).size() - 1);
            return currentRows.get(entryKey);
        }

        public void deleteEntryData(String entryKey) {
            getEntryEntity(entryKey).clear();
            currentRows.remove(entryKey);
        }

        /** The header, or the given (else current) row of the entry; null when there is no such row. */
        private DynamicObject target(String entry, int row) {
            if (entry == null) {
                return data;
            }
            int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
            return index < getEntryEntity(entry).size() ? getEntryEntity(entry).get(index) : null;
        }

        /** The entry whose metadata declares the field; null for a header field. */
        private String entryOf(String name) {
            for (Map.Entry<String, Object> entry : map(meta.get("entries")).entrySet()) {
                Map<String, Object> m = map(entry.getValue());
                if (map(m.get("refs")).containsKey(name) || map(m.get("mulrefs")).containsKey(name)
                        || ((List<?>) m.getOrDefault("fields", List.of())).contains(name)
                        || ((List<?>) m.getOrDefault("attachments", List.of())).contains(name)) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }
}
