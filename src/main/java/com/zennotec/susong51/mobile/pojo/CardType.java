package com.zennotec.susong51.mobile.pojo;

/**
 * @Description: 证件类型
 */
public class CardType {

	private String value;		// 报文中的证件类型代码，如“GF2009_00015_1”
	private String text;		// 显示文本，如“身份证”

	public CardType(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	/**
	 * The spinner's ArrayAdapter shows toString, so this returns the display text.
	 */
	@Override
	public String toString() {
		return text;
	}
}
