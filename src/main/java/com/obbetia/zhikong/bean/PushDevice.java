/*
 * Holds the settings for one push target: seven string fields and an integer uid, with getters,
 * setters and a debug toString.
 */
package com.obbetia.zhikong.bean;

/**
 * Unlike Bind and Home, this class is not Serializable.
 */
public class PushDevice{
	private String saddr;
	private String sep;
	private String cid;
	private String pushoption;
	
	private String appsn;
	private String apptag;
	private String applan;
	
	/**
	 * A primitive int, so an unset uid reads as 0 while the string fields default to null.
	 */
	private int uid;
	
	public void setSaddr(String saddr){
		this.saddr=saddr;
	}
	public String getSaddr(){
		return this.saddr;
	}
	
	public void setSep(String sep){
		this.sep=sep;
	}
	public String getSep(){
		return this.sep;
	}
	
	public void setCid(String cid){
		this.cid=cid;
	}
	public String getCid(){
		return this.cid;
	}
	
	public void setPushoption(String pushoption){
		this.pushoption=pushoption;
	}
	public String getPushoption(){
		return this.pushoption;
	}
	
	public void setAppsn(String appsn){
		this.appsn=appsn;
	}
	public String getAppsn(){
		return this.appsn;
	}
	
	public void setApptag(String apptag){
		this.apptag=apptag;
	}
	public String getApptag(){
		return this.apptag;
	}
	
	public void setApplan(String applan){
		this.applan=applan;
	}
	public String getApplan(){
		return this.applan;
	}
	
	public void setUid(int uid){
		this.uid=uid;
	}
	public int getUid(){
		return this.uid;
	}
	@Override
	public String toString() {
		// String fields are printed inside single quotes and uid without them, so null strings
		// show as 'null'.
		return "PushDevice{" +
				"saddr='" + saddr + '\'' +
				", sep='" + sep + '\'' +
				", cid='" + cid + '\'' +
				", pushoption='" + pushoption + '\'' +
				", appsn='" + appsn + '\'' +
				", apptag='" + apptag + '\'' +
				", applan='" + applan + '\'' +
				", uid=" + uid +
				'}';
	}
}
