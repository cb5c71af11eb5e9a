/*
 * Groups three lists (Info records, Home records and nested lists of Bind) with getters, setters
 * and a toString that prints each list through its elements' own toString.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

public class Detail{
	private List<Info> info;
	private List<Home> home;
	/**
	 * A list of lists, in which each inner list is a separate group of Bind entries.
	 */
	private List<List<Bind>> bind;

	public void setInfo(List<Info> info){
		this.info=info;
	}
	public List<Info> getInfo(){
		return this.info;
	}

	public void setHome(List<Home> home){
		this.home=home;
	}
	public List<Home> getHome(){
		return this.home;
	}

	public void setBind(List<List<Bind>> bind){
		this.bind=bind;
	}
	public List<List<Bind>> getBind(){
		return this.bind;
	}

	@Override
	public String toString() {
		return "Detail{" +
				"info=" + info +
				", home=" + home +
				", bind=" + bind +
				'}';
	}
}
