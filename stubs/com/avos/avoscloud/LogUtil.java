// Stand-in for the LeanCloud SDK's log helper, which these machines cannot have: logs nothing.
package com.avos.avoscloud;

public class LogUtil {

    public static class log {

        public static void d(String tag, String msg) {
        }
    }
}
