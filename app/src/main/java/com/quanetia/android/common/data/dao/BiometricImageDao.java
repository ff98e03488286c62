package com.quanetia.android.common.data.dao;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanetia.android.db.dao.impl.BiometricImageDaoImpl;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BiometricImageDao extends BiometricImageDaoImpl {

	/**
	 * Starts as true, so notifications are delivered until notifyChanges(false) is called.
	 * AtomicBoolean lets the flag be set and read from different threads without locking.
	 */
	private final AtomicBoolean mNotify = new AtomicBoolean(true);
	
	public BiometricImageDao(Context context) {
		super(context);
	}

	@Override
	public boolean deliverContentChangedNotifications() {
		return mNotify.get();
	}

	/**
	 * Passing false makes deliverContentChangedNotifications report false until true is passed
	 * again.
	 */
	public void notifyChanges(boolean notify) {
		mNotify.set(notify);
	}
	
	/**
	 * 根据人员PIN号查询对应的BiometricImage
	 * @param pin 人员PIN号
	 * @return List<BiometricImage> 人员对应的BiometricImage列表.
	 * @throws SQLException if a database error occurs.
	 */
	public List<BiometricImage> queryByPin(String pin) throws SQLException {
		QueryBuilder<BiometricImage, Long> builder = queryBuilder();
		Where<BiometricImage, Long> where = builder.where();
		where.eq("pin", pin);
		return query(builder.prepare());
	}

	/**
	 * 根据人员PIN号查询对应的BiometricImage
	 * @param pin 人员PIN号
	 * @return List<BiometricImage> 人员对应的BiometricImage列表.
	 * @throws SQLException if a database error occurs.
	 */
	public List<BiometricImage> queryDataByPin(String pin) throws SQLException {
		QueryBuilder<BiometricImage, Long> builder = queryBuilder();
		Where<BiometricImage, Long> where = builder.where();
		where.eq("pin", pin);
		// Only _data is selected, so the other fields of the returned objects are left at their
		// defaults.
		builder.selectColumns("_data");
		return query(builder.prepare());
	}

	/**
	 * 根据人员PIN号查询对应的BiometricImage
	 * @param pin 人员PIN号
	 * @param type 生物模板类型
	 * @return List<BiometricImage> 人员对应的BiometricImage列表.
	 * @throws SQLException if a database error occurs.
	 */
	public List<BiometricImage> queryDataByPinAndType(String pin, int type) throws SQLException {
		QueryBuilder<BiometricImage, Long> builder = queryBuilder();
		Where<BiometricImage, Long> where = builder.where();
		where.eq("pin", pin).and().eq("type", type);
		builder.selectColumns("_data");
		return query(builder.prepare());
	}
	
	/**
	 * 获取指定的BiometricImage
	 * @param pin 人员PIN号
	 * @param index 生物模板Index
	 * @param type 生物模板类型
	 * @return BiometricImage 指定的BiometricImage.
	 * @throws SQLException if a database error occurs.
	 */
	public BiometricImage query(String pin, int index, int type) throws SQLException {
		QueryBuilder<BiometricImage, Long> builder = queryBuilder();
		Where<BiometricImage, Long> where = builder.where();
		where.eq("pin", pin).and().eq("type", type).and().eq("index", index);
		return queryForFirst(builder.prepare());
	}
	
	/**
	 * 插入或更新BiometricImage
	 * @param target 将要插入或更新的BiometricImage
	 * @return 插入或更新是否成功
	 * @throws SQLException if a database error occurs.
	 */
	public boolean insertOrUpdateTarget(BiometricImage target) throws SQLException {
		// When a row with the same pin, index and type exists, its id is copied onto the target
		// before insert.
		BiometricImage image = query(target.getPin(), target.getIndex(), target.getType());
		if (image != null) {
			target.setId(image.getId());
		}
		return insert(target) > 0;
	}
	
	/**
	 * 更新或者插入BiometricImage对象
	 * @param list 将要插入或者更新的BiometricImage对象集合
	 * @return 是否插入或者更新成功
	 */
	public boolean insertOrUpdateTarget(List<BiometricImage> list) throws SQLException {
		// A null or empty list counts as success, with nothing written.
		if (ListUtils.isEmpty(list)) {
			return true;
		}
		boolean result = false;
		for (BiometricImage template : list) {
			BiometricImage image = query(template.getPin(), template.getIndex(), template.getType());
			if (image != null) {
				template.setId(image.getId());
			}
			// This becomes true once any insert reports a positive count, and a later failure does
			// not reset it.
			result |= insert(template) > 0;
		}
		return result;
	}
	
	/**
	 * 根据人员PIN号删除对应的BiometricImage
	 * @param pin 人员PIN号
	 * @return 是否删除成功
	 * @throws SQLException if a database error occurs.
	 */
	public boolean deleteByPin(String pin) throws SQLException {
		DeleteBuilder<BiometricImage, Long> builder = deleteBuilder();
		Where<BiometricImage, Long> where = builder.where();
		where.eq("pin", pin);
		return delete(builder.prepare()) > 0;
	}
	
	/**
	 * 根据人员PIN号删除对应的BiometricImage
	 * @param pin 人员PIN号
	 * @param type 生物模板类型
	 * @return 是否删除成功
	 * @throws SQLException if a database error occurs.
	 */
	public boolean deleteByPinAndType(String pin, int type) throws SQLException {
		DeleteBuilder<BiometricImage, Long> builder = deleteBuilder();
		Where<BiometricImage, Long> where = builder.where();
		where.eq("pin", pin).and().eq("type", type);
		return delete(builder.prepare()) > 0;
	}
	
	public ArrayMap<String, String> queryFacePhotoPath(List<String> list) {
		ArrayMap<String, String> map = new ArrayMap<>();
		try {
			QueryBuilder<BiometricImage, Long> builder = queryBuilder();
			// Only pin and _data are loaded. The map is keyed by pin, so if several rows share a
			// pin, the last one read wins.
			builder.selectColumns("pin", "_data");
			Where<BiometricImage, Long> where = builder.where();
			where.in("pin", list);
			where.and().eq("type", 2).and().eq("index", 0);
			List<BiometricImage> imageList = query(builder.prepare());
			if(!ListUtils.isEmpty(imageList)) {
				for (BiometricImage biometricImage : imageList) {
					map.put(biometricImage.getPin(), biometricImage.getData());
				}
			}
		} catch (SQLException e) {
			// On a database error the map is returned empty, the same as when nothing matches.
			e.printStackTrace();
		}
		return map;
	}
	
	 /**
     * 根据PIN、type和index查询图片数据
     * @param userId 人员PIN号
     * @param type 生物模板类型
     * @param index 生物模板Index
     * @return 指定的BiometricImage
     */
    public BiometricImage queryData(String userId, int type, int index) throws SQLException {
        QueryBuilder<BiometricImage, Long> builder = queryBuilder();
        Where<BiometricImage, Long> where = builder.where();
        where.eq("pin", userId).and().eq("type", type).and().eq("index", index);
        builder.selectColumns("_data");
        return queryForFirst(builder.prepare());
    }

	/**
	 * 根据类型和是否已提取查询对应的BiometricImage列表
	 * @param type 生物识别数据类型
	 * @param extracted 是否已经提取过模板
	 * @return BiometricImage对象列表
	 * @throws SQLException if a database error occurs.
	 */
	public List<BiometricImage> queryByExtractedFlag(int type,boolean extracted) throws SQLException {
		QueryBuilder<BiometricImage, Long> builder = queryBuilder();
		Where<BiometricImage, Long> where = builder.where();
		where.eq("extracted", extracted).and().eq("type",type);
		// Only _id, pin and _data are populated, so extracted and type stay at their defaults on
		// the results.
		builder.selectColumns("_id", "pin", "_data");
		return query(builder.prepare());
	}
	
	@Override
	public String getDaoOperator() {
		return "LOCAL";
	}
	
}
