/*
 * Loads the worker's first order with status "1", shows its details, and lets an approved worker
 * (userType "2") edit the description and price. It then either submits through an EventBus
 * OrcodeMain event or requests a QR code and sets the worker status to "3". initData starts the
 * chain getWorkerOrders → getOrderInfo → setMessage, which fills the shared `entity` field that
 * the click handlers and updateWorkerStatus read. userType "0" and "1" only get a toast. Every
 * path that finds no order posts "main".
 */
package com.solreren.workerhomemanager.ui.activity.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.OrcodeEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.util.RSAUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SubOrderActivity extends BaseFragment {

    EditText et_desc;
    RelativeLayout rl_bond;
    Button btn_submit;
    Button btn_offline;
    TextView tv_address;
    TextView tv_contact;
    TextView tv_bond;
    TextView tv_change;
    TextView tv_change_money;
    TextView tv_orderno;
    TextView tv_worderid;
    TextView tv_userName;
    TextView tv_time;
    TextView tv_money;
    /**
     * Null until getOrderInfo succeeds; the submit, offline and status-update paths dereference
     * it.
     */
    WorkOrderEntity entity;
    ImageView rv_icon;
    LinearLayout ll_contant;
    private InputMethodManager manager;
    private OrderController orderController;
    /**
     * Last amount typed in the price dialog; the submit paths read tv_money instead.
     */
    private String money;
    TextView tv_price_range;

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_suborder, null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        initTopBarForBoth(view, getString(R.string._suborder), R.drawable.btn_back, "", -1);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_offline = (Button) view.findViewById(R.id.btn_offline);
        et_desc = (EditText) view.findViewById(R.id.et_desc);
        rl_bond = (RelativeLayout) view.findViewById(R.id.rl_bond);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_change = (TextView) view.findViewById(R.id.tv_change);
        tv_orderno = (TextView) view.findViewById(R.id.tv_orderno);
        tv_worderid = (TextView) view.findViewById(R.id.tv_worderid);
        tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        tv_contact = (TextView) view.findViewById(R.id.tv_contact);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_bond = (TextView) view.findViewById(R.id.tv_bond);
        tv_change_money = (TextView) view.findViewById(R.id.tv_change_money);
        rv_icon = (ImageView) view.findViewById(R.id.rv_icon);
        ll_contant = (LinearLayout) view.findViewById(R.id.ll_contant);
        tv_price_range = (TextView) view.findViewById(R.id.tv_price_range);
    }

    @Override
    protected void initData() {
        initRoundImageLoader();
        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        orderController = new OrderController();
        // Must come after orderController is created, because it starts the two-request load
        // chain.
        getWorkerOrders();
    }

    @Override
    protected void initOnClick() {
        tv_change.setOnClickListener(this);
        tv_change_money.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_offline.setOnClickListener(this);
        // The listener only prints the focus state and changes no behaviour.
        et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                System.out.println("hasFocus:" + hasFocus);
            }
        });
    }

    @Override
    public void onMyClick(View view) {
        // Read on every click, so a change to the stored userType takes effect at once; a value
        // other than "0", "1" or "2" makes the guarded buttons do nothing.
        String user = mConfigDao.getString("userType");
        switch (view.getId()) {
            case R.id.iv_main_left:
                EventBus.getDefault().post("main");
                break;
            case R.id.btn_submit:
                if (user.equals("0")) {
                    showShortToast(getString(R.string.reaudit));
                } else if (user.equals("1")) {
                    showShortToast(getString(R.string.audit));
                } else if (user.equals("2")) {
                    // Submitting is refused when the price text is an entered zero or empty price
                    // ("0元", "0.00元", "元") or the negotiable label that setMessage shows for planSum "0".
                    if (tv_money.getText().toString().matches("0*\\.?0*元") || tv_money.getText().toString().equals("价格面议")) {
                        showShortToast(getString(R.string.remoney));
                    } else {
                        // An empty description falls back to the order's memo, so the entity
                        // always gets some text from the loaded order.
                        String et = et_desc.getText().toString();
                        if (TextUtils.isEmpty(et)) {
                            et = entity.memo;
                        }
                        // The price is taken straight from tv_money, including its 元 suffix.
                        OrcodeEntity orEntity = new OrcodeEntity(et, entity.orderNo,
                                tv_money.getText().toString(), mConfigDao.getString("workerId"));
                        // Submit makes no network call here; whichever subscriber handles
                        // OrcodeMain carries the order on.
                        EventBus.getDefault().post(new EventEntity.OrcodeMain(orEntity));
                    }
                }
                break;
            case R.id.tv_change:
                if (user.equals("0")) {
                    showShortToast(getString(R.string.reaudit));
                } else if (user.equals("1")) {
                    showShortToast(getString(R.string.audit));
                } else if (user.equals("2")) {
                    // Only this action makes the description editable and moves focus to it.
                    et_desc.setEnabled(true);
                    et_desc.requestFocus();
                }
                break;
            case R.id.tv_change_money:
                if (user.equals("0")) {
                    showShortToast(getString(R.string.reaudit));
                } else if (user.equals("1")) {
                    showShortToast(getString(R.string.audit));
                } else if (user.equals("2")) {
                    inputMoneyDialog();
                }
                break;
            case R.id.btn_offline:
                if (user.equals("0")) {
                    showShortToast(getString(R.string.reaudit));
                } else if (user.equals("1")) {
                    showShortToast(getString(R.string.audit));
                } else if (user.equals("2")) {
                    // Unlike submit, this path has no zero-price or negotiable-price check before
                    // the request is sent.
                    String et = et_desc.getText().toString();
                    if (TextUtils.isEmpty(et)) {
                        et = entity.memo;
                    }
                    OrcodeEntity orEntity = new OrcodeEntity(et, entity.orderNo,
                            tv_money.getText().toString(), mConfigDao.getString("workerId"));
                    // The QR request and the status update run at the same time, and neither waits
                    // for the other; only a successful status update navigates back to main.
                    getQrCode(orEntity);
                    updateWorkerStatus("3");
                }
                break;
        }
    }

    /**
     * Called only after a successful getOrderInfo; if the server gave no orderInfo, the null
     * branch shows "no order" and returns to main.
     */
    private void setMessage() {
        if (entity != null) {
            tv_address.setText(entity.addressInfo);
            tv_orderno.setText(entity.orderNo);
            tv_worderid.setText(mConfigDao.getString("workerId"));
            tv_userName.setText(entity.contactName);
            tv_contact.setText(entity.contactTel);
            tv_time.setText(entity.preorderTime);
            // For example, priceMin "50", priceMax "100" and shortName S give "50-100S".
            tv_price_range.setText(entity.priceMin + "-" + entity.priceMax+entity.shortName);
            // A planSum of "0" shows the negotiable label, which the submit check then refuses
            // until a price is entered.
            if (entity.planSum.equals("0")) {
                tv_money.setText("价格面议");
            } else {
                tv_money.setText(entity.planSum + "元");
            }
            tv_bond.setText(entity.paidDeposit);
            if (TextUtils.isEmpty(entity.modifyReason)) {
                et_desc.setText(entity.memo);
            } else {
                et_desc.setText(entity.modifyReason);
            }
            // Only the first image in comInfo is shown.
            if (entity.comInfo != null && entity.comInfo.length > 0)
                ImageLoader.getInstance().displayImage(entity.comInfo[0].fileUrl, rv_icon);
            // Type "1" disables the offline button and leaves the deposit row as the layout has
            // it; every other type enables the button and shows that row.
            if (entity.type.equals("1")) {
                btn_offline.setEnabled(false);
                btn_offline.setBackgroundResource(R.drawable.btn_verify_nor);
            } else {
                btn_offline.setEnabled(true);
                rl_bond.setVisibility(View.VISIBLE);
            }
            ll_contant.setVisibility(View.VISIBLE);
        } else {
            showShortToast("暂无订单");
            EventBus.getDefault().post("main");
        }
    }

    /**
     * Asks for the worker's orders with status "1" and loads details for only the first one
     * returned.
     */
    private void getWorkerOrders() {
        String workerID = mConfigDao.getString("workerId");
        String staus = "1";
        showLoadingDialog(getString(R.string.loading));
        orderController.getWorkerOrders(getString(R.string.commonUrl), workerID, staus,
                getString(R.string.FsGetWorkerOrders),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        // Null data means the request failed; isAdded guards getString and the
                        // toast against a detached fragment.
                        if (data == null) {
                            if (isAdded()) {
                                showShortToast(getString(R.string.neterror));
                            }
                        } else {
                            WorkOrderEntity entity = (WorkOrderEntity) data;
                            if (entity.success) {
                                if (entity != null) {
                                    // An empty list shows the same "no order" toast as setMessage
                                    // and returns to main.
                                    if (entity.outDTO.orderList.size() > 0) {
                                        getOrderInfo(entity.outDTO.orderList.get(0));
                                    } else {
                                        showShortToast("暂无订单");
                                        EventBus.getDefault().post("main");
                                    }
                                }

                            } else {
                                showShortToast(entity.getErrorMsg());
                            }
                        }
                        // Runs on every branch, so the loading dialog closes whatever the outcome.
                        hideLoadingDialog();
                    }
                });
    }

    private void getOrderInfo(WorkOrderEntity en) {
        String workerID = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        // The details request is authenticated with a value that RSAUtils derives from the worker
        // id and the stored token.
        String validId = RSAUtils.getValidID(workerID, token);
        showLoadingDialog(getString(R.string.loading));
        orderController.getOrderInfo(getString(R.string.commonUrl), workerID, en.orderNo,
                "1", validId, getString(R.string.FsGetOrderInfo),
                new SimpleCallback() {

                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            if (isAdded()) {
                                showShortToast(getString(R.string.neterror));
                            }
                        } else {//返回数据正常
                            WorkOrderEntity workentity = (WorkOrderEntity) data;
                            if (workentity.success) {
                                // Replaces the shared field, so later clicks act on this order.
                                entity = workentity.outDTO.orderInfo;
                                setMessage();
                            } else {
                                showShortToast(workentity.getErrorMsg());
                            }
                        }
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Sends the loaded order's userId and orderNo with the new status and depends on `entity`
     * being set; on success it posts "main".
     */
    private void updateWorkerStatus(String status) {
        showLoadingDialog(getString(R.string.loading));
        orderController.updateWorkerStatus(getString(R.string.commonUrl), entity.userId,
                mConfigDao.getString("workerId"), entity.orderNo, status,
                getString(R.string.FsUpdateWorkerStatusNew), new SimpleCallback() {

                    @Override
                    public void onCallback(Object data) {


                        if (data == null) {

                            if (isAdded()) {
                                showShortToast(getString(R.string.neterror));
                            }

                        } else {
                            // This local shadows the `entity` field, which is left unchanged.
                            WorkOrderEntity entity = (WorkOrderEntity) data;
                            if (entity.success) {
                                EventBus.getDefault().post("main");
                            } else {
                                showShortToast(entity.getErrorMsg());
                            }

                        }
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * The body is empty and super is not called, so this fragment writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Opens a dialog for a decimal number of at most 8 characters. Confirming writes it to
     * tv_money as "value元", so "35.5" shows "35.5元"; an empty entry shows "元", which the submit
     * check rejects. Cancel leaves the price unchanged.
     */
    private void inputMoneyDialog() {
        final EditText inputServer = new EditText(getActivity());
        // The two flags are separate bits, so adding them gives the same result as a bitwise OR.
        int inputType = InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL;
        inputServer.setInputType(inputType);
        inputServer.setFocusable(true);
        inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string._change)).setView(
                inputServer).setNegativeButton(getString(R.string._cancle), null);
        builder.setPositiveButton(getString(R.string.btn_c),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        money = inputServer.getText().toString();
                        tv_money.setText(money + "元");
                    }
                });
        builder.show();
    }


    /**
     * If 元 appears anywhere in the price, the last character is dropped, so "120元" is sent as
     * "120", while "价格面议" is sent unchanged.
     */
    private void getQrCode(OrcodeEntity orcodeEntity) {
        String planSum = orcodeEntity.planSum;
        if (planSum.indexOf("元") != -1)
            planSum = planSum.substring(0, planSum.length() - 1);
        showLoadingDialog(getString(R.string.loading));

        orderController.getWorkerQrCode(getString(R.string.commonUrl), orcodeEntity.workerId, orcodeEntity.orderNo,
                planSum, orcodeEntity.modifyReason, getString(R.string.FsGetWorkerQrCode),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            if (isAdded()) {
                                showShortToast(getString(R.string.neterror));
                            }
                        } else {//返回数据正常
                            WorkOrderEntity entity = (WorkOrderEntity) data;
                            // A failure response shows a fixed retry message rather than the
                            // server's error text.
                            if (entity.success) {
                                showShortToast("操作成功");
                            } else {
                                showShortToast("网络错误，请重试");
                            }
                        }
                        hideLoadingDialog();
                    }
                });
    }
}
