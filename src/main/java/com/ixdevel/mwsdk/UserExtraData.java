/*
 * Bundles one role report: dataType says what kind of report it is, and the other fields give the
 * server, role, level, VIP, power and extra values. Every field except dataType is a String and is
 * passed on exactly as the game set it.
 */
package com.ixdevel.mwsdk;

/**
 * 游戏角色信息，通过 CHPlatform.setRoleInfo 上报
 */
public class UserExtraData {
    /**
     * 1 创建角色，2 进入游戏，其他值为角色更新
     */
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    /**
     * Kept as text, like the level. Nothing here checks that the value is numeric.
     */
    private String power;
    private String extra;

    public int getDataType() {
        return dataType;
    }

    /**
     * Any value other than 1 or 2 counts as an update. That includes 0, the value the field has
     * when it is never set.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Sent as text; WeldeNo needs a decimal integer (blank counts as "1").
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Prints every field, so one log line shows the whole report.
        return "UserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", vipLevel=" + vipLevel + ", power=" + power + ", extra=" + extra + "}";
    }
}
