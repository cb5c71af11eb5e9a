/*
 * Maps rows of table tbl_tv_study through xUtils annotations, each row linking a user and device
 * to a study name.
 */
package com.obbetia.zhikong.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tbl_tv_study")
public class TvStudyTable {

	/**
	 * Primary key column.
	 */
	@Id
	private int id;
	@Column(column = "userId")
	public long userId;
	@Column(column = "deviceId")
	public long deviceId;
	@Column(column = "studyName")
	public String studyName;

}
