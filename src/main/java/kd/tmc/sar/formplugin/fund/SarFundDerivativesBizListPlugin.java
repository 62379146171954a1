/*
 * Shows the derivatives report as a list whose rows are built in code rather than taken from the
 * platform's page. A custom ListDataProvider discards the loaded page, queries all matching source
 * rows, groups them by hash and lets FundDerivativesBizRptHelper fill the requested page. The
 * distinct-hash count is kept in the page cache under realListSize, which both the pager count and
 * the export confirmation read. Export is intercepted, confirmed by the user, then rebuilt through
 * the same grouping path and written to CSV.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.sar.business.entityhelper.EntityFactory;
import kd.tmc.sar.business.entityhelper.SubmitOrgSettingEntity;
import kd.tmc.sar.business.reporthelper.FundDerivativesBizRptHelper;
import kd.tmc.sar.business.reporthelper.RptExportCsvHelper;
import kd.tmc.sar.common.enums.ReportTypeEnum;

public class SarFundDerivativesBizListPlugin extends SarReportTplListPlugin implements IEventServicePlugin {

    private static final Log logger = LogFactory.getLog(SarFundDerivativesBizListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent e) {

        // Does not call super.setFilter and clears the list first, so only the helper's date
        // filter applies and any filters from the parent are dropped.
        List<QFilter> qFilters = e.getQFilters();
        qFilters.clear();
        FundDerivativesBizRptHelper derivativesBizRptHelper = new FundDerivativesBizRptHelper();
        qFilters.add(derivativesBizRptHelper.getQueryQFilter(getDate()[0]));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the default provider so that every page load goes through handleCollection.
        args.setListDataProvider(new FundDerivativesBizListProvider());
    }

    class FundDerivativesBizListProvider extends ListDataProvider {

        /**
         * Returns the number of hash groups stored by the last handleCollection run, not the
         * number of raw rows. It is 0 before any load and after an empty organization setting
         * removes the key.
         */
        public int getRealCount() {
            String listSize = getPageCache().get("realListSize");
            return listSize == null ? 0 : Integer.parseInt(listSize);
        }

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // The parent's rows are cleared by handleCollection; the collection object is only
            // reused as the container for the rebuilt page.
            DynamicObjectCollection collections = super.getData(start, limit);
            handleCollection(collections, start, limit, this.getQFilters());
            return collections;
        }
    }

    protected void handleCollection(DynamicObjectCollection collections, int start, int limit, List<QFilter> qFilters) {
        collections.clear();

        //提前校验报送组织是否为空
        SubmitOrgSettingEntity orgSettingEntity = EntityFactory.getService(SubmitOrgSettingEntity.class);
        Map<String, String> orgInfo = orgSettingEntity.getOrgInfo();
        // An empty organization setting stops before any query. The user gets a tip, the count key
        // is removed so getRealCount returns 0, and collections stays empty.
        if (orgInfo.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("当前报送组织为空，请在“报送组织设置”中维护。", "SAR-W-001823", "tmc-sar-formplugin"));
            getPageCache().remove("realListSize");
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();

        String selectFields = "datacheck,errormsg,orgcode,orgname,tradetype,tradingvarieties,billtype,netholdings,eoprisk, ytdcommodityderivatives," +
                "ytdcurrencyderivatives,ytdtradingvolume,amount,hash,isrecalculate,isomorphism,org,org.id as orgid,org.number,currency,currency.number,bizdate,billno";

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("sar_funderivative", selectFields, qFilters.toArray(new QFilter[0]),"orgname asc");
        // Rows that share a hash form one report line, so the total is the distinct-hash count.
        // For example, five rows with hashes A, A, B, C, C give a size of 3.
        long listSize = dynamicObjects.stream().map(obj -> obj.getString("hash")).distinct().count();

        // LinkedHashMap keeps the groups in the query's orgname-ascending order, so positional
        // paging in the helper sees them in that order.
        Map<String, List<DynamicObject>> dynamicObjectMap = dynamicObjects.stream().collect(Collectors.groupingBy(r -> r.getString("hash"), LinkedHashMap::new, Collectors.toList()));
        getPageCache().put("realListSize", String.valueOf(listSize));
        FundDerivativesBizRptHelper.handleCollection(collections, dynamicObjectMap, start, limit, getDate()[0]);

        // Elapsed milliseconds are divided by 1000 in integer arithmetic, so whole seconds are
        // logged and anything under a second shows as 0.
        logger.info("load fundDerivativesBiz reportData cost time:" + (System.currentTimeMillis() - currentTimeMillis) / 1000);
    }

    @Override
    public String getBillNumber() {
        return "sar_funderivative";
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // The built-in export is cancelled and replaced by a confirmation that quotes the cached
        // distinct-hash count and the form caption. The real export runs in confirmCallBack.
        if ("exportlist_expt".equals(operate.getOperateKey())) {
            args.setCancel(true);
            String showMsg = String.format(ResManager.loadKDString("当前操作将导出%1$s张%2$s，确定是否导出？", "SAR-P-446248", "tmc-sar-formplugin"), getPageCache().get("realListSize"), getView().getFormShowParameter().getCaption());

            getView().showConfirm(showMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("ExportListCallBackId", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if ("ExportListCallBackId".equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {

            //后端导出临时创建一个集合用于导出的数据
            DynamicObjectType type = new DynamicObjectType("queryplain");
            // The export row type carries only these twelve string fields, a subset of the queried
            // columns; identifiers such as org, currency and hash are left out.
            type.registerSimpleProperty(new DynamicSimpleProperty("datacheck", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("errormsg", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("orgcode", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("orgname", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("tradetype", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("tradingvarieties", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("billtype", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("netholdings", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("eoprisk", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("ytdcommodityderivatives", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("ytdcurrencyderivatives", String.class, null));
            type.registerSimpleProperty(new DynamicSimpleProperty("ytdtradingvolume", String.class, null));
            DynamicObjectCollection dynamicObjects = new DynamicObjectCollection(type, null);

            // Runs the same grouping path from row 0 with a limit of 100000 and a freshly built
            // date filter. As a side effect, this also refreshes realListSize.
            FundDerivativesBizRptHelper fundDerivativesBizRptHelper = new FundDerivativesBizRptHelper();
            //这里最大可以一次性导出十万条
            handleCollection(dynamicObjects, 0, 100000, Arrays.asList(fundDerivativesBizRptHelper.getQueryQFilter(getDate()[0]).toArray()));

            HashMap<String, String> params = new HashMap<>(2);
            // A null report date is sent to the CSV export as an empty string.
            params.put("enddate", getDate()[0] == null ? "" : DateUtils.formatString(getDate()[0], "yyyy-MM-dd"));
            params.put("reporttype", ReportTypeEnum.FINADERIBUSINESS.getValue());
            String url = RptExportCsvHelper.export(dynamicObjects, "sar_funderivative", "sar_funderivative_EXPT_S", params, false);
            getView().download(url);
        }
    }
}
