/*
 * Holds three numbers for the install source: a user id, a source id and a float sub-version. Each
 * is 0 until it is set.
 */
package com.ixdevel.mwsdk;

/**
 * 渠道来源信息：用户标识、渠道标识、渠道子版本号（来自 SourceInfo.xml 或 APK 中的渠道）
 */
public class SourceInfo {
    private int userId;
    private int sourceId;
    /**
     * The value is kept as a float, so a sub-version written as 1.10 reads back as 1.1.
     */
    private float version;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }
}
