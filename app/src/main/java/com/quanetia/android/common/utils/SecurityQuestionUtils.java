/*
 * Loads the security question list from a JSON array bundled in the app's assets and returns it
 * either as bean objects or as plain question strings. readStringFromAssets returns the file text,
 * and parseSecurityQuestions maps it with fastjson to SecurityQuestionBean. Both public getters
 * run that pair again on every call, with no caching. They return null instead of throwing when
 * reading or parsing fails.
 */
package com.quanetia.android.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.util.ListUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 安全问题列表读取工具类
 * 
 */
public class SecurityQuestionUtils {

	private static final String DEFAULT_FILE_NAME = "security/security_questions.json";

	private SecurityQuestionUtils() {
	}

	private static String readStringFromAssets(Context context, String fileName) {
		BufferedReader reader = null;
		StringBuilder builder = null;

		try {
			AssetManager assetManager = context.getResources().getAssets();
			InputStream inputStream = assetManager.open(fileName);
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"));
			builder = new StringBuilder();
			String line;
			// readLine drops line terminators, so the lines are joined with no separator before
			// parsing.
			while ((line = reader.readLine()) != null)
				builder.append(line);
			return builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached only after an IOException, such as a missing asset. The finally block has
		// already closed the reader if it was opened.
		return null;
	}

	private static List<SecurityQuestionBean> parseSecurityQuestions(
			String jsonString) {
		List<SecurityQuestionBean> result = null;

		// A null or empty text returns null without calling the parser.
		if (TextUtils.isEmpty(jsonString)) {
			return result;
		}

		// fastjson maps each array element's security_question and question_id keys onto the bean
		// through its setters. A parse failure throws here, and both public callers catch it.
		result = JSON.parseArray(jsonString, SecurityQuestionBean.class);
		return result;
	}

	/**
	 * 获取安全问题字符串对象列表
	 * 
	 * @param context
	 *            上下文
	 * @return 安全问题字符串对象列表
	 */
	public static List<String> getSecurityQuestionsAsStringList(Context context) {
		List<String> result = null;
		List<SecurityQuestionBean> list = null;
		try {
			String json = readStringFromAssets(context, DEFAULT_FILE_NAME);
			list = parseSecurityQuestions(json);
			// An empty or null bean list returns null rather than an empty list, so callers must
			// check for null.
			if (ListUtils.isEmpty(list))
				return result;

			result = new ArrayList<String>();
			// Keeps the file's order; a bean without a question key adds a null entry.
			for (SecurityQuestionBean securityQuestionBean : list)
				result.add(securityQuestionBean.getSecurity_question());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	/**
	 * 获取安全问题列表
	 * 
	 * @param context
	 *            上下文
	 * @return 安全问题列表
	 */
	public static List<SecurityQuestionBean> getSecurityQuestions(
			Context context) {
		List<SecurityQuestionBean> result = null;
		try {
			String json = readStringFromAssets(context, DEFAULT_FILE_NAME);
			result = parseSecurityQuestions(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static class SecurityQuestionBean {
		private String security_question;
		private int question_id;

		/**
		 * Get security_question.
		 *
		 * @return the security_question
		 */
		public String getSecurity_question() {
			return this.security_question;
		}

		/**
		 * Set security_question.
		 *
		 * @param security_question
		 *            the security_question to set
		 */
		public void setSecurity_question(String security_question) {
			this.security_question = security_question;
		}

		/**
		 * Get question_id.
		 *
		 * @return the question_id
		 */
		public int getQuestion_id() {
			return this.question_id;
		}

		/**
		 * Set question_id.
		 *
		 * @param question_id
		 *            the question_id to set
		 */
		public void setQuestion_id(int question_id) {
			this.question_id = question_id;
		}

		@Override
		public String toString() {
			// String conversion of a bean yields the question text, which may be null.
			return security_question;
		}
	}
}
