-- 案件
CREATE TABLE IF NOT EXISTS t_ajcx_aj (
    c_id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    c_ah TEXT,
    c_ajmc TEXT,
    c_ajjzjd TEXT,
    c_ajzt TEXT,
    c_dsr TEXT,
    c_larq INTEGER,
    c_lascr TEXT,
    d_lascrq INTEGER,
    c_laspr TEXT,
    d_lasprq INTEGER,
    c_laay TEXT,
    c_cbfy TEXT,
    c_cbts TEXT,
    c_cbr TEXT,
    d_update INTEGER
);

-- 案件进展节点
CREATE TABLE IF NOT EXISTS t_ajcx_jzjd (
    c_id TEXT,
    c_dtmc TEXT,
    c_ajzt TEXT,
    c_dtnr TEXT,
    d_create INTEGER,
    c_ajid TEXT
);

-- 当事人
CREATE TABLE IF NOT EXISTS t_ajcx_dsr (
    c_id TEXT,
    c_name TEXT,
    c_dhhm TEXT,
    c_ssdw TEXT,
    c_address TEXT,
    c_dlrName TEXT,
    c_dlrDhhm TEXT,
    c_zjlx TEXT,
    c_zjhm TEXT,
    c_ajid TEXT
);

-- 审判组织成员
CREATE TABLE IF NOT EXISTS t_ajcx_spcy (
    c_id TEXT,
    c_dw TEXT,
    c_name TEXT,
    c_dhhm TEXT,
    c_ajid TEXT
);

-- 案件列表最后获取时间
CREATE TABLE IF NOT EXISTS t_ajcx_fetch (
    c_id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    d_last_time INTEGER
);
