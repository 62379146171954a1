// Stand-in for the platform's kd.tmc.fbp library, written from this project's calls.
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {

    /** Marks (or unmarks) the fields as must-input on the view. */
    public static void registerMustInput(IFormView view, boolean must, String... fields) {
        Set<String> mustInputs = ((FormView) view).getMustInputs();
        Arrays.asList(fields).forEach(must ? mustInputs::add : mustInputs::remove);
    }

    /** True when every field has a value; else a tip naming the empty ones, or a KDBizException when isThrow. */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean isThrow, String... fields) {
        List<String> empty = Arrays.stream(fields).filter(field -> EmptyUtil.isEmpty(model.getValue(field))).toList();
        String message = "请填写：" + String.join("，", empty);
        if (!empty.isEmpty() && isThrow) {
            throw new KDBizException(message);
        }
        if (!empty.isEmpty()) {
            view.showTipNotification(message);
        }
        return empty.isEmpty();
    }
}
