/*
 * Answers JDBC metadata questions for one TDS connection in two ways: capability flags, limits and
 * keyword lists come back as fixed constants, while catalog lookups send SQL to the server and
 * return the resulting TdsResultSet. Most lookups build an exec call to a catalog stored procedure
 * in a StringBuffer and pass each caller-supplied name they embed through escapeQuotes. They run
 * it through a fresh TdsStatement on the shared connection, then overwrite some column labels so
 * they carry the names JDBC callers look for. The product name and version fields are read here
 * but never assigned in this class, so they hold null and zero until other package code sets them.
 * The methods at the end of the class throw SQLFeatureNotSupportedException instead of answering.
 */
package com.inet.tds;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps no result state between calls: each query method creates its own statement and result set,
 * so the methods are independent and can be called in any order.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {
  
  /**
   * Consulted only for the driver's own version numbers, in getDriverVersion,
   * getDriverMajorVersion and getDriverMinorVersion.
   */
  private TdsDriver driver;
  /**
   * Shared by every query: it owns the statements created in executeSql, encodes and
   * escape-expands the SQL text, and supplies the url property and the extendedIdentifiers flag;
   * getConnection hands it back unchanged.
   */
  private TdsConnection connection;

  /**
   * Returned as-is by getDatabaseProductName, so that method yields null until package code
   * assigns this field.
   */
  String productName;
  /**
   * Besides forming the first part of the product version string, this picks the sysusers column
   * in getSchemas; at the default of 0 the suid branch is taken.
   */
  int majorVersion;
  int minorVersion;
  /**
   * Third part of the product version string: with major 8, minor 0 and build 194
   * getDatabaseProductVersion returns "8.0.194".
   */
  int buildNumber;

  /**
   * Constructs a new instance.
   */
  public DatabaseMetaDataImpl(final TdsDriver driver, final TdsConnection connection) {
    // The references are stored without checks; a null connection only shows up later, as a
    // NullPointerException when a query method, getURL or getMaxIdentifierLength dereferences it.
    this.driver = driver;
    this.connection = connection;
  }
  
  public boolean usesLocalFiles() throws java.sql.SQLException {
    return false;
  }

  public boolean usesLocalFilePerTable() throws java.sql.SQLException {
    return false;
  }

  public boolean supportsUnionAll() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsUnion() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsTransactions() throws java.sql.SQLException {
    return true;
  }
  
  
  /**
   * All five Connection level constants, including TRANSACTION_NONE, report true; any other int,
   * for example 3 or 99, falls to the default and reports false.
   */
  public boolean supportsTransactionIsolationLevel(int level) throws java.sql.SQLException {
    switch (level) {
      case Connection.TRANSACTION_NONE:
      case Connection.TRANSACTION_READ_COMMITTED:
      case Connection.TRANSACTION_READ_UNCOMMITTED:
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        return true;
      default:
        return false;
    }
  }


  public boolean supportsTableCorrelationNames() throws java.sql.SQLException {
    return true;
  }


  public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsSubqueriesInIns() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsSubqueriesInExists() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsStoredProcedures() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsSelectForUpdate() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException {
    return true;
  } 
  public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsPositionedUpdate() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsPositionedDelete() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsOuterJoins() throws java.sql.SQLException {
    return true;
  }

  /**
   * GROUP BY on columns outside the select list is reported as supported, but ORDER BY on such
   * columns is not, so callers that sort must keep the sort columns in the select list.
   */
  public boolean supportsOrderByUnrelated() throws java.sql.SQLException {
    return false;
  }
  
  public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException {
    return true;
  }

  
  public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException {
    return true;
  }

  
  public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException {
    return true;
  }

  
  public boolean supportsNonNullableColumns() throws java.sql.SQLException {
    return true;
  }


  public boolean supportsMultipleTransactions() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsMultipleResultSets() throws java.sql.SQLException {
    return true;
  }
  

  /**
   * Case is kept distinct only for quoted identifiers; unquoted identifiers are reported as
   * case-insensitive, which fits the stores* answers below that report names as stored in mixed
   * case.
   */
  public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException {
    return false;
  }
  
  

  public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsLimitedOuterJoins() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsLikeEscapeClause() throws java.sql.SQLException {
    return true;
  }


  public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException {
    return true;
  }

  
  public boolean supportsGroupByUnrelated() throws java.sql.SQLException {
    return true;
  }


  public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException {
    return false;
  }
  
  
  public boolean supportsGroupBy() throws java.sql.SQLException {
    return true;
  }

  
  public boolean supportsFullOuterJoins() throws java.sql.SQLException {
    return true;
  }

  
  public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException {
    return false;
  }


  public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException {
    return false;
  }


  public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException {
    return false;
  }

  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException {
    return true;
  }


  public boolean supportsCoreSQLGrammar() throws java.sql.SQLException {
    return true;
  }

  
  public boolean supportsConvert() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsConvert(final int fromType, final int toType) throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsColumnAliasing() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException {
    return false;
  }

  public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException {
    return false;
  }
  
  public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException {
    return true;
  }
  
  public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException {
    return false;
  }

  public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException {
    return true;
  }

  public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException {
    return false;
  }
  
  public boolean supportsANSI92FullSQL() throws java.sql.SQLException {
    return false;
  }
  
  
  public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException {
    return true;
  }



  /**
   * Of the six stores* answers only the two mixed-case ones return true, so names read back from
   * metadata keep the case in which they were created.
   */
  public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException {
    return false;
  }
  

  
  public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException {
    return false;
  }
  
  
  
  public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
    return true;
  }
  
  
  public boolean storesMixedCaseIdentifiers() throws java.sql.SQLException {
    return true;
  }
  
  
  
  public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException {
    return false;
  }

  
  public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException {
    return false;
  }
  
  
  
  /**
   * Of the four null-ordering answers only nullsAreSortedHigh returns true, so exactly one
   * ordering is reported and callers checking the start or end variants get false.
   */
  public boolean nullsAreSortedLow() throws java.sql.SQLException {

    return false;
  }


  public boolean nullsAreSortedHigh() throws java.sql.SQLException {
    return true;
  }

  
  public boolean nullsAreSortedAtStart() throws java.sql.SQLException {
    return false;
  }
  
  
  public boolean nullsAreSortedAtEnd() throws java.sql.SQLException {
    return false;
  }
  
  
  public boolean nullPlusNonNullIsNull() throws java.sql.SQLException {
    return false;
  }
  
  
  
  public boolean isReadOnly() throws java.sql.SQLException {
    return false;
  }
  
  
  
  public boolean isCatalogAtStart() throws java.sql.SQLException {
    return true;
  }
  

  
  public ResultSet getVersionColumns(final String catalog, final String schema, final String table) throws SQLException
  {
    StringBuffer sb = new StringBuffer("exec sp_special_columns @ODBCVer=3, @table_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      sb.append(", @table_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      sb.append(", @table_qualifier= '").append(escapeQuotes(catalog)).append('\'');
    sb.append(", @col_type= 'V', @scope ='T', @nullable = 'U'");
    
    TdsResultSet result = executeSql(sb);
    // The label array is zero-based, so indices 4 to 6 relabel the fifth to seventh columns; the
    // result must have at least seven columns or the assignment throws
    // ArrayIndexOutOfBoundsException.
    result.metaData.columnNames[4] = "COLUMN_SIZE";
    result.metaData.columnNames[5] = "BUFFER_LENGTH";
    result.metaData.columnNames[6] = "DECIMAL_DIGITS";
    return result;
  }
  
  
  
  /**
   * Runs a one-row query through the String overload, moves to that row and reads its first column
   * as the user name.
   */
  public String getUserName() throws java.sql.SQLException {
    TdsResultSet result = executeSql("SELECT USER_NAME()");
    result.next();
    return result.getString(1);
  }
  
    
  public String getURL() throws java.sql.SQLException {
    // Read from the connection's properties each time; Properties.getProperty gives null when no
    // url entry is present.
    return connection.properties.getProperty("url");
  }
  

  public ResultSet getTypeInfo() throws java.sql.SQLException {
    // Only the eleventh column, at index 10, is relabelled; the other labels are left as the
    // procedure returns them.
    TdsResultSet result = executeSql("sp_datatype_info @ODBCVer=3");
    result.metaData.columnNames[10] = "FIXED_PREC_SCALE";
    return result;
  }
  
  
  public String getTimeDateFunctions() throws java.sql.SQLException
  {
    // A fixed comma-separated list; nothing is asked of the server.
    return "DATEADD,DAY,DATEDIFF,GETDATE,DATENAME,MONTH,DATEPART,YEAR";
  }
  
  
  /**
   * A null table sends SQL null rather than a quoted string, so no table-name filter is applied;
   * schema and catalog are simply left out when null.
   */
  public ResultSet getTables(final String catalog, final String schema, final String table, final String[] types)
  throws SQLException 
  {
    StringBuffer sb = new StringBuffer("exec sp_tables");
    if (table != null)
      sb.append("  @table_name = '").append(escapeQuotes(table)).append('\'');
    else
      sb.append("  @table_name = null");
    if (schema != null)
      sb.append(", @table_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      sb.append(", @table_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    // A null or empty types array adds no type filter. For types TABLE and VIEW the appended text
    // is @table_type = '''TABLE'',''VIEW''', which the server reads as the string 'TABLE','VIEW';
    // a type x'y becomes x''''y inside it.
    if (types != null && types.length > 0) {
      sb.append(",  @table_type = '");
      for (int i = 0; i < types.length; i++) {
        // each type is a quoted literal nested inside the outer literal, so quotes are doubled twice
        sb.append("''").append(escapeQuotes(escapeQuotes(types[i]))).append("''");
        if (i != types.length-1)
          sb.append(',');
      }
      sb.append('\'');
    }
    
    TdsResultSet result = executeSql(sb);
    // Only the first two labels are replaced, turning the qualifier and owner columns into the
    // JDBC catalog and schema names.
    result.metaData.columnNames[0] = "TABLE_CAT";
    result.metaData.columnNames[1] = "TABLE_SCHEM";
    return result;
    
  }
  
  
  public ResultSet getTableTypes() throws SQLException
  {
    // The alias on the first SELECT names the single column TABLE_TYPE for the whole union, giving
    // three rows; the String overload is used, so no escape expansion runs on this fixed text.
    return executeSql("SELECT 'VIEW' 'TABLE_TYPE' UNION SELECT 'TABLE' UNION SELECT 'SYSTEM TABLE'");
  }
  
  /**
   * Builds its call the same way as getTables, minus the type filter: null table becomes SQL null,
   * and null schema or catalog is omitted.
   */
  public ResultSet getTablePrivileges(final String catalog, final String schema, final String table) throws SQLException
  {
    StringBuffer sb = new StringBuffer("exec sp_table_privileges");
    if (table == null)
      sb.append(" @table_name = null");
    else
      sb.append(" @table_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      sb.append(", @table_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      sb.append(", @table_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    
    TdsResultSet result = executeSql(sb);
    result.metaData.columnNames[0] = "TABLE_CAT";
    result.metaData.columnNames[1] = "TABLE_SCHEM";
    return result;
  }

  public String getSystemFunctions() throws java.sql.SQLException {
    // Fixed comma-separated list, as with the string and numeric function lists below; none of
    // them is read from the server.
    return "APP_NAME,IDENTITY,CASE,ISDATE,CAST,CONVERT,ISNULL,COALESCE,ISNUMERIC,CURRENT_TIMESTAMP,NEWID,CURRENT_USER,NULLIF,DATALENGTH,PARSENAME,@@ERROR,PERMISSIONS,FORMATMESSAGE,@@ROWCOUNT,GETANSINULL,SESSION_USER,HOST_ID,STATS_DATE,HOST_NAME,SYSTEM_USER,IDENT_INCR,@@TRANCOUNT,IDENT_SEED,USER_NAME,@@IDENTITY";
  }
  
  public String getStringFunctions() throws java.sql.SQLException {
    return "ASCII,REPLICATE,CHAR,REVERSE,CHARINDEX,RIGHT,DIFFERENCE,RTRIM,LEFT,SOUNDEX,LEN,SPACE,LOWER,STR,LTRIM,STUFF,NCHAR,SUBSTRING,PATINDEX,UNICODE,REPLACE,UPPER,QUOTENAME";
  }
  
  public String getSearchStringEscape() throws java.sql.SQLException {
    // Returns one fixed character; callers place exactly this string before a wildcard they want
    // matched literally in a pattern argument.
    return "\u9264" ;
  }
  
  public ResultSet getSchemas() throws java.sql.SQLException {
    // The ownership column is chosen by server major version: 7 or higher uses sid, anything
    // lower, including the unset default 0, uses suid. Rows whose chosen column is null are
    // dropped, and names come back sorted under the label TABLE_SCHEM.
    String onlySystemTables = (majorVersion >= 7) ? "sid" : "suid";
    return executeSql("select sysusers.name 'TABLE_SCHEM' from sysusers where not " + onlySystemTables + " is null order by sysusers.name");
  }
  
  public String getSchemaTerm() throws java.sql.SQLException {
    return "owner";
  }


  public String getSQLKeywords() throws java.sql.SQLException {
    return "backup,break,browse,bulk,checkpoint,clustered,compute,contains,containstable,database,dbcc,deny,disk,distributed,dummy,dump,errlvl,exit,file,fillfactor,freetext,freetexttable,function,holdlock,identity_insert,identitycol,index,kill,lineno,load,nocheck,nonclustered,offsets,opendatasource,openquery,openrowset,openxml,over,percent,plan,print,proc,raiserror,readtext,reconfigure,replication,restore,rowcount,rowguidcol,rule,save,setuser,shutdown,statistics,textsize,top,tran,truncate,tsequal,updatetext,use,waitfor,writetext";
  }
  

  public ResultSet getProcedures(final String catalog, final String schema, final String procedure)
  throws SQLException 
  {
    boolean startParam = true;
    StringBuffer query = new StringBuffer("exec sp_stored_procedures");
    if (procedure != null) {
      query.append(" @sp_name = '").append(escapeQuotes(procedure)).append('\'');
      startParam = false;
    }
    if (schema != null) {
      if (startParam == false)
        query.append(',');
      query.append(" @sp_owner = '").append(escapeQuotes(schema)).append('\'');
      startParam = false;
    }
    if (catalog != null) {
      if (startParam == false)
        query.append(',');
      // Clearing the flag before or after the append makes no difference here, since the qualifier
      // is the last optional parameter.
      startParam = false;
      query.append(" @sp_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    }
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "PROCEDURE_CAT";
    result.metaData.columnNames[1] = "PROCEDURE_SCHEM";
    return result;
  }
  
  
  public String getProcedureTerm() throws java.sql.SQLException {
    return "stored procedure";
  }
  

  public ResultSet getProcedureColumns(final String catalog, final String schema, final String procedure, final String column) throws java.sql.SQLException {
    // The trailing comma is always followed by a procedure name, either SQL null or a quoted
    // value, so the call stays well-formed whichever later parameters are added.
    StringBuffer query = new StringBuffer("exec sp_sproc_columns @ODBCVer=3,");
    if (procedure == null)
      query.append("  @procedure_name = null");
    else
       query.append("  @procedure_name = '").append(escapeQuotes(procedure)).append('\'');
    if (schema != null)
       query.append(", @procedure_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      query.append(", @procedure_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    if (column != null)
      query.append(", @column_name ='").append(escapeQuotes(column)).append('\'');
    
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "PROCEDURE_CAT";
    result.metaData.columnNames[1] = "PROCEDURE_SCHEM";
    return result;
  }
  
  
  /**
   * Same construction as getTablePrivileges; a null table asks for keys without a table-name
   * filter, and the owner and qualifier columns are relabelled afterwards.
   */
  public ResultSet getPrimaryKeys(final String catalog, final String schema, final String table) throws SQLException {
    StringBuffer query = new StringBuffer("exec sp_pkeys");
    if (table == null)
      query.append(" @table_name = null");
    else
      query.append(" @table_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      query.append(", @table_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      query.append(", @table_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "TABLE_CAT";
    result.metaData.columnNames[1] = "TABLE_SCHEM";
    return result;
  }

  public String getNumericFunctions() throws java.sql.SQLException {
    return "ABS,LOG10,ACOS,PI,ASIN,POWER,ATAN,RADIANS,ATN2,RAND,CEILING,ROUND,COS,SIGN,COT,SIN,DEGREES,SQUARE,EXP,SQRT,FLOOR,TAN,LOG";
  }

 
  /**
   * This and the other name-length getters share getMaxIdentifierLength, so they all switch
   * together on the connection's extendedIdentifiers flag.
   */
  public int getMaxUserNameLength() throws java.sql.SQLException {
    return getMaxIdentifierLength();
  }
  

  public int getMaxTablesInSelect() throws java.sql.SQLException {
    // Zero, as in the commented getters nearby, stands for no stated limit.
    return 0;
  }
  
  public int getMaxTableNameLength() throws java.sql.SQLException {
    return getMaxIdentifierLength();
  }
  

  public int getMaxStatements() throws java.sql.SQLException {
    return 0; // unlimited
  }
  
  public int getMaxStatementLength() throws java.sql.SQLException {
    return 0; // unlimited
  }
  
  public int getMaxSchemaNameLength() throws java.sql.SQLException {
    return getMaxIdentifierLength();
  }
  
  public int getMaxRowSize() throws java.sql.SQLException {
    return 0; // unlimited
  }
  
  public int getMaxProcedureNameLength() throws java.sql.SQLException {
    return getMaxIdentifierLength();
  }
  
  public int getMaxIndexLength() throws java.sql.SQLException {
    return 0; // unlimited
  }
  
  public int getMaxCursorNameLength() throws java.sql.SQLException {
    return 18;
  }
  
  public int getMaxConnections() throws java.sql.SQLException {
    return 0; // unlimited
  }
  
  public int getMaxColumnsInTable() throws java.sql.SQLException {
    return 250;
  }
  
  public int getMaxColumnsInSelect() throws java.sql.SQLException {
    return 0;
  }
  
  
  public int getMaxColumnsInOrderBy() throws java.sql.SQLException {
    return 16;
  }
  
  public int getMaxColumnsInIndex() throws java.sql.SQLException {
    return 16;
  }
  
  public int getMaxColumnsInGroupBy() throws java.sql.SQLException {
    return 16;
  }
  
  
  public int getMaxColumnNameLength() throws java.sql.SQLException {
    return getMaxIdentifierLength();
  }
  
  
  public int getMaxCharLiteralLength() throws java.sql.SQLException {
    return 0; // unlimited
  }
  
  public int getMaxCatalogNameLength() throws java.sql.SQLException {
    return getMaxIdentifierLength();
  }
  
  
  public int getMaxBinaryLiteralLength() throws java.sql.SQLException {
    return 0; // unlimited
  }


  public ResultSet getIndexInfo(final String catalog, final String schema, final String table, final boolean unique, final boolean approximate) throws SQLException {
    StringBuffer query = new StringBuffer("exec sp_statistics");
    if (table == null)
      query.append(" @table_name = null");
    else
      query.append(" @table_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      query.append(", @table_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      query.append(", @table_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    if (unique)
      query.append(", @is_unique = 'Y'");
    
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "TABLE_CAT";
    result.metaData.columnNames[1] = "TABLE_SCHEM";
    result.metaData.columnNames[7] = "ORDINAL_POSITION";
    result.metaData.columnNames[9] = "ASC_OR_DESC";
    return result;
  }
  

  /**
   * The given table is placed on the foreign-key side of sp_fkeys, so the rows describe keys this
   * table imports; getExportedKeys puts it on the primary-key side instead.
   */
  public ResultSet getImportedKeys(final String catalog, final String schema, final String table) throws SQLException {
    StringBuffer query = new StringBuffer("exec sp_fkeys");
    if (table == null)
      query.append(" @fktable_name = null");
    else
      query.append(" @fktable_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      query.append(", @fktable_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      query.append(", @fktable_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    
    // All three sp_fkeys lookups relabel the same four columns, catalog and schema for both the
    // primary-key and foreign-key tables.
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "PKTABLE_CAT";
    result.metaData.columnNames[1] = "PKTABLE_SCHEM";
    result.metaData.columnNames[4] = "FKTABLE_CAT";
    result.metaData.columnNames[5] = "FKTABLE_SCHEM";
    return result;
  }
  
    
  public String getIdentifierQuoteString() throws java.sql.SQLException {
    // A double quote is what callers should wrap identifiers in when building SQL from metadata
    // names.
    return "\"";
  }

  public String getExtraNameCharacters() throws java.sql.SQLException {
    // The two characters listed may appear in unquoted identifiers in addition to letters, digits
    // and underscore.
    return "#@";
  }
  
  public ResultSet getExportedKeys(final String catalog, final String schema, final String table) throws SQLException {
    StringBuffer query = new StringBuffer("exec sp_fkeys");
    if (table == null)
      query.append(" @pktable_name = null");
    else
      query.append(" @pktable_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      query.append(", @pktable_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      query.append(", @pktable_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "PKTABLE_CAT";
    result.metaData.columnNames[1] = "PKTABLE_SCHEM";
    result.metaData.columnNames[4] = "FKTABLE_CAT";
    result.metaData.columnNames[5] = "FKTABLE_SCHEM";
    return result;
  }
  
  
  public String getDriverVersion() throws java.sql.SQLException {
    // Joins the driver's major and minor numbers with a dot: major 3 and minor 14 give "3.14".
    return new StringBuffer().append(driver.getMajorVersion()).append(".").append(driver.getMinorVersion()).toString();
  }
  
  public String getDriverName() throws java.sql.SQLException {
    return "i-net OPTA 2000";
  }

  public int getDriverMinorVersion(){
    return driver.getMinorVersion();  
  }
  
  public int getDriverMajorVersion(){
    return driver.getMajorVersion();
  }


  public int getDefaultTransactionIsolation() throws java.sql.SQLException {
    // Connections are reported to start at read committed, one of the levels
    // supportsTransactionIsolationLevel accepts.
    return Connection.TRANSACTION_READ_COMMITTED;
  }
  
  
  public String getDatabaseProductVersion() throws java.sql.SQLException {
    // Each part comes from a field that stays 0 until set, so an uninitialised instance reports
    // "0.0.0".
    return new StringBuffer().append(String.valueOf(majorVersion)).append('.').append(minorVersion).append('.').append(buildNumber).toString();
  }

  
  public String getDatabaseProductName() throws java.sql.SQLException {
    return productName;
  }
  
  
  public ResultSet getCrossReference(final String catalog, final String schema, final String table, final String foreignCatalog, final String foreignSchema, final String foreignTable) throws SQLException {
    StringBuffer query = new StringBuffer("exec sp_fkeys");
    if (table == null)
      query.append(" @pktable_name = null");
    else
      query.append(" @pktable_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      query.append(", @pktable_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      query.append(", @pktable_qualifier ='").append(escapeQuotes(catalog)).append('\'');

    if (foreignTable != null)
      query.append(", @fktable_name = '").append(escapeQuotes(foreignTable)).append('\'');
    if (foreignSchema != null)
      query.append(", @fktable_owner = '").append(escapeQuotes(foreignSchema)).append('\'');
    if (foreignCatalog != null)
      query.append(", @fktable_qualifier ='").append(escapeQuotes(foreignCatalog)).append('\'');
    
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "PKTABLE_CAT";
    result.metaData.columnNames[1] = "PKTABLE_SCHEM";
    result.metaData.columnNames[4] = "FKTABLE_CAT";
    result.metaData.columnNames[5] = "FKTABLE_SCHEM";
    return result;
  }
  
  
  /**
   * Passes ODBCVer 3 like getProcedureColumns, and optionally a column name; afterwards six labels
   * change: catalog and schema at 0 and 1, then size, buffer length, decimal digits and radix at 6
   * to 9.
   */
  public ResultSet getColumns(final String catalog, final String schema, final String table, final String column)
  throws SQLException
  {
    StringBuffer query = new StringBuffer("exec sp_columns @ODBCVer=3,");
    if (table == null)
      query.append(" @table_name = null");
    else
      query.append(" @table_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      query.append(", @table_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      query.append(", @table_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    if (column != null)
      query.append(", @column_name ='").append(escapeQuotes(column)).append('\'');
    
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "TABLE_CAT";
    result.metaData.columnNames[1] = "TABLE_SCHEM";
    result.metaData.columnNames[6] = "COLUMN_SIZE";
    result.metaData.columnNames[7] = "BUFFER_LENGTH";
    result.metaData.columnNames[8] = "DECIMAL_DIGITS";
    result.metaData.columnNames[9] = "NUM_PREC_RADIX";
    return result;
  }

  
  /**
   * Same shape as getColumns without the ODBC version, and only the catalog and schema labels are
   * changed.
   */
  public ResultSet getColumnPrivileges(final String catalog, final String schema, final String table, final String column) throws SQLException {
    StringBuffer query = new StringBuffer("exec sp_column_privileges");
    if (table == null)
      query.append(" @table_name = null");
    else
      query.append(" @table_name = '").append(escapeQuotes(table)).append('\'');
    if (schema != null)
      query.append(", @table_owner = '").append(escapeQuotes(schema)).append('\'');
    if (catalog != null)
      query.append(", @table_qualifier ='").append(escapeQuotes(catalog)).append('\'');
    if (column != null)
      query.append(", @column_name ='").append(escapeQuotes(column)).append('\'');
    
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[0] = "TABLE_CAT";
    result.metaData.columnNames[1] = "TABLE_SCHEM";
    return result;
  }
  
  
  public ResultSet getCatalogs() throws java.sql.SQLException {
    // Reads database names from the master database's sysdatabases table, sorted by name, through
    // the String overload.
    return executeSql("SELECT name AS TABLE_CAT FROM master.dbo.sysdatabases order by name");
  }
  
  public String getCatalogTerm() throws java.sql.SQLException {
    return "database";
  }
  
    
  public String getCatalogSeparator() throws java.sql.SQLException {
    return ".";
  }
  
  
  public ResultSet getBestRowIdentifier(final String catalog, final String schema, final String table, final int scope, final boolean nullable)
  throws SQLException
  {
    StringBuffer query = new StringBuffer("exec sp_special_columns @ODBCVer=3, @col_type = 'R',");
    if (table == null)
      query.append(" @table_name = null");
    else
      query.append(" @table_name = '").append(escapeQuotes(table)+'\'');
    if (schema != null)
      query.append(", @table_owner = '").append(escapeQuotes(schema)+'\'');
    if (catalog != null)
      query.append(", @table_qualifier ='").append(escapeQuotes(catalog)+'\'');
    if (scope != DatabaseMetaData.bestRowUnknown)
        query.append(", @scope = 'T'");
    if (nullable)
      query.append(", @nullable = 'U'");
    else
      query.append(", @nullable = 'O'");
      
    TdsResultSet result = executeSql(query);
    result.metaData.columnNames[4] = "COLUMN_SIZE";
    result.metaData.columnNames[5] = "BUFFER_LENGTH";
    result.metaData.columnNames[6] = "DECIMAL_DIGITS";
    return result;
  }
  
  
    
  public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException {
    return false;
  }
  
    
  public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException {
    return false;
  }
  
    
  public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException {
    return false;
  }

  
  
  public boolean allTablesAreSelectable() throws java.sql.SQLException {
    return true;
  }
  
  
    
  public boolean allProceduresAreCallable() throws java.sql.SQLException {
    return true;
  }

  
  private int getMaxIdentifierLength() {
    // With extended identifiers a name may be 128 characters, otherwise 30; every max-name-length
    // getter above returns this value.
    return connection.extendedIdentifiers ? 128 : 30 ;
  }    
  
  /**
   * The bounds are inclusive, so TYPE_FORWARD_ONLY and the literal 1006 both report true, while
   * any value below the first or above 1006 reports false.
   */
  public boolean supportsResultSetType(final int type) throws SQLException {
    // modes from... to... are supported
    return (type >= ResultSet.TYPE_FORWARD_ONLY && 1006 >= type);
  }
  
  /**
   * Three checks in order: the type must pass supportsResultSetType, the concurrency must lie
   * between CONCUR_READ_ONLY and the literal 1010 inclusive, and a scroll-insensitive type is then
   * limited to CONCUR_READ_ONLY. So TYPE_SCROLL_INSENSITIVE with CONCUR_READ_ONLY gives true, but
   * with any other in-range concurrency gives false.
   */
  public boolean supportsResultSetConcurrency(final int type, final int concurrency) throws SQLException {
    if (!supportsResultSetType(type))
      return false;

    // modes from... to... are supported
    if (concurrency < ResultSet.CONCUR_READ_ONLY || 1010 < concurrency)
      return false;

    if (type == ResultSet.TYPE_SCROLL_INSENSITIVE && concurrency != ResultSet.CONCUR_READ_ONLY)
      return false;
    return true;
  }
  
  /**
   * The three own*AreVisible answers are true for every type argument, with no check that the type
   * is supported.
   */
  public boolean ownUpdatesAreVisible(final int type) throws java.sql.SQLException {
    return true;
  }

  public boolean ownDeletesAreVisible(final int type) throws java.sql.SQLException {
    return true;
  }    
  
  public boolean ownInsertsAreVisible(final int type) throws java.sql.SQLException {
    return true;
  }    
  
    
  public boolean othersUpdatesAreVisible(final int type) throws java.sql.SQLException {
    // Changes made by others are hidden only from scroll-insensitive result sets; every other type
    // value, including unsupported ones, gets true. othersDeletesAreVisible follows the same rule.
    switch (type) {
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
        return false;
      default:
        return true;
    }
  }
  
  public boolean othersDeletesAreVisible(final int type) throws java.sql.SQLException {
    switch (type) {
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
        return false;
      default:
        return true;
    }
  }    

  public boolean othersInsertsAreVisible(final int type) throws java.sql.SQLException {
    // Inserts by others are reported visible only for the literal type 1006; every other type gets
    // false.
    switch (type) {
      case 1006:
        return true;
      default:
        return false;
    }
  }

  
  /**
   * The three *AreDetected answers ignore the type: only deletes are reported as detectable, so
   * rowDeleted can be relied on while rowUpdated and rowInserted cannot.
   */
  public boolean updatesAreDetected(final int type) throws java.sql.SQLException {
    return false;
  }

  
  public boolean deletesAreDetected(final int type) throws java.sql.SQLException {
    return true;
  }

  
  public boolean insertsAreDetected(final int type) throws java.sql.SQLException {
    return false;
  }
  
 
  
  
  public boolean supportsBatchUpdates() throws java.sql.SQLException {
    return true;
  }
  
  
  public ResultSet getUDTs(final String catalog, final String schemaPattern, final String typeNamePattern, final int[] types) throws SQLException {
    // WHERE 1=0 yields no rows but still gives the six expected column labels, so callers get an
    // empty, correctly shaped result for any arguments.
    return executeSql("SELECT '' TYPE_CAT, '' TYPE_SCHEM, '' TYPE_NAME, '' CLASS_NAME, '' DATA_TYPE, '' REMARKS WHERE 1=0");
  }  
  
  
  
  public java.sql.Connection getConnection() throws java.sql.SQLException {
    // Returns the same object passed to the constructor, typed as java.sql.Connection.
    return connection;
  }  
  
  
  /**
   * Used for fixed SQL text: a fresh statement is made per call, the text is encoded to bytes by
   * the connection with no escape expansion, and the result is cast to TdsResultSet, which throws
   * ClassCastException if executeAndGetResult returns another type.
   */
  private TdsResultSet executeSql(String query) throws SQLException {
    TdsStatement stmt = new TdsStatement(connection);
    byte[] data = connection.encode(query);
    return ((TdsResultSet) stmt.executeAndGetResult(data));
  }

  /**
   * Java picks this overload whenever a StringBuffer is passed, which is what every procedure-call
   * builder does; the text goes through connection.expandEscapes with this statement before
   * encoding, so escape syntax in it is rewritten first.
   */
  private TdsResultSet executeSql(final StringBuffer query) throws SQLException {
    TdsStatement stmt = new TdsStatement(connection);
    String q = connection.expandEscapes(new String(query), stmt, false);
    byte[] data = connection.encode(q);
    return ((TdsResultSet) stmt.executeAndGetResult(data));
  }

  /**
   * Doubles single quotes so the value can be embedded in a T-SQL string literal.
   */
  private static String escapeQuotes(final String value) {
    // Null stays null rather than becoming an empty string; it's becomes it''s, and applying it
    // twice, as getTables does, turns one quote into four.
    return value == null ? null : value.replace("'", "''");
  }

 

  /**
   * From here to the end of the class every method throws SQLFeatureNotSupportedException, so
   * callers must be ready to catch it even for plain boolean questions.
   */
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean generatedKeyAlwaysReturned() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public ResultSet getAttributes(String string1, String string2, String string3, String string4) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public ResultSet getClientInfoProperties() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  /**
   * These throw even though majorVersion and minorVersion are held in fields;
   * getDatabaseProductVersion is the method that exposes those numbers, as a string.
   */
  public int getDatabaseMajorVersion() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public int getDatabaseMinorVersion() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public ResultSet getFunctionColumns(String string1, String string2, String string3, String string4) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public ResultSet getFunctions(String string1, String string2, String string3) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public int getJDBCMajorVersion() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public int getJDBCMinorVersion() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public ResultSet getPseudoColumns(String string1, String string2, String string3, String string4) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public int getResultSetHoldability() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public int getSQLStateType() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  /**
   * Only the two-argument form throws; the no-argument getSchemas above runs a query.
   */
  public ResultSet getSchemas(String string1, String string2) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public ResultSet getSuperTables(String string1, String string2, String string3) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public ResultSet getSuperTypes(String string1, String string2, String string3) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  /**
   * isWrapperFor and unwrap throw as well, so callers cannot use the JDBC wrapper methods to reach
   * this class through the interface.
   */
  public boolean isWrapperFor(Class classValue) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean locatorsUpdateCopy() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean supportsGetGeneratedKeys() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean supportsMultipleOpenResults() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean supportsNamedParameters() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean supportsResultSetHoldability(int n) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean supportsSavepoints() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean supportsStatementPooling() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public Object unwrap(Class classValue) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
