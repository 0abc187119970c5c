/*
 * Callback that supplies the current user id to the options.
 */
package com.norvilia.dblib.config;

public interface UidProvider {
    String getUid();
}
