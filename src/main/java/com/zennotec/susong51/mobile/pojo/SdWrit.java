package com.zennotec.susong51.mobile.pojo;

/**
 * Plain holder for one writ entry. All three fields start as null and are set only through the
 * setters.
 */
public class SdWrit {

    private String sdName = null;

    /*文书名称*/
    private String writName = null;

    /*文书路径*/
    private String path = null;

    /**
     * @return the sdName
     */
    public String getSdName() {
        return sdName;
    }

    /**
     * @param sdName
     *            the sdName to set
     */
    public void setSdName(String sdName) {
        this.sdName = sdName;
    }

    /**
     * @return the writName
     */
    public String getWritName() {
        return writName;
    }

    /**
     * @param writName
     *            the writName to set
     */
    public void setWritName(String writName) {
        this.writName = writName;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path
     *            the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Null fields print as the text "null", e.g. "{sdName=null,writName=a,path=b}".
     */
    @Override
    public String toString() {
        StringBuffer sbuff = new StringBuffer();
        sbuff.append("{sdName=").append(sdName);
        sbuff.append(",writName=").append(writName);
        sbuff.append(",path=").append(path).append("}");
        return sbuff.toString();
    }

}
