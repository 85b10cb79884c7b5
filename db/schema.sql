-- EvreBex database: the tables the code uses and nothing else creates (applied by setup.sh).
-- AdpPluginAdapter.configureDB creates its own tables at start; adp_tests, adp_records and
-- adp_user_details are made here instead (their DDL there fails on MariaDB or lacks columns
-- the code uses), so configureDB's CREATE and ALTER of them fail harmlessly.
-- Table names are case-sensitive on Linux; they are spelt as the code spells them.

-- users, accounts, projects (server.adminserver, server.projectserver, ProjectFile_DBpkg)
CREATE TABLE IF NOT EXISTS users (user_id INT PRIMARY KEY AUTO_INCREMENT, user_name VARCHAR(100),
  password VARCHAR(100), name VARCHAR(100), email_addr VARCHAR(100), dir VARCHAR(100),
  dir_path VARCHAR(255), origin_id INT);
CREATE TABLE IF NOT EXISTS Account (account_id INT PRIMARY KEY AUTO_INCREMENT, name VARCHAR(100),
  dir VARCHAR(100), dir_path VARCHAR(255));
CREATE TABLE IF NOT EXISTS user_account_map (user_id INT NOT NULL, account_id INT NOT NULL,
  PRIMARY KEY (user_id, account_id));
CREATE TABLE IF NOT EXISTS project (project_id INT PRIMARY KEY AUTO_INCREMENT, account_id INT,
  user_id INT, name VARCHAR(200), dir VARCHAR(200), dir_path VARCHAR(255), type VARCHAR(20),
  collaboration INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS project_options (project_id INT PRIMARY KEY, module VARCHAR(50));
CREATE TABLE IF NOT EXISTS projectmembers (project_id INT, user_id INT);
CREATE TABLE IF NOT EXISTS package (package_id INT PRIMARY KEY AUTO_INCREMENT, project_id INT,
  account_id INT, name VARCHAR(200), dir VARCHAR(200), dir_path VARCHAR(255));

-- ADP tests and results (Adp_DBpkg, AdpC_DBpkg, AdpNet_DBpkg, Pr_DBpkg)
CREATE TABLE IF NOT EXISTS adp_tests (testid INT UNSIGNED PRIMARY KEY AUTO_INCREMENT,
  evaluatorid INT UNSIGNED NOT NULL, testname VARCHAR(200) NOT NULL, testdesc VARCHAR(200),
  difficultylevel INT NOT NULL, account_id INT UNSIGNED NOT NULL, show_comments INT);
CREATE TABLE IF NOT EXISTS adp_records (userid INT UNSIGNED NOT NULL, testid INT UNSIGNED NOT NULL,
  project_id INT UNSIGNED NOT NULL, problem_desc VARCHAR(200), problem_weightage DOUBLE NOT NULL,
  percentage DOUBLE, number_of_lines DOUBLE, code_standard_deviations DOUBLE,
  questionId INT UNSIGNED NOT NULL, score_string VARCHAR(40), number_of_compilations INT,
  time_taken DOUBLE(8,3), test_date DATE, last_modified DATETIME,
  PRIMARY KEY (userid, testid, problem_desc));
CREATE TABLE IF NOT EXISTS adp_user_details (userid INT UNSIGNED NOT NULL PRIMARY KEY,
  testid INT UNSIGNED NOT NULL, name VARCHAR(100) NOT NULL, email VARCHAR(100),
  phonenumber VARCHAR(20), refid VARCHAR(20), testcenterpassword VARCHAR(20),
  password_protected INT(1), start_time DATETIME, finish_test INT);
CREATE TABLE IF NOT EXISTS user_compile_output (user_id INT, file_name VARCHAR(255),
  compile_count INT, compile_status VARCHAR(20), compile_detail_message TEXT);
CREATE TABLE IF NOT EXISTS referral_info (origin_id INT, name VARCHAR(100), urlKey VARCHAR(100));
CREATE TABLE IF NOT EXISTS user_referral_info (to_email VARCHAR(100), from_email VARCHAR(100),
  referred_time DATETIME);
CREATE TABLE IF NOT EXISTS mentoring_account_list (account_id INT, show_comments INT);
CREATE TABLE IF NOT EXISTS question_feedback (question_dirname VARCHAR(100), question_type VARCHAR(20),
  rating INT, is_level_incorrect INT, feedback_time DATETIME);
CREATE TABLE IF NOT EXISTS users_submitted_problems (email_id VARCHAR(100), problem_statement TEXT,
  test_cases TEXT, language VARCHAR(20), diff_level INT, submitted_time DATETIME);
CREATE TABLE IF NOT EXISTS tutorial_feedback (tutorial_dir_name VARCHAR(100), rating INT,
  feedback_time DATETIME);
CREATE TABLE IF NOT EXISTS pr_user_details (userid INT, pr_project_name VARCHAR(100),
  start_time DATETIME, finish_time DATETIME, isTestFinished CHAR(1));
CREATE TABLE IF NOT EXISTS pr_submit_records (userid INT, pr_projectname VARCHAR(100), projectid INT,
  problem_weightage DOUBLE, percentage DOUBLE, number_of_lines DOUBLE,
  code_standard_deviations DOUBLE, score_string VARCHAR(40), timetaken DOUBLE);

-- question, tutorial and practice banks (SynchronizeQuestionBank, SynchronizeClBank,
-- SynchronizePrBank, CleanupQuestionBank, TutorialManager); keyed for their updatable result sets
CREATE TABLE IF NOT EXISTS question_type (dir_name VARCHAR(100), type VARCHAR(20),
  PRIMARY KEY (dir_name, type));
CREATE TABLE IF NOT EXISTS tutorial_master (tutorial_dir_name VARCHAR(100) PRIMARY KEY,
  name VARCHAR(200), language VARCHAR(20), sub_language VARCHAR(20), open_to_public VARCHAR(3),
  brief TEXT, vm_type VARCHAR(20));
CREATE TABLE IF NOT EXISTS tutorial_detail (tutorial_dir_name VARCHAR(100), type VARCHAR(20),
  PRIMARY KEY (tutorial_dir_name, type));
CREATE TABLE IF NOT EXISTS code_project_master (project_dir_name VARCHAR(100) PRIMARY KEY,
  name VARCHAR(200), language VARCHAR(20), open_to_public VARCHAR(3), brief TEXT);

-- adp_question_details: the columns of AdpPluginAdapter.configureDB and those the tools add.
CREATE TABLE IF NOT EXISTS adp_question_details (questionId INT UNSIGNED NOT NULL PRIMARY KEY AUTO_INCREMENT,
  question_dir VARCHAR(50), difficulty_level VARCHAR(5), question_type VARCHAR(20), partner_id VARCHAR(20),
  name VARCHAR(200), open_to_public VARCHAR(3), temp_inactive_ind CHAR(1));

-- CERTIFICATION_USERS (Cert_DBpkg): the columns of AdpPluginAdapter.configureDB, made here as well
-- since IPNListener and CertificationManager also run without AdpPluginAdapter having started.
CREATE TABLE IF NOT EXISTS CERTIFICATION_USERS (user_id INT UNSIGNED UNIQUE NOT NULL, name VARCHAR(100),
  email VARCHAR(30), payment_status VARCHAR(20), skey VARCHAR(10) UNIQUE, txn_id VARCHAR(20) UNIQUE);

-- Server messages stored by ServerLog (Misc_DBpkg.insertErrorLog)
CREATE TABLE IF NOT EXISTS error_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    message TEXT,
    level INT,
    log_time DATETIME
);

-- Sample rows for data/ (README "Sample data"): the demo account and its user (user id 1, the
-- client's userId), the account's two tests (data/data/accounts/demo/adc_tests.xml, testid 1 Java,
-- 2 C++, as in the user's adp_test.xml) and the user's test details with the test-center password;
-- user 2 (ctester, the C/C++ client's userId) has only the C++ test.
INSERT IGNORE INTO Account (account_id, name, dir, dir_path) VALUES (1, 'demo', 'demo', 'accounts');
INSERT IGNORE INTO users (user_id, user_name, password, name, email_addr, dir, dir_path)
  VALUES (1, 'tester', 'tester', 'Demo Tester', 'tester@evrebex.test', 'tester', 'users/demo'),
  (2, 'ctester', 'ctester', 'Demo C Tester', 'ctester@evrebex.test', 'ctester', 'users/demo');
INSERT IGNORE INTO user_account_map (user_id, account_id) VALUES (1, 1), (2, 1);
INSERT IGNORE INTO adp_tests (testid, evaluatorid, testname, testdesc, difficultylevel, account_id)
  VALUES (1, 0, 'Java sample test', 'One Java question', 1, 1), (2, 0, 'C/C++ sample test', 'One C++ question', 1, 1);
INSERT IGNORE INTO adp_user_details (userid, testid, name, email, testcenterpassword, password_protected)
  VALUES (1, 1, 'Demo Tester', 'tester@evrebex.test', 'demo', 1), (2, 2, 'Demo C Tester', 'ctester@evrebex.test', 'demo', 1);
