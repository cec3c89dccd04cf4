/*
 * Tests SnMainfileNewHelp and SnMainFileLockTask against tables queried through DB on the sys
 * route. getSnUnqctrl turns a comma-wrapped list into a set that drops 0, and takeUniqueRange maps
 * those codes to column names. checkpoint empties the serial tables and resets the
 * isSnMainCurOrgUp parameter row: forgid is the id the upgrade starts after, and fvalue becomes 1
 * when the upgrade is done. The upgrade fills the current org, warehouse and location from the
 * final move track or falls back to finvorgid, then moves forgid one past the last id.
 */
package kd.bd.sbd.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 序列号主档：唯一性规则，及所在组织、仓库、库位的升级
 */
class SnMainfileNewHelpTest {
    private static final DBRoute ROUTE = new DBRoute("sys");

    @BeforeAll
    static void host() {
        // The account id is part of the lock key, which the lock test builds as isSnMainCurOrgUp
        // plus acct.
        RequestContext.get().setAccountId("acct");
    }

    private static Row row(String sql, Object... params) {
        return DB.queryDataSet("test", ROUTE, sql, params).next();
    }

    private static String snMain(long id) {
        Row row = row("select fcurinvorg, fcurwarehous, fcurlocation from t_bd_snmainfile where fid = ?", id);
        return row.get("fcurinvorg") + "/" + row.get("fcurwarehous") + "/" + row.get("fcurlocation");
    }

    private static String param() {
        Row row = row("select forgid, fvalue from t_im_invdbparam where fkey = 'isSnMainCurOrgUp'");
        return row.get("forgid") + "/" + row.get("fvalue");
    }

    /** Starts from empty tables and the given checkpoint. */
    private static void checkpoint(long forgid) {
        for (String table : Arrays.asList("t_bd_snmainfile", "t_bd_snmovetrack", "t_bd_snmovetrack_rel")) {
            DB.execute(ROUTE, "delete from " + table);
        }
        // forgid becomes the given checkpoint and fvalue becomes 0, meaning not yet done.
        DB.execute(ROUTE, "update t_im_invdbparam set forgid = ?, fvalue = '0' where fkey = 'isSnMainCurOrgUp'", new Object[]{forgid});
    }

    @Test
    void uniqueRangeRules() {
        assertEquals(Collections.emptySet(), SnMainfileNewHelp.getSnUnqctrl(",0,"));
        assertEquals(Collections.emptySet(), SnMainfileNewHelp.getSnUnqctrl(""));
        // ",0," and "" both give empty sets, and ",1,3," gives {1, 3}.
        assertEquals(new HashSet<>(Arrays.asList("1", "3")), SnMainfileNewHelp.getSnUnqctrl(",1,3,"));

        DynamicObject snMain = new DynamicObject(null);
        snMain.set("sncheckrange", ",1,3,");
        // Codes 1 and 3 map to t.finvorgid and t.flotnumber, each preceded by a comma.
        assertEquals(",t.finvorgid,t.flotnumber", SnMainfileNewHelp.takeUniqueRange(new ExtendedDataEntity(snMain)));
        snMain.set("sncheckrange", ",0,");
        assertEquals("", SnMainfileNewHelp.takeUniqueRange(new ExtendedDataEntity(snMain)));
        snMain.set("sncheckrange", null);
        // A null range gives an empty string, the same as ",0,".
        assertEquals("", SnMainfileNewHelp.takeUniqueRange(new ExtendedDataEntity(snMain)));
    }

    @Test
    void upgradeCopiesFromFinalTrackOrFallsBackToInvOrg() throws Exception {
        checkpoint(1000L);
        DB.execute(ROUTE, "insert into t_bd_snmainfile (fid, finvorgid, fcurinvorg, fcurwarehous, fcurlocation, ffinalaudittrailid) values"
                + " (1001, 11, null, null, null, 501), (1002, 12, 0, null, null, 502), (1003, 13, null, null, null, 0),"
                + " (1004, 14, 99, 98, 97, 504), (1005, 15, null, null, null, 501)");
        // 1001 has a track with org 21. 1002's track has org 0 and source org 22. 1003 has no
        // final trail. 1004 already has values. 1005 points at trail 501, which belongs to 1001.
        DB.execute(ROUTE, "insert into t_bd_snmovetrack_rel (fid, ftrackid, fsnmainfileid) values (501, 601, 1001), (502, 602, 1002), (504, 604, 1004)");
        DB.execute(ROUTE, "insert into t_bd_snmovetrack (fid, forg, fsrcinvorg, fwarehouse, flocation, fsnmainfile) values"
                + " (601, 21, 0, 31, 41, 1001), (602, 0, 22, 32, 42, 1002), (604, 24, 0, 34, 44, 1004)");

        SnMainfileNewHelp.snMainFlieUpgradleExecute();
        // The upgrade may finish after the call returns, so the parameter is polled up to 100
        // times at 100 ms until fvalue is 1.
        for (int i = 0; i < 100 && !param().endsWith("/1"); i++) {
            Thread.sleep(100);
        }

        // The checkpoint moves to 1006, one past the highest id 1005.
        assertEquals("1006/1", param());
        assertEquals("21/31/41", snMain(1001));
        // org 0 on the track: the source inventory org
        assertEquals("22/32/42", snMain(1002));
        // no track, or a final audit trail of another record: finvorgid only
        assertEquals("13/null/null", snMain(1003));
        assertEquals("15/null/null", snMain(1005));
        // 1004's existing values are kept.
        assertEquals("99/98/97", snMain(1004));

        // a second run starts after the checkpoint
        DB.execute(ROUTE, "update t_bd_snmainfile set fcurinvorg = null where fid = 1003");
        // Only fvalue is reset, not forgid, so the second run looks only above 1006 and 1003's
        // cleared org stays null.
        DB.execute(ROUTE, "update t_im_invdbparam set fvalue = '0' where fkey = 'isSnMainCurOrgUp'");
        new SnMainFileLockTask("isSnMainCurOrgUp").run();
        assertEquals("1006/1", param());
        assertEquals("null/null/null", snMain(1003));
    }

    @Test
    void taskDoesNothingWhileAnotherHolderHasTheLock() {
        checkpoint(4000L);
        DB.execute(ROUTE, "insert into t_bd_snmainfile (fid, finvorgid) values (4001, 41)");
        // While the distributed lock is held, the task returns without work, and the parameter and
        // the row stay unchanged.
        try (DLock lock = DLock.create("isSnMainCurOrgUp" + "acct")) {
            assertTrue(lock.tryLock());
            new SnMainFileLockTask("isSnMainCurOrgUp").run();
        }
        assertEquals("4000/0", param());
        assertEquals("null/null/null", snMain(4001));
    }

    @Test
    void moreThanOneMillionRowsAreBatched() {
        checkpoint(2_000_000L);
        // 1,000,005 rows above the checkpoint; only a few still miss their org, among them the batch boundary 3,000,001
        DB.execute(ROUTE, "insert into t_bd_snmainfile (fid, finvorgid, fcurinvorg, fcurwarehous) select x, 5,"
                + " case when x in (2000001, 2500000, 3000001, 3000005) then null else 1 end, 1 from system_range(2000001, 3000005)");

        // Ids 2000001 to 3000005 make 1,000,005 rows, more than one batch.
        new SnMainFileLockTask("isSnMainCurOrgUp").run();

        // The checkpoint ends at 3000006, one past the last id.
        assertEquals("3000006/1", param());
        // No row above the old checkpoint is left without an org, so no batch was skipped.
        assertEquals(0L, row("select count(1) as c from t_bd_snmainfile where fid > 2000000 and fcurinvorg is null").getLong("c"));
        // 3000001 falls back to finvorgid 5; its warehouse 1 was inserted with the row, and its
        // location stays null.
        assertEquals("5/1/null", snMain(3000001));
    }
}
