/*
 * Writes each event to the local Logger and, outside the test environment, forwards it to both
 * MobclickAgent and AVAnalytics with the shared application context.
 */
package com.norvilia.withme.app.analytics;

import com.avos.avoscloud.AVAnalytics;
import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.app.config.AppInitializer;
import com.umeng.analytics.MobclickAgent;

public class EventAgent {

    public     static void logEvent(String event){
        Logger.log("EventAgent",event);
        if(!AppInitializer.isTestEnv()){
            MobclickAgent.onEvent(AppInitializer.appContext, event);
            AVAnalytics.onEvent(AppInitializer.appContext, event);
        }
    }


    /**
     * params must be non-null, and its live map is passed to both services.
     */
    public  static void   logEventWithParams(String event,EventParams params){
        Logger.log("EventAgent",event);
        if(!AppInitializer.isTestEnv()){
            MobclickAgent.onEvent(AppInitializer.appContext,event, params.getParams());
            AVAnalytics.onEvent(AppInitializer.appContext,event,params.getParams());
        }
    }



    /**
     * Unlike the event methods, this forwards errors to both services without checking the test
     * environment.
     */
    public static void  reportError(Exception e){
        MobclickAgent.reportError(AppInitializer.appContext,e);
        AVAnalytics.reportError(AppInitializer.appContext,e);
    }

}
