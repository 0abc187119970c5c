/*
 * Carries the pluggable user-id source and reports an empty id when none is set; the setter
 * returns this for chaining.
 */
package com.norvilia.dblib.config;

public class DbLibOptions {
    private UidProvider uidProvider;

    public DbLibOptions setUidProvider(UidProvider uidProvider){
        this.uidProvider = uidProvider;
        return this;
    }

    public String getUid(){
        return uidProvider == null ? "" : uidProvider.getUid();
    }
}
