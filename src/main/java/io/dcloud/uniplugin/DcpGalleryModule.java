/*
 * Exposes gallery queries to a uni-app JavaScript bridge: paged image and video listings from
 * MediaStore, a storage permission check, reverse geocoding of coordinates, and a shortcut to the
 * app's settings page. Each JS method reads its options from a JSON object and answers through its
 * callback with a JSON result that holds a numeric status (200 on success, 401 when read
 * permission is missing, 201 or 500 on failure), a message and, for the listings, data. Both
 * listing methods follow one flow. They check permission, build a filter, count every match with
 * an unpaged query, then fetch one page using limit and offset query arguments and turn each row
 * into JSON. Every permission request uses the shared REQUEST_CODE, and its outcome arrives later
 * in onRequestPermissionsResult, which only logs it, so callers must call again after the user
 * grants access.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.Size;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Module whose JS methods are marked to run on the UI thread and take their Android context from
 * mUniSDKInstance; the permission paths cast that context to Activity.
 */
public class DcpGalleryModule extends UniModule {

    /**
     * Log tag for most log calls here; some parse and thumbnail errors log under their own literal
     * tags instead.
     */
    String TAG = "DcpGalleryModule";

    /**
     * Request code sent with every storage permission request and matched in
     * onRequestPermissionsResult; it is static and not final, so one value is shared by all
     * instances and both sides change together.
     */
    public static int REQUEST_CODE = 1001;

    /**
     * 获取相册图片列表
     */
    @UniJSMethod(uiThread = true)
    public void getGalleryImages(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "getGalleryImages--" + options);

        // Missing keys read as 0 or false, so the defaults below apply: a count of 0 becomes 20
        // and any page under 1 becomes 1, while a negative count is not replaced.
        int count = options.getIntValue("count");
        int page = options.getIntValue("page");
        int time = options.getIntValue("time");
        boolean asc = options.getBooleanValue("asc");
        boolean isInternal = options.getBooleanValue("internal");
        boolean readExif = options.getBooleanValue("exif");
        int imageType = options.getIntValue("imageType");// 0 全部 1 截图 2 非截图

        if (count == 0) count = 20;
        if (page < 1) page = 1;

        // Direction suffix appended to DATE_ADDED, so results are ordered by when MediaStore
        // recorded each image, newest first unless asc is true.
        String sort = asc ? " ASC" : " DESC";

        if (callback != null) {
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + sort;

            // The internal flag switches the query from shared external storage to the internal
            // images volume; the thumbnail and Exif URIs below are built from this same base.
            if (isInternal) {
                contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }

            JSONArray list = new JSONArray();
            Context context = mUniSDKInstance.getContext();

            if (context != null) {
                // Without the grant the method asks for it and answers 401 with an empty list at
                // once; the user's choice is not awaited, so the caller must retry afterwards.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
                    JSONObject result = new JSONObject();
                    result.put("status", 401);
                    result.put("data", list);
                    result.put("msg", "暂无权限获取相册图片");
                    callback.invoke(result);
                    return;
                }

                StringBuilder selectionBuilder = new StringBuilder();  // 使用 StringBuilder 构建选择条件

                List<String> selectionArgsList = new ArrayList<>();

                // 处理 imageType 为 1 或 2 的情况
                if (imageType == 1 || imageType == 2) {
                    // With imageType 1 a row matches when its path or title contains "Screenshot";
                    // with 2 the same OR form uses NOT LIKE. The pattern is added twice because
                    // the clause has two placeholders and arguments bind in order. Any other
                    // imageType adds no condition.
                    String likeClause = imageType == 1 ? "LIKE" : "NOT LIKE";
                    selectionBuilder.append("(").append(MediaStore.Images.Media.DATA).append(" ").append(likeClause)
                            .append(" ? OR ").append(MediaStore.Images.Media.TITLE).append(" ").append(likeClause).append(" ?)");
                    selectionArgsList.add("%Screenshot%");
                    selectionArgsList.add("%Screenshot%");
                }

                // 处理时间筛选
                if (time != 0) {
                    // The AND is only needed when the screenshot clause already exists, so both
                    // conditions form one valid WHERE expression.
                    if (selectionBuilder.length() > 0) {
                        selectionBuilder.append(" AND ");
                    }
                    // time is an offset in seconds added to the current epoch second, and rows
                    // must be added after that moment; for example time = -86400 keeps images
                    // added in the last 24 hours, while a positive value points into the future.
                    long timeInSeconds = System.currentTimeMillis() / 1000 + time;  // 转换为秒
                    selectionBuilder.append(MediaStore.Images.Media.DATE_ADDED).append(" > ?");
                    selectionArgsList.add(String.valueOf(timeInSeconds));
                }

                // 最终的 selection 和 selectionArgs
                String selection = selectionBuilder.length() > 0 ? selectionBuilder.toString() : null;
                String[] selectionArgs = selectionArgsList.isEmpty() ? null : selectionArgsList.toArray(new String[0]);

                // page 3 with count 20 gives offset 40, so rows 41 to 60 of the sorted matches are
                // fetched.
                int offset = (page - 1) * count;
                String limit = " LIMIT " + count + " OFFSET " + offset;
                int totalCount = 0;

                // This first query uses the same filter without paging and is used only to learn
                // how many rows match, reported as "total".
                Cursor cursor = context.getContentResolver().query(
                        contentUri,
                        null,
                        selection,
                        selectionArgs,
                        sortOrder
                );

                // The counting cursor is closed at once; if the provider returns null, totalCount
                // stays 0.
                if (cursor != null) {
                    totalCount = cursor.getCount();
                    cursor.close();
                }

                // 构建查询参数
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection); // SQL 查询条件
                // Selection args are added only when a clause with placeholders was built, keeping
                // the argument count equal to the placeholder count.
                if (selectionArgs != null) {
                    queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs); // SQL 查询条件参数
                }
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder); // 排序条件

                // 分页参数
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, count); // 每页加载的数量
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset); // 偏移量

                cursor = context.getContentResolver().query(
                        contentUri,
                        null,
                        queryArgs,
                        null
                );

                Log.e(TAG, "走这里--");

                if (cursor != null) {
                    // The loop runs over the page's row count and calls moveToNext at the top of
                    // each pass, so a row that throws inside the try is logged and the next pass
                    // still advances to the following row.
                    int cursorCount = cursor.getCount();
                    for (int i = 0; i < cursorCount; i++) {
                        try {
                            cursor.moveToNext();
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                            String widthString = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                            String heightString = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            String creationDateString = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                            long sizeNumber = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                            // 初始化变量
                            int width = 0;
                            int height = 0;

// 检查图片文件是否存在
                            if (path != null && new File(path).exists()) {
                                // 校验经纬度列是否存在
                                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
                                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);

                                try {
                                    // A missing or non-numeric value throws NumberFormatException
                                    // (parseInt of null included), leaving the dimension at 0; if
                                    // only height fails, width keeps its parsed value.
                                    width = Integer.parseInt(widthString);
                                    height = Integer.parseInt(heightString);
                                } catch (NumberFormatException e) {
                                    Log.e("parseInt", "Error: " + e.getMessage());
                                }

                                // 初始化 JSONObject
                                JSONObject imgObject = new JSONObject();

                                // 添加基本信息
                                imgObject.put("id", id);
                                imgObject.put("filename", fileName);
                                imgObject.put("creationDate", creationDateString);
                                // DATE_ADDED holds epoch seconds, so add_time is scaled to
                                // milliseconds, e.g. 1700000000 becomes 1700000000000; a
                                // non-numeric value throws and the per-row catch drops the whole
                                // row.
                                long add_time = Long.parseLong(creationDateString);
                                imgObject.put("add_time", add_time * 1000);
                                imgObject.put("size", sizeNumber);

                                // 添加图片路径
                                imgObject.put("path", path);

                                // 添加宽度和高度信息
                                imgObject.put("width", width);
                                imgObject.put("height", height);

                                // 加载缩略图
                                try {
                                    Bitmap thumbnail;
                                    // On Q and later the thumbnail is loaded through the content
                                    // Uri at a requested 320x320; earlier versions decode it from
                                    // the file path at MINI_KIND size.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // 使用新API加载缩略图
                                        Uri thumbnailUri = ContentUris.withAppendedId(contentUri, id);
                                        thumbnail = context.getContentResolver().loadThumbnail(thumbnailUri, new Size(320, 320), null);
                                    } else {
                                        // 旧API
                                        thumbnail = ThumbnailUtils.createImageThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                    }

                                    // A null bitmap or any exception in this block leaves the item
                                    // without a "thumb" key, and the item is still added.
                                    if (thumbnail != null) {
                                        // 生成唯一文件名
                                        File cacheDir = context.getCacheDir();
                                        // The file name comes from the media id, so repeated calls
                                        // overwrite the same cache file instead of adding new
                                        // ones.
                                        File thumbnailFile = new File(cacheDir, "thumb_" + id + ".jpg");

                                        // 将缩略图保存到缓存目录
                                        FileOutputStream fos = new FileOutputStream(thumbnailFile);
                                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                        fos.close();

                                        // 返回缩略图的文件路径
                                        imgObject.put("thumb", "file://" + thumbnailFile.getAbsolutePath());

                                        // 释放 Bitmap
                                        thumbnail.recycle();
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error getting thumbnail: " + e.getMessage());
                                }

                                // 如果需要获取 Exif 信息
                                if (readExif) {
                                    JSONObject exifJSON = new JSONObject();

                                    ExifInterface exifInterface = null;

                                    // On Q and later Exif is read from a content Uri stream,
                                    // earlier from the file path; a failure in either path leaves
                                    // exifInterface null and yields an empty "exif" object.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Uri imageUri = ContentUris.withAppendedId(contentUri, id);
                                        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
                                            if (inputStream != null) {
                                                exifInterface = new ExifInterface(inputStream);
                                            }
                                        } catch (IOException e) {
                                            System.out.println(e);
                                        }
                                    } else {
                                        try {
                                            exifInterface = new ExifInterface(path);
                                        } catch (IOException e) {
                                            Log.e(TAG, "Error occurred while processing Exif: " + e.getMessage());
                                        }
                                    }

                                    if (exifInterface != null) {
                                        // 处理 Exif 信息
                                        String[] exifTags = {
                                                "FNumber", "DateTime", "ExposureTime", "Flash", "FocalLength",
                                                "GPSAltitude", "GPSAltitudeRef", "GPSDateStamp",
                                                "GPSLatitude", "GPSLatitudeRef",
                                                "GPSLongitude", "GPSLongitudeRef",
                                                "GPSProcessingMethod", "GPSTimeStamp", "ImageLength", "ImageWidth",
                                                "Make", "Model", "Orientation", "WhiteBalance",
                                                "DateTimeDigitized", "ISOSpeedRatings", "SubSecTime", "SubSecTimeDigitized", "SubSecTimeOriginal"
                                        };

                                        // Only tags that have a value are copied, so absent tags
                                        // are missing keys rather than nulls, and every value
                                        // stays the string ExifInterface returns.
                                        for (String tag : exifTags) {
                                            String value = exifInterface.getAttribute(tag);
                                            if (value != null) {
                                                exifJSON.put(tag, value);
                                            }
                                        }
                                    } else {
                                        Log.d(TAG, "ExifInterface could not be created.");
                                    }

                                    // 添加 Exif 信息
                                    imgObject.put("exif", exifJSON);
                                }

                                // 添加到 JSONArray 中
                                list.add(imgObject);

                            } else {
                                Log.w(TAG, "Skip invalid image file: " + path);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "Error processing image at index " + i + ": " + e.getMessage());
                        }
                    }
                    cursor.close();
                }

                // Success response: "current" echoes the normalized page and "total" counts every
                // filtered match across all pages.
                JSONObject result = new JSONObject();
                result.put("status", 200);
                result.put("data", list);
                result.put("current", page);
                result.put("total", totalCount);
                result.put("msg", "获取图片成功");
                callback.invoke(result);
            }
        }
    }

    /**
     * 获取相册视频
     */
    @UniJSMethod(uiThread = true)
    public void getGalleryVideos(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "getGalleryVideos--" + options);

        // Same option defaults as for images but with no imageType or exif options; the "count"
        // option is held as amount.
        int amount = options.getIntValue("count");
        int page = options.getIntValue("page");
        int time = options.getIntValue("time");
        boolean asc = options.getBooleanValue("asc");
        boolean isInternal = options.getBooleanValue("internal");
        if (amount == 0) amount = 20;
        if (page < 1) page = 1;

        String sort = asc ? " ASC" : " DESC";

        if (callback != null) {
            Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String sortOrder =
                    MediaStore.Video.Media.DATE_ADDED + sort;

            if (isInternal) {
                contentUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            }

            JSONArray list = new JSONArray();
            Context context = mUniSDKInstance.getContext();

            if (context != null) {
                ContentResolver cr = context.getContentResolver();
                // Same permission rule as for images: request, answer 401 with an empty list, and
                // return without querying.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
                    JSONObject result = new JSONObject();
                    result.put("status", 401);
                    result.put("data", list);
                    result.put("msg", "暂无权限获取相册视频");
                    callback.invoke(result);
                    return;
                }

                String selection = null;
                if (time != 0) {
                    // Same time rule as for images, but the cutoff is joined into the selection
                    // text rather than bound as an argument, which is why queryArgs below carries
                    // no selection args.
                    selection = MediaStore.Video.Media.DATE_ADDED + ">" + (Integer.parseInt(String.valueOf(new Date().getTime() / 1000)) + (long) time);
                }

                // Same paging formula as for images; page 2 with amount 20 starts at offset 20.
                int offset = (page - 1) * amount;
                String limit = " LIMIT " + amount + " OFFSET " + offset;
                int totalCount = 0;
                // Unpaged count query with the same filter, closed right after reading the total.
                Cursor cursor = context.getContentResolver().query(contentUri, null, selection, null, sortOrder);
                if (cursor != null) {
                    totalCount = cursor.getCount();
                    cursor.close();
                }

                // 构建查询参数
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection); // SQL 查询条件
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder); // 排序条件

                // 分页参数
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, amount); // 每页加载的数量
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset); // 偏移量

                cursor = cr.query(
                        contentUri,
                        null,
                        queryArgs,
                        null
                );

                if (cursor != null) {
                    int cursorCount = cursor.getCount();
                    // No file existence check is made here, so each row of the fetched page
                    // becomes an item.
                    for (int i = 0; i < cursorCount; i++) {
                        cursor.moveToNext();
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        String widthString = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                        String heightString = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        String creationDateString = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                        long sizeNumber = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        // MediaStore reports video DURATION in milliseconds; it is passed through
                        // unchanged.
                        long durationNumber = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                        int width = 0;
                        int height = 0;

                        try {
                            width = Integer.parseInt(widthString);
                            height = Integer.parseInt(heightString);
                        } catch (NumberFormatException e) {
                            Log.e("parseInt", "Error: " + e.getMessage());
                        }

                        Bitmap thumbnail = null;
                        try {
                            // The frame is decoded from the file path; any exception is logged and
                            // leaves thumbnail null.
                            thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                        } catch (Exception exception) {
                            Log.e("createVideoThumbnail", "Error getting thumbnail: " + exception.getMessage());
                        }
                        // The thumbnail is returned inline as Base64 of a quality-100 JPEG, using
                        // DEFAULT flags, which insert line breaks, or as an empty string when no
                        // frame was produced.
                        String thumb = "";
                        if (thumbnail != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] imageBytes = baos.toByteArray();
                            thumb = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                        }

                        JSONObject videoObject = new JSONObject();
                        videoObject.put("id", id);

                        videoObject.put("filename", fileName);
                        // Unlike images, creationDate is only the raw seconds string, with no
                        // add_time in milliseconds.
                        videoObject.put("creationDate", creationDateString);
                        videoObject.put("width", width);
                        videoObject.put("height", height);

                        videoObject.put("size", sizeNumber);
                        videoObject.put("duration", durationNumber);
                        videoObject.put("path", path);
                        videoObject.put("thumb", thumb);
                        list.add(videoObject);
                    }
                    cursor.close();
                }

                // Same response shape as the image listing.
                JSONObject result = new JSONObject();
                result.put("status", 200);
                result.put("data", list);
                result.put("current", page);
                result.put("total", totalCount);
                result.put("msg", "获取视频成功");
                callback.invoke(result);
            }
        }
    }

    /**
     * 查询相册权限
     */
    @UniJSMethod(uiThread = true)
    public void checkPermission(UniJSCallback callback) {
        // When permission is missing it is requested and 401 is answered immediately; the dialog's
        // result only reaches onRequestPermissionsResult. The request is made even when callback
        // is null.
        JSONObject result = new JSONObject();

        if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            result.put("status", 401);
            result.put("msg", "未获得相册读取权限");
        } else {
            result.put("status", 200);
            result.put("msg", "已获得相册读取权限");
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 请求相册权限回调处理接口
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this module's request code is handled; an empty grantResults, as when the request
        // is interrupted, counts as denied, and only the first entry is checked since one
        // permission is requested. Both branches only log.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，执行相应操作
                Log.e(TAG, "权限已授予，执行相应操作");
            } else {
                // 权限被拒绝，执行相应操作
                Log.e(TAG, "权限被拒绝，执行相应操作");
            }
        }
    }

    /**
     * 解析地理位置，经纬度转换位置
     */
    @UniJSMethod(uiThread = true)
    public void parseLocation(JSONObject options, UniJSCallback callback) {
        JSONObject result = new JSONObject();
        // Both values must be present numeric strings; parsing runs before the try, so bad input
        // throws out of the method instead of producing a 201 response.
        double lat = Double.parseDouble(options.getString("latitude"));
        double lng = Double.parseDouble(options.getString("longitude"));

        try {
            Context context = mUniSDKInstance.getContext();
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one address, in the device's default locale; fields that Address
            // lacks come back null from its getters.
            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);

            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                JSONObject data = new JSONObject();
                data.put("country", address.getCountryName());
                data.put("province", address.getAdminArea());
                data.put("city", address.getLocality());
                data.put("area", address.getSubAdminArea());
                data.put("street", address.getThoroughfare());
                data.put("address", address.getAddressLine(0));
                result.put("status", 200);
                result.put("data", data);
                result.put("msg", "地理位置解析成功");
            } else {
                // A null or empty address list and an IOException both answer status 201 with no
                // data.
                result.put("status", 201);
                result.put("msg", "地理位置解析失败");
            }
        } catch (IOException e) {
            Log.e("parseInt", "Error: " + e.getMessage());
            result.put("status", 201);
            result.put("msg", "地理位置解析失败");
        }

        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 手动额外在打开本应用权限设置页
     */
    @UniJSMethod(uiThread = true)
    public void openSettings(UniJSCallback callback) {
        Log.e(TAG, "openSettings");

        // Opens this package's application details screen through a package: Uri; any exception
        // while building or starting the intent answers 500 instead of 200.
        try {
            Context context = mUniSDKInstance.getContext();
            Intent settingsIntent = new Intent();
            settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(settingsIntent);

            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("status", 200);
                result.put("msg", "已打开权限设置页面");
                callback.invoke(result);
            }
        } catch (Exception e) {
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("status", 500);
                result.put("msg", "打开权限设置页面失败");
                callback.invoke(result);
            }
        }
    }

}
