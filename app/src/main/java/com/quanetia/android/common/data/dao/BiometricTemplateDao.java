package com.quanetia.android.common.data.dao;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanetia.android.db.dao.impl.BiometricTemplateDaoImpl;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.util.ListUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * 生物识别模板的数据库访问层
 */
public class BiometricTemplateDao extends BiometricTemplateDaoImpl {

	public BiometricTemplateDao(Context context) {
		super(context);
	}

	/**
	 * Loads and counts in this class see only rows with valid = 1. Deletes by pin and updateTarget
	 * affect every row regardless of valid.
	 */
	public List<BiometricTemplate> loadAll() throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("valid", BiometricTemplate.VALID);
		return query(builder.prepare());
	}
	
	/**
	 * 获取指定类型的所有BiometricTemplate
	 * @param type 生物模板类型
	 * @return List<BiometricTemplate> 指定类型的BiometricTemplate列表.
	 * @throws SQLException if a database error occurs.
	 */
	public List<BiometricTemplate> loadByType(int type) throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("valid", BiometricTemplate.VALID).and().eq("type", type);
		return query(builder.prepare());
	}
	
	/**
	 * 获取指定类型的所有BiometricTemplate
	 * @param type 生物模板类型
	 * @return List<BiometricTemplate> 指定类型的BiometricTemplate列表.
	 * @throws SQLException if a database error occurs.
	 */
	public List<BiometricTemplate> loadByType2(int type) throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("valid", BiometricTemplate.VALID).and().eq("type", type);
		// Only these four columns are loaded. All other fields keep their default values.
		builder.selectColumns("_id", "pin", "index", "_data");
		return query(builder.prepare());
	}

	/**
	 * 根据人员PIN号查询对应的BiometricTemplate
	 * @param pin 人员PIN号
	 * @return List<BiometricTemplate> 人员对应的BiometricTemplate列表.
	 * @throws SQLException if a database error occurs.
	 */
	public List<BiometricTemplate> queryByPin(String pin) throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("pin", pin).and().eq("valid", BiometricTemplate.VALID);
		return query(builder.prepare());
	}
	
	/**
	 * 根据PIN和生物模板类型查询对应的BiometricTemplate
	 * @param pin 人员PIN号
	 * @param type 生物模板类型
	 * @return List<BiometricTemplate> 人员对应的BiometricTemplate列表.
	 * @throws SQLException if a database error occurs.
	 */
	public List<BiometricTemplate> query(String pin, int type) throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("pin", pin).and().eq("valid", BiometricTemplate.VALID).and().eq("type", type);
		return query(builder.prepare());
	}
	
	/**
	 * 获取指定的BiometricTemplate
	 * @param pin 人员PIN号
	 * @param index 生物模板Index
	 * @param type 生物模板类型
	 * @param valid 是否有效
	 * @return BiometricTemplate 指定的BiometricTemplate.
	 * @throws SQLException if a database error occurs.
	 */
	public BiometricTemplate query(String pin, int index, int type, int valid) throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("pin", pin).and()
			.eq("type", type).and()
			.eq("index", index).and()
			.eq("valid", valid);
		return queryForFirst(builder.prepare());
	}
	
	/**
	 * 统计指定人员和类型的BiometricTemplate数量
	 * @param pin 人员PIN号
	 * @param type 生物模板类型
	 * @return 数量
	 * @throws SQLException if a database error occurs.
	 */
	public long countByPinAndType(String pin, int type) throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		builder.setCountOf(true);
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("pin", pin).and().eq("valid", BiometricTemplate.VALID).and().eq("type", type);
		return countOf(builder.prepare());
	}

	/**
	 * 统计指定类型的生物模板数量
	 * @param type 生物模板类型
	 * @return 数量
	 * @throws SQLException if a database error occurs.
	 */
	public long countByType(int type) throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		builder.setCountOf(true);
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("valid", BiometricTemplate.VALID).and().eq("type", type);
		builder.selectColumns("_id");
		return countOf(builder.prepare());
	}
	
	/**
	 * 插入或更新BiometricTemplate
	 * @param target 将要插入或更新的BiometricTemplate
	 * @return 插入或更新是否成功
	 * @throws SQLException if a database error occurs.
	 */
	public boolean insertOrUpdateTarget(BiometricTemplate target) throws SQLException {
		// valid is part of the lookup, so a stored row that differs only in valid is not matched
		// and the target keeps its own id.
		BiometricTemplate t = query(target.getPin(), target.getIndex(), target.getType(), target.getValid());
		if (t != null) {
			target.setId(t.getId());
		}
		return insert(target) > 0;
	}

	/**
	 * 更新或者插入BiometricTemplate对象
	 * @param list 将要插入或者更新的BiometricTemplate对象集合
	 * @return 是否插入或者更新成功
	 */
	public boolean insertOrUpdateTarget(List<BiometricTemplate> list) throws SQLException {
		// A null or empty list counts as success, with nothing written.
		if (list == null || list.isEmpty()) {
			return true;
		}
		boolean result = false;
		for (BiometricTemplate target : list) {
			BiometricTemplate template = query(target.getPin(), target.getIndex(), target.getType(), target.getValid());
			if (template != null) {
				target.setId(template.getId());
			}
			// This is true if at least one insert reported a positive count. Earlier successes are
			// kept after a failure.
			result |= insert(target) > 0;
		}
		return result;
	}
	/**
	 * 更新人员ID
	 * @param pin 人员PIN号
	 * @param personnelId 人员ID
	 * @return 是否更新成功
	 * @throws SQLException if a database error occurs.
	 */
	public boolean updateTarget(String pin, long personnelId) throws SQLException {
		UpdateBuilder<BiometricTemplate, Long> builder = updateBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("pin", pin);
		// Sets personnel_id on every row for the pin, including rows whose valid is not 1.
		builder.updateColumnValue("personnel_id", personnelId);
		return update(builder.prepare()) > 0;
	}
	
	/**
	 * 根据人员PIN号删除对应的BiometricTemplate
	 * @param pin 人员PIN号
	 * @return 是否删除成功
	 * @throws SQLException if a database error occurs.
	 */
	public boolean deleteByPin(String pin) throws SQLException {
		DeleteBuilder<BiometricTemplate, Long> builder = deleteBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("pin", pin);
		return delete(builder.prepare()) > 0;
	}
	
	/**
	 * 根据人员PIN号删除对应的BiometricTemplate
	 * @param pin 人员PIN号
	 * @param type 生物模板类型
	 * @return 是否删除成功
	 * @throws SQLException if a database error occurs.
	 */
	public boolean deleteByPin(String pin, int type) throws SQLException {
		DeleteBuilder<BiometricTemplate, Long> builder = deleteBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("pin", pin).and().eq("type", type);
		return delete(builder.prepare()) > 0;
	}
	
	/**
	 * 删除指定的BiometricTemplate
	 * @param target 将要删除的BiometricTemplate
	 * @return 是否删除成功
	 * @throws SQLException if a database error occurs.
	 */
	public boolean deleteTarget(BiometricTemplate target) throws SQLException {
		DeleteBuilder<BiometricTemplate, Long> builder = deleteBuilder();
		Where<BiometricTemplate, Long> where = builder.where();
		where.eq("pin", target.getPin()).and()
			.eq("type", target.getType()).and()
			.eq("index", target.getIndex()).and()
			.eq("valid", target.getValid());
		return delete(builder.prepare()) > 0;
	}
	
	/**
	 * 删除指定的BiometricTemplate
	 * @param list 将要删除的BiometricTemplate集合
	 * @return 是否至少删除了一个
	 * @throws SQLException if a database error occurs.
	 */
	public boolean deleteTarget(List<BiometricTemplate> list) throws SQLException {
		// Deletes one template per statement. A null list throws NullPointerException in the loop.
		int count = 0;
		for (BiometricTemplate img : list) {
			count += deleteTarget(img) ? 1 : 0;
		}
		return count > 0;
	}

	/**
	 * 统计各pin的人脸和指纹模板数量
	 * @param list pin集合
	 * @return 以pin为键的模板数量统计.
	 * @throws SQLException if a database error occurs.
	 */
	public ArrayMap<String, BiometricTemplate.Counter> queryBiometricTemplateCount(List<String> list) throws SQLException {
		QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
		// Counts rows per pin, with type 2 summed as face and type 1 as fingerprint. For example,
		// two type-2 rows and three type-1 rows give face=2, fingerprint=3. Rows are counted
		// whatever their valid value.
		builder.selectRaw(
				"pin",
				"sum(case when type=2 then 1 else 0 end ) as face",
				"sum(case when type=1 then 1 else 0 end ) as fingerprint");
		
		Where<BiometricTemplate, Long> where = builder.where();
		where.in("pin", list);
		
		// Pins in the list that have no rows do not appear in the resulting map.
		builder.groupBy("pin");
		
		// Raw rows come back as strings in selectRaw order: pin, face, fingerprint. The indices
		// below depend on that order.
		GenericRawResults<String[]> results = queryRaw(builder.prepareStatementString());
		try {
			if (results != null) {
				List<String[]> array = results.getResults();
				if (ListUtils.isEmpty(array)) {
					// Null, not an empty map, is returned when no pin matched.
					return null;
				}
				ArrayMap<String, BiometricTemplate.Counter> map = new ArrayMap<>();
				for (String[] strings : array) {
					BiometricTemplate.Counter counter = new BiometricTemplate.Counter();
					counter.pin = strings[0];
					counter.faceCount = Integer.parseInt(strings[1]);
					counter.fingerprintCount = Integer.parseInt(strings[2]);
					map.put(strings[0], counter);
				}
				return map;
			}
		} finally {
			// Results are closed on every path, including a parse failure. A close error is only
			// printed.
			if (results != null) {
				try {
					results.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null; 
	}
	
	@Override
	public String getDaoOperator() {
		return "LOCAL";
	}
}
