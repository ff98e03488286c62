/*
 * Converts between nationality names from the fixed list below and their positions in it, so a
 * nationality can be stored or selected as an index.
 */
package com.quanetia.android.common.data;

import android.text.TextUtils;

public class NationUtils {

	private static String[] nations = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
		"满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水",
		"东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
		"阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔", "独龙",
		"鄂伦春", "赫哲", "门巴", "珞巴", "基诺", "穿青人", "未知"};

	private static int DEFAULT_NATION_INDEX = 0;
	
	/**
	 * Linear exact-match search; an empty, null or unlisted name returns index 0, so it cannot be
	 * told apart from the first entry.
	 */
	public static int getNationIndex(String name) {
		
		if (TextUtils.isEmpty(name)) {
			return DEFAULT_NATION_INDEX;
		}

		int i = 0;
		while (i < nations.length) {
			
			String label = nations[i];
			if (name.equals(label)) {
				return i;
			}
			i++;
		}
		
		return DEFAULT_NATION_INDEX;
	}
	
	/**
	 * An out-of-range index, such as -1 or the list length, returns the first label instead of
	 * throwing.
	 */
	public static String getNationLabel(int index) {
	    if (index < 0 || index >= nations.length) {
	        return nations[0];
	    } else {
	        return nations[index];
	    }
	}
}
