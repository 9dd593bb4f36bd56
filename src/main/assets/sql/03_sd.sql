-- 文书送达
CREATE TABLE IF NOT EXISTS t_sd (
    c_uid TEXT,
    c_id TEXT,
    c_name TEXT,
    c_ah TEXT,
    c_ay TEXT,
    c_writs TEXT,
    c_sdrmc TEXT,
    c_sdrts TEXT,
    c_sdrfy TEXT,
    c_sdrbgdh TEXT,
    c_qssj TEXT,
    c_sdsj TEXT,
    c_icon TEXT,
    n_status INTEGER,
    c_statusText TEXT
);

-- 送达文书
CREATE TABLE IF NOT EXISTS t_sd_writ (
    c_sd_name TEXT,
    c_name TEXT,
    c_path TEXT,
    c_uid TEXT,
    PRIMARY KEY (c_uid, c_path) ON CONFLICT REPLACE
);

-- 送达法院
CREATE TABLE IF NOT EXISTS t_sd_court (
    c_id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    c_name TEXT,
    c_site TEXT
);
