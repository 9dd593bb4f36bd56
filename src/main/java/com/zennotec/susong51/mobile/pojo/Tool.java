/*
 * Mutable holder for one litigation tool entry: id, display name, path of its page relative to the
 * server address, icon address and pressed-state icon address. Every field is a String that starts
 * null until its setter is called.
 */
package com.zennotec.susong51.mobile.pojo;

/**
 * @Description: 诉讼工具信息
 */
public class Tool {

	private String id;				// 工具ID
	private String name;			// 工具名称
	private String relativePath;	// 工具页面相对服务器地址的路径
	private String iconPath;		// 图标地址
	private String iconOverPath;	// 按下时的图标地址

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

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setIconOverPath(String iconOverPath) {
		this.iconOverPath = iconOverPath;
	}
}
