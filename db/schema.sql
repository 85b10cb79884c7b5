-- EvreBex database: the tables the code uses and nothing else creates (applied by setup.sh).
-- AdpPluginAdapter.configureDB creates its own tables at start.

-- Server messages stored by ServerLog (Misc_DBpkg.insertErrorLog)
CREATE TABLE IF NOT EXISTS error_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    message TEXT,
    level INT,
    log_time DATETIME
);

-- Question, tutorial and practice banks (SynchronizeQuestionBank, CleanupQuestionBank,
-- SynchronizeClBank, SynchronizePrBank, TutorialManager); keyed for their updatable result sets.
-- adp_question_details: the columns of AdpPluginAdapter.configureDB and those the tools add.
CREATE TABLE IF NOT EXISTS adp_question_details (questionId INT UNSIGNED NOT NULL PRIMARY KEY AUTO_INCREMENT,
  question_dir VARCHAR(50), difficulty_level VARCHAR(5), question_type VARCHAR(20), partner_id VARCHAR(20),
  name VARCHAR(200), open_to_public VARCHAR(3), temp_inactive_ind CHAR(1));
CREATE TABLE IF NOT EXISTS question_type (dir_name VARCHAR(100), type VARCHAR(20),
  PRIMARY KEY (dir_name, type));
CREATE TABLE IF NOT EXISTS tutorial_master (tutorial_dir_name VARCHAR(100) PRIMARY KEY,
  name VARCHAR(200), language VARCHAR(20), sub_language VARCHAR(20), open_to_public VARCHAR(3),
  brief TEXT, vm_type VARCHAR(20));
CREATE TABLE IF NOT EXISTS tutorial_detail (tutorial_dir_name VARCHAR(100), type VARCHAR(20),
  PRIMARY KEY (tutorial_dir_name, type));
CREATE TABLE IF NOT EXISTS code_project_master (project_dir_name VARCHAR(100) PRIMARY KEY,
  name VARCHAR(200), language VARCHAR(20), open_to_public VARCHAR(3), brief TEXT);
