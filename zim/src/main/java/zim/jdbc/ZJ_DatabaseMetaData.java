/*
 * Answers JDBC metadata questions for one ZIM connection. A small set of methods return values:
 * the connection object, its URL, user name and read-only flag are looked up on the held
 * ZJ_Connection at each call, while product name and version, driver name and version and the
 * stored-procedure flag come from ZJ_Def. Every other method throws an SQLException whose message
 * names the method, so callers must treat an exception as "unknown" rather than as a false or
 * empty answer. Nothing is cached or changed after construction, so answers follow the connection
 * at the moment of each call.
 */
package zim.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database meta data of a ZIM connection: the URL, user name, product and driver names and
 * versions. Other requests are not supported.
 */
public final class ZJ_DatabaseMetaData implements DatabaseMetaData {

    /**
     * Connection this metadata describes; getConnection returns it, and getURL, getUserName and
     * isReadOnly call through it on every request. Assigned only in the constructor and never
     * replaced.
     */
    private ZJ_Connection theConn;
    private ZJ_Driver theDriver;

    /**
     * Construct the meta data of a connection.
     */
    protected ZJ_DatabaseMetaData(ZJ_Connection conn, ZJ_Driver driver) {
        // The constructor is protected on a final class, so only code in the zim.jdbc package can
        // create this object. conn must not be null: nothing here checks it, and a null would
        // surface later as a NullPointerException from getURL, getUserName or isReadOnly, while
        // getConnection would simply return null.
        theConn = conn;
        theDriver = driver;
    }

    /**
     * Unsupported methods throw an SQLException built from the message alone, so getSQLState() on
     * it is null and getErrorCode() is 0; the only way to tell which call failed is the message
     * text, which repeats the method name.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        throw new SQLException("allProceduresAreCallable is not supported.");
    }

    public boolean allTablesAreSelectable() throws SQLException {
        throw new SQLException("allTablesAreSelectable is not supported.");
    }

    /**
     * A tool that checks this after a failed auto-commit gets an exception instead of true or
     * false, so it must decide on its own whether its open result sets are still usable.
     */
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        throw new SQLException("autoCommitFailureClosesAllResultSets is not supported.");
    }

    /**
     * Both data-definition questions throw, so code that wraps DDL in transactions cannot learn
     * from here whether a commit is implied or the DDL is ignored.
     */
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        throw new SQLException("dataDefinitionCausesTransactionCommit is not supported.");
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        throw new SQLException("dataDefinitionIgnoredInTransactions is not supported.");
    }

    /**
     * The type argument is never read; the same exception comes for TYPE_FORWARD_ONLY, a
     * scrollable type or any other int, valid or not.
     */
    public boolean deletesAreDetected(int type) throws SQLException {
        throw new SQLException("deletesAreDetected is not supported.");
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        throw new SQLException("doesMaxRowSizeIncludeBlobs is not supported.");
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        throw new SQLException("generatedKeyAlwaysReturned is not supported.");
    }

    /**
     * Catalog and schema lookups that would return a ResultSet throw instead of returning an empty
     * one, so a browsing tool sees an error rather than "no rows". All arguments, including null
     * patterns, are ignored.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        throw new SQLException("getAttributes is not supported.");
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        throw new SQLException("getBestRowIdentifier is not supported.");
    }

    /**
     * Code that builds qualified names such as catalog.table must catch this and fall back to
     * unqualified names, since neither the separator nor the term for catalogs is available.
     */
    public String getCatalogSeparator() throws SQLException {
        throw new SQLException("getCatalogSeparator is not supported.");
    }

    public String getCatalogTerm() throws SQLException {
        throw new SQLException("getCatalogTerm is not supported.");
    }

    public ResultSet getCatalogs() throws SQLException {
        throw new SQLException("getCatalogs is not supported.");
    }

    /**
     * Client info property names are not listed, so callers of Connection.setClientInfo cannot
     * learn here which names exist.
     */
    public ResultSet getClientInfoProperties() throws SQLException {
        throw new SQLException("getClientInfoProperties is not supported.");
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        throw new SQLException("getColumnPrivileges is not supported.");
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw new SQLException("getColumns is not supported.");
    }

    /**
     * Returns the very object passed to the constructor, not a copy or a new connection, so
     * closing the returned Connection closes the one this metadata belongs to.
     */
    public Connection getConnection() throws SQLException {
        return theConn;
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        throw new SQLException("getCrossReference is not supported.");
    }

    /**
     * Numeric database versions are not offered, yet getDatabaseProductVersion below answers;
     * callers that compare versions have to parse that string themselves.
     */
    public int getDatabaseMajorVersion() throws SQLException {
        throw new SQLException("getDatabaseMajorVersion is not supported.");
    }

    public int getDatabaseMinorVersion() throws SQLException {
        throw new SQLException("getDatabaseMinorVersion is not supported.");
    }

    /**
     * Read from ZJ_Def on every call without consulting theConn, so all instances report the same
     * product name at any moment, whichever connection they were built for.
     */
    public String getDatabaseProductName() throws SQLException {
        return ZJ_Def.DBProdName;
    }

    /**
     * Like the name, the product version is taken from ZJ_Def rather than asked of the connection.
     */
    public String getDatabaseProductVersion() throws SQLException {
        return ZJ_Def.DBProdVersion;
    }

    /**
     * Pools that record the default isolation level in order to restore it later must catch this
     * exception.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        throw new SQLException("getDefaultTransactionIsolation is not supported.");
    }

    /**
     * Unlike most methods here this one has no throws clause, matching the DatabaseMetaData
     * declaration; it returns the ZJ_Def value directly.
     */
    public int getDriverMajorVersion() {
        return ZJ_Def.DriverMajorVersion;
    }

    public int getDriverMinorVersion() {
        return ZJ_Def.DriverMinorVersion;
    }

    /**
     * The name is a ZJ_Def value, read fresh on each call and independent of theConn.
     */
    public String getDriverName() throws SQLException {
        return ZJ_Def.DriverName;
    }

    /**
     * Joins the two ints with a dot: major 3 and minor 10 yield "3.10". As text "3.10" sorts
     * before "3.9", so version checks should use getDriverMajorVersion and getDriverMinorVersion
     * numerically instead of this string.
     */
    public String getDriverVersion() throws SQLException {
        return ZJ_Def.DriverMajorVersion + "." + ZJ_Def.DriverMinorVersion;
    }

    /**
     * Key and index lookups (exported, imported, cross-reference, index info, primary) all throw,
     * so mapping tools cannot derive relationships between tables through this object.
     */
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        throw new SQLException("getExportedKeys is not supported.");
    }

    public String getExtraNameCharacters() throws SQLException {
        throw new SQLException("getExtraNameCharacters is not supported.");
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw new SQLException("getFunctionColumns is not supported.");
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw new SQLException("getFunctions is not supported.");
    }

    /**
     * Without a quote string, SQL generators cannot learn from here how to quote identifiers
     * holding spaces or reserved words; they must catch this and choose their own quoting.
     */
    public String getIdentifierQuoteString() throws SQLException {
        throw new SQLException("getIdentifierQuoteString is not supported.");
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        throw new SQLException("getImportedKeys is not supported.");
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        throw new SQLException("getIndexInfo is not supported.");
    }

    /**
     * Both JDBC version queries throw, so the JDBC level this class implements cannot be read back
     * from it at run time.
     */
    public int getJDBCMajorVersion() throws SQLException {
        throw new SQLException("getJDBCMajorVersion is not supported.");
    }

    public int getJDBCMinorVersion() throws SQLException {
        throw new SQLException("getJDBCMinorVersion is not supported.");
    }

    /**
     * Every getMax* limit throws; tools that size buffers or validate name lengths from these
     * limits must supply their own defaults.
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
        throw new SQLException("getMaxBinaryLiteralLength is not supported.");
    }

    public int getMaxCatalogNameLength() throws SQLException {
        throw new SQLException("getMaxCatalogNameLength is not supported.");
    }

    public int getMaxCharLiteralLength() throws SQLException {
        throw new SQLException("getMaxCharLiteralLength is not supported.");
    }

    public int getMaxColumnNameLength() throws SQLException {
        throw new SQLException("getMaxColumnNameLength is not supported.");
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        throw new SQLException("getMaxColumnsInGroupBy is not supported.");
    }

    public int getMaxColumnsInIndex() throws SQLException {
        throw new SQLException("getMaxColumnsInIndex is not supported.");
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        throw new SQLException("getMaxColumnsInOrderBy is not supported.");
    }

    public int getMaxColumnsInSelect() throws SQLException {
        throw new SQLException("getMaxColumnsInSelect is not supported.");
    }

    public int getMaxColumnsInTable() throws SQLException {
        throw new SQLException("getMaxColumnsInTable is not supported.");
    }

    /**
     * A pool cannot size itself from the server's connection limit through this object either.
     */
    public int getMaxConnections() throws SQLException {
        throw new SQLException("getMaxConnections is not supported.");
    }

    public int getMaxCursorNameLength() throws SQLException {
        throw new SQLException("getMaxCursorNameLength is not supported.");
    }

    public int getMaxIndexLength() throws SQLException {
        throw new SQLException("getMaxIndexLength is not supported.");
    }

    public int getMaxProcedureNameLength() throws SQLException {
        throw new SQLException("getMaxProcedureNameLength is not supported.");
    }

    public int getMaxRowSize() throws SQLException {
        throw new SQLException("getMaxRowSize is not supported.");
    }

    public int getMaxSchemaNameLength() throws SQLException {
        throw new SQLException("getMaxSchemaNameLength is not supported.");
    }

    public int getMaxStatementLength() throws SQLException {
        throw new SQLException("getMaxStatementLength is not supported.");
    }

    public int getMaxStatements() throws SQLException {
        throw new SQLException("getMaxStatements is not supported.");
    }

    public int getMaxTableNameLength() throws SQLException {
        throw new SQLException("getMaxTableNameLength is not supported.");
    }

    public int getMaxTablesInSelect() throws SQLException {
        throw new SQLException("getMaxTablesInSelect is not supported.");
    }

    public int getMaxUserNameLength() throws SQLException {
        throw new SQLException("getMaxUserNameLength is not supported.");
    }

    /**
     * The four function-list methods (numeric, string, system, time/date) throw, so SQL editors
     * get no function names for completion or escape translation.
     */
    public String getNumericFunctions() throws SQLException {
        throw new SQLException("getNumericFunctions is not supported.");
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        throw new SQLException("getPrimaryKeys is not supported.");
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        throw new SQLException("getProcedureColumns is not supported.");
    }

    public String getProcedureTerm() throws SQLException {
        throw new SQLException("getProcedureTerm is not supported.");
    }

    /**
     * Procedure listing throws even though supportsStoredProcedures may report true; a caller must
     * know procedure names in advance rather than discover them here.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        throw new SQLException("getProcedures is not supported.");
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw new SQLException("getPseudoColumns is not supported.");
    }

    /**
     * Holdability cannot be queried here, and supportsResultSetHoldability further down throws
     * too, so this object gives no holdability information at all.
     */
    public int getResultSetHoldability() throws SQLException {
        throw new SQLException("getResultSetHoldability is not supported.");
    }

    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        throw new SQLException("getRowIdLifetime is not supported.");
    }

    /**
     * No extra keyword list is available, so highlighters and quoting logic only have the standard
     * SQL keywords to go on.
     */
    public String getSQLKeywords() throws SQLException {
        throw new SQLException("getSQLKeywords is not supported.");
    }

    /**
     * The SQLState convention cannot be queried, and the exceptions this class throws carry no
     * SQLState anyway.
     */
    public int getSQLStateType() throws SQLException {
        throw new SQLException("getSQLStateType is not supported.");
    }

    public String getSchemaTerm() throws SQLException {
        throw new SQLException("getSchemaTerm is not supported.");
    }

    /**
     * Both getSchemas overloads throw the same message, so the text alone does not reveal which
     * overload was called; the stack trace does.
     */
    public ResultSet getSchemas() throws SQLException {
        throw new SQLException("getSchemas is not supported.");
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        throw new SQLException("getSchemas is not supported.");
    }

    public String getSearchStringEscape() throws SQLException {
        throw new SQLException("getSearchStringEscape is not supported.");
    }

    public String getStringFunctions() throws SQLException {
        throw new SQLException("getStringFunctions is not supported.");
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw new SQLException("getSuperTables is not supported.");
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw new SQLException("getSuperTypes is not supported.");
    }

    public String getSystemFunctions() throws SQLException {
        throw new SQLException("getSystemFunctions is not supported.");
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw new SQLException("getTablePrivileges is not supported.");
    }

    /**
     * Table types such as TABLE or VIEW are not listed, so a caller has no type names to pass in
     * the types array of getTables.
     */
    public ResultSet getTableTypes() throws SQLException {
        throw new SQLException("getTableTypes is not supported.");
    }

    /**
     * getTables throws for any catalog, pattern or types array, including null; listing the tables
     * of a database is not possible through this metadata object.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        throw new SQLException("getTables is not supported.");
    }

    public String getTimeDateFunctions() throws SQLException {
        throw new SQLException("getTimeDateFunctions is not supported.");
    }

    /**
     * Tools that map SQL types to database types get no catalogue of type names, sizes or
     * precisions to consult here.
     */
    public ResultSet getTypeInfo() throws SQLException {
        throw new SQLException("getTypeInfo is not supported.");
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        throw new SQLException("getUDTs is not supported.");
    }

    /**
     * Delegates to the connection's zjGetURL on each call; no copy is kept here, so the answer is
     * whatever the connection reports at that moment.
     */
    public String getURL() throws SQLException {
        return theConn.zjGetURL();
    }

    /**
     * The user name likewise comes from theConn at call time, through zjGetUserName.
     */
    public String getUserName() throws SQLException {
        return theConn.zjGetUserName();
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        throw new SQLException("getVersionColumns is not supported.");
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        throw new SQLException("insertsAreDetected is not supported.");
    }

    public boolean isCatalogAtStart() throws SQLException {
        throw new SQLException("isCatalogAtStart is not supported.");
    }

    /**
     * Goes through the connection's public isReadOnly rather than a zj helper, so the answer and
     * any SQLException are the same as calling Connection.isReadOnly directly.
     */
    public boolean isReadOnly() throws SQLException {
        return theConn.isReadOnly();
    }

    /**
     * Answers false for every interface, even DatabaseMetaData itself or this class; callers that
     * test isWrapperFor before calling unwrap will therefore never call unwrap.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        throw new SQLException("locatorsUpdateCopy is not supported.");
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        throw new SQLException("nullPlusNonNullIsNull is not supported.");
    }

    /**
     * All four null-ordering questions throw, so code that emits NULLS FIRST or NULLS LAST clauses
     * cannot learn the default ordering from here.
     */
    public boolean nullsAreSortedAtEnd() throws SQLException {
        throw new SQLException("nullsAreSortedAtEnd is not supported.");
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        throw new SQLException("nullsAreSortedAtStart is not supported.");
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        throw new SQLException("nullsAreSortedHigh is not supported.");
    }

    public boolean nullsAreSortedLow() throws SQLException {
        throw new SQLException("nullsAreSortedLow is not supported.");
    }

    /**
     * The visibility and detection methods ignore their type argument and throw for every result
     * set type, so cursor-sensitivity checks must assume nothing.
     */
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        throw new SQLException("othersDeletesAreVisible is not supported.");
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        throw new SQLException("othersInsertsAreVisible is not supported.");
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        throw new SQLException("othersUpdatesAreVisible is not supported.");
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        throw new SQLException("ownDeletesAreVisible is not supported.");
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        throw new SQLException("ownInsertsAreVisible is not supported.");
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        throw new SQLException("ownUpdatesAreVisible is not supported.");
    }

    /**
     * All six identifier-case methods throw, so tools that normalise table names before lookups
     * must pick a case convention on their own.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        throw new SQLException("storesLowerCaseIdentifiers is not supported.");
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        throw new SQLException("storesLowerCaseQuotedIdentifiers is not supported.");
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        throw new SQLException("storesMixedCaseIdentifiers is not supported.");
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        throw new SQLException("storesMixedCaseQuotedIdentifiers is not supported.");
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        throw new SQLException("storesUpperCaseIdentifiers is not supported.");
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        throw new SQLException("storesUpperCaseQuotedIdentifiers is not supported.");
    }

    /**
     * No SQL grammar level is reported; each ANSI92 and grammar question throws, so a client
     * choosing a SQL dialect must decide without help from here.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        throw new SQLException("supportsANSI92EntryLevelSQL is not supported.");
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        throw new SQLException("supportsANSI92FullSQL is not supported.");
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        throw new SQLException("supportsANSI92IntermediateSQL is not supported.");
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        throw new SQLException("supportsAlterTableWithAddColumn is not supported.");
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        throw new SQLException("supportsAlterTableWithDropColumn is not supported.");
    }

    /**
     * Frameworks that check this before addBatch must catch the exception and send statements one
     * at a time.
     */
    public boolean supportsBatchUpdates() throws SQLException {
        throw new SQLException("supportsBatchUpdates is not supported.");
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        throw new SQLException("supportsCatalogsInDataManipulation is not supported.");
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        throw new SQLException("supportsCatalogsInIndexDefinitions is not supported.");
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        throw new SQLException("supportsCatalogsInPrivilegeDefinitions is not supported.");
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        throw new SQLException("supportsCatalogsInProcedureCalls is not supported.");
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        throw new SQLException("supportsCatalogsInTableDefinitions is not supported.");
    }

    public boolean supportsColumnAliasing() throws SQLException {
        throw new SQLException("supportsColumnAliasing is not supported.");
    }

    public boolean supportsConvert() throws SQLException {
        throw new SQLException("supportsConvert is not supported.");
    }

    /**
     * As with the no-argument form, fromType and toType are not read and the message is identical,
     * so the two overloads cannot be told apart by it.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        throw new SQLException("supportsConvert is not supported.");
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        throw new SQLException("supportsCoreSQLGrammar is not supported.");
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        throw new SQLException("supportsCorrelatedSubqueries is not supported.");
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        throw new SQLException("supportsDataDefinitionAndDataManipulationTransactions is not supported.");
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        throw new SQLException("supportsDataManipulationTransactionsOnly is not supported.");
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        throw new SQLException("supportsDifferentTableCorrelationNames is not supported.");
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        throw new SQLException("supportsExpressionsInOrderBy is not supported.");
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        throw new SQLException("supportsExtendedSQLGrammar is not supported.");
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        throw new SQLException("supportsFullOuterJoins is not supported.");
    }

    /**
     * Generated-key support cannot be probed here, and generatedKeyAlwaysReturned above throws
     * too.
     */
    public boolean supportsGetGeneratedKeys() throws SQLException {
        throw new SQLException("supportsGetGeneratedKeys is not supported.");
    }

    public boolean supportsGroupBy() throws SQLException {
        throw new SQLException("supportsGroupBy is not supported.");
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        throw new SQLException("supportsGroupByBeyondSelect is not supported.");
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        throw new SQLException("supportsGroupByUnrelated is not supported.");
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        throw new SQLException("supportsIntegrityEnhancementFacility is not supported.");
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        throw new SQLException("supportsLikeEscapeClause is not supported.");
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        throw new SQLException("supportsLimitedOuterJoins is not supported.");
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        throw new SQLException("supportsMinimumSQLGrammar is not supported.");
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        throw new SQLException("supportsMixedCaseIdentifiers is not supported.");
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        throw new SQLException("supportsMixedCaseQuotedIdentifiers is not supported.");
    }

    /**
     * The multiple-result questions throw, so code that loops over getMoreResults cannot check up
     * front whether several results may come back.
     */
    public boolean supportsMultipleOpenResults() throws SQLException {
        throw new SQLException("supportsMultipleOpenResults is not supported.");
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        throw new SQLException("supportsMultipleResultSets is not supported.");
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        throw new SQLException("supportsMultipleTransactions is not supported.");
    }

    public boolean supportsNamedParameters() throws SQLException {
        throw new SQLException("supportsNamedParameters is not supported.");
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        throw new SQLException("supportsNonNullableColumns is not supported.");
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        throw new SQLException("supportsOpenCursorsAcrossCommit is not supported.");
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        throw new SQLException("supportsOpenCursorsAcrossRollback is not supported.");
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        throw new SQLException("supportsOpenStatementsAcrossCommit is not supported.");
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        throw new SQLException("supportsOpenStatementsAcrossRollback is not supported.");
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        throw new SQLException("supportsOrderByUnrelated is not supported.");
    }

    public boolean supportsOuterJoins() throws SQLException {
        throw new SQLException("supportsOuterJoins is not supported.");
    }

    public boolean supportsPositionedDelete() throws SQLException {
        throw new SQLException("supportsPositionedDelete is not supported.");
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        throw new SQLException("supportsPositionedUpdate is not supported.");
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        throw new SQLException("supportsResultSetConcurrency is not supported.");
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        throw new SQLException("supportsResultSetHoldability is not supported.");
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        throw new SQLException("supportsResultSetType is not supported.");
    }

    /**
     * Transaction managers that choose between savepoints and full rollbacks cannot decide from
     * this object.
     */
    public boolean supportsSavepoints() throws SQLException {
        throw new SQLException("supportsSavepoints is not supported.");
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        throw new SQLException("supportsSchemasInDataManipulation is not supported.");
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        throw new SQLException("supportsSchemasInIndexDefinitions is not supported.");
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        throw new SQLException("supportsSchemasInPrivilegeDefinitions is not supported.");
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        throw new SQLException("supportsSchemasInProcedureCalls is not supported.");
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        throw new SQLException("supportsSchemasInTableDefinitions is not supported.");
    }

    /**
     * SELECT ... FOR UPDATE support is not reported; callers that want row locks must know the
     * server's behaviour from elsewhere.
     */
    public boolean supportsSelectForUpdate() throws SQLException {
        throw new SQLException("supportsSelectForUpdate is not supported.");
    }

    public boolean supportsStatementPooling() throws SQLException {
        throw new SQLException("supportsStatementPooling is not supported.");
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        throw new SQLException("supportsStoredFunctionsUsingCallSyntax is not supported.");
    }

    /**
     * The only supports* method here that answers: it returns ZJ_Def.SupportRemoteProcedure, the
     * same for every connection, while getProcedures and getProcedureColumns still throw.
     */
    public boolean supportsStoredProcedures() throws SQLException {
        return ZJ_Def.SupportRemoteProcedure;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        throw new SQLException("supportsSubqueriesInComparisons is not supported.");
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        throw new SQLException("supportsSubqueriesInExists is not supported.");
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        throw new SQLException("supportsSubqueriesInIns is not supported.");
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        throw new SQLException("supportsSubqueriesInQuantifieds is not supported.");
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        throw new SQLException("supportsTableCorrelationNames is not supported.");
    }

    /**
     * The level argument is not examined; the exception comes for TRANSACTION_NONE through
     * TRANSACTION_SERIALIZABLE alike.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        throw new SQLException("supportsTransactionIsolationLevel is not supported.");
    }

    /**
     * Whether transactions exist is not reported, so callers cannot use this to decide between
     * commit/rollback and auto-commit only.
     */
    public boolean supportsTransactions() throws SQLException {
        throw new SQLException("supportsTransactions is not supported.");
    }

    public boolean supportsUnion() throws SQLException {
        throw new SQLException("supportsUnion is not supported.");
    }

    public boolean supportsUnionAll() throws SQLException {
        throw new SQLException("supportsUnionAll is not supported.");
    }

    /**
     * Returns null for any requested class without checking it, so a caller must test the result
     * before use; isWrapperFor above never reports a match.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        throw new SQLException("updatesAreDetected is not supported.");
    }

    /**
     * Both local-file questions throw; nothing in this class describes how data is stored on disk.
     */
    public boolean usesLocalFilePerTable() throws SQLException {
        throw new SQLException("usesLocalFilePerTable is not supported.");
    }

    public boolean usesLocalFiles() throws SQLException {
        throw new SQLException("usesLocalFiles is not supported.");
    }
}
