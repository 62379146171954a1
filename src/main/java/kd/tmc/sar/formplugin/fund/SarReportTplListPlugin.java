/*
 * Drives a family of report-submission lists by keeping one chosen statistic date range and
 * reusing it for querying, display, export and file naming. filterContainerInit reads the "dayidx"
 * date filter, or falls back to default dates, and stores the result in the page cache as
 * "startdate" and "enddate". setFilter, the list data provider, export and getDate read those
 * cache entries, so they depend on that initialisation having run first. When a precondition
 * fails, queries are emptied rather than cancelled. Subclasses supply the entity identifiers,
 * hyperlink target, default dates and row rewriting through the protected and public hooks, whose
 * base versions do nothing or return null.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.sar.business.entityhelper.EntityFactory;
import kd.tmc.sar.business.entityhelper.ParamSettingEntity;
import kd.tmc.sar.business.entityhelper.SubmitOrgSettingEntity;
import kd.tmc.sar.business.reporthelper.ReportBaseHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 报送数据基础表单插件
 *
 */
public class SarReportTplListPlugin extends AbstractListPlugin implements IEventServicePlugin {
    /**
     * Sentinel key: adding the filter id = -1 leaves the query running but matching no rows when a
     * precondition fails.
     */
    private static final long NOT_EXIST_ID = -1L;

    /**
     * Compare type 1401 holds a single date, which is taken as the end date only; 1402 holds a
     * range whose two values become start and end. Any blank end falls back to the default end
     * date and any blank start to the default start date, both formatted as yyyy-MM-dd; a null
     * default leaves an empty string. The same strings are then pushed back as the dayidx column's
     * default values.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        ControlFilters controlFilters = ((IListView) this.getView()).getControlFilters();

        String startDateStr = "";
        String endDateStr = "";
        if (controlFilters != null) {
            ControlFilter currentControlFilter = controlFilters.getCurrentControlFilter();
            if ("dayidx".equals(currentControlFilter.getFieldName())) {
                String compareType = currentControlFilter.getCompareType();
                if ("1401".equals(compareType)) {
                    // The filter value is a list, and for an equality filter its first element is
                    // the chosen date string.
                    endDateStr = (String) currentControlFilter.getValue().get(0);
                }
                if ("1402".equals(compareType)) {
                    startDateStr = (String) currentControlFilter.getValue().get(0);
                    endDateStr = (String) currentControlFilter.getValue().get(1);
                }
            }
        }
        endDateStr = StringUtils.isNotEmpty(endDateStr) ?
                endDateStr :
                getDefaultEndDate() == null ? "" : DateUtils.formatString(getDefaultEndDate(), "yyyy-MM-dd");
        startDateStr = StringUtils.isNotEmpty(startDateStr) ?
                startDateStr :
                getDefaultStartDate() == null ? "" : DateUtils.formatString(getDefaultStartDate(), "yyyy-MM-dd");

        getPageCache().put("startdate", startDateStr);
        getPageCache().put("enddate", endDateStr);

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        FilterColumn commonFilterColumn = commonFilterColumns.stream()
                .filter(data -> data.getFieldName().equals("dayidx"))
                .findFirst()
                .orElse(null);

        CommonDateFilterColumn commonDateFilterColumn = (CommonDateFilterColumn) commonFilterColumn;
        // 获取过滤框比较类型 1401等于 1402在区间内
        String selectDimension = commonDateFilterColumn.getSelectDimension();
        // With no dimension chosen, the column keeps its own defaults and the compare type is not
        // cached, although the dates above are already stored.
        if (StringUtils.isEmpty(selectDimension)) {
            return;
        }
        // For 1401 only the end date is shown, so a start date set by an earlier range filter
        // stays cached but is not visible.
        if ("1401".equals(selectDimension)) {
            commonDateFilterColumn.setDefaultValue(endDateStr);
        }
        if ("1402".equals(selectDimension)) {
            commonDateFilterColumn.setDefaultValues(new Object[] {startDateStr,endDateStr});
        }
        // 比较类型相同不刷新
        if (!selectDimension.equals(getPageCache().get("comparetype"))) {
            getPageCache().put("comparetype", selectDimension);
        }
    }

    /**
     * The dayidx condition is removed because the chosen date lives in the page cache, and
     * subclasses turn it into their own filters. The checks below are independent, so several tips
     * can appear together, each adding the id = -1 filter.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        qFilters.removeIf(next -> next.getProperty().equals("dayidx"));
        // 报送组织为空，则不查询
        Map<String, String> orgInfo = EntityFactory.getService(SubmitOrgSettingEntity.class).getOrgInfo();
        if (orgInfo == null || orgInfo.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("当前报送组织为空，请在“报送组织设置”中维护。", "SAR-W-001823", "tmc-sar-formplugin"));
            qFilters.add(new QFilter("id", "=", NOT_EXIST_ID));
        }
        // 判断选择日期是否小于等于当前日期，避免统计未来天数据
        if (this.getDate()[0].after(TimeServiceHelper.now())) {
            this.getView().showTipNotification(ResManager.loadKDString("数据报送日期必须小于等于当前自然日期。", "SAR-P-204815", "tmc-sar-formplugin"));
            qFilters.add(new QFilter("id", "=", NOT_EXIST_ID));
        }
        // 应收应付的查询处理
        if (e.getSource() instanceof BillList &&
                "sar_reptpl_recepayaccount".equals(((BillList)e.getSource()).getEntityType().getName())) {
            Map<String, String> paramInfo = EntityFactory.getService(ParamSettingEntity.class).getParamInfo();
            if (paramInfo == null || paramInfo.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("查询失败，请先进行应收应付账款参数设置。", "SAR-P-357804", "tmc-sar-formplugin"));
                qFilters.add(new QFilter("id", "=", NOT_EXIST_ID));
            }
        }
        e.setCustomQFilters(qFilters);
    }

    /**
     * The end date is resolved once, when the provider is built, and captured by the anonymous
     * provider below. Every page it returns therefore uses the same statistic date.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);

        // 默认取统计日期，没有则取默认结束日期
        String endDateStr = getPageCache().get("enddate");
        Date endDate = StringUtils.isNotEmpty(endDateStr) ?
                DateUtils.stringToDate(endDateStr, "yyyy-MM-dd") : getDefaultEndDate();

        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Subclass row rewriting runs before setDataCheck, so checks see the rewritten
                // values. Both run before the extra properties are registered on the row type.
                DynamicObjectCollection dataCollection = super.getData(start, limit);

                SarReportTplListPlugin.this.specialHandler(dataCollection);

                setDataCheck(dataCollection);

                // 注册自定义日期及报送组织字段
                DynamicObjectType dynType = dataCollection.getDynamicObjectType();
                // dayidx is registered only if the entity lacks it, with the end date as its
                // default, so rows without a stored date show the statistic date. comcode and
                // comname are registered only when the submitting organisation supplies non-empty
                // values.
                if (null == dynType.getProperty("dayidx")) {
                    dynType.registerSimpleProperty(new DynamicSimpleProperty("dayidx", Date.class, endDate));
                }
                Map<String, String> orgInfo = EntityFactory.getService(SubmitOrgSettingEntity.class).getOrgInfo();
                String comcode = "";
                String comname = "";
                if (orgInfo != null && orgInfo.size() > 0) {
                    comcode = orgInfo.get("uniformsocialcreditcode");
                    comname = orgInfo.get("ffirmname");
                }
                if (StringUtils.isNotEmpty(comcode)) {
                    dynType.registerSimpleProperty(new DynamicSimpleProperty("comcode", String.class, comcode));
                }
                if (StringUtils.isNotEmpty(comname)) {
                    dynType.registerSimpleProperty(new DynamicSimpleProperty("comname", String.class, comname));
                }
                return dataCollection;
            }
        });
    }

    /**
     * Hook called on every fetched page after specialHandler; empty by default.
     */
    protected void setDataCheck(DynamicObjectCollection dataCollection) {
    }

    /**
     * 获取日期，在查询前进行的日期校验
     *
     * @return Date[] 结束日期、开始日期
     */
    protected Date[] getDate() {
        // 结束日期
        String endDateStr = getPageCache().get("enddate");
        // The result is ordered {end, start}, the reverse of the usual order, so callers must take
        // index 0 for the end date. Cached strings are parsed as yyyy-MM-dd, and the defaults
        // apply only when the cache entry is empty.
        Date endDate = StringUtils.isNotEmpty(endDateStr) ? DateUtils.stringToDate(endDateStr, "yyyy-MM-dd") :
                getDefaultEndDate();
        // 开始日期
        String startDateStr = getPageCache().get("startdate");
        Date startDate = StringUtils.isNotEmpty(startDateStr) ? DateUtils.stringToDate(startDateStr, "yyyy-MM-dd") :
                getDefaultStartDate();
        return new Date[] {endDate, startDate};
    }

    /**
     * 获取起止日期，用于数据封装
     * 已选择结束日期时，结束日期加一天
     * @return Date[] 结束日期、开始日期
     */
    protected Date[] getLongDate() {
        // 结束日期
        String endDateStr = getPageCache().get("enddate");
        // A chosen end date is moved one day forward. For example, a chosen last day of a month
        // becomes midnight of the first day of the next month, so times during the chosen day fall
        // below it. The default end date is returned without that shift.
        Date endDate = StringUtils.isNotEmpty(endDateStr) ?
                DateUtils.getNextDay(DateUtils.stringToDate(endDateStr, "yyyy-MM-dd"), 1) : getDefaultEndDate();
        // 开始日期
        String startDateStr = getPageCache().get("startdate");
        Date startDate = StringUtils.isNotEmpty(startDateStr) ? DateUtils.stringToDate(startDateStr, "yyyy-MM-dd") :
                getDefaultStartDate();
        return new Date[] {endDate, startDate};
    }

    /**
     * Hook for subclasses to rewrite rows in place; it is used both for list pages and for
     * exported rows.
     */
    protected void specialHandler(List<DynamicObject> dataCollection) {

    }

    protected Set<Long> getNeedSelectEntryIds(List<DynamicObject> dataCollection) {
        String formId = ((ListView) this.getView()).getBillFormId();
        // Delegates to ReportBaseHelper with this list's bill form id to pick the entry ids that
        // subclasses then rewrite.
        return ReportBaseHelper.getNeedSelectEntryIds(dataCollection, formId);
    }

    @Override
    public void beforeQueryOfExport(BeforeQueryOfExportEvent e) {
        super.beforeQueryOfExport(e);
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        DynamicObject[] queryValues = e.getQueryValues();
        // The list holds the same objects as the query array, so changes made by specialHandler
        // and below reach the exported rows.
        List<DynamicObject> queryValueList = Arrays.stream(queryValues).collect(Collectors.toList());
        this.specialHandler(queryValueList);
        Iterator<DynamicObject> iterator = queryValueList.iterator();
        // 获取报送组织信息
        Map<String, String> orgInfo = EntityFactory.getService(SubmitOrgSettingEntity.class).getOrgInfo();
        String comcode = "";
        String comname = "";
        if (orgInfo != null && !orgInfo.isEmpty()) {
            comcode = orgInfo.get("uniformsocialcreditcode");
            comname = orgInfo.get("ffirmname");
        }
        String endDateStr = getPageCache().get("enddate");
        Date endDate = StringUtils.isNotEmpty(endDateStr) ?
                DateUtils.stringToDate(endDateStr, "yyyy-MM-dd") : getDefaultEndDate();
        while (iterator.hasNext()) {
            DynamicObject next = iterator.next();
            // Rows with no stored date get the statistic end date, matching the default registered
            // for list display.
            if (next.getDate("dayidx") == null) {
                next.set("dayidx", endDate);
            }
            // Organisation fields are filled only when both are empty, and then both are
            // overwritten together.
            if (StringUtils.isEmpty(next.getString("comcode")) && StringUtils.isEmpty(next.getString("comname"))) {
                next.set("comcode", comcode);
                next.set("comname", comname);
            }
        }
    }

    /**
     * The platform's default name is read but replaced entirely. For example, serial number S1,
     * organisation OrgA and caption Guarantee produce S1_OrgA_Guarantee_01_ followed by the end
     * date as yyyy-MM-dd, with an empty date part when no end date exists and empty serial number
     * and organisation parts when no submitting organisation is enabled.
     */
    public void beforeExportFile(BeforeExportFileEvent e) {
        // 默认excel的名称带上了 列表的名字
        String fileName = e.getFileName();
        // 从表单上获取窗口标题
        String reportTypeName = this.getView().getFormShowParameter().getCaption();

        // 获取报送组织 中心序列号
        Map<String, String> orgInfo = EntityFactory.getService(SubmitOrgSettingEntity.class).getOrgInfo();
        String serialNumber = "";
        String orgName = "";
        if (orgInfo != null && !orgInfo.isEmpty()) {
            serialNumber = orgInfo.get("centralserialnumber");
            orgName = orgInfo.get("ffirmname");
        }
        // 从列表界面获取统计日期
        String endDateStr = getPageCache().get("enddate");
        Date endDate = StringUtils.isNotEmpty(endDateStr) ? DateUtils.stringToDate(endDateStr, "yyyy-MM-dd") :
                getDefaultEndDate();
        // 报送日期
        String date = endDate == null ? "" : DateUtils.formatString(endDate, "yyyy-MM-dd");
        // The organisation name is cut to its first 50 characters before it goes into the file
        // name.
        if (orgName != null && orgName.length() > 50) {
            orgName = orgName.substring(0, 50);
        }

        // 导出文件名规则:报送组织序列号_报送组织名称_报送数据项名_内容版本号_日期
        fileName = serialNumber + "_" + orgName + "_" + reportTypeName + "_01" + "_" + date;
        e.setFileName(fileName);
    }

    /**
     * For an entity event, its business keys are passed as primary keys to a delete on the entity
     * named by getBillNumber. The base getBillNumber returns null, so only subclasses that name an
     * entity can delete; otherwise an exception is thrown. The method always returns null.
     */
    public Object handleEvent(KDBizEvent evt) {
        if (evt instanceof EntityEvent) {
            EntityEvent entityEvent = (EntityEvent) evt;
            List<String> businessKeys = entityEvent.getBusinesskeys();
            if(!CollectionUtils.isEmpty(businessKeys)){
                String billNumber = getBillNumber();
                if(StringUtils.isEmpty(billNumber)){
                    throw new KDBizException(ResManager.loadKDString("单据标识不存在。", "SAR-E-416501","tmc-sar-formplugin"));
                }
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(getBillNumber()), businessKeys.toArray());
            }
        }
        return null;
    }


    /**
     * 获取业务单据标识
     *
     * @return 单据标识
     */
    public String getBillNumber() {
        // Base value: handleEvent throws whenever this is not overridden.
        return null;
    }

    /**
     * 获取超链接打开的单据标识
     *
     * @return 单据标识
     */
    public String getHyperLinkNumber(Long selectedRowPkId){

        // Base value: a hyperlink click only shows the "identifier does not exist" tip unless this
        // is overridden.
        return null;
    }

    /**
     * 业务单据超链接
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args){
        // The default hyperlink action is cancelled so that this method decides which form opens.
        args.setCancel(true);
        BillList billList = (BillList) this.getControl("billlistap");
        billList.getCurrentListAllRowCollection();
        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        Long pkId = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
        // Lets subclasses map the list row's key to the key of the bill to open; the base method
        // returns it unchanged.
        Long id = getOriginalPkid(pkId);
        String billNumber = getHyperLinkNumber(id);
        if(StringUtils.isEmpty(billNumber)){
            this.getView().showTipNotification(ResManager.loadKDString("单据标识不存在。", "SAR-E-416501","tmc-sar-formplugin"));
            return;
        }
        try {
            // Loading the metadata only probes that the form identifier exists; any exception ends
            // the click with a tip.
            EntityMetadataCache.getDataEntityType(billNumber);
        } catch (Exception e) {
            this.getView().showTipNotification(ResManager.loadKDString("元数据不存在。", "SAR-E-117325","tmc-sar-formplugin"));
            return;
        }
        Map<String, Object> openParameter = new HashMap<>();
        Map<String, Object> customParams = new HashMap<>();
        openParameter.put("formId", billNumber);
        openParameter.put("pkId", String.valueOf(id));
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(openParameter);
        showParameter.setCustomParams(customParams);
        // The target bill opens read-only in a new main tab, keyed by the mapped id as a string.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    public Long getOriginalPkid(Long pkid){
       return pkid;
    }

    /**
     * 获取默认的结束日期，上月最后一天
     *
     * @return Date
     */
    public Date getDefaultEndDate() {
        // Offset -1 selects the previous month, based on new Date() rather than the
        // TimeServiceHelper clock used in setFilter.
        return DateUtils.getLastDateOfAnyMonth(new Date(), -1);
    }

    public Date getDefaultStartDate() {
        // Offset -1 gives the first day of the previous month, the month of the default end date.
        return DateUtils.getFirstDateOfAnyMonth(new Date(), -1);
    }

}
