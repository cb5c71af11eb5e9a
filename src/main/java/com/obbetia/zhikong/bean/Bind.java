/*
 * Holds three string fields that link a home ID to a bind ID and a bind string, with getters,
 * setters and a debug toString, and is Serializable so it can go through Java object
 * serialization.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

public class Bind implements Serializable{
	private String homeid;
	private String bindid;
	private String bindstr;
	
	public void setHomeid(String homeid){
		this.homeid=homeid;
	}
	public String getHomeid(){
		return this.homeid;
	}
	
	public void setBindid(String bindid){
		this.bindid=bindid;
	}
	public String getBindid(){
		return this.bindid;
	}
	
	public void setBindstr(String bindstr){
		this.bindstr=bindstr;
	}
	public String getBindstr(){
		return this.bindstr;
	}
	
	
	@Override
	public String toString() {
		return "Bind{" +
				"homeid='" + homeid + '\'' +
				", bindid='" + bindid + '\'' +
				", bindstr='" + bindstr + '\'' +
				'}';
	}
}
