/*
 * Plain holder for the role data a game reports; every field is read and written through its own
 * getter and setter.
 */
package com.brinefen.sdk.imp.middle.data;

/**
 * 角色数据（创建角色、角色登录、角色升级上报）
 */
public class GameData {
    /**
     * Strings stay null and numbers 0 until set, so an unfilled GameData can't be told apart from
     * one reporting empty names or level 0.
     */
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private int roleLevel;
    private int vipLevel;
    private long battlePoint;      // 战力
    private long roleCreateTime;   // 角色创建时间

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getBattlePoint() {
        return battlePoint;
    }

    public void setBattlePoint(long battlePoint) {
        this.battlePoint = battlePoint;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }
}
