/*
 * Keeps a named list of items and exposes the name plus the items as one sequence for positional
 * lookup. For example, with two items getCount is 3, getItem(0) is the name, and getItem(1) and
 * getItem(2) are the items.
 */
package com.cyvelin.smartlife.model;

import java.util.ArrayList;
import java.util.List;

public class Category<T>{
	public String name;
	public List<T> mList = new ArrayList<T>();
	
	public Category(String name){
		this.name = name;
	}
	
	public void addItem(T t){
		mList.add(t);
	}
	
	/**
	 * 获取对应索引的item,其中索引0对应name
	 * @param index
	 * @return
	 */
	public Object getItem(int index){
		if(index==0) return name;
		// Shifts back by one to skip the name; a negative index or one above mList.size() throws
		// from the list.
		return mList.get(index - 1);
	}
	
	/**
	 * 清除所有子对象
	 */
	public void clearItem(){
		mList.clear();;
	}
	
	/**
	 * mList的大小+1
	 * @return
	 */
	public int getCount(){
		return mList.size() + 1;
	}

	/**
	 * 添加所有子对象
	 * @param list 子对象列表
	 */
	public void addAll(List<T> list) {
		mList.addAll(list);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<T> getmList() {
		return mList;
	}

	/**
	 * 移除子对象
	 * @param t 需要移除的对象
	 */
	public boolean removeItem(T t){
		return mList.remove(t);
	}
}
