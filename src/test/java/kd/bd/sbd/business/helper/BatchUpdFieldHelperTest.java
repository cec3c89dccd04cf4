/*
 * Drives BatchUpdFieldHelper the way the list plugin and the dialog plugin call it. A list
 * FormView with createOrg in its page cache opens the dialog. A dialog FormView is then built from
 * the last parameter shown, and the field and value steps are called in order before batchUpdate.
 * Records are saved through the operation service and reloaded to check what batchUpdate stored.
 * Permission is granted only in ORG, so a list in ORG_WITHOUT_RIGHT is how the permission failure
 * is produced.
 */
package kd.bd.sbd.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.service.MemoryLogService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 批量修改字段：按列表插件、批改对话框插件的调用方式执行
 */
class BatchUpdFieldHelperTest {
    private static final long USER = 7L;
    private static final long ORG = 100L;
    /**
     * This org never receives a grant in host, so any list whose createOrg is this org fails the
     * modify-permission check.
     */
    private static final long ORG_WITHOUT_RIGHT = 200L;
    private static final String PUR = "bd_materialpurchaseinfo";
    private static final String SAL = "bd_materialsalinfo";
    private static final String INV = "bd_materialinventoryinfo";

    @BeforeAll
    static void host() {
        RequestContext.get().setCurrUserId(USER);
        // The grant is made once for all tests and only in ORG; tests that need a failure use
        // another org instead of revoking it.
        for (String entity : Arrays.asList(PUR, SAL, INV)) {
            PermissionServiceHelper.grant(USER, ORG, entity, "4715a0df000000ac");
        }
    }

    private static FormView listView(String entity, long bizOrg) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        parameter.setAppId("bd");
        FormView listView = new FormView(parameter, null);
        ((PageCache) listView.getService(IPageCache.class)).put("createOrg", String.valueOf(bizOrg));
        return listView;
    }

    /**
     * Every row gets the given org; an org other than the list's createOrg triggers the
     * organisation-mismatch tip.
     */
    private static ListSelectedRowCollection rows(long org, DynamicObject... records) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject record : records) {
            rows.add(new ListSelectedRow(record.getPkValue(), record.getString("number"), org));
        }
        return rows;
    }

    /**
     * Builds an untyped reference that holds only an id and a number; it is used for masterid,
     * units and base-data values.
     */
    private static DynamicObject ref(long id, String number) {
        DynamicObject ref = new DynamicObject(null);
        ref.set("id", id);
        ref.set("number", number);
        return ref;
    }

    /**
     * fieldValues are name/value pairs read two at a time, so an odd count throws on the last
     * name. Every record gets a masterid numbered MAT- plus its own number, for example
     * MAT-INV-10, and error texts quote that number.
     */
    private static DynamicObject saved(String entity, String number, Object... fieldValues) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        record.set("number", number);
        record.set("masterid", ref(1L, "MAT-" + number));
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        OperationServiceHelper.executeOperate("save", entity, new DynamicObject[]{record}, OperateOption.create());
        return record;
    }

    private static DynamicObject reload(String entity, DynamicObject record) {
        // Reloads by primary key, so assertions see what was stored rather than the in-memory
        // object.
        return BusinessDataServiceHelper.load(new Object[]{record.getPkValue()}, EntityMetadataCache.getDataEntityType(entity))[0];
    }

    /** The list opens the dialog; the dialog's view is created from the parameter it was asked to show. */
    private static FormView openDialog(String entity, DynamicObject... records) {
        FormView listView = listView(entity, ORG);
        BatchUpdFieldHelper.showBatchUpdForm(listView, listView.getService(IPageCache.class), entity, rows(ORG, records));
        List<FormShowParameter> shown = listView.getShownForms();
        // The last parameter shown is used; on a fresh list view it is the only one, the
        // batch-update dialog.
        return new FormView(shown.get(shown.size() - 1), listView);
    }

    private static FormView chooseField(String entity, String field, DynamicObject... records) {
        FormView dialog = openDialog(entity, records);
        BatchUpdFieldHelper.setUpdFieldVisibility(dialog);
        dialog.getModel().setValue(
                PUR.equals(entity) ? "mtpurinfocombofield" : SAL.equals(entity) ? "mtsaleinfocombofield" : "mtinvinfocombofield", field);
        // Once the field is set, value visibility, value options and value properties are applied
        // in this order, as on a field change in the dialog.
        BatchUpdFieldHelper.setUpdValVisibility(dialog);
        BatchUpdFieldHelper.setUpdValOptions(dialog, dialog.getModel());
        BatchUpdFieldHelper.setUpdValProp(dialog, dialog.getModel());
        return dialog;
    }

    private static String resultFormText(FormView dialog) {
        FormView listView = (FormView) dialog.getParentView();
        // The result form is the last form the list showed, opened after the dialog. Title and
        // errorMsg are joined with a colon so that one assertion covers both.
        FormShowParameter result = listView.getShownForms().get(listView.getShownForms().size() - 1);
        assertEquals("bos_operationresult", result.getFormId());
        return result.getCustomParams().get("title") + ":" + result.getCustomParams().get("errorMsg");
    }

    @Test
    void showBatchUpdFormOpensDialogWithSelection() {
        DynamicObject a = saved(INV, "INV-1");
        DynamicObject b = saved(INV, "INV-2");
        FormView listView = listView(INV, ORG);
        BatchUpdFieldHelper.showBatchUpdForm(listView, listView.getService(IPageCache.class), INV, rows(ORG, a, b));

        FormShowParameter dialog = listView.getShownForms().get(0);
        assertEquals("sbd_batchupdfield", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getShowType());
        assertEquals("批量修改", dialog.getCaption());
        assertEquals(INV, dialog.getCustomParams().get("entityNumber"));
        // dataIds keep the selection order, and idNumberMap maps each id to the number taken from
        // its row.
        assertEquals(Arrays.asList(a.getPkValue(), b.getPkValue()), dialog.getCustomParams().get("dataIds"));
        assertEquals("INV-2", ((Map<?, ?>) dialog.getCustomParams().get("idNumberMap")).get(b.getPkValue()));

        // an empty selection does nothing
        FormView emptyList = listView(INV, ORG);
        BatchUpdFieldHelper.showBatchUpdForm(emptyList, emptyList.getService(IPageCache.class), INV, new ListSelectedRowCollection());
        // An empty selection returns without showing a form or a tip.
        assertTrue(emptyList.getShownForms().isEmpty() && emptyList.getTips().isEmpty());
    }

    @Test
    void selectionProblemsGiveTipOrResultForm() {
        DynamicObject a = saved(SAL, "SAL-1");
        DynamicObject b = saved(SAL, "SAL-2");
        // one record of another organisation: a tip without line break
        FormView listView = listView(SAL, ORG);
        // Org 300 differs from createOrg 100, so the single record is refused with a tip that
        // quotes its number, not with a result form.
        BatchUpdFieldHelper.showBatchUpdForm(listView, listView.getService(IPageCache.class), SAL, rows(300L, a));
        assertEquals(Collections.singletonList("SAL-1：数据的创建组织与当前业务组织不一致，不允许批量修改。"), listView.getTips());
        assertTrue(listView.getShownForms().isEmpty());

        // no modify permission in the business organisation, two records: the result form lists both
        FormView noRightList = listView(SAL, ORG_WITHOUT_RIGHT);
        BatchUpdFieldHelper.showBatchUpdForm(noRightList, noRightList.getService(IPageCache.class), SAL, rows(ORG_WITHOUT_RIGHT, a, b));
        FormShowParameter result = noRightList.getShownForms().get(0);
        assertEquals("bos_operationresult", result.getFormId());
        // With two failures the messages go to the operation result form, each ending in CRLF, so
        // the text is the same message twice.
        assertEquals("您在当前业务组织下没有修改权限。\r\n您在当前业务组织下没有修改权限。\r\n", result.getCustomParams().get("errorMsg").toString());
    }

    @Test
    void setUpdFieldVisibilityShowsTheEntityCombo() {
        FormView dialog = openDialog(SAL, saved(SAL, "SAL-3"));
        BatchUpdFieldHelper.setUpdFieldVisibility(dialog);
        // Only the combo for the dialog's entity becomes visible.
        assertEquals(Boolean.TRUE, dialog.isVisible("mtsaleinfocombofield"));
        assertEquals(Boolean.FALSE, dialog.isVisible("mtpurinfocombofield"));
        assertEquals(Boolean.FALSE, dialog.isVisible("mtinvinfocombofield"));
    }

    @Test
    void choosingAlertFlagShowsItsPanelAndLeastPrecisionUnit() {
        DynamicObject unitOf4 = ref(41L, "KG");
        unitOf4.set("precision", 4);
        DynamicObject unitOf2 = ref(42L, "T");
        unitOf2.set("precision", 2);
        // INV-3 has a unit with precision 4, INV-4 a unit with precision 2, and INV-5 none. The
        // chosen measure unit is 42, the precision-2 unit, so the lowest precision wins, and the
        // record without a unit does not stop a unit being chosen.
        FormView dialog = chooseField(INV, "issaftyinvalert",
                saved(INV, "INV-3", "inventoryunit", unitOf4), saved(INV, "INV-4", "inventoryunit", unitOf2), saved(INV, "INV-5"));

        assertEquals(Boolean.TRUE, dialog.isVisible("invinfoalertpanel"));
        assertEquals(Boolean.TRUE, dialog.isVisible("saftyinvqty"));
        assertEquals(Boolean.FALSE, dialog.isVisible("mininvqty"));
        // The generic checkbox input stays hidden because the alert flag is edited inside its own
        // panel.
        assertEquals(Boolean.FALSE, dialog.isVisible("updatevaluecheckbox"));
        assertEquals(42L, dialog.getModel().getValue("measureunit"));
    }

    @Test
    void choosingFieldFitsTheValueInputToItsType() {
        DynamicObject pur = saved(PUR, "PUR-1");
        FormView mulCombo = chooseField(PUR, "purchasemodes", pur);
        assertEquals(Boolean.TRUE, mulCombo.isVisible("updatevaluemulcombo"));
        // purchasemodes is a multi-select combo, and the value combo is filled with its three
        // options.
        assertEquals(3, ((ComboEdit) mulCombo.getControl("updatevaluemulcombo")).getComboItems().size());

        FormView basedata = chooseField(PUR, "buyer", pur);
        assertEquals(Boolean.TRUE, basedata.isVisible("updatevaluef7"));
        // For a base-data field, the F7 input is pointed at the field's base-data type,
        // bd_operator here, and displays operatorname.
        assertEquals("bd_operator", basedata.getModel().getValue("itemclasstypefield"));
        assertEquals("{item={dsp=operatorname}}", basedata.getControlMetadata("updatevaluef7").toString());

        DynamicObject sal = saved(SAL, "SAL-4");
        FormView combo = chooseField(SAL, "salesmode", sal);
        assertEquals(Boolean.TRUE, combo.isVisible("updatevaluecombo"));
        assertEquals(Boolean.FALSE, combo.isVisible("updatevaluemulcombo"));
        assertEquals(2, ((ComboEdit) combo.getControl("updatevaluecombo")).getComboItems().size());

        FormView date = chooseField(SAL, "promotionenddate", sal);
        // A date field has no matching value input, so choosing it gives only this tip.
        assertEquals(Collections.singletonList("不支持的字段类型。"), date.getTips());
    }

    @Test
    void updValF7FilterLimitsAssistantDataToTypeAndOrg() {
        FormView dialog = chooseField(SAL, "salesgroup", saved(SAL, "SAL-5"));
        ListShowParameter f7List = new ListShowParameter();
        BatchUpdFieldHelper.updValF7Filter(new BeforeF7SelectEvent(f7List), dialog);

        List<QFilter> filters = f7List.getListFilterParameter().getQFilters();
        // The F7 filter for salesgroup gets two QFilters: the first limits fgroup to one id, and
        // the second carries ORG, the list's createOrg.
        assertEquals(2, filters.size());
        assertEquals("fgroup = ?", filters.get(0).getSql());
        assertEquals(Collections.<Object>singletonList(1001L), filters.get(0).getParams());
        assertEquals(Collections.<Object>singletonList(ORG), filters.get(1).getParams());
    }

    @Test
    void batchUpdateSavesValuesAndWritesOneLog() {
        DynamicObject a = saved(INV, "INV-6", "isallowneginv", false, "isreserve", false);
        DynamicObject b = saved(INV, "INV-7", "isallowneginv", false, "isreserve", false);
        // The chosen field is isreserve, yet isallowneginv and reservationperiod are set too, and
        // all three are checked as saved below.
        FormView dialog = chooseField(INV, "isreserve", a, b);
        dialog.getModel().setValue("isallowneginv", true);
        dialog.getModel().setValue("isreserve", true);
        dialog.getModel().setValue("reservationperiod", new BigDecimal("3"));
        // The log service keeps entries in a list; the count taken before the update locates the
        // one entry the update adds.
        List<OpLogAppInfo> logs = ((MemoryLogService) ServiceFactory.getService(ILogService.class)).getLogs();
        int logCount = logs.size();

        BatchUpdFieldHelper.batchUpdate(dialog, dialog.getModel());

        FormView listView = (FormView) dialog.getParentView();
        assertEquals(Collections.singletonList("操作成功，共修改了2条数据。"), listView.getSuccessTips());
        assertTrue(dialog.isClosed());
        for (DynamicObject record : Arrays.asList(a, b)) {
            DynamicObject saved = reload(INV, record);
            assertTrue(saved.getBoolean("isallowneginv") && saved.getBoolean("isreserve"));
            assertEquals(new BigDecimal("3"), saved.getBigDecimal("reservationperiod"));
            // batchUpdate also sets the modifier to the current user and fills modifytime.
            assertEquals(USER, saved.getLong("modifier"));
            assertNotNull(saved.get("modifytime"));
        }
        assertEquals(logCount + 1, logs.size());
        OpLogAppInfo log = logs.get(logCount);
        assertEquals(INV, log.getBizObjID());
        assertEquals("操作成功，共修改了2条数据。", log.getOpDescription());
        // beforeUpdateVal joins the old values with commas: the two false flags and one empty
        // entry, matching the one field not set on save.
        assertTrue(log.getModifyContentTag().contains("\"beforeUpdateVal\":\"false,,false\""), log.getModifyContentTag());
    }

    @Test
    void blankOrForbiddenFieldIsRejected() {
        DynamicObject record = saved(INV, "INV-8");
        FormView blank = openDialog(INV, record);
        BatchUpdFieldHelper.batchUpdate(blank, blank.getModel());
        // With no field chosen, the dialog shows a tip and nothing is saved.
        assertEquals(Collections.singletonList("请选择批改字段"), blank.getTips());

        FormView forbidden = chooseField(INV, "number", record);
        forbidden.getModel().setValue("updatevaluetext", "NEW");
        // number belongs to the entity but is not an allowed field, so the update is refused
        // before any record changes, the dialog stays open and the number is still INV-8.
        BatchUpdFieldHelper.batchUpdate(forbidden, forbidden.getModel());
        assertEquals(Collections.singletonList("非出厂预置的标准产品字段，不允许批量修改。"), forbidden.getTips());
        assertFalse(forbidden.isClosed());
        assertEquals("INV-8", reload(INV, record).getString("number"));
    }

    @Test
    void recordBeingEditedIsReportedAndTheRestSaved() throws Exception {
        DynamicObject free = saved(PUR, "PUR-2");
        DynamicObject held = saved(PUR, "PUR-3");
        String groupId = MutexHelper.getMutexGroupId(PUR, "modify");
        try (DataMutex mutex = DataMutex.create()) {
            // Holds the modify mutex for one record in the same group the helper uses, as if
            // another user were editing it.
            assertTrue(mutex.require(String.valueOf(held.getPkValue()), groupId, PUR));
            FormView dialog = chooseField(PUR, "buyer", free, held);
            dialog.getModel().setValue("updatevaluef7", ref(9L, "OP-9"));
            BatchUpdFieldHelper.batchUpdate(dialog, dialog.getModel());

            // The free record is saved and the held one is reported by its number, so one locked
            // record does not fail the whole batch.
            assertEquals("共2条数据，修改成功1条，失败1条。:PUR-3：该基础数据正在编辑中。\r\n", resultFormText(dialog));
            assertEquals(9L, reload(PUR, free).get("buyer"));
            assertEquals(null, reload(PUR, held).get("buyer"));
            // The mutex is released inside the try, so the record is free again for other tests.
            mutex.release(String.valueOf(held.getPkValue()), groupId, PUR);
        }
    }

    @Test
    void inspectionNeedsEnableInspectOnEveryMaterial() {
        // The material reference carries no inspect flag, so enabling ispurchaseinspect is refused
        // with a single message and the stored flag stays false.
        DynamicObject record = saved(INV, "INV-9", "ispurchaseinspect", false);
        FormView dialog = chooseField(INV, "ispurchaseinspect", record);
        dialog.getModel().setValue("updatevaluecheckbox", true);
        BatchUpdFieldHelper.batchUpdate(dialog, dialog.getModel());

        assertEquals("共1条数据，修改成功0条，失败1条。:存在任意一条物料未开启“可质检”时，不允许批量开启“来料检验”标识。", resultFormText(dialog));
        assertFalse(reload(INV, record).getBoolean("ispurchaseinspect"));
    }

    @Test
    void enabledAlertNeedsPositiveAndOrderedQuantities() {
        // Safety stock 5 and maximum 50 are saved, while the minimum is left unset.
        DynamicObject record = saved(INV, "INV-10", "saftyinvqty", new BigDecimal("5"), "maxinvqty", new BigDecimal("50"));
        FormView zero = chooseField(INV, "ismininvalert", record);
        zero.getModel().setValue("ismininvalert", true);
        BatchUpdFieldHelper.batchUpdate(zero, zero.getModel());
        // Enabling the minimum alert with no minimum quantity fails, because the minimum must be
        // above 0.
        assertEquals("共1条数据，修改成功0条，失败1条。:启用最小库存预警，最小库存必须大于0。", resultFormText(zero));

        FormView aboveSafety = chooseField(INV, "ismininvalert", record);
        aboveSafety.getModel().setValue("ismininvalert", true);
        aboveSafety.getModel().setValue("mininvqty", new BigDecimal("10"));
        BatchUpdFieldHelper.batchUpdate(aboveSafety, aboveSafety.getModel());
        // Minimum 10 exceeds safety 5 and breaks min ≤ safety ≤ max; the message names the
        // material number MAT-INV-10.
        assertEquals("共1条数据，修改成功0条，失败1条。:“MAT-INV-10” [最小库存]，[安全库存]，[最大库存]必须符合大小关系：最小库存≤安全库存≤最大库存。\r\n",
                resultFormText(aboveSafety));
        assertFalse(reload(INV, record).getBoolean("ismininvalert"));

        FormView ordered = chooseField(INV, "ismininvalert", record);
        ordered.getModel().setValue("ismininvalert", true);
        ordered.getModel().setValue("mininvqty", new BigDecimal("2"));
        BatchUpdFieldHelper.batchUpdate(ordered, ordered.getModel());
        // Minimum 2 gives 2 ≤ 5 ≤ 50, so the value is saved.
        assertEquals(new BigDecimal("2"), reload(INV, record).getBigDecimal("mininvqty"));
    }
}
