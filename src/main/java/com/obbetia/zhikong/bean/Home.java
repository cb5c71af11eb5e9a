/*
 * Holds one home entry (ID, name, permission and hide flag, all as strings) with getters, setters
 * and a debug toString, and is Serializable.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

public class Home implements Serializable {
	private String homeid;
	private String homename;
	/**
	 * Permission and hide are kept as raw strings; nothing here parses or checks their values.
	 */
	private String permission;
	private String hide;
	
	public void setHomeid(String homeid){
		this.homeid=homeid;
	}
	public String getHomeid(){
		return this.homeid;
	}
	
	public void setHomename(String homename){
		this.homename=homename;
	}
	public String getHomename(){
		return this.homename;
	}
	
	public void setPermission(String permission){
		this.permission=permission;
	}
	public String getPermission(){
		return this.permission;
	}
	
	public void setHide(String hide){
		this.hide=hide;
	}
	public String getHide(){
		return this.hide;
	}
	
	
	@Override
	public String toString() {
		return "Home{" +
				"homeid='" + homeid + '\'' +
				", homename='" + homename + '\'' +
				", permission='" + permission + '\'' +
				", hide='" + hide + '\'' +
				'}';
	}
}
