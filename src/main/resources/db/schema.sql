-- 序列号主档升级所用的表（H2，首次使用时执行）
create table if not exists t_im_invdbparam (
    fkey varchar(100) primary key,
    forgid bigint,
    fvalue varchar(100)
);
insert into t_im_invdbparam (fkey, forgid, fvalue)
    select 'isSnMainCurOrgUp', 0, '0' where not exists (select 1 from t_im_invdbparam where fkey = 'isSnMainCurOrgUp');
create table if not exists t_bd_snmainfile (
    fid bigint primary key,
    finvorgid bigint,
    fcurinvorg bigint,
    fcurwarehous bigint,
    fcurlocation bigint,
    ffinalaudittrailid bigint
);
create table if not exists t_bd_snmovetrack (
    fid bigint primary key,
    forg bigint,
    fsrcinvorg bigint,
    fwarehouse bigint,
    flocation bigint,
    fsnmainfile bigint
);
create table if not exists t_bd_snmovetrack_rel (
    fid bigint primary key,
    ftrackid bigint,
    fsnmainfileid bigint
);
