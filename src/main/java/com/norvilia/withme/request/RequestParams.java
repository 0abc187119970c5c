/*
 * Chainable string-keyed bag of request arguments; get casts unchecked, so a wrong type fails at
 * the caller.
 */
package com.norvilia.withme.request;

import java.util.HashMap;

public class RequestParams {

    HashMap<String,Object> params = new HashMap<>();

    public RequestParams put(String key,Object value){
        params.put(key,value);
        return this;
    }


    public <T> T get(String key){
        return (T)params.get(key);
    }

}
