// Opens the form or list named by the argument on example/data.json and prints what the user sees.
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormMetadataCache;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

/**
 * Expects a form or list id as the first argument and prints the data and side effects the opened
 * view records.
 */
public class Example {
    public static void main(String[] args) {
        DataStore.load("example/data.json");
        FormView view;
        // A form whose metadata has no plugin entry is opened as a list through ListView; any
        // other id opens as a single form.
        if (FormMetadataCache.getMeta(args[0]).get("plugin") == null) {
            // Only sar_reptpl_recepayaccount gets the list parameter accountdc = 1; every other
            // list opens with no parameters.
            ListView list = ListView.open(args[0], "sar_reptpl_recepayaccount".equals(args[0]) ? Map.of("accountdc", "1") : Map.of());
            list.getRows().forEach(row -> System.out.println(show(row)));
            System.out.println("total: " + list.getTotal());
            // Holding the list as the view lets the shared printing below report its tips, errors,
            // confirmations, opened forms and downloads, just as for a form.
            view = list;
        } else {
            view = FormView.open(args[0]);
            System.out.println(show(view.getModel().getDataEntity()));
        }
        view.getTips().forEach(text -> System.out.println("tip: " + text));
        view.getErrors().forEach(text -> System.out.println("error: " + text));
        view.getConfirms().forEach(box -> System.out.println("confirm: " + box.message()));
        view.getShownForms().forEach(form -> System.out.println("opened: " + form.getFormId() + " " + form.getPkId()));
        view.getDownloads().forEach(url -> System.out.println("download: " + url));
    }

    /** A row's values (references by name, entries as lists of rows). */
    static String show(DynamicObject row) {
        // Output looks like {key=value, ...}, in the order of the row type's properties.
        StringJoiner text = new StringJoiner(", ", "{", "}");
        for (String key : row.getDataEntityType().getProperties().keySet()) {
            Object value = row.get(key);
            if (value != null) {
                // Null values were skipped above. A referenced object with a name property prints
                // that name, a collection of entry rows prints as the collection, and anything
                // else prints through getString.
                text.add(key + "=" + (value instanceof DynamicObject ref && ref.containsProperty("name") ? ref.get("name")
                        : value instanceof Iterable<?> rows ? rows : row.getString(key)));
            }
        }
        return text.toString();
    }
}
