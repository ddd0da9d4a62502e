/*
 * Checks the home screen after sign-in in two parts. First, the scrolling ticker must cycle
 * through four recent order numbers. Then each of five tiles must open its own screen and come
 * back through the main icon. Both parts read the views of the shown MainActivity fragment.
 */
package com.solreren.workerhomemanager.ui.activity.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.ContainerTestBase;
import com.solreren.workerhomemanager.ui.activity.customer.CustomerActivity;
import com.solreren.workerhomemanager.ui.activity.infos.InforMationActivity;
import com.solreren.workerhomemanager.ui.activity.order.OrderActivity;
import com.solreren.workerhomemanager.ui.activity.order.SubOrderActivity;
import com.solreren.workerhomemanager.ui.activity.setting.MySettingActivity;

import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

public class HomeTest extends ContainerTestBase {

    @Test
    public void tickerShowsFourRecentOrdersAndEachTileOpensItsScreen() throws Exception {
        signIn();
        openHome();
        MainActivity main = shown(MainActivity.class);
        TextView ticker = (TextView) main.getView().findViewById(R.id.vs_view);
        waitUntil("ticker", () -> ticker.getText().length() > 0);
        Set<String> shown = new TreeSet<String>();
        // Six samples taken 3 s apart cover the rotation, and the TreeSet drops repeats and sorts
        // them, so the check holds wherever the rotation starts.
        for (int i = 0; i < 6; i++) {
            shown.add(ticker.getText().toString().split(" ")[0]);
            idleFor(3000);
        }
        assertEquals("[订单201601030006, 订单201601040003, 订单201601040004, 订单201601040005]", shown.toString());

        waitUntil("chat account", () -> !dao().getString("userUcId").isEmpty());
        // tiles[i] must open screens[i], so the two arrays have to stay in the same order.
        int[] tiles = {R.id.rl_sub_order, R.id.rl_myorders, R.id.rl_infos, R.id.rl_customer, R.id.rl_settting};
        Class<?>[] screens = {SubOrderActivity.class, OrderActivity.class, InforMationActivity.class,
                CustomerActivity.class, MySettingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.getView().findViewById(tiles[i]).performClick();
            // asSubclass throws ClassCastException at once if a listed screen is not a Fragment.
            shown(screens[i].asSubclass(Fragment.class));
            home.findViewById(R.id.iv_main).performClick();
            shown(MainActivity.class);
        }
    }
}
