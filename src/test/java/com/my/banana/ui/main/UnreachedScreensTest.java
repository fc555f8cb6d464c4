/*
 * A smoke test that builds each listed activity through full Robolectric setup and checks that its
 * window's decor view is attached. It then shows four dialogs over a GuideActivity and checks that
 * each is showing, after storing member days and a plan price that the upgrade dialogs read.
 */
package com.my.banana.ui.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.dialog.CateDialog;
import com.my.banana.dialog.ChoiceMonthDialog;
import com.my.banana.dialog.RuleDialog;
import com.my.banana.dialog.UpSvipDialog;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.tools.AddMediaActivity;
import com.my.banana.ui.tts.AnchorDetailActivity;
import com.my.banana.ui.usercenter.BillsActivity2;
import com.my.banana.ui.usercenter.ContactActivity;
import com.my.banana.ui.usercenter.EvaActivity;
import com.my.banana.ui.usercenter.LogActivity;
import com.my.banana.ui.usercenter.QrCodeActivity;
import com.my.banana.ui.works.AddWorksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens and dialogs that only other, unreached screens name: each builds and shows without crashing. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {
    @Test
    public void eachStarts() throws Exception {
        // Started inside the only test, before any screen is built.
        TestServer.start();
        Class<?>[] screens = {GuideActivity.class, PeiyingActivity.class, DeleteListActivity.class, FinishRecordActivity.class,
                AnchorDetailActivity.class, AddWorksActivity.class, AddMediaActivity.class, LogActivity.class, EvaActivity.class,
                ContactActivity.class, QrCodeActivity.class, BillsActivity2.class};
        for (Class<?> c : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) c).setup().get();
            // An attached decor view shows the activity reached a window; the class name labels
            // any failure.
            assertTrue(c.getSimpleName(), a.getWindow().getDecorView().isAttachedToWindow());
        }
        Activity host = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The upgrade dialogs are offered to members: their days and months as 1042 stores them, the plan as 1041 lists it
        AppPreferences.getInstance().setVipDays("40");
        AppPreferences.getInstance().setSVipDays("10");
        AppPreferences.getInstance().setUpSVipMonth("1");
        ChoiceMonthDialog months = new ChoiceMonthDialog(host);
        // The month dialog is given a plan with a promotion price of 18 before it is shown.
        ChargeInfo plan = new ChargeInfo();
        plan.promotionPrice = "18";
        months.setChargeInfo(plan);
        // Each dialog is shown and checked in turn, with its simple class name as the failure
        // label.
        for (Dialog d : new Dialog[]{new RuleDialog(host), new UpSvipDialog(host), new CateDialog(host), months}) {
            d.show();
            assertTrue(d.getClass().getSimpleName(), d.isShowing());
        }
    }
}
