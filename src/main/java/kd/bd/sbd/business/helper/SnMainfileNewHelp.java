/*
 * Fills the current inventory organization, warehouse and location of serial-number master records
 * from their final audited movement track, and maps a uniqueness range to table columns.
 * snMianFileUpgrade reads a checkpoint from t_im_invdbparam, splits master ids above it into
 * batches with getExecSqlParams, and passes records lacking a current organization or warehouse to
 * updSnMainByTrack in chunks of at most 1024. The checkpoint moves to each batch's upper bound in
 * its own transaction, so a later run starts after the last finished batch.
 */
package kd.bd.sbd.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;

public class SnMainfileNewHelp {

    /**
     * Range value for which getSnUnqctrl returns no codes, as for null or empty.
     */
    private static final String GLOBAL_UNIQUE_VAL = ",0,";

    /**
     * Rows per batch; at or below this count all ids form one batch.
     */
    private static final int BATCH_EXEC_NUMS = 1_000_000;

    /**
     * Example: ",1,3," gives {"1","3"}; duplicates collapse and input order is lost.
     */
    public static Set<String> getSnUnqctrl(String sncheckrange) {

        if (sncheckrange == null || sncheckrange.isEmpty() || GLOBAL_UNIQUE_VAL.equals(sncheckrange)) {
            return Collections.emptySet();
        }
        // sncheckrange 形如 ",1,2,"：去除首尾逗号，拆分出所有唯一性规则值
        return new HashSet<>(Arrays.asList(sncheckrange.substring(1, sncheckrange.length() - 1).split(",")));
    }

    /**
     * Each known code adds its column with a leading comma; unknown codes are skipped. Example:
     * ",1,3," gives ",t.finvorgid,t.flotnumber", in the set's iteration order.
     */
    public static String takeUniqueRange(ExtendedDataEntity dataEntity) {
        String sncheckrange = dataEntity.getDataEntity().getString("sncheckrange");
        StringBuilder uniqueRange = new StringBuilder();
        Set<String> snRangeSet = getSnUnqctrl(sncheckrange);
        for (String unqctrl : snRangeSet) {
            //1：库存组织   2：物料  3：批号
            if (unqctrl.equals("1")) {
                uniqueRange.append(",t.finvorgid");
            }
            if (unqctrl.equals("2")) {
                uniqueRange.append(",t.fmaterialid");
            }
            if (unqctrl.equals("3")) {
                uniqueRange.append(",t.flotnumber");
            }
        }
        return uniqueRange.toString();
    }

    static void snMianFileUpgrade() {
        final String algeKey = "kd.bd.sbd.business.helper.SnMainfileNewHelp.snMianFileUpgrade";
        DBRoute sysRoute = new DBRoute("sys");
        DBRoute scmRoute = new DBRoute("scm");
        String sucMianSql = " select  forgid from t_im_invdbparam  where fkey  = 'isSnMainCurOrgUp' ";
        // Master ids at or below this checkpoint are skipped; it stays 0 when the parameter row is
        // missing.
        Long sucMainId = 0L;
        try (DataSet sucMianData = DB.queryDataSet(algeKey, scmRoute, sucMianSql)) {
            if (sucMianData.hasNext()) {
                sucMainId = sucMianData.next().getLong("forgid");
            }
        }
        //获取要执行的sn主档分批的ID范围： map-> 批次号:id范围
        Map<Integer, Object[]> params = getExecSqlParams("t_bd_snmainfile", "fid", sysRoute, sucMainId);
        // 各分批执行更新sn主档所在组织、仓库、库位
        for (Object[] param : params.values()) {
            // Both bounds are inclusive, so the id that ends one batch also starts the next.
            Long idFrom = (Long) param[0];
            Long idTo = (Long) param[1];
            QFilter idQFilter = new QFilter("id", ">=", idFrom)
                    .and("id", "<=", idTo);
            QFilter qf = QFilter.emptyOrNotExists("curinvorg")
                    .or(QFilter.emptyOrNotExists("curwarehous"));
            List<Long> mainIds = new ArrayList<>(1024);
            try (DataSet mainIdData = QueryServiceHelper.queryDataSet(algeKey, "bd_snmainfile", "id", new QFilter[]{idQFilter, qf}, null)) {
                for (Row row : mainIdData) {
                    if (mainIds.size() >= 1024) {
                        //1024进行更新，避免id太多，导致sql的in子句超出
                        updSnMainByTrack(mainIds);
                        mainIds.clear();
                    }
                    mainIds.add(row.getLong("id"));
                }
            }
            if (!mainIds.isEmpty()) {
                updSnMainByTrack(mainIds);
            }
            // TX.requiresNew commits the checkpoint independently of any surrounding transaction.
            try (TXHandle tx = TX.requiresNew("snMianFileUpgrade:")) {
                //每分批更新成功标记此分批最大ID进行更新，以便排除已经执行完成的分批，避免重新执行
                String updParam = " update t_im_invdbparam set forgid = ? where fkey  = 'isSnMainCurOrgUp' ";
                DB.execute(scmRoute, updParam, new Object[]{idTo});
            }
        }
        //执行完毕，标记
        try (TXHandle tx = TX.requiresNew("snMianFileUpgrade:")) {
            String updParam = " update t_im_invdbparam set fvalue = '1' where fkey  = 'isSnMainCurOrgUp' ";
            DB.execute(scmRoute, updParam);
        }
    }

    /**
     * 实际更新sn主档所在组织、仓库、库位
     * @param snMainIds sn主档id集合
     */
    static void updSnMainByTrack(List<Long> snMainIds) {
        if (snMainIds.isEmpty()) {
            return;
        }
        // Holds every id at first; ids resolved through a track are removed below, and the rest
        // only get fcurinvorg copied from finvorgid.
        Set<Long> snMainIdSet = new HashSet<>(snMainIds);
        final String algoKey = "kd.bd.sbd.business.helper.SnMainfileNewHelp.updSnMainByTrack";
        Map<Long, Set<Long>> snTrackToMainIds = new HashMap<>(snMainIds.size());
        // The inner join keeps only records whose finalaudittrailid names a relation row for the
        // same master id, giving (master id, track id) pairs.
        try (DataSet mainData = QueryServiceHelper.queryDataSet(algoKey, "bd_snmainfile", "id,finalaudittrailid",
                new QFilter("id", "in", snMainIds).toArray(), null);
             DataSet snTrackRelData = QueryServiceHelper.queryDataSet(algoKey, "bd_snmovetrack_rel",
                "id as tid,trackid,snmainfileid",
                new QFilter("snmainfileid", "in", snMainIds).toArray(), null);
             DataSet joinDataSet = mainData.join(snTrackRelData, JoinType.INNER)
                .on("finalaudittrailid", "tid")
                .on("id", "snmainfileid")
                .select(new String[]{"id", "trackid"})
                .finish()) {
            for (Row row : joinDataSet) {
                Long mainId = row.getLong("id");
                Long trackId = row.getLong("trackid");
                // Several master records can share one track, so each track id maps to a set of
                // master ids.
                Set<Long> mainIds = snTrackToMainIds.get(trackId);
                if (mainIds == null) {
                    mainIds = new HashSet<>();
                    snTrackToMainIds.put(trackId, mainIds);
                }
                mainIds.add(mainId);
            }
        }
        List<Object[]> params = new ArrayList<>(snTrackToMainIds.size());
        if (!snTrackToMainIds.isEmpty()) {
            try (DataSet snTrackData = QueryServiceHelper.queryDataSet(algoKey, "bd_snmovetrack",
                    "id,org,warehouse,srcinvorg,location,snmainfile", new QFilter("id", "in", snTrackToMainIds.keySet()).toArray(), null)) {
                for (Row row : snTrackData) {
                    Long trackId = row.getLong("id");
                    Object org = row.get("org");
                    // Falls back to srcinvorg when the track's org is null or 0.
                    if (org == null || org.equals(0L)) {
                        org = row.get("srcinvorg");
                    }
                    Object wareHouse = row.get("warehouse");
                    Object location = row.get("location");

                    Set<Long> mainIds = snTrackToMainIds.getOrDefault(trackId, Collections.emptySet());
                    // Example: ids {10,11}; 10 resolves to track 500 with org 0, srcinvorg 7,
                    // warehouse 8 and location 9, giving [7,8,9,10]; 11 has no track, stays in the
                    // set and gets fcurinvorg = finvorgid.
                    snMainIdSet.removeAll(mainIds);
                    for (Long snMainId : mainIds) {
                        Object[] param = new Object[4];
                        param[0] = org;
                        param[1] = wareHouse;
                        param[2] = location;
                        param[3] = snMainId;
                        params.add(param);
                    }
                }
            }
        }
        DBRoute dbRoute = new DBRoute("sys");
        // Both updates for this chunk commit together in one new transaction.
        try (TXHandle tx = TX.requiresNew("updSnMainByTrack:")) {
            if (!params.isEmpty()) {
                String updSql = " update t_bd_snmainfile set fcurinvorg = ?,fcurwarehous= ? , fcurlocation = ?  where fid =  ? ";
                DB.executeBatch(dbRoute, updSql, params);
            }
            if (!snMainIdSet.isEmpty()) {
                SqlBuilder updCurSql = new SqlBuilder();
                updCurSql.append(" update t_bd_snmainfile set fcurinvorg = finvorgid where ");
                updCurSql.appendIn("fid", new ArrayList<>(snMainIdSet));
                DB.execute(dbRoute, updCurSql);
            }
        }
    }

    public static void snMainFlieUpgradleExecute() {
        // Hands the upgrade to the pool wrapped in the per-account lock task keyed by
        // isSnMainCurOrgUp.
        ThreadPools.executeOnce("SnMainFileNewHelper", new SnMainFileLockTask("isSnMainCurOrgUp"), "bd");
    }

    /**
     * Returns batches keyed 1..n, each {from, to}, covering ids greater than sucId; empty when
     * there are none.
     */
    private static Map<Integer, Object[]> getExecSqlParams(String splitTablename, String idcol, DBRoute route, Long sucId) {
        String algoKey = SnMainfileNewHelp.class.getName() + "getExecSqlParams";
        String countSql = new StringBuilder()
                .append("select count(1) as count,min(").append(idcol)
                .append(") as minid,max(").append(idcol)
                .append(") as maxid from ").append(splitTablename)
                .append(" where ").append(idcol).append(" > ").append(sucId)
                .toString();
        long count = 0, minid = 0, maxid = 0;
        try (DataSet countSet = DB.queryDataSet(algoKey, route, countSql)) {
            for (Row row : countSet) {
                count = row.getLong("count");
                if (count > 0) {
                    minid = row.getLong("minid");
                    maxid = row.getLong("maxid");
                    break;
                }
            }
        }
        if (count <= 0) {
            return Collections.emptyMap();
        } else if (count <= BATCH_EXEC_NUMS) {
            // Example: 300 ids from 5 to 900 give {1: [5, 901]}; the last upper bound is maxid + 1
            // in both branches.
            return Collections.singletonMap(1, new Object[]{minid, maxid + 1});
        } else {
            // Rounded up: 2,500,001 rows give 3 batches.
            int batchs = new BigDecimal(count).divide(new BigDecimal(BATCH_EXEC_NUMS), RoundingMode.CEILING).intValue();
            Map<Integer, Object[]> params = new HashMap<>(batchs);
            long idFrom = minid, idTo = 0;
            final String nextIdSql = new StringBuilder()
                    .append("select top 1,").append(BATCH_EXEC_NUMS).append(" ").append(idcol)
                    .append(" as id from ").append(splitTablename)
                    .append(" where ").append(idcol).append(" >= ?")
                    .append(" order by ").append(idcol)
                    .toString();
            // For each batch but the last, the id from nextIdSql, read from idFrom on, ends this
            // batch and starts the next; with no row, idTo keeps its previous value.
            for (int i = 1; i <= batchs; i++) {
                Object[] param = new Object[2];
                if (i == batchs) {
                    idTo = maxid + 1;
                } else {
                    try (DataSet nextIdtoSet = DB.queryDataSet(algoKey, route, nextIdSql, new Object[]{idFrom})) {
                        if (nextIdtoSet.hasNext()) {
                            Row row = nextIdtoSet.next();
                            idTo = row.getLong("id");
                        }
                    }
                }
                param[0] = idFrom;
                param[1] = idTo;
                params.put(i, param);
                idFrom = idTo;
            }

            return params;
        }
    }

}
