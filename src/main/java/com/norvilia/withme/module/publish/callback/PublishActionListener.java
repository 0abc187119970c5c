package com.norvilia.withme.module.publish.callback;

/**
 * Receives the native id of a node when publishing it fails, or when the edit succeeds and the
 * node is saved.
 */
public interface PublishActionListener {

  void onPublishFailed(String nodeNativeId);

  void onPublishSaved(String nodeNativeId);

}
