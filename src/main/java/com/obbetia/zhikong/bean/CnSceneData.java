/*
 * Mutable, serializable scene as it is edited and saved: name, owner user and family, timer
 * settings and the ordered devices. The timer is described by repeats, active, hours and minutes,
 * which apply when type is 2. id starts at -1 until a saved scene's id is set. devices starts as
 * an empty list, so a new scene can be read before any device is added.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景
 */
public class CnSceneData implements Serializable {
    /**
     * -1 marks a scene not saved yet (SceneAddActivity loads devices only for other ids).
     */
    private long id = -1;
    private String sceneName;
    private long userId;
    private long familyId;
    /**
     * Selected week days as "1,3" (1 = Sunday); "0" means no repeat.
     */
    private String repeats;
    /**
     * "Y" or "N": whether the timer is on.
     */
    private String active;
    /**
     * The setter stores any int; no 0..23 check is made here.
     */
    private int hours;
    /**
     * Likewise stored without a 0..59 check.
     */
    private int minutes;
    /**
     * 1 = home scene, 2 = timed scene.
     */
    private int type;
    private String senceIconPath;
    /**
     * Never null on a new scene: AddSceneView reads its size.
     */
    private List<CnSceneDevice> devices = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public String getRepeats() {
        return repeats;
    }

    public void setRepeats(String repeats) {
        this.repeats = repeats;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenceIconPath() {
        return senceIconPath;
    }

    public void setSenceIconPath(String senceIconPath) {
        this.senceIconPath = senceIconPath;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this scene.
     */
    public List<CnSceneDevice> getDevices() {
        return devices;
    }

    /**
     * Passing null here undoes the empty-list default that the devices field comment relies on.
     */
    public void setDevices(List<CnSceneDevice> devices) {
        this.devices = devices;
    }
}
