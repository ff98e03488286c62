/*
 * Maps one row of the verify_combination table, which stores an integer combination for a
 * Personnel row alongside a pin. The personnel link is a foreign key with on delete cascade, so
 * deleting that Personnel row removes its combination.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "verify_combination")
public class VerifyCombination extends BaseEntity {
	public static final String COLUMN_NAME_PIN = "pin";
	public static final String COLUMN_NAME_PERSONNEL_ID = "personnel_id";
	public static final String COLUMN_NAME_COMBINATION = "combination";

	@DatabaseField(columnName = "_id", generatedId = true)
	private long id;

	@DatabaseField(columnName = COLUMN_NAME_PIN, canBeNull = false, index = true)
	private String pin;

	/**
	 * This is the only field with uniqueCombo, so the combined unique constraint covers personnel
	 * alone and allows at most one row per Personnel.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PERSONNEL_ID, foreignAutoRefresh = true, columnDefinition = "LONG references personnel(_id) on delete cascade", foreign = true, foreignAutoCreate = true, index = true, uniqueCombo = true, canBeNull = false)
	private Personnel personnel;
	
	/**
	 * The database default is 0, and an object made with the empty constructor also holds 0, so
	 * both paths agree.
	 */
	@DatabaseField(columnName = COLUMN_NAME_COMBINATION, canBeNull = false, defaultValue = "0")
	private int combination;

	public VerifyCombination() {

	}

	/**
	 * Sets everything but id, which the database assigns on insert.
	 */
	public VerifyCombination(String pin, Personnel personnel, int combination) {
		this.pin = pin;
		this.personnel = personnel;
		this.combination = combination;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public Personnel getPersonnel() {
		return personnel;
	}

	public void setPersonnel(Personnel personnel) {
		this.personnel = personnel;
	}

	public int getCombination() {
		return combination;
	}

	public void setCombination(int combination) {
		this.combination = combination;
	}

	@Override
	public String toString() {
		return "VerifyCombination{" +
				"id=" + id +
				", pin='" + pin + '\'' +
				", personnel=" + personnel +
				", combination=" + combination +
				'}';
	}
}
