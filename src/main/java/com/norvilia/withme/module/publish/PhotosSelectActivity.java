/*
 * Lets the user pick photos from device albums, from the camera, or both, and returns them to the
 * caller through setResult. Intent extras choose multi-select with a maximum count, cropping,
 * camera use, a title and opening the camera at once. Albums load on a background task; showAlbums
 * fills the album list and puts the first album's images in the grid. In multi mode a count
 * listener keeps the done menu and preview button in step, and the done menu returns the list
 * under "images". In single mode the first tap calls confirmSelection, which either starts
 * PicCropActivity or returns a file Uri, and onActivityResult handles the camera and crop results.
 */
package com.norvilia.withme.module.publish;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common2.ImageGallery;
import com.norvilia.withme.model.AlbumImages;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.listener.ClickCountListener;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.crop.PicCropActivity;
import com.norvilia.withme.module.publish.album.AlbumAdapter;
import com.norvilia.withme.module.publish.album.PhotoAdapter2;
import com.norvilia.withme.ui.anim.AnimationHelper;
import com.norvilia.withme.ui.anim.visibility.VisibilityListener;
import com.norvilia.withme.ui.popup.PhotoPickerPopup;
import com.norvilia.withme.ui.popup.adapter.PhotoDataSource;
import com.norvilia.withme.utils.ImageHelper;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosSelectActivity extends BaseBarActivity implements View.OnClickListener {

    private ListView albumListView;
    private TextView albumSelectView;

    private View shadowView;
    private GridView gridView;
    private PhotoAdapter2 photoAdapter;
    private AlbumAdapter albumAdapter;

    private TextView previewButton;
    /**
     * The two request codes tell camera and crop results apart in onActivityResult.
     */
    private final int requestCameraCode = 0x11;
    private final int requestCropCode = 0x22;
    private boolean multipleMode = false;
    private boolean cropMode = false;
    private boolean useCamera = true;
    private boolean openCameraOnStart = false;
    /**
     * Set by openCamera; a camera result is only handled while this is non-null.
     */
    private Uri cameraUri;
    /**
     * Read only in multi mode, where it comes from the "max_count" extra with a default of 1.
     */
    private int maxCount;
    private int cropType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select_grid);
        onScreenLockChanged(true);
        setIconsVisible(R.id.action_back);
        gridView = findViewTyped(R.id.grid);
        photoAdapter = new PhotoAdapter2(this);
        // The empty view doubles as the loading and empty indicator through ViewStateUtils.
        gridView.setEmptyView(findViewById(R.id.status_layout));
        gridView.setAdapter(photoAdapter);

        // Must run before showAlbums and before the change listener, since both use
        // albumSelectView and albumAdapter created here.
        initAlbumList();
        multipleMode = getIntent().getBooleanExtra("isMultiple", false);
        cropMode = getIntent().getBooleanExtra("crop", false);
        useCamera = getIntent().getBooleanExtra("useCamera", true);
        cropType = getIntent().getIntExtra("crop_type", 0);
        String title = getIntent().getStringExtra("title");
        photoAdapter.setShowCamera(useCamera);

        if (multipleMode) {
            maxCount = getIntent().getIntExtra("max_count", 1);
            setIconsVisible(R.id.action_text_menu);
            // The menu starts at zero selected, e.g. "(0/9)" when maxCount is 9.
            setMenuText("完成(0/" + maxCount + ")", this);
            initPreviewButton();
            setLeftTitle(StringUtil.isBlank(title) ? "照片" : title);
            photoAdapter.setDisableAnimation(false);
            // Keeps menu and preview button in step with the selection: count 3 with maxCount 9
            // gives "(3/9)" and an enabled "(3)" preview, while count 0 disables preview.
            photoAdapter.setSelectionListener( new ClickCountListener() {
                @Override
                public void onCount(int count) {
                    setMenuText("完成(" + count + "/" + maxCount + ")");
                    if (count > 0) {
                        previewButton.setText("预览(" + count + ")");
                        previewButton.setEnabled(true);
                    } else {
                        previewButton.setText("预览");
                        previewButton.setEnabled(false);
                    }
                }
            });
            photoAdapter.setSelectionLimiter(new ClickRule() {
                @Override
                public boolean matches(int selectedCount, int change) {
                    // Selection is allowed while selectedCount plus change stays within maxCount.
                    // With maxCount 9, selectedCount 8 and change 1 give 9 and are accepted.
                    // selectedCount 9 and change 1 give 10, which is refused with a toast.
                    if (selectedCount + change <= getMaxCount()) {
                        return true;
                    } else {
                        ToastUtil.showText("最多只能选择" + getMaxCount() + "张照片");
                    }
                    return false;
                }

                @Override
                public int getMaxCount() {
                    return maxCount;
                }
            });
        } else {
            setLeftTitle(StringUtil.isBlank(title) ? "选择图片" : title);
            photoAdapter.setDisableAnimation(true);
            // In single mode the selection is confirmed as soon as one photo is selected, so one
            // tap ends picking.
            photoAdapter.setSelectionListener( new ClickCountListener() {
                @Override
                public void onCount(int count) {
                    if (count == 1) {
                        confirmSelection();
                    }
                }
            });
        }

        // On any item count change the bottom bar appears, the tip shows only for a non-empty grid
        // the user has not dismissed, and the album selector becomes clickable.
        photoAdapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int size) {
                setViewVisible(R.id.album_bottom_bar, true);
                setViewVisible(R.id.tip_layout, !photoAdapter.isEmpty() && !UserStore.isSkipImportTip());
                albumSelectView.setOnClickListener(PhotosSelectActivity.this);
            }
        });

        // Tapping the tip collapses it and stores the skip flag so later openings don't show it.
        bindClick(R.id.tip_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTipLayout();
                UserStore.setSkipImportTip(true);
            }
        });

        // Albums returned by resetAlbums, if any, are shown at once; loadAlbums then loads again
        // in the background and its result replaces them through showAlbums.
        ArrayList<AlbumImages> list = ImageGallery.resetAlbums();
        if (list != null) {
            showAlbums(list);
        }

        loadAlbums();
        // The goCamera flag also makes a cancelled capture finish the activity in
        // onActivityResult.
        openCameraOnStart = getIntent().getBooleanExtra("goCamera", false);
        if(openCameraOnStart) {
            openCamera();
        }
    }

    public void hideTipLayout() {
        final View v = findViewById(R.id.tip_layout);
        if (v != null) {
            // The click listener is removed first so the tip can't be dismissed again while
            // collapsing.
            v.setOnClickListener(null);
            // Animates the height from its current value to 0 over 440 ms.
            ValueAnimator anim = ValueAnimator.ofInt(v.getHeight(), 0);
            anim.setDuration(440);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    // Writing the layout height and requesting layout shrinks the view each frame;
                    // at 0 it is made GONE so it takes no space.
                    v.getLayoutParams().height = value;
                    v.requestLayout();
                    if (value == 0) {
                        v.setVisibility(View.GONE);
                    }
                }
            });
            anim.start();
        }
    }

    @Override
    public boolean isLockExempt(int type) {
        return type == 2;
    }

    private void initAlbumList() {
        albumSelectView = (TextView) findViewTyped(R.id.album_select);
        shadowView = findViewById(R.id.black_shadow);
        albumListView = (ListView) findViewTyped(android.R.id.list);
        albumAdapter = new AlbumAdapter(this);
        albumListView.setAdapter(albumAdapter);

        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting an album labels the selector with its name, shows its images and
                // closes the list; if no album comes back, the list stays open.
                albumAdapter.setSelectedIndex(position);
                if (albumAdapter.getSelectedAlbum() != null) {
                    albumSelectView.setText(albumAdapter.getSelectedAlbum().albumName);
                    photoAdapter.setItems(albumAdapter.getSelectedAlbum().imageList);
                    hideAlbumList();
                }
            }
        });
    }

    private void initPreviewButton() {
        previewButton = (TextView) setViewVisible(R.id.preview, true);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview popup is loaded with the current selection in its order.
                final PhotoPickerPopup popup = new PhotoPickerPopup(getBaseActivity());
                PhotoDataSource dataSource = new PhotoDataSource();
                dataSource.loadImages(photoAdapter.getSelectedItems());
                popup.setPhotoList(dataSource);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The popup's map is keyed by position in the selected list;
                        // SparseBooleanArray.get returns false for missing keys, so any position
                        // not marked kept is removed.
                        SparseBooleanArray array = popup.getSelectedMap();
                        // walk backwards so removals keep the indices of the popup's states
                        for (int i = photoAdapter.getSelectedItems().size() - 1; i >= 0; i--) {
                            if (!array.get(i)) {
                                // The selected flag is cleared before removal so the grid no
                                // longer shows that photo as checked after notifyDataSetChanged.
                                photoAdapter.getSelectedItems().get(i).selected = false;
                                photoAdapter.getSelectedItems().remove(i);
                            }
                        }
                        photoAdapter.notifyDataSetChanged();
                        // Menu and preview text are rebuilt from the remaining selection size in
                        // the same format as the count listener.
                        findTextView(R.id.action_text_menu).setText("完成(" + photoAdapter.getSelectedItems().size() + "/" + maxCount + ")");
                        if (photoAdapter.getSelectedItems().size() > 0) {
                            previewButton.setText("预览(" + photoAdapter.getSelectedItems().size() + ")");
                            previewButton.setEnabled(true);
                        } else {
                            previewButton.setText("预览");
                            previewButton.setEnabled(false);
                        }
                    }
                });
                popup.showFirstPage();
            }
        });
    }

    private void hideAlbumList() {
        // The shadow's click handler is removed so a tap during the fade-out can't trigger another
        // hide.
        shadowView.setOnClickListener(null);
        AnimationHelper.showWithAnimation(shadowView, R.anim.fast_fade_out, new VisibilityListener(shadowView));
        AnimationHelper.showWithAnimation(albumListView, R.anim.translate_down_hide,
                new VisibilityListener(albumListView));
        // The preview button is hidden while the album list is open and restored when it closes.
        if (previewButton != null)
            previewButton.setVisibility(View.VISIBLE);
    }

    private void showAlbumList() {
        AnimationHelper.showWithAnimation(shadowView, R.anim.fast_fade_in);
        AnimationHelper.showWithAnimation(albumListView, R.anim.translate_up_show);
        albumAdapter.notifyDataSetChanged();
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlbumList();
            }
        });
        if (previewButton != null)
            previewButton.setVisibility(View.GONE);
    }


    public void loadAlbums() {
        // Shows the loading state until showAlbums switches the empty view to its empty state.
        ViewStateUtils.showLoadingState(gridView.getEmptyView());
        new LifecycleTask<Void, List<AlbumImages>>(getBaseActivity()) {
            @Override
            public List<AlbumImages> runInBackground(Void... params) {
                return ImageGallery.loadAlbums(getBaseActivity());
            }

            @Override
            public void onResult(List<AlbumImages> albumImages) {
                // The result is dropped if the activity is gone by the time loading ends.
                if (!isDestroyedOrFinishing()) {
                    showAlbums(albumImages);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    private void showAlbums(List<AlbumImages> albumImages) {
        // The empty state is set before the null check so the loading indicator ends even when no
        // albums are found.
        ViewStateUtils.showEmptyState(gridView.getEmptyView());
        if (albumImages == null || albumImages.size() == 0)
            return;

        albumAdapter.setItems(albumImages);

        // The list height is 60 dp per album, capped at three fifths of the screen height. With a
        // 1920 px screen and 60 dp at 180 px, 5 albums give 900 px, while 10 albums give 1800 px,
        // capped to 1152.
        int maxHeight = ScreenUtils.screenHeight * 3 / 5;
        int height = albumImages.size() * ScreenUtils.dpToPx(60.0F);
        albumListView.getLayoutParams().height = Math.min(height, maxHeight);
        albumListView.requestLayout();

        // The first album is selected by default and its images fill the grid.
        albumAdapter.setSelectedIndex(0);
        photoAdapter.setItems( albumImages.size() > 0 ? albumImages.get(0).imageList : null);
        // The album selector becomes clickable only once albums exist.
        albumSelectView.setOnClickListener(this);
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this Uri; when none can be created, a toast asks
        // the user to check storage.
        cameraUri = FileCache.getInstance(this).createCameraUri();
        if (cameraUri == null) {
            ToastUtil.showText("请检查SD卡");
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Checking resolveActivity avoids starting an intent that no installed app can handle.
            if (intent.resolveActivity(getPackageManager()) != null) {
                UserStore.setGuideDone(true);
                startActivityForResult(intent, requestCameraCode);
            } else {
                ToastUtil.showText("无法启动");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_select:
                // The selector is disabled for 400 ms so repeated taps can't start overlapping
                // show and hide animations.
                albumSelectView.setEnabled(false);
                if (albumListView.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                } else {
                    showAlbumList();
                }
                postDelayedIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        albumSelectView.setEnabled(true);
                    }
                }, 400);
                break;
            case R.id.action_text_menu:
                confirmSelection();
                break;
        }
    }

    public void confirmSelection() {
        dismissTopOverlay();
        if (multipleMode) {
            Intent data = new Intent();
            ArrayList<ImageInfo> list = photoAdapter.getSelectedItems();
            for (ImageInfo imageInfo : list) {
                // Images with both width and height at 0 have their info refreshed before they are
                // returned.
                if( imageInfo.width == 0 && imageInfo.height == 0) {
                    ImageGallery.refreshImageInfo(this,imageInfo);
                }
            }
            data.putExtra("images", list);
            setResult(RESULT_OK, data);
            setLockScreenEnabled(true);
            finish();
        } else {
            // Single mode returns only the first selected image, and only if one exists.
            if (photoAdapter.getSelectedItems().size() > 0) {
                String path = photoAdapter.getSelectedItems().get(0).path;
                cropOrReturn(path);
            }
        }
    }

    public void cropOrReturn(String path) {
        // In crop mode the path and cropType go to PicCropActivity, and its result is handled in
        // onActivityResult; otherwise the file Uri is returned at once.
        if( cropMode ) {
            Intent intent = new Intent(this, PicCropActivity.class);
            intent.putExtra("path",path);
            intent.putExtra("type",cropType);
            UserStore.setGuideDone(true);
            startActivityForResult(intent,requestCropCode);
        } else {
            Intent data = new Intent();
            data.setData(Uri.fromFile(new File(path)));
            setResult(RESULT_OK, data);
            setLockScreenEnabled(true);
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( !isDestroyedOrFinishing() ) {
            // The guide flag is set for every camera result, cancelled ones included.
            if( requestCode == requestCameraCode ) {
                UserStore.setGuideDone(true);
            }
            if (requestCode == requestCameraCode && cameraUri != null) {
                if (resultCode == RESULT_OK) {
                    // If the captured image can't be read, nothing is returned and the picker
                    // stays open.
                    ImageInfo item = ImageHelper.readImageInfo(this, cameraUri);
                    if (item != null) {
                        ArrayList<ImageInfo> list = new ArrayList<>();
                        list.add(item);
                        // Multi mode returns the captured photo as a one-item "images" list;
                        // single mode passes it through crop or returns it as a Uri.
                        if (multipleMode) {
                            Intent intent = new Intent();
                            intent.putExtra("images", list);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            cropOrReturn(list.get(0).path);
                        }
                    }
                } else if (openCameraOnStart) {
                    finish();
                }
            } else if ( requestCode == requestCropCode ){
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    // The cropped image's Uri is passed straight through to the caller.
                    intent.setData(data.getData());
                    setResult(RESULT_OK, intent);
                    setLockScreenEnabled(true);
                    finish();
                } else if (photoAdapter != null) {
                    // A cancelled crop clears the selection, so in single mode the next tap again
                    // reaches a count of one and confirms.
                    photoAdapter.clearSelection();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album list before it leaves the activity.
        if (albumListView.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The album adapter is released and nulled, and the photo adapter is released.
        albumAdapter.release();
        albumAdapter = null;
        photoAdapter.release();
    }
}
