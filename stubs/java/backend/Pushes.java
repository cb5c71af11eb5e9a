// Stand-in for the app's REST backend (part of BackendServer): the pushes the backend sends
// after the changes it handles, through the push service (the Alibaba push SDK stand-in's
// CloudPushService.deliver) to each user's account (his userId, as the app binds it). A device
// event goes to everyone who sees the device's gateway, except a user who switched that device
// type's messages off, and is kept for the families' message history.
// Callers hold the Store's lock.
package backend;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class Pushes {

    private final Store store;
    private final Gson gson = new Gson();

    Pushes(Store store) {
        this.store = store;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A device event (msgType 1003, 1005, 1006, 1007, 1018, ...) with the device's fields. */
    void device(Store.Device device, int msgType) {
        device(device, msgType, null);
    }

    /** With data: the bytes of a frame the device answers (msgType 1032, an IR hub's reply). */
    void device(Store.Device device, int msgType, int[] data) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (data != null) {
            params.put("data", data);
        }
        params.put("msgType", msgType);
        params.put("deviceId", String.valueOf(device.id));
        params.put("deviceName", device.deviceName);
        params.put("deviceType", device.deviceType);
        params.put("switchStatus", device.switchStatus);
        params.put("createTime", now());
        Set<Long> users = new LinkedHashSet<>();
        for (Store.Binding binding : store.bindings) {
            if (binding.gatewaySnid == device.gatewaySnid) {
                users.add(binding.userId);
            }
        }
        for (Store.Family family : store.families.values()) {
            if (family.gatewaySnids.contains(device.gatewaySnid)) {
                users.addAll(family.members.keySet());
                Map<String, Object> message = new LinkedHashMap<>(params);
                message.put("id", store.newId());
                message.put("familyId", family.id);
                message.put("content", gson.toJson(params));
                store.messages.add(message);
            }
        }
        for (long userId : users) {
            if (!store.switchedOff(userId, device.deviceType)) {
                send(userId, String.valueOf(10000000 + msgType), params);
            }
        }
    }

    /** A change of the family's members: 2001 someone joined, 2002 someone left or was removed. */
    void members(Store.Family family, int msgType, Long alsoTo) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("msgType", msgType);
        params.put("familyId", family.id);
        params.put("createTime", now());
        Set<Long> users = new LinkedHashSet<>(family.members.keySet());
        if (alsoTo != null) {
            users.add(alsoTo);
        }
        for (long userId : users) {
            send(userId, String.valueOf(20000000 + msgType), params);
        }
    }

    private void send(long userId, String code, Map<String, Object> params) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("msgType", code);
        content.put("params", params);
        PushServiceFactory.getCloudPushService().deliver(String.valueOf(userId), gson.toJson(content));
    }
}
