package com.quanetia.android.db.dao;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Code introduction: Database access related interface
 * 
 */
public interface DaoInterface<T, K> {

	/**
	 * Statement kinds that AbstractDaoImpl passes to ContentObserver.onChange as its status
	 * argument. These are separate from the STATUS_* save results below, but STMT_INSERT and
	 * STMT_UPDATE share the numbers 1 and 2 with STATUS_CREATED and STATUS_UPDATED.
	 * Changing any of these numbers changes what existing observers receive.
	 */
	public static final int STMT_UNKNOWN = -1;
	/**
	 * This value also means "changes no data". judgeStatementType returns it for null or empty
	 * SQL, for SELECT and WITH statements, and for any text that does not begin with insert,
	 * update or delete. executeRaw then sends no notification.
	 */
	public static final int STMT_SELECT = 0;
	/**
	 * Batch inserts notify once with this value after the whole list, not once per record.
	 * Observers also receive it when the records were updates rather than new rows.
	 */
	public static final int STMT_INSERT = 1;
	/**
	 * executeRaw reports UPDATE statements with this value only after the statement ran. A
	 * statement that throws never reaches the notification.
	 */
	public static final int STMT_UPDATE = 2;
	/**
	 * Delete operations notify with this value only when at least one row was removed. A delete
	 * that matches nothing, including deleteAll on an empty table, is silent.
	 */
	public static final int STMT_DELETE = 3;

	/**
	 * Save status, representing this record is new addition
	 */
	public static final int STATUS_CREATED = 1;
	/**
	 * Save status, representing this operation is a modification
	 */
	public static final int STATUS_UPDATED = 2;
	/**
	 * Save status, indicates an unknown operation
	 */
	public static final int STATUS_UNKNOWN = 0;

	/**
	 * Query data from the database
	 * 
	 * @param query
	 *            query data condition
	 * @return return data found
	 * @throws SQLException
	 */
	public List<T> query(PreparedQuery<T> query) throws SQLException;

	/**
	 * Get all records of the data table
	 * 
	 * @return all records
	 * @throws SQLException
	 */
	public List<T> queryForAll() throws SQLException;

	/**
	 * Get all records whose given column equals the given value.
	 * 
	 * @param fieldName
	 *            query column name
	 * @param value
	 *            query column value
	 * @return records that meet the specific field conditions
	 * @throws SQLException
	 */
	public List<T> queryForEq(String fieldName, Object value) throws SQLException;

	/**
	 * Get the data class.
	 * 
	 * @return data class of the DAO, or "null" if the DAO is not available
	 */
	public Class<T> getDataClass();

	/**
	 * Obtain raw SQL statement.
	 * 
	 */
	public GenericRawResults<String[]> queryRaw(String sql, String... arguments)
			throws SQLException;

	/**
	 * Obtain raw SQL statement.
	 * 
	 */
	public GenericRawResults<Object[]> queryRaw(String sql, DataType[] columnType,
			String... arguments) throws SQLException;

	/**
	 * Get raw SQL statement.
	 * 
	 */
	public <UO> GenericRawResults<UO> queryRaw(String sql, RawRowMapper<UO> rowMapper,
			String... arguments) throws SQLException;

	/**
	 * Query data based on a specific rowId (Note: rowId based on table). This is
	 * a quick query method.
	 * 
	 * @param rowid
	 *            rowId of the corresponding table
	 * @return You can get data based on rowId
	 * @throws SQLException
	 */
	public T queryByRowId(long rowid) throws SQLException;

	/**
	 * Query data in the scope of RowId.
	 * 
	 * @param startPos
	 *            start position
	 * @param endPos
	 *            end position
	 * @return The data queried, "null" if none
	 * @throws SQLException
	 */
	public List<T> queryByRowIds(long startPos, int endPos) throws SQLException;

	/**
	 * Query data with the given rowIds
	 * 
	 * @param rowids
	 *            rowId array
	 * @return List of data queried, "null" if none
	 * @throws SQLException
	 */
	public List<T> queryByRowIds(List<Long> rowids) throws SQLException;

	/**
	 * Get data whose fields match the non-default fields of the condition object.
	 * 
	 * @param conditions
	 *            conditions
	 * @return data that meet the condition
	 * @throws SQLException
	 */
	public List<T> queryForMatching(T conditions) throws SQLException;

	/**
	 * Query and get data which satisfies certain requirements
	 * 
	 * @param fieldValues
	 *            Given fieldName = value pairs that all must match
	 * @return List of data meeting the query conditions
	 * @throws SQLException
	 */
	public List<T> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException;

	/**
	 * Get a query builder and manually build a query object that meets the
	 * requirements of the factory model.
	 * 
	 * @return query builder
	 * @throws SQLException
	 */
	public QueryBuilder<T, K> queryBuilder() throws SQLException;

	/**
	 * You can easily update all rows that match the specified parameter data using an "UPDATE" statement. There are only some configurations like "SET" statement
	 * or "WHERE" statement.
	 * 
	 * @return a builder used to update data
	 * @throws SQLException
	 */
	public UpdateBuilder<T, K> updateBuilder() throws SQLException;

	/**
	 * You can easily delete all rows in the data table that meet the
	 * "WHERE" statement match condition.
	 * 
	 * @return build a deletion data
	 * @throws SQLException
	 */
	public DeleteBuilder<T, K> deleteBuilder() throws SQLException;

	/**
	 * Query and get the given record of unique id
	 * 
	 * @param k
	 *            record of a unique id
	 * @return data returned
	 * @throws SQLException
	 */
	public T queryForKey(K k) throws SQLException;

	/**
	 * Query and return the first data found
	 * 
	 * @param query
	 *            query data condition
	 * @return data returned
	 * @throws SQLException
	 */
	public T queryForFirst(PreparedQuery<T> query) throws SQLException;

	/**
	 * Return value of data refresh operation. '1' means success, otherwise make "0"
	 * 
	 * @param t
	 *            data need to be refreshed
	 * @return '1' means success, otherwise make '0'
	 * @throws SQLException
	 */
	public int refresh(T t) throws SQLException;

	/**
	 * Insert the data into the database
	 * 
	 * @param t
	 *            need to save the data
	 * 
	 * @return 1 if the data was created or updated, otherwise 0
	 * @throws SQLException
	 */
	public int insert(T t) throws SQLException;

	/**
	 * If not available in the database, insert data into the database
	 * 
	 * @param t
	 *            data that need to be saved
	 * @return data that already exists, or the given data if it was inserted
	 * @throws SQLException
	 */
	public T insertIfNotExists(T t) throws SQLException;

	/**
	 * Insert data into the database
	 * 
	 * @param list
	 *            data that need to be saved
	 * @return 0 means failed
	 * @throws SQLException
	 */
	public int insert(List<T> list) throws SQLException;

	/**
	 * Use transaction to save data (one by one)
	 * 
	 * @param list
	 *            records to be saved
	 * @return 0 means failed
	 * @throws SQLException
	 */
	public int insertInTx(List<T> list) throws SQLException;

	/**
	 * Update data
	 * 
	 * @param t
	 *            data that need to be updated
	 * @return the number of updated data, if it is greater than 0, the update is successful
	 * @throws SQLException
	 */
	public int update(T t) throws SQLException;

	/**
	 * Data with change ID need to be updated
	 * 
	 * @param t
	 *            data that need to be updated
	 * @param k
	 *            ID to be changed
	 * @return the number of records updated
	 * @throws SQLException
	 */
	public int updateKey(T t, K k) throws SQLException;

	/**
	 * Update data
	 * 
	 * @param updateMode
	 *            data preparing to be updated
	 * @return the number of updated data
	 * @throws SQLException
	 */
	public int update(PreparedUpdate<T> updateMode) throws SQLException;

	/**
	 * Update data
	 * 
	 * @param list
	 *            records that need to be updated
	 * @return 0 means update failure; otherwise the number of updated records
	 * @throws SQLException
	 */
	public int update(List<T> list) throws SQLException;

	/**
	 * Update data using transaction (one by one)
	 * 
	 * @param list
	 *            records that need to be updated
	 * @return 0 means update failure; otherwise the number of updated records
	 * @throws SQLException
	 */
	public int updateInTx(List<T> list) throws SQLException;

	/**
	 * Run the SQL statement (you cannot use SQL with data as the return value, so you need to use "queryRaw*** ()" method)
	 * 
	 * @param sql
	 *            SQL statement
	 * @param args
	 *            Parameter
	 * @return return value, generally not used.
	 * @throws SQLException
	 */
	public int executeRaw(String sql, String... args) throws SQLException;

	/**
	 * Return a long value based on the query result meeting the SQL
	 * conditions.
	 * 
	 * @param sql
	 *            there should be only one select statement, like "select count(*) from table" style
	 * @param args
	 *            added to sql parameters
	 * @return long
	 * @throws SQLException
	 */
	public long queryRawValue(String sql, String... args) throws SQLException;

	/**
	 * Whether this table exists in the database.
	 * 
	 * @return "true" if it exists, otherwise "false"
	 * @throws SQLException
	 */
	public boolean isTableExists() throws SQLException;

	/**
	 * In RDBMS, this data table name
	 * 
	 * @return data table name
	 */
	public String getTableName();

	/**
	 * Is the req column ID value exist in the data table.
	 * 
	 * @param idValue
	 *            id value
	 * @return "true" exists, "false" does not exist
	 * @throws SQLException
	 */
	public boolean idExists(K idValue) throws SQLException;

	/**
	 * Delete data based on an object that meets the given query conditions.
	 *
	 * @param t
	 *            Compare the specified data in this table
	 * @return the number of deleted records
	 * @throws SQLException
	 */
	public int delete(T t) throws SQLException;

	/**
	 * Delete the data record specified by the id.
	 *
	 * @param id
	 *            id of the record to be deleted
	 * @return the number of deleted records
	 * @throws SQLException
	 */
	public int deleteByKey(K id) throws SQLException;

	/**
	 * Delete all data that meet the given conditions.
	 *
	 * @param ids
	 *            Conditions
	 * @return the number of deleted records
	 * @throws SQLException
	 */
	public int deleteByKeys(List<K> ids) throws SQLException;

	/**
	 * Use transaction to delete data (can delete batch data)
	 *
	 * @param ids
	 *            The value of ID
	 * @return the number of deleted records
	 * @throws SQLException
	 */
	public int deleteByKeysInTx(List<K> ids) throws SQLException;

	/**
	 * Batch-delete data from the database by a set of specific deletion
	 * objects. Deleting is permitted for data that just has fields of ids.
	 *
	 * @param datas
	 *            Datasets that need to be deleted
	 * @return number of data that were deleted from the table
	 * @throws SQLException
	 */
	public int delete(List<T> datas) throws SQLException;

	/**
	 * Use transaction to delete a batch of data. Recommended using
	 * "delete(PreparedDelete<T> preparedDelete)"
	 *
	 * @param datas
	 *            Datasets that need to be deleted
	 * @return number of data that were deleted from the table
	 */
	public int deleteInTx(List<T> datas) throws SQLException;

	/**
	 * Use a prepared delete object to delete data. Recommended using this method to
	 * delete the data in one object.
	 * 
	 * @param preparedDelete
	 *            Delete objects in this table
	 * @return the number of deleted records
	 * @throws SQLException
	 */
	public int delete(PreparedDelete<T> preparedDelete) throws SQLException;

	/**
	 * Delete operation to get records based on specified column and value.
	 * Delete statements that do not contain logical operators such as
	 * "AND"
	 * 
	 * @param column
	 *            where column name
	 * @param value
	 *            where column value
	 * @return the number of deleted records
	 * @throws SQLException
	 */
	public int delete(String column, Object value) throws SQLException;

	/**
	 * Delete operation to get the records to satisfy the specified column and
	 * value.
	 * 
	 * @param fieldValues
	 *            The specified query column and value
	 * @return count
	 * @throws SQLException
	 */
	public int delete(Map<String, Object> fieldValues) throws SQLException;

	/**
	 * Erase the data in a specific table
	 *
	 * @return successful implementation made return "true", otherwise "false"
	 * @throws SQLException
	 */
	public boolean deleteAll() throws SQLException;

	/**
	 * Calculate all records quantity
	 * 
	 * @return all records quantity
	 * @throws SQLException
	 */
	public long count() throws SQLException;

	/**
	 * Calculate the number of records that satisfy the query conditions
	 * 
	 * @param queryCondition
	 *            query condition
	 * @return number of records that satisfy the query conditions
	 * @throws SQLException
	 */
	public long countOf(PreparedQuery<T> queryCondition) throws SQLException;

	/**
	 * Return "true" if the cached data and database data match, otherwise "false".
	 * 
	 * @param data1 cached data
	 * @param data2 database data
	 * @return "true" if the cached data and database data match, otherwise "false"
	 * @throws SQLException
	 */
	public boolean objectsEqual(T data1, T data2) throws SQLException;

	/**
	 * Get an iterator over all the data of the table. The iterator must be
	 * closed after use.
	 * 
	 * @return data found
	 * @throws SQLException
	 */
	public CloseableIterator<T> iterator() throws SQLException;

	/**
	 * Get a wrapped iterable over all the data of the table. The returned
	 * object must be closed after use, or it will leak.
	 */
	public CloseableWrappedIterable<T> getWrappedIterable() throws SQLException;

	/**
	 * Get a wrapped iterable over the data matching the query. The returned
	 * object must be closed after use, or it will leak.
	 */
	public CloseableWrappedIterable<T> getWrappedIterable(PreparedQuery<T> preparedQuery)
			throws SQLException;

	/**
	 * This method can automatically close the last iterator. In the
	 * "iterator(int) method, if you have already retrieved an iterator again,
	 * the last time you return the iterator will be closed.
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	public void closeLastIterator() throws IOException, SQLException;

	/**
	 * Get an iterator over the data matching the query. The iterator must be
	 * closed after use.
	 * 
	 * @param preparedQuery
	 * @return CloseableIterator<T>
	 * @throws SQLException
	 */
	public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery) throws SQLException;

	/**
	 * Get an iterator over all the data of the table, using the given result
	 * flags.
	 * 
	 * @param flags
	 *            result flags
	 * @return CloseableIterator<T>
	 * @throws SQLException
	 */
	public CloseableIterator<T> iterator(int flags) throws SQLException;

	/**
	 * Get an iterator over the data matching the query, using the given
	 * result flags.
	 * 
	 * @param flags
	 *            result flags
	 * @see DaoInterface#iterator(PreparedQuery)
	 * @param preparedQuery
	 * @return CloseableIterator<T>
	 * @throws SQLException
	 */
	public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery, int flags)
			throws SQLException;


}
