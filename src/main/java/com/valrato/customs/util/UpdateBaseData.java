/*
 * Starts the user, department and news-picture requests. Each method wraps the caller's Handler in
 * the matching callback and gives that callback to a request object. It passes the last query time
 * where the request takes one and then calls doWork.
 */
package com.valrato.customs.util;

import android.os.Handler;

import com.valrato.customs.callback.GetDepartmentCallBack;
import com.valrato.customs.callback.GetNewsPictureUrlCallBack;
import com.valrato.customs.callback.GetUserCallBack;
import com.valrato.customs.servlet.GetDepartmentData;
import com.valrato.customs.servlet.GetNewsPictureUrl;
import com.valrato.customs.servlet.GetUserData;

/**
 *
 * 更新基础数据
 *
 */
public class UpdateBaseData {

    //更新用户信息
    public static void updateUser(Handler handler, long lastQueryTime) {
        GetUserCallBack getUserCallBack = new GetUserCallBack(handler);
        GetUserData getUserData = new GetUserData(getUserCallBack);
        // The time is set before doWork so that the request is built from it.
        getUserData.setLastQueryTime(lastQueryTime);
        getUserData.doWork();
    }

    //更新单位信息
    public static void updateDepartment(Handler handler, long lastQueryTime) {
        GetDepartmentCallBack getDepartmentCallBack = new GetDepartmentCallBack(handler);
        GetDepartmentData getDepartmentData = new GetDepartmentData(getDepartmentCallBack);
        getDepartmentData.setLastQueryTime(lastQueryTime);
        getDepartmentData.doWork();
    }

    /**
     * This request takes no query time; it is started with only the callback.
     */
    public static void getNewsPictureUrl(Handler handler){
        GetNewsPictureUrlCallBack getNewsPictureUrlCallBack = new GetNewsPictureUrlCallBack(handler);
        GetNewsPictureUrl getNewsPictureUrl = new GetNewsPictureUrl(getNewsPictureUrlCallBack);
        getNewsPictureUrl.doWork();
    }

}
