/*
 * Checks initMrpData, which merges template entries into a bd_manustrconfig record. Each test
 * builds a record, saves it, runs initMrpData on its id and reloads it. summary flattens every
 * entry to bill/domain/alonedemandtype followed by dimension=field pairs, so a single list
 * comparison covers order, values and sub-entries. Entries of bill types the template lacks stay
 * as they are. An entry whose dimension fields match a template entry takes the template's values
 * and gains its missing sub-entries. An unmatched entry of a template bill type is dropped, and
 * the template entry is appended.
 */
package kd.bd.sbd.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 制造策略配置初始化：模板见 src/main/resources/initManuStrategyConfigData
 * （模板分录：bill_purapply GZ007=material、GZ005=auxproperty；bill_salorder GZ004=material、
 * GZ005=auxproperty；bill_transapply GZ007=materialmasterid；New 模板 bill_salorder 的 alonedemandtype 为 C，
 * 另有 bill_purorder）
 */
class ManuStrategyConfigInitHelperTest {
    private static final MainEntityType TYPE = EntityMetadataCache.getDataEntityType("bd_manustrconfig");

    @BeforeAll
    static void host() {
        // User 8 is expected as the modifier after initialisation.
        RequestContext.get().setCurrUserId(8L);
    }

    /**
     * dimensionFields are pairs of dimension number and field name, and each pair makes one
     * sub-entry; the bill and the dimension are untyped objects that hold only a number.
     */
    private static DynamicObject entry(DynamicObject config, String billNumber, String domain, String... dimensionFields) {
        DynamicObject entry = config.getDynamicObjectCollection("entryentity").addNew();
        DynamicObject bill = new DynamicObject(null);
        bill.set("number", billNumber);
        entry.set("billentity", bill);
        entry.set("domain", domain);
        for (int i = 0; i < dimensionFields.length; i += 2) {
            DynamicObject dimension = new DynamicObject(null);
            dimension.set("number", dimensionFields[i]);
            DynamicObject sub = entry.getDynamicObjectCollection("subentryentity").addNew();
            sub.set("dimension", dimension);
            sub.set("field", dimensionFields[i + 1]);
        }
        return entry;
    }

    private static DynamicObject init(DynamicObject config) {
        OperationServiceHelper.executeOperate("save", TYPE.getName(), new DynamicObject[]{config}, OperateOption.create());
        OperationResult result = ManuStrategyConfigInitHelper.initMrpData(Collections.singletonList(config.getPkValue()));
        // Asserting that the single id succeeded makes a failure show here rather than as a wrong
        // summary.
        assertEquals(Collections.singletonList(config.getPkValue()), result.getSuccessPkIds());
        return BusinessDataServiceHelper.load(new Object[]{config.getPkValue()}, TYPE)[0];
    }

    private static List<String> summary(DynamicObject config) {
        List<String> entries = new ArrayList<>();
        for (DynamicObject entry : config.getDynamicObjectCollection("entryentity")) {
            // An unset alonedemandtype prints as null, as bill_other shows.
            StringBuilder text = new StringBuilder(entry.getString("billentity.number")).append('/')
                    .append(entry.getString("domain")).append('/').append(entry.getString("alonedemandtype"));
            for (DynamicObject sub : entry.getDynamicObjectCollection("subentryentity")) {
                text.append(' ').append(sub.getString("dimension.number")).append('=').append(sub.getString("field"));
            }
            entries.add(text.toString());
        }
        return entries;
    }

    @Test
    void emptyConfigGetsEveryTemplateEntry() {
        // An empty record receives the three template entries in template order, with domain and
        // alonedemandtype taken from the template.
        DynamicObject config = init(new DynamicObject(TYPE));
        assertEquals(Arrays.asList(
                "bill_purapply/1/A GZ007=material GZ005=auxproperty",
                "bill_salorder/1/B GZ004=material GZ005=auxproperty",
                "bill_transapply/2/A GZ007=materialmasterid"), summary(config));
        assertEquals(8L, config.getLong("modifier"));
        assertTrue(config.get("modifytime") != null);
    }

    @Test
    void matchedEntriesTakeTemplateValuesAndUnmatchedAreReplaced() {
        DynamicObject config = new DynamicObject(TYPE);
        entry(config, "bill_other", "9");
        // GZ005 comes before GZ004 and an extra GZ006 is added; the matched entry keeps this order
        // and the extra sub-entry.
        entry(config, "bill_salorder", "9", "GZ005", "auxproperty", "GZ004", "material", "GZ006", "lot");
        entry(config, "bill_purapply", "9", "GZ007", "material");
        entry(config, "bill_transapply", "9", "GZ007", "other");

        assertEquals(Arrays.asList(
                // another bill type stays as it was
                "bill_other/9/null",
                // matched on GZ004 and GZ005: template values, own place, own extra sub-entry
                "bill_salorder/1/B GZ005=auxproperty GZ004=material GZ006=lot",
                // matched on GZ007: the template's GZ005 sub-entry is added
                "bill_purapply/1/A GZ007=material GZ005=auxproperty",
                // same bill type, no match: removed, the template entry added at the end
                "bill_transapply/2/A GZ007=materialmasterid"), summary(init(config)));
    }

    @Test
    void newTemplateRecordAndEmptyIds() {
        DynamicObject config = new DynamicObject(TYPE);
        // The id sys001newId selects the New template: bill_salorder gets C instead of B, and
        // bill_purorder is added.
        config.set("id", ManuStrategyConfigInitHelper.sys001newId);
        assertEquals(Arrays.asList(
                "bill_purapply/1/A GZ007=material GZ005=auxproperty",
                "bill_salorder/1/C GZ004=material GZ005=auxproperty",
                "bill_transapply/2/A GZ007=materialmasterid",
                "bill_purorder/2/A GZ007=material"), summary(init(config)));

        // An empty id list gives null rather than an empty result.
        assertNull(ManuStrategyConfigInitHelper.initMrpData(Collections.emptyList()));
    }
}
