-- Tables that the library reads and writes (PostgreSQL).
-- psql -h localhost -U postgres -d telroro -f src/main/resources/schema.sql

-- GetNumber: one row per key; the number is prefix + date part + zero-padded seq_number,
-- restarted per count_pattern period (D, M, Y or a number of years).
CREATE TABLE IF NOT EXISTS t_getnumber (
    table_name      varchar(100) NOT NULL PRIMARY KEY,
    prefix          varchar(100) NOT NULL DEFAULT '',
    latest_date     date         NOT NULL,
    seq_number      integer      NOT NULL,
    seq_number_len  integer      NOT NULL,
    count_pattern   varchar(10)  NOT NULL,
    latest_number   varchar(200) NOT NULL
);

-- SystemUserInfoValue: per-user settings.
CREATE TABLE IF NOT EXISTS t_system_user_info_value (
    user_info_id    varchar(100) NOT NULL,
    info_name       varchar(100) NOT NULL,
    sub_name        varchar(100) NOT NULL DEFAULT '',
    info_value      text,
    PRIMARY KEY (user_info_id, info_name, sub_name)
);
