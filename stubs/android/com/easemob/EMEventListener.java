// Stand-in for the chat SDK (no registry serves it): receives the stub chat client's events.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
