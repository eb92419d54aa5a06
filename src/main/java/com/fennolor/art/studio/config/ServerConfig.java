/*
 * Resolves the shop server address on every call through one eagerly created instance, so a
 * changed preference applies to the next request.
 */
package com.fennolor.art.studio.config;

import android.content.Context;

import cas.snappy.photo.crown.editor.R;

/**
 * The address of the shop server: the "base_url" setting of the "server" preferences, else the
 * app's default.
 */
public class ServerConfig {
    private static final ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    public String getBaseUrl(Context context) {
        return context.getSharedPreferences("server", Context.MODE_PRIVATE)
                .getString("base_url", context.getString(R.string.shop_server_url));
    }
}
