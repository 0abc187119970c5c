/*
 * Robolectric tests of LoginHelper and ShareHelper. setUp builds a running activity and installs a
 * SocialAccount with fixed app values. Each test creates a helper on that activity, calls
 * initPlatforms before acting, and passes a callback that records the media and result code. It
 * then drains the main looper and checks that exactly one result arrived.
 */
package com.norvilia.social;

import android.app.Activity;
import android.app.Application;

import com.norvilia.social.account.SocialAccount;
import com.norvilia.social.account.SocialAccountHolder;
import com.norvilia.social.share.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Sign-in and share through the helpers of com.norvilia.social, over the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialTest {
    private Activity activity;
    /**
     * Each entry is {media, code} from one callback, and the data argument is ignored.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The account sits in static holder state, so it is replaced before every test.
        SocialAccountHolder.setAccount(new SocialAccount() {
            public String getAppId() { return "qq-app"; }
            public String getAppKey() { return "wx-app"; }
            public String getAppSecret() { return "wb-app"; }
        });
    }

    @Test
    public void weixinLoginNotInstalled() {
        LoginHelper helper = new LoginHelper(activity);
        helper.initPlatforms();
        helper.login(SHARE_MEDIA.WEIXIN, (media, data, code) -> results.add(new Object[]{media, code}));
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals(SHARE_MEDIA.WEIXIN, results.get(0)[0]);
        // The not-installed path reports code -1 and shows a toast, whose text is compared with
        // the app's own install_weixin string.
        assertEquals(-1, results.get(0)[1]);
        assertEquals(activity.getString(com.norvilia.withme.R.string.install_weixin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqShareReachesTheStandInAndReportsBack() {
        ShareHelper helper = new ShareHelper(activity);
        helper.initPlatforms();
        // Title, text and target URL are set before shareWithoutMedia, which sends no image or
        // other media.
        helper.setTitle("title");
        helper.setText("text");
        helper.setTargetUrl("http://127.0.0.1/page");
        helper.shareWithoutMedia(SHARE_MEDIA.QQ, (media, data, code) -> results.add(new Object[]{media, code}));
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals(SHARE_MEDIA.QQ, results.get(0)[0]);
        // Code 0 is what the QQ share reports on success.
        assertEquals(0, results.get(0)[1]);
    }
}
