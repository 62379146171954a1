/*
 * Reads the central serial number, firm name and unified social credit code from the enabled
 * sar_submitorgsetting record, using SettingEntity's shared lookup.
 */
package kd.tmc.sar.business.entityhelper;

import java.util.Map;

/**
 * 报送组织设置
 */
public class SubmitOrgSettingEntity extends SettingEntity {

    /**
     * @return 中心序列号、企业名称、统一社会信用代码
     */
    public Map<String, String> getOrgInfo() {
        return getEnabledInfo("sar_submitorgsetting", "centralserialnumber", "ffirmname", "uniformsocialcreditcode");
    }
}
