package com.norvilia.withme.module.publish.callback;

/**
 * Receives the URL of an item when it is picked and again when it is cleared.
 */
public interface PublishActionListener {

  void onItemPicked(String pickedUrl);

  void onItemCleared(String pickedUrl);

}
