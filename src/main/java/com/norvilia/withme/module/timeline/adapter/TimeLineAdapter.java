/*
 * Turns a flat list of Node items into a ListView of mixed rows. prepareItems groups the items
 * into TimeLineDay entries, and buildItems flattens those into the position-keyed listTypes map.
 * Each position gets a row type: 0-9 are photo nodes by photo count, 10-15 are time-block albums,
 * 16 is the empty placeholder, 17 is video, 18 is audio and 19 is a date header. createView picks
 * the row class from that type, computeTag fills the common content, and bindView hands content
 * rows to the subclass's bindItem. refreshNow redraws without rebuilding and raises
 * isDataChanging, which lets computeTag skip heavy binding until a posted runnable clears the
 * flag. The remove and update helpers edit both the day groups and the base item list.
 */
package com.norvilia.withme.module.timeline.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.Node;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.model.TimeLineDay;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.timeline.adapter.item.AlbumTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.AudioTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.NodeTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.VideoActiveItem;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.TimelineUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TimeLineAdapter extends BaseListAdapter {

    public static String TAG= TimeLineAdapter.class.getSimpleName();

    // 类型：0-9 节点(按图片数)，10-15 时间块相册，16 空，17 视频，18 音频，19 日期标题
    protected SparseArray<ListType> listTypes = new SparseArray<>(8);

    public TimeLineAdapter(Context context) {
        super(context);
    }


    /**
     * Routes the base removal through removeNode so the day groups are updated too. The cast means
     * only Node objects may be passed.
     */
    @Override
    public void removeItemSilently(Object obj) {
        removeNode((Node) obj);
    }

    /**
     * Read by computeTag to skip content binding while a refreshNow redraw is in progress.
     */
    private boolean isDataChanging = false;

    public void setDataChanging(boolean change){
        isDataChanging = change;
    }

    @Override
    public Object getItem(int i) {
        return getDateAt(i);
    }

    public long getLastTimestamp(){
        List<Node> items = getItems();
        // Gives -1 when there are no items or the list is null; otherwise the timestamp of the
        // last item in base order.
        return items!= null && !items.isEmpty() ? items.get(items.size()-1).getTimestamp() : -1;
    }

    CancellableHandler cancellableHandler =new CancellableHandler();

    private List<TimeLineDay> timeLineDays ;

    @Override
    public void prepareItems(List itmes) {
       // Only regroups into timeLineDays. listTypes is not rebuilt until the next
       // notifyDataSetChanged, so the two must be called in that order.
       timeLineDays = groupByDay(itmes);
    }

    protected List<TimeLineDay> groupByDay(List<Node> items) {
        return TimelineUtils.groupNodesByDay(getContext(), items);
    }

    public List<TimeLineDay> getTimeLineDays() {
        return timeLineDays;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds listTypes before the base notification so that getCount and the row lookups see
        // the new layout.
        buildItems();
        super.notifyDataSetChanged();
    }

    //只能定位到目前已加载的数据的位置
    //通过 -1 来判断这条记录是否在已有的数据中
    public int findPositionByNativeId(String native_id){
        // Returns the position key, not a map index. Nodes folded into a time-block row are stored
        // as a TimeLineDay and cannot be found here.
        if(StringUtil.isBlank(native_id))return -1;
        int size = listTypes.size();
        for(int i=0;i<size;i++){
            ListType item = listTypes.valueAt(i);
            if(item.data instanceof WMNode && native_id.equals(((WMNode)item.data).native_id)){
                return listTypes.keyAt(i);
            }
        }
        return -1;
    }

    public int findPositionByDate(String day){
        // Only time-block rows (10-15) hold a TimeLineDay; date-header rows hold a plain String,
        // so they never match here.
        if(StringUtil.isBlank(day))return -1;
        int size = listTypes.size();
        for(int i=0;i<size;i++){
            ListType item = listTypes.valueAt(i);
            if(item.data instanceof TimeLineDay && day.equals(((TimeLineDay)item.data).date)){
                return listTypes.keyAt(i);
            }
        }
        return -1;
    }

    public void removeNodeByNativeId(String native_id){
        if(getItems() == null || StringUtil.isBlank(native_id))return;
        // Removes only the first item with this native_id. Every item's getNative_id() must be
        // non-null for the equals call.
        for(Node node : (List<Node>) getItems()){
            if(node.getNative_id().equals(native_id)){
                removeNode(node);
                return;
            }
        }
    }

    public void removeNode(Node node){
        // Searches the day groups first. When a day loses its last node, the whole day is dropped
        // so buildItems emits no header or block for it.
        for(int i=0;timeLineDays!=null&&i<timeLineDays.size();i++){
            TimeLineDay timeLineDay = timeLineDays.get(i);
            for(int j=0;timeLineDay.contents!=null&&j<timeLineDay.contents.size();j++){
                WMNode timeNode = timeLineDay.contents.get(j);
                if(timeNode.native_id.equals(node.getNative_id())){
                    timeLineDay.contents.remove(j);
                    if(timeLineDay.contents.isEmpty()){
                        timeLineDays.remove(timeLineDay);
                    }
                    // Calls the base silent removal directly, not this class's override, which
                    // would re-enter removeNode.
                    super.removeItemSilently(node);
                    return;
                }
            }
        }
        // Reached only when no day group holds the node; falls back to the base removeItem.
        super.removeItem(node);
    }

    /**
     * 更新一条数据，不存在时插入到最前面
     */

    public void updateOrInsertNode(Node node){

        // Silently does nothing for a null list, a null node or a blank native_id.
        if(getItems() == null || node == null || StringUtil.isBlank(node.getNative_id()) ){
            return;
        }
        List<Node> items = getItems();
        // The first item with the same native_id is replaced in place; with no match, the node is
        // inserted at position 0.
        for(int i=0;i<items.size();i++){
            if(items.get(i).getNative_id().equals(node.getNative_id())){
                    updateItem(i,node);
                    return;
            }
        }
        addItem(0,node);
    }

    /**
     * 根据时间线天分组创建整个ListView的内容项,
     * 方便拿来显示使用！
     */
    protected void buildItems() {
        // Positions are assigned from 0 upward with no gaps, which getCount and getItemViewType
        // rely on.
        if (this.listTypes != null) {
            listTypes.clear();

            int index = 0;
            if (timeLineDays != null) {
                for (int i = 0; i < timeLineDays.size(); i++) {
                    final TimeLineDay timeLineDay = timeLineDays.get(i);

                    if (!timeLineDay.isEmpty()) {
                        // 添加date 显示
                        if(i == 0 || !timeLineDay.date.equals(timeLineDays.get(i - 1).date)) {
                            // A header is emitted for the first non-empty day. After that, one is
                            // emitted only when the date differs from the previous group's date,
                            // so adjacent groups with equal dates share one header.
                            listTypes.put(index, new ListType(19, timeLineDay.date));
                            index += 1;
                        }

                        switch (timeLineDay.type) {
                            case 0:
                                for (WMNode node : timeLineDay.contents) {
                                    switch (node.activeNode){
                                        case 0:
                                            // Plain nodes use their photo count as the row type,
                                            // capped at 9. With 12 photos the type is 9. An
                                            // activeNode value other than 0, 1 or 2 produces no
                                            // row at all.
                                            listTypes.put(index, new ListType(Math.min(node.getPhotoNum(), 9), node));
                                            index += 1;
                                            break;
                                        case 1:
                                            listTypes.put(index, new ListType(17, node));
                                            index += 1;
                                            break;
                                        case 2:
                                            listTypes.put(index, new ListType(18, node));
                                            index += 1;
                                            break;
                                    }
                                }

                                break;
                            case 1://时间块
                                // The album type grows with the node count and is capped at 15.
                                // With 1 node the type is 10, with 4 nodes it is 13, and with 7 or
                                // more it is 15.
                                listTypes.put(index, new ListType(Math.min(timeLineDay.contents.size() + 9, 15), timeLineDay));
                                index += 1;
                                break;
                        }
                    }
                }

            }

            // When nothing was emitted, the single row at position 0 becomes the empty
            // placeholder, type 16.
            if (index == 0) {
                listTypes.put(0, new ListType(16, null));
            }
        }
    }


    @Override
    public int getCount() {
        return listTypes == null ? 0 : listTypes.size();
    }

    /**
     * Node rows give the node's publishDate and time-block rows give the day's date. Header and
     * empty rows give null, as does any position with no row.
     */
    public String getDateAt(int position){
        ListType item = listTypes.get(position);
        return item == null ? null
                : (item.data instanceof WMNode) ? ((WMNode) item.data).publishDate
                : (item.data instanceof TimeLineDay) ? ((TimeLineDay) item.data).date
                : null;

    }

    /**
     * While isDataChanging is true, computeTag skips the costly binding for video, node and album
     * rows. The flag is reset from a runnable posted to cancellableHandler, not inline, and
     * release() cancels that runnable.
     */
    @Override
    public void refreshNow() {
        isDataChanging = true;
        // Calls the base notification directly, bypassing this class's notifyDataSetChanged, so
        // listTypes is reused unchanged.
        super.notifyDataSetChanged();

        cancellableHandler.post(new Runnable() {
            @Override
            public void run() {
                isDataChanging=false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A position with no row reports -1, which lies outside the 20 declared types.
        return listTypes.get(position)==null?-1:listTypes.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the type range 0-19 used in buildItems.
        return 20;
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        View node = null;
        int type = getItemViewType(position);
        Logger.log(TAG,"onViewCreate "+position+";type:"+type);
        switch (type){
            case 16:
                node = createEmptyView(position, node, parent);
                break;
            case 19:
                node = createTitleView(position, node, parent);
                break;
            default:
                // Any type outside the handled cases, including -1, yields a null view.
                if (type == 17) {
                    node = new VideoActiveItem(getContext());
                } else if (type == 18) {
                    node = new AudioTimeItem(getContext());
                } else if (type >= 0 && type <= 9) {
                    node = new NodeTimeItem(getContext());
                    ((NodeTimeItem)node).setImageStyle(type);
                } else if (type >= 10 && type <= 15) {
                    // Album style is type minus 9: type 10 gives style 1 and type 15 gives style
                    // 6.
                    node = new AlbumTimeItem(getContext());
                    ((AlbumTimeItem)node).setImageStyle(type - 10 + 1);
                }
                break;
        }
        return node;
    }

    @Override
    public boolean isViewUpToDate(int position, View itemView) {
        boolean isUpToDate=true;
        switch (getItemViewType(position)) {
            case 16:
                // The empty placeholder is always reported stale, so it is re-checked on every
                // pass.
                isUpToDate = false;
                break;
            case 19:
            default:
                // Headers fall through to the default branch and are compared by their date
                // String.
                isUpToDate = isSameItem(listTypes.get(position).data,itemView);
                break;
        }
        return isUpToDate;
    }

    @Override
    public String computeTag(int position, View itemView) {
        Logger.log(TAG,"onBindUIData "+position);
        String date=null;
        // Returns a tag describing the row's content: the date for header and album rows,
        // String.valueOf(node) for video, audio and node rows, and null for the empty row.
        int type = getItemViewType(position);
        switch (type) {
            case 16:
                break;
            case 19: {
                date = (String) listTypes.get(position).data;
                TextView timeTextView = (TextView) itemView.findViewById(R.id.node_date);
                timeTextView.setText(DateUtils.formatRelativeTime(date));
            }
            break;
            default: {
                if (type == 17) {
                    WMNode node = (WMNode) listTypes.get(position).data;
                    // During a refreshNow redraw, video rows return their tag without rebinding
                    // the date or thumbnail.
                    if (isDataChanging) {
                        date = String.valueOf(node);
                        break;
                    }
                    VideoActiveItem videoActive = (VideoActiveItem) itemView;
                    videoActive.setStoreDate(DateUtils.formatDate(node.getDate(), "yyyy年MM月dd日"));
                    if (node.photos != null && node.photos.size() > 0) {
                        videoActive.bindThumb(node.photos.get(0));
                    }
                    date = String.valueOf(node);
                } else if (type == 18) {
                    WMNode node = (WMNode) listTypes.get(position).data;
                    // Audio rows have no isDataChanging check and are rebound on every call.
                    AudioTimeItem audioActive = (AudioTimeItem) itemView;
                    if (node.photos != null && node.photos.size() > 0) {
                        audioActive.bindAudio(node.photos.get(0));
                    }
                    date = String.valueOf(node);
                } else if (type >= 0 && type <= 9) {
                    WMNode node = (WMNode) listTypes.get(position).data;
                    if (isDataChanging) {
                        date = String.valueOf(node);
                        break;
                    }
                    NodeTimeItem timeItem = (NodeTimeItem) itemView;
                    timeItem.setContentText(node.getParseContent());
                    timeItem.setPhotos(node.photos);
                    date = String.valueOf(node);
                } else if (type >= 10 && type <= 15) {
                    final TimeLineDay day = (TimeLineDay) listTypes.get(position).data;
                    final List<WMNode> nodes = day.contents;
                    if (isDataChanging) {
                        date = day.date;
                        break;
                    }
                    // The photos of every node in the block are collected off the UI thread
                    // through the activity-bound task, so getContext() must be a BaseActivity.
                    final AlbumTimeItem albumItem = (AlbumTimeItem) itemView;
                    //最多显示六个
                    final LifecycleTask<Void, List<WMPhoto>> task = new LifecycleTask<Void, List<WMPhoto>>((BaseActivity)getContext()){

                        @Override
                        public List<WMPhoto> runInBackground(Void... params) {
                            List<WMPhoto> contents = new ArrayList<>();
                            List<WMNode> photoNodes = nodes;
                            for(int i=0;photoNodes!=null&&i<photoNodes.size();i++){
                                if(photoNodes.get(i).photos!=null){
                                    contents.addAll(photoNodes.get(i).photos);
                                }
                            }
                            return contents;
                        }

                        @Override
                        public void onResult(List<WMPhoto> result) {
                            albumItem.setPhotos(result);
                            // The result list is cleared right after being handed over, so
                            // AlbumTimeItem must not keep a reference to it.
                            result.clear();
                        }
                    };
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    date = day.date;

                }
            }
            break;
        }
        return date;
    }

    @Override
    public void bindView(int position, View itemView) {
        int type = getItemViewType(position);
        // Header and empty rows need no subclass binding; every content type is passed to
        // bindItem.
        if (type == 17 || type == 18
                || (type >= 0 && type <= 9)
                || (type >= 10 && type <= 15)
                ) {
            ListType item =  listTypes.get(position);
            TimeLineAdapter.this.bindItem(itemView,item);
        }
    }

    protected abstract void bindItem(View itemView,final ListType item);


    /**
     * 用于时间线上显示的时间
     */
    public View createTitleView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item2_time_line_title, parent, false);
        }
        return view;
    }

    /**
     * 如果待展现内容为空时，地空界面UI
     */
    public View createEmptyView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_empty_me, parent, false);
        }
        return view;
    }

    @Override
    public void release() {
        super.release();
        // Cancelling the handler stops a pending isDataChanging reset from running after teardown.
        cancellableHandler.cancelAll();
        if (listTypes != null) {
            listTypes.clear();
        }
        if(timeLineDays!=null){
            timeLineDays.clear();
        }

    }
}
