/*
 * Serializable holder for two strings, a channel code in a and bound data in b, both starting
 * empty. isEmpty is true only when both are null or empty, and toString prints a null field as
 * empty.
 */
package com.fm.openinstall.model;

import android.text.TextUtils;

import java.io.Serializable;

public class AppData implements Serializable {
	
	public String a = "";	//渠道编号
	public String b = "";	//绑定数据
	
	public String getChannel() {
		return a;
	}
	
	public void setChannel(String a) {
		this.a = a;
	}
	
	public String getData() {
		return b;
	}
	
	public void setData(String b) {
		this.b = b;
	}

	public boolean isEmpty() {
		return (TextUtils.isEmpty(getChannel()) && TextUtils.isEmpty(getData()));
	}
	
	@Override
	public String toString() {
		return "AppData"
				.concat(" : channelCode=")
				.concat(a == null ? "" : a)
				.concat(" , bindData=")
				.concat(b == null ? "" : b);
	}

}
