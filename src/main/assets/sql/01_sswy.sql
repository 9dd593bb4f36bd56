-- 法院信息
CREATE TABLE IF NOT EXISTS t_sswy_fy_info (
    c_id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    c_name TEXT,
    c_jc TEXT,
    c_pid TEXT,
    c_fjm TEXT,
    d_ktsj INTEGER,
    n_subscribe INTEGER DEFAULT 0
);

-- 栏目（频道）信息
CREATE TABLE IF NOT EXISTS t_sswy_channel_info (
    c_id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    c_level_code TEXT,
    c_name TEXT,
    c_remark TEXT,
    c_court_id TEXT,
    c_icon TEXT,
    d_update_time TEXT,
    n_order INTEGER DEFAULT 0
);

-- 新闻、导诉信息（同一条信息可属于多个栏目）
CREATE TABLE IF NOT EXISTS t_sswy_news_info (
    n_id INTEGER NOT NULL,
    c_title TEXT,
    c_summary TEXT,
    c_source TEXT,
    c_thumb TEXT,
    c_court TEXT,
    d_publish_time TEXT,
    d_update_time TEXT,
    c_channel_id TEXT NOT NULL,
    n_type INTEGER,
    c_url TEXT,
    c_group TEXT,
    n_top INTEGER DEFAULT 0,
    PRIMARY KEY (n_id, c_channel_id) ON CONFLICT REPLACE
);

-- 新闻详细内容
CREATE TABLE IF NOT EXISTS t_sswy_news_detail (
    n_id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    c_content TEXT,
    n_update_time INTEGER
);

-- 新闻附件
CREATE TABLE IF NOT EXISTS t_sswy_news_attach (
    c_id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    c_origin_name TEXT,
    c_origin TEXT,
    c_img_thumb TEXT,
    c_img_compress TEXT,
    n_news_id INTEGER
);

-- 已下载附件的地址
CREATE TABLE IF NOT EXISTS t_sswy_news_url_cache (
    n_id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    c_url TEXT
);

-- 消息
CREATE TABLE IF NOT EXISTS t_sswy_message (
    n_id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    c_title TEXT,
    c_content TEXT,
    d_create INTEGER,
    d_update INTEGER,
    c_creator TEXT,
    n_status INTEGER
);

-- 小工具
CREATE TABLE IF NOT EXISTS t_sswy_tool (
    c_id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    c_name TEXT,
    c_relative_path TEXT,
    c_icon_path TEXT,
    c_icon_over_path TEXT,
    c_last_modified TEXT
);

-- 网页更新时间
CREATE TABLE IF NOT EXISTS t_mc_web_cache (
    c_url TEXT PRIMARY KEY ON CONFLICT REPLACE,
    c_update_time TEXT
);
