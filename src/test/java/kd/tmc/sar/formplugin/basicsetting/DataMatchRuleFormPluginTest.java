/*
 * Exercises the data match rule form against example/data.json. It checks which rows the financing
 * variety, account and assist-type lookups offer, depending on match type, account table and the
 * row's account. It also checks the errors raised when a lookup lacks its table or account, and
 * how changing match type, table or account clears dependent values.
 */
package kd.tmc.sar.formplugin.basicsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

class DataMatchRuleFormPluginTest {
    private static final List<String> ENTRIES = List.of("entryentity", "entryentity1", "entryentity2");
    private FormView view;
    private IDataModel model;

    @BeforeEach
    void open() {
        DataStore.clear();
        DataStore.load("example/data.json");
        view = FormView.open("sar_datamatchrule");
        model = view.getModel();
    }

    @Test
    void lookupsFollowMatchTypeTableAndAccountAndMatchTypeChangeEmptiesEntries() {
        // Before any match type is set, only variety FV01 is offered; bankloans widens this, as
        // the next test shows.
        assertEquals(List.of("FV01"), numbers(view.lookup("financingvarieties")));
        model.setValue("accounttable", 6201L);
        // One row is created in each of the three entries so the later match type change can be
        // seen emptying all of them.
        ENTRIES.forEach(model::createNewEntryRow);
        assertEquals(List.of("1122", "2202"), numbers(view.lookup("accountview")));
        // Once row 0 carries account 6401, the assist-type lookup offers only AT01 and AT03.
        model.setValue("accountview", 6401L, 0);
        assertEquals(List.of("AT01", "AT03"), numbers(view.lookup("asstacttype")));
        // Changing the match type empties every entry and clears the account table, seen as three
        // zero sizes and a null table.
        model.setValue("matchtype", "bankloans");
        assertEquals(List.of(0, 0, 0), ENTRIES.stream().map(e -> model.getEntryEntity(e).size()).toList());
        assertNull(model.getValue("accounttable"));
    }

    @Test
    void bankLoansAllowEveryLeafEnabledVariety() {
        model.setValue("matchtype", "bankloans");
        assertEquals(List.of("FV01", "FV02"), numbers(view.lookup("financingvarieties")));
    }

    @Test
    void accountLookupsCancelledWithoutTableOrAccount() {
        // Without an account table the account lookup is cancelled and returns null rather than an
        // empty list.
        assertNull(view.lookup("accountview"));
        model.setValue("accounttable", 6201L);
        model.createNewEntryRow("entryentity2");
        assertNull(view.lookup("asstacttype"));
        // Errors keep the order they were raised in: the account table message from the first
        // lookup, then the account message for the row that has none.
        assertEquals(List.of("请选择科目表。", "请选择会计科目。"), view.getErrors());
    }

    @Test
    void accountChangeClearsItsRowAssistTypesAndTableChangeEmptiesAccounts() {
        model.setValue("accounttable", 6201L);
        for (int row = 0; row < 2; row++) {
            model.createNewEntryRow("entryentity2");
            model.setValue("accountview", 6401L, row);
            model.setValue("asstacttype", List.of(6301L), row);
        }
        // Only row 1's account changes, so only row 1 loses its assist types, while row 0 keeps
        // 6301.
        model.setValue("accountview", 6402L, 1);
        assertEquals(List.of(6301L), model.getValue("asstacttype", 0));
        assertNull(model.getValue("asstacttype", 1));
        // A different account table removes the account rows themselves, not just their values.
        model.setValue("accounttable", 6202L);
        assertEquals(0, model.getEntryEntity("entryentity2").size());
    }

    private static List<String> numbers(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getString("number")).toList();
    }
}
