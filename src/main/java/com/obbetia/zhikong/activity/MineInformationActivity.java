/*
 * Shows the signed-in user's profile and lets them change the avatar, open the name and password
 * screens, bind WeChat, or log out. An avatar change runs as a chain of activity results. The
 * bottom dialog picks gallery or camera, onActivityResult copies or reuses the image file,
 * cropImage sends it to the system cropper when one resolves, and showAndUploadHead scales, shows
 * and uploads the result. photoFile, cropFile and tempPhotoPath carry the temp files between these
 * steps and are deleted once the crop result arrives. Profile text comes from UserBeanUtil and is
 * read again in onResume, so edits made on the child screens show on return.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.FeedbackTypeAdapter;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.AppConfig;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.BottomListDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_mine_information, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_my_information, leftIconRes = R.drawable.selector_back)
public class MineInformationActivity extends BaseActivity {
    private LinearLayout headLayout,modifyPswLayout,modifyNameLayout,wxBindLayout;
    private SimpleDraweeView headImage;
    private TextView nameText,wxNameText,phoneText;

    private FeedbackTypeAdapter dialogAdapter;
    private BottomListDialog photoDialog;
    /**
     * Order matters: index 0 opens the gallery and index 1 the camera, matching the positions
     * checked in showPhotoSourceDialog.
     */
    private List<String> menuItems = new ArrayList<>(Arrays.asList(new String[]{"打开相册","拍照"}));
    /**
     * photoFile holds the camera output and cropFile the private copy of a gallery pick; both are
     * removed after the crop result.
     */
    private File photoFile,cropFile;
    /**
     * Sent back to the caller as the "picChange" extra in setPicChangedResult.
     */
    private boolean picChanged;
    /**
     * Keeps the scaled avatar before its corners are rounded for display and upload.
     */
    private Bitmap headBitmap;
    /**
     * Static, so the camera file path outlives this instance while the process lives; it is the
     * fallback when photoFile is null on the camera result.
     */
    private static String tempPhotoPath;
    private IWXAPI wxApi;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        headLayout = findViewById(R.id.ll_head);
        headImage = findViewById(R.id.img_head);
        nameText = findViewById(R.id.name);
        wxNameText = findViewById(R.id.wx_name);
        phoneText = findViewById(R.id.phone);
        modifyPswLayout = findViewById(R.id.modify_psw);
        modifyNameLayout = findViewById(R.id.modify_name);
        wxBindLayout = findViewById(R.id.wx_bind);
    }

    @Override
    protected void initData() {
        // The API object must exist before the WeChat bind row is clicked, since
        // sendWeChatAuthRequest sends through wxApi.
        wxApi = WXAPIFactory.createWXAPI(activityContext, AppConfig.serverHost, true);
        wxApi.registerApp(AppConfig.serverHost);
        nameText.setText(UserBeanUtil.getUserName());
        phoneText.setText(UserBeanUtil.getUserPhone());

        modifyPswLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineInformationActivity.this,ModifyPwdActivity.class);
                startActivity(intent);
            }
        });

        modifyNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineInformationActivity.this,ModifyNameActivity.class);
                startActivity(intent);
            }
        });

        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
            }
        });
        // A null head image path gives an empty Uri. Otherwise the stored relative path is
        // appended to ApiClient.baseUrlWithSlash.
        Uri uri = Uri.parse(UserBeanUtil.getHeadImg() == null
                ? "" : ApiClient.baseUrlWithSlash + UserBeanUtil.getHeadImg());
        headImage.setImageURI(uri);

        wxBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth request goes out only when no WeChat name is stored; null and empty
                // both count as unbound, otherwise an already-bound toast is shown.
                if (UserBeanUtil.getWXName() == null || TextUtils.isEmpty(UserBeanUtil.getWXName())) {
                    sendWeChatAuthRequest();
                }else {
                    ToastUtils.showToast("已绑定");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so a name saved by ModifyNameActivity shows on return; the
        // WeChat label falls back to the bind prompt when no name is stored.
        nameText.setText(UserBeanUtil.getUserName());
        if (UserBeanUtil.getWXName() == null || TextUtils.isEmpty(UserBeanUtil.getWXName())) {
            wxNameText.setText("去绑定");
        }else {
            wxNameText.setText(UserBeanUtil.getWXName());
        }
    }

    public void showPhotoSourceDialog() {
        // The dialog and adapter are built once and reused; the click listener and items are set
        // again on each call.
        if (photoDialog == null) {
            dialogAdapter = new FeedbackTypeAdapter(activityContext);
            photoDialog = new BottomListDialog(this, R.style.MYdialog, dialogAdapter);
        }
        dialogAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                if (position == 0) {
                    selectPhotoSource(RequestCode.GET_PIC_FROM_GALLERY);//选取一张照片
                } else if (position == 1) {
                    selectPhotoSource(RequestCode.TAKE_PIC_BY_CAMERA);
                }
            }
        });
        photoDialog.showBottomList(null, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.dismiss();
            }
        });
        dialogAdapter.setItems(menuItems);
    }

    /**
     * Request codes shared by startActivityForResult and onActivityResult; dialog positions 0 and
     * 1 map directly onto the first two.
     */
    private final static class RequestCode {
        public static final int GET_PIC_FROM_GALLERY = 0;//from gallery
        public static final int TAKE_PIC_BY_CAMERA = 1; // use camera
        public static final int CROP_BY_SYSTEM = 12;// crop with system app
    }

    public void selectPhotoSource(int requestCode) {
        // The dialog is closed before either source is launched.
        photoDialog.cancel();
        switch (requestCode) {
            case RequestCode.GET_PIC_FROM_GALLERY:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);//打开相册
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
                break;
            case RequestCode.TAKE_PIC_BY_CAMERA:// take photo
                // Without camera permission only the permission request is made, with code 14; no
                // photo is taken in this call.
                if (NetworkUtil.hasCameraPermission(this)) {
                    takePhotoWithCamera();
                }else {
                    NetworkUtil.requestCameraPermission(this,14);
                }
                break;
        }
    }


    /**
     * Launches the camera writing into a new temp JPEG under the external cache dir, or under the
     * download cache dir when that is null. Without a camera feature it only logs, and any
     * exception while creating the file or launching is printed and swallowed, so no result
     * arrives.
     */
    private void takePhotoWithCamera() {
        try {
            File cacheDir = getExternalCacheDir();
            if (cacheDir == null)
                cacheDir = Environment.getDownloadCacheDirectory(); // system download cache path
            if (!cacheDir.exists())
                cacheDir.mkdirs();
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Log.d(className, "no camera feature");
                // no camera
            } else {
                // get a raw photo file
                photoFile = File.createTempFile("photo_", ".jpg", cacheDir);
                // file uri for the camera output
                Uri uri = Uri.fromFile(photoFile);
                if (uri != null) {
                    // Saved so the camera result can still find the file through tempPhotoPath if
                    // photoFile is null by then.
                    tempPhotoPath = uri.getPath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // set output file Uri
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    startActivityForResult(intent, RequestCode.TAKE_PIC_BY_CAMERA);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // prepare failed
        }
    }


    /**
     * Handles the three steps of the avatar chain by request code. Gallery and camera results are
     * passed on to cropImage, and the crop result is turned into a Bitmap and uploaded. Results
     * other than RESULT_OK skip all of this and reach only the cleanup at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(className,"requestCode=="+requestCode+"resultCode=="+resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode.GET_PIC_FROM_GALLERY://从图库选择
                    Uri selectedImageUri = data.getData();
                    // If the external cache dir is null, File.createTempFile falls back to the
                    // default temp directory.
                    File cacheDir = getExternalCacheDir();
                    try {
                        cropFile = File.createTempFile("photo_", ".jpg", cacheDir);
                        // save selected image to a new file
                        NetworkUtil.copyUriToFile(this, selectedImageUri, cropFile);
                        // The cropper receives a file Uri of the private copy, not the gallery's
                        // own Uri.
                        cropImage(Uri.fromFile(cropFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // save from camera
                case RequestCode.TAKE_PIC_BY_CAMERA:
                    if (photoFile != null) {
                        cropImage(Uri.fromFile(photoFile));
                    } else {
                        if (!TextUtils.isEmpty(tempPhotoPath)) {
                            cropImage(Uri.fromFile(new File(tempPhotoPath)));
                        }
                    }
                    break;
                case RequestCode.CROP_BY_SYSTEM:
                    // The cropper is asked for return-data, so the bitmap normally comes in the
                    // "data" extra; the data Uri is read only when that extra yields nothing.
                    Bundle extras = data.getExtras();
                    // get bitmap directly
                    Bitmap bitmap = null;
                    if (extras != null) {
                        bitmap = extras.getParcelable("data");
                    }
                    if (bitmap == null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (bitmap != null) {
                        showAndUploadHead(bitmap);
                    }
                    // The gallery copy is only needed until the crop returns.
                    if (cropFile != null) {
                        cropFile.delete();
                        cropFile = null;
                    }
                    break;
            }
        }
        // delete photoFile
        if (requestCode == RequestCode.CROP_BY_SYSTEM) {
            // This runs for any crop result code, so a cancelled crop still removes the camera
            // file. photoFile is preferred; tempPhotoPath is used and cleared only when photoFile
            // is null or no longer exists.
            if (photoFile != null && photoFile.exists()) {
                // delete temporary photo file
                photoFile.delete();
                photoFile = null;
            } else if (!TextUtils.isEmpty(tempPhotoPath)) {
                new File(tempPhotoPath).delete();
                tempPhotoPath = null;
            }
        }
    }

    /**
     * Asks for a 1:1 crop of 160 x 160 px returned as data. When no activity handles the crop
     * action, the image is loaded, passed through NetworkUtil.processBitmap and shown at once, and
     * the loaded original is recycled.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", true);
        if (getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityForResult(intent, RequestCode.CROP_BY_SYSTEM);
        } else {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                Bitmap tempBitmap = NetworkUtil.processBitmap(bitmap);
                bitmap.recycle();
                showAndUploadHead(tempBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //显示并上传头像
    private void showAndUploadHead(Bitmap bitmap) {
        if (bitmap != null) {
            // Side length is 160/640 of the display width, e.g. a 1080 px wide screen gives 1080 *
            // 160 / 640 = 270 px.
            int size = getWindowManager().getDefaultDisplay().getWidth() * 160
                    / 640;
            headBitmap = NetworkUtil.scaleBitmap(bitmap, size, size);
            Bitmap circleBitmap = NetworkUtil.roundCorners(headBitmap, 0);
            headImage.setImageBitmap(circleBitmap);
            picChanged = true;
            // CR and LF are stripped from the Base64 text so the data URI is one line; picChanged
            // is already true here, even if the upload later fails.
            uploadHeadImage("data:image/png;base64," + NetworkUtil.bitmapToBase64(circleBitmap)
                    .replaceAll("\r|\n", ""));
        }
    }

    //上传图像
    private void uploadHeadImage(String imgData) {
        // On success the returned data is stored as the head URL; a null response gets an error
        // toast and changes nothing.
        AccountApi.uploadAvatar(UserBeanUtil.getUserId(), imgData, new ResultCallback() {
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(Object object) {
                CommonResponse<String> response = (CommonResponse<String>) object;
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                }else {
                    ToastUtils.showToast("上传成功");
                    UserBeanUtil.setheadUrl(response.getData());
                }
            }

            @Override
            public void onFail(String error) {
                System.out.println("error = "+error);
                ToastUtils.showToast("上传失败");
            }
        });

    }

    /**
     * Logs out through MyApplication, then closes this screen.
     */
    public void exit(View view){
        MyApplication.forceLogoutToLogin();
        finish();
    }

    @Override
    public void leftIconClick(View view) {
        // The result must be set before finish so the caller receives the picChange extra.
        setPicChangedResult();
        finish();
    }

    public void  setPicChangedResult(){
        Intent intent = new Intent();
        intent.putExtra("picChange",picChanged);
        setResult(RESULT_OK,intent);
    }

    public void sendWeChatAuthRequest() {
        // The bind mode is set before the request is sent. Without network, nothing is sent and
        // no message is shown.
        AppConfig.retryCount = AppConfig.streamType;
        if (NetworkUtil.isNetworkAvailable()) {
            AppConfig.connectType = 1;
            ToastUtils.showToast("正在通过微信登录，请稍等");
            SendAuth.Req req = new SendAuth.Req();
            // Requests the snsapi_userinfo scope with a fixed state string.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the same picChange result as the toolbar icon before finishing;
        // super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setPicChangedResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
