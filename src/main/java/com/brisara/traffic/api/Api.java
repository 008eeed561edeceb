package com.brisara.traffic.api;

import com.brisara.basic.BaseApplication;
import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.traffic.R;
import com.brisara.traffic.main.bean.User;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's services. The address is the string resource server_url (stubs/server on this
 * machine's loopback). The default service sends the stored User's accessToken in the
 * "accessToken" header of every call (the backend answers 401 without a known one); the login and
 * no-token services send none.
 */
public class Api {

    /**
     * Read when the class initialises, so BaseApplication.application must be set before Api is
     * first touched.
     */
    private static final String BASE_URL = BaseApplication.application.getString(R.string.server_url);

    /** Also read as a property from Kotlin (Api.defaultService). */
    public static final ApiService defaultService = create(new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                // The User is read and deserialized on every request, so a new login applies at
                // the next call without rebuilding the client.
                User user = (User) SharePrefUtil.getObj("USER");
                Request request = chain.request();
                // With no stored user or token, the call goes out without the header.
                if (user != null && user.accessToken != null) {
                    request = request.newBuilder().header("accessToken", user.accessToken).build();
                }
                return chain.proceed(request);
            }).build());

    /**
     * The login and no-token services share this one client, which has no interceptor.
     */
    private static final ApiService plainService = create(new OkHttpClient());

    private static ApiService create(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static ApiService getDefaultService() {
        return defaultService;
    }

    public static ApiService getLoginService() {
        return plainService;
    }

    public static ApiService getNoTokenService() {
        return plainService;
    }

    /** Base address of the online contract pages; the callers append the page name. */
    public static String getContractsUrl() {
        // Retrofit requires BASE_URL to end in "/", so this gives ".../contracts/".
        return BASE_URL + "contracts/";
    }
}
