/*
 * Process-wide singleton that routes each NATIVE_REQUEST to a newly created handler, giving that
 * handler the Application stored by init. init must run before any dispatch, or handlers are
 * constructed with a null context.
 */
package com.norvilia.withme.request;

import android.app.Application;
import android.content.Context;

import com.norvilia.withme.handler.ImageImportHandler;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.handler.NodeDetailHandler;
import com.norvilia.withme.handler.NodeSaveHandler;

/**
 * 请求分发器
 */
public class RequestManager {

    private static RequestManager instance = null;

    public static void init(Application application){
        getInstance().context = application;
    }

    /**
     * Written only by init, which stores the Application.
     */
    private Context context;

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求分发
     */
    public void dispatch(NATIVE_REQUEST request ,RequestParams params ,ResultCallback callback) {
        try {
            switch (request) {
                case INCREMENT_UPDATE:
                    new IncrementHandler(context).handleRequest(params,callback);
                    break;
                case NODE_BUILD:
                    new NodeSaveHandler(context).handleRequest(params, callback);
                    break;
                case IMPORT_PHOTO:
                    new ImageImportHandler(context).handleImport(params, callback);
                    break;
                case TIMELINE_DETAIL:
                    new NodeDetailHandler(context).getNodeDetail(params, callback);
                    break;
                // TAG_BUILD and QUERY_COMMENT have no case here, so they land in this branch and
                // report status 0 without doing any work.
                default:
                    if (callback != null) {
                        callback.deliver(0);
                    }
                    break;
            }
        }catch (Exception ex){
            if (callback != null) {
                callback.deliver(0);
            }
            ex.printStackTrace();
        }
    }
}
