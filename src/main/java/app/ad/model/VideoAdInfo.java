/*
 * Describes one cross-promotion video ad and parses a server JSON reply into a list of them.
 * parseList copies one shared size and position from the reply's data object into every item. It
 * also updates the static padPercent and showInterval, which every instance and reader shares. The
 * getScaled methods turn the stored sizes and offsets into pixels by multiplying by a display
 * density.
 */
package app.ad.model;

import android.text.TextUtils;

import app.ad.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAdInfo {
    private final String videoUrl;
    private final String picUrl;
    private final String title;
    private final String message;
    private final String jumpUrl;
    private final String packageName;
    private final int posX;
    private final int posY;
    /**
     * Not final because getScaledWidth and getScaledHeight replace a stored 0 with 200 the first
     * time they are called.
     */
    private int width;
    private int height;
    /**
     * Static scale factor set by parseList; a 0 from the server becomes 1, and the field keeps its
     * last value when a reply lacks the key.
     */
    public static double padPercent = 1;
    /**
     * Static and set only when a reply has show_interval; otherwise it keeps its previous value,
     * which starts at 0.
     */
    public static int showInterval;

    public VideoAdInfo(String videoUrl, String picUrl, String title, String message, String jumpUrl, String packageName, int width, int height, int posX, int posY) {
        this.videoUrl = videoUrl;
        this.picUrl = picUrl;
        this.title = title;
        this.message = message;
        this.jumpUrl = jumpUrl;
        this.packageName = packageName;
        this.width = width;
        this.height = height;
        this.posX = posX;
        this.posY = posY;
    }

    public String getJumpUrl() {
        return jumpUrl == null ? "" : jumpUrl;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getPicUrl() {
        return picUrl == null ? "" : picUrl;
    }

    public String getVideoUrl() {
        return videoUrl == null ? "" : videoUrl;
    }

    /**
     * Example: height 0 and density 2.5 stores 200 and returns 500, while density 0 or less
     * returns the unscaled height. The cast truncates, so 101 at density 1.5 gives 151.
     */
    public int getScaledHeight(float density) {
        if (height == 0) {
            height = 200;
        }
        if (density > 0) {
            return (int) (height * density);
        }
        return height;
    }

    public int getScaledWidth(float density) {
        if (width == 0) {
            width = 200;
        }
        if (density > 0) {
            return (int) (width * density);
        }
        return width;
    }

    /**
     * Unlike width and height there is no default here, so an offset of 0 stays 0.
     */
    public int getScaledPosX(float density) {
        if (density > 0) {
            return (int) (posX * density);
        }
        return posX;
    }

    public int getScaledPosY(float density) {
        if (density > 0) {
            return (int) (posY * density);
        }
        return posY;
    }

    /**
     * Returns an empty list when code is not 0. It is also empty when any required key is missing
     * or has the wrong type, because the catch clears items already added.
     */
    public static List<VideoAdInfo> parseList(String value, String ownPackageName) {
        List<VideoAdInfo> list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(value);
            int code = obj.getInt("code");
            if (code == 0) {
                JSONObject dataObj = obj.getJSONObject("data");

                int width = dataObj.getInt("width");
                int height = dataObj.getInt("height");
                int posX = dataObj.getInt("pos_x");
                int posY = dataObj.getInt("pos_y");
                // padPercent and showInterval are written before the list is read, so they stay
                // changed even if a later item fails to parse.
                if (dataObj.has("pad_percent")) {
                    padPercent = dataObj.getDouble("pad_percent");
                    if (padPercent == 0) {
                        padPercent = 1;
                    }
                }
                if (dataObj.has("show_interval")) {
                    showInterval = dataObj.getInt("show_interval");
                }

                JSONArray items = dataObj.getJSONArray("list");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // getString throws when package_name is absent, which empties the whole
                    // result. An item is kept only when its package name is empty or differs from
                    // ownPackageName.
                    String packageName = item.getString("package_name");
                    // ignore same package
                    if (TextUtils.isEmpty(packageName) || !packageName.equals(ownPackageName)) {
                        // Every item gets the same width, height and offsets from the data object.
                        list.add(new VideoAdInfo(item.getString("video_url"),
                                item.getString("video_pic"),
                                item.getString("title"),
                                item.getString("message"),
                                item.getString("jump_url"),
                                packageName,
                                width,
                                height,
                                posX,
                                posY));
                    }
                }
            } else {
                // A nonzero code only logs the raw reply and returns the empty list.
                AppUtils.logDebug(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
        }
        return list;
    }
}
