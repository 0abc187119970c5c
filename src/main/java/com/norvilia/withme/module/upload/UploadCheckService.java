/*
 * Android service that, each time it is started, pushes pending local data to the server and then
 * pulls incremental updates. runAllChecks uploads inactive nodes, registers unsynced tags with
 * TAG_APPEND, binds node tags, hides pending house invites and confirms pending houses. It then
 * starts the update check. The update loop goes INDEX, then INCREMENT_UPDATE, then
 * IncrementHandler, and each new last date is posted back through the handler for another round
 * until the date stops changing. incrementRunning and incrementCount are shared across these
 * callbacks, and StateNotifier finally learns whether any round was applied. While it lives, the
 * service is published on UploadController.checkService, and LocalBinder hands out the same
 * instance to callers that bind to it.
 */
package com.norvilia.withme.module.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeTag;
import com.norvilia.dblib.android.TagMap;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodeTagDbHelper;
import com.norvilia.withme.db.TagMapDbHelper;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.upload.progress.ProgressManager;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.utils.JsonArrayWrapper;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.PostJsonBuilder;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UploadCheckService extends Service {
	/**
	 * Static and synchronized, so every instance and thread shares the set of TAG_APPEND parameter
	 * strings still in flight. An entry is added before its request and removed in onFinish.
	 */
	private static Set<String> pendingTags = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Keeps a second update loop from starting. It is set when a loop begins and cleared only when
	 * a loop ends: on error, with no token, or on a final date.
	 */
	private boolean incrementRunning = false;
	/**
	 * Number of increment rounds that produced a new last date. Every end of a loop reports
	 * whether it is above 0.
	 */
	private int incrementCount = 0;

	private LocalBinder localBinder = new LocalBinder();
	/**
	 * Message 1 carries a last date and starts the next increment request, so each round is posted
	 * as a new message.
	 */
	private CancellableHandler handler = new CancellableHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					requestIncrement((String)msg.obj);
					break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (getApplicationContext() != null) {
			// This reference is cleared again in onDestroy.
			UploadController.checkService = this;
			UploadController.setManualOverride(false);

			runAllChecks();
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it, so the
		// checks run only on an explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		UploadController.checkService = null;
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		public UploadCheckService getService() {
			return UploadCheckService.this;
		}
	}

	/**
	 * Tags go first so their ids can exist before node tags are bound. Each TAG_APPEND success
	 * also runs uploadNodeTags again.
	 */
	public void syncTagBindings() {
		uploadTags();
		uploadNodeTags();
	}

	public void syncNodes() {
		uploadNodes();
	}

	private void confirmHouses(){
		// Only houses whose friend is in the local contacts are confirmed, and the contact's
		// remark is sent with the request. Success sets confirm_status to 1 and saves the house.
		List<House> houses = HouseCache.getInstance(this).listPending();
		if(houses != null && houses.size() > 0){
			ContactsDbHelper contactsDbHelper = ContactsDbHelper.getInstance(this);
			for(House house : houses){
				Contacts contacts = contactsDbHelper.findLocalByFriendUid(house.getFriend_uid());
				if(contacts != null){
					confirmHouse(house, contacts);
				}
			}
		}
	}

	private void confirmHouse(final House house, Contacts contacts){
		if(house != null){
			Params params = new Params();
			params.put("uid", UserStore.getUserId());
			params.put("house_id", house.getHouse_id());
			params.put("friend_uid", house.getFriend_uid());
			params.put("friend_remark", contacts.getRemark());

			HTTP_REQUEST.HOUSE_REQUEST_CONFIRM.execute(params, new ToastResponseCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					house.setConfirm_status(1);
					HouseCache.getInstance(getApplicationContext()).save(house);
				}

				@Override
				public void onFinish() {

				}
			});
		}
	}

	private void runAllChecks() {
		uploadNodes();
		uploadTags();
		uploadNodeTags();

		checkHouses();
		confirmHouses();

		// 执行更新检查
		if (!incrementRunning) {
			incrementCount = 0;
			checkForUpdate();
		}
	}

	private void checkHouses(){
		Logger.debug("UploadCheckService", "checkHouse:");
		// Each pending invite whose friend resolves to a User is hidden through HOUSE_HIDE. On
		// success its status is set to 10 and saved.
		List<House> houses = HouseCache.getInstance(getApplicationContext()).listPendingInvites();
		if (houses != null && houses.size() > 0) {
			for(House house : houses){
				hideHouse(house);
			}
		}
	}

	/**
	 * 隐藏房子
	 */
	private void hideHouse(final House house){
		if(house != null){
			ContactsDbHelper contactsDbHelper = ContactsDbHelper.getInstance(this);

			User friend = contactsDbHelper.toUser(house.getFriend_uid());
			if(friend != null){
				Params params = new Params();
				params.put("uid", UserStore.getUserId());
				params.put("house_id", house.getHouse_id());
				params.put("friend_uid", friend.getUid());
				HTTP_REQUEST.HOUSE_HIDE.execute(params, new EmptyHttpCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						house.setStatus(10);
						HouseCache.getInstance(getApplicationContext()).save(house);
					}
				});
			}
		}
	}

	/**
	 * The three upload methods are synchronized on this service, so only one of them runs a pass
	 * at a time.
	 */
	private synchronized void uploadNodes() {
		/* Node */
		NodeCache nodeCache = NodeCache.getInstance(getApplicationContext());
		List<Node> checkNodes = nodeCache.listInactive();

		if (checkNodes == null || checkNodes.size() == 0) {
			return;
		} else {
			Logger.debug("UploadCheckService", "checkNode not upload size =" + checkNodes.size());
		}

		// Progress is cleared only when there is at least one inactive node to restart.
		ProgressManager.clearAll();

		for (Node node : checkNodes) {
			UploadController.startUploadWithLog(getApplicationContext(), node.getNative_id(), 0, "UploadCheckService");
		}
	}

	private synchronized void uploadTags() {
		Logger.debug("UploadCheckService", "checkTag");
		TagMapDbHelper tagMapHelper = TagMapDbHelper.getInstance(getApplicationContext());
		List<TagMap> tagMaps = tagMapHelper.listUnsynced(UserStore.getUserId());
		if (tagMaps == null || tagMaps.size() == 0) {
			return;
		}

		for (final TagMap tagMap : tagMaps) {
			final Params params = new Params();
			// Only the tag name is sent. Its URL string is the dedupe key, so two unsynced maps
			// with the same name in one pass produce one request.
			params.put("tag_name", tagMap.getTag_name());

			String paramsString = params.toUrlString();
			if (pendingTags.contains(paramsString)) {
				continue;
			} else {
				pendingTags.add(paramsString);
			}

			HTTP_REQUEST.TAG_APPEND.execute(params, new EmptyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					// The response can arrive after the service has gone, and then nothing is
					// saved.
					if(getApplicationContext() == null){
						return;
					}

					JsonObjectWrapper wrapper = new JsonObjectWrapper(response);
					JsonArrayWrapper tags = wrapper.getData().getArray("tags");
					// Every returned entry whose tagName matches this map's name writes its tagId
					// into the map and saves it.
					for (int i = 0; i < tags.size(); i++) {
						if (tags.getItem(i).getString("tagName").equals(tagMap.getTag_name())) {
							String tagId = tags.getItem(i).getString("tagId");
							tagMap.setTag_id(tagId);
							TagMapDbHelper.getInstance(getApplicationContext()).saveTagMap(tagMap);
						}
					}
					// The node tags waiting for this tag's id can be bound now.
					uploadNodeTags();
				}

				@Override
				public void onFinish() {
					// The key is rebuilt from the same params and removed after success or
					// failure, so a later pass can retry the tag.
					pendingTags.remove(params.toUrlString());
				}
			});
		}
	}

	private synchronized void uploadNodeTags() {
		Logger.debug("UploadCheckService", "checkNodeTag");
		NodeTagDbHelper nodeTagHelper = NodeTagDbHelper.getInstance(getApplicationContext());
		List<NodeTag> nodeTags = nodeTagHelper.listPendingByUid(UserStore.getUserId());
		if (nodeTags == null || nodeTags.size() == 0) {
			return;
		}

		// Nodes are deduplicated by node_id, and nodes with a blank node_id are skipped.
		Set<String> nodeIds = new HashSet<>();
		Set<Node> nodes = new HashSet<>();
		for (NodeTag tag : nodeTags) {
			Node node = NodeCache.getInstance(getApplicationContext()).findByNativeId(tag.getNative_node_id());
			if (node != null && !StringUtil.isBlank(node.getNode_id()) && !nodeIds.contains(node.getNode_id())) {
				nodeIds.add(node.getNode_id());
				nodes.add(node);
			}
		}
		nodeIds.clear();

		Logger.debug("UploadCheckService", "nodeSet.size()=" + nodes.size());

		if (nodes.size() == 0) {
			return;
		}

		for (final Node node : nodes) {
			// All active tags of the node are sent together, not just the pending ones that
			// selected it.
			final List<NodeTag> boundTags = NodeTagDbHelper.getInstance(getApplicationContext()).listActiveByNode(node.getNative_id());
			List<String> tagIds = new ArrayList<>();
			boolean waiting = false;
			for (NodeTag tag : boundTags) {
				TagMap tagMap = TagMapDbHelper.getInstance(getApplicationContext()).findByNativeTagId(tag.getNative_tag_id());
				// A tag with no TagMap is left out. A TagMap without a server id marks the node as
				// waiting.
				if (tagMap != null && !StringUtil.isBlank(tagMap.getTag_id())) {
					tagIds.add(tagMap.getTag_id());
				} else if (tagMap != null) {
					waiting = true;
				}
			}
			// A tag still waiting for TAG_APPEND's id would be left out of the binding and never
			// sent; the node is bound once all its ids are known.
			if (waiting) {
				continue;
			}
			// At most the first 10 ids in list order are sent. With 12 tags, ids 11 and 12 are
			// dropped.
			if (tagIds.size() > 10) {
				tagIds = tagIds.subList(0, 10);
			}

			Params params = new Params();
			params.put("json", PostJsonBuilder.buildTagsJson(tagIds));
			params.put("node_id", node.getNode_id());
			HTTP_REQUEST.NODE_TAG_BIND.execute(params, new EmptyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					// On success each tag listed for the node gets a random node_tag_id and is
					// saved.
					for (NodeTag tag : boundTags) {
						tag.setNode_tag_id(UuidGenerator.randomUuid());
						NodeTagDbHelper.getInstance(getApplicationContext()).saveTag(tag);
					}
				}
			});
		}

	}

	private void sendIncrementMessage(String lastDate){
		Message msg = Message.obtain();
		msg.obj = lastDate;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Needs a user token. last_date is sent only when it is not blank.
	 */
	private void requestIncrement(final String lastDate){
		Logger.debug("UploadCheckService", "incrementRequest "+ lastDate);
		if(!StringUtil.isBlank(UserStore.getUserToken())){
			Params params = new Params();
			if(!StringUtil.isBlank(lastDate)){
				params.put("last_date", lastDate);
			}
			Logger.debug("IncrementHandler", "upload incrementRequest: lastDate=" + lastDate);
			incrementRunning = true;
			HTTP_REQUEST.INCREMENT_UPDATE.execute(params, new EmptyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					if(getApplicationContext() != null){
						fetchLastDate(response.toString());
					}
				}

				@Override
				public void onError(int errorCode, String errorMesg) {
					incrementRunning = false;
					// Reports true only if some round already succeeded and the error code is not
					// 0. For example, a count of 2 with code 500 gives true, and a count of 0
					// gives false.
					StateNotifier.getInstance().notifyListeners(incrementCount>0 && errorCode != 0);
				}
			});
		} else {
			// Without a token the loop ends here, so it is not left marked as running.
			incrementRunning = false;
			StateNotifier.getInstance().notifyListeners(incrementCount > 0);
		}
	}

	/**
	 * runIncrement runs on the io scheduler, and the last date it returns is handled on the main
	 * thread. The callback emits one value and completes.
	 */
	private void fetchLastDate(final String origin){
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> subscriber) {
				IncrementHandler incrementHandler = new IncrementHandler(getApplicationContext());
				incrementHandler.runIncrement(origin, new IncrementHandler.StringCallback() {
					@Override
					public void onResult(String data) {
						subscriber.onNext(data);
						subscriber.onCompleted();
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String lastDate) {
						// The loop stops on "-1", a blank date, or a date equal to the stored one,
						// and every date except a blank one marks the initial update finished. For
						// example, with "A" stored, "B" is saved and the count becomes 1. If "B"
						// then comes back, the loop ends and reports true.
						if("-1".equals(lastDate) || StringUtil.isBlank(lastDate) || PublicPrefs.getLastDate().equals(lastDate)){
							if(!StringUtil.isBlank(lastDate)){
								UserStore.setInitUpdateFinished(true);
							}
							incrementRunning = false;
							StateNotifier.getInstance().notifyListeners(incrementCount > 0);
						}else{
							PublicPrefs.setLastDate(lastDate);
							incrementCount ++;
							sendIncrementMessage(lastDate);
						}
					}
				});
	}

	/**
	 * A new loop resets the count and starts from the stored last date.
	 */
	private void startIncrementIfIdle(){
		if(!incrementRunning){
			incrementRunning = true;
			incrementCount = 0;
			requestIncrement(PublicPrefs.getLastDate());
		}
	}

	/**
	 * 检查是够有更新，且会自动增量更新
	 */
	public void checkForUpdate(){
		// Only user type 1 checks for updates, and every other type reports false at once.
		if(UserStore.getUserType() != 1){
			StateNotifier.getInstance().notifyListeners(false);
			return;
		}
		Params params = new Params();
		HTTP_REQUEST.INDEX.execute(params, new EmptyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				String jsonStr = response.toString();
				JsonObjectWrapper wrapper = new JsonObjectWrapper(jsonStr);
				int hasUpdate = wrapper.getData().getInt("hasUpdate");
				// When there is no update, false is reported only if no loop is running, so a
				// running loop still reports its own outcome.
				if(hasUpdate > 0){
					startIncrementIfIdle();
				}else if(!incrementRunning){
					StateNotifier.getInstance().notifyListeners(false);
				}
			}

			@Override
			public void onError(int errorCode, String errorMesg) {
				StateNotifier.getInstance().notifyListeners(false);
			}
		});
	}
}
