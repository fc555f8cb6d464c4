package com.my.banana;

import android.app.Activity;

import java.util.Stack;

/**
 * 单例 activity管理类
 */

public class AppManager {

    private volatile static AppManager instance; //应用管家实例
    /**
     * Static, so every object getInstance returns works on this one shared stack.
     */
    private static volatile Stack<Activity> activityStack; //Activity栈

    /**
     * 双重检查；新建的实例不会保存到 instance 中
     */
    public static AppManager getInstance(){
        //first check
        if(instance == null){
            synchronized (AppManager.class){
                //second check
                if(instance == null){
                    return new AppManager();
                }
            }
        }
        return instance;
    }

    private AppManager(){

    }

    /**
     * add Activity into Stack
     *
     * @param activity 要添加进栈的活动
     */
    public void addActivity(Activity activity){
        // Created on the first add; before that, getTopActivity returns null.
        if(activityStack == null){
            activityStack = new Stack<>();
        }
        activityStack.add(activity);

    }

    /**
     * finish the all activities which is in the activityStack
     * 从栈中顺序逐个检查
     */
    public void finishAllActivities(){
        // Finishes from bottom to top, skipping null entries, then empties the stack.
        for(int i=0; i<activityStack.size(); i++){
            if(activityStack.get(i) != null){
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * to get the topActivity
     * 取得顶端活动
     * @return topActivity
     */
    public Activity getTopActivity(){
        if(activityStack == null || activityStack.isEmpty()){
            return null;
        }
        // An emptied stack also returns null.
        return activityStack.lastElement();
    }

    /**
     * Drops a destroyed activity from the stack without finishing it.
     */
    public void removeActivity(Activity activity){
        if(activityStack != null){
            activityStack.remove(activity);
        }
    }

    /**
     * finish the special activity
     *
     * @param activity 要结束的活动
     */
    public void finishActivity(Activity activity){
        // Null arguments are ignored. An activity that is not in the stack is still finished.
        if(activity != null && activityStack != null){
            activityStack.remove(activity);
            activity.finish();
        }
    }

}
