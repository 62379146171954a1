/*
 * Reads the receivable and payable account code fields from the enabled sar_paramsetting record,
 * using SettingEntity's shared lookup.
 */
package kd.tmc.sar.business.entityhelper;

import java.util.Map;

/**
 * 应收应付账款参数设置
 */
public class ParamSettingEntity extends SettingEntity {

    /**
     * @return 应收、应付科目编码（逗号分隔）
     */
    public Map<String, String> getParamInfo() {
        return getEnabledInfo("sar_paramsetting", "receacntcode", "payacntcode");
    }
}
