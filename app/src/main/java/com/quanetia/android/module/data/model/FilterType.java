package com.quanetia.android.module.data.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One way to filter the event logs: its title, icon and type value (from the filter type arrays)
 * and the clause the user typed or picked for it. It travels between screens as a Parcelable;
 * the icon stays behind.
 */
public class FilterType implements Parcelable {
	private String title;
	private Drawable icon;
	private int type;
	private String clause;
	private boolean selected;

	public FilterType(String title, Drawable icon, int type) {
		this.title = title;
		this.icon = icon;
		this.type = type;
	}

	protected FilterType(Parcel in) {
		title = in.readString();
		type = in.readInt();
		clause = in.readString();
		selected = in.readByte() != 0;
	}

	public static final Creator<FilterType> CREATOR = new Creator<FilterType>() {
		@Override
		public FilterType createFromParcel(Parcel in) {
			return new FilterType(in);
		}

		@Override
		public FilterType[] newArray(int size) {
			return new FilterType[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}

	public String getClause() {
		return clause;
	}

	public void setClause(String clause) {
		this.clause = clause;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(type);
		dest.writeString(clause);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
}
