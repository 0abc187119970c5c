/*
 * Shows each album as a row with a cover thumbnail, name, image count and a dot that is visible
 * when any image in the album is selected. needsAsyncPrepare stores the incoming list. computeTag
 * fills a row from it and returns the album's string form as the row's tag, which isViewUpToDate
 * checks through isTagMatching. bindView disables only the row at selectedIndex, and
 * setSelectedIndex moves that row and redraws the list.
 */
package com.norvilia.withme.module.publish.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.AlbumImages;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;

import java.util.List;

/**
 * Lists albums; the row at selectedIndex is shown disabled and its album is returned by
 * getSelectedAlbum.
 */
public class AlbumAdapter extends BaseListAdapter<AlbumImages> {

    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first album counts as selected until setSelectedIndex is called.
     */
    private int selectedIndex = 0;
    private List<AlbumImages> albums;

    @Override
    public int getCount() {
        // Before any list has arrived the adapter reports no rows.
        return albums == null ? 0 : albums.size();
    }

    public AlbumAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public AlbumImages getSelectedAlbum() {
        // Returns null when the index is past the end, for example index 3 with three albums, or
        // before any list is set, since the count is then 0.
        return selectedIndex < getCount() ? albums.get(selectedIndex) : null;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redrawing makes bindView run again, so the disabled state moves to the new row.
        notifyDataSetChanged();
    }

    @Override
    public boolean needsAsyncPrepare(List<AlbumImages> albumImages) {
        // Keeps the caller's list object rather than copying it.
        this.albums = albumImages;
        return true;
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_album_item_view, parent, false);
        AlbumViewHolder viewHolder = new AlbumViewHolder();
        viewHolder.icon = (WMImageView) view.findViewById(R.id.album_icon);
        viewHolder.name = (TextView) view.findViewById(R.id.album_name);
        viewHolder.count = (TextView) view.findViewById(R.id.album_count);
        viewHolder.dot = (ImageView) view.findViewById(R.id.album_dot);
        // computeTag reads this holder back from the tag instead of looking the child views up
        // again.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public boolean isViewUpToDate(int position, View view) {
        return isTagMatching(albums.get(position), view);
    }

    @Override
    public String computeTag(int position, View view) {
        AlbumViewHolder viewHolder = (AlbumViewHolder) view.getTag();
        List<ImageInfo> images = albums.get(position).imageList;
        if (images != null && images.size() > 0) {
            // The cover is the album's first image, loaded at the small size.
            ImageLoadManager.getInstance().display(viewHolder.icon, ImageSize.SIZE_S, images.get(0).path);
            viewHolder.count.setText("(" + images.size() + ")");
        }
        viewHolder.name.setText(albums.get(position).albumName);
        // the dot marks albums that contain at least one selected image
        boolean isSelected = false;
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).selected) {
                    isSelected = true;
                    break;
                }
            }
        }
        if(isSelected){
            viewHolder.dot.setVisibility(View.VISIBLE);
        }else {
            viewHolder.dot.setVisibility(View.GONE);
        }
        // The album's string form is the tag that marks this row as already filled for that album.
        return String.valueOf(albums.get(position));
    }

    @Override
    public void bindView(int position, View view) {
        // Setting the flag on every row, not just the selected one, re-enables recycled rows that
        // were disabled for an earlier position.
        view.setEnabled(selectedIndex != position);
    }

    static class AlbumViewHolder {
        WMImageView icon;
        TextView name;
        TextView count;
        ImageView dot;
    }
}
