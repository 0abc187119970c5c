/*
 * Syncs data in rounds by date. onHandleIntent saves the given last date, requests INDEX, and when
 * that finishes requests INCREMENT_UPDATE. Each successful response goes to IncrementHandler on an
 * io thread. The date it returns either ends the sync with status 1, or is reported as progress,
 * saved, and posted through messageHandler to start the next request. A blank or "-1" date from
 * the server, or a request error, reports status 0. The listener is set by a bound activity
 * through LocalBinder.
 */
package com.norvilia.withme.module.dataloading;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 更新数据
 */
public class HistoryLoadService extends IntentService {

    /**
     * Null until a bound client sets it. Every report checks for null first.
     */
    private ProgressListener progressListener;

    private LocalBinder binder = new LocalBinder();

    /**
     * Set in onDestroy. Success responses that arrive afterward are ignored.
     */
    private boolean destroyed = false;

    /**
     * Time in milliseconds of the first date returned by IncrementHandler. Progress is measured
     * from this point up to now.
     */
    private long baseTime = 0;

    /**
     * Message 1 carries the next date string and sends another increment request. cancelAll in
     * onDestroy drops any that are still pending.
     */
    private CancellableHandler messageHandler = new CancellableHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String obj = (String) msg.obj;
                    requestIncrement(obj);
                    break;
            }
        }
    };

    public HistoryLoadService() {
        super("HistoryLoadService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        messageHandler.cancelAll();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String lastDate = intent.getStringExtra("lastDate");
        // Saved so a retry from the activity can resume from this date.
        PublicPrefs.setLastDate(lastDate);
        loadIndex(lastDate);
    }


    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private void loadIndex( final String lastDate ) {
        // The INDEX response itself is not used. The first increment request starts once it
        // finishes.
        HTTP_REQUEST.INDEX.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                requestIncrement(lastDate);
            }
        });
    }

    private void postLastDate( String lastDate ) {
        Message msg = Message.obtain();
        msg.obj = lastDate;
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }

    private void requestIncrement ( String lastDate ) {
        Params params = new Params();
        // A blank date omits last_date from the request.
        if (!StringUtil.isBlank( lastDate )) params.put("last_date",lastDate);

        HTTP_REQUEST.INCREMENT_UPDATE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {

                if ( destroyed ) return;

                JsonObjectWrapper wrapper = new JsonObjectWrapper( responseObject.toString());
                String lastDate = wrapper.getData().getString("lastDate");
                // In the server's reply, a blank or "-1" date counts as failure. Otherwise the
                // whole raw response is handed to syncData.
                if (StringUtil.isBlank(lastDate) || "-1".equals(lastDate) ) {
                    if ( progressListener != null ) progressListener.onStatusChanged( 0 );
                } else {
                    syncData(responseObject.toString());

                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showText(message);
                if ( progressListener != null ) progressListener.onStatusChanged( 0 );
            }
        });


    }


    /**
     * IncrementHandler runs on the io scheduler, and its single resulting date is delivered on the
     * main thread.
     */
    private void syncData( final String content ) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object subscriber) {
                emitResult((Subscriber) subscriber);
            }
            public void emitResult(final Subscriber<? super String> subscriber) {
                new IncrementHandler( getApplicationContext() ).runIncrement ( content , new IncrementHandler.StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // Emits exactly one value and then completes, so handleResult runs once
                        // per round.
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                });

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult( String lastDate ) {
                        // In IncrementHandler's result, a blank or "-1" date means nothing
                        // remains, and the sync ends with status 1.
                        if ( StringUtil.isBlank( lastDate ) || "-1".equals( lastDate ) ) {
                            if ( progressListener != null ) progressListener.onStatusChanged( 1 );
                        }  else {
                            // baseTime is set only once, from the first date returned, so the
                            // first round always reports 0.
                            if ( baseTime == 0 ) baseTime = DateUtils.parseDateTimeToMillis(lastDate);
                            // Example: baseTime T, returned date T plus 1 day, and now T plus 4
                            // days give 1/4 × 400 = 100. The clamp keeps the value within 0–400.
                            int progress = (int)(((float)(DateUtils.parseDateTimeToMillis(lastDate)-baseTime) / (float)(System.currentTimeMillis()-baseTime)) * 400);

                            progress = Math.min(Math.max(progress,0),400);
                            if ( progressListener != null ) progressListener.onProgress(progress);
                            PublicPrefs.setLastDate(lastDate);
                            // The date is saved before the next round is posted, so a retry
                            // resumes from the latest date reached.
                            postLastDate(lastDate);
                        }
                    }
                });
    }

    /**
     * Gives clients in the same process a direct reference to this service.
     */
    public class LocalBinder extends Binder {
        public HistoryLoadService getService() {
            return HistoryLoadService.this;
        }
    }

    /**
     * onStatusChanged uses 0 for failure and 1 for finished. onProgress receives a value from 0 to
     * 400.
     */
    public interface ProgressListener {
        void onStatusChanged( int status);
        void onProgress(int progress);
    }


}
