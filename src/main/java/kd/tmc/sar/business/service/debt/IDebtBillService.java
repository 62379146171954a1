package kd.tmc.sar.business.service.debt;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 债务源单服务：选单过滤与选单后填充债务信息明细表
 */
public interface IDebtBillService {

    /**
     * 向源单列表的过滤条件追加本单据类型的条件
     * @param fundOrg 编报主体
     * @param reportEndDate 报告期间截止日
     * @param orgSet 受托主体及子公司
     * @param reportedBillNos 已上报的源单号
     * @param amtByOrg 组织 → (币种id, 大额债务金额)
     * @param offInternalLoan 是否剔除内部借款
     * @param unitTextSet 内部单位名称
     * @param qFilters 列表过滤条件（追加到此处）
     */
    void billF7Evt(DynamicObject fundOrg, Date reportEndDate, Set<Long> orgSet, Set<String> reportedBillNos,
                   Map<Long, Pair<Long, BigDecimal>> amtByOrg, boolean offInternalLoan,
                   Set<String> unitTextSet, List<QFilter> qFilters);

    /**
     * 用选中的源单填充债务信息明细表
     */
    void billCloseCallBack(String billType, DynamicObject bill, IDataModel model);
}
