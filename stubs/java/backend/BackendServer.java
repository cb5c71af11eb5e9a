// Stands in for the app's REST backend (the server that commands the gateways): a plain
// in-memory HTTP server on a loopback port. It undoes the app's request wrapping
// (RequestUnwrapper), answers the endpoints of network/*Service (Endpoints) from its state
// (Store) in the envelope {"code","msg","data"}, serves the avatars it keeps (/head/...) and the
// web pages the app opens, plays WeChat's server for sns/* (point ApiClient.wechatBaseUrl here
// too), and has a small seed and inspection API for tests and the start command. Point
// network.ApiClient.baseUrl at start()'s answer.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Store store = new Store();
    private final Router router = new Router();
    private final Endpoints endpoints = new Endpoints(store, router);
    private final Pushes pushes = new Pushes(store);
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    /** Binds 127.0.0.1 on a free port; returns the base url, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        synchronized (store) {
            store.websites.add(baseUrl + "/shop/jd");
            store.websites.add(baseUrl + "/shop/tmall");
        }
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- seed and inspection ----

    public long addUser(String phone, String password, String name) {
        synchronized (store) {
            return store.addUser(phone, password, name).userId;
        }
    }

    /**
     * A gateway that exists, bound to nobody yet: online, firmware s1.0.0 (the newest), its
     * access point named HomeHubAP-(last four hex digits of the snid).
     */
    public void addGateway(long snid, String password) {
        synchronized (store) {
            store.gateways.put(snid, password);
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("snid", snid);
            details.put("name", "智能网关");
            details.put("username", String.format("HomeHubAP-%04X", snid & 0xFFFF));
            details.put("version", "s1.0.0");
            details.put("latest", "s1.0.0");
            details.put("wifi", "");
            details.put("lastLoginIp", "127.0.0.1");
            details.put("mac", "AABBCCDDEEFF");
            details.put("state", 1);
            store.gatewayDetails.put(snid, details);
        }
    }

    /** A newer firmware is published for the gateway. */
    public void publishFirmware(long snid, String version) {
        synchronized (store) {
            store.gatewayDetails.get(snid).put("latest", version);
        }
    }

    /** A detail of the gateway (name, version, wifi, ...). */
    public Object gatewayDetail(long snid, String key) {
        synchronized (store) {
            return store.gatewayDetails.get(snid).get(key);
        }
    }

    /** Binds a gateway (added before) to the user, with no family yet. */
    public void bindGateway(long userId, long gatewaySnid) {
        synchronized (store) {
            store.bind(userId, gatewaySnid);
        }
    }

    /** A family with the user as full-rights member and the gateway (added before) bound to him. */
    public long addFamily(long userId, String name, long gatewaySnid) {
        synchronized (store) {
            if (!store.users.containsKey(userId) || !store.gateways.containsKey(gatewaySnid)) {
                throw new IllegalArgumentException("unknown user " + userId + " or gateway " + gatewaySnid);
            }
            store.bind(userId, gatewaySnid);
            return store.addFamily(userId, name, "", gatewaySnid).id;
        }
    }

    /** The user joins the family as a member (not owner) under the relation. */
    public void addMember(long familyId, long userId, String relation) {
        synchronized (store) {
            Store.Family family = store.families.get(familyId);
            family.members.put(userId, 0);
            family.relations.put(userId, relation);
        }
    }

    /** The family's members' user ids, or an empty list when the family is gone. */
    public List<Long> memberIds(long familyId) {
        synchronized (store) {
            Store.Family family = store.families.get(familyId);
            return family == null ? new ArrayList<Long>() : new ArrayList<>(family.members.keySet());
        }
    }

    /** The devices the owner let the member control. */
    public List<Long> deviceAccess(long familyId, long userId) {
        synchronized (store) {
            Set<Long> access = store.families.get(familyId).access.get(userId);
            return access == null ? new ArrayList<Long>() : new ArrayList<>(access);
        }
    }

    /**
     * A device joins the gateway (endpoint 1, online, switched off); the gateway's users get the
     * push 1003.
     */
    public long addDevice(long gatewaySnid, int deviceType, String name) {
        synchronized (store) {
            Store.Device device = store.addDevice(gatewaySnid, deviceType, name);
            pushes.device(device, 1003);
            return device.id;
        }
    }

    /** A touch switch with this many gangs: one device per gang (endpoints 16, 17, ...) at one address. */
    public List<Long> addGangs(long gatewaySnid, String name, int gangs) {
        return addAtOneAddress(gatewaySnid, 113, name, gangs, 16);
    }

    /** Devices at one address, with endpoints from the first given. */
    private List<Long> addAtOneAddress(long gatewaySnid, int deviceType, String name, int count, int firstEndpoint) {
        synchronized (store) {
            List<Long> ids = new ArrayList<>();
            int address = 0;
            for (int i = 0; i < count; i++) {
                Store.Device device = store.addDevice(gatewaySnid, deviceType, name);
                address = i == 0 ? device.nwkAddress : address;
                device.nwkAddress = address;
                device.endpoint = firstEndpoint + i;
                ids.add(device.id);
            }
            return ids;
        }
    }

    /**
     * A device in pairing mode joins the gateway, which must have been told to let devices join
     * (CMD_GATEWAY_ACCESS_ALLOW); the gateway's users get the push 1003. Answers its id.
     */
    public long pairDevice(long gatewaySnid, int deviceType, String name) {
        synchronized (store) {
            if (!store.joinAllowed.remove(gatewaySnid)) {
                throw new IllegalStateException("gateway " + gatewaySnid + " lets no device join");
            }
        }
        return addDevice(gatewaySnid, deviceType, name);
    }

    /** Whether the gateway lets devices join now. */
    public boolean joinAllowed(long gatewaySnid) {
        synchronized (store) {
            return store.joinAllowed.contains(gatewaySnid);
        }
    }

    /** A past report of the device for its history (type 10 switch, 3 sensor), e.g. at "2026-12-01 08:00:00". */
    public void addHistory(long deviceId, int type, int switchStatus, int alarmCode, String createTime) {
        synchronized (store) {
            store.record(store.devices.get(deviceId), type, switchStatus, alarmCode, createTime);
        }
    }

    /** Another member's phone renames the device; its push 1005 follows. */
    public void renameDevice(long deviceId, String name) {
        synchronized (store) {
            Store.Device device = store.devices.get(deviceId);
            device.deviceName = name;
            pushes.device(device, 1005);
        }
    }

    /** The device reports a new switch status (switched by hand); its push 1018 follows. */
    public void switchDevice(long deviceId, int switchStatus) {
        synchronized (store) {
            Store.Device device = store.devices.get(deviceId);
            device.switchStatus = switchStatus;
            store.record(device, 10, switchStatus, 0, Pushes.now());
            pushes.device(device, 1018);
        }
    }

    /** Someone rings at the door lock; its push 1007 follows (the app may unlock for a while). */
    public void ringDoorbell(long deviceId) {
        synchronized (store) {
            store.rings.put(deviceId, System.currentTimeMillis());
            pushes.device(store.devices.get(deviceId), 1007);
        }
    }

    /** An appliance (type "01" air conditioner, "02" TV) stands in front of the IR hub: it can be matched. */
    public void addIrAppliance(long hubId, String type) {
        synchronized (store) {
            store.irAppliances.add(hubId + "/" + type);
        }
    }

    /** The frames the IR hub was sent, as sent. */
    public List<String> irFrames(long hubId) {
        synchronized (store) {
            List<String> frames = store.irFrames.get(hubId);
            return frames == null ? new ArrayList<String>() : new ArrayList<>(frames);
        }
    }

    /** The remotes saved as learned through the IR hub: "pos name keys" each. */
    public List<String> learnedRemotes(long hubId) {
        synchronized (store) {
            List<String> remotes = new ArrayList<>();
            for (Map<String, Object> remote : store.learnings) {
                if (remote.get("deviceId").equals(hubId)) {
                    remotes.add(remote.get("pos") + " " + remote.get("name") + " " + remote.get("keys"));
                }
            }
            return remotes;
        }
    }

    /**
     * A scene of the family (type 1: on the home strip, 2: the others), with one device and its
     * target state, or none for deviceId 0. Answers its id.
     */
    public long addScene(long familyId, String name, int type, long deviceId, int switchStatus) {
        synchronized (store) {
            Map<String, Object> scene = new LinkedHashMap<>();
            long id = store.newId();
            scene.put("id", id);
            scene.put("sceneName", name);
            scene.put("familyId", familyId);
            scene.put("type", type);
            scene.put("active", "N");
            List<Map<String, Object>> devices = new ArrayList<>();
            if (deviceId != 0) {
                Map<String, Object> device = new LinkedHashMap<>();
                device.put("deviceId", deviceId);
                device.put("deviceName", store.devices.get(deviceId).deviceName);
                device.put("deviceType", store.devices.get(deviceId).deviceType);
                device.put("switchStatus", switchStatus);
                devices.add(device);
            }
            scene.put("devices", devices);
            store.scenes.put(id, scene);
            return id;
        }
    }

    /**
     * The scene of that name as the server keeps it: "type hours:minutes repeats active
     * [deviceId=switchStatus/delayTime ...]", or null.
     */
    @SuppressWarnings("unchecked")
    public String scene(String name) {
        synchronized (store) {
            for (Map<String, Object> scene : store.scenes.values()) {
                if (name.equals(scene.get("sceneName"))) {
                    StringBuilder devices = new StringBuilder();
                    for (Map<String, Object> device : (List<Map<String, Object>>) scene.get("devices")) {
                        devices.append(devices.length() == 0 ? "" : " ").append(number(device.get("deviceId")))
                                .append('=').append(number(device.get("switchStatus"))).append('/')
                                .append(number(device.get("delayTime")));
                    }
                    return number(scene.get("type")) + " " + number(scene.get("hours")) + ":" + number(scene.get("minutes"))
                            + " " + scene.get("repeats") + " " + scene.get("active") + " [" + devices + "]";
                }
            }
            return null;
        }
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /** A scene switch with this many buttons (endpoints 1, 2, ...) at one address. Answers the buttons' ids. */
    public List<Long> addSceneSwitch(long gatewaySnid, String name, int deviceType, int buttons) {
        return addAtOneAddress(gatewaySnid, deviceType, name, buttons, 1);
    }

    /** A camera of the family (its P2P id, name and password as the app keeps them). */
    public void addCamera(long familyId, String id, String name, String password) {
        synchronized (store) {
            Map<String, Object> camera = new LinkedHashMap<>();
            camera.put("username", id);
            camera.put("name", name);
            camera.put("password", password);
            store.camerasOf(familyId).put(id, camera);
        }
    }

    /** The family's cameras as the server keeps them: "id name password" each. */
    public List<String> cameras(long familyId) {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (Map<String, Object> camera : store.camerasOf(familyId).values()) {
                list.add(camera.get("username") + " " + camera.get("name") + " " + camera.get("password"));
            }
            return list;
        }
    }

    /** How many pictures the user keeps: of strangers (type 1) or of his members' faces (type 2). */
    public int faces(long userId, int type) {
        synchronized (store) {
            int count = 0;
            for (Map<String, Object> face : store.faces) {
                count += face.get("userId").equals(userId) && face.get("type").equals(type) ? 1 : 0;
            }
            return count;
        }
    }

    /** The door lock's password for remote unlocking. */
    public void setLockPassword(long lockId, String password) {
        synchronized (store) {
            store.lockPasswords.put(lockId, password);
        }
    }

    /**
     * A user of the door lock (number in the lock, key type 1 password, 2 fingerprint, 3 card),
     * bound to nobody. Answers his id.
     */
    public long addLockUser(long lockId, String number, int deviceType) {
        synchronized (store) {
            Store.LockUser user = new Store.LockUser();
            user.id = store.newId();
            user.lockId = lockId;
            user.deviceUserId = number;
            user.deviceType = deviceType;
            long snid = store.devices.get(lockId).gatewaySnid;
            for (Store.Family family : store.families.values()) {
                if (family.gatewaySnids.contains(snid)) {
                    user.familyId = family.id;
                }
            }
            store.lockUsers.put(user.id, user);
            return user.id;
        }
    }

    /** The lock user opened the door (operation 0-5) or raised an alarm (its type, alarmCode) then. */
    public void addLockRecord(long lockUserId, int category, int operation, int status, int type, int alarmCode,
                              String createTime) {
        synchronized (store) {
            Store.LockUser user = store.lockUsers.get(lockUserId);
            store.recordLock(user.lockId, category, user.deviceUserId, user.userId, operation, status, type, alarmCode,
                    createTime);
        }
    }

    /** The lock user's state: "memberUserId/type". */
    public String lockUser(long lockUserId) {
        synchronized (store) {
            Store.LockUser user = store.lockUsers.get(lockUserId);
            return user.userId + "/" + user.type;
        }
    }

    /** The last SMS code "sent" to the phone, or null. */
    public String lastCaptcha(String phone) {
        synchronized (store) {
            return store.captchas.get(phone);
        }
    }

    /** The bodies of the device commands answered so far (POST /v1/api/devices/controls). */
    public List<Map<String, Object>> commands() {
        synchronized (store) {
            return new ArrayList<>(store.commands);
        }
    }

    /** The snids of the gateways bound to the user. */
    public List<Long> gatewaysOf(long userId) {
        synchronized (store) {
            List<Long> snids = new ArrayList<>();
            for (Store.Binding binding : store.bindings) {
                if (binding.userId == userId) {
                    snids.add(binding.gatewaySnid);
                }
            }
            return snids;
        }
    }

    /** The user's id by phone, or -1. */
    public long userId(String phone) {
        synchronized (store) {
            Store.User user = store.userByPhone(phone);
            return user == null ? -1 : user.userId;
        }
    }

    public List<String> familyNames(long userId) {
        synchronized (store) {
            List<String> names = new ArrayList<>();
            for (Store.Family family : store.familiesOf(userId)) {
                names.add(family.name);
            }
            return names;
        }
    }

    /** The device's name, or null when there is no such device (e.g. deleted). */
    public String deviceName(long id) {
        synchronized (store) {
            Store.Device device = store.devices.get(id);
            return device == null ? null : device.deviceName;
        }
    }

    /** The device's switchStatus, or -1 when there is no such device. */
    public int switchStatus(long deviceId) {
        synchronized (store) {
            Store.Device device = store.devices.get(deviceId);
            return device == null ? -1 : device.switchStatus;
        }
    }

    /** A device's arming: "Y", "N", or null when never set. */
    public String defense(long deviceId) {
        synchronized (store) {
            return store.devices.get(deviceId).defense;
        }
    }

    /** A colour light's state: "switchStatus/tone/saturation/lightness", or null for no such device. */
    public String lightState(long deviceId) {
        synchronized (store) {
            Store.Device device = store.devices.get(deviceId);
            return device == null ? null
                    : device.switchStatus + "/" + device.tone + "/" + device.saturation + "/" + device.lightness;
        }
    }

    /** Ends the user's session, as a login elsewhere or an expiry would: his token stops working. */
    public void endSession(long userId) {
        synchronized (store) {
            Store.User user = store.users.get(userId);
            user.accessToken = null;
            user.refreshToken = null;
        }
    }

    /** A WeChat user (on WeChat's side), bound to no account yet. */
    public void addWechatUser(String openId, String nickname) {
        synchronized (store) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("openid", openId);
            user.put("nickname", nickname);
            user.put("sex", 0);
            user.put("province", "");
            user.put("city", "");
            user.put("country", "CN");
            user.put("headimgurl", "");
            user.put("unionid", "union-" + openId);
            store.wechatUsers.put(openId, user);
        }
    }

    /** Binds the WeChat user to the account, as POST v1/api/user/wechat does. */
    public void bindWechat(long userId, String openId) {
        synchronized (store) {
            store.users.get(userId).wechatOpenId = openId;
        }
    }

    /** The openid bound to the account, or null. */
    public String wechatOpenId(long userId) {
        synchronized (store) {
            return store.users.get(userId).wechatOpenId;
        }
    }

    public long addFeedbackType(String name) {
        synchronized (store) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("id", store.newId());
            type.put("name", name);
            store.feedbackTypes.add(type);
            return (Long) type.get("id");
        }
    }

    /** The feedback sent so far: userId, groupId, content. */
    public List<Map<String, Object>> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    /** The device types (codes) whose messages the user switched off. */
    public List<String> switchedOffTypes(long userId) {
        synchronized (store) {
            List<String> codes = new ArrayList<>();
            for (Map<String, Object> group : store.deviceGroups) {
                if (store.switchedOff(userId, Integer.parseInt((String) group.get("code")))) {
                    codes.add((String) group.get("code"));
                }
            }
            return codes;
        }
    }

    /** The user's do-not-disturb setting as "begin-end on|off", or null when none is set. */
    public String disturb(long userId) {
        synchronized (store) {
            Map<String, Object> config = store.disturb.get(userId);
            return config == null ? null : config.get("beginTime") + "-" + config.get("endTime")
                    + (Integer.valueOf(1).equals(config.get("status")) ? " on" : " off");
        }
    }

    public String password(long userId) {
        synchronized (store) {
            return store.users.get(userId).password;
        }
    }

    public String userName(long userId) {
        synchronized (store) {
            return store.users.get(userId).name;
        }
    }

    /** An avatar kept for the user, as an upload keeps it; answers its path. */
    public String setAvatar(long userId, byte[] png) {
        synchronized (store) {
            Store.User user = store.users.get(userId);
            user.headUrl = "head/" + userId + "-" + store.newId() + ".png";
            store.images.put(user.headUrl, png);
            return user.headUrl;
        }
    }

    /** The avatar path the server gives for the user ("" for none). */
    public String headUrl(long userId) {
        synchronized (store) {
            return store.users.get(userId).headUrl;
        }
    }

    // ---- http ----

    /**
     * Paths answered without a signed-in user: codes, logins, registering, password reset, and
     * binding WeChat, which the app asks for right after a login, before it keeps the new token.
     */
    private static boolean isPublic(String path) {
        return path.contains("/captcha") || path.contains("/login/") || path.contains("/register/")
                || path.contains("/password/replacement") || path.endsWith("/user/wechat");
    }

    private boolean signedIn(String accessToken) {
        synchronized (store) {
            for (Store.User user : store.users.values()) {
                if (accessToken != null && accessToken.equals(user.accessToken)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawPath.startsWith("/sns/")) {
                Map<String, Object> answer;
                synchronized (store) {
                    answer = endpoints.wechat(rawPath, Router.parseQuery(readBody(exchange.getRequestBody())));
                }
                respond(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(UTF_8));
                return;
            }
            if (method.equals("GET") && rawPath.startsWith("/head/")) {
                byte[] image;
                synchronized (store) {
                    image = store.images.get(rawPath.substring(1));
                }
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    respond(exchange, 200, "image/png", image);
                }
                return;
            }
            if (method.equals("GET")) {
                String page;
                int status = 200;
                try {
                    synchronized (store) {
                        page = endpoints.webPage(rawPath, Router.parseQuery(rawQuery));
                    }
                } catch (Router.Fail fail) {
                    page = Endpoints.page("登录失败", fail.getMessage());
                    status = 403;
                }
                if (page != null) {
                    respond(exchange, status, "text/html; charset=UTF-8", page.getBytes(UTF_8));
                    return;
                }
            }
            Router.Match match = router.match(method, rawPath);
            if (match == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = readBody(exchange.getRequestBody());
            if (!isPublic(rawPath) && !signedIn(exchange.getRequestHeaders().getFirst("access_token"))) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            String json;
            try {
                Map<String, String> query = Router.parseQuery(rawQuery);
                Map<String, Object> content = new LinkedHashMap<>();
                if (method.equals("POST") || method.equals("PUT")) {
                    content = toMap(RequestUnwrapper.unwrapBody(body));
                } else if (method.equals("DELETE")) {
                    RequestUnwrapper.checkUrlSign(query.get("sign"), withoutSign(rawPath, rawQuery));
                }
                Router.Request request = new Router.Request(match.path, query, content);
                synchronized (store) {
                    Object data = match.handler.handle(request);
                    envelope.put("code", "1");
                    envelope.put("msg", "成功");
                    envelope.put("data", data);
                    json = gson.toJson(envelope);
                }
            } catch (Router.Fail fail) {
                envelope.put("code", "0");
                envelope.put("msg", fail.getMessage());
                envelope.put("data", null);
                json = gson.toJson(envelope);
            }
            respond(exchange, 200, "application/json; charset=UTF-8", json.getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), UTF_8);
    }

    /** The path and query as the app signed them: the sign parameter (added last) left out. */
    private static String withoutSign(String rawPath, String rawQuery) {
        StringBuilder query = new StringBuilder();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.startsWith("sign=")) {
                    query.append(query.length() == 0 ? "" : "&").append(pair);
                }
            }
        }
        return query.length() == 0 ? rawPath : rawPath + "?" + query;
    }

    /** The original body's JSON object as a map; integral numbers become Long. */
    private Map<String, Object> toMap(String content) throws Router.Fail {
        Map<String, Object> map = new LinkedHashMap<>();
        JsonElement element;
        try {
            element = JsonParser.parseString(content);
        } catch (RuntimeException e) {
            throw new Router.Fail("请求参数错误");
        }
        if (element.isJsonArray()) {
            // A list body (e.g. scenes/batch) is read under the key "array".
            map.put("array", toValue(element));
            return map;
        }
        if (!element.isJsonObject()) {
            return map;
        }
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private Object toValue(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                String text = primitive.getAsString();
                boolean integral = text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0;
                return integral ? (Object) primitive.getAsLong() : (Object) primitive.getAsDouble();
            }
            return primitive.getAsString();
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }
}
