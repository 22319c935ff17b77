// Stand-in for the application server's security SPI: callback handlers for principal-mapping logins.
package com.ibm.wsspi.security.auth.callback;

import java.util.Map;

import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class WSMappingCallbackHandlerFactory {

    private static final WSMappingCallbackHandlerFactory INSTANCE = new WSMappingCallbackHandlerFactory();

    public static WSMappingCallbackHandlerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The handler answers a NameCallback with the auth data alias named by the mapping property
     * "com.ibm.mapping.authDataAlias"; the mapping login module looks up that alias's user and
     * password.
     */
    public CallbackHandler getCallbackHandler(Map<String, String> properties, ManagedConnectionFactory factory) {
        String alias = properties.get("com.ibm.mapping.authDataAlias");
        return (Callback[] callbacks) -> {
            for (Callback callback : callbacks) {
                if (!(callback instanceof NameCallback)) {
                    throw new UnsupportedCallbackException(callback);
                }
                ((NameCallback) callback).setName(alias);
            }
        };
    }
}
