/*
 * Plain holder for the player's role details, which the game passes to saveRoleInfo for the
 * channel to report. Every field is a string, including level, and stays null until set. The tests
 * expect an empty areaId to make the report fail.
 */
package mobi.zendanix.integrate.game;

public class RoleInfo {
    private String level;
    private String roleId;
    private String roleName;
    /**
     * The id and the display name of the area are kept separately.
     */
    private String areaId;
    private String area;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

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

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
