/*
 * Serves one list for both the receivable and payable account reports, chosen by the accountdc
 * custom parameter: "1" selects ReceAccountRptHelper and "-1" selects PayAccountRptHelper. That
 * choice drives the filter, the data provider and the export. The provider writes the totalCount
 * page-cache entry that the export confirmation quotes.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.tmc.sar.business.reporthelper.PayAccountRptHelper;
import kd.tmc.sar.business.reporthelper.ReceAccountRptHelper;

public class SarRecePayAccountListPlugin extends SarReportTplListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Date date = getDate()[0];
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        QFilter qFilter = null;
        // The parent's filters are cleared afterwards, so the list is limited only by the selected
        // helper's filter for the report date.
        if (customParams.containsKey("accountdc")) {
            String accountdc = customParams.get("accountdc").toString();
            if ("1".equals(accountdc)) {
                ReceAccountRptHelper rptHelper = new ReceAccountRptHelper();
                qFilter = rptHelper.getQueryQFilter(date);
            } else if ("-1".equals(accountdc)) {
                PayAccountRptHelper rptHelper = new PayAccountRptHelper();
                qFilter = rptHelper.getQueryQFilter(date);
            }
        }

        e.getQFilters().clear();
        e.getQFilters().add(qFilter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The provider gets this view's page cache and custom parameters, so it shares totalCount
        // with beforeDoOperation and picks the same helper as setFilter.
        args.setListDataProvider(new SarRecePayAccountListProvider(getPageCache(), customParams));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if ("exportlist_expt".equals(operate.getOperateKey())) {
            // The standard export is cancelled and a confirmation showing the cached count and
            // form caption appears instead. The export runs only when the user answers Yes.
            args.setCancel(true);
            String showMsg = String.format(ResManager.loadKDString("当前操作将导出%1$s张%2$s，确定是否导出？", "SAR-P-446248", "tmc-sar-formplugin"), getPageCache().get("totalCount"), this.getView().getFormShowParameter().getCaption());
            this.getView().showConfirm(showMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("ExportListCallBackId", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if ("ExportListCallBackId".equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            Date date = getDate()[0];
            // The file is produced by the selected helper for the report date, not from the list's
            // loaded rows, and the helper returns the download url.
            String accountdc = this.getView().getFormShowParameter().getCustomParam("accountdc").toString();
            String url = "";
            if ("1".equals(accountdc)) {
                ReceAccountRptHelper rptHelper = new ReceAccountRptHelper();
                url = rptHelper.executeReportExport(date, false);
            } else if ("-1".equals(accountdc)) {
                PayAccountRptHelper rptHelper = new PayAccountRptHelper();
                url = rptHelper.executeReportExport(date, false);
            }

            this.getView().download(url);
        }
    }
}
