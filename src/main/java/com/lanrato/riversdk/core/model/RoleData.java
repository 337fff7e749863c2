package com.lanrato.riversdk.core.model;

/**
 * The role the game reports when the player enters a server or creates a character.
 */
public class RoleData {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private String roleLevel = "";
    private String vipLevel = "";
    private String diamonds = "";
    private String castleLevel = "";

    /**
     * Character creation reports only server, id and name; the other values stay empty.
     */
    public RoleData(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel, String vipLevel,
                    String diamonds, String castleLevel) {
        this(serverId, roleId, roleName);
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getCastleLevel() {
        return castleLevel;
    }
}
