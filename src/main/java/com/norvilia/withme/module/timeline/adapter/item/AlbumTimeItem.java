package com.norvilia.withme.module.timeline.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.Media;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;

public class AlbumTimeItem extends TimeItem {
    private ProgressBar progressBar;
    private TextView statusText;

    public AlbumTimeItem(Context context) {
        this(context, null);
    }

    public AlbumTimeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View contentView = LayoutInflater.from(context).inflate(R.layout.item2_time_line_album_title, this, false);
        addContentView(contentView);

        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        statusText = (TextView) contentView.findViewById(R.id.node_status);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress == 0 || progress == progressBar.getMax()) {
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
        }
    }

    public void setStatusText(String text) {
        statusText.setText(text);
    }

    @Override
    public void bindPhoto(View convertView, int model, WMPhoto wmPhoto, int position) {
        switch (model) {
            case 5:
                WMImageView imgView = (WMImageView) convertView.findViewById(R.id.photo);
                TextView countText = (TextView) convertView.findViewById(R.id.text);

                ImageOptions imageOptions = ImageOptions.getDefaultOption();
                imageOptions.ofPath(wmPhoto.sourceAddr);
                imageOptions.ofUrl(wmPhoto.photoAddr);
                imageOptions.ofImageSize(ImageSize.SIZE_S);
                imageOptions.ofResetView(true);
                imageOptions.ofEmptyColor(ResourceUtils.getColor(R.color.img_background));

                if (imageOptions.isEmpty()) { //尝试从本地获取imgPath
                    imageOptions.ofNativePhotoId(wmPhoto.native_photo_id);
                    wmPhoto.sourceAddr = imageOptions.getPath();
                    wmPhoto.photoAddr = imageOptions.getUrl();
                }
                imageOptions.ofBlur(16);
                imageOptions.ofDisplayImage(true);

                countText.setText(String.valueOf(position));
                countText.setVisibility(View.VISIBLE);
                imgView.setDrawIcon(wmPhoto.type == Media.TYPE_VIDEO);
                ImageLoadManager.getInstance().display(imgView, imageOptions);
                break;
            default:
                super.bindPhoto(convertView, model, wmPhoto, position);
                break;
        }
    }


}
