/*
 * A mutable history-record entry holding ids for the user, device, gateway and device users,
 * integer codes for pattern, operation, status, type, switch state and alarm, and string times and
 * names. It also holds integer light settings and network address fields. Each getter returns its
 * field unchanged, and each setter overwrites it with no validation.
 */
package com.obbetia.zhikong.bean;

public class V2HistoryRecord {

    private long id;
    private int pattern;
    private int operation;
    private int status;
    /**
     * The id fields are longs; any that are never set read back as 0.
     */
    private long userId;
    private long deviceId;
    private long gatewaySnid;
    private long deviceUserId;
    /**
     * deviceUserId2 and name2 are kept alongside deviceUserId and name as independent values;
     * nothing here links or syncs them.
     */
    private long deviceUserId2;
    private int type;
    /**
     * createTime and hmTime are both plain strings, stored as given and never parsed or compared
     * to each other here.
     */
    private String createTime;
    private String name;
    /**
     * lowerPower is held as a String rather than a boolean, so callers compare its text.
     */
    private String lowerPower;
    private String hmTime;
    private String sceneName;
    private int switchStatus;
    private String deviceName;
    private int alarmCode;
    /**
     * lighteness, tone and saturation are plain ints with no range check; a setter stores any
     * value it receives, including negative ones.
     */
    private int lighteness;
    private int tone;
    private int saturation;
    /**
     * nwkAddress and endpoint are stored as ints with no checks, like the fields above.
     */
    private int nwkAddress;
    private int endpoint;
    private String name2;


    /**
     * The getters and setters are not in field order, so look a field up by name rather than by
     * position.
     */
    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public long getDeviceUserId2() {
        return deviceUserId2;
    }

    public void setDeviceUserId2(long deviceUserId2) {
        this.deviceUserId2 = deviceUserId2;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getHmTime() {
        return hmTime;
    }

    public void setHmTime(String hmTime) {
        this.hmTime = hmTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getGatewaySnid() {
        return gatewaySnid;
    }

    public void setGatewaySnid(long gatewaySnid) {
        this.gatewaySnid = gatewaySnid;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getDeviceUserId() {
        return deviceUserId;
    }

    public void setDeviceUserId(long deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLowerPower() {
        return lowerPower;
    }

    public void setLowerPower(String lowerPower) {
        this.lowerPower = lowerPower;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getLighteness() {
        return lighteness;
    }

    public void setLighteness(int lighteness) {
        this.lighteness = lighteness;
    }

    public int getTone() {
        return tone;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getNwkAddress() {
        return nwkAddress;
    }

    public void setNwkAddress(int nwkAddress) {
        this.nwkAddress = nwkAddress;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }
}
