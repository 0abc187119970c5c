// Stand-in for the TalkingData analytics SDK, which these machines cannot have: every call is a no-op.
package com.tendcloud.appcpa;

public class TalkingDataAppCpa {

    public static void onRegister(String uid) {
    }
}
