// Stand-in for the chat SDK (no registry serves it): a result callback of the stub chat client.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
