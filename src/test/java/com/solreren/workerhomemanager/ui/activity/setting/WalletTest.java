/*
 * Checks the wallet: a balance row above the paid orders, a pull-down refresh that picks up a
 * newly paid order, and a tap that opens an order's detail.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.order.WalletOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WalletTest extends AppTestBase {

    @Test
    public void walletShowsBalanceAndPaidOrdersRefreshesAndOpensAnOrder() throws Exception {
        signIn();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ListView list = (ListView) wallet.findViewById(R.id.item_lv);
        // Three rows: the balance at index 0, then the two paid orders.
        waitUntil("balance and the 2 paid orders", () -> list.getCount() == 3 && "450.00元".equals(balance(list)));
        assertEquals("三里屯路19号", text(list, 1, R.id.tv_address));

        // order 201601040004 is settled at 260.555 and its customer pays the QR code: the balance
        // changes, rounded to the cent
        post("FsGetWorkerQrCode", "{\"workerId\":\"10001\",\"orderNo\":\"201601040004\",\"planSum\":\"260.555\"}");
        get(wallet.getString(R.string.commonUrl) + "pay/201601040004");
        pullDown(wallet.findViewById(R.id.refresh_view));
        // 450.00 plus 260.555 is 710.555, shown as 710.56; the new order takes row 1, ahead of the
        // earlier orders.
        waitUntil("the new balance", () -> "710.56元".equals(balance(list)) && list.getCount() == 4);
        assertEquals("金融街3号", text(list, 1, R.id.tv_address));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        WalletOrderDetailActivity detail = started(wallet, WalletOrderDetailActivity.class);
        TextView orderNo = (TextView) detail.findViewById(R.id.tv_orderno);
        waitUntil("the order's detail", () -> "201601030006".equals(orderNo.getText().toString()));
        assertEquals("订单详情", ((TextView) detail.findViewById(R.id.tv_main_title)).getText().toString());
    }

    private static String balance(ListView list) {
        // Null while the list is empty, so the string checks in the waits are simply false instead
        // of throwing.
        return list.getCount() == 0 ? null : text(list, 0, R.id.amount);
    }

    /**
     * Builds a fresh row view from the adapter each time, so it reads the current data rather than
     * what is on screen.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
