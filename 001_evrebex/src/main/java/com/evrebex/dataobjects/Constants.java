/*
 * Holds the server's settings as public static fields, most of them mutable, and fills many of
 * them once, during class initialization, from the properties file at SERVER_CONSTANTS_FILE. The
 * static block first takes the file, path and line separators from the JVM's system properties. If
 * the file opens, the block then copies each key into its field, parses the numbers, splits
 * "||"-separated lists and reads the applet template text. The download proxy list and the XSP
 * settings are resolved after that, even when the file is absent. The first access to a method or
 * non-constant field starts this loading, and fields declared below the static block get their
 * values only after it has run. reinit() later re-reads just the primary database settings from
 * the same file, and a missing key usually leaves a field null rather than at its declared value.
 */
package com.evrebex.dataobjects;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class has all the static constants.
 */
public class Constants
{

    /**
     * Replaced by the MULTIPLE_TEST_LOGIN key when the constants file loads; if the file exists
     * but lacks the key, the field becomes null instead of keeping "disabled".
     */
    public static String MULTIPLE_TEST_LOGIN = "disabled";

    public static final String USER_SESSION_CONFLICT_ERROR = "USER_SESSION_CONFLICT_ERROR";
    public static final String TEST_SESSION_CONFLICT_ERROR = "TEST_SESSION_CONFLICT_ERROR";
    /**
     * Path of the properties file read by the static block and by reinit(). When it cannot be
     * opened, the static block skips its per-key loading without reporting it, so those fields
     * keep their declared values; reinit() instead goes on with an empty property set.
     */
    public final static String SERVER_CONSTANTS_FILE = "/devsquare/config/constants.txt";
    /**
     * Read line by line into APPLET_FILE_CONTENTS, but only when the constants file itself was
     * found, because that read sits inside the same branch.
     */
    public static final String APPLET_CONTENTS_FILE = "/devsquare/config/applet.txt";
    public static final String ERROR_CODE_MESSAGES_FILE_NAME = "/devsquare/config/error_code_messages.txt";
    public static final String TO_BE_IMPLEMENTED = "To be implemented";
    public static final String SOCKETFILEHANDLER_DIR = "org.apache.juli.SocketFileHandler.directory";
    public static final String SOCKETFILEHANDLER_PREFIX = "org.apache.juli.SocketFileHandler.prefix";
    /**
     * Kept at this value unless the LOG_HOST key is present, so unlike most keys a missing one
     * does not null the field.
     */
    public static String LOG_HOST = "localhost";
    public static int LOG_PORT = 99;
    public static String LOGGING_PROPERTIES_TEMPLATE = "tomcat5/logging.properties.template";
    public static String LOGGING_PROPERTIES_FILENAME = "logging.properties";
    public static final String LOG_ID_STRING = "LOG_ID";
    public static final String LOG_HOST_STRING = "LOG_HOST";
    public static final String LOG_PORT_STRING = "LOG_PORT";
    public static final String TOMCAT_CONFIG_SERVER_COMMAND_ATTRIBUTE_NAME = "command";
    public static boolean CVS_ENABLED_FLAG = false;
    public static boolean LOG = false;
    /**
     * Has no initializer, so it stays false when the constants file is absent; otherwise the
     * static block decides it from the CREATE_LOG key.
     */
    public static boolean CREATE_LOG;
    public static String LOG_FILE = "server.log";
    public static String EXCEPTIONS_FILE = "exceptions_server.log";
    public static String LOG_DIR = "/devsquare/builder/logs";
    public static int LOG_SLEEP = 10;
    public static String MAIL_TO;
    public static String MAIL_CC;
    public static String MAIL_HOST = "smtp.example";
    public static String MAIL_FROM = "support@company.example";
    public static String MAIL_PASSWORD;
    /**
     * Stays at this loopback value when the constants file is missing; when the file loads but the
     * key is blank, the static block replaces it with the local host's address. XSP_URL_IP and
     * XSP_APPLICATION_LISTENER_IP copy this declared value before the block runs, so they do not
     * follow the loaded server name.
     */
    public static String SERVER_NAME = "127.0.0.1";
    public static int PROJECT_RUN_URL = 0;
    public static String ACCOUNTS_URL;
    public static String ACCOUNTS_URL_PORT;
    public static String WAP_BROWSER_URL;
    public static String SUN_CHECK_FILE;
    public static String CLASSES_URL1;
    public static String CLASSES_URL2;
    public static String CLASSES_URL3;
    public static String CLASSES_DIR_NAME = "classes";
    public static String ALL = "all";
    public static String ROOT;
    public static String GLOBAL_CLASSES_DIR;
    public static String TEMP_DIR;
    public static String PROJECTS_DIR_NAME;
    public static String PROJECTS_LOG_DIR = "logs";
    public static String ROOT_VCS_DIR;
    public static String REPOSITORY_DIR_NAME;
    public static String USERS_DIR_NAME;
    public static String ACCOUNTS_DIR_NAME = "accounts";
    public static String EJB_DIR;
    public static String EJB_DEPLOY_DIR;
    public static final String JAVA_SRC_DIR_NAME = "java_src";
    public static String WAR_DIR;
    public static String WAR_DEPLOY_DIR;
    public static String DESIGN_DIR = "design";
    public static String JAVA_REPOSITORY_DIR;
    public static String JAR_REPOSITORY_DIR;
    public static String PTHREAD_WIN_DIR;
    /**
     * Replaced from BACKUP_DIR when the file loads, becoming null if that key is missing.
     */
    public static String BACKUP_DIR = "e:/apps/builder-data/DS/Data/backup_dir";
    public static String START_JSP_ENGINE;
    public static String STOP_JSP_ENGINE;
    public static String RESTART_JSP_ENGINE;
    public static String RESTART_JSP_ENGINE_HOSTNAME;
    public static String RESTART_JSP_ENGINE_COMMAND;
    public static int RESTART_JSP_ENGINE_PORT;
    public static String PALETTE_FILE;
    public static String DB_DRIVER;
    public static String DB_URL;
    public static String DB_SERVER;
    public static String DB_NAME;
    public static String DB_USER;
    public static String DB_PASSWORD;
    /**
     * Replaced only when DB_SERVER_PORT parses; any failure, including a missing key, is
     * swallowed, while a value of "0" is accepted, unlike for the pool sizes below.
     */
    public static int DB_SERVER_PORT = 1306;
    /**
     * The static block replaces this and MIN_DB_CONNECTIONS only with a non-empty, non-zero parsed
     * value, so "0" keeps 20 and 5; reinit() parses the keys without those checks and does store
     * 0.
     */
    public static int MAX_DB_CONNECTIONS = 20;
    public static int MIN_DB_CONNECTIONS = 5;
    public static String DB_SERVER_MASTER;
    public static String DB_NAME_MASTER;
    public static String DB_USER_MASTER;
    public static String DB_PASSWORD_MASTER;
    /**
     * Filled from the key DB_SERVER_PORT_MASTER, and only with a non-empty, non-zero value.
     */
    public static int DB_SERVER_PORT_MSATER = 1306;
    public static int MAX_DB_CONNECTIONS_MASTER = 10;
    public static int MIN_DB_CONNECTIONS_MASTER = 5;
    public static String DEV_ORACLE_DB = "Oracle";
    public static String DEV_INTERBASE_DB ="Interbase";
    public static String DEV_MSSQL_DB = "MSSqlServer";
    public static String DEV_MYSQL_DB = "MySQL";
    public static final String ORACLE_JDBC_DRIVER = "oracle.jdbc.driver.OracleDriver";
    public static final String MYSQL_JDBC_DRIVER = "org.gjt.mm.mysql.Driver";
    public static String DEV_MYSQL_DB_SYSTEM_USER;
    public static String DEV_MYSQL_DB_SYSTEM_PASSWORD;
    public static String DEV_MYSQL_SYSTEM_DB_NAME;
    public static String DEV_MYSQL_SERVER_NAME;
    public static int DEV_MYSQL_SERVER_PORT = 3306;
    public static String DEV_ORACLE_DB_SYSTEM_USER;
    public static String DEV_ORACLE_DB_SYSTEM_PASSWORD;
    public static String DEV_ORACLE_SERVER_SID;
    public static String DEV_ORACLE_SERVER_NAME;
    public static String DEV_ORACLE_SERVER_PORT;
    public static String DEV_ORACLE_DB_URL;
    public static String MSSQL_DATASOURCE_CLASS = "com.inet.tds.PDataSource";
    public static String DEV_INTERBASE_DB_URL;
    public static String JNDI_NAMING_FACTORY_NAME = "org.jnp.interfaces.NamingContextFactory";
    public static String JNDI_PROVIDER_URL = "localhost:1099";
    public static String APPLET_FILE_NAME;
    public static String APPLET_FILE_CONTENTS;  // holds the applet file contents generated from applet.txt.
    public static String APPLET_OPTIONS_FILE;
    public static String APPLICATION_OPTIONS_FILE;

    //Constant for Jar Name of the Applet Jar created for launching the Application.
    public static String APPLET_JAR_NAME;

    public static String REMOTE_DEBUG_OPTIONS_FILE;
    public static String CLASSPATH;
    public static String DCOM_COMPILE_CMD;
    public static String DCOM_REGISTER_CMD;
    public static String USERS_RUN_POLICY_FILE;
    public static long RUN_CLASS_TIMELIMIT = 120000;
    public static String JBOSS_CONF_DATASOURCE_TAG_TEMPLATE_FILE;
    public static String JBOSS_JCML_DATASOURCE_TAG_TEMPLATE_FILE;
    public static String JBOSS_CONF_FILE;
    public static String JBOSS_JCML_FILE;
    public static String JBOSS_JCML_MBEAN_ELEMENT = "mbean";
    public static String JBOSS_JCML_DATASOURCE_MBEAN_CODE_VALUE;
    public static String DATASOURCENAME_PATTERN = "<DATASOURCENAME>";
    public static String START_J2EE_ENGINE = "net start JBoss";
    public static String STOP_J2EE_ENGINE = "net stop JBoss";
    public static String JBOSS_DATASOURCE_SERVICE_SUFFIX = "DS-service.xml";
    public static String JBOSS_CONNECTION_MANAGER_MBEAN_CODE =
        "org.jboss.resource.connectionmanager.LocalTxConnectionManager";
    public static String JBOSS_RARDEPLOYMENT_MBEAN_CODE =
        "org.jboss.resource.connectionmanager.RARDeployment";
    public static String JBOSS_CONNECTION_POOL_MBEAN_CODE =
        "org.jboss.resource.connectionmanager.JBossManagedConnectionPool";
    public static String JBOSS_MYSQL_SERVICE_TEMPLATE_FILE =
        "E:/Programs/jboss_3_0_0_tomcat_4_0_3/server/mysql-service-template.xml";

    // For Weblogic & Websphere Application Servers
    public static String WEBLOGIC_APP_SERVER = "Weblogic";
    public static String WEBLOGIC_EJB_JAR_XSL_PATH = "xsl/weblogic-ejb-jar.xsl";
    public static String WEBLOGIC_CMP_RDBMS_XSL_PATH = "xsl/weblogic-cmp-rdbms.xsl";
    public static String WAS_HOME = "g:/appserver";
    public static String WAS_EJB_DEPLOY_CMD = "g:/appserver/deploytool/itp/ejbdeploy.bat";
    public static String WEBSPHERE_APP_SERVER = "Websphere";
    public static String WEBSPHERE_EJB_JAR_XSL_PATH = "xsl/ibm-ejb-jar.xsl";
    public static String WEBSPHERE_EJB_JAR_EXT_XSL_PATH = "xsl/ibm-ejb-jar-ext.xsl";
    public static String WEBSPHERE_EJB_JAR_BND_XSL_PATH = "xsl/ibm-ejb-jar-bnd.xsl";
    public static String WEBSPHERE_CMP_DBTYPES =
        "MYSQL_V323,ORACLE_V8,MSSQLSERVER_V7,SQL92,SQL99,"+
        "DB2UDBWIN_V71,DB2UDBOS390_V6,DB2UDBAS400_V4R5,"+
        "INFORMIX_V92 ,SYBASE_V1192";

    public static String STANDARD_JAWS_XML_PATH = "/devsquare/builder/config/sql_java_map.xml";
    public static String MYSQL_JAWS_MAPPING_NAME = "mysql";
    public static String ORACLE8_JAWS_MAPPING_NAME = "Oracle8";
    public static String ORACLE_JAWS_MAPPING_NAME = "oracle";

    // Constants for EJB deployment
    public static String EJB_DATASOURCE_REFERENCE_TYPE = "javax.sql.DataSource";
    public static String EJB_REMOTE_INTERFACE = "javax.ejb.EJBObject";
    public static String EJB_HOME_INTERFACE = "javax.ejb.EJBHome";
    public static String EJB_SESSION_INTERFACE = "javax.ejb.SessionBean";
    public static String EJB_ENTITY_INTERFACE = "javax.ejb.EntityBean";
    public static String EJB_ENTERPRISE_BEAN_INTERFACE = "javax.ejb.EnterpriseBean";
    public static String EJB_LOCAL_INTERFACE = "javax.ejb.EJBLocalObject";
    public static String EJB_LOCAL_HOME_INTERFACE = "javax.ejb.EJBLocalHome";
    public static String EJB_MESSAGE_BEAN_INTERFACE = "javax.ejb.MessageDrivenBean";

    public static String EJB_VERSION_1X = "1.x";
    public static String EJB_VERSION_2X = "2.x";
    /**
     * Raw map filled at the top of the static block; its two keys are the same strings as
     * DEV_ORACLE_DB and DEV_MYSQL_DB, so a lookup by either of those values finds an entry.
     */
    public static HashMap JBOSS_DATASOURCE_MAP = new HashMap();
    public static String JBOSS_CONF_TEMP_DS_DIR;

    //constants to access the Ejb Server Log files
    public static String EJB_LOG_FILE_PATH;
    public static String EJB_STDOUT_FILE_PATH = "E:/Programs/jboss_3_0_0_tomcat_4_0_3/server/default/log/stdout.log";

    public static final String EJB_JAR_XSL_PATH = "xsl/ejb-jar.xsl";
    public static final String JBOSS_XSL_PATH = "xsl/jboss.xsl";
    public static final String JAWS_XSL_PATH = "xsl/jaws.xsl";
    public static String ANT_BATCH_FILE;
    public static String JAR_REP_DEFAULT_BUILD_FILE_PATH = "default_build_xml/build.xml";
    public static String BUILD_FILE = "build.xml";
    public static String DEFAULT_JDK_VALUE = "Default JDK Value (jdk1.4)";
    public static String CLIENT_JDK = "CLIENTDEFAULTJDK";
    public static String DEFAULTJDK = "DEFAULTJDK";
    public static String JDK_ELEMENTS="JDK_ELEMENTS";
    public static String EJB_ELEMENTS="EJB_ELEMENTS";
    public static String JDK_VALUE="JDK_VALUE";
    public static String COMPILE_CMD="COMPILE_CMD";
    public static String JAVA_RUN_CMD="JAVA_RUN_CMD";
    public static String J2ME_COMPILE_CMD="J2ME_COMPILE_CMD";
    public static String J2ME_PREVERIFY_CMD="J2ME_PREVERIFY_CMD";
    public static String JSP_COMPILE_CMD="JSP_COMPILE_CMD";
    /**
     * Overwritten only when DEFAULT_JDK is present in the file, after which DEFAULT_JDK_VALUE is
     * rebuilt from it; with the file absent, DEFAULT_JDK_VALUE keeps its own declared text.
     */
    public static String DEFAULT_JDK = "jdk1.4";
    public static String JDK_BASE_DIR="/devsquare/jdk/";
    //jsp compile command
    public static String JSP_CMD="";
    public static String PATH_TO_JDK_BIN;
    /**
     * Stays null when the constants file is absent; otherwise the static block replaces it with a
     * new list of the "||"-separated entries.
     */
    public static ArrayList OTHER_FILE_SOURCES=null;

    public static String TOMCAT_CONFIG_FILE;
    public static String TOMCAT_CONFIG_APP_BASE;
    public static String TOMCAT_CONFIG_DEBUG;
    public static String TOMCAT_CONFIG_UPACKEDWARS;
    public static String TOMCAT_CONFIG_HOSTNAME_POSTFIX;
    public static String TOMCAT_WORK_DIR;
    public static String TOMCAT_WEBAPP_DEPLOYMENT_ROOT = "";

    public static final String PROJECT_WEBINF_DIR = "WEB-INF";

    //directories under WEB-INF
    public static final String PROJECT_WEBINF_CLASSES_DIR = "WEB-INF/classes";
    public static final String PROJECT_WEBINF_LIB_DIR = "WEB-INF/lib";
    public static final String PROJECT_WEBINF_CONF_DIR = "WEB-INF/conf";

    public static final String WEB_XML_FILE_NAME = "web.xml";
    /**
     * Parsed from APP_SERVER with no guard, so a missing key stops the static block's loading at
     * that line and this default stays.
     */
    public static int APP_SERVER=1;
    public static int TOMCAT_DYNAMIC_HOST_REGISTRY_PORT = 8004;
    public static String TOMCAT_SERVER_IP = "127.0.0.1";
    public static String TOMCAT_DYNAMIC_HOST_ADD_HOST_COMMAND = "ADD_HOST";
    public static final String TOMCAT_LOG_FILE_SUFFIX = ".log";
    public static String TOMCAT_LOGS_DIR = "";
    public static String TOMCAT_LOG_FILE = "stdout.log";
    public static String TOMCAT_ERROR_LOG_FILE = "stderr.log";
    public static final String TOMCAT_LOG_FILE_PREFIXES = "localhost_;catalina_";
    public static String JSP_COMPILE_CLASSPATH = "";
    public static int LOG_REFRESH_PERIOD = 2;
    public static ArrayList DEBUGGER_TARGETS = new ArrayList();
    /**
     * These defaults are replaced at the start of the static block by the JVM's file.separator,
     * path.separator and line.separator properties, so callers see the running platform's values.
     */
    public static String FILE_SEPARATOR = "\\";
    public static char PATH_SEPARATOR = ';';
    public static String LINE_SEPARATOR_KEY = "line.separator";
    public static String LINE_SEPARATOR = "\n";
    public static String AXIS_CLASSES_DIR = "/Programs/tomcat4-81/DSAccounts/axis/WEB-INF/classes";
    public static final String WSDL2JAVA_CMD = "org.apache.axis.wsdl.WSDL2Java";
    public static final String JAVA2WSDL_CMD = "org.apache.axis.wsdl.Java2WSDL";
    public static final String WEB_SERVICE_PACKAGE_EXT = ".ws";
    public static final String WEB_SERVICE_DESCRIPTOR_EXT = ".wsdl";
    public static final String WEB_SERVICE_DEPLOYMENT_EXT = ".wsdd";
    public static String WEB_SERVICE_DEPLOY_CMD = "org.apache.axis.client.AdminClient ";
    public static final String WEB_SERVICE_IMPL_CLASS = "SoapBindingImpl.java";
    public static final String JAR_REP_WEBSERVICES_DIR = "webservices";
    public static final String JAR_REP_WEBSERVICES_LIB_DIR = "webservices/lib";
    public static final String WEB_SERVICE_URL_SERVLET_MAPPING = "/services";
    public static final String PROJECT_LOGGER = "Project Logs";
    public static final String TOMCAT_LOGGER = "Tomcat Logs";
    public static final String JBOSS_LOGGER = "JBoss Logs";
    public static final String NCS_LOGGER = "EvreBex Logs";
    public static String STATIC_ROOTS = "d:/devsquare/jboss;d:/devsquare/tomcat4-81";
    public static final String JAR_REP_STRUTS_DIR = "struts";
    public static final String JAR_REP_STRUTS_LIB_DIR = "struts/lib";
    public static final String JAR_REP_STRUTS_CONF_DIR = "struts/conf";
    public static final String STRUTS_CONFIG_FILE_NAME = "struts-config.xml";
    public static final String JAR_REP_WEB_XML_FILE_PATH = "web_xml/web.xml";
    public static final String PROJECT_WAR_DIST_DIR = "dist_war";
    public static final String PROJECT_WAR_FILE = "app.war";
    public static final String RELOAD_FILE = "reload/reload.jar";
    public static int TOMCAT_DEBUG_PORT_SEED = 2000;
    public static int TOMCAT_REDIRECT_DEBUG_PORT_SEED = 3000;
    public static int TOMCAT_SHUTDOWN_DEBUG_PORT_SEED = 4000;
    public static int DEBUG_PORT_SEED = 5000;
    public static String TOMCAT_DEBUG_STARTUP_FILE = "";
    public static String TOMCAT_SHUTDOWN_FILE = "";
    public static String TOMCAT_STARTUP_FILE = "";
    public static String CATALINA_HOME_DIR = "";

    // Keys for the per-user debug ports
    public final static String USER_TOMCAT_DEBUG_PORT = "USER_TOMCAT_DEBUG_PORT";
    public final static String USER_TOMCAT_REDIRECT_DEBUG_PORT = "USER_TOMCAT_REDIRECT_DEBUG_PORT";
    public final static String USER_TOMCAT_SHUTDOWN_DEBUG_PORT = "USER_TOMCAT_SHUTDOWN_DEBUG_PORT";
    public final static String USER_DEBUG_PORT = "USER_DEBUG_PORT";

    public static final String DEFAULT_DEBUG_SERVER_XML_FILE_PATH = "server_xml/server_d.xml";
    public static final String USER_DEBUG_SERVER_XML_FILE = "server_d.xml";
    public static final String TOMCAT_CONTEXT_DOCBASE_KEY = "docBase";
    public static final String TOMCAT_CONTEXT_PATH_KEY = "path";
    public static final String TOMCAT_CONTEXT_LOGPREFIX_KEY = "log_prefix";
    public static final String TOMCAT_HOSTNAME_KEY = "name";
    public static final String USER_PROJECT_PROPS_FILENAME = "user_project_props.xml";
    public static String JDK13_SOURCE = "/devsquare/jarrepository/sun/jdk1.3_src.zip";
    public static String JDK14_SOURCE = "/devsquare/jarrepository/sun/jdk1.4_src.zip";
    public static String JDK13_STUB = "sun/jdk13.stub";
    public static String JDK14_STUB = "sun/jdk14.stub";
    public static final String CLIENT_STUB_DIR = "stub";
    public static String GROUP_POLICY_FILE = "group_run.policy";
    public static String GROUP_POLICY_DIR = "group_policy";
    /**
     * Starts with a space and ends at "=", and the -Djava.security.policy option takes the policy
     * file path right after the "=".
     */
    public static String SECURITY_CMD = " -Djava.security.manager -Djava.security.policy=";
    /**
     * Full path of the group policy file, computed by the static block from JAR_REPOSITORY_DIR; it
     * stays null when the constants file is absent.
     */
    public static String POLICY_FIlE_DIR;
    public static String GROUP_DIR = "<GROUP_DIR>";
    public static String JUNIT_JAR_DIR = "<JUNIT_JAR_DIR>";

    //placeholders for the tomcat 5 host and port
    public static String TOMCAT_5_IP_TAG = "<TOMCAT_5_IP>";
    public static String TOMCAT_5_PORT_TAG = "<TOMCAT_5_RUN_PORT>";

    /*JDK Version-(Host:port) map of the debugger targets, each entry {version, host, port}.
      Read from JDKVERSION_HOST_PORTS in the format
      jdkV1:host1:port1||jdkv2:host2:port2||...jkdVn:hostn:portn
    */
    public static Vector jdkVersionPortNumbers = new Vector();

    public static String LOGIN_LISTENER = "Login Listener";
    public static String PROJECT_OPEN_LISTENER = "Project Open Listener";
    public static String PROJECT_CLOSE_LISTENER = "Project Close Listener";
    public static String EXIT_LISTENER = "Exit Listener";
    public static String DEV_SCREEN_OPEN_LISTENER = "Development Screen Opened";
    public static String LISTENER_FILE = "";

    public static int KAPING_COUNT = 1;
    public static int KAUC_PING_SLEEP_TIME = 30000; //(30 seconds) 30*1000 milli
    public static final int KAUC_PING_SLEEP_TIME_SEED = 30000;
    public final static String REFERRAL_KEY = "dsrefkey";
    //vmp
    public static int TIME_LIMIT_FOR_VMPROCESS_EXECUTION = 6000;
    //	Cluster Properties
    public static final String MT_PARTNER_ID = "MT";
    public static final String PARTNER_ID_KEY = "PARTNER_ID_KEY";
    public static final String MT_PARTNER_ = "MT";
    public static String DOMAIN = "devsquare";
    public static String MCAST_MASK = "235.255.255.1";
    /**
     * Left null unless MCAST_IP_STARTS_WITH is present and non-empty; the same rule keeps DOMAIN
     * and MCAST_MASK at their defaults.
     */
    public static String MCAST_IP_STARTS_WITH = null;
    public static String TOMCAT_5_IP = "127.0.0.1";
    public static String TOMCAT_5_PRIVATE_IP = "127.0.0.1";
    public static int TOMCAT_5_REGISTRY_PORT = 8004;
    /**
     * Holds the port together with its leading colon, matching how the static block builds it from
     * the TOMCAT_5_RUN_PORT key.
     */
    public static String TOMCAT_5_RUN_PORT = ":8080";
    public static int TOMCAT_5_LOG_PORT = 109;
    public static int MAXIMUM_NUMBER_LOG_CONNECTIONS = 1;
    /**
     * The declared text contains the <TOMCAT_5_IP> and <TOMCAT_5_RUN_PORT> tags; when the file
     * loads, the field is replaced outright by the TOMCAT_5_SOCKET_PERMISSION key, and is null if
     * that key is absent.
     */
    public static String TOMCAT_5_SOCKET_PERMISSION = "permission java.net.SocketPermission \"<TOMCAT_5_IP><TOMCAT_5_RUN_PORT>\", \"connect,resolve\";";
    public final static long MAX_OUTPUT_LENGTH = 10000;

    // variable indicating that XSP servers is running
    public static boolean XSP_SERVER_RUNNING = true;
    /**
     * Initialized from SERVER_NAME's declared value, because field initializers run in textual
     * order before the static block overwrites SERVER_NAME; only the XSP_URL_IP key can change it
     * later.
     */
    public static String XSP_URL_IP = Constants.SERVER_NAME;
    public static String XSP_RUN_PORT = "8088";
    public static String XSP_APPLICATION_LISTENER_IP = Constants.SERVER_NAME;
    /**
     * The two XSP ports are read near the end of the static block with Integer.valueOf. These
     * values are the fallbacks passed to getProperty, and a non-numeric entry throws into the
     * outer catch, skipping the XSP settings after it.
     */
    public static int XSP_ADD_PORT = 11000;
    public static int XSP_REMOVE_PORT = 12000;
    //fetch proxy servers
    public static int NO_OF_DOWNLOAD_PROXYSERVERS=0;
    public static String FILE_DOWNLOAD_PROXYSERVERS[];
    static {
        // Filled before the separators and the file are read, so the map is populated even when
        // loading fails later in this block.
        JBOSS_DATASOURCE_MAP.put("Oracle", "Oracle8");
        JBOSS_DATASOURCE_MAP.put("MySQL", "mySQL");
        
        //set file, path and line separators according to platform
        FILE_SEPARATOR = System.getProperty("file.separator");
        // Only the first character of path.separator is kept, which on the usual platforms (';' or
        // ':') is the whole value.
        PATH_SEPARATOR = (System.getProperty("path.separator")).charAt(0);
        LINE_SEPARATOR = System.getProperty(LINE_SEPARATOR_KEY);

        // Load the server constants file here
        Properties props = new Properties();

        // Wraps every step after the separators. An Exception thrown at any point ends the loading
        // there and leaves later fields at their declared values, while an Error escapes and fails
        // class initialization.
        try
        {
            System.out.println("SERVER_CONSTANTS_FILE: " + SERVER_CONSTANTS_FILE);

            // Stays null when the file cannot be opened, which is how the code below detects a
            // missing file; the FileNotFoundException itself is dropped.
            FileInputStream fInpStr = null;

            try
            {
                fInpStr = new FileInputStream(SERVER_CONSTANTS_FILE);
            }
            catch (FileNotFoundException fne)
            {
            }

            // Everything inside this branch runs only with a readable file; the download-server
            // and XSP steps after it run either way, reading from an empty Properties object when
            // the file was missing.
            if (fInpStr != null)
            {
                // Parses standard properties syntax; an IOException here goes straight to the
                // outer catch, so no key is loaded.
                props.load(fInpStr);

                // Server name from "constants.txt"; falls back to the local host address when empty.
                SERVER_NAME = (String) props.get("SERVER_NAME");
                // A null value counts the same as an empty one, and if resolving the local host
                // throws, the loopback literal is used instead.
                if (SERVER_NAME == null || SERVER_NAME.length() == 0) {
                    try {
                        SERVER_NAME = InetAddress.getLocalHost().getHostAddress();
                    } catch(Exception ex) {
                        SERVER_NAME = "127.0.0.1";
                    }
                    System.out.println("SERVER_NAME was not set. Being set to " + SERVER_NAME);
                }

                // Guarded, unlike the plain assignments below, so a missing LOG_HOST keeps
                // "localhost".
                if (props.get(Constants.LOG_HOST_STRING)!=null) {
                    LOG_HOST = (String) props.get(Constants.LOG_HOST_STRING);
                }

                try
                {
                    // Any Throwable from parsing, such as the one for a missing key, is swallowed
                    // and LOG_PORT keeps its declared value.
                    LOG_PORT = Integer.parseInt((String) props.get(Constants.LOG_PORT_STRING));
                }
                catch (Throwable t)
                {
                }

                // Boolean.valueOf treats null and anything other than a case-insensitive "true" as
                // false, so a missing LOG key turns the flag off.
                LOG = Boolean.valueOf((String) props.get("LOG")).booleanValue();
                // An empty CREATE_LOG value turns log creation on.
                String createLog = (String)props.get("CREATE_LOG");
                // Apart from the empty case, the same Boolean.valueOf rule applies: "TRUE" gives
                // true, while a missing key or "yes" gives false.
                if(createLog!=null && createLog.equals(""))
                        CREATE_LOG = true;
                else
                    CREATE_LOG = Boolean.valueOf(createLog).booleanValue();
                // From here on, plain props.get assignments replace the field even when the key is
                // missing, so declared defaults such as LOG_FILE, LOG_DIR and MAIL_HOST become
                // null; only the keys handled with a guard or a getProperty default keep them.
                LOG_FILE = (String) props.get("LOG_FILE");
                EXCEPTIONS_FILE = (String) props.get("EXCEPTIONS_FILE");
                LOG_DIR = (String) props.get("LOG_DIR");
                MAIL_TO = (String) props.get("MAIL_TO");
                MAIL_CC = (String) props.get("MAIL_CC");
                MAIL_HOST = (String) props.get("MAIL_HOST");
                MAIL_FROM = (String) props.get("MAIL_FROM");
                MAIL_PASSWORD = (String) props.get("MAIL_PASSWORD");
                MULTIPLE_TEST_LOGIN = (String) props.get("MULTIPLE_TEST_LOGIN");
                // No local try here: a missing or non-numeric PROJECT_RUN_URL sends a
                // NumberFormatException to the outer catch, and no key after this one is loaded.
                PROJECT_RUN_URL = Integer.parseInt((String) props.get("PROJECT_RUN_URL"));
                ACCOUNTS_URL = (String) props.get("ACCOUNTS_URL");
                ACCOUNTS_URL_PORT = (String) props.get("ACCOUNTS_URL_PORT");
                WAP_BROWSER_URL = (String) props.get("WAP_BROWSER_URL");
                CLASSES_URL1 = (String) props.get("CLASSES_URL1");
                CLASSES_URL2 = (String) props.get("CLASSES_URL2");
                CLASSES_URL3 = (String) props.get("CLASSES_URL3");
                ROOT = (String) props.get("ROOT");
                GLOBAL_CLASSES_DIR = (String) props.get("GLOBAL_CLASSES_DIR");
                TEMP_DIR = (String) props.get("TEMP_DIR");
                BACKUP_DIR = (String) props.get("BACKUP_DIR");
                ROOT_VCS_DIR = (String) props.get("ROOT_VCS_DIR");
                PROJECTS_DIR_NAME = (String) props.get("PROJECTS_DIR_NAME");
                PROJECTS_LOG_DIR = (String) props.get("PROJECTS_LOG_DIR");
                REPOSITORY_DIR_NAME = (String) props.get("REPOSITORY_DIR_NAME");
                USERS_DIR_NAME = (String) props.get("USERS_DIR_NAME");
                // getProperty with the current value as its default keeps "accounts" when the key
                // is missing, unlike the neighbouring assignments.
                ACCOUNTS_DIR_NAME = props.getProperty("ACCOUNTS_DIR_NAME", ACCOUNTS_DIR_NAME);
                EJB_DIR = (String) props.get("EJB_DIR");
                EJB_DEPLOY_DIR = (String) props.get("EJB_DEPLOY_DIR");
                WAR_DIR = (String) props.get("WAR_DIR");
                WAR_DEPLOY_DIR = (String) props.get("WAR_DEPLOY_DIR");
                JAVA_REPOSITORY_DIR = (String) props.get("JAVA_REPOSITORY_DIR");
                JAR_REPOSITORY_DIR = (String) props.get("JAR_REPOSITORY_DIR");
                PTHREAD_WIN_DIR = (String) props.get("PTHREAD_WIN_DIR");
                // Joins the raw JAR_REPOSITORY_DIR value with the policy directory and file names,
                // so "/repo" yields "/repo/group_policy/group_run.policy". A missing key yields
                // "null/group_policy/group_run.policy", because string concatenation prints null
                // as text.
                POLICY_FIlE_DIR = (String) props.get("JAR_REPOSITORY_DIR") + "/" + GROUP_POLICY_DIR + "/" +
                                            GROUP_POLICY_FILE;
                // The field is filled from the key SUN_CHECK, not SUN_CHECK_FILE.
                SUN_CHECK_FILE = (String) props.get("SUN_CHECK");
                START_JSP_ENGINE = (String) props.get("START_JSP_ENGINE");
                STOP_JSP_ENGINE = (String) props.get("STOP_JSP_ENGINE");
                RESTART_JSP_ENGINE = (String) props.get("RESTART_JSP_ENGINE");
                RESTART_JSP_ENGINE_HOSTNAME = (String) props.get("RESTART_JSP_ENGINE_HOSTNAME");// Fetching of the hostname
                // Another unguarded parse: without a numeric RESTART_JSP_ENGINE_PORT, loading
                // stops here.
                RESTART_JSP_ENGINE_PORT = Integer.parseInt((String) props.get("RESTART_JSP_ENGINE_PORT"));
                RESTART_JSP_ENGINE_COMMAND = (String) props.get("RESTART_JSP_ENGINE_COMMAND");
                PALETTE_FILE = (String) props.get("PALETTE_FILE");
                DB_DRIVER = (String) props.get("DB_DRIVER");
                DB_URL = (String) props.get("DB_URL");
                DB_SERVER = (String) props.get("DB_SERVER");
                try
                {
                    // Guarded like LOG_PORT, so a bad value leaves the declared port in place.
                    DB_SERVER_PORT = Integer.parseInt((String) props.get("DB_SERVER_PORT"));
                }
                catch (Throwable t)
                {
                }

                DB_NAME = (String) props.get("DB_NAME");
                DB_USER = (String) props.get("DB_USER");
                DB_PASSWORD = (String) props.get("DB_PASSWORD");

                // Scratch value shared by the pool-size checks; it stays 0 when the key is missing
                // or empty, and 0 means keep the default.
                int number = 0;

                if ((props.get("MAX_DB_CONNECTIONS") != null) &&
                        (((String) props.get("MAX_DB_CONNECTIONS")).length() > 0))
                {
                    // A non-numeric value is not caught here and ends the static block's loading.
                    number = Integer.parseInt((String) props.get("MAX_DB_CONNECTIONS"));
                }

                if (number != 0)
                {
                    MAX_DB_CONNECTIONS = number;
                }

                // Reset so that a missing MIN_DB_CONNECTIONS does not inherit the number just
                // parsed for the maximum; with MAX_DB_CONNECTIONS=30 and no minimum, skipping this
                // reset would set the minimum to 30 as well.
                number = 0;
                if ((props.get("MIN_DB_CONNECTIONS") != null) &&
                        (((String) props.get("MIN_DB_CONNECTIONS")).length() > 0))
                {
                    number = Integer.parseInt((String) props.get("MIN_DB_CONNECTIONS"));
                }

                if (number != 0)
                {
                    MIN_DB_CONNECTIONS = number;
                }

                DB_SERVER_MASTER = (String) props.get("DB_SERVER_MASTER");

                // This try covers the three master numbers together, so a non-numeric value in one
                // skips the ones after it but lets the rest of the file load.
                try
                {
                    // Cleared at each step for the same reason as the reset of the primary pool
                    // sizes.
                    number = 0;
                    if ((props.get("DB_SERVER_PORT_MASTER") != null) &&
                            (((String) props.get("DB_SERVER_PORT_MASTER")).length() > 0))
                    {
                        number = Integer.parseInt((String) props.get("DB_SERVER_PORT_MASTER"));
                    }

                    if (number != 0)
                    {
                        DB_SERVER_PORT_MSATER = number;
                    }

                    number = 0;
                    if ((props.get("MAX_DB_CONNECTIONS_MASTER") != null) &&
                            (((String) props.get("MAX_DB_CONNECTIONS_MASTER")).length() > 0))
                    {
                        number = Integer.parseInt((String) props.get("MAX_DB_CONNECTIONS_MASTER"));
                    }

                    if (number != 0)
                    {
                        MAX_DB_CONNECTIONS_MASTER = number;
                    }

                    number = 0;
                    if ((props.get("MIN_DB_CONNECTIONS_MASTER") != null) &&
                            (((String) props.get("MIN_DB_CONNECTIONS_MASTER")).length() > 0))
                    {
                        number = Integer.parseInt((String) props.get("MIN_DB_CONNECTIONS_MASTER"));
                    }

                    if (number != 0)
                    {
                        MIN_DB_CONNECTIONS_MASTER = number;
                    }
                }
                catch (Throwable t)
                {
                }

                DB_NAME_MASTER = (String) props.get("DB_NAME_MASTER");
                DB_USER_MASTER = (String) props.get("DB_USER_MASTER");
                DB_PASSWORD_MASTER = (String) props.get("DB_PASSWORD_MASTER");

                DEV_ORACLE_DB_URL = (String) props.get("DEV_ORACLE_DB_URL");
                DEV_INTERBASE_DB_URL = (String) props.get("DEV_INTERBASE_DB_URL");
                DEV_ORACLE_DB_SYSTEM_USER = (String) props.get("DEV_ORACLE_DB_SYSTEM_USER");
                DEV_ORACLE_DB_SYSTEM_PASSWORD = (String) props.get("DEV_ORACLE_DB_SYSTEM_PASSWORD");

                String str = (String) props.get("DEV_ORACLE_SERVER_NAME");

                // The Oracle server name, port and SID are replaced only by keys that are present;
                // because their declared values are null, a missing key leaves them null either
                // way.
                if (str != null)
                {
                    DEV_ORACLE_SERVER_NAME = str;
                }

                str = (String) props.get("DEV_ORACLE_SERVER_PORT");

                if (str != null)
                {
                    DEV_ORACLE_SERVER_PORT = str;
                }

                str = (String) props.get("DEV_ORACLE_SERVER_SID");

                if (str != null)
                {
                    DEV_ORACLE_SERVER_SID = str;
                }

                DEV_MYSQL_DB_SYSTEM_USER = (String) props.get("DEV_MYSQL_DB_SYSTEM_USER");
                DEV_MYSQL_DB_SYSTEM_PASSWORD = (String) props.get("DEV_MYSQL_DB_SYSTEM_PASSWORD");
                DEV_MYSQL_SYSTEM_DB_NAME = (String) props.get("DEV_MYSQL_SYSTEM_DB_NAME");
                DEV_MYSQL_SERVER_NAME = (String) props.get("DEV_MYSQL_SERVER_NAME");
                try
                {
                    // Swallows any parse failure, leaving the port at its declared value.
                    DEV_MYSQL_SERVER_PORT = Integer.parseInt((String) props.get("DEV_MYSQL_SERVER_PORT"));
                }
                catch (Throwable t)
                {
                }
                // These datasource and JNDI settings have declared defaults but are replaced
                // unconditionally, so a file without these keys sets them to null.
                MSSQL_DATASOURCE_CLASS = (String) props.get("MSSQL_DATASOURCE_CLASS");
                JNDI_NAMING_FACTORY_NAME = (String) props.get("JNDI_NAMING_FACTORY_NAME");
                JNDI_PROVIDER_URL = (String) props.get("JNDI_PROVIDER_URL");

                APPLET_FILE_NAME = (String) props.get("APPLET_FILE_NAME");
                APPLET_OPTIONS_FILE = (String) props.get("APPLET_OPTIONS_FILE");
                APPLICATION_OPTIONS_FILE = (String) props.get("APPLICATION_OPTIONS_FILE");
                REMOTE_DEBUG_OPTIONS_FILE = (String) props.get("REMOTE_DEBUG_OPTIONS_FILE");
                APPLET_JAR_NAME = (String) props.get("APPLET_JAR_NAME");

                // Any failure to open or read the applet template is caught locally and only
                // reported, so the rest of the file still loads.
                try {
                    BufferedReader bf = new BufferedReader(new FileReader(APPLET_CONTENTS_FILE));
                    String line = null;
                    StringBuffer sb = new StringBuffer();
                    while((line=bf.readLine())!=null) {
                        sb.append(line);
                        // Each line gets a plain newline, including the last one, whatever
                        // LINE_SEPARATOR holds; a file with the lines a and b becomes "a\nb\n".
                        sb.append("\n");
                    }
                    APPLET_FILE_CONTENTS = sb.toString();
                } catch(Exception ex) {
                    // When this path is taken, APPLET_FILE_CONTENTS keeps its earlier value, which
                    // is null at class load.
                    System.out.println("Applet file not found.");
                }

                PATH_TO_JDK_BIN = (String)props.get("PATH_TO_JDK_BIN");
                CLASSPATH = (String) props.get("CLASSPATH");
                JDK_BASE_DIR=(String)props.get("JDK_BASE_DIR");

                // DEFAULT_JDK keeps "jdk1.4" unless the key exists, while the display text below
                // is rebuilt either way; for example "jdk1.5" gives "Default jdk value(jdk1.5)".
                Object obj = props.get("DEFAULT_JDK");

                if(obj!=null)
                    DEFAULT_JDK = (String) obj;

                DEFAULT_JDK_VALUE = "Default jdk value(" + DEFAULT_JDK + ")";

                USERS_RUN_POLICY_FILE = (String) props.get("USERS_RUN_POLICY_FILE");
                // Parsed with Long.parseLong and no local guard, so a missing RUN_CLASS_TIMELIMIT
                // ends loading here and the declared limit stays.
                RUN_CLASS_TIMELIMIT = Long.parseLong((String) props.get("RUN_CLASS_TIMELIMIT"));
                JBOSS_CONF_DATASOURCE_TAG_TEMPLATE_FILE =
                        (String) props.get("JBOSS_CONF_DATASOURCE_TAG_TEMPLATE_FILE");
                JBOSS_JCML_DATASOURCE_TAG_TEMPLATE_FILE =
                        (String) props.get("JBOSS_JCML_DATASOURCE_TAG_TEMPLATE_FILE");
                JBOSS_CONF_FILE = (String) props.get("JBOSS_CONF_FILE");
                JBOSS_JCML_FILE = (String) props.get("JBOSS_JCML_FILE");
                JBOSS_JCML_DATASOURCE_MBEAN_CODE_VALUE =
                        (String) props.get("JBOSS_JCML_DATASOURCE_MBEAN_CODE_VALUE");

                JBOSS_MYSQL_SERVICE_TEMPLATE_FILE = (String) props.get("JBOSS_MYSQL_SERVICE_TEMPLATE_FILE");

                EJB_LOG_FILE_PATH = (String) props.get("EJB_LOG_FILE_PATH");
                EJB_STDOUT_FILE_PATH = (String) props.get("EJB_STDOUT_FILE_PATH");
                JBOSS_CONF_TEMP_DS_DIR = (String) props.get("JBOSS_CONF_TEMP_DS_DIR");
                START_J2EE_ENGINE = (String) props.get("START_J2EE_ENGINE");
                STOP_J2EE_ENGINE = (String) props.get("STOP_J2EE_ENGINE");
                ANT_BATCH_FILE = (String)props.get("ANT_BATCH_FILE");
                // The key must exist: StringTokenizer throws a NullPointerException on a null
                // string, which ends loading through the outer catch.
                String othSrc = (String)props.get("OTHER_FILE_SOURCES");
                OTHER_FILE_SOURCES = new ArrayList();
                // Each '|' character is a delimiter on its own and empty runs between delimiters
                // are skipped, so "a||b", "a|b" and "a||||b" all give the two entries a and b.
                StringTokenizer st = new StringTokenizer(othSrc,"||");
                String s = null;
                while(st.hasMoreTokens())
                {
                    s = st.nextToken();
                    OTHER_FILE_SOURCES.add(s);
                }
                //tomcat settings
                TOMCAT_CONFIG_APP_BASE = (String)props.get("TOMCAT_CONFIG_APP_BASE");
                TOMCAT_CONFIG_DEBUG = (String)props.get("TOMCAT_CONFIG_DEBUG");
                TOMCAT_CONFIG_UPACKEDWARS = (String)props.get("TOMCAT_CONFIG_UPACKEDWARS");
                TOMCAT_CONFIG_HOSTNAME_POSTFIX = (String)props.get("TOMCAT_CONFIG_HOSTNAME_POSTFIX");
                TOMCAT_CONFIG_FILE = (String)props.get("TOMCAT_CONFIG_FILE");
                TOMCAT_WORK_DIR = (String)props.get("TOMCAT_WORK_DIR");
                TOMCAT_WEBAPP_DEPLOYMENT_ROOT = (String)props.get("TOMCAT_WEBAPP_DEPLOYMENT_ROOT");
                // APP_SERVER, TOMCAT_DYNAMIC_HOST_REGISTRY_PORT and LOG_REFRESH_PERIOD are parsed
                // without guards, and a missing one ends loading at that line.
                APP_SERVER = Integer.parseInt((String)props.get("APP_SERVER"));
                TOMCAT_SERVER_IP = (String)props.get("TOMCAT_SERVER_IP");
                TOMCAT_DYNAMIC_HOST_REGISTRY_PORT = Integer.parseInt((String)props.get("TOMCAT_DYNAMIC_HOST_REGISTRY_PORT"));
                TOMCAT_LOGS_DIR = (String)props.get("TOMCAT_LOGS_DIR");
                TOMCAT_DEBUG_STARTUP_FILE = (String) props.get("TOMCAT_DEBUG_STARTUP_FILE");
                TOMCAT_SHUTDOWN_FILE = (String) props.get("TOMCAT_SHUTDOWN_FILE");
                TOMCAT_STARTUP_FILE = (String) props.get("TOMCAT_STARTUP_FILE");
                CATALINA_HOME_DIR  = (String) props.get("CATALINA_HOME_DIR");
                JSP_COMPILE_CLASSPATH = (String)props.get("JSP_COMPILE_CLASSPATH");
                JSP_CMD = (String)props.get("JSP_CMD");
                LOG_REFRESH_PERIOD = Integer.parseInt((String)props.get("LOG_REFRESH_PERIOD"));
                //tomcat 5 settings
                TOMCAT_5_IP = (String)props.get("TOMCAT_5_IP");
                TOMCAT_5_PRIVATE_IP = (String)props.get("TOMCAT_5_PRIVATE_IP");
                String rs = (String)props.get("TOMCAT_5_REGISTRY_PORT");
                // The registry port, the log port and the log connection limit are replaced only
                // by non-empty values; a non-empty value that is not a number still throws to the
                // outer catch.
                if(rs!=null && rs.length()>0)
                    TOMCAT_5_REGISTRY_PORT = Integer.parseInt(rs);

                // A key value of 8080 is stored as ":8080", and a missing key gives ":null".
                TOMCAT_5_RUN_PORT = ":"+ (String)props.get("TOMCAT_5_RUN_PORT");

                rs = (String)props.get("TOMCAT_5_LOG_PORT");
                if(rs!=null && rs.length()>0)
                    TOMCAT_5_LOG_PORT = Integer.parseInt(rs);

                rs = (String)props.get("MAXIMUM_NUMBER_LOG_CONNECTIONS");
                if(rs!=null && rs.length()>0)
                    MAXIMUM_NUMBER_LOG_CONNECTIONS = Integer.parseInt(rs);

                TOMCAT_5_SOCKET_PERMISSION = (String)props.get("TOMCAT_5_SOCKET_PERMISSION");
                LISTENER_FILE = (String)props.get("LISTENER_FILE");

                //Loading the Debugger Targets Info(Version,Host,port)
                String vhp = (String)props.get("JDKVERSION_HOST_PORTS");
                // A missing key means no debugger targets are added. The vector is only appended
                // to, so its entries are added once per class load, and reinit() does not touch
                // them.
                if(vhp!=null)
                {
                    // Splits entries the same way as OTHER_FILE_SOURCES, so a single '|' also
                    // separates entries.
                    st = new StringTokenizer(vhp,"||");
                    s = null;
                    String[] strArr = null;
                    int ind1 =0,ind2=0;
                    while(st.hasMoreTokens()) {
                        s = st.nextToken();
                        // A fresh array is needed for each entry because the vector stores the
                        // array itself; reusing one would make every stored entry show the last
                        // token.
                        strArr = new String[3];
                        // The first two colons split the entry: "jdk1.4:hostA:8000" gives ind1=6
                        // and ind2=12 and is stored as {"jdk1.4", "hostA", "8000"}. Colons after
                        // the second stay in the port part, and the port is kept as text.
                        ind1 = s.indexOf(":");
                        ind2 = s.indexOf(":",ind1+1);
                        if(ind1>-1 && ind2>-1) {
                            strArr[0] = s.substring(0,ind1);
                            strArr[1] = s.substring(ind1+1,ind2);
                            strArr[2] = s.substring(ind2+1);
                            jdkVersionPortNumbers.add(strArr);
                        }
                        else
                            System.out.println("Error in the Debugger Targets Info");
                    }
                }
                //For WebServices Support
                AXIS_CLASSES_DIR = (String)props.get("AXIS_CLASSES_DIR");
                WEB_SERVICE_DEPLOY_CMD = (String)props.get("WEB_SERVICE_DEPLOY_CMD");

                // The declared default is replaced outright and becomes null when the key is
                // missing.
                STATIC_ROOTS = (String)props.get("STATIC_ROOTS");

                JDK13_SOURCE = (String) props.get("JDK13_SOURCE");
                JDK14_SOURCE = (String) props.get("JDK14_SOURCE");

                // Cluster settings
                s = (String) props.get("DOMAIN");
                // DOMAIN and MCAST_MASK keep their declared values unless their key is present and
                // non-empty.
                if((s!=null) && (s.length() > 0))
                    DOMAIN = s;

                s = (String) props.get("MCAST_MASK");
                if((s!=null) && (s.length() > 0))
                    MCAST_MASK = s;

                try {
                    // Any parse failure, including the one for a missing key, keeps the declared
                    // time limit.
                    TIME_LIMIT_FOR_VMPROCESS_EXECUTION = Integer.parseInt((String) props.get("TIME_LIMIT_FOR_VMPROCESS_EXECUTION"));
                } catch (Exception exp) {
                }

                s = (String) props.get("MCAST_IP_STARTS_WITH");
                if((s!=null) && (s.length() > 0))
                    MCAST_IP_STARTS_WITH = s;
            }

            //To get the download servers
            String downloadServers =(String) props.get("FILE_DOWNLOAD_PROXYSERVER");
            // Runs whether or not the constants file was found; with no file, props is empty and
            // the default branch below is taken.
            System.out.println("download servers "+downloadServers);
            // The key read is FILE_DOWNLOAD_PROXYSERVER, without the trailing S of the field name.
            if (downloadServers!=null) {
                downloadServers = downloadServers.trim();
               // Unlike the tokenizer above, this regex split needs the exact pair "||": "a||b"
               // gives two servers, while "a|b" stays one entry. Trailing empty pieces are
               // dropped, so "a||b||" also gives two, but "a||||b" keeps an empty middle entry.
               FILE_DOWNLOAD_PROXYSERVERS = downloadServers.split("\\|\\|");
               NO_OF_DOWNLOAD_PROXYSERVERS = FILE_DOWNLOAD_PROXYSERVERS.length; 
               System.out.println(NO_OF_DOWNLOAD_PROXYSERVERS);
               for(int i=0;i<FILE_DOWNLOAD_PROXYSERVERS.length;i++) {
                   System.out.println(FILE_DOWNLOAD_PROXYSERVERS[i]);
               }
            } else {
                   // With no list configured, a single entry is built from SERVER_NAME, either the
                   // loaded value or the loopback default, followed by the /ajc path.
                   NO_OF_DOWNLOAD_PROXYSERVERS = 1;
                   FILE_DOWNLOAD_PROXYSERVERS =new String[] {"http://"+SERVER_NAME+"/ajc"};
                   System.out.println("No proxy Server found using default server "+FILE_DOWNLOAD_PROXYSERVERS[0]);
               }
            // getProperty falls back to the current value, so XSP_URL_IP and
            // XSP_APPLICATION_LISTENER_IP stay at their copy of the declared SERVER_NAME unless
            // their own keys are set.
            XSP_URL_IP = props.getProperty("XSP_URL_IP", XSP_URL_IP);
            XSP_RUN_PORT = props.getProperty("XSP_RUN_PORT", XSP_RUN_PORT);
            XSP_APPLICATION_LISTENER_IP = props.getProperty("XSP_APPLICATION_LISTENER_IP", XSP_APPLICATION_LISTENER_IP);
            // Integer.valueOf returns an Integer, which is unboxed into the int field; a
            // non-numeric value throws, and XSP_REMOVE_PORT and the log line after it are skipped.
            XSP_ADD_PORT = Integer.valueOf(props.getProperty("XSP_ADD_PORT", String.valueOf(XSP_ADD_PORT)));
            XSP_REMOVE_PORT = Integer.valueOf(props.getProperty("XSP_REMOVE_PORT", String.valueOf(XSP_REMOVE_PORT)));
            System.out.println("XSP_LISTENER_IP:"+XSP_APPLICATION_LISTENER_IP + " XSP_ADD_PORT:"+XSP_ADD_PORT+" XSP_REMOVE_PORT:"+XSP_REMOVE_PORT);
        }
        catch(Exception ie)
        {
            // Only reports the failure; the class still finishes initializing, with every field
            // not yet reached left at its declared value.
            System.out.println("Constants Initializing Error: " + ie.getMessage());
            ie.printStackTrace();
        }
    }

    /**
     * Fields declared after the static block are assigned only once the block finishes, so the
     * block must not read the non-final ones among them; it would see null.
     */
    public static String ACCOUNT_TYPE = "Account";
    public static String USER_TYPE = "User";
    public static String ADMIN_ROLE = "admin";
    public static String DEVELOPER_ROLE = "developer";

    public static final String PROJECT_FILE = "ProjectFile";
    public static final String PACKAGE_FILE = "PackageFile";
    public static final String NON_PACKAGE_FILE = "NonPackageFile";

    public static String HK_ERROR = "ERROR";
    public static String HK_WARNING = "WARNING";
    public static String HK_ERROR_DETAILS = "ErrorDetails";
    public static String HK_SUGGESTION = "SUGGESTION";
    public static String HK_INVALID_LOGIN = "INVALID LOGIN";
    public static String HK_ACCOUNT_OBJECT = "AccountObject";
    public static String HK_ACCOUNT_ID = "AccountId";
    public static String HK_ACCOUNT_NAME = "AccountName";
    public static String HK_USER_OBJECT = "UserObject";
    public static String HK_USER_ID = "UserId";
    public static String HK_USER_NAME = "UserName";
    public static String HK_USER_PASSWORD = "Password";
    public static String HK_USER_GROUPS = "UserGroups";
    public static String HK_PROJECT_OBJECT = "ProjectObject";

    public static String HK_PROJECT_ID = "ProjectId";
    public static String HK_PROJECT_NAME = "ProjectName";
    public static String HK_PROJECT_TYPE = "ProjectType";
    public static String HK_REPOSITORY_OBJECT = "RepositoryObject";
    public final static String HK_LIST_OF_PACKAGES = "List of Packages";
    public static String HK_PACKAGE_OBJECT = "PackageObject";
    public static String HK_PACKAGE_ID = "PackageId";
    public static String HK_DIR_OBJECT = "DirObject";
    public static String HK_FILE_OBJECT = "FileObject";
    public static String HK_RUN_URL = "RunURL";
    public static String HK_TEMPLATE_ERROR = "TEMPLATE_EXISTS";
    public static String TEMPLATE_DIR = "Template";
    public static String TEMPLATE_FILE = "Template.txt";
    public static String TEMPLATE_MESSAGE = "Template has been written";

    public static String HK_ACCOUNT_COMPANY_NAME = "CompanyName";
    public static String HK_ACCOUNT_STREET_NAME = "StreetName";
    public static String HK_ACCOUNT_CITY_NAME = "CityName";
    public static String HK_ACCOUNT_STATE_NAME = "StateName";
    public static String HK_ACCOUNT_ZIP_NAME = "ZipName";
    public static String HK_ACCOUNT_COUNTRY_NAME = "CountryName";
    public static String HK_ACCOUNT_BUSINESS_TYPE = "BusinessType";
    public static String HK_ACCOUNT_PHONE = "Phone";
    public static String HK_USER_FULL_NAME = "UserFullName";
    public static String HK_USER_EMAIL_ADDR = "UserEmailAddr";
    
    public final static String HK_APPLICATION_OPTIONS = "Application Options";
    public final static String HK_APPLET_OPTIONS = "Applet Options";
    public final static String HK_APPLET_FILE_NAME = "Applet File Name";
    public final static String HK_APPLET_URL = "Applet URL";
    public final static String HK_APPLICATION_RUN_CMD = "Application Run Cmd";

    public final static String HK_JAR_STREAM = "Jar Stream";

    public static boolean FLAG_APPLICATION_RUNNER_FILE_UPDATED = false;
    public static final String LOCAL_RUNFILE = "run.bat";

    public static String CV_EDITOR = "Editor";
    public static String CP_DBURL = "DBURL";
    public static String CP_USER_NAME = "DBUserName";
    public static String CP_PASSWORD = "DBPassword";
    public static String ADMINISTRATION_APP = "ADMINISTRATOR_APP";
    public static String DEVELOPMENT_APP = "DEVELOPMENT_APP";
    public static String EJBMANAGER_APP = "EJBMANAGER_APP";
    public static String DBMANAGER_APP = "DBMANAGER_APP";
    public static String VERSIONING_APP = "VERSIONING_APP";
    public static String PLUGIN_PREFIX = "plugin.";
    public static String DD_APP = "DD_APP";
    public static String APP_CENTER = "APP_CENTER";
    public final static String APP_CENTER_SEPARATE = "APP_CENTER_SEPARATE";
    public static String APP_EXIT = "APP_EXIT";
    public static String APP_LOGOUT = "APP_LOGOUT";
    public final static String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    public final static String DISPATCHED_SUCCESSFULLY = "Dispatched Successfully";
    public static String LOGOUT_PAGE = "LogoutEJS.jsp";

    public static String HK_EJB_JARS = "EjbJars";
    public static String HK_EJB_JAR_DIR = "EJBJarDir";
    public static String HK_EJB_JAR_DOESNT_EXIST = "Jar doesn't exist";
    public static String HK_ERROR_CREATING_EJB_JAR = "Error occurred while creating Jar";
    public static String HK_ERROR_CREATING_EJB_JAR_DIR = "Error occurred while creating Jar dir";

    //Constants for string matching /searching from the ejb-jar.xml
    public static final String CMP_IDENTIFIER_TEXT_IN_XML = "Container";
    public static final String BMP_IDENTIFIER_TEXT_IN_XML = "Bean";
    public static final String STATELESS_IDENTIFIER_TEXT_IN_XML = "Stateless";
    public static final String STATEFUL_IDENTIFIER_TEXT_IN_XML = "Stateful";

    //Constant for WAR
    public static String HK_WAR_DOESNT_EXIST = "WAR doesn't exist";

    //Constants for Jar File Names.
    public final static String APPLICATION_JAR_NAME = "app.jar";
    public final static String APPLICATION_RUNNER_JAR_NAME = "AppRunner.jar";
    public final static String APPLICATION_RUNNER_JAR_LOCATION = "apploader/AppRunner.jar";
    public final static String CLIENT_TEMP_DIR = "/temp_ejs";
	public static String CLIENT_TEMP_DIR_CLASSES = "/temp_ejs/classes";
    public final static String COMPILED_SUCCESSFULLY_MESSAGE = "Compiled Successfully";
    public final static String SUN_TOOLS_JAR = "tools.jar";
    public final static String SUN_TOOLS_JAR_LOCATION = "sun/tools.jar";
    public final static String CLIENT_LIB_DIR = "libs";
    public final static String CLIENT_JRE_DIR = "jre";
    public final static String APPLET_POLICY_FILE = "appletviewer.policy";
    public final static String APPLET_POLICY_FILE_LOCATION = "group_policy/appletviewer.policy";

    //Constants For User Preferences.
    public static String USER_EMAIL_ADDR = "EmailAddr";
    public static String USER_EDITOR_TABSIZE = "tabSize";
    public static String USER_EDITOR_FONTSIZE = "fontSize";
    public static String USER_EDITOR_FONTNAME = "fontName";
    public static String USER_EDITOR_FONTSTYLE = "fontStyle";
    public static String USER_EDITOR_AUTOINDENT = "autoIndent";
    public static String USER_EDITOR_AUTOSAVETIME = "autoSaveTime";
    public static String USER_EDITOR_AUTOSAVEONEXIT = "autoSaveOnExit";

    //Default Values For Users' Preferences.
    public static String USER_EMAIL_ADDR_VALUE = "";
    public static String USER_EDITOR_TABSIZE_VALUE = "4";
    public static String USER_EDITOR_FONTSIZE_VALUE = "12";
    public static String USER_EDITOR_FONTNAME_VALUE = "Monospaced";
    /**
     * Stored as the int style code from java.awt.Font, unlike the string-valued preference
     * defaults around it.
     */
    public static int USER_EDITOR_FONTSTYLE_VALUE = Font.PLAIN;
    public static String USER_EDITOR_AUTOINDENT_VALUE = "true";
    public static String USER_EDITOR_AUTOSAVETIME_VALUE = "5";
    public static String USER_EDITOR_AUTOSAVEONEXIT_VALUE = "true";
    public static int USER_PROJECT_AUTOREFRESHTIME_VALUE = 3;
    public static String USER_SQL_KEYWORDS_VALUE = "SELECT,*, FROM,WHERE,DISTINCT,AND,OR,COUNT(*),IS NOT NULL,IS NULL,NULL,DELETE,=,<,>,<>,UPDATE,LIKE,%,ORDER BY, HAVING,GROUP,BY,SET,INSERT,INTO,VALUES,BETWEEN,SHOW,GRANT,ALL,PRIVILEGES,TO,IDENTIFIED BY,ON,REVOKE,FLUSH";

    public final static int FILESTREAM_FILEINFO_LENGTH_SIZE = 6;

    // Constants for error Messages at the client side
    public final static String ERR_FUNCTION_DOESNT_EXIST_IN_ADAPTER = "Requested function wasn't found in the Adapter: ";
    public final static String STREAM_ERROR = "ERROR: ";
    public final static String PACKAGE_NOT_FOUND_ERROR = "Package Not Found.";
    public static final String CLIENT_COOKIE_FILE = "/temp_ejs/cookie";

    // Client status codes
    public static final int CLIENT_ERROR = 0;
    public static final int CLIENT_ERROR_STOP = 1;
    public static final int CLIENT_NO_ERROR = 2;

    // Help file location for NC Studio.
    public static final String HELP_FILE_LOCATION = "javahelp/NC_Studio_Help.hs";

    public static final String PROJECT_INFO_FILE_SUFFIX = "_projectinfo";
    public static final String PACKAGE_PROPERTIES = "_project.properties";
    public static final int JAVA_SYNTAX = 1;
    public static final int HTML_SYNTAX = 2;
    public static final int JSP_SYNTAX = 3;
    public static final int C_SYNTAX = 4;
    public static final int NO_SYNTAX = 0;
    public static String LOGWRITER_CLASS = "com.evrebex.server.util.LogWriter";
    public static boolean LOGWRITER_SET = false;
    public static int VMP_PORT = -1;
    public final static String CPP_PROJECT_TYPE = "C/C++";
    public final static String JAVA_PROJECT_TYPE = "Java";
    public final static String NET_PROJECT_TYPE = "net";
    public final static String ERROR_MESSAGE_PROJECT_DOESNT_EXIST = "Project doesn't exist.";
    public final static String ERROR_MESSAGE_USER_ALREADY_EXISTS = "An user by that name already exists for this account.";
    public final static String USERS_DIR_NAME_NEW = "users";
    public final static int USER_ID_DIR_DENOMINATOR = 2000;
    public static final String USER_SESSION_KEY = "user";
    
    /**
     * The class is initialized before main runs, so the XSP values printed here are the ones the
     * static block resolved.
     */
    public static void main(String[] args) {
        System.out.println(System.getProperty("java.version"));
        System.out.println("XSP Config "+XSP_APPLICATION_LISTENER_IP+" "+XSP_ADD_PORT + " "+XSP_REMOVE_PORT);
    }
    
    /**
     * Re-reads only the primary database settings from the constants file and leaves every other
     * field as it was loaded at startup. Unlike the static block, failures reach the caller: a
     * missing or non-numeric MAX_DB_CONNECTIONS or MIN_DB_CONNECTIONS throws NumberFormatException
     * after the earlier fields have already been reassigned.
     */
    public static void reinit() throws Exception
    {
        // Load the server constants file here
        Properties props = new Properties();

        // Null when the file cannot be opened; props then stays empty and the assignments below
        // still run.
        FileInputStream fInpStr = null;

        try
        {
            fInpStr = new FileInputStream(SERVER_CONSTANTS_FILE);
        }
        catch (FileNotFoundException fne)
        {
        }

        if (fInpStr != null)
        {
            props.load(fInpStr);
        }

        // Replaced unconditionally, so with no file these become null before the pool-size parse
        // fails.
        DB_DRIVER = (String) props.get("DB_DRIVER");
        DB_URL = (String) props.get("DB_URL");
        DB_SERVER = (String) props.get("DB_SERVER");

        try
        {
            // Same guard as at startup: a bad or missing port keeps the current value.
            DB_SERVER_PORT = Integer.parseInt((String) props.get("DB_SERVER_PORT"));
        }
        catch (Throwable t)
        {
        }

        DB_NAME = (String) props.get("DB_NAME");
        DB_USER = (String) props.get("DB_USER");
        DB_PASSWORD = (String) props.get("DB_PASSWORD");

        // Has no empty or zero check, unlike the static block, so "0" is stored as 0; a missing
        // key throws here and leaves MIN_DB_CONNECTIONS unchanged.
        MAX_DB_CONNECTIONS = Integer.parseInt((String) props.get("MAX_DB_CONNECTIONS"));
        MIN_DB_CONNECTIONS = Integer.parseInt((String) props.get("MIN_DB_CONNECTIONS"));
    }
}
