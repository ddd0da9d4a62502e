// Stand-in for the chat SDK (no registry serves it): told when the stub chat client connects.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
