// Stand-in for the app's REST backend (part of BackendServer): the endpoints of
// network/UserService, FamilyService, GatewayService and DeviceService, answered from the Store,
// WeChat's sns/* endpoints (network/WechatService) and the web pages the app opens.
// Each handler returns the envelope's data or throws Router.Fail with the reason the app shows.
package backend;

import java.net.URI;
import java.util.ArrayList;
import com.obbetia.lib.smart.util.XorCodec;

import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

class Endpoints {

    private final Store store;
    private final Pushes pushes;

    Endpoints(Store store, Router router) {
        this.store = store;
        this.pushes = new Pushes(store);
        // UserService
        router.add("POST", "/v1/api/captcha", this::sendCaptcha);
        router.add("GET", "/v1/api/captcha/register/{phone}/{captcha}", this::checkRegisterCaptcha);
        router.add("POST", "/v1/api/user/register/phone", this::registerByPhone);
        router.add("POST", "/v1/api/login/phone", this::loginPhone);
        router.add("POST", "/v1/api/login/account", this::loginAccount);
        router.add("POST", "/v1/api/login/auto", this::loginAuto);
        router.add("POST", "/v1/api/login/wechat", this::loginWechat);
        router.add("POST", "/v1/api/user/wechat", this::bindWechat);
        router.add("PUT", "/v1/api/user/password/replacement", this::resetPassword);
        router.add("PUT", "/v1/api/user/password", this::changePassword);
        router.add("DELETE", "/v1/api/logout/{deviceId}/{userId}", this::logout);
        router.add("PUT", "/v1/api/user/{id}/head", this::uploadAvatar);
        router.add("PUT", "/v1/api/user/{id}/{name}", this::rename);
        router.add("GET", "/v1/api/feedback/groups", request -> store.feedbackTypes);
        router.add("POST", "/v1/api/feedback", this::submitFeedback);
        // FamilyService
        router.add("GET", "/v1/api/family/user/{userId}", this::userFamilies);
        router.add("POST", "/v1/api/family/", this::createFamily);
        router.add("PUT", "/v1/api/family/{familyId}", this::updateFamily);
        router.add("DELETE", "/v1/api/family/{familyId}/user/{userId}", this::dissolveFamily);
        router.add("GET", "/v1/api/family/{familyId}/member/user/{userId}", this::members);
        router.add("POST", "/v1/api/family/member", this::addMember);
        router.add("DELETE", "/v1/api/family/{familyId}/member/{memberId}/user/{userId}", this::removeMember);
        router.add("GET", "/v1/api/family/{familyId}/member/{memberId}/device/{deviceId}/user/{userId}", this::permission);
        router.add("POST", "/v1/api/family/member/device", this::grant);
        router.add("DELETE", "/v1/api/family/{familyId}/member/{memberId}/device/{deviceId}/user/{userId}", this::revoke);
        // GatewayService
        router.add("POST", "/v1/api/gateways/users", this::bindGateway);
        router.add("POST", "/v1/api/gateways", this::bindGatewayToFamily);
        router.add("GET", "/v1/api/gateways/{snid}", request -> gateway(request, null));
        router.add("DELETE", "/v1/api/gateways/{snid}/users/{userId}", this::unbindGateway);
        router.add("PUT", "/v1/api/gateways/{snid}/name", request -> gateway(request, "name"));
        router.add("PUT", "/v1/api/gateways/{snid}/wifi", request -> gateway(request, "wifi"));
        router.add("GET", "/v1/api/gateways/{snid}/version", this::latestFirmware);
        router.add("PUT", "/v1/api/gateways/{snid}/upgrade", request -> gateway(request, "upgrade"));
        // DeviceService
        router.add("GET", "/v1/api/index/{familyId}/{userId}", this::homeIndex);
        router.add("GET", "/v1/api/devices", this::gatewayDevices);
        router.add("GET", "/v1/api/devices/families/{familyId}", this::familyDevices);
        router.add("POST", "/v1/api/devices/controls", this::control);
        router.add("GET", "/v1/api/devices/history", this::deviceHistory);
        router.add("GET", "/v1/api/devices/histories", this::historyPage);
        router.add("GET", "/v1/api/devices/{deviceId}/keytypes", this::keyTypes);
        router.add("GET", "/v1/api/devices/{deviceId}/learnings", this::learnings);
        router.add("POST", "/v1/api/devices/learnings", this::saveLearning);
        // door-lock users (FamilyService, UserService)
        router.add("GET", "/v1/api/user/device/{familyId}/{deviceType}", request -> lockUsers(request, false));
        router.add("GET", "/v1/api/user/device/{familyId}/{deviceType}/{userId}", request -> lockUsers(request, false));
        router.add("GET", "/v1/api/user/device/force/{familyId}/{deviceType}/{userId}", request -> lockUsers(request, true));
        router.add("POST", "/v1/api/user/device", this::bindLockUser);
        router.add("DELETE", "/v1/api/user/device/{id}", request -> setLockUser(request.pathNum("id"), 0, 0L));
        router.add("PUT", "/v1/api/user/device/force/{id}", request -> setLockUser(request.pathNum("id"), 2, null));
        router.add("PUT", "/v1/api/user/device/common/{id}", request -> setLockUser(request.pathNum("id"), 1, null));
        router.add("PUT", "/v1/api/user/device/force/{oldId}/{newId}", request -> {
            setLockUser(request.pathNum("oldId"), 1, null);
            return setLockUser(request.pathNum("newId"), 2, null);
        });
        // cameras (DeviceService)
        router.add("GET", "/v1/api/cameras/{familyId}", request -> new ArrayList<>(cameras(request.pathNum("familyId")).values()));
        router.add("POST", "/v1/api/cameras", request -> saveCamera(request, true));
        router.add("PUT", "/v1/api/cameras", request -> saveCamera(request, false));
        router.add("DELETE", "/v1/api/cameras/{username}/families/{familyId}", request -> {
            if (cameras(request.pathNum("familyId")).remove(request.path("username")) == null) {
                throw new Router.Fail("摄像机不存在");
            }
            return null;
        });
        // strangers and faces (DeviceService)
        router.add("GET", "/v1/api/strangers/{userId}", request -> faces(request.pathNum("userId"), request.queryNum("type")));
        router.add("POST", "/v1/api/strangers", request -> addFace(request, 1, "deviceId"));
        router.add("POST", "/v1/api/faces", request -> addFace(request, 2, "memberId"));
        router.add("DELETE", "/v1/api/strangers/{id}", request -> removeFaces(1, "id", request.pathNum("id"), null));
        router.add("DELETE", "/v1/api/faces/{userId}/{memberId}",
                request -> removeFaces(2, "userId", request.pathNum("userId"), request.pathNum("memberId")));
        // SceneService
        router.add("POST", "/v1/api/scenes", this::createScene);
        router.add("POST", "/v1/api/scenes/batch", this::createScenes);
        router.add("GET", "/v1/api/scenes/{id}/processing", this::runScene);
        router.add("GET", "/v1/api/scenes/{id}/devices", request -> scene(request.pathNum("id")).get("devices"));
        router.add("DELETE", "/v1/api/scenes/{id}", request -> {
            store.scenes.remove(scene(request.pathNum("id")).get("id"));
            return null;
        });
        router.add("PUT", "/v1/api/scenes/batch", this::updateScenes);
        router.add("PUT", "/v1/api/scenes/devices/batch", request -> updateScene(request.body));
        router.add("GET", "/v1/api/scenes/switches", this::switchScenes);
        router.add("POST", "/v1/api/scenes/switches", request -> bindSwitch(null, request));
        router.add("PUT", "/v1/api/scenes/switches/{id}", request -> bindSwitch(request.pathNum("id"), request));
        router.add("DELETE", "/v1/api/scenes/switches/device/{deviceId}", request -> {
            store.switchScenes.remove(request.pathNum("deviceId"));
            return null;
        });
        // ConfigService
        router.add("GET", "/v1/api/websites", request -> store.websites);
        router.add("GET", "/v1/api/infoConfigs/{userId}", this::messageConfig);
        router.add("DELETE", "/v1/api/infoConfig/{userId}/{deviceTypeId}", this::messagesOn);
        router.add("POST", "/v1/api/infoConfig/", this::messagesOff);
        router.add("GET", "/v1/api/disturb/{userId}", this::disturbConfigs);
        router.add("POST", "/v1/api/disturb/", this::setDisturb);
        router.add("PUT", "/v1/api/disturb", this::setDisturb);
        router.add("PUT", "/v1/api/disturb/on", request -> switchDisturb(request, 1));
        router.add("PUT", "/v1/api/disturb/off", request -> switchDisturb(request, 0));
        // HistoryService
        router.add("GET", "/v1/api/messages", this::messages);
    }

    // ---- account ----

    private Object sendCaptcha(Router.Request request) throws Router.Fail {
        String phone = request.str("phone");
        if (isEmpty(phone)) {
            throw new Router.Fail("手机号不能为空");
        }
        store.newCaptcha(phone);
        // Whether the phone has an account (the other version's login screen reads it).
        return store.userByPhone(phone) != null;
    }

    private Object checkRegisterCaptcha(Router.Request request) throws Router.Fail {
        String phone = request.path("phone");
        if (store.userByPhone(phone) != null) {
            throw new Router.Fail("该手机号已注册");
        }
        checkCaptcha(phone, request.path("captcha"));
        return null;
    }

    private Object registerByPhone(Router.Request request) throws Router.Fail {
        String phone = request.str("phone");
        String password = request.str("password");
        if (isEmpty(phone) || isEmpty(password)) {
            throw new Router.Fail("手机号或密码不能为空");
        }
        if (store.userByPhone(phone) != null) {
            throw new Router.Fail("该手机号已注册");
        }
        return store.loginData(store.addUser(phone, password, phone));
    }

    /** An unknown phone is registered by its first SMS login. */
    private Object loginPhone(Router.Request request) throws Router.Fail {
        String phone = request.str("phone");
        checkCaptcha(phone, request.str("captcha"));
        Store.User user = store.userByPhone(phone);
        if (user == null) {
            user = store.addUser(phone, null, phone);
        }
        return login(user, request.str("deviceId"));
    }

    private Object loginAccount(Router.Request request) throws Router.Fail {
        Store.User user = store.userByPhone(String.valueOf(request.str("username")));
        String password = request.str("password");
        if (user == null) {
            throw new Router.Fail("该账号未注册");
        }
        if (user.password == null || !user.password.equals(password)) {
            throw new Router.Fail("用户名或密码错误");
        }
        return login(user, request.str("deviceId"));
    }

    private Object loginAuto(Router.Request request) throws Router.Fail {
        Long userId = store.deviceLogins.get(request.str("deviceId"));
        if (userId == null || !store.users.containsKey(userId)) {
            throw new Router.Fail("请重新登录");
        }
        return store.loginData(store.users.get(userId));
    }

    private Object loginWechat(Router.Request request) throws Router.Fail {
        String openId = request.str("wechatOpenId");
        for (Store.User user : store.users.values()) {
            if (!isEmpty(openId) && openId.equals(user.wechatOpenId)) {
                return login(user, request.str("deviceId"));
            }
        }
        throw new Router.Fail("微信号未绑定");
    }

    private Object bindWechat(Router.Request request) throws Router.Fail {
        String openId = request.str("wechatOpenId");
        if (isEmpty(openId)) {
            throw new Router.Fail("微信号不能为空");
        }
        Store.User user = store.user(request.num("userId"));
        for (Store.User other : store.users.values()) {
            if (openId.equals(other.wechatOpenId)) {
                other.wechatOpenId = null;
            }
        }
        user.wechatOpenId = openId;
        String nickName = request.str("nickName");
        if (!isEmpty(nickName)) {
            user.nickName = nickName;
        }
        return null;
    }

    private Object resetPassword(Router.Request request) throws Router.Fail {
        String phone = request.str("phone");
        String password = request.str("password");
        Store.User user = store.userByPhone(String.valueOf(phone));
        if (user == null) {
            throw new Router.Fail("用户不存在");
        }
        checkCaptcha(phone, request.str("captcha"));
        if (isEmpty(password)) {
            throw new Router.Fail("密码不能为空");
        }
        user.password = password;
        return null;
    }

    private Object changePassword(Router.Request request) throws Router.Fail {
        Store.User user = store.user(request.num("userId"));
        String newPassword = request.str("newPassword");
        if (user.password == null || !user.password.equals(request.str("oldPassword"))) {
            throw new Router.Fail("原密码错误");
        }
        if (isEmpty(newPassword)) {
            throw new Router.Fail("密码不能为空");
        }
        user.password = newPassword;
        return null;
    }

    private Object logout(Router.Request request) throws Router.Fail {
        long userId = request.pathNum("userId");
        String deviceId = request.path("deviceId");
        Long loggedIn = store.deviceLogins.get(deviceId);
        if (loggedIn != null && loggedIn == userId) {
            store.deviceLogins.remove(deviceId);
        }
        Store.User user = store.user(userId);
        user.accessToken = null;
        user.refreshToken = null;
        return null;
    }

    private Object rename(Router.Request request) throws Router.Fail {
        String name = request.path("name");
        if (isEmpty(name.trim())) {
            throw new Router.Fail("用户名不能为空");
        }
        store.user(request.pathNum("id")).name = name;
        return null;
    }

    /** Keeps the image of a data URI ("data:image/png;base64,...") and answers its path. */
    private Object uploadAvatar(Router.Request request) throws Router.Fail {
        Store.User user = store.user(request.pathNum("id"));
        String data = String.valueOf(request.str("base64"));
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new Router.Fail("图片格式错误");
        }
        if (!data.startsWith("data:image/") || image.length == 0) {
            throw new Router.Fail("图片格式错误");
        }
        user.headUrl = "head/" + user.userId + "-" + store.newId() + ".png";
        store.images.put(user.headUrl, image);
        return user.headUrl;
    }

    private Object submitFeedback(Router.Request request) throws Router.Fail {
        Store.User user = store.user(request.num("userId"));
        long groupId = request.num("groupId");
        String content = request.str("content");
        boolean known = false;
        for (Map<String, Object> type : store.feedbackTypes) {
            known |= type.get("id").equals(groupId);
        }
        if (!known || isEmpty(content)) {
            throw new Router.Fail("反馈类型或内容错误");
        }
        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("userId", user.userId);
        feedback.put("groupId", groupId);
        feedback.put("content", content);
        store.feedback.add(feedback);
        return null;
    }

    // ---- WeChat's server (sns/*: form bodies, plain JSON answers, no envelope) ----

    /** An authorisation code (the WeChat app stand-in gives the openid) for an access token. */
    Map<String, Object> wechat(String path, Map<String, String> form) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.endsWith("/sns/oauth2/access_token")) {
            String openId = form.get("code");
            // The code is taken as the openid itself and is checked only against store.wechatUsers
            // and grant_type. Any appid and secret in the form are ignored, and the same code can
            // be exchanged any number of times. This differs from WeChat, whose authorisation
            // codes are single-use, expire after a few minutes and are accepted only with the
            // matching appid and secret.
            if (openId == null || !store.wechatUsers.containsKey(openId)
                    || !"authorization_code".equals(form.get("grant_type"))) {
                answer.put("errcode", 40029);
                answer.put("errmsg", "invalid code");
                return answer;
            }
            // The token is kept in store.wechatTokens with no expiry, so it is still accepted by
            // /sns/userinfo after the 7200 seconds given in expires_in. WeChat rejects an expired
            // access token. The refresh_token is a fresh random value that this stub does not
            // store.
            String token = UUID.randomUUID().toString();
            store.wechatTokens.put(token, openId);
            answer.put("access_token", token);
            answer.put("expires_in", 7200);
            answer.put("refresh_token", UUID.randomUUID().toString());
            answer.put("openid", openId);
            answer.put("scope", "snsapi_userinfo");
            answer.put("unionid", store.wechatUsers.get(openId).get("unionid"));
        } else if (path.endsWith("/sns/userinfo")) {
            String openId = form.get("openid");
            if (openId == null || !openId.equals(store.wechatTokens.get(form.get("access_token")))) {
                answer.put("errcode", 40001);
                answer.put("errmsg", "invalid credential");
                return answer;
            }
            answer.putAll(store.wechatUsers.get(openId));
        } else {
            answer.put("errcode", 40066);
            answer.put("errmsg", "invalid url");
        }
        return answer;
    }

    // ---- the web pages the app opens (plain HTML, no envelope) ----

    /**
     * The page at that path, or null for none: the agreement, the help, the shop's start page, the
     * shops /v1/api/websites lists, and the community login, which names the user when the token
     * (password) decrypts to his phone (username); Fail otherwise.
     */
    String webPage(String path, Map<String, String> query) throws Router.Fail {
        if (path.equals("/v1/api/agreement")) {
            return page("用户协议", "使用本应用即表示同意本协议。");
        } else if (path.equals("/community/help")) {
            return page("使用帮助", "常见问题与解答。");
        } else if (path.equals("/shop/index.html")) {
            return page("商城", "智能家居产品。");
        } else if (path.equals("/community/mobileLogin")) {
            Store.User user = store.userByPhone(String.valueOf(query.get("username")));
            if (user == null || !user.phone.equals(RequestUnwrapper.communityPhone(query.get("password")))) {
                throw new Router.Fail("用户名或密码错误");
            }
            return page("社区", "欢迎，" + user.name);
        }
        for (String site : store.websites) {
            if (URI.create(site).getPath().equals(path)) {
                return page("商城", site);
            }
        }
        return null;
    }

    static String page(String title, String text) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    // ---- messages ----

    /** bean.MessageConfig: the groups and the ids of those the user switched off. */
    private Object messageConfig(Router.Request request) throws Router.Fail {
        Store.User user = store.user(request.pathNum("userId"));
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("deviceGroups", store.deviceGroups);
        Set<Long> off = store.groupsOff.get(user.userId);
        config.put("off", off == null ? new ArrayList<Long>() : new ArrayList<>(off));
        return config;
    }

    private Object messagesOn(Router.Request request) throws Router.Fail {
        Set<Long> off = store.groupsOff.get(store.user(request.pathNum("userId")).userId);
        if (off != null) {
            off.remove(request.pathNum("deviceTypeId"));
        }
        return null;
    }

    private Object messagesOff(Router.Request request) throws Router.Fail {
        long userId = store.user(request.num("userId")).userId;
        if (!store.groupsOff.containsKey(userId)) {
            store.groupsOff.put(userId, new LinkedHashSet<Long>());
        }
        store.groupsOff.get(userId).add(request.num("deviceTypeId"));
        return null;
    }

    /** bean.DntTimeConfig list: the user's one setting, or none yet. */
    private Object disturbConfigs(Router.Request request) throws Router.Fail {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> config = store.disturb.get(store.user(request.pathNum("userId")).userId);
        if (config != null) {
            list.add(config);
        }
        return list;
    }

    private Object setDisturb(Router.Request request) throws Router.Fail {
        long userId = store.user(request.num("userId")).userId;
        String begin = request.str("beginTime");
        String end = request.str("endTime");
        if (isEmpty(begin) || isEmpty(end)) {
            throw new Router.Fail("时间不能为空");
        }
        Map<String, Object> config = store.disturb.get(userId);
        if (config == null) {
            config = new LinkedHashMap<>();
            config.put("status", 0);
            store.disturb.put(userId, config);
        }
        config.put("beginTime", begin);
        config.put("endTime", end);
        return null;
    }

    private Object switchDisturb(Router.Request request, int status) throws Router.Fail {
        Map<String, Object> config = store.disturb.get(store.user(request.num("userId")).userId);
        if (config == null) {
            throw new Router.Fail("请先设置免打扰时间");
        }
        config.put("status", status);
        return null;
    }

    /** bean.MsgCenterHistory list of the family's device type between start and end. */
    private Object messages(Router.Request request) throws Router.Fail {
        long familyId = request.queryNum("familyId");
        String deviceType = String.valueOf(request.queryNum("deviceType"));
        String start = String.valueOf(request.query.get("start"));
        String end = String.valueOf(request.query.get("end"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> message : store.messages) {
            String time = (String) message.get("createTime");
            if (message.get("familyId").equals(familyId) && String.valueOf(message.get("deviceType")).equals(deviceType)
                    && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
                list.add(message);
            }
        }
        return list;
    }

    // ---- families and gateways ----

    private Object userFamilies(Router.Request request) throws Router.Fail {
        return store.familiesJson(store.user(request.pathNum("userId")).userId);
    }

    /** Answers the new family's id; the creator gets full rights, the gateway is attached. */
    private Object createFamily(Router.Request request) throws Router.Fail {
        Store.User user = store.user(request.num("userId"));
        long snid = request.num("gatewayId");
        String name = request.str("name");
        if (isEmpty(name)) {
            throw new Router.Fail("家庭名称不能为空");
        }
        store.checkGateway(snid);
        return store.addFamily(user.userId, name, request.str("description"), snid).id;
    }

    private Object updateFamily(Router.Request request) throws Router.Fail {
        Store.Family family = store.family(request.pathNum("familyId"));
        Integer state = family.members.get(request.num("userId"));
        if (state == null || state != 1) {
            throw new Router.Fail("没有权限修改该家庭");
        }
        String name = request.str("name");
        if (isEmpty(name)) {
            throw new Router.Fail("家庭名称不能为空");
        }
        family.name = name;
        String description = request.str("description");
        family.description = description == null ? "" : description;
        return null;
    }

    private Store.Family ownedFamily(long familyId, long userId) throws Router.Fail {
        Store.Family family = store.family(familyId);
        Integer state = family.members.get(userId);
        if (state == null || state != 1) {
            throw new Router.Fail("您没有该权限");
        }
        return family;
    }

    private Store.Family memberFamily(long familyId, long userId) throws Router.Fail {
        Store.Family family = store.family(familyId);
        if (!family.members.containsKey(userId)) {
            throw new Router.Fail("您不是该家庭成员");
        }
        return family;
    }

    private Object dissolveFamily(Router.Request request) throws Router.Fail {
        Store.Family family = ownedFamily(request.pathNum("familyId"), request.pathNum("userId"));
        store.families.remove(family.id);
        return null;
    }

    /** bean.FmMember list: the owner first, then the others in the order they joined. */
    private Object members(Router.Request request) throws Router.Fail {
        Store.Family family = memberFamily(request.pathNum("familyId"), request.pathNum("userId"));
        int devices = store.devicesOf(family).size();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : family.members.entrySet()) {
            Store.User user = store.user(entry.getKey());
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("userId", user.userId);
            String relation = family.relations.get(user.userId);
            member.put("name", relation == null ? user.name : relation);
            member.put("userName", user.name);
            member.put("nickName", user.nickName);
            member.put("headImg", user.headUrl);
            member.put("phone", user.phone);
            member.put("state", entry.getValue());
            Set<Long> access = family.access.get(user.userId);
            member.put("accessDeviceCount", entry.getValue() == 1 ? devices : access == null ? 0 : access.size());
            list.add(entry.getValue() == 1 ? 0 : list.size(), member);
        }
        return list;
    }

    /** type 1: the owner adds the account of a phone; type 2: the user joins (family QR code). */
    private Object addMember(Router.Request request) throws Router.Fail {
        long familyId = request.num("familyId");
        long userId = request.num("userId");
        String name = request.str("name");
        Store.User member;
        Store.Family family;
        if (request.num("type") == 1) {
            family = ownedFamily(familyId, userId);
            member = store.userByPhone(String.valueOf(request.str("mobile")));
            if (member == null) {
                throw new Router.Fail("该手机号未注册");
            }
        } else {
            family = store.family(familyId);
            member = store.user(userId);
        }
        if (family.members.containsKey(member.userId)) {
            throw new Router.Fail("已是该家庭成员");
        }
        family.members.put(member.userId, 0);
        if (!isEmpty(name)) {
            family.relations.put(member.userId, name);
        }
        pushes.members(family, 2001, null);
        return null;
    }

    /** memberId -1: the user leaves; else the owner removes the member. */
    private Object removeMember(Router.Request request) throws Router.Fail {
        long userId = request.pathNum("userId");
        long memberId = request.pathNum("memberId");
        Store.Family family = memberId == -1 ? memberFamily(request.pathNum("familyId"), userId)
                : ownedFamily(request.pathNum("familyId"), userId);
        long leaving = memberId == -1 ? userId : memberId;
        Integer state = family.members.get(leaving);
        if (state == null || state == 1) {
            throw new Router.Fail(state == null ? "该成员不在家庭中" : "家主不能退出家庭");
        }
        family.members.remove(leaving);
        family.relations.remove(leaving);
        family.access.remove(leaving);
        // A member who leaves knows it; one who is removed is told.
        pushes.members(family, 2002, memberId == -1 ? null : leaving);
        return null;
    }

    /** bean.PermissionData: a member's devices (memberId given) or a device's members. */
    private Object permission(Router.Request request) throws Router.Fail {
        Store.Family family = memberFamily(request.pathNum("familyId"), request.pathNum("userId"));
        long memberId = request.pathNum("memberId");
        long deviceId = request.pathNum("deviceId");
        List<Long> users = new ArrayList<>();
        List<Long> devices = new ArrayList<>();
        for (Map.Entry<Long, Integer> member : family.members.entrySet()) {
            Set<Long> access = family.access.get(member.getKey());
            for (Store.Device device : store.devicesOf(family)) {
                boolean allowed = member.getValue() == 1 || (access != null && access.contains(device.id));
                if (allowed && member.getKey() == memberId) {
                    devices.add(device.id);
                }
                if (allowed && device.id == deviceId) {
                    users.add(member.getKey());
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessUsers", users);
        data.put("accessDevices", devices);
        return data;
    }

    private Object grant(Router.Request request) throws Router.Fail {
        Store.Family family = ownedFamily(request.num("familyId"), request.num("userId"));
        long memberId = request.num("memberId");
        memberFamily(family.id, memberId);
        long deviceId = store.device(request.num("deviceId")).id;
        if (!family.access.containsKey(memberId)) {
            family.access.put(memberId, new LinkedHashSet<Long>());
        }
        family.access.get(memberId).add(deviceId);
        return null;
    }

    private Object revoke(Router.Request request) throws Router.Fail {
        Store.Family family = ownedFamily(request.pathNum("familyId"), request.pathNum("userId"));
        Set<Long> access = family.access.get(request.pathNum("memberId"));
        if (access != null) {
            access.remove(request.pathNum("deviceId"));
        }
        return null;
    }

    private Object bindGateway(Router.Request request) throws Router.Fail {
        Store.User user = store.user(request.num("userId"));
        long snid = request.num("gatewaySnid");
        store.checkGateway(snid);
        if (!store.gateways.get(snid).equals(request.str("password"))) {
            throw new Router.Fail("网关密码错误");
        }
        store.bind(user.userId, snid);
        return null;
    }

    /** Binds the gateway to the user and, for the family's owner, attaches it to the family. */
    private Object bindGatewayToFamily(Router.Request request) throws Router.Fail {
        bindGateway(request);
        Store.Family family = store.family(request.num("familyId"));
        long snid = request.num("gatewaySnid");
        Integer state = family.members.get(request.num("userId"));
        if (state != null && state == 1 && !family.gatewaySnids.contains(snid)) {
            family.gatewaySnids.add(snid);
        }
        return null;
    }

    /**
     * The gateway's details (bean.GatewayInfo), after a change: "name" renames it, "wifi" keeps
     * the home network it joined, "upgrade" puts the newest firmware on it.
     */
    private Object gateway(Router.Request request, String change) throws Router.Fail {
        long snid = request.pathNum("snid");
        store.checkGateway(snid);
        Map<String, Object> details = store.gatewayDetails.get(snid);
        if ("name".equals(change) || "wifi".equals(change)) {
            String value = request.str(change);
            if (isEmpty(value)) {
                throw new Router.Fail("名称不能为空");
            }
            details.put(change, value);
        } else if ("upgrade".equals(change)) {
            details.put("version", details.get("latest"));
        }
        Map<String, Object> info = new LinkedHashMap<>(details);
        info.remove("latest");
        return info;
    }

    private Object unbindGateway(Router.Request request) throws Router.Fail {
        long snid = request.pathNum("snid");
        long userId = store.user(request.pathNum("userId")).userId;
        for (int i = store.bindings.size() - 1; i >= 0; i--) {
            if (store.bindings.get(i).userId == userId && store.bindings.get(i).gatewaySnid == snid) {
                store.bindings.remove(i);
                return null;
            }
        }
        throw new Router.Fail("未绑定该网关");
    }

    /** bean.GatewayVersionBean: the newest firmware for the gateway. */
    private Object latestFirmware(Router.Request request) throws Router.Fail {
        long snid = request.pathNum("snid");
        store.checkGateway(snid);
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("verName", store.gatewayDetails.get(snid).get("latest"));
        return version;
    }

    // ---- devices ----

    /** bean.HomeInterfaceData: the family's devices and scenes, and the ids the user may use. */
    private Object homeIndex(Router.Request request) throws Router.Fail {
        Store.Family family = store.family(request.pathNum("familyId"));
        Integer state = family.members.get(request.pathNum("userId"));
        if (state == null) {
            throw new Router.Fail("无权访问该家庭");
        }
        List<Store.Device> devices = store.devicesOf(family);
        List<Long> permissions = new ArrayList<>();
        Set<Long> access = family.access.get(request.pathNum("userId"));
        for (Store.Device device : devices) {
            if (state == 1 || (access != null && access.contains(device.id))) {
                permissions.add(device.id);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("devices", devices);
        List<Map<String, Object>> scenes = new ArrayList<>();
        for (Map<String, Object> scene : store.scenes.values()) {
            if (String.valueOf(family.id).equals(String.valueOf(scene.get("familyId")))) {
                scenes.add(scene);
            }
        }
        data.put("scenes", scenes);
        data.put("permissions", permissions);
        return data;
    }

    // ---- scenes ----

    private Object createScene(Router.Request request) throws Router.Fail {
        return addScene(new LinkedHashMap<>(request.body));
    }

    private Object createScenes(Router.Request request) throws Router.Fail {
        for (Map<String, Object> scene : sceneArray(request)) {
            addScene(scene);
        }
        return null;
    }

    /** The scenes of a request whose body is a JSON array. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sceneArray(Router.Request request) throws Router.Fail {
        Object array = request.body.get("array");
        if (!(array instanceof List)) {
            throw new Router.Fail("请求参数错误");
        }
        return (List<Map<String, Object>>) array;
    }

    private Map<String, Object> scene(long id) throws Router.Fail {
        Map<String, Object> scene = store.scenes.get(id);
        if (scene == null) {
            throw new Router.Fail("场景不存在");
        }
        return scene;
    }

    /** Runs a scene: each of its devices takes its target state (history, push 1018). */
    @SuppressWarnings("unchecked")
    private Object runScene(Router.Request request) throws Router.Fail {
        Object devices = scene(request.pathNum("id")).get("devices");
        if (!(devices instanceof List) || ((List<Object>) devices).isEmpty()) {
            throw new Router.Fail("场景中没有设备");
        }
        for (Object entry : (List<Object>) devices) {
            Map<String, Object> target = (Map<String, Object>) entry;
            Store.Device device = store.devices.get(Router.Request.toLong(target.get("deviceId"), "deviceId"));
            if (device != null) {
                device.switchStatus = (int) Router.Request.toLong(target.get("switchStatus"), "switchStatus");
                store.record(device, 10, device.switchStatus, 0, Pushes.now());
                pushes.device(device, 1018);
            }
        }
        return null;
    }

    /** Replaces a scene by what the app sends (its name, times, type and devices). */
    private Object updateScene(Map<String, Object> changed) throws Router.Fail {
        long id = Router.Request.toLong(changed.get("id"), "id");
        scene(id).putAll(changed);
        store.scenes.get(id).put("id", id);
        return null;
    }

    private Object updateScenes(Router.Request request) throws Router.Fail {
        for (Map<String, Object> scene : sceneArray(request)) {
            updateScene(scene);
        }
        return null;
    }

    /**
     * bean.SwitchSceneBean for each button (endpoint device) of the scene switch at gatewaySnid's
     * nwkAddress: its binding's id and scene, or 0 when it has none.
     */
    private Object switchScenes(Router.Request request) throws Router.Fail {
        List<Map<String, Object>> buttons = new ArrayList<>();
        for (Store.Device device : store.devicesAt(request.queryNum("gatewaySnid"), request.queryNum("nwkAddress"))) {
            Map<String, Object> button = new LinkedHashMap<>();
            Map<String, Object> binding = store.switchScenes.get(device.id);
            long sceneId = binding == null ? 0 : (Long) binding.get("sceneId");
            button.put("id", binding == null ? 0 : binding.get("id"));
            button.put("sceneId", sceneId);
            button.put("deviceId", device.id);
            button.put("endpoint", device.endpoint);
            button.put("sceneName", sceneId == 0 ? null : scene(sceneId).get("sceneName"));
            buttons.add(button);
        }
        return buttons;
    }

    /** Binds a scene to a button: a new binding, or the binding id given. */
    private Object bindSwitch(Long id, Router.Request request) throws Router.Fail {
        long deviceId = store.device(request.num("deviceId")).id;
        Map<String, Object> binding = new LinkedHashMap<>();
        binding.put("id", id == null ? store.newId() : id);
        binding.put("sceneId", (Long) scene(request.num("sceneId")).get("id"));
        store.switchScenes.put(deviceId, binding);
        return null;
    }

    private Map<String, Object> addScene(Map<String, Object> scene) throws Router.Fail {
        store.family(Router.Request.toLong(scene.get("familyId"), "familyId"));
        long id = store.newId();
        scene.put("id", id);
        store.scenes.put(id, scene);
        return scene;
    }

    /** With nwkAddress: the first device at that address, holding every gang there as its children. */
    private Object gatewayDevices(Router.Request request) throws Router.Fail {
        long snid = request.queryNum("gatewaySnid");
        store.checkGateway(snid);
        if (request.query.get("nwkAddress") == null) {
            return store.devicesOf(snid);
        }
        List<Store.Device> node = store.devicesAt(snid, request.queryNum("nwkAddress"));
        if (node.isEmpty()) {
            return node;
        }
        Store.Device first = node.get(0).copy();
        first.childDeviceInfos = node;
        return Collections.singletonList(first);
    }

    private Object familyDevices(Router.Request request) throws Router.Fail {
        Store.Family family = store.family(request.pathNum("familyId"));
        List<Store.Device> devices = store.devicesOf(family);
        for (Store.Device device : devices) {
            int count = 0;
            for (Map.Entry<Long, Integer> member : family.members.entrySet()) {
                Set<Long> access = family.access.get(member.getKey());
                if (member.getValue() == 1 || (access != null && access.contains(device.id))) {
                    count++;
                }
            }
            device.accessUserCount = count;
        }
        return devices;
    }

    /**
     * A command for a gateway. The list, rename, delete and switch commands change or read the
     * devices; every command that is answered is kept in Store.commands.
     */
    private Object control(Router.Request request) throws Router.Fail {
        long snid = request.num("gatewaySnid");
        store.checkGateway(snid);
        String cmdName = String.valueOf(request.str("cmdName"));
        Object data = null;
        if (cmdName.equals("CMD_DEVICE_LIST")) {
            data = store.devicesOf(snid);
        } else if (cmdName.equals("CMD_DEVICE_RENAME")) {
            String name = request.str("deviceName");
            if (isEmpty(name)) {
                throw new Router.Fail("设备名称不能为空");
            }
            Store.Device device = store.device(request.num("deviceId"));
            device.deviceName = name;
            pushes.device(device, 1005);
        } else if (cmdName.equals("CMD_DEVICE_DELETE")) {
            Store.Device device = store.devices.remove(store.device(request.num("deviceId")).id);
            pushes.device(device, 1006);
        } else if (cmdName.equals("CMD_DEVICE_COLOR_SETTING")) {
            Store.Device device = store.device(request.num("deviceId"));
            device.tone = (int) request.num("tone");
            device.saturation = (int) request.num("saturation");
        } else if (cmdName.equals("CMD_DEVICE_LIGHTENESS_SETTING")) {
            store.device(request.num("deviceId")).lightness = (int) request.num("lighteness");
        } else if (cmdName.equals("CMD_DEVICE_DOOR_REMOTE_UNLOCK")) {
            unlock(store.device(request.num("deviceId")), request.str("password"), request.num("userId"));
        } else if (cmdName.equals("CMD_DEVICE_IR_TRANSMIT")) {
            irHub(store.device(request.num("deviceId")), String.valueOf(request.str("data")));
        } else if (cmdName.equals("CMD_DEVICE_DEFENSE_SETTING")) {
            store.device(request.num("deviceId")).defense = request.str("defense");
        } else if (cmdName.equals("CMD_GATEWAY_ACCESS_ALLOW")) {
            store.joinAllowed.add(snid);
        } else if (cmdName.equals("CMD_DEVICE_SWITCH_STATUS_SETTING")) {
            Store.Device device = store.device(request.num("deviceId"));
            device.switchStatus = (int) request.num("switchStatus");
            store.record(device, 10, device.switchStatus, 0, Pushes.now());
            pushes.device(device, 1018);
        }
        store.commands.add(new LinkedHashMap<>(request.body));
        return data;
    }

    /**
     * bean.CnDeviceHistory (a lock's: CnDoorLockHistory) list of the device, or with familyId the
     * member userId's records of the family's locks, of the type asked (-1: all; for a lock its
     * record category), between start and end.
     */
    private Object deviceHistory(Router.Request request) throws Router.Fail {
        Set<Long> deviceIds = new LinkedHashSet<>();
        Long member = null;
        if (request.query.get("familyId") != null) {
            for (Store.Device device : store.devicesOf(store.family(request.queryNum("familyId")))) {
                deviceIds.add(device.id);
            }
            member = request.queryNum("userId");
        } else {
            deviceIds.add(store.device(request.queryNum("deviceId")).id);
        }
        String start = String.valueOf(request.query.get("start"));
        String end = String.valueOf(request.query.get("end"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> entry : store.historyOf(deviceIds, request.queryNum("type"))) {
            String time = (String) entry.get("createTime");
            if ((member == null || member.equals(entry.get("userId")))
                    && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * The IR hub (util.ProtocolCodec's frames, Base64): keeps each frame it is sent (heartbeats and
     * keys unanswered); answers a match query (8100) by push 1032 with its reply frame, state 00
     * when an appliance of the asked type (01 air conditioner, 02 TV) is in front of it, else 02; a
     * key to learn (8300) is learned: its reply names the code (the frame's two code bytes) and
     * state 00.
     */
    private void irHub(Store.Device hub, String data) throws Router.Fail {
        List<String> frames = store.irFrames.get(hub.id);
        if (frames == null) {
            frames = new ArrayList<>();
            store.irFrames.put(hub.id, frames);
        }
        frames.add(data);
        byte[] frame = Base64.getDecoder().decode(data);
        if (frame.length < 14) {
            return;
        }
        int command = frame[9] & 0xFF;
        String type = String.format("%02X", frame[11]);
        if (command == 0x81) {
            int state = store.irAppliances.contains(hub.id + "/" + type) ? 0 : 2;
            pushes.device(hub, 1032, new int[]{0x55, 0x55, 0x09, 0, 0, 0, 0, 0, 0, command, 0x00, frame[11] & 0xFF, state, 0x26});
        } else if (command == 0x83) {
            pushes.device(hub, 1032, new int[]{0x55, 0x55, 0x0B, 0, 0, 0, 0, 0, 0, command, 0x00, frame[11] & 0xFF,
                    frame[12] & 0xFF, frame[13] & 0xFF, 0x00, 0x26});
        }
    }

    /**
     * A remote unlock, within a minute of the doorbell: the password (XorCodec, then Base64, as the
     * protocol sends it) opens the lock (push 1008, a record) or is wrong (push 1013).
     */
    private void unlock(Store.Device lock, String password, long userId) throws Router.Fail {
        Long rang = store.rings.get(lock.id);
        if (rang == null || System.currentTimeMillis() - rang > 60000) {
            throw new Router.Fail("门铃请求已超时");
        }
        String sent = new String(XorCodec.xorWithKey(Base64.getDecoder().decode(String.valueOf(password))));
        if (sent.equals(store.lockPasswords.get(lock.id))) {
            store.rings.remove(lock.id);
            store.recordLock(lock.id, 8, null, userId, 4, 2, 0, 0, Pushes.now());
            pushes.device(lock, 1008);
        } else {
            pushes.device(lock, 1013);
        }
    }

    /**
     * The remotes learned through an IR hub (bean.V2IrDeviceBean: irDevices and learnings, each
     * {pos, name, type, keys}), by position.
     */
    private Object learnings(Router.Request request) throws Router.Fail {
        long hubId = store.device(request.pathNum("deviceId")).id;
        List<Map<String, Object>> learned = new ArrayList<>();
        for (Map<String, Object> remote : store.learnings) {
            if (remote.get("deviceId").equals(hubId)) {
                learned.add(remote);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("irDevices", learned);
        answer.put("learnings", learned);
        return answer;
    }

    private Object saveLearning(Router.Request request) throws Router.Fail {
        Map<String, Object> remote = new LinkedHashMap<>();
        remote.put("deviceId", store.device(request.num("deviceId")).id);
        remote.put("pos", request.num("pos"));
        remote.put("type", request.num("type"));
        remote.put("name", request.str("name"));
        remote.put("keys", request.body.get("keys"));
        store.learnings.add(remote);
        return null;
    }

    /** The key types (bean.DoorKeyTypeData) the lock has users of, in type order. */
    private Object keyTypes(Router.Request request) throws Router.Fail {
        long lockId = store.device(request.pathNum("deviceId")).id;
        Set<Integer> types = new TreeSet<>();
        for (Store.LockUser user : store.lockUsers.values()) {
            if (user.lockId == lockId) {
                types.add(user.deviceType);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int type : types) {
            list.add(Collections.singletonMap("deviceType", type));
        }
        return list;
    }

    /**
     * A family's lock users of a key type (0: any): without a userId those bound to nobody, with one
     * those bound to that member; forced: only his anti-duress users.
     */
    private Object lockUsers(Router.Request request, boolean forced) throws Router.Fail {
        long familyId = store.family(request.pathNum("familyId")).id;
        long deviceType = request.pathNum("deviceType");
        long userId = request.path("userId") == null ? 0 : request.pathNum("userId");
        List<Store.LockUser> list = new ArrayList<>();
        for (Store.LockUser user : store.lockUsers.values()) {
            if (user.familyId == familyId && (deviceType == 0 || user.deviceType == deviceType)
                    && user.userId == userId && (!forced || user.type == 2)) {
                list.add(user);
            }
        }
        return list;
    }

    private Object bindLockUser(Router.Request request) throws Router.Fail {
        return setLockUser(request.num("id"), 1, store.user(request.num("userId")).userId);
    }

    /** Sets a lock user's type, and the member he is bound to unless that is null. */
    private Object setLockUser(long id, int type, Long userId) throws Router.Fail {
        Store.LockUser user = store.lockUsers.get(id);
        if (user == null) {
            throw new Router.Fail("智能锁用户不存在");
        }
        user.type = type;
        if (userId != null) {
            user.userId = userId;
        }
        return null;
    }

    /**
     * One page (bean.V2DeviceHistory) of history, newest first, of the type asked (none or -1: all), of a
     * device, or of every gang at gatewaySnid's nwkAddress. It starts after the record lastId (0: at the
     * newest); totalPages counts the pages from there on.
     */
    private Object historyPage(Router.Request request) throws Router.Fail {
        Set<Long> ids = new LinkedHashSet<>();
        if (request.query.get("deviceId") != null) {
            ids.add(store.device(request.queryNum("deviceId")).id);
        } else {
            for (Store.Device device : store.devicesAt(request.queryNum("gatewaySnid"), request.queryNum("nwkAddress"))) {
                ids.add(device.id);
            }
        }
        long type = request.query.get("type") == null ? -1 : request.queryNum("type");
        long lastId = request.queryNum("lastId");
        int pageSize = (int) request.queryNum("pageSize");
        List<Map<String, Object>> rest = new ArrayList<>();
        for (Map<String, Object> entry : store.historyOf(ids, type)) {
            if (lastId == 0 || (Long) entry.get("id") < lastId) {
                rest.add(0, entry);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("result", rest.subList(0, Math.min(pageSize, rest.size())));
        page.put("totalPages", (rest.size() + pageSize - 1) / pageSize);
        return page;
    }

    /** A family's cameras (bean.CameraData: username, its P2P id; name; password), by P2P id. */
    private Map<String, Map<String, Object>> cameras(long familyId) throws Router.Fail {
        return store.camerasOf(store.family(familyId).id);
    }

    /** Adds a camera to the family (its P2P id not there yet), or changes its name and password. */
    private Object saveCamera(Router.Request request, boolean add) throws Router.Fail {
        Map<String, Map<String, Object>> cameras = cameras(request.num("familyId"));
        String username = request.str("username");
        if (isEmpty(username) || isEmpty(request.str("name")) || isEmpty(request.str("password"))) {
            throw new Router.Fail("参数错误");
        }
        if (add == cameras.containsKey(username)) {
            throw new Router.Fail(add ? "摄像机已添加" : "摄像机不存在");
        }
        Map<String, Object> camera = new LinkedHashMap<>();
        camera.put("username", username);
        camera.put("name", request.str("name"));
        camera.put("password", request.str("password"));
        cameras.put(username, camera);
        return null;
    }

    /** A user's pictures of strangers (type 1) or his members' faces (type 2): id, type, format, size, deviceId or memberId. */
    private Object faces(long userId, long type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> face : store.faces) {
            if (face.get("userId").equals(userId) && face.get("type").equals((int) type)) {
                list.add(face);
            }
        }
        return list;
    }

    /** Keeps a picture (Base64 in "image") sent for a stranger seen by a device or for a member's face. */
    private Object addFace(Router.Request request, int type, String of) throws Router.Fail {
        String image = request.str("image");
        if (isEmpty(image)) {
            throw new Router.Fail("图片不能为空");
        }
        Map<String, Object> face = new LinkedHashMap<>();
        face.put("id", store.newId());
        face.put("type", type);
        face.put("userId", request.num("userId"));
        face.put(of, request.num(of));
        face.put("format", request.str("format"));
        face.put("size", Base64.getDecoder().decode(image).length);
        store.faces.add(face);
        return face;
    }

    /** Removes the pictures of the type whose key matches (and, for a face, the member's); none is a failure. */
    private Object removeFaces(int type, String key, long value, Long memberId) throws Router.Fail {
        boolean removed = false;
        for (Iterator<Map<String, Object>> it = store.faces.iterator(); it.hasNext(); ) {
            Map<String, Object> face = it.next();
            if (face.get("type").equals(type) && face.get(key).equals(value)
                    && (memberId == null || memberId.equals(face.get("memberId")))) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            throw new Router.Fail(type == 1 ? "陌生人不存在" : "人脸不存在");
        }
        return null;
    }

    private void checkCaptcha(String phone, String captcha) throws Router.Fail {
        String sent = store.captchas.get(phone);
        if (sent == null || !sent.equals(captcha)) {
            throw new Router.Fail("验证码错误");
        }
    }

    /** Remembers the app's deviceId for auto-login and answers LoginData. */
    private Object login(Store.User user, String deviceId) {
        if (!isEmpty(deviceId)) {
            store.deviceLogins.put(deviceId, user.userId);
        }
        return store.loginData(user);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
