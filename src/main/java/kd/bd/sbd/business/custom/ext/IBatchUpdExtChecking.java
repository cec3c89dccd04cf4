package kd.bd.sbd.business.custom.ext;

import java.util.List;
import java.util.Map;

/**
 * 批量修改字段-扩展检查（扩展点 SYS_SBD_BATCHUPDATE_UPDATE）
 */
public interface IBatchUpdExtChecking {

    /**
     * @param entityNumber 单据标识
     * @param idNumberMap  选中单据ID与编号的映射
     * @param dataIds      批量修改单据ID
     * @param updField     批改字段
     * @param updValue     批改字段的修改值
     * @return 检查不通过的提示，通过时返回空字符串
     */
    String doExtChecking(String entityNumber, Map<Long, String> idNumberMap, List<Long> dataIds, String updField, Object updValue);
}
