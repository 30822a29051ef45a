/*
 * Lazily creates one shared OkHttpClient via a holder class, initialized on the first getSingle
 * call.
 */
package utils;

import okhttp3.OkHttpClient;

/**
 * 全局共享的 OkHttpClient 单例
 */
public class SingleOkHttpClient {
    private static class SingletonHolder {
        private static OkHttpClient client = new OkHttpClient();
    }

    public static OkHttpClient getSingle() {
        return SingletonHolder.client;
    }

}
