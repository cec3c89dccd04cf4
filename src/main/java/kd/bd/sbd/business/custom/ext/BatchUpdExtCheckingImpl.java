/*
 * Default batch-update extension check: it checks nothing and always returns an empty message,
 * which means the check passes.
 */
package kd.bd.sbd.business.custom.ext;

import java.util.List;
import java.util.Map;

/**
 * 批量修改字段-扩展检查的标准实现：标准产品不做额外检查
 */
public class BatchUpdExtCheckingImpl implements IBatchUpdExtChecking {

    @Override
    public String doExtChecking(String entityNumber, Map<Long, String> idNumberMap, List<Long> dataIds, String updField, Object updValue) {
        return "";
    }
}
