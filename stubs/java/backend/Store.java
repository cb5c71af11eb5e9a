// Stand-in for the app's REST backend (part of BackendServer): its in-memory state (users,
// gateways and their bindings, families, devices, SMS codes, device logins, gateway commands)
// and the JSON shapes the app reads (bean.LoginData, Family, Gateway, CnDeviceInfo).
// Callers hold the Store's lock.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Store {

    static class User {
        long userId;
        String phone;
        String password;
        String name;
        String nickName = "";
        long createTime;
        String wechatOpenId;
        /** The avatar's path under the server, as LoginData's headUrlLarge gives it. */
        String headUrl = "";
        String accessToken;
        String refreshToken;
    }

    static class Family {
        long id;
        String name;
        String description = "";
        /** userId -> state (1 = full rights). */
        final Map<Long, Integer> members = new LinkedHashMap<>();
        /** userId -> the member's name in the family (his relation), when one was given. */
        final Map<Long, String> relations = new HashMap<>();
        /** userId -> the devices a member (not the owner) may control. */
        final Map<Long, Set<Long>> access = new HashMap<>();
        final List<Long> gatewaySnids = new ArrayList<>();
    }

    /** A gateway bound to a user (bean.Gateway). */
    static class Binding {
        long id;
        long userId;
        long gatewaySnid;
        String bindTime;
    }

    /** Written as JSON as it is: the field names are bean.CnDeviceInfo's. */
    static class Device implements Cloneable {
        long id;
        long gatewaySnid;
        int deviceType;
        int nwkAddress;
        int endpoint = 1;
        int profileId = 0x0104;
        int deviceId;
        String deviceName;
        String deviceSnid;
        long ieee;
        int zoneType;
        int switchStatus;
        int onlineStatus = 1;
        int batteryCapacity = 100;
        /** A colour light's hue, saturation and brightness (0-255), as its commands set them. */
        int tone;
        int saturation;
        int lightness;
        /** Set when a family's devices are listed: how many of its members may control it. */
        Integer accessUserCount;
        /** Armed "Y" or disarmed "N" (CMD_DEVICE_DEFENSE_SETTING). */
        String defense;
        /** Only in a copy answered for one network address: every gang at that address. */
        List<Device> childDeviceInfos;

        Device copy() {
            try {
                return (Device) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A door lock's user (bean.DeviceUserData): his number in the lock (deviceUserId, digits), his key
     * (deviceType 1 password, 2 fingerprint, 3 card), the member he is bound to (userId, 0: none)
     * and type (1 bound, 2 the member's anti-duress user).
     */
    static class LockUser {
        long id;
        long lockId;
        long familyId;
        String deviceUserId;
        int deviceType;
        int type;
        long userId;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    /** Gateways that exist: snid -> password. */
    final Map<Long, String> gateways = new LinkedHashMap<>();
    /**
     * snid -> the gateway's details (bean.GatewayInfo: snid, name, username, version, wifi,
     * lastLoginIp, mac, state) and "latest", the newest firmware for it.
     */
    final Map<Long, Map<String, Object>> gatewayDetails = new HashMap<>();
    final List<Binding> bindings = new ArrayList<>();
    final Map<Long, Family> families = new LinkedHashMap<>();
    final Map<Long, Device> devices = new LinkedHashMap<>();
    /** phone -> last SMS code sent. */
    final Map<String, String> captchas = new HashMap<>();
    /** app deviceId -> user last logged in there (auto-login). */
    final Map<String, Long> deviceLogins = new HashMap<>();
    final List<Map<String, Object>> commands = new ArrayList<>();
    /** The shop pages, JD first, then Tmall. */
    final List<String> websites = new ArrayList<>();
    /** Images the server keeps (avatars): path -> bytes. */
    final Map<String, byte[]> images = new HashMap<>();
    /** bean.FeedBackType list: id, name. */
    final List<Map<String, Object>> feedbackTypes = new ArrayList<>();
    /** The feedback sent: userId, groupId, content. */
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /** WeChat's users (the WeChat server's part): openid -> sns/userinfo answer. */
    final Map<String, Map<String, Object>> wechatUsers = new LinkedHashMap<>();
    /** WeChat access tokens issued: token -> openid. */
    final Map<String, String> wechatTokens = new HashMap<>();
    /**
     * Each device's history (bean.CnDeviceHistory: id, deviceId, createTime, deviceName, type,
     * switchStatus, alarmCode); type 10 is a switch change, 3 a sensor report.
     */
    final List<Map<String, Object>> history = new ArrayList<>();
    final Map<Long, LockUser> lockUsers = new LinkedHashMap<>();
    /** IR hub id -> the frames it was sent (as sent: Base64); "hubId/type" of appliances in front of a hub. */
    final Map<Long, List<String>> irFrames = new HashMap<>();
    final Set<String> irAppliances = new HashSet<>();
    /** The remotes learned through IR hubs: deviceId (the hub), pos, type, name, keys. */
    final List<Map<String, Object>> learnings = new ArrayList<>();
    /** lock id -> its door password; lock id -> when its doorbell last rang (ms). */
    final Map<Long, String> lockPasswords = new HashMap<>();
    final Map<Long, Long> rings = new HashMap<>();
    /** Gateways that were told to let devices join (CMD_GATEWAY_ACCESS_ALLOW). */
    final Set<Long> joinAllowed = new HashSet<>();
    /** Device events kept for the message history: the push's params, id, familyId, content. */
    final List<Map<String, Object>> messages = new ArrayList<>();
    /** The message groups a user can switch off (bean.DeviceMessageConfig: id, code, name). */
    final List<Map<String, Object>> deviceGroups = new ArrayList<>();
    /** userId -> the ids of the groups he switched off. */
    final Map<Long, Set<Long>> groupsOff = new HashMap<>();
    /** userId -> his do-not-disturb setting (bean.DntTimeConfig: beginTime, endTime, status). */
    final Map<Long, Map<String, Object>> disturb = new HashMap<>();
    /** bean.CnSceneData as the app sent it, with the id given here. */
    final Map<Long, Map<String, Object>> scenes = new LinkedHashMap<>();
    /** A scene switch's button (its endpoint device id) -> its binding: id, sceneId. */
    final Map<Long, Map<String, Object>> switchScenes = new HashMap<>();
    /** Pictures of strangers seen by devices (type 1) and members' faces (type 2). */
    final List<Map<String, Object>> faces = new ArrayList<>();
    /** familyId -> its cameras (bean.CameraData) by P2P id. */
    final Map<Long, Map<String, Map<String, Object>>> cameras = new HashMap<>();

    private final Random random = new Random();
    private long nextId = 1;

    Store() {
        String[] names = {"开关/插座", "彩灯", "温湿度传感器", "门磁传感器", "人体传感器", "一氧化碳传感器", "红外遥控器", "智能锁"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("id", newId());
            group.put("code", String.valueOf(101 + i));
            group.put("name", names[i]);
            deviceGroups.add(group);
        }
    }

    void record(Device device, int type, int switchStatus, int alarmCode, String createTime) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", newId());
        entry.put("deviceId", device.id);
        entry.put("createTime", createTime);
        entry.put("deviceName", device.deviceName);
        entry.put("type", type);
        entry.put("switchStatus", switchStatus);
        entry.put("alarmCode", alarmCode);
        history.add(entry);
    }

    /**
     * A door lock's record (bean.CnDoorLockHistory) of category 8 (opened: operation 0-5 and status)
     * or 7 (alarm: its type and alarmCode), with the lock user's number and the member who did it.
     */
    void recordLock(long lockId, int category, String deviceUserId, long userId, int operation, int status, int type,
                    int alarmCode, String createTime) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", newId());
        entry.put("deviceId", lockId);
        entry.put("category", category);
        entry.put("createTime", createTime);
        entry.put("operation", operation);
        entry.put("status", status);
        entry.put("type", type);
        entry.put("alarmCode", alarmCode);
        entry.put("deviceUserId", deviceUserId == null ? null : Long.valueOf(deviceUserId));
        entry.put("userId", userId);
        User user = users.get(userId);
        entry.put("name", user == null ? null : user.name);
        history.add(entry);
    }

    /** Whether the user switched the messages of this device type off. */
    boolean switchedOff(long userId, int deviceType) {
        Set<Long> off = groupsOff.get(userId);
        for (Map<String, Object> group : deviceGroups) {
            if (group.get("code").equals(String.valueOf(deviceType)) && off != null && off.contains(group.get("id"))) {
                return true;
            }
        }
        return false;
    }

    long newId() {
        return nextId++;
    }

    String newCaptcha(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(phone, code);
        return code;
    }

    User addUser(String phone, String password, String name) {
        User user = new User();
        user.userId = newId();
        user.phone = phone;
        user.password = password;
        user.name = name;
        user.createTime = System.currentTimeMillis();
        users.put(user.userId, user);
        return user;
    }

    User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    User user(long userId) throws Router.Fail {
        User user = users.get(userId);
        if (user == null) {
            throw new Router.Fail("用户不存在");
        }
        return user;
    }

    Family family(long familyId) throws Router.Fail {
        Family family = families.get(familyId);
        if (family == null) {
            throw new Router.Fail("家庭不存在");
        }
        return family;
    }

    Device device(long id) throws Router.Fail {
        Device device = devices.get(id);
        if (device == null) {
            throw new Router.Fail("设备不存在");
        }
        return device;
    }

    void checkGateway(long snid) throws Router.Fail {
        if (!gateways.containsKey(snid)) {
            throw new Router.Fail("网关不存在");
        }
    }

    /** Binds a gateway to a user; binding it again changes nothing. */
    void bind(long userId, long snid) {
        for (Binding binding : bindings) {
            if (binding.userId == userId && binding.gatewaySnid == snid) {
                return;
            }
        }
        Binding binding = new Binding();
        binding.id = newId();
        binding.userId = userId;
        binding.gatewaySnid = snid;
        binding.bindTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        bindings.add(binding);
    }

    Family addFamily(long userId, String name, String description, long snid) {
        Family family = new Family();
        family.id = newId();
        family.name = name;
        family.description = description == null ? "" : description;
        family.members.put(userId, 1);
        family.gatewaySnids.add(snid);
        families.put(family.id, family);
        return family;
    }

    Device addDevice(long snid, int deviceType, String name) {
        Device device = new Device();
        device.id = newId();
        device.gatewaySnid = snid;
        device.deviceType = deviceType;
        device.nwkAddress = 0x1000 + (int) device.id;
        device.deviceName = name;
        int[] kind = zigbeeKind(deviceType);
        device.deviceId = kind[0];
        device.zoneType = kind[1];
        device.ieee = 0x00124B0000000000L + device.id;
        device.deviceSnid = Long.toHexString(device.ieee).toUpperCase();
        devices.put(device.id, device);
        return device;
    }

    /**
     * The ZigBee device id and IAS zone type a gateway reports for a platform device type, as the
     * app's util.DeviceFilter reads them.
     */
    static int[] zigbeeKind(int deviceType) {
        switch (deviceType) {
            case 102:
                return new int[]{0x102, 0};
            case 103:
                return new int[]{770, 0};
            case 104:
                return new int[]{1026, 21};
            case 105:
                return new int[]{1026, 13};
            case 106:
                return new int[]{1026, 32769};
            case 107:
                return new int[]{353, 0};
            case 108:
                return new int[]{10, 0};
            case 110:
                return new int[]{1026, 40};
            default:
                return new int[]{2, 0};
        }
    }

    List<Family> familiesOf(long userId) {
        List<Family> list = new ArrayList<>();
        for (Family family : families.values()) {
            if (family.members.containsKey(userId)) {
                list.add(family);
            }
        }
        return list;
    }

    List<Device> devicesOf(long snid) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.gatewaySnid == snid) {
                list.add(device);
            }
        }
        return list;
    }

    /** The devices at one network address of the gateway (a multi-gang switch's gangs, a scene switch's buttons). */
    List<Device> devicesAt(long snid, long nwkAddress) {
        List<Device> list = new ArrayList<>();
        for (Device device : devicesOf(snid)) {
            if (device.nwkAddress == nwkAddress) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * The history entries of these devices, oldest first, of the type asked (-1: all; a lock's
     * entry is asked for by its record category).
     */
    List<Map<String, Object>> historyOf(Set<Long> deviceIds, long type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> entry : history) {
            Object kind = entry.containsKey("category") ? entry.get("category") : entry.get("type");
            if (deviceIds.contains(entry.get("deviceId")) && (type == -1 || kind.equals((int) type))) {
                list.add(entry);
            }
        }
        return list;
    }

    /** The family's cameras (bean.CameraData) by P2P id, made empty on first use. */
    Map<String, Map<String, Object>> camerasOf(long familyId) {
        Map<String, Map<String, Object>> familyCameras = cameras.get(familyId);
        if (familyCameras == null) {
            familyCameras = new LinkedHashMap<>();
            cameras.put(familyId, familyCameras);
        }
        return familyCameras;
    }

    List<Device> devicesOf(Family family) {
        List<Device> list = new ArrayList<>();
        for (long snid : family.gatewaySnids) {
            list.addAll(devicesOf(snid));
        }
        return list;
    }

    /** bean.LoginData for the user, with newly issued tokens. */
    Map<String, Object> loginData(User user) {
        user.accessToken = UUID.randomUUID().toString();
        user.refreshToken = UUID.randomUUID().toString();

        Map<String, Object> userJson = new LinkedHashMap<>();
        userJson.put("userId", user.userId);
        userJson.put("phone", user.phone);
        userJson.put("name", user.name);
        userJson.put("nickName", user.nickName);
        userJson.put("headUrlLarge", user.headUrl);
        userJson.put("sex", 0);
        userJson.put("createTime", user.createTime);
        userJson.put("remark", "");

        List<Map<String, Object>> gatewayList = new ArrayList<>();
        for (Binding binding : bindings) {
            if (binding.userId == user.userId) {
                Map<String, Object> gateway = new LinkedHashMap<>();
                gateway.put("id", binding.id);
                gateway.put("platformId", 0);
                gateway.put("userId", binding.userId);
                gateway.put("gatewaySnid", binding.gatewaySnid);
                gateway.put("bindTime", binding.bindTime);
                gatewayList.add(gateway);
            }
        }

        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", user.accessToken);
        token.put("refresh_token", user.refreshToken);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", userJson);
        data.put("families", familiesJson(user.userId));
        data.put("gateways", gatewayList);
        data.put("token", token);
        return data;
    }

    /** bean.Family list of the user, state = the user's rights in each. */
    List<Map<String, Object>> familiesJson(long userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Family family : familiesOf(userId)) {
            List<Map<String, Object>> familyGateways = new ArrayList<>();
            for (long snid : family.gatewaySnids) {
                Map<String, Object> familyGateway = new LinkedHashMap<>();
                familyGateway.put("gatewayId", snid);
                familyGateways.add(familyGateway);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", family.id);
            json.put("name", family.name);
            json.put("description", family.description);
            json.put("state", family.members.get(userId));
            json.put("familyGateways", familyGateways);
            list.add(json);
        }
        return list;
    }
}
