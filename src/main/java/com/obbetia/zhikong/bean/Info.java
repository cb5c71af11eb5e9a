/*
 * Holds one record of eight string fields, with a setter and getter for each and a toString that
 * quotes every value.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * Serializable, like the other records it is grouped with in Detail.
 */
public class Info implements Serializable{
	private String cid;
	private String service;
	private String contact;
	/**
	 * Every field, including regitime, is plain text; nothing here parses or validates a format.
	 */
	private String regitime;
	private String username;
	private String descript;
	private String pic;
	private String mail;
	
	public void setCid(String cid){
		this.cid=cid;
	}
	public String getCid(){
		return this.cid;
	}
	
	public void setService(String service){
		this.service=service;
	}
	public String getService(){
		return this.service;
	}
	
	public void setContact(String contact){
		this.contact=contact;
	}
	public String getContact(){
		return this.contact;
	}
	
	public void setRegitime(String regitime){
		this.regitime=regitime;
	}
	public String getRegitime(){
		return this.regitime;
	}
	
	public void setUsername(String username){
		this.username=username;
	}
	public String getUsername(){
		return this.username;
	}
	
	public void setDescript(String descript){
		this.descript=descript;
	}
	public String getDescript(){
		return this.descript;
	}
	
	public void setPic(String pic){
		this.pic=pic;
	}
	public String getPic(){
		return this.pic;
	}
	
	public void setMail(String mail){
		this.mail=mail;
	}
	public String getMail(){
		return this.mail;
	}
	
	
	/**
	 * Each value is wrapped in single quotes, so a null field prints as 'null' and an empty one as
	 * ''.
	 */
	@Override
	public String toString() {
		return "Info{" +
				"cid='" + cid + '\'' +
				", service='" + service + '\'' +
				", contact='" + contact + '\'' +
				", regitime='" + regitime + '\'' +
				", username='" + username + '\'' +
				", descript='" + descript + '\'' +
				", pic='" + pic + '\'' +
				", mail='" + mail + '\'' +
				'}';
	}
}
