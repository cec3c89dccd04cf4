/*
 * Aligns stored bd_manustrconfig records with a preset template that is read as Base64 text from a
 * classpath resource and deserialized against the entity's metadata. initMrpData loads the records
 * by id and walks each template entry. An existing entry with the same bill type and matching
 * GZ007, or GZ004 plus GZ005, values takes the template's settings, unmatched entries of that bill
 * type are dropped, and template entries with no match are appended. All records are then saved in
 * one save operation.
 */
package kd.bd.sbd.business.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;

public class ManuStrategyConfigInitHelper{
    private static final Log log = LogFactory.getLog(ManuStrategyConfigInitHelper.class);
    public static final Long sys001Id = 1302924461527322624L;
    /**
     * Id of the record aligned with the template stored under ManuStrategyConfigNewBase64Cache
     * instead of the default one.
     */
    public static final Long sys001newId = 2157405072080813056L;
    public static final String BD_MANUSTRCONFIG = "bd_manustrconfig";
    public static final String ENTRYENTITY = "entryentity";
    public static final String BILLENTITY = "billentity";
    public static final String SUBENTRYENTITY = "subentryentity";
    /**
     * Dimension numbers whose field values decide whether an existing entry and a template entry
     * describe the same rule.
     */
    public static final String GZ004 = "GZ004";
    public static final String GZ005 = "GZ005";
    public static final String GZ007 = "GZ007";

    /**
     * Returns null for an empty id list, otherwise the result of the final save; records change
     * only in memory until that save.
     */
    public synchronized static OperationResult initMrpData(List<Object> ids){
        if(ids.isEmpty()){
            return null;
        }

        MainEntityType dt = MetadataServiceHelper.getDataEntityType(BD_MANUSTRCONFIG);
        //初始化bd_manustrconfig
        DynamicObject sys001Data = getPresetData("ManuStrategyConfigBase64Cache", dt);

        DynamicObject[] datas = BusinessDataServiceHelper.load(ids.toArray(), dt);


        for(DynamicObject data : datas){
            // The default template is loaded once per call and only read, so all records share it;
            // the record with sys001newId loads its own.
            DynamicObject sysData = sys001Data;
            Long id = data.getLong("id");
            if(sys001newId.equals(id)){
                sysData = getPresetData("ManuStrategyConfigNewBase64Cache", dt);
            }
            // Snapshot taken before any change: the loops below walk copyEntrys and its
            // sub-entries by index while rows are appended to the live collections, so index i in
            // the copy still points at live entry i and appended template entries are never
            // matched again.
            DynamicObject copyData = (DynamicObject)OrmUtils.clone(data, dt, true, true);
            //entryentity
            DynamicObjectCollection sysEntrys = sysData.getDynamicObjectCollection(ENTRYENTITY);
            DynamicObjectCollection entrys = data.getDynamicObjectCollection(ENTRYENTITY);
            DynamicObjectCollection copyEntrys = copyData.getDynamicObjectCollection(ENTRYENTITY);
            // Removal waits until all template entries are processed so the index pairing with
            // copyEntrys holds during the loops.
            Set<DynamicObject> removeEntrys = new HashSet<>(16);
            //相同entry匹配上的
            List<DynamicObject> matchEntrys = new ArrayList<>(16);
            //关联单据类型不同，从模板复制
            for(DynamicObject sysEntry: sysEntrys){
                //分录为空，直接从模板复制
                if(entrys.isEmpty()){
                    // When the record starts empty, only the first template entry takes this path;
                    // later ones find an empty copyEntrys, match nothing and are appended below,
                    // so the whole template is copied.
                    setNewEntry(sysEntry, entrys.addNew());
                    continue;
                }

                //企业bd_manustrconfig下相同单据类型
                String sysBillTypeNumber = sysEntry.getDynamicObject(BILLENTITY).getString("number");
                boolean issubEntryMatch = false;
                DynamicObjectCollection sysSubentryentitys = sysEntry.getDynamicObjectCollection("subentryentity");
                Map<String, String> sysFieldMap = getFieldMap(sysSubentryentitys);
                for(int i =0;i<copyEntrys.size();i++){
                    DynamicObject copyEntry = copyEntrys.get(i);
                    DynamicObject entry = entrys.get(i);
                    String billTypeNumber = copyEntry.getDynamicObject(BILLENTITY).getString("number");
                    if(sysBillTypeNumber.equals(billTypeNumber)){
                        DynamicObjectCollection copysubentryentitys = copyEntry.getDynamicObjectCollection("subentryentity");
                        DynamicObjectCollection subentryentitys = entry.getDynamicObjectCollection("subentryentity");
                        //匹配子分录
                        Map<String, String> fieldMap = getFieldMap(copysubentryentitys);
                        // Example: template GZ004=a, GZ005=b against an existing entry with
                        // GZ004=a, GZ005=b and no GZ007 is a match; GZ004=a, GZ005=c is not, so
                        // that entry is marked for removal and the template entry is appended.
                        if((fieldMap.get(GZ007) != null && sysFieldMap.get(GZ007) != null && fieldMap.get(GZ007).equals(sysFieldMap.get(GZ007))) || (fieldMap.get(GZ004) != null && fieldMap.get(GZ005) != null && sysFieldMap.get(GZ004) != null && sysFieldMap.get(GZ005) != null && fieldMap.get(GZ004).equals(sysFieldMap.get(GZ004)) && fieldMap.get(GZ005).equals(sysFieldMap.get(GZ005)))){
                            issubEntryMatch = true;
                            // An earlier template entry may have marked this entry for removal; a
                            // match from any template entry keeps it.
                            removeEntrys.remove(entry);
                            matchEntrys.add(entry);
                            //分录属性相同以模板覆盖
                            entry.set("domain", sysEntry.get("domain"));
                            entry.set("alonedemandtype", sysEntry.get("alonedemandtype"));
                            entry.set("ischecksave", sysEntry.get("ischecksave"));
                            //子分录相同以模板覆盖字段
                            for(DynamicObject sysSubentryentity: sysSubentryentitys){
                                //以现有的特征覆盖字段，没有特征的新增
                                String sysDimesion = sysSubentryentity.getString("dimension.number");
                                boolean isExist = false;

                                // Record sub-entries with a null dimension are skipped; the first
                                // one with the same dimension number takes the template field.
                                for(int j=0;j<copysubentryentitys.size();j++){
                                    DynamicObject copysubentryentity = copysubentryentitys.get(j);
                                    DynamicObject subentryentity = subentryentitys.get(j);
                                    String dimesion = copysubentryentity.getString("dimension.number");
                                    if(dimesion == null){
                                        continue;
                                    }
                                    if(sysDimesion.equals(dimesion)){
                                        isExist = true;
                                        subentryentity.set("field", sysSubentryentity.get("field"));
                                        break;
                                    }
                                }
                                // A template dimension missing from the record is added as a new
                                // sub-entry; sub-entries only in the record stay.
                                if(!isExist){
                                    DynamicObject subentryentity = subentryentitys.addNew();
                                    subentryentity.set("dimension", sysSubentryentity.get("dimension"));
                                    subentryentity.set("field", sysSubentryentity.get("field"));
                                }

                            }

                        }else{
                            // Entries whose bill type appears in no template entry are never
                            // marked and stay.
                            if(!matchEntrys.contains(entry)){
                                removeEntrys.add(entry);
                            }
                        }
                    }
                }
                // No existing entry of this bill type matched, so the whole template entry is
                // appended.
                if(!issubEntryMatch){
                    setNewEntry(sysEntry, entrys.addNew());
                }
            }
            entrys.removeAll(removeEntrys);
            long userId = RequestContext.get().getCurrUserId();
            data.set("modifier", userId);
            data.set("modifytime", new Date());
        }
        //初始化保存
        OperateOption option = OperateOption.create();
        option.setVariableValue("init", "init");
        return OperationServiceHelper.executeOperate("save", dt.getName(), datas, option);
    }

    /**
     * A repeated dimension number overwrites the earlier value; a sub-entry without a dimension is
     * stored under a null key.
     */
    private static Map<String, String> getFieldMap(DynamicObjectCollection subentryentitys){
        Map<String, String> fieldMap = new HashMap<>(8);
        for(DynamicObject subentryentity: subentryentitys){
            String dimesion = subentryentity.getString("dimension.number");
            fieldMap.put(dimesion, subentryentity.getString("field"));
        }
        return fieldMap;
    }

    /**
     * Copies the four entry fields and adds one sub-entry per template sub-entry with its
     * dimension and field.
     */
    private static void setNewEntry(DynamicObject sysEntry, DynamicObject addNew){
        addNew.set("domain", sysEntry.get("domain"));
        addNew.set("billentity", sysEntry.get("billentity"));
        addNew.set("alonedemandtype", sysEntry.get("alonedemandtype"));
        addNew.set("ischecksave", sysEntry.get("ischecksave"));

        DynamicObjectCollection sysSubentryentitys = sysEntry.getDynamicObjectCollection("subentryentity");
        DynamicObjectCollection subentryentitys = addNew.getDynamicObjectCollection("subentryentity");
        for(DynamicObject sysSubentryentity: sysSubentryentitys){
            DynamicObject subentryentity = subentryentitys.addNew();
            subentryentity.set("dimension", sysSubentryentity.get("dimension"));
            subentryentity.set("field", sysSubentryentity.get("field"));
        }
    }


    /**
     * Returns a clone of the first deserialized object for cacheKey, so each call yields a fresh
     * template.
     */
    private static DynamicObject getPresetData(String cacheKey, MainEntityType dt){
        String base64 = getInitDataCache(cacheKey, "/initManuStrategyConfigData");
        Object[] deserialize = DynamicObjectSerializeUtil.deserialize(base64, dt);
        return (DynamicObject)OrmUtils.clone(deserialize[0], dt, true, true);
    }

    /**
     * The resource holds key lines each followed by a value line; the line after the first one
     * equal to key is returned, or null when no line matches or the key is the last line.
     */
    private static String getInitDataCache(String key, String filePath) {
        InputStream in = ManuStrategyConfigInitHelper.class.getResourceAsStream(filePath);
        List<String> strs = new ArrayList<>(6);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in));) {
            String line;
            while ( (line = reader.readLine()) != null ) {
                strs.add(line);
            }
        } catch (IOException e) {
            // A read error is only logged; the lines read up to that point are still searched.
            log.error(e);
        }
        for(int i = 0;i<strs.size()-1;i++){
            if(StringUtils.equals(key, strs.get(i))){
                return strs.get(i+1);
            }
        }
        return null;
    }

}
