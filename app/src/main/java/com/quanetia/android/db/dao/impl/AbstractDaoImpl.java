package com.quanetia.android.db.dao.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.dao.DaoInterface;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encapsulation base class for the database operation. Write your
 * "xxxDaoImpl.java" class inherits this class to get the following database
 * operating functions:
 * <ol>
 * <li>Provide ORMLite database operation interface</li>
 * <li>Provide additional database operation interface</li>
 * <li>ContentObserver definition and annotation modes. In order to enable
 * external components to listen to the database changes.</li>
 * </ol>
 *
 */
public abstract class AbstractDaoImpl<T, K> implements DaoInterface<T, K> {
    /**
     * Database connection information
     */
    protected OrmLiteDatabaseHelper databaseHelper;

    /**
     * Pattern recognizing the type of an SQL statement
     */
    private static Pattern sStmtPattern = Pattern
            .compile(
                    "^((INSERT|UPDATE|SELECT|WITH|DELETE))(?:[^;\']|(?:\'[^\']+\'))+[;]{0,1}\\s*$",
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Observer for observing data changes
     *
     */
    public interface ContentObserver {
        /**
         * Callback method
         *
         * @param operator my database operator
         * @param table    operation data
         * @param status   operating type, reference
         *                 "DaoInterface#STMT_INSERT, DaoInterface#STMT_UPDATE,
         *                 DaoInterface#STMT_DELETE"
         * @param selfChange "true" if the change was made by the DAO that registered this observer
         */
        void onChange(String operator, String table, int status,
                      boolean selfChange);
    }

    /**
     * Observer collection
     */
    private static final Map<ContentObserver, Object> observerMap = new ConcurrentHashMap<ContentObserver, Object>();

    /**
     * Placeholder value for every entry. observerMap serves as a concurrent set of observers, and
     * ConcurrentHashMap accepts no null values, so one shared object fills the value slot. A null
     * observer is rejected by the map with a NullPointerException.
     */
    private static final Object constantObject = new Object();

    /**
     * Observer registered by this instance
     */
    private ContentObserver selfObserver = null;

    /**
     * Implement the constructor of the parent class
     *
     * @param context context
     */
    public AbstractDaoImpl(Context context) {
        // This runs while the superclass constructor is executing, before the subclass constructor
        // body and its field initialisers. An override of getDatabaseHelper must therefore work
        // from the context argument alone.
        this.databaseHelper = getDatabaseHelper(context);
    }

    /**
     * Supply the database helper used by this DAO.
     *
     * @param context context
     * @return initiate database object
     */
    public abstract OrmLiteDatabaseHelper getDatabaseHelper(Context context);

    /**
     * Get ORMLite abstraction dao object.
     *
     * @return ORMLite abstraction dao object
     * @throws SQLException
     */
    public abstract Dao<T, K> getDao() throws SQLException;

    /**
     * The statement type of the check operation
     *
     * @param stmt stmt statement
     * @return operation type, STMT_SELECT if the statement changes no data
     */
    private int judgeStatementType(String stmt) {
        // Null or empty SQL counts as a statement that changes nothing, so executeRaw sends no
        // notification for it.
        if (TextUtils.isEmpty(stmt)) {
            return STMT_SELECT;
        }
        // The pattern needs the whole text to start with a keyword and to hold no semicolon
        // outside single-quoted literals. It may end with at most one semicolon plus whitespace.
        // Example: "DELETE FROM t WHERE name='a;b';" matches and yields STMT_DELETE. Two
        // statements separated by a semicolon do not match.
        Matcher m = sStmtPattern.matcher(stmt);
        if (m.matches()) {
            // Group 1 holds the keyword as written; the pattern is case-insensitive, so the checks
            // ignore case. A WITH statement matches but falls through every branch and is reported
            // as STMT_SELECT.
            String match = m.group(1);
            if ("delete".equalsIgnoreCase(match)) {
                return STMT_DELETE;
            } else if ("insert".equalsIgnoreCase(match)) {
                return STMT_INSERT;
            } else if ("update".equalsIgnoreCase(match)) {
                return STMT_UPDATE;
            }
        } else {
            // Fallback for text the pattern rejects, such as several statements or an empty
            // literal '' (the pattern needs at least one character between quotes). Here only the
            // leading keyword decides. Leading whitespace or a comment before the keyword makes
            // the statement count as STMT_SELECT.
            String temp = stmt.toLowerCase();

            if (temp.startsWith("delete")) {
                return STMT_DELETE;
            }

            if (temp.startsWith("insert")) {
                return STMT_INSERT;
            }
            
            if (temp.startsWith("update")) {
                return STMT_UPDATE;
            }
        }

        return STMT_SELECT;
    }

    /**
     * Operator passed to observers; none by default.
     */
    public String getDaoOperator() {
        // The value returned here is passed to every observer as the operator argument.
        return null;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // the basic operating interface of ORMLite framework
    //
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Update or insert a record
     *
     * @param t need to save the data
     * @return values, see "STATUS_CREATED" and "STATUS_UPDATED", or -1 if unknown
     * @throws SQLException
     */
    private int createOrUpdate(T t) throws SQLException {
        // Maps the ORMLite status to STATUS_CREATED or STATUS_UPDATED. A null status, or one that
        // reports neither, gives -1, which the insert methods treat as "not saved".
        Dao.CreateOrUpdateStatus status = this.getDao().createOrUpdate(t);
        if (status == null) {
            return -1;
        }

        if (status.isCreated()) {
            return STATUS_CREATED;
        }

        if (status.isUpdated()) {
            return STATUS_UPDATED;
        }

        return -1;

    }

    /**
     * Query data from the database.
     *
     * @param query query data condition
     * @return return data found
     * @throws SQLException
     */
    public List<T> query(PreparedQuery<T> query) throws SQLException {
        return this.getDao().query(query);
    }

    /**
     * Get data whose fields match the non-default fields of the condition object.
     *
     * @param t conditions
     * @return data that meet the conditions
     * @throws SQLException
     */
    public List<T> queryForMatching(T t) throws SQLException {
        return this.getDao().queryForMatching(t);
    }

    /**
     * Query and obtain data which satisfy the conditions.
     *
     * @param fieldValues - column and value
     * @return query conditions and data in range
     * @throws SQLException
     */
    public List<T> queryForFieldValues(Map<String, Object> fieldValues)
            throws SQLException {
        return this.getDao().queryForFieldValues(fieldValues);
    }

    public QueryBuilder<T, K> queryBuilder() throws SQLException {
        return this.getDao().queryBuilder();
    }

    /**
     * You can easily update all data lines that match the specified parameter
     * data, using the "UPDATE" statement. These configurations are just the
     * "SET" statement or "WHERE" statement.
     *
     * @return a builder to update data
     */
    public UpdateBuilder<T, K> updateBuilder() throws SQLException {
        return this.getDao().updateBuilder();
    }

    /**
     * You can easily delete all data lines in the data table that match the "WHERE" statement.
     *
     * @return a builder to delete data
     */
    public DeleteBuilder<T, K> deleteBuilder() throws SQLException {
        return this.getDao().deleteBuilder();
    }

    /**
     * Query and get the data corresponding to the unique id.
     *
     * @param k record of one unique id
     * @return returned data
     * @throws SQLException
     */
    public T queryForKey(K k) throws SQLException {
        return getDao().queryForId(k);
    }

    /**
     * Query and get the first item of the information
     *
     * @param query query data condition
     * @return returned data
     * @throws SQLException
     */
    public T queryForFirst(PreparedQuery<T> query) throws SQLException {
        return this.getDao().queryForFirst(query);
    }

    /**
     * Get all the records of the data table.
     *
     * @return all records
     * @throws SQLException
     */
    public List<T> queryForAll() throws SQLException {
        return getDao().queryForAll();
    }

    /**
     * Get all records whose given column equals the given value.
     *
     * @param fieldName column name
     * @param value     column value
     * @return records that meet the specific field
     * @throws SQLException
     */
    public List<T> queryForEq(String fieldName, Object value) throws SQLException {
        return this.getDao().queryForEq(fieldName, value);
    }

    public T queryByRowId(long rowid) throws SQLException {
        GenericRawResults<T> rawResults = null;
        try {
            // The table's rowid selects the row, not the mapped id field. The raw row mapper turns
            // the row into T, and getFirstResult gives null when no row has that rowid.
            String sql = "select * from " + getTableName() + " where rowid=?";
            rawResults = queryRaw(sql, this.getDao().getRawRowMapper(), String.valueOf(rowid));
            if (rawResults == null) {
                return null;
            }
            return rawResults.getFirstResult();
        } finally {
            // Closing in finally releases the results even when mapping throws. An IOException
            // from close is only logged, so it cannot replace the query's own result or exception.
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<T> queryByRowIds(long startId, int endId) throws SQLException {
        GenericRawResults<T> preResult = null;
        try {
            // BETWEEN includes both ends: startId 5 and endId 7 return rows 5, 6 and 7. An endId
            // below startId matches nothing.
            String sql = "select * from " + getTableName() + " where rowid between ? and ?";
            preResult = queryRaw(sql, getDao().getRawRowMapper(), String.valueOf(startId), String.valueOf(endId));
            if (preResult == null) {
                return null;
            }

            List<T> result = new ArrayList<T>();

            for (T t : preResult) {
                result.add(t);
            }

            // An empty result is returned as null, never as an empty list, so callers must check
            // for null.
            return result.isEmpty() ? null : result;
        } finally {
            if (preResult != null) {
                try {
                    preResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<T> queryByRowIds(List<Long> rowids) throws SQLException {
        // A null or empty id list returns null without touching the database.
        if (rowids == null || rowids.isEmpty()) {
            return null;
        }
        StringBuilder temp = new StringBuilder();
        temp.append('(');
        boolean first = true;
        for (Long rowid : rowids) {
            // The ids are written into the SQL text rather than bound as arguments. Each one is a
            // Long, so the text holds only digits and minus signs. A null element is rejected
            // before any SQL is built. Example: [3, 8, 12] gives "where rowid IN (3,8,12) ".
            if (rowid == null) {
                throw new IllegalArgumentException("one of the IN values is null");
            }
            if (first) {
                first = false;
            } else {
                temp.append(',');
            }
            temp.append(rowid);
        }
        temp.append(") ");
        String sql = "select * from " + getTableName() + " where rowid IN " + temp.toString();

        GenericRawResults<T> preResult = null;
        try {
            preResult = queryRaw(sql, getDao().getRawRowMapper());
            if (preResult == null) {
                return null;
            }

            List<T> result = new ArrayList<T>();

            for (T t : preResult) {
                result.add(t);
            }

            // Same null-for-empty rule as the range query.
            return result.isEmpty() ? null : result;
        } finally {
            if (preResult != null) {
                try {
                    preResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refresh the data object with the values stored in the database.
     *
     * @param t data that need to be refreshed
     * @return '1' if success, otherwise '0'
     * @throws SQLException
     */
    public int refresh(T t) throws SQLException {
        return this.getDao().refresh(t);
    }

    /**
     * Insert data
     *
     * @param t data that need to be saved
     * @return 1 if the record was created or updated, otherwise 0
     * @throws SQLException
     */
    public int insert(T t) throws SQLException {
        // A created and an updated record both return 1, the value of STATUS_CREATED. Observers
        // still receive STMT_INSERT for a creation and STMT_UPDATE for an update.
        int status = createOrUpdate(t);
        if (status == STATUS_CREATED) {
            this.notifyContentChanged(STMT_INSERT);
            return STATUS_CREATED;
        }

        if (status == STATUS_UPDATED) {
            this.notifyContentChanged(STMT_UPDATE);
            return STATUS_CREATED;
        }

        // Reached when createOrUpdate gives -1; no notification is sent.
        return 0;
    }

    public T insertIfNotExists(T t) throws SQLException {
        // A null record returns null before any query.
        if (t == null) {
            return null;
        }
        Dao<T, K> dao = getDao();
        // The lookup uses the id of t. When a record with that id exists, it is returned unchanged
        // and t is not written.
        T data = dao.queryForSameId(t);
        if (data == null) {
            // Observers are notified only when create reports at least one row. Once no existing
            // record was found, t is returned either way.
            if (dao.create(t) > 0) {
                this.notifyContentChanged(STMT_INSERT);
            }
            data = t;
        }
        return data;
    }

    /**
     * Insert data
     *
     * @param list data that need to be saved
     * @return 1 if any record was created or updated, otherwise 0
     * @throws SQLException
     */
    public int insert(List<T> list) throws SQLException {
        // newCount is a flag, not a count: it becomes 1 once any record is saved and stays there,
        // so three saved records still return 1. Each record is saved on its own with no
        // transaction. An exception part-way leaves the earlier records stored and sends no
        // notification. A null list throws NullPointerException.
        int newCount = 0;
        for (T t : list) {
            final int result = createOrUpdate(t);
            if (result != -1) {
                newCount = 1;
            }
        }

        if (newCount > 0) {
            // One notification with STMT_INSERT covers the whole list, even when the records were
            // updates.
            this.notifyContentChanged(STMT_INSERT);
        }

        return newCount;
    }

    /**
     * Use transaction operation to insert data (one by one)
     *
     * @param list records that need to be saved
     * @return 1 if any record was created or updated, otherwise 0
     */
    public int insertInTx(final List<T> list) throws SQLException {
        // A null or empty list returns 0 before a connection or transaction is opened.
        if (list == null || list.isEmpty()) {
            return 0;
        }

        final ConnectionSource connectionSource = this.getDao()
                .getConnectionSource();
        TransactionManager transactionManager = new TransactionManager(connectionSource);

        // If call throws, callInTransaction rolls back every record saved so far and rethrows as
        // SQLException, so the notification below is skipped. The inner newCount is a 0/1 flag, as
        // in insert(List).
        int newCount = transactionManager.callInTransaction(new Callable<Integer>() {

            public Integer call() throws Exception {
                int result;
                int newCount = 0;

                for (T t : list) {
                    result = createOrUpdate(t);

                    if (result != -1) {
                        newCount = 1;
                    }
                }
                return newCount;
            }
        });

        // Observers hear of the change only after the transaction has committed.
        if (newCount > 0) {
            this.notifyContentChanged(STMT_INSERT);
        }

        return newCount;
    }

    /**
     * Update data.
     *
     * @param t
     * @return the number of data that were updated
     * @throws SQLException
     */
    public int update(T t) throws SQLException {
        try {
            int result = this.getDao().update(t);
            result = result <= 0 ? 0 : result;

            if (result > 0) {
                notifyContentChanged(STMT_UPDATE);
            }

            return result;

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the DAO is rethrown as SQLException, so callers
            // handle a single exception type.
            throw new SQLException(e);
        }
    }

    /**
     * The key of data that need to be updated
     *
     * @param t
     * @param k
     * @return the number of data that were updated
     * @throws SQLException
     */
    public int updateKey(T t, K k) throws SQLException {
        int result = this.getDao().updateId(t, k);

        result = result <= 0 ? 0 : result;

        if (result > 0) {
            this.notifyContentChanged(STMT_UPDATE);
        }

        return result;
    }

    /**
     * Update data with a prepared update statement.
     *
     * @param updateMode
     * @return Updated data lines
     * @throws SQLException
     */
    public int update(PreparedUpdate<T> updateMode) throws SQLException {
        try {
            int result = this.getDao().update(updateMode);

            result = result <= 0 ? 0 : result;

            if (result > 0) {
                this.notifyContentChanged(STMT_UPDATE);
            }

            return result;
        } catch (IllegalArgumentException e) {
            throw new SQLException(e);
        }
    }

    /**
     * Update data (note: can only be updated according to the user ID)
     *
     * @param list Need to be updated records
     * @return the number of updated records; 0 if the list is empty
     * @throws SQLException
     */
    public int update(List<T> list) throws SQLException {
        int updateCount = 0;

        // A null or empty list returns 0 without obtaining the DAO.
        if (list == null || list.isEmpty()) {
            return updateCount;
        }

        Dao<T, K> dao = this.getDao();

        int result = 0;
        for (T t : list) {
            try {
                // Each record is updated separately with no transaction. A record whose update
                // throws SQLException is logged and skipped, and the remaining records are still
                // updated.
                result = this.getDao().update(t);
                result = result <= 0 ? 0 : result;
                updateCount += result;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (updateCount > 0) {
            this.notifyContentChanged(STMT_UPDATE);
        }

        return updateCount;
    }

    /**
     * Use transactions to update data
     *
     * @param list records to be updated
     * @return 0 means update failed; non-zero means update success
     * @throws SQLException
     */
    public int updateInTx(final List<T> list) throws SQLException {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        final ConnectionSource connectionSource = this.getDao()
                .getConnectionSource();
        TransactionManager transactionManager = new TransactionManager(connectionSource);

        int updateCount = transactionManager
                .callInTransaction(new Callable<Integer>() {
                    public Integer call() throws Exception {
                        int result;
                        int updateCount = 0;
                        for (T t : list) {
                            // A failure on any record rolls back every record of this call and
                            // propagates; no notification follows.
                            result = getDao().update(t);
                            result = result <= 0 ? 0 : result;
                            updateCount += result;
                        }
                        return updateCount;
                    }
                });

        if (updateCount > 0) {
            this.notifyContentChanged(STMT_UPDATE);
        }

        return updateCount;
    }

    public GenericRawResults<Object[]> queryRaw(String sql,
                                                DataType[] columnTypes, String... arguments) throws SQLException {
        return this.getDao().queryRaw(sql, columnTypes, arguments);
    }

    public <UO> GenericRawResults<UO> queryRaw(String sql,
                                               RawRowMapper<UO> rowMapper, String... arguments)
            throws SQLException {
        return this.getDao().queryRaw(sql, rowMapper, arguments);
    }

    public GenericRawResults<String[]> queryRaw(String sql, String... arguments)
            throws SQLException {
        return this.getDao().queryRaw(sql, arguments);
    }

    /**
     * You can return a single number based on query results that meet SQL
     * conditions.
     *
     * @see DaoInterface#queryRawValue(String, String...)
     */
    public long queryRawValue(String sql, String... args) throws SQLException {
        return this.getDao().queryRawValue(sql, args);
    }

    /**
     * For some unfriendly mysql statements, the ORM tool does not provide the
     * corresponding interface. We provide an execution interface using native
     * Sql, subject to native sql statements compatible with the type of
     * database used by the driver level is passed in sql.
     *
     * @see DaoInterface#executeRaw(String, String...)
     */
    public int executeRaw(String sql, String... args) throws SQLException {
        int ret;
        // A null args array runs the statement with no bound arguments. An empty array still goes
        // to executeRaw.
        if (args != null) {
            ret = this.getDao().executeRaw(sql, args);
        } else {
            ret = this.getDao().executeRawNoArgs(sql);
        }

        // The type is judged only after the statement ran, so a statement that throws sends no
        // notification. Statements judged as STMT_SELECT never notify.
        final int stmtType = judgeStatementType(sql);

        if (stmtType != STMT_SELECT) {
            notifyContentChanged(stmtType);
        }

        return ret;
    }

    public Class<T> getDataClass() {
        try {
            // A failure to obtain the DAO is logged and reported as null rather than thrown.
            return this.getDao().getDataClass();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @see Dao#isTableExists()
     */
    public boolean isTableExists() throws SQLException {
        return this.getDao().isTableExists();
    }

    public boolean idExists(K k) throws SQLException {
        return this.getDao().idExists(k);
    }

    /**
     * Delete based on data. The deletion operation only needs members of id.
     *
     * @param obj user data to be deleted
     * @return the number of deleted data rows
     * @throws SQLException
     */
    public int delete(T obj) throws SQLException {

        final int count = this.getDao().delete(obj);
        if (count > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return count;
    }

    /**
     * Delete data based on a specific id
     *
     * @param id specific id
     * @return the number of deleted data rows
     * @throws SQLException
     */
    public int deleteByKey(K id) throws SQLException {

        final int count = this.getDao().deleteById(id);
        if (count > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return count;
    }

    /**
     * Delete data based on multiple ID values
     *
     * @param ids need to be deleted
     * @return the number of deleted data rows
     * @throws SQLException
     */
    public int deleteByKeys(List<K> ids) throws SQLException {
        final int count = this.getDao().deleteIds(ids);
        if (count > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return count;
    }

    /**
     * Use the transaction to delete data
     *
     * @param ids the value of the ID
     * @return the number of deleted data rows
     * @throws SQLException
     */
    public int deleteByKeysInTx(final List<K> ids) throws SQLException {
        // Each id is deleted with its own statement inside one transaction, and the counts are
        // summed. A throw on any id rolls back the deletes already made. A null list throws inside
        // the transaction.
        final ConnectionSource connectionSource = this.getDao()
                .getConnectionSource();
        TransactionManager transactionManager = new TransactionManager(connectionSource);

        int count = transactionManager.callInTransaction(new Callable<Integer>() {
            public Integer call() throws Exception {
                int ret = 0;
                for (K id : ids) {
                    ret += getDao().deleteById(id);
                }
                return ret;
            }
        });

        if (count > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return count;
    }

    /**
     * Delete a batch of data in the database based on a specified set of delete
     * objects. Delete operations only use the id of data fields. Setting
     * field members of other objects will not bring the corresponding
     * consequences of deletion.
     *
     * @param datas recordings need to be deleted
     * @return the number of data deleted from the corresponding table
     * @throws SQLException
     */
    public int delete(List<T> datas) throws SQLException {
        final int count = this.getDao().delete(datas);

        if (count > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return count;
    }

    /**
     * Transaction use to delete a batch of data It is recommended that you use
     * "delete (PreparedDelete<T> preparedDelete)".
     *
     * @param datas datasets to be deleted
     * @return the number of data deleted from the corresponding table
     */
    public int deleteInTx(final List<T> datas) throws SQLException {
        final ConnectionSource connectionSource = this.getDao()
                .getConnectionSource();
        TransactionManager transactionManager = new TransactionManager(connectionSource);

        // Each record is deleted separately inside one transaction, and the counts are summed. A
        // throw on any record rolls back the earlier deletes and skips the notification.
        int count = transactionManager.callInTransaction(new Callable<Integer>() {
            public Integer call() throws Exception {
                int ret = 0;
                for (T t : datas) {
                    ret += getDao().delete(t);
                }
                return ret;
            }
        });

        if (count > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return count;
    }

    /**
     * You need to delete data objects to build deletion statements. We
     * recommend that you use this method to delete a data.
     *
     * @param preparedDelete object that need to be deleted in this table
     * @return the number of deleted data rows
     * @throws SQLException
     */
    @Override
    public int delete(PreparedDelete<T> preparedDelete)
            throws SQLException {
        final int count = this.getDao().delete(preparedDelete);

        if (count > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return count;
    }

    /**
     * Deletes the data from the database according to the specified column and
     * value.
     *
     * @param column specified column (it is usually a table index column)
     * @param value  column corresponding to the specified value
     * @return data count
     * @throws SQLException
     */
    public int delete(String column, Object value)
            throws SQLException {

        DeleteBuilder<T, K> deleteBuilder = this.getDao().deleteBuilder();

        // Builds a single equality clause on column. A value that matches no row deletes nothing
        // and sends no notification.
        deleteBuilder.where().eq(column, value);

        PreparedDelete<T> preparedDelete = deleteBuilder.prepare();

        final int count = this.getDao().delete(preparedDelete);

        if (count > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return count;
    }

    public int delete(Map<String, Object> fieldValues)
            throws SQLException {
        // A null or empty map is rejected up front, so a delete without conditions never reaches
        // the builder.
        if (fieldValues == null || fieldValues.isEmpty()) {
            throw new SQLException("Invalid column names or values");
        }

        DeleteBuilder<T, K> deleteBuilder = this.getDao().deleteBuilder();

        Where<T, K> where = deleteBuilder.where();

        int count = 0;

        Iterator<Map.Entry<String, Object>> iterator = fieldValues.entrySet().iterator();
        while (iterator.hasNext()) {
            // count is the number of clauses added so far, so and() goes before every clause
            // except the first. Example: {"a"=1, "b"=2} builds a = 1 AND b = 2, in the map's
            // iteration order.
            if (count > 0) {
                where.and();
            }

            Map.Entry<String, Object> entry = iterator.next();
            where.eq(entry.getKey(), entry.getValue());

            count += 1;
        }

        PreparedDelete<T> preparedDelete = deleteBuilder.prepare();

        final int ret = this.getDao().delete(preparedDelete);

        if (ret > 0) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return ret;
    }

    public boolean deleteAll() throws SQLException {
        // There is no where clause, so every row of the table is deleted.
        PreparedDelete<T> preparedDelete = this.getDao().deleteBuilder()
                .prepare();

        // An already empty table deletes 0 rows. The result is then false and no notification is
        // sent, although the table ends empty.
        final boolean success = this.getDao().delete(preparedDelete) > 0;

        if (success) {
            this.notifyContentChanged(STMT_DELETE);
        }

        return success;
    }

    /**
     * total number of records
     *
     * @throws SQLException
     * @see DaoInterface#count()
     */
    public long count() throws SQLException {
        return this.getDao().countOf();
    }

    public long countOf(PreparedQuery<T> queryCondition) throws SQLException {
        return this.getDao().countOf(queryCondition);
    }

    public String getTableName() {
        try {
            // An SQLException is logged and null is returned instead.
            return this.getDao().getTableName();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public CloseableIterator<T> iterator() throws SQLException {
        return this.getDao().iterator();
    }

    /**
     * @throws SQLException .
     * @see DaoInterface#iterator(int)
     */
    public CloseableIterator<T> iterator(int resultFlags) throws SQLException {
        return this.getDao().iterator(resultFlags);
    }

    /**
     * @throws SQLException
     * @see DaoInterface#iterator(PreparedQuery)
     */
    public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery)
            throws SQLException {
        return this.getDao().iterator(preparedQuery);
    }

    /**
     * @throws SQLException
     * @see DaoInterface#iterator(PreparedQuery, int)
     */
    public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery,
                                         int resultFlags) throws SQLException {
        return this.getDao().iterator(preparedQuery, resultFlags);
    }

    /**
     * @throws SQLException
     * @see DaoInterface#getWrappedIterable
     */
    public CloseableWrappedIterable<T> getWrappedIterable()
            throws SQLException {
        return this.getDao().getWrappedIterable();
    }

    /**
     * @throws SQLException
     * @see DaoInterface#getWrappedIterable
     */
    public CloseableWrappedIterable<T> getWrappedIterable(PreparedQuery<T> preparedQuery)
            throws SQLException {
        return this.getDao().getWrappedIterable(preparedQuery);
    }

    /**
     * @see DaoInterface#closeLastIterator
     */
    public void closeLastIterator() throws IOException, SQLException {
        this.getDao().closeLastIterator();
    }

    /**
     * @throws SQLException .
     * @see DaoInterface#objectsEqual(Object, Object)
     */
    public boolean objectsEqual(T data1, T data2) throws SQLException {
        return this.getDao().objectsEqual(data1, data2);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Processing of data changes related to ContentObserver
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Notify the registered observers that the table content changed.
     * <p>
     * If "deliverContentChangedNotifications()" returns false, no observer is notified.
     *
     * @throws SQLException
     * @see #deliverContentChangedNotifications()
     */
    protected void notifyContentChanged(int status) throws SQLException {
        // Checked first, so a subclass can switch off observer notifications for all its changes.
        if (!deliverContentChangedNotifications()) {
            return;
        }

        if (observerMap.isEmpty()) {
            return;
        }

        // observerMap is static, so every observer registered through any DAO instance hears this
        // DAO's changes too. Iterating a ConcurrentHashMap key set is weakly consistent, so
        // observers added or removed during delivery cause no ConcurrentModificationException.
        // Callbacks run synchronously on the thread that made the change.
        for (ContentObserver observer : observerMap.keySet()) {
            // This instance's own observer is skipped unless receiveSelfNotifications returns
            // true. Observers of other instances are always called.
            if (!receiveSelfNotifications() && observer == selfObserver) {
                continue;
            }
            // The table name is read once per observer. An SQLException here stops delivery to the
            // remaining observers and reaches the caller of the write, after the data was already
            // changed.
            observer.onChange(this.getDaoOperator(), this.getDao().getTableName(), status, observer == selfObserver);
        }

    }

    /**
     * 发送一个数据变更的广播
     */
    public static final String ACTION_TABLE_CHANGED = "com.quanetia.android.db.action.TABLE_CHANGED";
    public static final String EXTRA_TABLE_NAME = "tableName";

    /**
     * A channel separate from ContentObserver: a system broadcast, delivered to any receiver
     * registered for ACTION_TABLE_CHANGED, with the table name under EXTRA_TABLE_NAME. The name is
     * null when the DAO cannot be obtained.
     */
    protected void notifyTableChanged(Context context) {
        final Intent intent = new Intent(ACTION_TABLE_CHANGED);
        intent.putExtra(EXTRA_TABLE_NAME, getTableName());
        context.sendBroadcast(intent);
    }

    /**
     * Whether content change notifications are delivered to observers.
     *
     * @return "true" to notify observers of changes, otherwise "false"
     */
    protected boolean deliverContentChangedNotifications() {
        return true;
    }

    /**
     * Whether the observer registered by this instance is notified of the
     * changes made by this instance.
     *
     * @return "false" means the observer registered by this instance does not receive
     * "ContentObserver.onChange()" for its own changes; "true" means it does.
     */
    protected boolean receiveSelfNotifications() {
        // With false, changes made by this instance reach only observers registered by other
        // instances.
        return false;
    }

    /**
     * Register callback
     *
     * @param observer observer
     */
    public void registerObserver(ContentObserver observer) {
        // Only the last observer registered through this instance counts as its own. An earlier
        // one stays registered but is then treated as foreign and receives this instance's
        // changes. Registering the same observer twice keeps one entry.
        observerMap.put(observer, constantObject);
        selfObserver = observer;
    }

    /**
     * Unregister callback notification
     *
     * @param observer observer
     */
    public void unregisterObserver(
            ContentObserver observer) {
        // Removing the observer and clearing selfObserver happen under one lock. Unregistering an
        // observer that was never registered leaves the map unchanged.
        synchronized (observerMap) {
            observerMap.remove(observer);
            if (observer == selfObserver) {
                selfObserver = null;
            }
        }
    }

}
