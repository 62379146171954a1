/*
 * Drives a data-match rule bill form. It registers itself as the pre-selection listener for three
 * lookup fields and narrows each lookup list using values already on the form. It also resets
 * dependent data when the fields those values come from change. Changing the match type empties
 * all three entries and the accounttable and descasstacttype fields. Changing the account table
 * empties entryentity2, and changing a row's account clears that row's asstacttype. The lookups
 * follow the same chain: accountview needs accounttable, and asstacttype needs both accounttable
 * and the current row's accountview.
 */
package kd.tmc.sar.formplugin.basicsetting;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.tmc.sar.common.enums.MatchTypeEnum;

/**
 * description: 融资往来指标取数规则 form 插件
 */
public class DataMatchRuleFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // All three lookups register the same listener, so every one of them arrives in
        // beforeF7Select, which tells them apart by property name.
        super.registerListener(e);
        // 融资品种基础资料过滤
        BasedataEdit financingvarieties = this.getControl("financingvarieties");
        financingvarieties.addBeforeF7SelectListener(this);

        BasedataEdit accountview = this.getControl("accountview");
        //设置科目过滤条件
        accountview.addBeforeF7SelectListener(this);

        MulBasedataEdit asstacttype = this.getControl("asstacttype");
        asstacttype.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if ("matchtype".equals(name)) {
            // A missing old value, as on the first selection, is treated as an empty string, so
            // any first choice counts as a change and triggers the reset.
            String newValue = e.getChangeSet()[0].getNewValue().toString();
            String oldValue = e.getChangeSet()[0].getOldValue() != null ? e.getChangeSet()[0].getOldValue().toString() : "";
            if (!StringUtils.equals(newValue, oldValue)){
                // Entries and fields filled under the previous match type are removed so they
                // cannot carry over into the new one.
                this.getModel().deleteEntryData("entryentity");
                this.getModel().deleteEntryData("entryentity1");
                this.getModel().deleteEntryData("entryentity2");
                this.getModel().setValue("accounttable", null);
                this.getModel().setValue("descasstacttype", null);
            }
        } else if ("accounttable".equals(name)) {
            if (e.getChangeSet()[0].getNewValue() != e.getChangeSet()[0].getOldValue()) {
                // The account rows in entryentity2 were picked from the previous account table, so
                // they are dropped when the table changes.
                this.getModel().deleteEntryData("entryentity2");
            }
        } else if ("accountview".equals(name)) {
            if (e.getChangeSet()[0].getNewValue() != e.getChangeSet()[0].getOldValue()) {
                // Only the row being edited is touched, because its asstacttype values were picked
                // from the previous account's check items.
                int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity2");
                this.getModel().setValue("asstacttype",null,rowIndex);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        IDataEntityProperty property = event.getProperty();
        String name = property.getName();
        if ("financingvarieties".equals(name)) {
            // 触发事件参数：取数类型
            String matchType = (String) this.getModel().getValue("matchtype");
            // Base filter shared by both branches: leaf, enabled records with biztype cfm and type
            // finvariety.
            QFilter commonQFilter = new QFilter("isleaf", "=", true)
                    .and(new QFilter("enable", "=", true))
                    .and(new QFilter("biztype", "=", "cfm"))
                    .and(new QFilter("type", "=", "finvariety"));

            // 如果取数类型为装载融资债券，则融资品种基础资料过滤 “融资来源” = “债券”
            if (matchType.equals(MatchTypeEnum.LOADBILLBOND.getValue())) {
                event.addCustomQFilter(commonQFilter.and(new QFilter("finsource", "=", "bond")));
            } else if (matchType.equals(MatchTypeEnum.BANKLOANS.getValue())) {
                event.addCustomQFilter(commonQFilter);
            }
        } else if ("accountview".equals(name)) {
            Object accountTable = this.getModel().getValue("accounttable");
            if (accountTable == null) {

                this.getView().showErrorNotification(ResManager.loadKDString("请选择科目表。", "SAR-E-857826",
                        "tmc-sar-formplugin", new Object[0]));
                // Cancelling keeps the lookup closed, so an account cannot be chosen before a
                // table is selected.
                event.setCancel(true);
            } else {
                // Limits the accounts to those whose accounttable equals the selected table's
                // primary key.
                QFilter filter = new QFilter("accounttable","=",((DynamicObject) accountTable).getPkValue());
                event.addCustomQFilter(filter);
            }
        } else if ("asstacttype".equals(name)) {
            Object accountTable = this.getModel().getValue("accounttable");
            if (accountTable == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择科目表。", "SAR-E-857826", "tmc-sar-formplugin", new Object[0]));
                event.setCancel(true);
            }
            // asstacttype is an entry-row field, so the account is read from the row currently
            // focused in entryentity2.
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity2");
            Object accountview = this.getModel().getValue("accountview",rowIndex);
            if (accountview == null) {

                this.getView().showErrorNotification(ResManager.loadKDString("请选择会计科目。", "SAR-E-017352",
                        "tmc-sar-formplugin", new Object[0]));
                event.setCancel(true);
            }
            // Both checks above can show a message and cancel independently, and the id filter is
            // built only when both values are present.
            if (accountTable != null && accountview != null) {
                // Collects the asstactitem ids from the chosen account's checkitementry rows and
                // skips rows without an item. For example, check rows pointing to items 11 and 12
                // plus one empty row yield [11, 12].
                List<Long> pkIdList = ((DynamicObject) accountview).getDynamicObjectCollection("checkitementry")
                        .stream()
                        .filter(p -> p.getDynamicObject("asstactitem") != null)
                        .map(p -> p.getLong("asstactitem.id"))
                        .collect(Collectors.toList());
                QFilter filter = new QFilter("id","in",pkIdList);
                event.addCustomQFilter(filter);

            }
        }
    }
}
