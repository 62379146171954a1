/*
 * Builds each list page for the receivable/payable account report from its own query instead of
 * the platform's rows. It counts distinct hashes into the shared page cache, then asks the helper
 * chosen by accountdc to turn the query result into the requested page.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.IPageCache;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.sar.business.reporthelper.PayAccountRptHelper;
import kd.tmc.sar.business.reporthelper.ReceAccountRptHelper;

import org.apache.commons.lang3.StringUtils;

public class SarRecePayAccountListProvider extends ListDataProvider {
    private IPageCache pageCache;
    private Map<String, Object> customParams;

    public SarRecePayAccountListProvider(IPageCache pageCache, Map<String, Object> customParams) {
        this.pageCache = pageCache;
        this.customParams = customParams;
    }

    /**
     * Returns the distinct-hash count written by the latest handleCollection call, or 0 before any
     * page has loaded.
     */
    public int getRealCount() {
        String listSize = this.pageCache.get("totalCount");
        return listSize == null ? 0 : Integer.parseInt(listSize);
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection collections = this.loadDataFromParent(start, limit);
        String endDateStr = this.pageCache.get("enddate");
        // The date comes from the enddate page-cache entry in yyyy-MM-dd form. When that entry is
        // empty, it is computed from the current date with DateUtils.getLastDateOfAnyMonth and
        // offset -1.
        Date endDate = StringUtils.isNotEmpty(endDateStr) ? DateUtils.stringToDate(endDateStr, "yyyy-MM-dd") : DateUtils.getLastDateOfAnyMonth(new Date(), -1);
        collections = this.handleCollection(collections, start, limit, this.getQFilters(), endDate);
        return collections;
    }

    /**
     * Returns the platform's page for start and limit. getData keeps only its row type, because
     * handleCollection clears the rows.
     */
    public DynamicObjectCollection loadDataFromParent(int start, int limit) {
        return super.getData(start, limit);
    }

    protected DynamicObjectCollection handleCollection(DynamicObjectCollection collections, int start, int limit, List<QFilter> qFilters, Date date) {
        collections.clear();
        DynamicObjectType dynamicObjectType = collections.getDynamicObjectType();

        String selectFields = "id, hash";
        DataSet dataSet = QueryServiceHelper.queryDataSet("queryAllData", "sar_reptpl_recepayaccount",
                selectFields, qFilters.toArray(new QFilter[0]), "acntmcode asc, bookeddate asc");
        // Counting runs on a copy, leaving dataSet itself for the helper. The count uses distinct
        // hash values, so rows with hashes A, A, B give 2.
        int totalCount = dataSet.copy().count("hash", true);

        this.pageCache.put("totalCount", String.valueOf(totalCount));

        DynamicObjectCollection srcCollection = null;
        if (this.customParams.containsKey("accountdc")) {
            String accountdc = this.customParams.get("accountdc").toString();
            if ("1".equals(accountdc)) {
                ReceAccountRptHelper rptHelper = new ReceAccountRptHelper();
                srcCollection = rptHelper.getCurrentPageDataCollection(dynamicObjectType, dataSet, start, limit, date);
            } else if ("-1".equals(accountdc)) {
                PayAccountRptHelper rptHelper = new PayAccountRptHelper();
                srcCollection = rptHelper.getCurrentPageDataCollection(dynamicObjectType, dataSet, start, limit, date);
            }
        }

        // The result is null when accountdc is absent or is neither "1" nor "-1".
        return srcCollection;
    }
}
