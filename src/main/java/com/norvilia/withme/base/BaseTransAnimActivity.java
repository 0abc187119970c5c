/*
 * Activity base that requests the content-transition window feature before creation, binds the
 * subclass's shared elements each time the activity starts, and on back tries a reverse transition
 * before falling back to the normal back handling.
 */
package com.norvilia.withme.base;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import com.norvilia.withme.utils.TransitionUtil;

import java.util.List;

public abstract class   BaseTransAnimActivity extends BaseBarActivity {
    boolean transitionActive = false; // 是否激活了转场动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 请求转场动画特性
         */
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // The feature request comes before super.onCreate because a window feature must be
        // requested before any content is set.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() { // 界面可见阶段将共享元素作为参数调用分发方法
        super.onStart();
        // Runs on every start, so returning to this activity binds the elements again and
        // recomputes transitionActive.
        runSharedElementTransition(getSharedElements());
    }

    public abstract List<Pair<View, String>> getSharedElements(); // 提供共享元素列表

    /**
     * A null or empty list leaves transitionActive at its previous value.
     */
    public void runSharedElementTransition(List<Pair<View, String>> elements) {
        if(elements != null && !elements.isEmpty()) {
            transitionActive = TransitionUtil.bindSharedElements(this, elements);
        }
    }

    /**
     * 运行逆向转场动画。
     * @return 是否成功运行逆向动画，如果没有激活转场动画会运行失败
     */
    public boolean tryExitTransition() {
        return transitionActive ? TransitionUtil.finishWithTransition(this) : false;
    }

    @Override
    public void onBackPressed() {
        // When the reverse transition runs, super is not called, so BaseActivity's overlay
        // dismissal is skipped for that press.
        if(!tryExitTransition()) {
            super.onBackPressed();
        }
    }
}
