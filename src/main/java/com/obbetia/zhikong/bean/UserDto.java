/*
 * Serializable data holder for a user's phone, password, current home and binding details, plus
 * lists of Info, Home and grouped Bind entries. It has plain getters and setters and no logic, so
 * unset fields stay null.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;
import java.util.List;

public class UserDto implements Serializable {
    private String phone;
    private String password;
    /**
     * The current home id is kept as a String, unlike the numeric family ids that UserBeanUtil
     * stores.
     */
    private String currentHomeId;
    private String currentPermission;
    private String currentBindName;
    private String currentBindPassword;
    private List<Info> info;
    private List<Home> home;
    /**
     * A list of lists: getBind().get(0) is the first group of Bind entries.
     */
    private List<List<Bind>> bind;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCurrentHomeId() {
        return currentHomeId;
    }

    /**
     * The parameter is named currentHome but fills currentHomeId.
     */
    public void setCurrentHomeId(String currentHome) {
        this.currentHomeId = currentHome;
    }

    public String getCurrentHomeName() {
        return currentHomeName;
    }

    public void setCurrentHomeName(String currentHomeName) {
        this.currentHomeName = currentHomeName;
    }

    /**
     * Declared below the accessors that use it, which Java allows; as a non-transient field it is
     * still part of the serialized state.
     */
    private String currentHomeName;


    public String getCurrentPermission() {
        return currentPermission;
    }

    public void setCurrentPermission(String currentPermission) {
        this.currentPermission = currentPermission;
    }

    public String getCurrentBindName() {
        return currentBindName;
    }

    public void setCurrentBindName(String currentBindName) {
        this.currentBindName = currentBindName;
    }

    public String getCurrentBindPassword() {
        return currentBindPassword;
    }

    public void setCurrentBindPassword(String currentBindPassword) {
        this.currentBindPassword = currentBindPassword;
    }

    public List<Info> getInfo() {
        return info;
    }

    public void setInfo(List<Info> info) {
        this.info = info;
    }

    public List<Home> getHome() {
        return home;
    }

    public void setHome(List<Home> home) {
        this.home = home;
    }

    public List<List<Bind>> getBind() {
        return bind;
    }

    public void setBind(List<List<Bind>> bind) {
        this.bind = bind;
    }

    @Override
    public String toString() {
        // Builds a single-line text from the fields listed here; currentHomeName does not appear
        // in it.
        return "UserDto{" +
                "phone='" + phone + '\'' +
                ", password='" + password + '\'' +
                ", currentHomeId='" + currentHomeId + '\'' +
                ", currentPermission='" + currentPermission + '\'' +
                ", currentBindName='" + currentBindName + '\'' +
                ", currentBindPassword='" + currentBindPassword + '\'' +
                ", info=" + info +
                ", home=" + home +
                ", bind=" + bind +
                '}';
    }
}
