/*
 * Serializable summary of one case, plus a detail object that is held only through a soft
 * reference and rebuilt when needed. getDetail always returns a detail object. If the reference is
 * null, as after deserialization because the field is transient, or the garbage collector has
 * cleared it, a new empty one is created and stored.
 */
package com.zennotec.susong51.mobile.pojo;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class CheckNetcaseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 案件ID
     */
    private String id;

    /**
     * 最后更新时间
     */
    private long updateTime;

    /**
     * 法院名称
     */
    private String courtName;

    /**
     * 法官名称
     */
    private String proUserName;

    /**
     * 历程状态
     */
    private String stateName;

    /**
     * 申请人
     */
    private String dsrName;

    private transient SoftReference<CheckNetcaseDetailVO> detail = new SoftReference<CheckNetcaseVO.CheckNetcaseDetailVO>(new CheckNetcaseDetailVO());

    public CheckNetcaseDetailVO getDetail() {
        // Reading get once into a local keeps the object reachable for the rest of the call, so it
        // cannot be cleared between the check and the return.
        CheckNetcaseDetailVO vo = detail == null ? null : detail.get();
        if (vo == null) {
            detail = new SoftReference<CheckNetcaseVO.CheckNetcaseDetailVO>(vo = new CheckNetcaseDetailVO());
        }
        return vo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public String getProUserName() {
        return proUserName;
    }

    public void setProUserName(String proUserName) {
        this.proUserName = proUserName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getDsrName() {
        return dsrName;
    }

    public void setDsrName(String dsrName) {
        this.dsrName = dsrName;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its outer CheckNetcaseVO.
     * hasLoaded starts false on a newly created detail, which lets callers tell a rebuilt empty
     * object from a filled one.
     */
    public class CheckNetcaseDetailVO {
        public Map<String, Object> layyInfo;

        public List<Map<String, Object>> ygList;

        public List<Map<String, Object>> shList;

        public List<Map<String, Object>> bgList;

        public List<Map<String, Object>> thirdList;

        public List<Map<String, Object>> ssclList;

        public boolean hasLoaded;
    }
}
