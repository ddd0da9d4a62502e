/*
 * Shows a payment QR code for an order. When an OrcodePay event arrives, its planned sum is
 * trimmed of the "元" unit and sent, along with the worker id, order number and modify reason, to
 * the order controller to request a worker QR code. On success the returned code string is drawn
 * as a QR bitmap in the image view. The bitmap is kept in a field so onDestroy can recycle it, and
 * a click posts "subOrder" on EventBus.
 */
package com.solreren.workerhomemanager.ui.activity.order.pay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.OrcodeEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.util.BitmapUtils;

public class PayActivity extends BaseFragment {
	ImageView orcode;
	/**
	 * Holds the QR bitmap last assigned by createBitMap, so onDestroy can free its pixels; it
	 * stays null until a code is drawn.
	 */
	Bitmap bm = null;
	OrderController orderController;
	@Override
	public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_pay, null);
		return view;
	}

	@Override
	protected void initViews(View view) {
		initTopBarForLeft(view, getString(R.string.payCode), R.drawable.btn_back);
		orcode = (ImageView) view.findViewById(R.id.orcode);
	}

	@Override
	protected void initData() {
		orderController = new OrderController();
	}
	//thread方式接收数据
	public void onEventMainThread(EventEntity.OrcodePay entity){
		// EventBus calls this on the UI thread for every OrcodePay event, and each one starts a
		// new server request.
		OrcodeEntity orcodeEntity = entity.orcodeEntity;	
		getQrCode(orcodeEntity);
	}
	
	
	@Override
	protected void initOnClick() {
	}
	@Override
	public void onMyClick(View view) {
		// The view id is not checked, so any click routed here posts the same "subOrder" string
		// event.
		EventBus.getDefault().post("subOrder");
	}
	private void createBitMap(String url){
		try {
			// On WriterException the trace is printed and bm keeps its earlier value, so the image
			// view gets the previous bitmap, or null on the first call.
			bm = BitmapUtils.CreateOrCodeBit(url, BarcodeFormat.QR_CODE);
		} catch (WriterException e) {
			e.printStackTrace();
		}
        orcode.setImageBitmap(bm);
	}
	
	private void getQrCode(OrcodeEntity orcodeEntity) {
		String planSum = orcodeEntity.planSum;
		// When the sum contains "元", its last character is removed, so "120元" is sent as "120".
		if(planSum.indexOf("元")!=-1){
			planSum = planSum.substring(0, planSum.length()-1);
		}
		showLoadingDialog(getString(R.string.loading));
		orderController.getWorkerQrCode(getString(R.string.commonUrl), orcodeEntity.workerId, orcodeEntity.orderNo, planSum, orcodeEntity.modifyReason,getString(R.string.FsGetWorkerQrCode), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // A null result is treated as a network error; a response without success or with
                // an empty qrCode draws nothing, and the dialog closes on every path.
                if(data==null){
                	showShortToast(getString(R.string.neterror));                
                }else{
                WorkOrderEntity entity = ((WorkOrderEntity)data);
                if(entity.success){
                	if(!TextUtils.isEmpty(entity.outDTO.qrCode)){
                		createBitMap(entity.outDTO.qrCode);
                	}
                }
                }
                hideLoadingDialog();
            }
        });
		
	}

	@Override
	public void onDestroy() {
		// Recycling before super.onDestroy releases the bitmap memory, and nulling the field stops
		// any later use of the recycled bitmap.
		if (bm != null) {  
	        bm.recycle();  
	        bm = null;  
	     }  
		super.onDestroy();
	}
}
