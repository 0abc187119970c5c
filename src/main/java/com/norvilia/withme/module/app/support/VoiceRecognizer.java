/*
 * Wraps Android's SpeechRecognizer for Mandarin free-form dictation. startRecognition checks that
 * recognition is available, reuses or makes one recognizer, starts listening and reports the top
 * hit of each final result. stopRecognition ends listening, and release destroys the recognizer,
 * after which a later start makes a new one.
 */
package com.norvilia.withme.module.app.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * 语音转文字（系统语音识别）;
 */
public class VoiceRecognizer {

    /**
     * 设备没有可用的语音识别组件
     */
    public static final int ERROR_NOT_SUPPORTED = 21001;

    private final Activity activity;
    /**
     * Made lazily on the first start and kept until release.
     */
    private SpeechRecognizer recognizer;

    private VoiceRecognizer(Activity activity) {
        this.activity = activity;
    }

    public static VoiceRecognizer create(Activity activity) {
        return new VoiceRecognizer(activity);
    }

    /**
     * 开始识别；startCallback 收到 0 表示已开始，ERROR_NOT_SUPPORTED 表示设备不支持。每段识别出的文字回调一次 resultCallback。
     */
    public void startRecognition(final ResultCallback resultCallback, StartCallback startCallback) {
        // Checked first so that a device without a recognition service reports ERROR_NOT_SUPPORTED
        // instead of creating a recognizer.
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            startCallback.onStartResult(ERROR_NOT_SUPPORTED);
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        }
        // Each start sets a new listener, which replaces the previous one, so only the latest
        // resultCallback receives text.
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null && texts.size() > 0) {
                    // Results come best first, so only the top candidate is passed on. An empty or
                    // missing list passes nothing.
                    resultCallback.onResult2(texts.get(0));
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Requests Simplified Chinese (mainland) recognition whatever the device locale is.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        recognizer.startListening(intent);
        // 0 is reported as soon as listening is requested, before any speech arrives.
        startCallback.onStartResult(0);
    }

    public void stopRecognition() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    public void release() {
        if (recognizer != null) {
            // destroy frees the recognizer, and the field is cleared so that the next start
            // creates a fresh one.
            recognizer.destroy();
            recognizer = null;
        }
    }

    public interface ResultCallback {
        void onResult2(String result);
    }

    public interface StartCallback {
        void onStartResult(int code);
    }
}
