// Stand-in for the platform's kd.tmc.fbp library, written from this project's calls.
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

    /** null, blank text, an empty collection or map, and the number 0 are empty. */
    public static boolean isEmpty(Object obj) {
        if (obj instanceof CharSequence) {
            return obj.toString().isBlank();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Number) {
            return new BigDecimal(obj.toString()).signum() == 0;
        }
        return obj == null;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
