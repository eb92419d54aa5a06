/*
 * Downloads the shop catalog as a JSON file into the cache, parses it into sticker and frame lists
 * with their category names, and publishes the result in the static repository field. load starts
 * the download; on success the file is read as UTF-8 and passed to parse, which runs read once for
 * stickers and once for frames. Failures are only logged, so readers must allow repository to be
 * null, or to still hold an older catalog.
 */
package com.fennolor.art.studio.util;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.fennolor.art.studio.config.ServerConfig;
import com.fennolor.art.studio.download.DownloadService;
import com.fennolor.art.studio.sticker.StickerData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop catalog: the sticker and frame packs the server offers, with their categories. It is
 * null until load has read the catalog from the server.
 */
public class StickerRepository {
    /**
     * Replaced as a whole on each successful load, never filled in place.
     */
    public static StickerRepository repository;

    private final List<StickerData> stickers = new ArrayList<>();
    private final List<StickerData> frames = new ArrayList<>();
    private final List<String> stickerTypes = new ArrayList<>();
    private final List<String> frameTypes = new ArrayList<>();

    public List<StickerData> getStickers() {
        return stickers;
    }

    public List<StickerData> getFrames() {
        return frames;
    }

    public List<String> getStickerTypes() {
        return stickerTypes;
    }

    public List<String> getFrameTypes() {
        return frameTypes;
    }

    /** Reads catalog.json from the shop server; repository is set once it has arrived. */
    public static void load(final Context context) {
        File file = new File(context.getCacheDir(), "catalog.json");
        DownloadService.startDownload(context, ServerConfig.getInstance().getBaseUrl(context) + "catalog.json",
                null, new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        try {
                            // Any IO or JSON error here leaves repository as it was.
                            repository = parse(context, new String(Files.readAllBytes(response.toPath()),
                                    StandardCharsets.UTF_8));
                        } catch (IOException | JSONException e) {
                            Log.w("StickerRepository", "catalog not readable", e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        Log.w("StickerRepository", "catalog not loaded: " + throwable);
                    }
                });
    }

    /**
     * The catalog has a "stickers" and a "frames" array. A pack counts as downloaded when its folder
     * under "/s/" or "/f/" is valid.
     */
    static StickerRepository parse(Context context, String json) throws JSONException {
        // getJSONArray throws when "stickers" or "frames" is missing, which fails the whole
        // catalog rather than keeping half of it.
        JSONObject catalog = new JSONObject(json);
        StickerRepository result = new StickerRepository();
        result.read(context, catalog.getJSONArray("stickers"), "/s/", result.stickers, result.stickerTypes);
        result.read(context, catalog.getJSONArray("frames"), "/f/", result.frames, result.frameTypes);
        return result;
    }

    private void read(Context context, JSONArray items, String folder, List<StickerData> list,
            List<String> types) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // getStorageDir with an empty name returns, and creates, the "/s/" or "/f/" folder
            // itself. The pack folder inside it is named by "folder", or by "id" when that key is
            // missing, the same fallback StickerData uses.
            File pack = new File(AppUtils.getStorageDir(context, folder, ""), item.optString("folder", item.optString("id")));
            // A pack counts as downloaded only when its folder exists and passes isValid, so a
            // pack still holding its ".io" file comes back as type 1.
            StickerData data = new StickerData(item, pack.isDirectory() && AppUtils.isValid(pack));
            list.add(data);
            // Categories keep their first-seen order without duplicates, and an entry without
            // "category" adds "" as a category.
            if (!types.contains(data.getOnlineType())) {
                types.add(data.getOnlineType());
            }
        }
    }
}
