/*
 * toString shows jc, or name when jc is blank, and compareTo orders entries by fjm.
 */
package com.zennotec.susong51.mobile.pojo;

import com.zennotec.susong51.mobile.utils.StringUtils;

/**
 * @Description:  法院信息
 */

public class FyInfo implements Comparable<FyInfo>{
	
	private String id;			// 法院ID
	private String name;		// 法院名称
	private String jc;			// 法院简称
	private String fjm;			// 法院号
	private Integer order;		// 排序号
	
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
	
	public String getJc() {
		return jc;
	}
	
	public void setJc(String jc) {
		this.jc = jc;
	}
	
	public String getFjm() {
		return fjm;
	}
	
	public void setFjm(String fjm) {
		this.fjm = fjm;
	}
	
	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	@Override
    public String toString() {
    	return StringUtils.isBlank(jc) ? name : jc;
    }
	
	@Override
    public int compareTo(FyInfo another) {
		// A null other gives -1, and a null fjm sorts after non-null ones. When the first
		// characters match, codes ending in "00" come first, then codes ending in "0", for example
		// A00 before A10 before A12. Otherwise a case-insensitive string comparison decides.
		int flag = -1; 
		if(null != another){
			if (fjm == null){
				flag = another.getFjm() == null ? 0 : 1;
			}
			else if(another.getFjm() != null){
				if(this.fjm.substring(0, 1).equals(another.getFjm().substring(0, 1))){
					if(this.fjm.endsWith("00") && !another.getFjm().endsWith("00"))
						flag = -1;
					else if(!this.fjm.endsWith("00") && another.getFjm().endsWith("00"))
						flag = 1;
					else if(this.fjm.endsWith("0") && !another.getFjm().endsWith("0"))
						flag = -1;
					else if(!this.fjm.endsWith("0") && another.getFjm().endsWith("0"))
						flag = 1;
					else				
						flag = this.fjm.compareToIgnoreCase(another.getFjm());
				}else				
					flag = this.fjm.compareToIgnoreCase(another.getFjm());
			}			
		}		
		return flag;      
    }
}
