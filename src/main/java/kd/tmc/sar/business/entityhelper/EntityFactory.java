/*
 * Creates setting-entity instances by reflection through each class's no-argument constructor. Any
 * reflection failure is rethrown as a KDException that carries only the message.
 */
package kd.tmc.sar.business.entityhelper;

import kd.bos.exception.KDException;

/**
 * 设置实体服务工厂
 */
public class EntityFactory {

    /**
     * 获取设置实体服务的实例
     */
    public static <T> T getService(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException(e.getMessage());
        }
    }
}
