/*
 * Keeps static registries that fan upload callbacks from ItemFile and NodeFile objects out to
 * listeners registered per Context and tag, and feeds item status into ProgressGroup instances.
 * Binding an item or node installs dispatchers that look up, by the object's id, every registered
 * key with the matching mode prefix and call the listener stored under each key. Keys come from
 * registerKey and are indexed both by context hash, so release can drop everything a screen
 * registered, and by tag, so dispatch can find them. batchItems and batchNodes also aggregate
 * size-weighted progress and completion over a fixed list. The shared maps are static and
 * concurrent, and key registration and lookup synchronize on the class.
 */
package com.norvilia.withme.module.upload.progress;

import android.content.Context;

import com.norvilia.withme.module.upload.file.ItemBatch;
import com.norvilia.withme.module.upload.file.ItemFile;
import com.norvilia.withme.module.upload.file.NodeBatch;
import com.norvilia.withme.module.upload.file.NodeFile;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Des: 上传进度管理器
 */
public class ProgressManager {

    /**
     * Listener maps keyed by the composite strings built in registerKey; the dispatchers installed
     * by bindItem and bindNode read from them.
     */
    private static Map<String,ItemFile.ItemStatusListener> itemStateListeners = new ConcurrentHashMap<>();
    private static Map<String,ItemFile.ItemProgressListener> itemProgressListeners = new ConcurrentHashMap<>();

    private static Map<String,NodeFile.NodeCountListener> nodeChildListeners = new ConcurrentHashMap<>();
    private static Map<String,NodeFile.NodeProgressListener> nodeProgressListeners = new ConcurrentHashMap<>();
    private static Map<String,NodeFile.NodeStateListener> nodeStateListeners = new ConcurrentHashMap<>();

    /**
     * Every registered key grouped by the hash of the Context that registered it, used by release.
     */
    private static Map<Integer,Set<String>> contextKeys = new ConcurrentHashMap<>();
    /**
     * Every registered key grouped by its tag; dispatch looks up the bound item's or node's id
     * here, so a listener fires only when it was registered with that id as its tag.
     */
    private static Map<String,Set<String>> keysByTag = new ConcurrentHashMap<>();

    /**
     * Items bound by bindItem, kept so clearAll can detach and cancel them.
     */
    private static CopyOnWriteArraySet<ItemFile> registeredItems = new CopyOnWriteArraySet<>();

    /**
     * Group key to a map of ProgressItem by native id, filled by ProgressGroup.attachItems; status
     * events mark matching entries done.
     */
    private static Map<Integer,Map<String,ProgressItem>> groupListeners = new ConcurrentHashMap<>();


    /**
     *
     * 监听一个目录
     *
     */
    public static void bindNode(final NodeFile node){
        // Replaces the node's count, progress and state listeners with dispatchers, then binds
        // each of its items; a null node is ignored.
        if(node != null) {
            node.setCountListener(new NodeFile.NodeCountListener() {
                @Override
                public void onCount(int upload, int append, int totalSize) {
                    // Keys are looked up at call time, so listeners registered or released after
                    // binding are honoured without binding again.
                    Set<String> keys = keysWithPrefix(node.getNodeId(),"node_c");
                    for(String key : keys){
                        NodeFile.NodeCountListener listener = nodeChildListeners.get(key);
                        if(listener != null){
                            listener.onCount(upload,append,totalSize);
                        }
                    }
                }
            });
            node.setProgressListener(new NodeFile.NodeProgressListener() {
                @Override
                public void onProgress(double progress) {
                    Set<String> keys = keysWithPrefix(node.getNodeId(),"node_p");
                    for(String key : keys){
                        NodeFile.NodeProgressListener listener = nodeProgressListeners.get(key);
                        if(listener != null){
                            listener.onProgress(progress);
                        }
                    }
                }
            });
            node.setStateListener(new NodeFile.NodeStateListener() {
                @Override
                public void onNotFound() {
                    // All four state callbacks share the node_up prefix, which is the one
                    // putNodeStateListener registers under.
                    Set<String> keys = keysWithPrefix(node.getNodeId(),"node_up");
                    for(String key : keys){
                        NodeFile.NodeStateListener listener = nodeStateListeners.get(key);
                        if(listener != null){
                            listener.onNotFound();
                        }
                    }
                }

                @Override
                public void onProgressTick() {
                    Set<String> keys = keysWithPrefix(node.getNodeId(),"node_up");
                    for(String key : keys){
                        NodeFile.NodeStateListener listener = nodeStateListeners.get(key);
                        if(listener != null){
                            listener.onProgressTick();
                        }
                    }
                }

                @Override
                public void onStart() {
                    Set<String> keys = keysWithPrefix(node.getNodeId(),"node_up");
                    for(String key : keys){
                        NodeFile.NodeStateListener listener = nodeStateListeners.get(key);
                        if(listener != null){
                            listener.onStart();
                        }
                    }
                }

                @Override
                public void onFinish(boolean success) {
                    Set<String> keys = keysWithPrefix(node.getNodeId(),"node_up");
                    for(String key : keys){
                        NodeFile.NodeStateListener listener = nodeStateListeners.get(key);
                        if(listener != null){
                            listener.onFinish(success);
                        }
                    }
                }
            });
            addItems(node.getItems());
        }
    }
    //监听一个文件
    private static void bindItem(final ItemFile item){
        if(item != null){
            // Recorded so clearAll can later undo this binding; adding an item already present
            // leaves the set unchanged.
            registeredItems.add(item);
            item.setProgressListener(new ItemFile.ItemProgressListener() {
                @Override
                public void onProgress(double progress,long currentSize) {
                    Set<String> keys = keysWithPrefix(item.getNativeId(),"item_p");
                    for(String key : keys){
                        ItemFile.ItemProgressListener listener = itemProgressListeners.get(key);
                        if(listener != null){
                            listener.onProgress(progress,currentSize);
                        }
                    }
                }
            });
            item.setStatusListener(new ItemFile.ItemStatusListener() {
                @Override
                public void onStatus(int status) {
                    Set<String> keys = keysWithPrefix(item.getNativeId(),"item_s");
                    for(String key : keys){
                        ItemFile.ItemStatusListener listener = itemStateListeners.get(key);
                        if(listener != null){
                            listener.onStatus(status);
                        }
                    }
                    // 同步更新各分组中对应条目的完成状态
                    if(!groupListeners.isEmpty()){
                        // Every group containing this native id is updated, so one status event
                        // can advance several ProgressGroup instances.
                        for(Map.Entry<Integer,Map<String,ProgressItem>> entry : groupListeners.entrySet()){
                            Map<String,ProgressItem> group = entry.getValue();
                            if(group != null){
                                ProgressItem progressItem = group.get(item.getNativeId());
                                if(progressItem != null){
                                    // Status 1 counts as done and any other value clears the flag;
                                    // setDone then makes the owning group recompute and report its
                                    // progress.
                                    progressItem.setDone(status == 1);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    // 监听文件
    public static void addItem(ItemFile item) {
        if(item != null){
            bindItem(item);
        }
    }

    public static void addItems(List<ItemFile> items){
        if(items != null){
            for(ItemFile file : items){
                addItem(file);
            }
        }
    }

    public static void addNodes(List<NodeFile> nodes){
        if(nodes != null){
            for(NodeFile file : nodes){
                bindNode(file);
            }
        }
    }

    public static void putNodeStateListener(Context context,String tag,NodeFile.NodeStateListener listener) {
        // The context hash and tag form the key, so a second put for the same context and tag
        // replaces the earlier listener; the tag must be the node id for dispatch to reach it.
        nodeStateListeners.put(registerKey(context,tag,"node_up"),listener);
    }

    public static void removeNodeStateListener(Context context,String tag) {
        // Builds the same key through registerKey, which leaves it indexed in contextKeys and
        // keysByTag until release; only the listener entry is dropped.
        nodeStateListeners.remove(registerKey(context,tag,"node_up"));
    }

    public static void putGroupListener(int contextHash,String uploadNative,ProgressItem item){
        // Blank ids are skipped, since status events look entries up by the item's native id.
        if(StringUtil.isBlank(uploadNative)){
            return;
        }
        // Creates the inner map on first use for this group key; a later put with the same id
        // replaces the previous ProgressItem.
        Map<String,ProgressItem> group = groupListeners.get(contextHash);
        if(group == null){
            group = new ConcurrentHashMap<>();
            groupListeners.put(contextHash,group);
        }
        group.put(uploadNative,item);
    }

    public static void removeGroupListener(int contextHash){
        // Drops the whole group map, so none of its items receive status updates afterwards.
        groupListeners.remove(contextHash);
    }

    // 批量监听文件上传进度
    public static void batchItems(final List<ItemFile> items,final ItemBatchListener listener) {
        // A null or empty list completes at once as successful with a new empty list, without
        // binding anything or creating a batch.
        if(items == null || items.size() == 0){
            listener.onComplete(true, new ArrayList<ItemFile>());
            return;
        }
        // 添加文件进度监听
        addItems(items);
        // The anonymous batch recomputes from the captured list on each callback instead of
        // keeping running totals.
        final ItemBatch batch = new ItemBatch(){

            @Override
            public void onProgress() {
                if(listener != null) {
                    double totalSize = 0;
                    double progressSize = 0;
                    for(ItemFile file : items){
                        // Progress is weighted by size: items of size 100 at 0.5 and size 300 at
                        // 1.0 give (50 + 300) * 100 / 400 = 87.5.
                        progressSize += file.getProgress() * file.getSize();
                        totalSize += file.getSize();
                    }
                    // A list whose sizes sum to zero reports 100 instead of dividing by zero.
                    listener.onProgress(totalSize == 0?100:progressSize*100 / totalSize );
                }
            }

            @Override
            public void onComplete(String key) {
                if(listener != null){
                    int count = items.size();
                    int successCount = 0;
                    int errorCount = 0;
                    for(ItemFile file : items){
                        // Result 1 counts as success and -1 as error; any other value counts as
                        // neither.
                        successCount += (file.getResult() == 1)?1:0;
                        errorCount += (file.getResult() == -1?1:0);
                    }
                    // Completion is reported only once every item is 1 or -1; with results 1, 1,
                    // -1 the sum is 3 of 3 and onComplete gets false, while any item still at 0
                    // suppresses the call.
                    if(successCount + errorCount == count) {
                        listener.onComplete(successCount == count, items);
                    }
                }
            }
        };

        batch.setItems(items);
    }

    // 批量监听目录上传进度
    public static void batchNodes(final List<NodeFile> items,final NodeBatchListener listener) {
        // Same early completion as batchItems for a null or empty list.
        if(items == null || items.size() == 0){
            listener.onComplete(true, new ArrayList<NodeFile>());
            return;
        }
        // 添加文件进度监听
        addNodes(items);
        final NodeBatch batch = new NodeBatch(){

            @Override
            public void onProgress() {
                if(listener != null) {
                    double totalSize = 0;
                    double progressSize = 0;
                    for(NodeFile item : items){
                        // Weighted by each node's total size, as in batchItems.
                        progressSize += item.getProgress() * item.getTotalSize();
                        totalSize += item.getTotalSize();
                    }
                    listener.onProgress(totalSize == 0?100:progressSize*100 / totalSize );
                }
            }

            @Override
            public void onComplete(String key) {
                if(listener != null){
                    int count = items.size();
                    int successCount = 0;
                    int errorCount = 0;
                    for(NodeFile file : items){
                        successCount += (file.getState() == 1)?1:0;
                        errorCount += (file.getState() == -1?1:0);
                    }
                    // Same rule as batchItems, using node state 1 for success and -1 for error.
                    if(successCount + errorCount == count) {
                        listener.onComplete(successCount == count, items);
                    }
                }
            }
        };
        batch.setNodes(items);
    }

    // 生成形如 "mode=contextHash=tag" 的键,并按 context 与 tag 分别登记
    private synchronized static String registerKey(Context context,String tag,String mode){
        // Groups keys by context.hashCode(), so release must be passed that same hash; a null
        // context throws here.
        Set<String> keys = contextKeys.get(context.hashCode());
        if(keys == null){
            keys = new CopyOnWriteArraySet<>();
            contextKeys.put(context.hashCode(),keys);
        }
        Set<String> nativeKeys = keysByTag.get(tag);
        if(nativeKeys == null){
            nativeKeys = new CopyOnWriteArraySet<>();
            keysByTag.put(tag,nativeKeys);
        }
        // Mode node_up, hash 12345 and tag n1 give node_up=12345=n1; the mode prefix lets release
        // and keysWithPrefix sort keys by kind.
        String key = mode + "=" + context.hashCode() + "=" + tag;
        nativeKeys.add(key);
        keys.add(key);
        return key;
    }

    private synchronized static Set<String> keysWithPrefix(String tag,String prefix){
        // Returns a new HashSet so callers iterate a snapshot; an unknown tag gives an empty set.
        Set<String> keys = keysByTag.get(tag);
        Set<String> result = new HashSet<>();
        if(keys != null && keys.size() > 0) {
            for (String key : keys) {
                if (key.startsWith(prefix)) {
                    result.add(key);
                }
            }
        }
        return result;
    }

    // 释放进度管理器的回调
    public static void release(int key){
        // The key is a context hash as built by registerKey, and the same value is used as a group
        // key below.
        Set<String> keys = contextKeys.get(key);
        if(keys !=null && keys.size() > 0){
            for(String k : keys){
                if(k.startsWith("item_p")){
                    itemProgressListeners.remove(k);
                }else if(k.startsWith("item_s")){
                    itemStateListeners.remove(k);
                }else if(k.startsWith("node_p")){
                    nodeProgressListeners.remove(k);
                }else if(k.startsWith("node_c")){
                    nodeChildListeners.remove(k);
                }else if(k.startsWith("node_up")){
                    nodeStateListeners.remove(k);
                }
                // Each key leaves its listener map by prefix and its tag's set, where the tag is
                // the last =-separated part, such as n1 in node_up=12345=n1.
                String[] parts = k.split("=");
                if(parts.length > 2){
                    String tag = parts[parts.length-1];
                    Set<String> set = keysByTag.get(tag);
                    if(set != null){
                        set.remove(k);
                    }
                }
            }
            // Runs only when the context had keys; the group removal below runs either way.
            contextKeys.remove(key);
        }
        removeGroupListener(key);
    }

    // 清除注册的上传监听
    public static void clearAll() {
        // Unhooks every item bound since the last clear and cancels it; the listener maps, key
        // indexes and groups are left as they are.
        for(ItemFile item : registeredItems){
            item.setProgressListener(null);
            item.setStatusListener(null);
            item.setBatch(null);
            item.cancel();
        }
        registeredItems.clear();
    }

    /**
     * Receives size-weighted percentage updates and completion with whether all items succeeded.
     */
    public interface ItemBatchListener{

        void onProgress(double progress);
        void onComplete(boolean success, List<ItemFile> items);

    }

    public interface NodeBatchListener{

        void onProgress(double progress);
        void onComplete(boolean success, List<NodeFile> items);

    }
}
