/*
 * Handles image display, capture, cropping, copying and upload. showSelectPhotoForm's camera
 * branch stores its target in ImageConstant.imageUri before launching, and beginCrop writes its
 * output to cropped.jpg in the external cache dir. Their results reach the caller's
 * onActivityResult under codes 11, 13 and 6709. Paths written as /sdcard/... are remapped onto the
 * external storage directory by sdcardFile and sdcardUri before loading or saving.
 * sendImageToServer chains a token request to an upload and passes the final image URL to a
 * RequestCallback.
 */
package com.quanoto.hengji.support.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.quanoto.hengji.bean.ImageConstant;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.Api;
import com.quanoto.hengji.http.request.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片工具：显示、拍照/相册选图、裁剪、保存、上传七牛
 */
public class ImageUtil {

    /**
     * Request codes given to startActivityForResult; callers match them in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_ALBUM = 13;
    private static final int REQUEST_CROP = 6709;

    public static void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(sdcardUri(uri), view, options);
    }

    /**
     * 把uri（裁剪结果）的图片复制到destPath
     */
    public static void saveImageFromUri(String uri, String destPath) {
        // Only a /sdcard/ prefix is remapped; any other destPath is used as given.
        File dest = sdcardFile(destPath);
        // Creates the parent folders so FileOutputStream can create the file; the false result
        // when they already exist is ignored.
        dest.getParentFile().mkdirs();
        // Both streams close on every path. An IOException is printed and the copy stops, which
        // can leave a partial file behind.
        try (InputStream in = App.mContext.getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用方写死的 /sdcard/... 取外部存储目录下的同一路径（设备上 /sdcard 就指向这个目录）
     */
    private static File sdcardFile(String path) {
        // For example, /sdcard/a/b.jpg becomes a/b.jpg under the external storage dir, and
        // /data/x.jpg stays as is. The check needs the trailing slash, so a bare "/sdcard" is not
        // remapped.
        return path.startsWith("/sdcard/")
                ? new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length()))
                : new File(path);
    }

    private static String sdcardUri(String uri) {
        return uri != null && uri.startsWith("file:///sdcard/")
                ? Uri.fromFile(sdcardFile(uri.substring("file://".length()))).toString()
                : uri;
    }

    /**
     * 上传图片：先取七牛token，上传成功后在主线程回调图片地址
     */
    public static void sendImageToServer(final String uid, final String filePath, final String type,
                                         final RequestCallback<String> cb) {
        // The upload starts only inside the token callback, so a failed token request ends the
        // chain without calling cb.
        App.mHttpHandle.getQiNiuToken(null, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only a response whose code is "10000" goes on; any other code returns
                    // silently.
                    if (!"10000".equals(result.getString("code"))) {
                        return;
                    }
                    String token = result.getString("result");
                    ((App) App.mContext).setQiniuToken(token);
                    // With uid 42, type head and a millis value of 1000, the key is
                    // 42_head_1000.jpg. The timestamp keeps repeated uploads of one type from
                    // sharing a key.
                    String key = uid + "_" + type + "_" + System.currentTimeMillis() + ".jpg";
                    // 七牛SDK在主线程回调complete
                    App.mUploadManager.put(sdcardFile(filePath), key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // On success cb gets Api.QINIU_IMAGE_URL followed by the key. A
                            // failure is only logged, so cb gets no call.
                            if (info.isOK()) {
                                cb.onSuccess(Api.QINIU_IMAGE_URL + key);
                            } else {
                                LogUtil.e("ImageUtil", "upload failed: " + info);
                            }
                        }
                    }, null);
                } catch (JSONException e) {
                    // A missing code or result field lands here and is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 选择拍照或相册，结果回到activity的onActivityResult（11拍照，13相册）
     */
    public void showSelectPhotoForm(Activity activity, String fileName) {
        // A null fragment makes start deliver the result to the activity.
        showSelectPhotoForm(activity, null, fileName);
    }

    /**
     * 同上，结果回到fragment的onActivityResult
     */
    public void showSelectPhotoForm(Fragment fragment, String fileName, Activity activity) {
        // The parameter order differs from the Activity overload: fragment first, activity last.
        // The activity is still needed to build the dialog and find the cache dir.
        showSelectPhotoForm(activity, fragment, fileName);
    }

    private void showSelectPhotoForm(final Activity activity, final Fragment fragment, final String fileName) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Stored statically so the result handler can find the file the camera
                            // wrote. Each call replaces the previous value.
                            ImageConstant.imageUri = Uri.fromFile(new File(activity.getExternalCacheDir(), fileName));
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, ImageConstant.imageUri);
                            start(activity, fragment, camera, REQUEST_CAMERA);
                        } else {
                            // The chosen image's Uri comes back in the result intent's data.
                            Intent album = new Intent(Intent.ACTION_PICK);
                            album.setType("image/*");
                            start(activity, fragment, album, REQUEST_ALBUM);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 裁剪，结果（6709）的MediaStore.EXTRA_OUTPUT为裁剪后图片的Uri
     */
    public void beginCrop(Activity activity, Uri source) {
        start(activity, null, cropIntent(activity, source), REQUEST_CROP);
    }

    public void beginCrop(Fragment fragment, Uri source) {
        // The output path needs fragment.getActivity(), so the fragment must be attached when this
        // is called.
        start(null, fragment, cropIntent(fragment.getActivity(), source), REQUEST_CROP);
    }

    private static Intent cropIntent(Context context, Uri source) {
        // If no installed app handles this action, startActivityForResult throws
        // ActivityNotFoundException.
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(source, "image/*");
        crop.putExtra("crop", "true");
        // Every crop writes the same cropped.jpg, so a new crop replaces the previous file.
        crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(context.getExternalCacheDir(), "cropped.jpg")));
        return crop;
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        // The fragment wins when both are given; with both null this throws NullPointerException.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 显示本地图片；同一路径的文件会被覆盖，所以先清掉内存缓存，且不再缓存
     */
    public void setImage(String fileUri, ImageView view) {
        fileUri = sdcardUri(fileUri);
        // The eviction uses the remapped uri, the same key displayImage caches under, so an
        // overwritten file is reloaded instead of shown stale.
        MemoryCacheUtils.removeFromCache(fileUri, ImageLoader.getInstance().getMemoryCache());
        ImageLoader.getInstance().displayImage(fileUri, view);
    }
}
