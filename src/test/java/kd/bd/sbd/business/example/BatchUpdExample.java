/*
 * Runs one batch update from start to finish. It sets the current user and grants a permission,
 * then saves two inventory records with isallowneginv false. It opens the batch-update dialog from
 * a list view with both rows selected, chooses isallowneginv as the field, fills in the values and
 * confirms. Finally it prints the list's tips and the reloaded records, so the changed flags and
 * the modifier can be checked by eye. The helper calls follow the dialog's order: field
 * visibility, field choice, value visibility, value options, then batchUpdate.
 */
package kd.bd.sbd.business.example;

import kd.bd.sbd.business.helper.BatchUpdFieldHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 示例：批量修改两条物料库存信息的“允许负库存”，由 README 给出的命令运行。
 * 这里只做宿主平台的部分（用户、权限、数据、列表），其余都是 BatchUpdFieldHelper。
 */
public class BatchUpdExample {
    public static void main(String[] args) {
        String entity = "bd_materialinventoryinfo";
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        // The user id is set before the grant because the grant is for this same user, and the
        // saved records' modifier is expected to equal it.
        RequestContext.get().setCurrUserId(1L);
        PermissionServiceHelper.grant(1L, 100L, entity, "4715a0df000000ac");

        // 保存两条库存信息
        DynamicObject[] records = new DynamicObject[2];
        ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
        for (int i = 0; i < records.length; i++) {
            // The material is an untyped object that holds only a number; it is attached to each
            // record as masterid.
            DynamicObject material = new DynamicObject(null);
            material.set("number", "MAT-00" + (i + 1));
            records[i] = new DynamicObject(type);
            records[i].set("number", "INV-00" + (i + 1));
            records[i].set("masterid", material);
            records[i].set("isallowneginv", false);
        }
        // Saving first gives each record the primary key that the selected rows read through
        // getPkValue.
        OperationServiceHelper.executeOperate("save", entity, records, OperateOption.create());
        for (DynamicObject record : records) {
            // Each row carries org 100, which must match the createOrg put into the page cache
            // below; otherwise the helper refuses the selection with an organisation tip.
            selectedRows.add(new ListSelectedRow(record.getPkValue(), record.getString("number"), 100L));
        }

        // 列表：选中两行，打开批量修改
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setFormId(entity);
        listParameter.setAppId("bd");
        FormView listView = new FormView(listParameter, null);
        ((PageCache) listView.getService(IPageCache.class)).put("createOrg", "100");
        BatchUpdFieldHelper.showBatchUpdForm(listView, listView.getService(IPageCache.class), entity, selectedRows);

        // 批改对话框：选择字段和值，点确定
        FormView dialog = new FormView(listView.getShownForms().get(0), listView);
        BatchUpdFieldHelper.setUpdFieldVisibility(dialog);
        dialog.getModel().setValue("mtinvinfocombofield", "isallowneginv");
        BatchUpdFieldHelper.setUpdValVisibility(dialog);
        BatchUpdFieldHelper.setUpdValOptions(dialog, dialog.getModel());
        dialog.getModel().setValue("isallowneginv", true);
        // isreserve also gets a value; the printout shows whether it was saved along with the
        // chosen field.
        dialog.getModel().setValue("isreserve", true);
        BatchUpdFieldHelper.batchUpdate(dialog, dialog.getModel());

        // Success tips and ordinary tips are joined, so the line shows whichever kind the helper
        // produced.
        System.out.println("tip: " + listView.getSuccessTips() + listView.getTips());
        for (DynamicObject saved : BusinessDataServiceHelper.load(new Object[]{records[0].getPkValue(), records[1].getPkValue()}, type)) {
            System.out.println(saved.getString("number") + ": isallowneginv=" + saved.get("isallowneginv")
                    + ", isreserve=" + saved.get("isreserve") + ", modifier=" + saved.get("modifier"));
        }
    }
}
