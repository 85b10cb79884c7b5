-- EvreBex database: the tables the code uses and nothing else creates (applied by setup.sh).
-- AdpPluginAdapter.configureDB creates its own tables at start.

-- Server messages stored by ServerLog (Misc_DBpkg.insertErrorLog)
CREATE TABLE IF NOT EXISTS error_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    message TEXT,
    level INT,
    log_time DATETIME
);
