/*
 * Checks AppUtils.ensureLoggedIn as a membership gate: with a user and session set, the VIP and
 * SVIP flags stored in AppPreferences decide whether it returns true or shows a VipDialog.
 */
package com.my.banana.common.member;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.my.banana.bl.db.UserInfo;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.dialog.VipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MembershipGateTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A started Activity gives the dialog a window to show in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A user ID and session ID are set so the signed-in part of the check passes and only
        // membership decides.
        UserInfo.userId = "u1";
        UserInfo.sid = "s1";
    }

    private static void membership(String vip, String svip) {
        AppPreferences.getInstance().setVipStatus(vip);
        AppPreferences.getInstance().setSVipStatus(svip);
    }

    private static boolean vipDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing VipDialog counts; any other dialog, or none, gives false.
        return dialog instanceof VipDialog && dialog.isShowing();
    }

    @Test
    public void signedInNonMemberIsStoppedAtTheMemberTools() {
        // what PayInfoManage stores when the server reports no membership
        membership("-1", "-1");
        assertFalse(AppUtils.ensureLoggedIn(activity));
        assertTrue(vipDialogShown());
    }

    @Test
    public void vipAndSvipMembersAreLetThrough() {
        membership("1", "-1");
        assertTrue(AppUtils.ensureLoggedIn(activity));
        membership("-1", "1");
        assertTrue(AppUtils.ensureLoggedIn(activity));
        // Neither call may show the dialog once either flag is "1".
        assertFalse(vipDialogShown());
    }
}
