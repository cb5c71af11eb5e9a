/*
 * Stores the logged-in user, tokens, gateway and family list in preferences through PrefsUtil, and
 * reads them back with fixed key strings and defaults. setUserInfo calls PrefsUtil.clear before
 * writing the new user, binds the push account, then stores the families. Anything written
 * earlier, such as tokens from setToken, may therefore need to be written after it. Family data
 * uses per-id keys such as "family7", tied together by the string set "familyIds".
 * logoutFromServer clears local data only after the server call succeeds, whereas logout clears it
 * immediately.
 */
package com.obbetia.zhikong.bean;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserBeanUtil {

    /**
     * A null token is ignored, so the previously stored tokens stay in place.
     */
    public static void setToken(CnToken token) {
        if (token != null) {
            PrefsUtil.putString("access_token", token.getAccess_token());
            PrefsUtil.putString("refresh_token", token.getRefresh_token());
        }
    }
    public static void setUserInfo(CnUser cnUser, List<Family> familyList) {
        if (cnUser != null) {
            // Runs only for a non-null user; "newApp" is written back as false right after the
            // clear.
            PrefsUtil.clear();
            PrefsUtil.putBoolean("newApp", false);
            PrefsUtil.putLong("userId", cnUser.getUserId());
            PrefsUtil.putString("phone", cnUser.getPhone());
            PrefsUtil.putString("username", cnUser.getName());
            PrefsUtil.putString("nickName", cnUser.getNickName());//微信昵称
            PrefsUtil.putString("headUrlLarge", cnUser.getHeadUrlLarge());//微信头像
            PrefsUtil.putInt("sex", cnUser.getSex());
            PrefsUtil.putLong("createTime", cnUser.getCreateTime());
            PrefsUtil.putString("remark", cnUser.getRemark());
            /*alibaba login bind account*/
            PushServiceFactory.getCloudPushService().bindAccount("" + cnUser.getUserId(), new CommonCallback() {
                @Override
                public void onSuccess(String s) { }

                @Override
                public void onFailed(String s, String s2) { }
            });
            setFamilies(familyList);
        }
    }
    /**
     * A null or empty list stores nothing and leaves the current family as it was. Otherwise the
     * first family becomes current, and each family's name, description and state are saved under
     * keys suffixed by its id, e.g. id 7 gives "family7", "familyDes7" and "state7".
     */
    public static void setFamilies(List<Family> familyList) {
        Set<String> familieIds = new HashSet<>();
        if (familyList != null && familyList.size() != 0) {
            setCurrentFamilyId(familyList.get(0).getId()); //默认第一个
            setCurrentFamilyName(familyList.get(0).getName());
            for (Family family : familyList) {
                familieIds.add("" + family.getId());
                PrefsUtil.putString("family" + family.getId(), family.getName());
                PrefsUtil.putString("familyDes" + family.getId(), family.getDescription());
                PrefsUtil.putInt("state" + family.getId(), family.getState());
            }
            if (familieIds.size() > 0) {
                PrefsUtil.putStringSet("familyIds", familieIds);
            }
        }
    }
    public static void setGatewaySnid(long gatewaySnid) {
        PrefsUtil.putLong("gatewaySnid", gatewaySnid);
    }
    public static long getGatewaySnid() {
        // -1 means no gateway has been stored; getGateway reads the same key with the same
        // default.
        return PrefsUtil.getLong("gatewaySnid", -1);
    }
    public static long getUserId() {
        // -1 means no user is logged in; DeviceApi.setControlState sends this value as it is.
        return PrefsUtil.getLong("userId", -1);
    }
    public static void setUserName(String name) {
        PrefsUtil.putString("username", name);
    }
    public static void setUserPwd(String pwd) {
        PrefsUtil.putString("password", pwd);
    }
    public static void setheadUrl(String headurl) {
        PrefsUtil.putString("headUrlLarge", headurl);
    }
    public static String getUserName() {
        return PrefsUtil.getString("username", "");
    }
    public static void setWXName(String headurl) {
        PrefsUtil.putString("nickName", headurl);
    }
    public static String getWXName() {
        return PrefsUtil.getString("nickName", "");
    }
    public static String getUserPhone() {
        return PrefsUtil.getString("phone", "");
    }
    public static String getHeadImg() {
        return PrefsUtil.getString("headUrlLarge", "");
    }
    /**
     * familyId is the string form of the id, matching the "state" key written in setFamilies; a
     * missing entry reads 0.
     */
    public static int getUserInFamilyState(String familyId) {
        return PrefsUtil.getInt("state" + familyId, 0);
    }
    public static Set<String> getFamilies() {
        // Can be null when no set was stored, and the callers in this class check for that.
        return PrefsUtil.getStringSet("familyIds");
    }
    public static HashMap<Long, String> getFamilieIdAndNames() {
        Set<String> familyIds = getFamilies();
        HashMap<Long, String> familyIdsAndNames = new HashMap<Long, String>();
        // Returns null, not an empty map, when no ids are stored. Each id is parsed with
        // Long.valueOf, so a non-numeric entry throws NumberFormatException, and a missing name
        // reads as "".
        if (familyIds != null && familyIds.size() > 0) {
            for (String familieId : familyIds) {
                familyIdsAndNames.put(Long.valueOf(familieId), PrefsUtil.getString("family" + familieId, ""));
            }
        } else {
            familyIdsAndNames = null;
        }
        return familyIdsAndNames;
    }
    public static void setCurrentFamilyId(long familyID) {
        PrefsUtil.putLong("currentFamilyId", familyID);
    }
    public static long getCurrentFamilyId() {
        return PrefsUtil.getLong("currentFamilyId", -1);
    }
    public static void setCurrentFamilyName(String familyName) {
        PrefsUtil.putString("currentFamilyName", familyName);
    }
    public static String getCurrentFamilyName() {
        return PrefsUtil.getString("currentFamilyName", "未命名");
    }
    /**
     * 当前家庭, 还没有家庭时为null
     */
    public static Family getCurrentFamily() {
        long familyId = getCurrentFamilyId();
        // -1 is the default of getCurrentFamilyId, meaning setFamilies never stored a current
        // family.
        if (familyId == -1) {
            return null;
        }
        // The name comes from the current-family key, while the description and state come from
        // the per-id keys of that same id.
        return new Family(familyId, getCurrentFamilyName(), getFamilyDesById(familyId), getUserInFamilyState("" + familyId));
    }
    public static String getFamilyDesById(long familyId) {
        return PrefsUtil.getString("familyDes" + familyId, "");
    }
    /**
     * 增加家庭
     *
     * @param familyId
     */
    public static void setFamilyId(String familyId) {
        // Only the id is added: no name, description or state is written, so getFamilieIdAndNames
        // returns "" as its name until one is stored. Adding an id already in the set changes
        // nothing.
        Set<String> i = getFamilies();
        if (i == null) {
            i = new HashSet<>();
        }
        i.add(familyId);
        PrefsUtil.putStringSet("familyIds", i);
    }
    /*删除家庭*/
    public static void removeFamily(String familyId) {
        // The per-id keys are removed first, even when no id set exists; the set is then rewritten
        // without this id.
        PrefsUtil.remove("family" + familyId);
        PrefsUtil.remove("state" + familyId);
        PrefsUtil.remove("familyDes" + familyId);
        Set<String> familyset = getFamilies();
        if (familyset == null) {
            return;
        }
        familyset.remove(familyId);
        PrefsUtil.putStringSet("familyIds", familyset);
    }
    public static String getAccessToken() {
        return PrefsUtil.getString("access_token", null);
    }
    public static String getRefreshToken() {
        return PrefsUtil.getString("refresh_token", null);
    }
    public static void refreshAccessToken(String access_token) {
        PrefsUtil.putString("access_token", access_token);
    }
    public static long getGateway() {
        return PrefsUtil.getLong("gatewaySnid", -1);
    }




    public static void logoutFromServer() {
        // Uses the push device id and the stored user id. On failure the message is only shown as
        // a toast, so the local login data stays in place.
        AccountApi.getUserByDevice(MyApplication.getAliDeviceId(), UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(CommonResponse cnUserCommonRes) {
                removeLoginData();
            }

            @Override
            public void onFail(String fail) {
                ToastUtils.showToast(fail);
            }
        });
    }
    public static void logout() {
        removeLoginData();
    }

    /**
     * Removes named keys one by one instead of clearing everything, so keys not listed here, such
     * as "phone" and "currentFamilyId", remain afterwards.
     */
    public static void removeLoginData() {
        PrefsUtil.remove("access_token");
        PrefsUtil.remove("refresh_token");
        PrefsUtil.remove("userId");
        PrefsUtil.remove("username");
        PrefsUtil.remove("nickName");
        PrefsUtil.remove("headUrlLarge");
        PrefsUtil.remove("sex");
        PrefsUtil.remove("createTime");
        PrefsUtil.remove("remark");
        PrefsUtil.remove("password");
        PrefsUtil.remove("gatewaySnid");

        Set<String> familyset = getFamilies();
        // The stored id set is read to find the per-family name and state keys before the set
        // itself is removed; reversing this order would lose the ids.
        if (familyset != null && familyset.size() > 0) {
            for (String s : familyset) {
                PrefsUtil.remove("family" + s);
                PrefsUtil.remove("state" + s);
            }
            PrefsUtil.remove("familyIds");
        }
        /*alibaba remove login bind account*/
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) { }

            @Override
            public void onFailed(String s, String s2) { }
        });
    }
}
