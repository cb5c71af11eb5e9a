/*
 * Reads and writes entity tables through the shared xUtils DbUtils instance from MyApplication.
 * The finders load all rows of a class, optionally filtered on its userId and deviceId columns,
 * and saveEntity inserts or updates one object. Database errors are printed and swallowed, so a
 * finder then returns null and a failed save goes unreported.
 */
package com.obbetia.zhikong.db;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obbetia.zhikong.base.MyApplication;

import java.util.List;

public class DbUtil
{

    /**
     * 获取表内所有数据
     */
    public static <T> List<T> findAll2(Class<T> mClass)
    {
        // Left null when findAll throws, so callers must check for null before using the list.
        List<T> result = null;
        try
        {
            result = MyApplication.getDbUtils().findAll(mClass);

        } catch (DbException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取表内与用户相关数据
     */
    public static <T> List<T> findAllByUser(Class<T> mClass, long userId)
    {
        List<T> result = null;
        try
        {
            // Filters on a column named userId, so only tables mapping such a column can be read
            // this way.
            result = MyApplication.getDbUtils().findAll(
                    Selector.from(mClass).where("userId", "=", userId));

        } catch (DbException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取表内与用户和设备相关数据
     */
    public static <T> List<T> findAllByUserAndDevice(Class<T> mClass, long userId, long deviceId)
    {
        List<T> result = null;
        try
        {
            // The two conditions are joined with and, so a row must match both the user and the
            // device.
            result = MyApplication.getDbUtils().findAll(
                    Selector.from(mClass).where("userId", "=", userId).and("deviceId", "=", deviceId));
        } catch (DbException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveEntity(Object object)
    {
        try
        {
            // saveOrUpdate writes the object whether or not its row already exists; a failure is
            // only printed.
            MyApplication.getDbUtils().saveOrUpdate(object);

        } catch (DbException e)
        {
            e.printStackTrace();
        }
    }

}
