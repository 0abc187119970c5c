/*
 * Adds checkbox-style multi-selection of timeline nodes on top of TimeLineAdapter. Whenever the
 * inherited list is regrouped, prepareItems carries the selection over by native_id. bindItem then
 * turns each photo-node row's avatar into a 20dp marker. Shared and draft nodes get a refusal
 * toast on click. Every other node toggles its membership in the selection. An optional ClickRule
 * is asked first, with the current count and a +1 or -1 change, and can veto the toggle.
 * clearSelection, getSelectedNodes and release let the host reset, read and tear down that state.
 */
package com.norvilia.withme.module.timeline.adapter;

import android.content.Context;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.model.TimeLineDay;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.timeline.adapter.item.NodeTimeItem;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectableTimeLineAdapter extends TimeLineAdapter {

    /**
     * Holds the selected nodes. prepareItems replaces this list object each time, so a reference
     * obtained earlier from getSelectedNodes stops reflecting later changes.
     */
    private ArrayList<WMNode> selectedNodes= new ArrayList<>();

    public SelectableTimeLineAdapter(Context context){
        super(context);
    }

    public void clearSelection(){
        selectedNodes.clear();
        refreshNow();
        // Reports an empty selection (count 0, change 0) to the rule; its boolean answer is
        // ignored here.
        if(selectionListener != null)selectionListener.matches(0,0);
    }

    @Override
    public void prepareItems(List list) {
        // Rebuilds the day groups first, because the selection is matched against the new
        // getTimeLineDays().
        super.prepareItems(list);
        //将已选过的筛选出来
        ArrayList<WMNode> newSelected = new ArrayList<>();
        // Matching by native_id keeps the selection valid across reloads. A node that is no longer
        // loaded drops out, and a kept node is replaced by its instance from the new grouping,
        // which is the instance later rows bind.
        HashSet<String> selectedSet = new HashSet<>();
        for(WMNode node : selectedNodes){
            selectedSet.add(node.native_id);
        }
        for(TimeLineDay day:getTimeLineDays()){
            if(day.contents!=null)for(WMNode node : day.contents){
                if(selectedSet.contains(node.native_id)){
                    newSelected.add(node);
                }
            }
        }
        selectedNodes=newSelected;
    }

    @Override
    protected void bindItem(View itemView, final ListType item) {

        int type = (int)item.type;

        // Covers every content row type: node rows 0-9, album rows 10-15, video 17 and audio 18.
        // Recycled views keep listeners and avatars from their previous binding, so all of them
        // are stripped here before any node-specific setup.
        if(type == 17||type==18||type>=10&&type<=15
                ||type>=0&&type<=9){
            /* 最外围的布局准备 */
            CircleTextImageView avatarIcon = (CircleTextImageView)itemView.findViewById(R.id.node_icon);
            View container=itemView.findViewById(R.id.content_container);
            avatarIcon.setOnClickListener(null);
            avatarIcon.setClickable(false);
            avatarIcon.setFocusable(false);
            avatarIcon.setImageDrawable(null);
            container.setOnLongClickListener(null);
            container.setLongClickable(false);
            container.setOnClickListener(null);
            container.setClickable(false);
            container.setFocusable(false);
            itemView.setOnClickListener(null);
        }

        if(type>=0&&type<=9){
            NodeTimeItem timeItem = (NodeTimeItem)itemView;
            final WMNode node = (WMNode) item.data;
            /*由分享的或草稿其它不需要的情况*/
            CircleTextImageView avatarImg = timeItem.getAvatarImg();
            // A shared node shows the sharer's avatar, or the default icon when shareUser is null.
            // Clicking it only shows a toast and never touches the selection.
            if(node.isFromShare()){
                if(node.shareUser!=null){
                    timeItem.setAvatar(node.shareUser.toUser());
                }else{
                    avatarImg.setImageResource(R.drawable.ic_default_icon);
                }

                avatarImg.getLayoutParams().height= ScreenUtils.dpToPx(20f);
                avatarImg.getLayoutParams().width= ScreenUtils.dpToPx(20f);
                avatarImg.requestLayout();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showText("不允许分享收录的信息");
                    }
                });
            }else if(node.type== 9){
                avatarImg.setImageResource(R.drawable.ic_status_draft);
                avatarImg.getLayoutParams().height= ScreenUtils.dpToPx(20f);
                avatarImg.getLayoutParams().width= ScreenUtils.dpToPx(20f);
                avatarImg.requestLayout();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showText("不允许分享草稿状态的信息");
                    }
                });
            }else{
                if(selectedNodes.contains(node)){
                    avatarImg.setImageResource(R.drawable.ic_selected);
                }else{
                    avatarImg.setImageResource(R.drawable.ic_selected_false);
                }
                avatarImg.getLayoutParams().height= ScreenUtils.dpToPx(20f);
                avatarImg.getLayoutParams().width= ScreenUtils.dpToPx(20f);
                avatarImg.requestLayout();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This unbraced if governs the whole if/else below it. The toggle happens
                        // only when no rule is set or the rule accepts it. Example: with 3 nodes
                        // selected and this one not among them, matches(3, 1) is asked; if it
                        // returns false, nothing changes.
                        if(selectionListener==null||selectionListener.matches(selectedNodes.size(),selectedNodes.contains(node) ? -1 : 1))
                        if(selectedNodes.contains(node)){
                            selectedNodes.remove(node);
                            refreshNow();
                        }else{
                            selectedNodes.add(node);
                            refreshNow();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect what the rows
     * show.
     */
    public ArrayList<WMNode> getSelectedNodes() {
        return selectedNodes;
    }

    private ClickRule selectionListener;

    public void setSelectionListener(ClickRule selectionListener){
        this.selectionListener = selectionListener;
    }

    @Override
    public void release(){
        // Clearing the selection and dropping the rule after the base teardown stops a retained
        // ClickRule from being called again.
        super.release();
        if(selectedNodes!=null){
            selectedNodes.clear();
        }
        selectionListener = null;
    }
}
