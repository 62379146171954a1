/*
 * Edits a debt detail report. The user picks a reporting organisation (fundorg) and a business
 * date, then chooses a source debt bill. The source bill list is filtered by an IDebtBillService
 * picked by bill type. The business date sets the report period start and end from the large-fund
 * parameter set. The reporting organisation sets the reporting currency and clears any chosen
 * bill. Clicking debtbillno opens the filtered list, and closedCallBack loads the picked bill and
 * lets the same service fill the model, including src_entryentity. A hyperlink on that entry opens
 * the source bill read-only.
 */
package kd.tmc.sar.formplugin.debt;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.sar.business.service.debt.IDebtBillService;
import kd.tmc.sar.common.enums.BillTypeEnum;
import kd.tmc.sar.common.helper.LargeFundHelper;
import kd.tmc.sar.common.helper.LargeFundQueryHelper;
import kd.tmc.sar.servicehelper.ServiceFactory;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 债务信息明细表编辑页控制插件
 */
public class DebtDetailEdit extends AbstractBasePlugIn implements BeforeF7SelectListener, HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // debtbillno is handled as a click rather than a lookup; click routes it to
        // debtBillNoF7Evt, which builds and opens its own list.
        this.addClickListeners("debtbillno");
        EntryGrid entryGrid = this.getControl("src_entryentity");
        entryGrid.addHyperClickListener(this);
        BasedataEdit debtOrg = this.getControl("debtorg");
        debtOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // The source bill is found by the clicked row's src_billno within the current billtype
        // form; if none matches, nothing opens.
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("src_entryentity", rowIndex);
        String srcBillNo = entryRowEntity.getString("src_billno");

        String billType = (String) this.getModel().getValue("billtype");
        DynamicObject bizBill = QueryServiceHelper.queryOne(billType, "id",
                new QFilter[]{new QFilter("billno", "=", srcBillNo)});
        if (bizBill == null){
            return;
        }
        Map<String, Object> openParameter = new HashMap<>();
        Map<String, Object> customParams = new HashMap<>();
        openParameter.put("formId",billType);
        openParameter.put("pkId",String.valueOf(bizBill.getLong("id")));

        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(openParameter);
        showParameter.setCustomParams(customParams);
        // 设置弹出的单据窗口为主标签打开
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The source bill opens in view status, so it cannot be edited from this link.
        showParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(showParameter);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        switch (propName){
            case "debtorg":
                String appId = this.getView().getFormShowParameter().getAppId();
                // Restricts the debtorg lookup to the organisations the current user is authorised
                // for, in this app and form, under the fixed permission id passed here.
                List<Long> authorizedBankOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, "sar_debtdetail", "47150e89000000ac");
                List<QFilter> qFilters = formShowParameter.getListFilterParameter().getQFilters();
                // The condition is appended to the list's existing filter list rather than
                // replacing it.
                qFilters.add(new QFilter("id","in",authorizedBankOrgId));
                break;
            default: break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 非债券单据时，债权方必填
        if (!BillTypeEnum.CFM_LOANBILL_BOND.isEquals((String) this.getModel().getValue("billtype"))) {
             TmcViewInputHelper.registerMustInput(this.getView(),true,"creditortext");
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object bizDate = this.getModel().getValue("bizdate");
        bizDateChange((Date) bizDate);
        // Defaults fundorg to the mon_reportfundorg record whose org is the current organisation,
        // then runs the same handler as a manual change so upcurrency is filled.
        long currentOrgId = TmcOrgDataHelper.getCurrentOrgId();
        if(EmptyUtil.isNoEmpty(currentOrgId)){
            QFilter qFilter = new QFilter("org.id","=",currentOrgId);
            DynamicObject fundOrg = TmcDataServiceHelper.loadSingle("mon_reportfundorg", "id", qFilter.toArray());
            this.getModel().setValue("fundorg",fundOrg);
            fundOrgChgEvt(fundOrg);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        Object oldValue = changeSet[0].getOldValue();
        Object newValue = changeSet[0].getNewValue();
        switch (key){
            case "bizdate":
                // A cleared business date leaves the report period dates as they were.
                if (EmptyUtil.isEmpty(newValue)) {
                    return;
                }
                bizDateChange((Date) newValue);
                break;
            case "fundorg":
                fundOrgChgEvt(oldValue);
                break;
            case "billtype":
                // 单据类型切换时清空关联单据信息
                this.getModel().setValue("debtbillno",null);
                TmcViewInputHelper.registerMustInput(this.getView(),!"cfm_loanbill_bond".equals(newValue),"creditortext");
                break;
            case "debtbillno":
                // With no linked bill, the expiry amount and date must be typed in, so they become
                // mandatory and the fields copied from a bill are emptied; with a bill linked,
                // they are no longer mandatory.
                if (EmptyUtil.isEmpty(newValue)){
                    TmcViewInputHelper.registerMustInput(this.getView(),true,"currentexpireamt");
                    TmcViewInputHelper.registerMustInput(this.getView(),true,"currentexpiredate");
                    clearReport();
                }else {
                    TmcViewInputHelper.registerMustInput(this.getView(),false,"currentexpireamt");
                    TmcViewInputHelper.registerMustInput(this.getView(),false,"currentexpiredate");
                }
            default:break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if("debtbillno".equals(key)){
            debtBillNoF7Evt();
        }
    }

    /**
     * Empties every report field and source entry row that a linked bill fills, so values from a
     * removed bill do not remain.
     */
    private void clearReport() {
        this.getModel().setValue("debttype",null);
        this.getModel().setValue("debtorg",null);
        this.getModel().setValue("debtcapitalamt",null);
        this.getModel().setValue("creditortext",null);
        this.getModel().setValue("debtinterestrate",null);
        this.getModel().setValue("debtbizdata",null);
        this.getModel().setValue("expiredate",null);
        this.getModel().setValue("currentexpireamt",null);
        this.getModel().setValue("currentexpiredate",null);
        this.getModel().deleteEntryData("src_entryentity");
    }

    /**
     * 业务日期改变后处理报告期间起止日期
     * @param bizDate
     */
    private void bizDateChange(Date bizDate) {
        DynamicObject largeParamSet = LargeFundQueryHelper.getLargeParamSet();
        // calPeriod returns a map keyed by the two field names, and each value is copied straight
        // into the model.
        Map<String, Date> dateMap = LargeFundHelper.calPeriod(bizDate, largeParamSet);
        this.getModel().setValue("reportperiod_startdate",dateMap.get("reportperiod_startdate"));
        this.getModel().setValue("reportperiod_enddate",dateMap.get("reportperiod_enddate"));
    }

    /**
     * 编报主体改变后更新上报币种并清空债务单据
     */
    private void fundOrgChgEvt(Object oldValue) {
        // Works from the fundorg now in the model; the passed old value is not read.
        DynamicObject fundOrg = (DynamicObject) this.getModel().getValue("fundorg");
        Long currencyId = null;
        DynamicObject largeThreshold = null;
        // A cleared fundorg returns early, leaving upcurrency and debtbillno unchanged.
        if (EmptyUtil.isEmpty(fundOrg)){
            return;
        }else if (null != fundOrg && fundOrg.getBoolean("insystem")) {
            if (fundOrg.getBoolean("insystem")) {
                // The currency comes first from an enabled threshold whose applicable-organisation
                // entries include this fundorg, otherwise from an enabled threshold marked
                // applyall. If neither exists, or the organisation is not insystem, upcurrency
                // becomes null.
                largeThreshold=QueryServiceHelper.queryOne("mon_largethreshold", "currency",
                        new QFilter[]{new QFilter("applyorgentity.ao_fundorg.id","=",fundOrg.getPkValue()),
                        new QFilter("enable","=","1")});
            }
            if (EmptyUtil.isEmpty(largeThreshold)){
                largeThreshold=QueryServiceHelper.queryOne("mon_largethreshold", "currency",
                        new QFilter[]{new QFilter("applyall","=","1"),
                        new QFilter("enable","=","1")});
            }

            if (null != largeThreshold) {
                currencyId = largeThreshold.getLong("currency");
            }
        }
        this.getModel().setValue("upcurrency",currencyId);
        // Any change of reporting organisation drops the linked bill, since bills are chosen per
        // organisation.
        this.getModel().setValue("debtbillno",null);
    }

    private void debtBillNoF7Evt() {
        // Each guard returns without opening the list; fundorg and bizdate must be filled, and
        // fundorg must be insystem.
        if(!TmcViewInputHelper.checkMustInput(this.getView(),this.getModel(),false,"fundorg")){
            return;
        }
        DynamicObject fundOrg = (DynamicObject) this.getModel().getValue("fundorg");
        if (!fundOrg.getBoolean("insystem")){
            return;
        }
        if(!TmcViewInputHelper.checkMustInput(this.getView(),this.getModel(),false,"bizdate")){
            return;
        }
        String billType = (String) this.getModel().getValue("billtype");
        // The service is chosen by the same billtype key that names the list form, so filter and
        // fill logic differ per bill type.
        IDebtBillService service = (IDebtBillService) ServiceFactory.getService(billType);

        Date reportEndDate = (Date) this.getModel().getValue("reportperiod_enddate");

        // 收集受托主体及子公司
        Set<Long> orgSet = collectOrg(fundOrg);

        Date queryDate = (Date) this.getModel().getValue("bizdate");
        // Collects the source bill numbers already used by submitted or audited reports on the
        // same business date; they are passed to the service with the other inputs.
        Set<String> reportedBillNos = getReportedBillNos(queryDate);

        ListShowParameter showParameter = (ListShowParameter) ShowFormHelper.createShowListForm(billType, false, 0, true);

        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();

        // 受托机构贷款金额
        Map<Long, Pair<Long, BigDecimal>> amtByOrg = LargeFundQueryHelper.getDebtAmtByOrg(fundOrg);

        DynamicObject largeParamSet = LargeFundQueryHelper.getLargeParamSet();
        boolean offInternalLoan = largeParamSet.getBoolean("offinternalloan");
        DynamicObjectCollection otherUnitSetEntities = largeParamSet.getDynamicObjectCollection("otherunitsetentity");
        Set<String> unitTextSet = otherUnitSetEntities.stream().map(d -> d.getString("unittext")).collect(Collectors.toSet());
        // When offinternalloan is set, the names from getBankRoll are added to the unit texts from
        // otherunitsetentity, and the combined set goes to the service.
        if(offInternalLoan){
            List<String> bankRoll = LargeFundQueryHelper.getBankRoll();
            unitTextSet.addAll(bankRoll);
        }

        // The service appends its conditions to qFilters, which is the list's own filter list, so
        // they apply when the list is shown.
        service.billF7Evt(fundOrg, reportEndDate, orgSet, reportedBillNos,amtByOrg,
                offInternalLoan,unitTextSet,qFilters);

        // The action id debtbillno routes the list's close to the matching branch in
        // closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, "debtbillno"));

        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        if ("debtbillno".equals(key)) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // Only the first selected row is used; closing the list without a selection changes
            // nothing.
            if (EmptyUtil.isNoEmpty(selectedRows) && selectedRows.size()>0){
                ListSelectedRow listSelectedRow = selectedRows.get(0);
                Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
                String billType = (String) this.getModel().getValue("billtype");
                DynamicObject resultData = TmcDataServiceHelper.loadSingle(primaryKeyValue, billType);
                IDebtBillService service = (IDebtBillService) ServiceFactory.getService(billType);
                DynamicObjectCollection entry = this.getModel().getEntryEntity("src_entryentity");
                // At least one src_entryentity row is created before the service fills the model,
                // so an empty entry still has a row to write into.
                if (entry.size() == 0) {
                    this.getModel().createNewEntryRow("src_entryentity");
                }
                service.billCloseCallBack(billType,resultData,this.getModel());
            }
        }

    }

    /**
     * 收集受托主体和受托主体子公司
     * @param fundOrg 报告编报主体
     * @return 收集的受托主体
     */
    private Set<Long> collectOrg(DynamicObject fundOrg) {
        // The set always holds fundorg's own org; when collect is set, each c_org from
        // collectionorgentity is added, and the HashSet drops duplicates.
        DynamicObject org = fundOrg.getDynamicObject("org");
        Set<Long> orgSet = new HashSet<>(16);
        orgSet.add(org.getLong("id"));
        if (fundOrg.getBoolean("collect")){
            DynamicObjectCollection cOrgEntities = fundOrg.getDynamicObjectCollection("collectionorgentity");
            for (DynamicObject cOrg : cOrgEntities) {
                orgSet.add(cOrg.getDynamicObject("c_org").getLong("id"));
            }
        }
        return orgSet;
    }

    /**
     * 获取同一业务日期下已提交或已审核的明细表所关联的源单号
     * @param queryDate 业务日期
     * @return 源单号集合
     */
    private Set<String> getReportedBillNos(Date queryDate) {
        // Matches reports with the same bizdate whose billstatus is submit or audit, then drops
        // rows with an empty src_billno.
        QFilter billStatusFilter = new QFilter("bizdate","=",queryDate);
        billStatusFilter.and(new QFilter("billstatus", "in", Arrays.asList(BillStatusEnum.SUBMIT.getValue(),BillStatusEnum.AUDIT.getValue())));
        DynamicObjectCollection query = QueryServiceHelper.query("sar_debtdetail", "src_entryentity.src_billno", billStatusFilter.toArray());
        return query.stream().filter(o -> EmptyUtil.isNoEmpty(o.getString("src_entryentity.src_billno"))).map(d -> d.getString("src_entryentity.src_billno")).collect(Collectors.toSet());
    }
}
