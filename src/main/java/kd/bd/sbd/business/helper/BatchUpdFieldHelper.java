/*
 * Drives a modal dialog that writes one chosen field value into many selected material purchase,
 * sales or inventory info records. showBatchUpdForm checks the organisation and the user's
 * permission. It then opens the dialog with the entity number, the selected ids and an
 * id-to-number map as custom parameters, and every later step reads these back from the dialog
 * view. As the user picks a field, setUpdValVisibility, setUpdValOptions and setUpdValProp show
 * and prepare the one value input that fits the field's property type. batchUpdate gathers the
 * values, runs field, lock, extension and inventory checks, saves, reports to the parent list and
 * writes an operation log.
 */
package kd.bd.sbd.business.helper;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bd.sbd.business.custom.ext.BatchUpdExtCheckingImpl;
import kd.bd.sbd.business.custom.ext.IBatchUpdExtChecking;
import kd.bd.sbd.business.util.FormShowParameterUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.AssistantDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.JSONUtils;

/**
 * 标准产品-批量修改字段
 */
public class BatchUpdFieldHelper {
    /**
     * Logger shared by the static methods; batchUpdate and doUpdate log record counts and save
     * failures through it, and unsupported entity numbers are logged at info level.
     */
    private static final Log log = LogFactory.getLog(BatchUpdFieldHelper.class);
    //控件标识-采购信息下拉框
    public static final String KEY_MTPURINFO_COMBO_FIELD = "mtpurinfocombofield";
    //控件标识-销售信息下拉框
    public static final String KEY_MTSALEINFO_COMBO_FIELD = "mtsaleinfocombofield";
    //控件标识-库存信息下拉框
    public static final String KEY_MTINVINFO_COMBO_FIELD = "mtinvinfocombofield";
    //控件标识-批量修改值基础资料
    public static final String KEY_UPDATE_VALUE_F7 = "updatevaluef7";
    //控件标识-批量修改值下拉框
    private static final String KEY_UPDATE_VALUE_COMBO = "updatevaluecombo";
    //控件标识-批量修改值多选下拉框
    private static final String KEY_UPDATE_VALUE_MULCOMBO = "updatevaluemulcombo";
    //控件标识-批量修改值复选框
    private static final String KEY_UPDATE_VALUE_CHECKBOX = "updatevaluecheckbox";
    //控件标识-批量修改值数值框
    private static final String KEY_UPDATE_VALUE_QTY = "updatevalueqty";
    //控件标识-批量修改值文本框
    private static final String KEY_UPDATE_VALUE_TEXT = "updatevaluetext";
    //控件标识-基础资料类型
    private static final String KEY_ITEM_CLASS_TYPE_FIELD = "itemclasstypefield";
    //计量单位字段标识
    private static final String MEASUREUNIT = "measureunit";
    //控件标识-采购信息是否管控收货天数panel
    private static final String KEY_PURINFO_CTRLDAY_PANEL = "purinfoctrldaypanel";
    //控件标识-采购信息是否管控收货天数
    private static final String KEY_PURINFO_ISCONTROLDAY = "iscontrolday";
    //控件标识-采购信息是否管控收货数量panel
    private static final String KEY_PURINFO_CTRLQTY_PANEL = "purinfoctrlqtypanel";
    //控件标识-采购信息是否管控收货数量
    private static final String KEY_PURINFO_ISCONTROLQTY = "iscontrolqty";
    //控件标识-销售信息是否管控发货天数panel
    private static final String KEY_SALEINFO_CTRLDAY_PANEL = "saleinfoctrldaypanel";
    //控件标识-销售信息是否管控发货天数
    private static final String KEY_SALEINFO_ISCONTROLDAY = "iscontrolday2";
    //控件标识-销售信息是否管控发货数量panel
    private static final String KEY_SALEINFO_CTRLQTY_PANEL = "saleinfoctrlqtypanel";
    //控件标识-销售信息是否管控发货数量
    private static final String KEY_SALEINFO_ISCONTROLQTY = "iscontrolqty2";
    //控件标识-库存信息是否管负库存相关配置panel
    private static final String KEY_INVINFO_NEGINV_PANEL = "invinfoneginvpanel";
    //控件标识-库存信息允许负库存标记
    private static final String KEY_INVINFO_NEGINV_ISALLOWNEGINV = "isallowneginv";
    //控件标识-库存信息负库存产生预留标记
    private static final String KEY_INVINFO_NEGINV_ISRESERVE = "isreserve";
    //控件标识-负库存预留期
    private static final String KEY_INVINFO_NEGINV_RESERVATIONPERIOD = "reservationperiod";
    //控件标识-库存信息是否管预警相关配置panel
    private static final String KEY_INVINFO_ALERT_PANEL = "invinfoalertpanel";
    //控件标识-库存信息启用最小库存预警
    private static final String KEY_INVINFO_ALERT_ISMININVALERT = "ismininvalert";
    //控件标识-库存信息启用安全库存预警
    private static final String KEY_INVINFO_ALERT_ISSAFTYINVALERT = "issaftyinvalert";
    //控件标识-库存信息启用再订货点预警
    private static final String KEY_INVINFO_ALERT_ISREORDERPOINTALERT = "isreorderpointalert";
    //控件标识-库存信息启用最大库存预警
    private static final String KEY_INVINFO_ALERT_ISMAXINVALERT = "ismaxinvalert";
    //控件标识-库存信息最小库存
    private static final String KEY_INVINFO_ALERT_MININVQTY = "mininvqty";
    //控件标识-库存信息安全库存
    private static final String KEY_INVINFO_ALERT_SAFTYINVQTY = "saftyinvqty";
    //控件标识-库存信息再订货点
    private static final String KEY_INVINFO_ALERT_REORDERPOINTQTY = "reorderpointqty";
    //控件标识-库存信息最大库存
    private static final String KEY_INVINFO_ALERT_MAXINVQTY = "maxinvqty";
    //字段标识-修改时间
    private static final String KEY_MODIFY_TIME = "modifytime";
    //字段标识-修改人
    private static final String KEY_MODIFIER = "modifier";
    //参数标识-单据标识
    private static final String KEY_ENTITYNUMBER_PARAM = "entityNumber";
    //参数标识-选中单据ID
    private static final String KEY_DATAIDS_PARAM = "dataIds";
    //参数标识-选中单据ID与编号的映射，用于获取单据编号
    private static final String KEY_ID_NUMBER_MAP = "idNumberMap";

    //按钮标识-确认按钮
    public static final String KEY_OK_BTN = "btnok";
    //控件标识-操作结果提示结果页面
    private static final String KEY_BOS_OPERATIONRESULT = "bos_operationresult";

    /**
     * Separator appended after each collected message. selectedRecordChecking strips it when only
     * one message goes to a notification, while the multi-message result form receives the text
     * with separators intact.
     */
    private static final String LINE_BREAK = "\r\n";

    //采购信息预置的标准产品字段
    private static final Set<String> PURINFO_FORBIDDEN_UPD_FIELDS = Stream.of(
            "number",
            "name",
            "status",
            "creator",
            "modifier",
            "enable",
            "createtime",
            "modifytime",
            "masterid",
            "group",
            "org",
            "createorg",
            "useorg",
            "ctrlstrategy",
            "sourcedata",
            "bitindex",
            "srcindex",
            "disabler",
            "disabledate",
            "auditor",
            "audittime",
            "purchaseunit",
            "purchasepriceunit",
            "isreturn",
            "receiverateup",
            "receiveratedown",
            "receivedayup",
            "receivedaydown",
            "material",
            "showcreateorg",
            "isautonew",
            "mbdmasterid").collect(Collectors.toCollection(HashSet::new));
    //销售信息预置的标准产品字段
    private static final Set<String> SALEINFO_FORBIDDEN_UPD_FIELDS = Stream.of(
            "number",
            "name",
            "status",
            "creator",
            "modifier",
            "enable",
            "createtime",
            "modifytime",
            "masterid",
            "group",
            "org",
            "createorg",
            "useorg",
            "ctrlstrategy",
            "sourcedata",
            "bitindex",
            "srcindex",
            "disabler",
            "disabledate",
            "salesunit",
            "salesvalunit",
            "isatpcheck",
            "isreturn",
            "ispartialreturn",
            "deliveradvdays",
            "deliverdelaydays",
            "dlivrateceiling",
            "dlivratefloor",
            "controlunit",
            "audittime",
            "auditor",
            "qcorg",
            "isqcbfdeliver",
            "isreturnneedntqc",
            "isstockinbaseqc",
            "iswarranty",
            "warrantyperiod",
            "warrantyunit",
            "material",
            "showcreateorg",
            "isautonew",
            "mbdmasterid",
            "kittransfermodel",
            "kitreturnmodel",
            "kitstructctl").collect(Collectors.toCollection(HashSet::new));
    //库存信息预置的标准产品字段
    private static final Set<String> INVINFO_FORBIDDEN_UPD_FIELDS = Stream.of(
            "number",
            "name",
            "org",
            "isautonew",
            "sourcedata",
            "bitindex",
            "srcindex",
            "mbdmasterid",
            "srccreateorg",
            "masterid",
            "createorg",
            "inventoryunit",
            "inventoryunit",
            "status",
            "ctrlstrategy",
            "enable",
            "isautochangeabc",
            "baseunit",
            "group",
            "manustrategy",
            "manustrategygroup",
            "mininvratio",
            "saftyinvratio",
            "reorderpointratio",
            "maxinvratio",
            "outboundrules",
            "enablelot",
            "lotcoderule",
            "enableserial",
            "serialrule",
            "isoutputrequest",
            "sngentimepoint",
            "enableshelflifemgr",
            "shelflifeunit",
            "shelflife",
            "caldirection",
            "calculationforenddate",
            "daynumber",
            "startdatecaltype",
            "leadtimeunit",
            "dateofoverdueforin",
            "dateofoverdueforout",
            "enablewarnlead",
            "warnleadtime",
            "creator",
            "createtime",
            "modifier",
            "modifytime",
            "auditor",
            "audittime",
            "disabler",
            "disabledate").collect(Collectors.toCollection(HashSet::new));

    /**
     * 标准产品-批量修改字段
     * 打开批量修改页面
     *
     * @param view            列表页面view接口
     * @param pageCache       列表页面缓存接口
     * @param entityNumber    所属单据
     * @param selectedRows    选中行
     */
    public static void showBatchUpdForm(IFormView view, IPageCache pageCache, String entityNumber, ListSelectedRowCollection selectedRows){
        //选中记录组织、权限检查
        if (!selectedRecordChecking(view, pageCache, entityNumber, selectedRows)){
            // The check has already told the user what is wrong, so returning here leaves the list
            // as it is and opens no dialog.
            return;
        }

        //组装界面参数
        Map<String,Object> params = prepareFormParams(entityNumber, selectedRows);
        //弹出批量修改表单
        view.showForm(FormShowParameterUtil.getDynamicForm("sbd_batchupdfield", params, null, ShowType.Modal,
                ResManager.loadKDString("批量修改","BatchUpdFieldHelper_0","bd-sbd-business", new Object[0])));
    }

    /**
     * Returns true only when the selection is non-empty and every row passes both checks. On
     * failure it has already shown the messages, so the caller just stops. Messages are collected
     * per row and shown once at the end.
     */
    private static boolean selectedRecordChecking(IFormView view, IPageCache pageCache, String entityNumber, ListSelectedRowCollection selectedRows){
        // The list page cache must hold the current business organisation id as numeric text under
        // createOrg; Long.parseLong below throws NumberFormatException otherwise.
        String bizOrg = pageCache.get("createOrg");
        // The app id of the list page is part of the permission query below.
        String appNumber = view.getFormShowParameter().getAppId();

        // Holds one line per failing row; its count decides whether a notification or the result
        // form is used.
        StringBuilder invalidTipsBuilder = new StringBuilder();
        int invalidTipsCount = 0;
        // Permission is evaluated once for the whole selection, because the query depends only on
        // user, organisation, app and entity, not on the row.
        boolean checkPermission = true;

        // An empty selection returns false with no message and before any permission query runs.
        if (selectedRows.isEmpty()){
            return false;
        }

        //检查当前数据的维护权限
        long curUserId = RequestContext.get().getCurrUserId();
        // The code treats a result of 0 as the user lacking this permission item in the business
        // organisation; any other result leaves checkPermission true.
        if (PermissionServiceHelper.checkPermission(curUserId, "DIM_ORG", Long.parseLong(bizOrg),
                appNumber, entityNumber, "4715a0df000000ac") == 0) {
            // Only recorded here; rows whose organisation matches get the permission message
            // inside the loop.
            checkPermission = false;
        }

        // Each row gets at most one message: the organisation mismatch takes precedence, and the
        // permission message is added only for rows whose organisation matches.
        for (ListSelectedRow selectedRow: selectedRows) {
            // Rows created under another organisation fail regardless of permission; for example,
            // with business organisation 100 and a row whose main org is 200, that row's number is
            // reported.
            if (selectedRow.getMainOrgId() != Long.parseLong(bizOrg)) {
                // The row number fills the %s placeholder, and LINE_BREAK follows so several
                // messages stay on separate lines.
                invalidTipsBuilder.append(String.format(ResManager.loadKDString("%s：数据的创建组织与当前业务组织不一致，不允许批量修改。", "BatchUpdFieldHelper_1", "bd-sbd-business", new Object[0]),
                        selectedRow.getNumber())
                ).append(LINE_BREAK);
                // Counted separately from the builder so the display choice below does not need to
                // parse the text.
                invalidTipsCount++;
            } else if (!checkPermission) {
                //检查当前数据的维护权限
                invalidTipsBuilder.append(String.format(ResManager.loadKDString("您在当前业务组织下没有修改权限。", "BatchUpdFieldHelper_5", "bd-sbd-business", new Object[0]),
                        selectedRow.getNumber())
                ).append(LINE_BREAK);
                invalidTipsCount++;
            }
        }

        // Exactly one problem is shown as a light notification with the trailing separator
        // removed; for example, three selected rows with one foreign row give one notification.
        if (invalidTipsCount == 1) {
            view.showTipNotification(invalidTipsBuilder.toString().replace(LINE_BREAK, ""));
            return false;
        } else if (invalidTipsCount > 1) {
            // Two or more problems go to the operation result form, which receives the whole
            // builder as errorMsg.
            Map<String, Object> params = new HashMap<>(2);
            params.put("errorMsg", invalidTipsBuilder);
            view.showForm(FormShowParameterUtil.getOperResultForm(KEY_BOS_OPERATIONRESULT, params, null, ShowType.Modal));
            return false;
        }
        // Reached only when no row produced a message.
        return true;
    }

    /**
     * Builds the three custom parameters the dialog later reads back: the entity number, the id
     * list that batchUpdate locks against and loads, and the id-to-number map used in messages and
     * in the total count.
     */
    private static Map<String,Object> prepareFormParams(String entityNumber, ListSelectedRowCollection selectedRows){
        List<Long> dataIds = new ArrayList<>(selectedRows.size());
        Map<Long,String> idNumberMap = new HashMap<>(selectedRows.size());
        for (ListSelectedRow row:selectedRows){
            // Primary keys must be Long values; any other key type fails this cast with
            // ClassCastException.
            Long id = (Long) row.getPrimaryKeyValue();
            dataIds.add(id);
            // A repeated id would be listed twice in dataIds but once in the map, and batchUpdate
            // reports the map size as the total.
            idNumberMap.put(id, row.getNumber());
        }

        Map<String,Object> params = new HashMap<>(4);
        params.put(KEY_ENTITYNUMBER_PARAM,entityNumber);
        params.put(KEY_DATAIDS_PARAM,dataIds);
        params.put(KEY_ID_NUMBER_MAP,idNumberMap);
        return params;
    }

    /**
     * 设置批量修改字段下拉框的可见性
     *
     * @param view     页面视图
     */
    public static void setUpdFieldVisibility(IFormView view){
        // The entity number comes from the custom parameters set by prepareFormParams, so this
        // works only inside the dialog opened by showBatchUpdForm.
        Map<String,Object> formShowParams = view.getFormShowParameter().getCustomParams();
        String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
        // Each supported entity has its own field-choice combo. Showing only that one keeps the
        // visible combo the same as the one getUpdFieldNumber reads.
        if ("bd_materialpurchaseinfo".equals(entityNumber)) {
            view.setVisible(TRUE, KEY_MTPURINFO_COMBO_FIELD);
            view.setVisible(FALSE, KEY_MTSALEINFO_COMBO_FIELD);
            view.setVisible(FALSE, KEY_MTINVINFO_COMBO_FIELD);
        } else if ("bd_materialsalinfo".equals(entityNumber)) {
            view.setVisible(TRUE, KEY_MTSALEINFO_COMBO_FIELD);
            view.setVisible(FALSE, KEY_MTPURINFO_COMBO_FIELD);
            view.setVisible(FALSE, KEY_MTINVINFO_COMBO_FIELD);
        } else if ("bd_materialinventoryinfo".equals(entityNumber)){
            view.setVisible(TRUE, KEY_MTINVINFO_COMBO_FIELD);
            view.setVisible(FALSE, KEY_MTSALEINFO_COMBO_FIELD);
            view.setVisible(FALSE, KEY_MTPURINFO_COMBO_FIELD);
        } else {
            // For any other entity number the case is logged and the purchase and sales combos are
            // hidden.
            log.info("unsupport entityNumber:" + entityNumber);
            view.setVisible(FALSE, KEY_MTPURINFO_COMBO_FIELD);
            view.setVisible(FALSE, KEY_MTSALEINFO_COMBO_FIELD);
        }
    }

    /**
     * Shows the one value input that fits the chosen field's property type and is called whenever
     * the field choice changes. It returns early when no property is found, which is the case
     * before a field is picked.
     */
    public static void setUpdValVisibility(IFormView view){
        IDataEntityProperty property = getSuperFormFieldProp(view);
        if (property == null) {
            return;
        }
        Map<String,Object> formShowParams = view.getFormShowParameter().getCustomParams();
        String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
        //修改页面控制值的显示
        hideAllUpdValControl(view);
        // Checked in the order multi-select combo, combo, base data, Boolean, quantity, text; the
        // first type that matches decides which control is shown.
        if (property instanceof MulComboProp) {
            //多选下拉框
            view.setVisible(TRUE, KEY_UPDATE_VALUE_MULCOMBO);
        } else if (property instanceof ComboProp) {
            //单选下拉框
            view.setVisible(TRUE, KEY_UPDATE_VALUE_COMBO);
        } else if (property instanceof BasedataProp) {
            //基础资料
            view.setVisible(TRUE, KEY_UPDATE_VALUE_F7);
        } else if (property instanceof BooleanProp) {
            // Boolean fields that govern related values open a dedicated panel with the flag and
            // its companion inputs instead of the plain checkbox. The entity number is tested as
            // well, because the same field names can exist on several entities.
            if ("bd_materialpurchaseinfo".equals(entityNumber)
                    && KEY_PURINFO_ISCONTROLDAY.equals(property.getName())
            ) {
                view.setVisible(TRUE, KEY_PURINFO_CTRLDAY_PANEL);
            } else if ("bd_materialpurchaseinfo".equals(entityNumber)
                    && KEY_PURINFO_ISCONTROLQTY.equals(property.getName())
            ) {
                view.setVisible(TRUE, KEY_PURINFO_CTRLQTY_PANEL);
            } else if ("bd_materialsalinfo".equals(entityNumber)
                    && "iscontrolday".equals(property.getName())
            ) {
                // On the sales entity the property names are iscontrolday and iscontrolqty, while
                // the dialog's sales panels use controls keyed with a trailing 2; batchUpdate maps
                // these back to the entity names.
                view.setVisible(TRUE, KEY_SALEINFO_CTRLDAY_PANEL);
            } else if ("bd_materialsalinfo".equals(entityNumber)
                    && "iscontrolqty".equals(property.getName())
            ) {
                view.setVisible(TRUE, KEY_SALEINFO_CTRLQTY_PANEL);
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_NEGINV_ISALLOWNEGINV.equals(property.getName())
            ) {
                // Allowing negative stock shares the negative-inventory panel with the reserve
                // flag but hides the reservation period, which is shown only when the reserve flag
                // itself is chosen.
                view.setVisible(TRUE, KEY_INVINFO_NEGINV_PANEL);
                view.setVisible(FALSE, KEY_INVINFO_NEGINV_RESERVATIONPERIOD);
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_NEGINV_ISRESERVE.equals(property.getName())
            ) {
                view.setVisible(TRUE, KEY_INVINFO_NEGINV_PANEL);
                view.setVisible(TRUE, KEY_INVINFO_NEGINV_RESERVATIONPERIOD);
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_ALERT_ISMININVALERT.equals(property.getName())
            ) {
                // The four alert flags share one panel. Only the chosen flag and its quantity are
                // shown and the other three pairs are hidden, so inputs from an earlier choice do
                // not stay visible.
                view.setVisible(TRUE, KEY_INVINFO_ALERT_PANEL);
                view.setVisible(TRUE, KEY_INVINFO_ALERT_ISMININVALERT);
                view.setVisible(TRUE, KEY_INVINFO_ALERT_MININVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISSAFTYINVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_SAFTYINVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISREORDERPOINTALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_REORDERPOINTQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISMAXINVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_MAXINVQTY);
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_ALERT_ISSAFTYINVALERT.equals(property.getName())
            ) {
                view.setVisible(TRUE, KEY_INVINFO_ALERT_PANEL);
                view.setVisible(TRUE, KEY_INVINFO_ALERT_ISSAFTYINVALERT);
                view.setVisible(TRUE, KEY_INVINFO_ALERT_SAFTYINVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISMININVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_MININVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISREORDERPOINTALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_REORDERPOINTQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISMAXINVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_MAXINVQTY);
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_ALERT_ISREORDERPOINTALERT.equals(property.getName())
            ) {
                view.setVisible(TRUE, KEY_INVINFO_ALERT_PANEL);
                view.setVisible(TRUE, KEY_INVINFO_ALERT_ISREORDERPOINTALERT);
                view.setVisible(TRUE, KEY_INVINFO_ALERT_REORDERPOINTQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISMININVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_MININVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISSAFTYINVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_SAFTYINVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISMAXINVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_MAXINVQTY);
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_ALERT_ISMAXINVALERT.equals(property.getName())
            ) {
                view.setVisible(TRUE, KEY_INVINFO_ALERT_PANEL);
                view.setVisible(TRUE, KEY_INVINFO_ALERT_ISMAXINVALERT);
                view.setVisible(TRUE, KEY_INVINFO_ALERT_MAXINVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISMININVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_MININVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISSAFTYINVALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_SAFTYINVQTY);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_ISREORDERPOINTALERT);
                view.setVisible(FALSE, KEY_INVINFO_ALERT_REORDERPOINTQTY);
            } else {
                //复选框
                view.setVisible(TRUE, KEY_UPDATE_VALUE_CHECKBOX);
            }
        } else if (property instanceof QtyProp) {
            //数量框
            view.setVisible(TRUE, KEY_UPDATE_VALUE_QTY);
        } else if (property instanceof TextProp) {
            //文本框
            view.setVisible(TRUE, KEY_UPDATE_VALUE_TEXT);
        } else {
            //未知类型，目前批改字段支持的类型：
            //MulComboProp、ComboProp、BasedataProp、
            //BooleanProp、QtyProp、TextProp
            view.showTipNotification(ResManager.loadKDString("不支持的字段类型。",
                    "BatchUpdFieldHelper_9","bd-sbd-business", new Object[0]));
        }
    }

    /**
     * Resets every value control and panel to hidden, so each call of setUpdValVisibility starts
     * from a blank state. A new value control or panel must be added here too, or it stays visible
     * after the field changes.
     */
    private static void hideAllUpdValControl(IFormView view) {
        view.setVisible(FALSE, KEY_UPDATE_VALUE_F7);
        view.setVisible(FALSE, KEY_UPDATE_VALUE_COMBO);
        view.setVisible(FALSE, KEY_UPDATE_VALUE_MULCOMBO);
        view.setVisible(FALSE, KEY_UPDATE_VALUE_CHECKBOX);
        view.setVisible(FALSE, KEY_UPDATE_VALUE_QTY);
        view.setVisible(FALSE, KEY_UPDATE_VALUE_TEXT);
        view.setVisible(FALSE, KEY_PURINFO_CTRLDAY_PANEL);
        view.setVisible(FALSE, KEY_PURINFO_CTRLQTY_PANEL);
        view.setVisible(FALSE, KEY_SALEINFO_CTRLDAY_PANEL);
        view.setVisible(FALSE, KEY_SALEINFO_CTRLQTY_PANEL);
        view.setVisible(FALSE, KEY_INVINFO_NEGINV_PANEL);
        view.setVisible(FALSE, KEY_INVINFO_ALERT_PANEL);
    }

    /**
     * Prepares the value input for the chosen field: it clears the previous value and then copies
     * combo options, sets the base data type for the F7, or picks a measurement unit for
     * quantities. It finishes by setting the unit for inventory alert quantities.
     */
    public static void setUpdValOptions(IFormView view, IDataModel dataModal){
        IDataEntityProperty superFormFieldProp = getSuperFormFieldProp(view);
        if (superFormFieldProp instanceof MulComboProp) {
            // Clearing first keeps a value picked for an earlier field from being saved into the
            // newly chosen field.
            dataModal.setValue(KEY_UPDATE_VALUE_MULCOMBO, "");
            MulComboProp comboProp = (MulComboProp) superFormFieldProp;
            //下拉框选项
            List<ValueMapItem> srcComboItems = comboProp.getComboItems();
            List<ComboItem> targComboItems = new ArrayList<>(srcComboItems.size());
            ComboEdit targCombo = (ComboEdit) view.getControl(KEY_UPDATE_VALUE_MULCOMBO);
            ComboItem item = null;
            // Each source option keeps its stored value and display name, so the value written
            // later is one the real field defines.
            for (ValueMapItem srcComboItem:srcComboItems) {
                item = new ComboItem();
                item.setValue(srcComboItem.getValue());
                item.setCaption(srcComboItem.getName());
                targComboItems.add(item);
            }
            // Replacing the item list drops options left over from a previously chosen combo
            // field.
            targCombo.setComboItems(targComboItems);
        } else if (superFormFieldProp instanceof ComboProp) {
            dataModal.setValue(KEY_UPDATE_VALUE_COMBO, "");
            ComboProp comboProp = (ComboProp) superFormFieldProp;
            //下拉框选项
            List<ValueMapItem> srcComboItems = comboProp.getComboItems();
            List<ComboItem> targComboItems = new ArrayList<>(srcComboItems.size());
            ComboEdit targCombo = (ComboEdit) view.getControl(KEY_UPDATE_VALUE_COMBO);
            ComboItem item = null;
            for (ValueMapItem srcComboItem:srcComboItems) {
                item = new ComboItem();
                item.setValue(srcComboItem.getValue());
                item.setCaption(srcComboItem.getName());
                targComboItems.add(item);
            }
            // Same copy as above, for the single-select value combo.
            targCombo.setComboItems(targComboItems);
        } else if (superFormFieldProp instanceof BasedataProp) {
            // The F7 value is cleared before its base data type changes, so it cannot keep a
            // record of the previous type.
            dataModal.setValue(KEY_UPDATE_VALUE_F7, "");
            BasedataProp basedataProp = (BasedataProp) superFormFieldProp;
            //基础资料
            String baseDataId = basedataProp.getBaseEntityId();
            //设置基础资料类型字段值，用于F7
            dataModal.setValue(KEY_ITEM_CLASS_TYPE_FIELD, baseDataId);
        } else if (superFormFieldProp instanceof QtyProp) {
            // A quantity is entered once for all selected records, so one unit is chosen for the
            // input, read from the related unit field of the quantity property.
            Map<String,Object> formShowParams = view.getFormShowParameter().getCustomParams();
            String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
            List<Long> dataIds = (List)formShowParams.get(KEY_DATAIDS_PARAM);
            QtyProp qtyProp = (QtyProp) superFormFieldProp;
            String measureUnitKey = qtyProp.getRelatedUnit();
            //计量单位
            Long minPrecisionSalesUnitId = queryMinPrecisionUnitId(entityNumber, dataIds, measureUnitKey);
            //设置计量单位
            dataModal.setValue(MEASUREUNIT, minPrecisionSalesUnitId);
        }
        // Runs for every field type; it changes the unit only when the entity is inventory info
        // and a Boolean alert flag is chosen.
        setInvInfoAlertMinPrecisionUnit(view, dataModal);
    }

    /**
     * Returns the id of the unit with the smallest precision among the selected records' units in
     * the given field, or 0 when no record has one. For example, units with precision 4, 2 and 0
     * give the unit with precision 0, so the shared input allows no more decimals than the
     * coarsest unit.
     */
    private static Long queryMinPrecisionUnitId(String entityNumber, List<Long> dataIds, String measureUnitKey) {
        // Trace span around the cache load; try-with-resources closes it on return and on
        // exception.
        try (TraceSpan span = Tracer.create("sbd BatchUpdFieldHelper","queryMinPrecisionUnitId")){
            Long result = 0L;
            //加载数据，取精度最小的计量单位
            Map<Object, DynamicObject> dataInfoMap = BusinessDataServiceHelper.loadFromCache(dataIds.toArray(),
                    entityNumber);
            // Records without a unit in that field are skipped, so the comparator never sees null.
            List<DynamicObject> unitNotNullList = dataInfoMap.values().stream().filter(p -> p.getDynamicObject(measureUnitKey) != null).collect(Collectors.toList());
            // When precisions are equal, min keeps the first unit met in the map's iteration
            // order.
            Optional<DynamicObject> minPrecisionUnit = unitNotNullList.
                    stream().
                    map(s -> s.getDynamicObject(measureUnitKey)).
                    min(Comparator.comparingInt(p -> p.getInt("precision")));
            if (minPrecisionUnit.isPresent()) {
                // The id of the chosen unit record is what the measureunit field receives.
                result = minPrecisionUnit.get().getLong("id");
            } else {
                // With no unit found the result stays 0L, and the caller stores 0 as the unit.
                log.info("sbd BatchUpdFieldHelper.queryMinPrecisionUnitId: minPrecisionUnit is empty");
            }
            return result;
        }
    }

    /**
     * For the four inventory alert flags, picks the unit from the related unit of the matching
     * quantity field. The flag itself has no unit, but its panel shows a quantity input that needs
     * one.
     */
    private static void setInvInfoAlertMinPrecisionUnit(IFormView view, IDataModel dataModal) {
        IDataEntityProperty property = getSuperFormFieldProp(view);
        if (property == null) {
            return;
        }
        Map<String,Object> formShowParams = view.getFormShowParameter().getCustomParams();
        List<Long> dataIds = (List)formShowParams.get(KEY_DATAIDS_PARAM);
        String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
        // Only Boolean fields on inventory info qualify; every other combination leaves the unit
        // untouched.
        if ("bd_materialinventoryinfo".equals(entityNumber)
                && property instanceof BooleanProp) {
            // Each quantity property is looked up on the entity metadata and cast to QtyProp,
            // which assumes these four alert quantity fields are quantity properties.
            MainEntityType superEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            if (KEY_INVINFO_ALERT_ISMININVALERT.equals(property.getName())) {
                //最小库存字段
                QtyProp qtyProp = (QtyProp) superEntityType.findProperty(KEY_INVINFO_ALERT_MININVQTY);
                // Uses the same lowest-precision choice as plain quantity fields, over the same
                // selected ids.
                String measureUnitKey = qtyProp.getRelatedUnit();
                Long minPrecisionSalesUnitId = queryMinPrecisionUnitId(entityNumber, dataIds, measureUnitKey);
                //设置计量单位
                dataModal.setValue(MEASUREUNIT, minPrecisionSalesUnitId);
            } else if (KEY_INVINFO_ALERT_ISSAFTYINVALERT.equals(property.getName())) {
                //安全库存字段
                QtyProp qtyProp = (QtyProp) superEntityType.findProperty(KEY_INVINFO_ALERT_SAFTYINVQTY);
                String measureUnitKey = qtyProp.getRelatedUnit();
                Long minPrecisionSalesUnitId = queryMinPrecisionUnitId(entityNumber, dataIds, measureUnitKey);
                //设置计量单位
                dataModal.setValue(MEASUREUNIT, minPrecisionSalesUnitId);
            } else if (KEY_INVINFO_ALERT_ISREORDERPOINTALERT.equals(property.getName())) {
                //再订货点字段
                QtyProp qtyProp = (QtyProp) superEntityType.findProperty(KEY_INVINFO_ALERT_REORDERPOINTQTY);
                String measureUnitKey = qtyProp.getRelatedUnit();
                Long minPrecisionSalesUnitId = queryMinPrecisionUnitId(entityNumber, dataIds, measureUnitKey);
                //设置计量单位
                dataModal.setValue(MEASUREUNIT, minPrecisionSalesUnitId);
            } else if (KEY_INVINFO_ALERT_ISMAXINVALERT.equals(property.getName())) {
                //最大库存字段
                QtyProp qtyProp = (QtyProp) superEntityType.findProperty(KEY_INVINFO_ALERT_MAXINVQTY);
                String measureUnitKey = qtyProp.getRelatedUnit();
                Long minPrecisionSalesUnitId = queryMinPrecisionUnitId(entityNumber, dataIds, measureUnitKey);
                //设置计量单位
                dataModal.setValue(MEASUREUNIT, minPrecisionSalesUnitId);
            }
        }
    }

    /**
     * Makes the value F7 show records by the same display property as the field being changed.
     * Only base data fields are affected.
     */
    public static void setUpdValProp(IFormView view, IDataModel dataModal) {
        IDataEntityProperty superFormFieldProp = getSuperFormFieldProp(view);
        if (superFormFieldProp instanceof BasedataProp) {
            BasedataProp basedataProp = (BasedataProp) superFormFieldProp;
            //设置动态属性，显示正确的数据
            Map<String, Object> prop = new HashMap<>(2);
            Map<String, Object> editor = new HashMap<>(2);
            editor.put("dsp", basedataProp.getDisplayProp());
            prop.put("item", editor);
            // The nested item map carries the display property into the F7 control's metadata.
            view.updateControlMetadata(BatchUpdFieldHelper.KEY_UPDATE_VALUE_F7, prop);
        }
    }

    /**
     * Resolves the property the user chose: the entity comes from the custom parameters, the field
     * name from the entity-specific combo on this dialog, and the property from the entity
     * metadata. It returns null when the name is not found; callers either test for null or let
     * their instanceof checks fail.
     */
    private static IDataEntityProperty getSuperFormFieldProp(IFormView view) {
        Map<String,Object> formShowParams = view.getFormShowParameter().getCustomParams();
        String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
        String updField = (String)view.getModel().getValue(getUpdFieldNumber(entityNumber));
        MainEntityType superEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // Metadata comes from the entity cache, so the lookup reads no records.
        return superEntityType.findProperty(updField);
    }

    private static String getUpdFieldNumber(String entityNumber){
        String result = "";
        // trimToEmpty lets a null entity number fall through to the default branch, which leaves
        // the empty key.
        switch (StringUtils.trimToEmpty(entityNumber)){
            case "bd_materialpurchaseinfo":
                result = KEY_MTPURINFO_COMBO_FIELD;
                break;
            case "bd_materialsalinfo":
                result = KEY_MTSALEINFO_COMBO_FIELD;
                break;
            case "bd_materialinventoryinfo":
                result = KEY_MTINVINFO_COMBO_FIELD;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Main save path. The order matters: gather values, check the field, drop locked records from
     * the id list, run extension checks, load the rest, capture pre-update values, check inventory
     * rules, then save and report. Past the field check, both the inventory-rule exit and the
     * normal path end with a summary and a log entry.
     */
    public static void batchUpdate(IFormView view, IDataModel dataModal){
        Map<String,Object> formShowParams = view.getFormShowParameter().getCustomParams();
        String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
        // This is the list held in the custom parameters. networkMutexChecking removes locked ids
        // from it, so the later load sees only unlocked records.
        List<Long> dataIds = (List)formShowParams.get(KEY_DATAIDS_PARAM);
        Map<Long,String> idNumberMap = (Map)formShowParams.get(KEY_ID_NUMBER_MAP);
        //修改字段
        String updField = (String)dataModal.getValue(getUpdFieldNumber(entityNumber));
        //修改字段的修改值
        Map<String,Object> updFieldValMap = new HashMap<>(16);
        //根据不同字段类型，获取修改值
        IDataEntityProperty property = getSuperFormFieldProp(view);
        // Each branch stores the value under the chosen field name, except the paired Boolean
        // branches, which also store companion fields so they are saved together.
        if (property instanceof MulComboProp){
            //多选
            updFieldValMap.put(updField, dataModal.getValue(KEY_UPDATE_VALUE_MULCOMBO));
        } else if (property instanceof ComboProp) {
            //单选
            updFieldValMap.put(updField, dataModal.getValue(KEY_UPDATE_VALUE_COMBO));
        } else if (property instanceof BasedataProp) {
            //基础资料
            Object updValF7 = dataModal.getValue(KEY_UPDATE_VALUE_F7);
            // An empty F7 stores 0 rather than null as the new value; a chosen record stores its
            // primary key.
            Object updVal = updValF7 instanceof DynamicObject ? ((DynamicObject) updValF7).getPkValue() : 0;
            updFieldValMap.put(updField, updVal);
        } else if (property instanceof BooleanProp) {
            //采购信息-是否管控收货天数
            if ("bd_materialpurchaseinfo".equals(entityNumber)
                    && KEY_PURINFO_ISCONTROLDAY.equals(property.getName())
            ) {
                // Purchase receive-day control saves the flag together with its upper and lower
                // day limits from the panel.
                updFieldValMap.put(KEY_PURINFO_ISCONTROLDAY, dataModal.getValue(KEY_PURINFO_ISCONTROLDAY));
                updFieldValMap.put("receivedayup",dataModal.getValue("receivedayup"));
                updFieldValMap.put("receivedaydown",dataModal.getValue("receivedaydown"));
            } else if ("bd_materialpurchaseinfo".equals(entityNumber)
                    && KEY_PURINFO_ISCONTROLQTY.equals(property.getName())) {
                updFieldValMap.put(KEY_PURINFO_ISCONTROLQTY, dataModal.getValue(KEY_PURINFO_ISCONTROLQTY));
                updFieldValMap.put("receiverateup",dataModal.getValue("receiverateup"));
                updFieldValMap.put("receiveratedown",dataModal.getValue("receiveratedown"));
            } else if ("bd_materialsalinfo".equals(entityNumber)
                    && "iscontrolday".equals(property.getName())
            ) {
                // Sales flags are read from the dialog controls ending in 2 but stored under the
                // entity names iscontrolday and iscontrolqty, together with the delivery day or
                // rate limits.
                updFieldValMap.put("iscontrolday", dataModal.getValue(KEY_SALEINFO_ISCONTROLDAY));
                updFieldValMap.put("deliveradvdays",dataModal.getValue("deliveradvdays"));
                updFieldValMap.put("deliverdelaydays",dataModal.getValue("deliverdelaydays"));
            } else if ("bd_materialsalinfo".equals(entityNumber)
                    && "iscontrolqty".equals(property.getName())) {
                updFieldValMap.put("iscontrolqty", dataModal.getValue(KEY_SALEINFO_ISCONTROLQTY));
                updFieldValMap.put("dlivrateceiling",dataModal.getValue("dlivrateceiling"));
                updFieldValMap.put("dlivratefloor",dataModal.getValue("dlivratefloor"));
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_NEGINV_ISALLOWNEGINV.equals(property.getName())) {
                // Both negative-inventory flags are written together because the panel shows both;
                // choosing the reserve flag also writes the reservation period.
                updFieldValMap.put(KEY_INVINFO_NEGINV_ISALLOWNEGINV, dataModal.getValue(KEY_INVINFO_NEGINV_ISALLOWNEGINV));
                updFieldValMap.put(KEY_INVINFO_NEGINV_ISRESERVE,dataModal.getValue(KEY_INVINFO_NEGINV_ISRESERVE));
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_NEGINV_ISRESERVE.equals(property.getName())) {
                updFieldValMap.put(KEY_INVINFO_NEGINV_ISALLOWNEGINV, dataModal.getValue(KEY_INVINFO_NEGINV_ISALLOWNEGINV));
                updFieldValMap.put(KEY_INVINFO_NEGINV_ISRESERVE,dataModal.getValue(KEY_INVINFO_NEGINV_ISRESERVE));
                updFieldValMap.put(KEY_INVINFO_NEGINV_RESERVATIONPERIOD,dataModal.getValue(KEY_INVINFO_NEGINV_RESERVATIONPERIOD));
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_ALERT_ISMININVALERT.equals(property.getName())) {
                // Each alert flag is saved with its own quantity only, and the other alert
                // quantities keep their stored values.
                updFieldValMap.put(KEY_INVINFO_ALERT_ISMININVALERT, dataModal.getValue(KEY_INVINFO_ALERT_ISMININVALERT));
                updFieldValMap.put(KEY_INVINFO_ALERT_MININVQTY,dataModal.getValue(KEY_INVINFO_ALERT_MININVQTY));
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_ALERT_ISSAFTYINVALERT.equals(property.getName())) {
                updFieldValMap.put(KEY_INVINFO_ALERT_ISSAFTYINVALERT, dataModal.getValue(KEY_INVINFO_ALERT_ISSAFTYINVALERT));
                updFieldValMap.put(KEY_INVINFO_ALERT_SAFTYINVQTY,dataModal.getValue(KEY_INVINFO_ALERT_SAFTYINVQTY));
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_ALERT_ISREORDERPOINTALERT.equals(property.getName())) {
                updFieldValMap.put(KEY_INVINFO_ALERT_ISREORDERPOINTALERT, dataModal.getValue(KEY_INVINFO_ALERT_ISREORDERPOINTALERT));
                updFieldValMap.put(KEY_INVINFO_ALERT_REORDERPOINTQTY,dataModal.getValue(KEY_INVINFO_ALERT_REORDERPOINTQTY));
            } else if ("bd_materialinventoryinfo".equals(entityNumber)
                    && KEY_INVINFO_ALERT_ISMAXINVALERT.equals(property.getName())) {
                updFieldValMap.put(KEY_INVINFO_ALERT_ISMAXINVALERT, dataModal.getValue(KEY_INVINFO_ALERT_ISMAXINVALERT));
                updFieldValMap.put(KEY_INVINFO_ALERT_MAXINVQTY,dataModal.getValue(KEY_INVINFO_ALERT_MAXINVQTY));
            } else {
                // Any other Boolean field uses the plain checkbox value.
                updFieldValMap.put(updField, dataModal.getValue(KEY_UPDATE_VALUE_CHECKBOX));
            }
        } else if (property instanceof QtyProp) {
            //数量
            updFieldValMap.put(updField, dataModal.getValue(KEY_UPDATE_VALUE_QTY));
        } else if (property instanceof TextProp) {
            //文本
            updFieldValMap.put(updField, dataModal.getValue(KEY_UPDATE_VALUE_TEXT));
        }

        //是否是不允许批量修改的字段，及
        //各个页签中预置的标准产品字段
        if (!updFieldChecking(view, entityNumber, updField)){
            // Field check failed; nothing is loaded, saved or logged, and the notification is the
            // only feedback.
            return;
        }

        //网络锁标识符提示
        StringBuilder errMsgBuilder = new StringBuilder();
        // Locked records produce messages here and are removed from dataIds before loading.
        try (TraceSpan span = Tracer.create("BatchUpdFieldHelper","networkMutexChecking")){
            // The returned builder is empty when no record is locked, so appending it adds
            // nothing.
            StringBuilder checkingResult = networkMutexChecking(view, entityNumber, dataIds);
            errMsgBuilder.append(checkingResult);
        }

        //扩展更新检查
        IBatchUpdExtChecking extCheckingImpl = new BatchUpdExtCheckingImpl();
        // The default extension check can be replaced by plugins registered under this extension
        // point name. callReplace returns a list of messages, and all of them are appended to the
        // error text.
        PluginProxy<IBatchUpdExtChecking> pluginProxy = PluginProxy
                .create(extCheckingImpl, IBatchUpdExtChecking.class, "SYS_SBD_BATCHUPDATE_UPDATE",
                        null);
        // Only the chosen field's value is passed; for paired Boolean fields that is the flag, not
        // its companion values.
        List<String> extCheckingResultList = pluginProxy.callReplace(extChecking ->
                extChecking.doExtChecking(entityNumber, idNumberMap, dataIds, updField, updFieldValMap.get(updField)));

        // Extension messages follow the lock messages; an empty list adds nothing.
        extCheckingResultList.stream().forEach(errMsgBuilder::append);

        // Starts as an empty array, so an all-locked selection skips loading and later steps see
        // no records.
        DynamicObject[] updEntityArr = new DynamicObject[0];
        if (!dataIds.isEmpty()) {
            try (TraceSpan span = Tracer.create("BatchUpdFieldHelper", "BusinessDataServiceHelper.load")) {
                // Loaded after lock removal, so only unlocked records are changed and saved.
                updEntityArr = BusinessDataServiceHelper.load(dataIds.toArray(),
                        EntityMetadataCache.getDataEntityType(entityNumber));
            }
        }

        //获取修改前的单据信息
        List<Map<String, Object>> beforeUpdateBillInfos = getBeforeUpdateBillInfos(updEntityArr, updFieldValMap);
        //对库存信息特殊判断
        String invErrorMsg = invInfoUpdateChecking(view, updField, entityNumber, updEntityArr);
        // An inventory rule failure stops before saving. The summary counts 0 successes out of all
        // selected records and shows only the inventory message, leaving out lock and extension
        // messages, and the attempt is still logged.
        if (StringUtils.isNotEmpty(invErrorMsg)){
            //库存信息检查不通过，则直接返回
            int totalRecordsCount = idNumberMap.size();
            // The inventory message alone becomes the error text, so the summary always takes the
            // failure form here.
            String batchUpdResult = batchUpdResultTips(view, new StringBuilder(invErrorMsg), totalRecordsCount, 0);
            try (TraceSpan span = Tracer.create("BatchUpdFieldHelper","saveOperLog")) {
                //保存日志
                saveOperLog(entityNumber, batchUpdResult, beforeUpdateBillInfos, updFieldValMap);
            }
            // Returns before doUpdate, so no record is changed.
            return;
        }

        // Starts as an empty result, so the success count below can still be taken if doUpdate
        // throws.
        OperationResult updResult = new OperationResult();
        try (TraceSpan span = Tracer.create("BatchUpdFieldHelper","doUpdate")) {
            log.info("BatchUpdFieldHelper.batchUpdate,record num: " + dataIds.size());
            updResult = doUpdate(entityNumber, updEntityArr, updFieldValMap);
            // A failed save adds the operation's validation or error messages to those from the
            // lock and extension checks.
            if (!updResult.isSuccess()) {
                //保存失败，记录错误信息
                errMsgBuilder.append(getOperateErrMsg(updResult));
            }
        } catch (Exception e){
            // An exception is logged and added to the messages, and the success count is then
            // taken from whatever updResult holds.
            log.error("BatchUpdFieldHelper.batchUpdate exception", e);
            errMsgBuilder.append(
                    ResManager.loadKDString("修改失败：",
                            "BatchUpdFieldHelper_4", "bd-sbd-business", new Object[0]))
                    .append(e.getLocalizedMessage())
                    .append(LINE_BREAK);

        }

        // The total is the original selection size, so locked records count as failures. For
        // example, 5 selected, 1 locked and 4 saved give 5 in total, 4 succeeded and 1 failed.
        int totalRecordsCount = idNumberMap.size();
        List<Object> successPkIdList = updResult.getSuccessPkIds();
        // Success ids go into a set so a repeated id counts once.
        Set<Object> successPkIdSet = new HashSet<>(successPkIdList.size());
        for (Object successPkId:successPkIdList){
            successPkIdSet.add(successPkId);
        }
        int successRecordsCount = successPkIdSet.size();
        // Shows the summary on the parent, closes the dialog and returns the text that goes into
        // the log.
        String batchUpdResult = batchUpdResultTips(view, errMsgBuilder, totalRecordsCount, successRecordsCount);
        try (TraceSpan span = Tracer.create("BatchUpdFieldHelper","saveOperLog")) {
            //保存日志
            saveOperLog(entityNumber, batchUpdResult, beforeUpdateBillInfos, updFieldValMap);
        }
    }

    /**
     * Rejects a blank field choice, an unsupported property type, or a field listed in the
     * entity's forbidden set, each with a notification; returns true otherwise.
     */
    private static boolean updFieldChecking(IFormView view, String entityNumber, String updField){
        if (StringUtils.isBlank(updField)){
            view.showTipNotification(
                    ResManager.loadKDString("请选择批改字段","BatchUpdFieldHelper_3", "bd-sbd-business", new Object[0]));
            return false;
        }
        boolean isValidFieldType = false;
        IDataEntityProperty property = getSuperFormFieldProp(view);
        // Property types accepted for batch update; any other type stops the update with the same
        // message that setUpdValVisibility shows.
        if (property instanceof MulComboProp || property instanceof ComboProp
                || property instanceof AssistantProp || property instanceof BasedataProp
                || property instanceof BooleanProp || property instanceof QtyProp
                || property instanceof TextProp) {
            isValidFieldType = true;
        }
        if (!isValidFieldType){
            view.showTipNotification(
                    ResManager.loadKDString("不支持的字段类型。","BatchUpdFieldHelper_9", "bd-sbd-business", new Object[0]));
            return false;
        }

        // Entities other than the three known ones use an empty set, so no field name is forbidden
        // for them.
        Set<String> forbiddenUpdFields = Collections.emptySet();
        if ("bd_materialinventoryinfo".equals(entityNumber)) {
            forbiddenUpdFields = INVINFO_FORBIDDEN_UPD_FIELDS;
        } else if ("bd_materialpurchaseinfo".equals(entityNumber)) {
            forbiddenUpdFields = PURINFO_FORBIDDEN_UPD_FIELDS;
        } else if ("bd_materialsalinfo".equals(entityNumber)) {
            forbiddenUpdFields = SALEINFO_FORBIDDEN_UPD_FIELDS;
        }

        // Matching is by exact field name against the set for the current entity.
        if (forbiddenUpdFields.contains(updField)){
            view.showTipNotification(
                    ResManager.loadKDString("非出厂预置的标准产品字段，不允许批量修改。","BatchUpdFieldHelper_8", "bd-sbd-business", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Applies rules that hold only for inventory info before saving. It returns the first failing
     * message, or an empty string when all rules pass or the entity is another one.
     */
    private static String invInfoUpdateChecking(IFormView view, String updateField, String entityNumber, DynamicObject[] updEntityArr){
        //存在任意一条物料未开启“可质检”时，不允许批量开启“来料检验”标识，
        //同时不允许批量开启[库存检验]标识。
        String errMsg = "";
        // Other entities skip every rule below.
        if (!"bd_materialinventoryinfo".equals(entityNumber)) {
            return errMsg;
        }

        // For the two inspection flags, the material of each selected record is checked; one
        // material without enableinspect blocks switching the flag on for the whole batch.
        if ("ispurchaseinspect".equals(updateField)
                || "isinvinspect".equals(updateField)
        ){
            for (DynamicObject materialInvInfo: updEntityArr){
                // Each record's masterid must reference a material, from which enableinspect is
                // read.
                DynamicObject material = materialInvInfo.getDynamicObject("masterid");
                boolean enableInspect = material.getBoolean("enableinspect");
                // The checkbox must hold a Boolean; unboxing a null value in the test below would
                // throw NullPointerException.
                Boolean invHadTrue = (Boolean) view.getModel().getValue(KEY_UPDATE_VALUE_CHECKBOX);
                //开启来料检验或者库存检验时，没有开启可质检则提示
                if (!enableInspect && invHadTrue) {
                    // The first failing record ends the check, and the message depends on which of
                    // the two flags is being set.
                    if ("ispurchaseinspect".equals(updateField)) {
                        return ResManager.loadKDString("存在任意一条物料未开启“可质检”时，不允许批量开启“来料检验”标识。",
                                "BatchUpdFieldHelper_10",
                                "bd-sbd-business",
                                new Object[0]);
                    } else {
                        return ResManager.loadKDString("存在任意一条物料未开启“可质检”时，不允许批量开启“库存检验”标识。",
                                "BatchUpdFieldHelper_11",
                                "bd-sbd-business",
                                new Object[0]);

                    }
                }

            }
        } else if (KEY_INVINFO_ALERT_ISMININVALERT.equals(updateField)) {
            // The quantity is compared only when the flag is on, so an empty quantity with the
            // flag off passes, while zero or a negative quantity with the flag on is rejected. For
            // example, flag on with quantity 0 returns the minimum stock message.
            boolean isMinInvalert = (Boolean)view.getModel().getValue(KEY_INVINFO_ALERT_ISMININVALERT);
            BigDecimal minInvQty = (BigDecimal)view.getModel().getValue(KEY_INVINFO_ALERT_MININVQTY);
            if (isMinInvalert && minInvQty.compareTo(BigDecimal.ZERO) <= 0) {
                return ResManager.loadKDString("启用最小库存预警，最小库存必须大于0。","BatchUpdFieldHelper_12", "bd-sbd-business", new Object[0]);
            }
            // Once the basic check passes, the new quantity is checked against each record's other
            // alert quantities.
            return invAlertQtyRelationSaveValidate(updEntityArr, updateField, isMinInvalert, minInvQty);
        } else if (KEY_INVINFO_ALERT_ISSAFTYINVALERT.equals(updateField)) {
            boolean isSafInvalert = (Boolean)view.getModel().getValue(KEY_INVINFO_ALERT_ISSAFTYINVALERT);
            BigDecimal safInvQty = (BigDecimal)view.getModel().getValue(KEY_INVINFO_ALERT_SAFTYINVQTY);
            if (isSafInvalert && safInvQty.compareTo(BigDecimal.ZERO) <= 0) {
                return ResManager.loadKDString("启用安全库存预警，安全库存必须大于0。","BatchUpdFieldHelper_13", "bd-sbd-business", new Object[0]);
            }
            return invAlertQtyRelationSaveValidate(updEntityArr, updateField, isSafInvalert, safInvQty);
        } else if (KEY_INVINFO_ALERT_ISREORDERPOINTALERT.equals(updateField)) {
            boolean isReorderInvalert = (Boolean)view.getModel().getValue(KEY_INVINFO_ALERT_ISREORDERPOINTALERT);
            BigDecimal reorderInvQty = (BigDecimal)view.getModel().getValue(KEY_INVINFO_ALERT_REORDERPOINTQTY);
            if (isReorderInvalert && reorderInvQty.compareTo(BigDecimal.ZERO) <= 0) {
                return ResManager.loadKDString("启用再订货点预警，再订货点必须大于0。","BatchUpdFieldHelper_14", "bd-sbd-business", new Object[0]);
            }
            return invAlertQtyRelationSaveValidate(updEntityArr, updateField, isReorderInvalert, reorderInvQty);
        } else if (KEY_INVINFO_ALERT_ISMAXINVALERT.equals(updateField)) {
            boolean isMaxInvalert = (Boolean)view.getModel().getValue(KEY_INVINFO_ALERT_ISMAXINVALERT);
            BigDecimal maxInvQty = (BigDecimal)view.getModel().getValue(KEY_INVINFO_ALERT_MAXINVQTY);
            if (isMaxInvalert && maxInvQty.compareTo(BigDecimal.ZERO) <= 0) {
                return ResManager.loadKDString("启用最大库存预警，最大库存必须大于0。","BatchUpdFieldHelper_15", "bd-sbd-business", new Object[0]);
            }
            return invAlertQtyRelationSaveValidate(updEntityArr, updateField, isMaxInvalert, maxInvQty);
        }
        return errMsg;
    }

    /**
     * For each record, replaces the changed alert quantity with the new value and checks that the
     * positive quantities among minimum, safety, reorder point and maximum do not decrease in that
     * order. It returns one message line per failing record, or an empty string when the flag is
     * off.
     */
    private static String invAlertQtyRelationSaveValidate(DynamicObject[] updEntityArr, String updateField, boolean isAlert, BigDecimal qty) {
        StringBuilder errorMsg = new StringBuilder();
        if (!isAlert) {
            return errorMsg.toString();
        }
        for(DynamicObject invInfo: updEntityArr) {
            DynamicObject material = invInfo.getDynamicObject("masterid");
            String materialNumber = material.getString("number");
            boolean isValid = true;
            //最小库存
            BigDecimal minInvQty = invInfo.getBigDecimal("mininvqty");
            //再订货点
            BigDecimal reOrderPointQty = invInfo.getBigDecimal("reorderpointqty");
            //安全库存
            BigDecimal saftyInvQty = invInfo.getBigDecimal("saftyinvqty");
            //最大库存
            BigDecimal maxInvQty = invInfo.getBigDecimal("maxinvqty");
            // Quantities are pushed in rank order, so the top is the highest rank, and each pop
            // compares it with the value just below.
            Stack<BigDecimal> validateStack = new Stack<>();

            //以本次修改值替换对应字段的原值，再按最小库存≤安全库存≤再订货点≤最大库存的顺序校验
            List<String> fieldList = new ArrayList<>();
            if (KEY_INVINFO_ALERT_ISMININVALERT.equals(updateField)) {
                minInvQty = qty;
            } else if (KEY_INVINFO_ALERT_ISSAFTYINVALERT.equals(updateField)) {
                saftyInvQty = qty;
            } else if (KEY_INVINFO_ALERT_ISREORDERPOINTALERT.equals(updateField)) {
                reOrderPointQty = qty;
            } else if (KEY_INVINFO_ALERT_ISMAXINVALERT.equals(updateField)) {
                maxInvQty = qty;
            }
            // Zero or missing quantities are left out and take no part in the order check.
            if (minInvQty != null && minInvQty.compareTo(BigDecimal.ZERO) > 0) {
                validateStack.push(minInvQty);
                fieldList.add(ResManager.loadKDString("最小库存", "BatchUpdFieldHelper_16", "bd-sbd-business", new Object[0]));
            }
            if (saftyInvQty != null && saftyInvQty.compareTo(BigDecimal.ZERO) > 0) {
                validateStack.push(saftyInvQty);
                fieldList.add(ResManager.loadKDString("安全库存", "BatchUpdFieldHelper_17", "bd-sbd-business", new Object[0]));
            }
            if (reOrderPointQty != null && reOrderPointQty.compareTo(BigDecimal.ZERO) > 0) {
                validateStack.push(reOrderPointQty);
                fieldList.add(ResManager.loadKDString("再订货点", "BatchUpdFieldHelper_18", "bd-sbd-business", new Object[0]));
            }
            if (maxInvQty != null && maxInvQty.compareTo(BigDecimal.ZERO) > 0) {
                validateStack.push(maxInvQty);
                fieldList.add(ResManager.loadKDString("最大库存", "BatchUpdFieldHelper_19", "bd-sbd-business", new Object[0]));
            }
            // With one positive quantity or none there is nothing to compare.
            if (validateStack.size() > 1) {
                while(validateStack.size() > 1) {
                    // Example: minimum 10, safety 5 and maximum 20 push 10, 5, 20. Then 20 against
                    // 5 passes and 5 against 10 fails, so the record is reported. Equal neighbours
                    // pass.
                    BigDecimal top = validateStack.pop();
                    // The loop stops at the first out-of-order pair; one message per record is
                    // enough.
                    if (top.compareTo(validateStack.peek()) < 0) {
                        isValid = false;
                        break;
                    }
                }
                if (!isValid) {
                    // The message names every positive field, not only the failing pair, joined
                    // once as a list and once with ≤ between names.
                    String fieldNameStr = String.join("]，[", fieldList);
                    String fieldRelaStr = String.join("≤", fieldList);
                    // Each line starts with the quoted material number and ends with a line break,
                    // so several failing records stack into one text.
                    errorMsg.append("“").append(materialNumber).append("” ");
                    errorMsg.append('[').append(fieldNameStr).append(']');
                    errorMsg.append(ResManager.loadKDString("必须符合大小关系：", "BatchUpdFieldHelper_20", "bd-sbd-business", new Object[0]))
                            .append(fieldRelaStr).append("。\r\n");
                }
            }
        }
        return errorMsg.toString();
    }

    /**
     * Captures, for each loaded record, its id, its number and the current values of every field
     * about to be written, for the operation log. Null or empty input yields an empty list.
     */
    private static List<Map<String,Object>> getBeforeUpdateBillInfos(DynamicObject[] beforeUpdateDataArr, Map<String, Object> updFieldValMap) {
        List<Map<String,Object>> result = new LinkedList<>();
        // Also covers the all-locked case, where batchUpdate passes an empty array.
        if (beforeUpdateDataArr == null || beforeUpdateDataArr.length == 0){
            return result;
        }
        Map<String,Object> billInfoMap = null;
        for (DynamicObject beforeUpdateData:beforeUpdateDataArr){
            billInfoMap = new HashMap<>(16);
            StringJoiner beforeUpdateValJoiner = new StringJoiner(",");
            // Id and number identify the record in the log even when its values are empty.
            billInfoMap.put("billId",beforeUpdateData.getPkValue());
            billInfoMap.put("billNo",beforeUpdateData.get("number"));
            // Values follow the key order of updFieldValMap, the same order saveOperLog uses for
            // field names and new values, because the map is not changed in between.
            Iterator<String> updFieldIterator = updFieldValMap.keySet().iterator();
            while (updFieldIterator.hasNext()){
                String updField = updFieldIterator.next();
                Object beforeUpdateVal = beforeUpdateData.get(updField);
                // References are logged by their primary key rather than as the whole object.
                if (beforeUpdateVal instanceof DynamicObject){
                    //引用类型，取基础资料主键
                    beforeUpdateVal = beforeUpdateData.getDynamicObject(updField).getPkValue();
                }
                // Null becomes an empty string, so the joined text keeps one slot per field; for
                // example, null and 5 give ",5".
                if (beforeUpdateVal == null){
                    beforeUpdateVal = "";
                }
                beforeUpdateValJoiner.add(beforeUpdateVal.toString());
            }
            // The joined text holds one value per updated field, comma-separated.
            billInfoMap.put("beforeUpdateVal",beforeUpdateValJoiner.toString());
            result.add(billInfoMap);
        }
        return result;
    }

    /**
     * Writes one operation log entry for the batch. The description is the result text, and the
     * content tag is JSON holding the entity, result, fields, new values and per-record previous
     * values.
     */
    private static void saveOperLog(String entityNumber, String batchUpdResult,
            List<Map<String, Object>> beforeUpdateBillInfos, Map<String, Object> updFieldValMap) {
        // Keys of this map become the JSON field names stored in the content tag.
        Map<String,Object> modifyContentTag = new HashMap<>(16);
        //单据标识
        modifyContentTag.put("entity",entityNumber);
        //操作结果
        modifyContentTag.put("operateResult",batchUpdResult);
        //批量修改字段
        modifyContentTag.put("updateField",updFieldValMap.keySet());
        //修改值
        modifyContentTag.put("updateVal",updFieldValMap.values());
        //修改单据信息
        modifyContentTag.put("beforeUpdateBillInfoSize",beforeUpdateBillInfos.size());
        modifyContentTag.put("beforeUpdateBillInfos",beforeUpdateBillInfos);

        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setBizAppID("15IWD0BF6M6/");
        logInfo.setBizObjID(entityNumber);
        // Operation name is batchupdate with an empty second argument.
        logInfo.setOpName("batchupdate","");


        String opDesc = batchUpdResult;
        // The description is cut to 250 characters; for example, a 300-character result keeps its
        // first 250, and one of exactly 250 is unchanged.
        if (opDesc.length() >= 250) {
            opDesc = opDesc.substring(0, 250);
        }
        logInfo.setOpDescription(opDesc);
        // If the content cannot be serialised, the tag holds the error text instead, so the log
        // entry is still written.
        try {
            logInfo.setModifyContentTag(JSONUtils.toString(modifyContentTag));
        } catch (IOException e) {
            logInfo.setModifyContentTag("BatchUpdFieldHelper saveOperLog,call JSONUtils.toString err:" + e.getMessage());
            log.error("BatchUpdFieldHelper saveOperLog,call JSONUtils.toString err:",e);
        }
        // The log service is looked up on each call.
        ILogService logSrv = ServiceFactory.getService(ILogService.class);
        logSrv.addLog(logInfo);
    }

    /**
     * 检查单据正在编辑时，不允许进行批量修改
     * @param view          页面视图
     * @param entityNumber  单据标识
     * @param dataIds           批量修改单据ID
     */
    private static StringBuilder networkMutexChecking(IFormView view, String entityNumber, List<Long> dataIds) {
        // Reports each selected record currently held under the entity's modify lock group and
        // removes it from dataIds in place, so the caller's list shrinks.
        StringBuilder checkingResult = new StringBuilder();

        Map<String,Object> formShowParams = view.getFormShowParameter().getCustomParams();
        Map<Long,String> idNumberMap = (Map)formShowParams.get(KEY_ID_NUMBER_MAP);

        Map<String,String> info;
        // The mutex handle is closed by try-with-resources. An IOException is only logged, and the
        // messages and removals made before it stay as they are.
        try (DataMutex dataMutex = DataMutex.create()) {
            Iterator<Long> iterator = dataIds.iterator();
            while (iterator.hasNext()){
                Long dataId = iterator.next();
                // Non-null lock info means the record is locked in this entity's modify group.
                info = dataMutex.getLockInfo(String.valueOf(dataId), MutexHelper.getMutexGroupId(entityNumber, "modify"), entityNumber);
                // The message uses the record number from the id-to-number map of the custom
                // parameters.
                if (info != null) {
                    //网络锁占用，不允许批量修改
                    checkingResult.append(String.format(
                                    ResManager.loadKDString("%s：该基础数据正在编辑中。","BatchUpdFieldHelper_6", "bd-sbd-business", new Object[0]),
                                    idNumberMap.get(dataId)))
                            .append(LINE_BREAK);
                    // Removing through the iterator is what allows changing the list during
                    // iteration without ConcurrentModificationException.
                    iterator.remove();
                }
            }
        } catch (IOException e) {
            log.error("BatchUpdFieldHelper-networkMutexChecking exception",e);
        }
        // Returned even when the mutex failed, holding whatever was collected.
        return checkingResult;
    }

    /**
     * 批量修改单据
     * @param entityNumber      单据标识
     * @param updEntityArr      选中需要批改的数据
     * @param updFieldValMap    批改字段及字段值
     * @return 操作结果
     */
    private static OperationResult doUpdate(String entityNumber, DynamicObject[] updEntityArr, Map<String, Object> updFieldValMap) {

        // All records get the same modifier and one timestamp, taken once before the loop.
        Long curUserId = RequestContext.get().getCurrUserId();
        Date modifytime = new Date();

        OperationResult updResult = new OperationResult();
        // With no records, returns an empty result without calling save.
        if (updEntityArr == null || updEntityArr.length == 0) {
            return updResult;
        }
        for (DynamicObject updateEntity: updEntityArr){
            // Every entry is written, including the companion fields of the paired Boolean
            // updates.
            for (Map.Entry<String,Object> updFieldValEntry:updFieldValMap.entrySet()){
                updateEntity.set(updFieldValEntry.getKey(),updFieldValEntry.getValue());
            }
            updateEntity.set(KEY_MODIFIER, curUserId);
            updateEntity.set(KEY_MODIFY_TIME, modifytime);
        }
        // One save operation covers all records; per-record validation results come back in the
        // OperationResult.
        updResult = OperationServiceHelper.executeOperate("save", entityNumber,
                updEntityArr, OperateOption.create());
        log.info("BatchUpdFieldHelper doUpdate: " + updEntityArr.length + " record, result: " + updResult.isSuccess());
        // A failed save is logged here as well as reported to the user by the caller.
        if (!updResult.isSuccess()) {
            log.error("BatchUpdFieldHelper doUpdate failed: " + getOperateErrMsg(updResult));
        }
        return updResult;
    }

    /**
     * 批量修改成功或失败的描述（信息或错误）
     * @param view                  当前view对象
     * @param errMsg                错误信息描述，为空表示全部修改成功
     * @param totalRecordsCount     选中行数
     * @param successRecordsCount   修改成功记录数
     */
    private static String batchUpdResultTips(IFormView view, StringBuilder errMsg, int totalRecordsCount, int successRecordsCount) {
        // A blank error text means full success, and the parent shows a success tip with the total
        // count. Otherwise the parent opens the result form with a title that counts the total,
        // the successes and the failures.
        StringBuilder result = new StringBuilder();
        if (StringUtils.isBlank(errMsg)) {
            String tip = String.format(
                    ResManager.loadKDString("操作成功，共修改了%s条数据。","BatchUpdFieldHelper_2", "bd-sbd-business", new Object[0]),
                    totalRecordsCount);
            view.getParentView().showSuccessNotification(tip);
            // The same tip text is returned for the log.
            result.append(tip);
        } else {
            Map<String,Object> params = new HashMap<>(2);

            // Failures are the total minus the successes; for example, 5 and 4 give 1.
            String title = String.format(ResManager.loadKDString("共%1$s条数据，修改成功%2$s条，失败%3$s条。","BatchUpdFieldHelper_7", "bd-sbd-business", new Object[0]),
                            totalRecordsCount, successRecordsCount, totalRecordsCount-successRecordsCount);
            params.put("title", title);
            params.put("errorMsg", errMsg);
            view.getParentView().showForm(FormShowParameterUtil.getOperResultForm(KEY_BOS_OPERATIONRESULT,
                    params, null, ShowType.Modal));
            // The log text joins the title and all messages with a colon.
            result.append(title).append(':').append(errMsg);
        }
        // The parent's actions are sent before this dialog closes; the returned text feeds the
        // operation log.
        view.sendFormAction(view.getParentView());
        view.close();
        return result.toString();
    }

    /***
     * 为辅助资料字段类型前端添加过滤条件。
     * @param f7Event 字段类型基础资料的F7过滤值
     */
    public static void updValF7Filter(BeforeF7SelectEvent f7Event, IFormView view) {
        // 获取缓存
        IFormView parentView = view.getParentView();
        // A dialog without a parent, or a parent without a page cache, leaves bizOrg at 0.
        IPageCache pageCache = parentView == null ? null : parentView.getService(IPageCache.class);
        // 获取业务组织
        Long bizOrg = 0L;
        String bizOrgStr = "";
        // The business organisation is read from the parent list cache, the same createOrg key
        // used by selectedRecordChecking.
        if (pageCache != null) {
            bizOrgStr = pageCache.get("createOrg");
        }
        if (StringUtils.isNotBlank(bizOrgStr)) {
            bizOrg = Long.valueOf(bizOrgStr);
        }
        // 获取字段类型
        IDataEntityProperty dataEntityProperty = getSuperFormFieldProp(view);
        // With no chosen field, the F7 opens without extra filters.
        if (dataEntityProperty == null) {
            return;
        }
        // 列表中的查询
        ListShowParameter param = (ListShowParameter) f7Event.getFormShowParameter();
        // 辅助资料过滤逻辑
        if (dataEntityProperty instanceof AssistantProp) {
            // 获取辅助资料类别
            AssistantProp assistantProp = (AssistantProp) dataEntityProperty;
            // The assistant type id must be numeric text; Long.parseLong throws otherwise.
            Long groupId = Long.parseLong(assistantProp.getAsstTypeId());
            QFilter groupFilter = new QFilter("group", "=", groupId);
            // Limits the list to the assistant data group and to the data returned for the
            // business organisation; both filters are added to the F7 list's existing filters.
            QFilter orgFilter = AssistantDataServiceHelper.getAssistantDataFilter(groupId, bizOrg);
            // 辅助类型和创建组织过滤
            param.getListFilterParameter().getQFilters().add(groupFilter);
            param.getListFilterParameter().getQFilters().add(orgFilter);
        }
    }

    /**
     * Lists every error or validation message, one per line, and falls back to the result's
     * general message when there are none.
     */
    private static String getOperateErrMsg(OperationResult updResult) {
        StringBuilder errMsgBuilder = new StringBuilder();
        List<IOperateInfo>  allErrorOrValidateInfo = updResult.getAllErrorOrValidateInfo();
        // An empty info list still yields one line, so a failed save never adds an empty message.
        if (allErrorOrValidateInfo.isEmpty()){
            errMsgBuilder.append(updResult.getMessage()).append(LINE_BREAK);
        } else {
            for (IOperateInfo operInfo: allErrorOrValidateInfo){
                errMsgBuilder.append(operInfo.getMessage()).append(LINE_BREAK);
            }
        }
        return errMsgBuilder.toString();
    }
}
