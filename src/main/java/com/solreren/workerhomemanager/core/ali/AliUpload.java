package com.solreren.workerhomemanager.core.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.util.CLog;

import java.net.URI;
import java.util.Collections;

/**
 * Puts one local file into the OSS bucket with the keys handed out by the server.
 */
public class AliUpload {

	private static final String TAG = "AliUpload";

	private final OSS oss;
	private final String bucket;
	private final String objectKey;
	private final String uploadFilePath;

	public AliUpload(Context context, String bucket, String objectKey, String uploadFilePath,
			String accessKeySecret, String accessKey, String bucketUrl) {
		this.bucket = bucket;
		this.objectKey = objectKey;
		this.uploadFilePath = uploadFilePath;
		// The bucket's own host, the one the app builds its picture URLs with ("http://" + bucket +
		// "." + bucketUrl), addressed path style: http://{bucket}.{bucketUrl}/{bucket}/{objectKey}.
		String endpoint = "http://" + bucket + "." + bucketUrl.trim();
		ClientConfiguration conf = new ClientConfiguration();
		conf.setPathStyleAccessEnable(true);
		conf.setCustomCnameExcludeList(Collections.singletonList(URI.create(endpoint).getHost()));
		oss = new OSSClient(context, endpoint,
				new OSSPlainTextAKSKCredentialProvider(accessKey, accessKeySecret), conf);
	}

	/**
	 * Starts the upload and returns at once; the outcome is logged, and a stored object's key goes
	 * to stored (when given) on the main thread.
	 */
	public void asyncPutObjectWithServerCallback(final SimpleCallback stored) {
		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, uploadFilePath);
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
				CLog.d(TAG, "uploaded " + request.getObjectKey());
				if (stored != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							stored.onCallback(request.getObjectKey());
						}
					});
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				CLog.d(TAG, "upload failed " + request.getObjectKey() + ": "
						+ (clientException != null ? clientException.getMessage() : serviceException.getMessage()));
			}
		});
	}
}
