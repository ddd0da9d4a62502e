package com.solreren.workerhomemanager.core.lib.volley.toolbox;

import com.android.volley.AuthFailureError;

/**
 * An Authenticator is a component belonging to an application that understands
 * how to handle authentication-related requests on behalf of Volley. The
 * Authenticator component should, therefore, be customized to understand the
 * types of authentication with the servers that your application is using.
 */
public interface Authenticator {

    /**
     * Synchronously retrieves an authentication token, which may involve
     * user interaction, and returns it. If retrieving the token is unsuccessful,
     * returns null.
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * Invalidates the provided {@code authToken}.
     */
    public void invalidateAuthToken(String authToken);

}
