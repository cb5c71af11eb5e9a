/*
 * Owns the ordered list of groups and persists page state in two places: the ETInfo fields go to
 * the private "FBRSInfo" shared preferences, and the page itself goes through ETXML at mPath. save
 * and load handle the same six keys in the same order before calling ETXML with this page. ETXML
 * failures are printed and swallowed, so preferences are still written or read when the XML step
 * fails.
 */
package com.eltezo.zllctl.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ETPage implements ISave {

    private List<ETGroup> mGroupList = null;
    private SharedPreferences mSave;
    private ETInfo mInfo;
    private String mPath;
    private ETXML mXml;

    /**
     * Both null checks always pass here, so every page starts with an empty group list and its own
     * ETXML.
     */
    public ETPage(Activity ctx,
                  ETInfo info,
                  String path) {
        if (mGroupList == null) {
            mGroupList = new ArrayList<ETGroup>();
        }

        mSave = ctx.getSharedPreferences("FBRSInfo",
                Context.MODE_PRIVATE);

        mInfo = info;
        mPath = path;

        if (mXml == null) {
            mXml = new ETXML();
        }

    }

    public ETInfo getInfo() {
        return mInfo;
    }

    @Override
    public void save() {
        // Each value gets its own edit and synchronous commit, so earlier keys are already stored
        // if a later one fails.
        mSave.edit().putString("dir", mInfo.getDir())
                .commit();

        mSave.edit().putString("item", mInfo.getItem())
                .commit();

        mSave.edit().putString("com", mInfo.getCom())
                .commit();

        mSave.edit().putString("addr", mInfo.getAddress())
                .commit();

        mSave.edit().putInt("group", mInfo.GetGroupIndex())
                .commit();

        mSave.edit().putInt("device", mInfo.GetDeviceIndex())
                .commit();

        // Runs after the preferences are written; any exception only prints its stack trace and is
        // not passed to the caller.
        try {
            mXml.save(mPath, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        // Missing keys fall back to "" for strings and -1 for the group and device indexes.
        mInfo.setDir(mSave.getString("dir",
                ""));

        mInfo.setItem(mSave.getString("item",
                ""));

        mInfo.setCom(mSave.getString("com",
                ""));

        mInfo.setAddress(mSave.getString("addr",
                ""));

        mInfo.SetGroupIndex(mSave.getInt("group",
                -1));

        mInfo.SetDeviceIndex(mSave.getInt("device",
                -1));

        try {
            mXml.load(mPath, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts at the front, so the newest group is index 0 and every existing group's index grows
     * by one; a group index saved in ETInfo can then refer to a different group.
     */
    public void AddGroup(ETGroup group) {
        mGroupList.add(0, group);
    }

    public void RemoveGroup(ETGroup group) {
        mGroupList.remove(group);
    }

    /**
     * Throws IndexOutOfBoundsException for -1 or any index not below GetGroupCount().
     */
    public ETGroup GetGroup(int index) {
        return mGroupList.get(index);
    }

    public int GetGroupCount() {
        return mGroupList.size();
    }

    public List<ETGroup> GetGroupList() {
        return mGroupList;
    }

}
