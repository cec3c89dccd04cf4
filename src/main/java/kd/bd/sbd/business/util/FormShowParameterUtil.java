/*
 * Builds FormShowParameter objects for opening forms. getDynamicForm copies the form id, custom
 * parameters, close callback, show type and caption onto a new parameter. getOperResultForm passes
 * its arguments on to getDynamicForm without a caption.
 */
package kd.bd.sbd.business.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 构建弹出表单的参数
 */
public class FormShowParameterUtil {

    /**
     * @param formId        表单标识
     * @param params        自定义参数
     * @param closeCallBack 关闭回调，可为空
     * @param showType      显示方式
     * @param caption       标题
     */
    public static FormShowParameter getDynamicForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack,
            ShowType showType, String caption) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParams(params);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setShowType(showType);
        showParameter.setCaption(caption);
        return showParameter;
    }

    /**
     * 操作结果页面，参数中带 title、errorMsg
     */
    public static FormShowParameter getOperResultForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack,
            ShowType showType) {
        // No caption is set here, because the result page's heading is carried in params under
        // title, beside errorMsg.
        return getDynamicForm(formId, params, closeCallBack, showType, null);
    }
}
