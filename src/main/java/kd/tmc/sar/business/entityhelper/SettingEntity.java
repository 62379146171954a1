/*
 * Base for the setting readers. It queries one record of the given entity with enable = true and
 * copies the requested fields into a map, as strings keyed by field name. With no enabled record
 * the map stays empty, so callers get null for every key.
 */
package kd.tmc.sar.business.entityhelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 读取已启用设置记录的公共父类
 */
public abstract class SettingEntity {

    /**
     * 已启用记录的字段值，无记录时为空Map
     */
    protected Map<String, String> getEnabledInfo(String entity, String... fields) {
        Map<String, String> info = new HashMap<>(fields.length);
        DynamicObject setting = QueryServiceHelper.queryOne(entity, String.join(",", fields),
                new QFilter[] {new QFilter("enable", "=", true)});
        if (setting != null) {
            for (String field : fields) {
                info.put(field, setting.getString(field));
            }
        }
        return info;
    }
}
