/*
 * Observer interface that is handed basic-auth username/password credentials along with the app
 * id, user id and URL.
 */
package com.sap.smp.client.httpc.authflows.observers;

import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.observers.IObserver;

import java.net.URL;

public interface IBasicAuthCredentialsObserver extends IObserver {
    void observeCredentials(String appId, String userId, URL url, UsernamePasswordToken credentials) throws Exception;
}
