-- 网上立案列表缓存（表名不以t_开头，清除数据时不会被清空，故重建）
DROP TABLE IF EXISTS netcase_list;
CREATE TABLE netcase_list (
    c_id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    c_courtname TEXT,
    c_proUserName TEXT,
    c_dsrName TEXT,
    c_statusName TEXT,
    d_update INTEGER
);
