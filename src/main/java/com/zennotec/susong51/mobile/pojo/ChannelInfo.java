/*
 * Plain mutable holder for a channel's id, name and icon name; every field starts null and is read
 * and written only through its own getter and setter.
 */
package com.zennotec.susong51.mobile.pojo;

/**
 * @Description: 频道（栏目）信息
 */
public class ChannelInfo {

	private String id;			// 频道ID
	private String name;		// 频道名称
	private String icon;		// 图标名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
