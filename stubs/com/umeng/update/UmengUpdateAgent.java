// Stand-in for the Umeng update SDK, which these machines cannot have: no update is ever found.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
