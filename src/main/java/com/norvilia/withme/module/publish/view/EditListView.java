/*
 * Drag-sortable list editor for a post made of text and photo items, held by a PublishItemAdapter
 * that this view creates and wires to itself. Content comes in as tagged text that
 * ContentFormatter.parse splits into nodes for the adapter, and goes back out through the
 * adapter's getContent. Pressing a row's drag handle first animates the row down to 48dp and only
 * then starts the drag; after a drop the moved row is animated back up to its photo height. It
 * also records the scroll position on resize and restores it after layout, nudging it when the
 * last touch lies near the new bottom edge.
 */
package com.norvilia.withme.module.publish.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.R;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.app.listener.AnimatorAdapter;
import com.norvilia.withme.module.publish.view.dslv.DragSortController;
import com.norvilia.withme.module.publish.view.dslv.DragSortListView;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.TimelineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditListView extends DragSortListView {

    /**
     * Created in the constructor and released in onDetachedFromWindow.
     */
    private PublishItemAdapter adapter;
    DragSortController dragController;

    /**
     * Scroll position saved in onSizeChanged; -1 means nothing recorded yet, and every restore
     * step skips it.
     */
    private int firstVisiblePosition = -1;
    private int firstVisibleTop = 0;

    /**
     * Posts the deferred scroll restore; cancelAll on detach drops any still pending.
     */
    CancellableHandler handler = new CancellableHandler();

    public EditListView(Context context) {
        this(context, null);
    }

    public EditListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setPullBuilder(new SmoothPullBuilder(getContext()));

        //init adapter
        adapter = new PublishItemAdapter(getContext());
        adapter.setEditListView(this);
        setAdapter(adapter);


        //init dragSortController
        dragController = new DragController(this, R.id.tw_photo_drag, 0, 0);
        dragController.setRemoveEnabled(false);

        dragController.setSortEnabled(true);
        dragController.setBackgroundColor(0);

        this.setFloatViewManager(dragController);
        //设置触摸监听
        this.setOnTouchListener(dragController);
        //设置移动监听
        setDropListener(new DropListener() {
            @Override
            public void drop(int from, int to) {
                // The adapter moves data only when the position changed, but the row is animated
                // back either way.
                if (from != to) {
                    adapter.moveItem(from, to);
                }
                // The target row may not be cached until a later layout, so the lookup is
                // re-posted; attempts++ < 5 allows five retries, six lookups in all, after which
                // the bottom padding is cleared without animation.
                post(new Runnable() {
                    int attempts = 0;

                    @Override
                    public void run() {
                        View view = getItemAt(to);
                        if (view == null && attempts++ < 5) {
                            post(this);
                        } else if (view != null) {
                            animateToPosition(view, to);
                        } else {
                            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
                            adapter.refreshLocation();
                        }
                    }
                });
            }

            // Grows the dropped row from its shrunk height to the adapter's photo height plus 16dp
            // over 250ms, with the list disabled meanwhile so no new touch starts mid-animation.
            private void animateToPosition(final View item, int position) {
                int dpToPx = ScreenUtils.dpToPx(16f);
                ValueAnimator animator = ValueAnimator.ofInt(item.getHeight(), adapter.getPhotoHeight(position) + dpToPx);
                animator.setDuration(250);
                animator.addListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ImageView hover = (ImageView) item.findViewById(R.id.tw_photo_hover);
                        if (hover != null) {
                            hover.setVisibility(View.GONE);
                        }
                        // Undoes the bottom padding that shrinkItem adds while swapping.
                        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
                        setEnabled(true);
                        adapter.refreshLocation();
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setViewHeight(item, (int) animation.getAnimatedValue());

                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Expects the view to already have layout params.
     */
    public void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.requestLayout();
    }

    /**
     * Takes the adapter position without header views; callers holding a list position subtract
     * getHeaderViewsCount first.
     */
    public View getItemAt(int position) {
        return adapter.getCachedView(position);
    }


    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        //屏幕大小变化
        if (getChildCount() > 0) {
            firstVisiblePosition = getFirstVisiblePosition();
            firstVisibleTop = getChildAt(0).getTop();
        }
        // Restoring is posted so it runs after the new size has been laid out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (firstVisiblePosition >= 0) {
                    // If the view got shorter and the last touch lies within 25dp of the new
                    // bottom, the offset is shifted by the overlap: with h 1000, 25dp as 75px and
                    // downY 1200, the row is placed 275px higher.
                    if (h < oldh && downY > h - ScreenUtils.dpToPx(25f)) {
                        setSelectionFromTopCompat(firstVisiblePosition, firstVisibleTop + (h - ScreenUtils.dpToPx(25f) - downY));
                    } else {
                        setSelectionFromTopCompat(firstVisiblePosition, firstVisibleTop);
                    }
                }
            }
        });
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSelectionFromTopCompat(int position, int y) {
        // From API 21 the position is set directly; older versions jump to the row, then
        // smooth-scroll to the offset over 10ms.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.setSelectionFromTop(position, y);
        } else {
            super.setSelection(position);
            super.smoothScrollToPositionFromTop(position, y, 10);
        }
    }

    /**
     * The position argument is not used; only the view reaches the listener.
     */
    public void notifyEditClick(int position, View view) {
        if (editClickListener != null) {
            editClickListener.onClick(view);
        }
    }

    /**
     * Y of the latest ACTION_DOWN, recorded in dispatchTouchEvent before any child handles it, and
     * read by onSizeChanged.
     */
    private int downY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Adds a shrink step before dragging: animator is non-null while a shrink runs, and released
     * tells it that the finger lifted, so no drag is started.
     */
    class DragController extends DragSortController {
        ValueAnimator animator;
        boolean released = false;

        public DragController(DragSortListView dslv, int dragHandleId, int clickRemoveId, int flingHandleId) {
            super(dslv, dragHandleId, clickRemoveId, flingHandleId);
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    released = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // An up or cancel landing on the tw_photo view is reported as a photo click;
                    // the event still goes on to the base controller.
                    int clickId = viewIdHitPosition(ev, R.id.tw_photo);
                    if (clickId != -1) {
                        photoClickListener.onClick(v);
                    }
                    released = true;
                    break;
            }
            return super.onTouch(v, ev);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onScroll(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(final MotionEvent ev) {
            // A shrink starts only for a press on a drag handle, with no shrink running and drag
            // init mode 0; mode 99 is held for its duration and reset to 0 when it ends or finds
            // no row.
            final int position = startDragPosition(ev);
            if (position != -1
                    && animator == null
                    && getDragInitMode() == 0) {
                //收缩动画期间切换拖拽模式
                setDragInitMode(99);
                // The event is copied because onAnimationEnd reads it again after this dispatch
                // has finished.
                shrinkItem(position, MotionEvent.obtain(ev));
            }
            return super.onDown(ev);
        }

        void shrinkItem(final int position, final MotionEvent event) {
            // The controller's position counts header views, the adapter cache does not.
            final View item = EditListView.this.getItemAt(position - EditListView.this.getHeaderViewsCount());
            if (item == null) {
                setDragInitMode(0);
            }
            if (item != null) {
                final int toHeight = ScreenUtils.dpToPx(48f);
                // A row already at 48dp starts dragging at once.
                if (item.getHeight() == toHeight) {
                    setDragInitMode(0);
                    startDragming(position, event);
                    return;
                }
                final ImageView hover = (ImageView) item.findViewById(R.id.tw_photo_hover);
                // dif is nonzero here since equal heights returned above, so the alpha below never
                // divides by zero.
                final int dif = item.getHeight() - toHeight;
                animator = ValueAnimator.ofInt(item.getHeight(), toHeight);
                animator.setDuration(250);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                        int animVal = (int) animation.getAnimatedValue();
                        if (layoutParams != null) {
                            // A non-positive height, such as MATCH_PARENT or WRAP_CONTENT, is
                            // replaced by the measured height so the per-frame difference is in
                            // pixels.
                            if (layoutParams.height <= 0) {
                                layoutParams.height = item.getHeight();
                            }
                            int delHeight = layoutParams.height - animVal;
                            setViewHeight(item, animVal);
                            //占位符高度
                            if (EditListView.this.isSwapping()) {
                                setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),delHeight+getPaddingBottom());
                            }
                        }
                        if (hover != null) {
                            // Overlay alpha runs from 0 at the start height to 1 at 48dp:
                            // shrinking 300px to 144px, dif is 156 and a frame at 222 gives 0.5.
                            hover.setAlpha(1 - Math.abs((animVal - toHeight) * 1.0f / dif));
                        }
                        // If the finger lifted mid-shrink, the row snaps back to its photo height
                        // and the overlay is hidden; cancel also runs onAnimationEnd, which resets
                        // the drag mode and skips the drag.
                        if (released) {
                            animator.cancel();
                            if (layoutParams != null) {
                                layoutParams.height = adapter.getPhotoHeight(position - EditListView.this.getHeaderViewsCount());
                                item.requestLayout();
                            }
                            if (hover != null) {
                                hover.setVisibility(View.GONE);
                            }
                            animator = null;
                        }
                    }
                });
                animator.addListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (hover != null) {
                            hover.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setDragInitMode(0);
                        // The copied event's y is moved up by 68dp before it starts the drag.
                        event.setLocation(event.getX(), event.getY() - ScreenUtils.dpToPx(68f));
                        if (!released) {
                            startDragming(position, event);
                        }
                        animator = null;
                    }
                });
                animator.start();
            }
        }
    }


    public void setOnFocusIndexChangeListener(OnEditFocusListener listener) {
        adapter.setChangeListener(listener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Pending restores are cancelled first so none run on a detached view; the adapter is
        // released after the base detach.
        handler.cancelAll();
        super.onDetachedFromWindow();
        adapter.release();
    }

    private View.OnClickListener photoClickListener;
    private View.OnClickListener editClickListener;

    public void setOnEditClickListener(View.OnClickListener clickListener) {
        this.editClickListener = clickListener;
    }

    public void setOnPhotoClickListener(View.OnClickListener clickListener) {
        this.photoClickListener = clickListener;
    }

    public void setEmptyHint(String hint) {
        adapter.setPlaceholder(hint);
    }

    public void reset() {
        adapter.reset();
    }

    public void appendPhotos(String topic, List<WMPhoto> photos) {
        // Photo keys come from TimelineUtils using the adapter's photo map; the returned tagged
        // text replaces every item via parse, then the saved scroll position is restored.
        String text = TimelineUtils.appendPhotoPositions(adapter.getPhotoMap(), photos, topic);
        List<ContentFormatter.ContentNode> list = ContentFormatter.parse(text);
        adapter.setItems(list);
        if (firstVisiblePosition >= 0) {
            setSelectionFromTopCompat(firstVisiblePosition, firstVisibleTop);
        }
    }

    public String getContent() {
        return adapter.getContent();
    }

    public void setPhotos(List<ImageInfo> infoList) {
        List<WMPhoto> wmPhotos = new ArrayList<>();
        for(int i=0;i<infoList.size();i++){
            wmPhotos.add(infoList.get(i).toWMPhoto());
        }
        HashMap<String, WMPhoto> photoMap = adapter.getPhotoMap();
        // Each key is put into the map right after it is generated, so the next generateKey call
        // sees it.
        for (int i = 0, size = wmPhotos.size(); i < size; i++) {
            wmPhotos.get(i).position = PhotoKeyGenerator.generateKey(photoMap);
            photoMap.put(wmPhotos.get(i).position, wmPhotos.get(i));
        }
        List<ContentFormatter.ContentNode> nodes = new ArrayList<>();
        for (int i = 0; i < wmPhotos.size(); i++) {
            ContentFormatter.ContentNode node = new ContentFormatter.ContentNode();
            node.type = ContentFormatter.ContentNode.TYPE_PICTURE;
            node.sign = wmPhotos.get(i).position;
            nodes.add(node);
        }
        StringBuilder content = new StringBuilder();
        // Tags for the new photos are joined into one string, e.g. keys 0001 and 0002 give <%=
        // photo[0001] %><%= photo[0002] %>; parse turns them back into pictures only when keys are
        // four digits.
        for (int i = 0; i < nodes.size(); i++) {
            content.append(nodes.get(i).getText());
        }
        // The string returned by the adapter's insertText is parsed and replaces all items.
        String result = adapter.insertText(content.toString());
        List<ContentFormatter.ContentNode> list = ContentFormatter.parse(result);
        adapter.setItems(list);
        if (firstVisiblePosition >= 0) {
            setSelectionFromTopCompat(firstVisiblePosition, firstVisibleTop);
        }
    }

    public String getTwText() {
        return adapter.getContent();
    }

    public void setTextOnFocus(boolean show) {
        KeyboardUtils.setShowSoftInputOnFocus(adapter.getFocusedEditText(), show);
    }

    public void hideKeyboard() {
        // Without a focused field the keyboard is hidden through the list view itself.
        if (adapter.getFocusedEditText() != null) {
            KeyboardUtils.hideKeyboard(adapter.getFocusedEditText());
            adapter.getFocusedEditText().clearFocus();
        } else {
            KeyboardUtils.hideKeyboard(EditListView.this);
        }
    }

    public void showKeyboard() {
        KeyboardUtils.showKeyboard(adapter.getFocusedEditText());
    }

    public void insertText(String text) {
        EditText fouceEdit = adapter.getFocusedEditText();
        // Inserts at the focused field's selection start; nothing happens when no field has focus.
        if (fouceEdit != null) {
            int index = fouceEdit.getSelectionStart();
            fouceEdit.getText().insert(index, text);
        }
    }

    public int getLeftCount() {
        // Slots left out of nine photos; negative if the adapter holds more than nine.
        return 9 - adapter.getPhotos().size();
    }

    public boolean isAllValid() {
        return adapter.isAllValid();
    }

    public List<Photo> getPhotoList() {
        List<WMPhoto> wms = adapter.getPhotos();
        List<Photo> photos = new ArrayList<>();
        // A null list from the adapter gives an empty result.
        if(wms!=null) {
            for (int i = 0; i < wms.size(); i++) {
                photos.add(wms.get(i).toPhoto());
            }
        }
        return photos;
    }

    public void setLatLng(LatLng latLng) {
        adapter.setLocation(latLng);
    }

    public MapView getMapView() {
        return adapter==null?null:adapter.getMapView();
    }
}
