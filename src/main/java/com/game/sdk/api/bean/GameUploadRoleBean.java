/*
 * Carries the strings describing one game role: its id, level, name and extra data, the account
 * and alt account it belongs to, and its zone id and name. Each field has a plain getter and
 * setter with no checks, so any field left unset reads as null.
 */
package com.game.sdk.api.bean;

public class GameUploadRoleBean {
    private String ext;
    private String roleid;
    /**
     * The level is kept as text, so numeric comparisons need parsing first.
     */
    private String rolelevel;
    private String rolename;
    private String username;
    private String xh_username;
    private String zoneid;
    private String zonename;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getXh_username() {
        return xh_username;
    }

    public void setXh_username(String xh_username) {
        this.xh_username = xh_username;
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getZonename() {
        return zonename;
    }

    public void setZonename(String zonename) {
        this.zonename = zonename;
    }
}
