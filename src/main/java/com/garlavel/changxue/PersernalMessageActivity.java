/*
 * Lets the signed-in user edit their profile (name, gender, area, birthday, education, interests
 * and head picture) and pushes each change to the server as its own signed request. Row clicks
 * open dialogs that report back through one shared Handler by integer code. The Handler sends each
 * code to updateUser (free-text fields, birthday, picture ID) or updateUserSex (gender and
 * education). After a successful reply, the matching TextView and the cached UserModel are
 * updated. A new head picture takes two requests in a row: uploadImage posts the file, then
 * updateUser stores the returned image ID under flag 103.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.UserModel;
import com.garlavel.changxue.ui.DatePickDialog;
import com.garlavel.changxue.ui.DialogChangeInfo;
import com.garlavel.changxue.ui.DialogVertical;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Constants;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息修改
 */
public class PersernalMessageActivity extends Activity implements View.OnClickListener, TitleView.TitleViewListener {
    /**
     * Profile object read once in initView; each successful update calls a setter on it.
     */
    private UserModel user;
    private LinearLayout userNamely;
    private LinearLayout userSexly;
    private LinearLayout userLocally;
    private LinearLayout userbirthdayly;
    private LinearLayout userEducationly;
    private LinearLayout userInterestly;
    /**
     * Replaced on every row click, so the Handler reads getUserInfo from whichever dialog was
     * opened last.
     */
    private DialogChangeInfo user_info_dialog;
    /**
     * Built in onCreate after initView; it is only used from click callbacks, which come after
     * onCreate returns.
     */
    private Handler handler;
    private DatePickDialog datePickDialog;
    /**
     * Holds the birthday from message 102 until the request is built and until the success
     * callback shows and stores it.
     */
    private int birthdayInt;
    private Context mContext;
    private ActionBar mActionBar;
    private TitleView titleView;

    private TextView userName;
    private TextView gender;
    private TextView address;
    private TextView birthday;
    private TextView education;
    private TextView interesting;
    private ImageView personalMessageHeadPic;
    /**
     * Set in onActivityResult just before uploadImage reads it; it is the only way the path
     * reaches the upload.
     */
    private String imagePath;
    /**
     * Request codes let onActivityResult tell a gallery pick (10) from a camera capture (11).
     */
    private static final int IMAGE_REQUEST_CODE = 10;
    private static final int CAMERA_REQUEST_CODE = 11;
    /**
     * A fixed name means each capture overwrites the same file in the image cache folder.
     */
    private static final String IMAGE_FILE_NAME = "headImage.jpg";
    private String TAG = "PersernalMessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.personal_message);
        initView();
        // Dispatches dialog results by msg.what: 100/101 close dialogs, 102 saves the birthday,
        // 11/13/16 send text fields, and 0, 1, -1 and 21 to 24 go to updateUserSex. Codes not
        // listed do nothing.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 100) {
                    // 关闭信息修改对话框
                    user_info_dialog.dismiss();

                } else if (msg.what == 101) {
                    // 生日的取消点击事件
                    datePickDialog.dismiss();
                } else if (msg.what == 102) {
                    // 保存生日
                    birthdayInt = Integer.parseInt(((Long) msg.obj).toString());
                    // The text argument is ignored for flag 102; the value comes from birthdayInt.
                    updateUser("", 102);
                } else if (msg.what == 11) {
                    // 修改用户名
                    String user_info_new = user_info_dialog.getUserInfo();
                    // The new text is read straight from the dialog; nothing here checks for empty
                    // input before sending.
                    updateUser(user_info_new, 11);

                } else if (msg.what == 13) {
                    // 用户所在地区
                    String user_name_new = user_info_dialog.getUserInfo();
                    updateUser(user_name_new, 13);

                } else if (msg.what == 16) {
                    // 用户兴趣爱好
                    String user_name_new = user_info_dialog.getUserInfo();
                    updateUser(user_name_new, 16);

                } else if (msg.what == 0) {
                    // 用户性别男
                    updateUserSex(0);
                } else if (msg.what == 1) {
                    // 用户性别女
                    updateUserSex(1);
                } else if (msg.what == -1) {
                    // 用户性别未知
                    updateUserSex(-1);
                } else if (msg.what == 21) {
                    // 本科
                    updateUserSex(21);
                } else if (msg.what == 22) {
                    // 大专
                    updateUserSex(22);
                } else if (msg.what == 23) {
                    // 高中
                    updateUserSex(23);
                } else if (msg.what == 24) {
                    // 其他
                    updateUserSex(24);
                }
            }
        };
    }

    private void initView() {
        // Every label below is filled from this object, so it must be non-null when the activity
        // starts.
        user = BaseApp.getInstance().getCurrentUser();
        mActionBar = getActionBar();
        titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.personal_info));
        titleView.setBackEnabled(true);
        // Blanks the default title and hides the home icon so only the custom TitleView shows in
        // the action bar.
        mActionBar.setTitle("");
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(titleView);
        userNamely = (LinearLayout) findViewById(R.id.personal_message_user_name_ly);
        userSexly = (LinearLayout) findViewById(R.id.personal_message_user_sex_ly);
        userLocally = (LinearLayout) findViewById(R.id.personal_message_user_area_ly);
        userbirthdayly = (LinearLayout) findViewById(R.id.personal_message_user_bothday_ly);
        userEducationly = (LinearLayout) findViewById(R.id.personal_message_user_edulv_ly);
        userInterestly = (LinearLayout) findViewById(R.id.personal_message_user_interest_ly);
        userNamely.setOnClickListener(this);
        userSexly.setOnClickListener(this);
        userLocally.setOnClickListener(this);
        userbirthdayly.setOnClickListener(this);
        userEducationly.setOnClickListener(this);
        userInterestly.setOnClickListener(this);

        userName = (TextView) findViewById(R.id.user_name);
        gender = (TextView) findViewById(R.id.gender);
        address = (TextView) findViewById(R.id.address);
        birthday = (TextView) findViewById(R.id.birthday);
        education = (TextView) findViewById(R.id.education);
        interesting = (TextView) findViewById(R.id.interesting);
        personalMessageHeadPic = (ImageView) findViewById(R.id.personal_message_head_pic);
        personalMessageHeadPic.setOnClickListener(this);

        userName.setText(user.getReal_name());
        // A gender of -1 shows 未知 and 1 shows 女; any other value, such as 0, falls through to 男.
        String s = (user.getGender() == -1 ? "未知" : (user.getGender() == 1 ? "女" : "男"));
        gender.setText(s);
        address.setText(user.getLocation_area());
        birthday.setText(Helper.converToDate(user.getBirthday()));
        education.setText(user.getEducation());
        // The description is rendered as HTML here, while a successful update later sets it as
        // plain text.
        interesting.setText(Html.fromHtml(user.getDescription()));
        String imgUrl = Helper.getOriginalImageUrl(user.getImage());
        // Loads the full-size image URL into the head view with the app's shared head-picture
        // display options.
        BaseApp.getInstance().getImageLoader()
                .displayImage(imgUrl, personalMessageHeadPic, BaseApp.getInstance().getOptions_head_pic());

    }

    @Override
    public void onRight() {

    }

    @Override
    public void ondown() {

    }

    // 定义一些修改接口
    private void updateUser(final String userinfo_new, final int flag) {
        // Builds one USER_UPDATE request carrying only the field chosen by flag: 11 name, 13 area,
        // 16 description, 102 birthday, 103 image ID. Any other flag sends just user_id.
        ApiUtil.ApiRequestParams request = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_UPDATE);
        request.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
        if (flag == 11) {
            request.put("real_name", userinfo_new);
        } else if (flag == 13) {
            request.put("location_area", userinfo_new);
        } else if (flag == 16) {
            request.put("description", userinfo_new);
        } else if (flag == 102) {
            request.put("birthday", birthdayInt);
        } else if (flag == 103) {
            request.put("image", userinfo_new);
        }
        // The signature is computed over the API code and the parameters before "sign" is added,
        // so it must be placed after all other puts. Adding a field after this line would leave it
        // out of the signature.
        String code = request.getApiCodeEnum().getCode();
        String param = request.toString();
        String appsecret = "YOUR_APP_SECRET";
        String sign = FormSortMD5Util.MD5(code, param, appsecret);
        request.put("sign", sign);
        ApiUtil.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.i(TAG, response.toString());
                try {
                    // Calls getString on "returncode" and "returnmessage"; if a key is missing, a
                    // JSONException is only printed and the dialog stays open.
                    if (response.getString("returncode").equals("000000")) {
                       boolean isSuccess = response.getBoolean("record");
                        if(isSuccess){Helper.showToast(mContext,"更新成功");}
                        if (flag == 11) {
                            userName.setText(userinfo_new);
                            user.setReal_name(userinfo_new);
                        } else if (flag == 13) {
                            address.setText(userinfo_new);
                            user.setLocation_area(userinfo_new);
                        } else if (flag == 16) {
                            interesting.setText(userinfo_new);
                            user.setDescription(userinfo_new);
                        } else if (flag == 102) {
                            // Shows the new birthday with the same converter used in initView,
                            // then widens the int back to long for the model.
                            birthday.setText(Helper.converToDate(birthdayInt));
                            user.setBirthday(Long.parseLong(birthdayInt + ""));
                        }
                        // Picks the cleanup step: 102 closes the date dialog, 103 refreshes the
                        // picture, and any other flag closes the text dialog.
                        if (flag == 102) {
                            datePickDialog.dismiss();
                        } else if (flag == 103) {
                            user.setImage(userinfo_new);
                            // Only the picture path stores the user back into the app and into
                            // shared preferences as JSON; the other fields change just the
                            // in-memory object.
                            BaseApp.getInstance().setUser(user);
                            BaseApp.getInstance().saveUserInfoToSp(JSON.toJSONString(user).toString());
                            String imgUrl = Helper.getOriginalImageUrl(user.getImage());
                            BaseApp.getInstance().getImageLoader()
                                    .displayImage(imgUrl, personalMessageHeadPic,
                                            BaseApp.getInstance().getOptions_head_pic());
                        } else {
                            user_info_dialog.dismiss();
                        }

                    } else {
                        Helper.showToast(PersernalMessageActivity.this, response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.i("onFailure-->statusCode", statusCode + "");
                if (errorResponse != null) {
                    Logger.i("autoLogin", errorResponse.toString());
                }
                Helper.showToast(PersernalMessageActivity.this, "请求服务器失败，请检查网络或服务器！");
            }

        });

    }

    /**
     * Despite its name, this builds the same signed USER_UPDATE request for gender (flags 0, 1,
     * -1, sent as that number) and for education (flags 21 to 24, sent as the matching label).
     */
    private void updateUserSex(final int flag) {
        ApiUtil.ApiRequestParams request = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_UPDATE);
        request.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
        if (flag == 0) {
            request.put("gender", 0);
        } else if (flag == 1) {
            request.put("gender", 1);
        } else if (flag == -1) {
            request.put("gender", -1);
        } else if (flag == 21) {
            request.put("education", "本科");
        } else if (flag == 22) {
            request.put("education", "大专");
        } else if (flag == 23) {
            request.put("education", "高中");
        } else if (flag == 24) {
            request.put("education", "其他");
        }

        // Signed the same way as in updateUser: the MD5 covers the code and the parameters, and
        // "sign" is added last.
        String code = request.getApiCodeEnum().getCode();
        String param = request.toString();
        String appsecret = "YOUR_APP_SECRET";
        String sign = FormSortMD5Util.MD5(code, param, appsecret);
        request.put("sign", sign);
        ApiUtil.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.i(TAG, response.toString());
                try {
                    if (response.getString("returncode").equals("000000")) {
                        boolean isSuccess = response.getBoolean("record");
                        if(isSuccess){Helper.showToast(mContext,"更新成功");}
                        // Each flag writes the same value to the label and to the model. For
                        // example, flag 22 sets both to 大专.
                        if (flag == 0) {
                            gender.setText("男");
                            user.setGender(0);
                        } else if (flag == 1) {
                            gender.setText("女");
                            user.setGender(1);
                        } else if (flag == -1) {
                            gender.setText("未知");
                            user.setGender(-1);
                        } else if (flag == 21) {
                            education.setText("本科");
                            user.setEducation("本科");
                        } else if (flag == 22) {
                            education.setText("大专");
                            user.setEducation("大专");
                        } else if (flag == 23) {
                            education.setText("高中");
                            user.setEducation("高中");
                        } else if (flag == 24) {
                            education.setText("其他");
                            user.setEducation("其他");
                        }
                        // Both gender and education come from user_info_dialog, so it is closed
                        // after any successful reply.
                        user_info_dialog.dismiss();
                    } else {
                        Helper.showToast(PersernalMessageActivity.this, response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.i("onFailure-->statusCode", statusCode + "");
                if (errorResponse != null) {
                    Logger.i("autoLogin", errorResponse.toString());
                }
                Helper.showToast(PersernalMessageActivity.this, "请求服务器失败，请检查网络或服务器！");
            }

        });

    }

    @Override
    public void onClick(View v) {

        // Each row opens a dialog tied to the shared handler with its own code: 11 name, 12
        // gender, 13 area, 15 education, 16 interests. The head picture instead gets a
        // DialogVertical with its own handler.
        switch (v.getId()) {
            case R.id.personal_message_head_pic:// 更换头像

            {
                // This handler is separate from the activity one: 0 opens the camera and 1 opens
                // the gallery; other values are ignored.
                DialogVertical cameraDialog = new DialogVertical(mContext, new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        if (msg.what == 0) {
                            // 点击拍照
                            choiceCameraImg();
                        } else if (msg.what == 1) {
                            // 从相册图片选择头像
                            choiceImageFromSD();
                        }

                    }
                });
                cameraDialog.setTitle("设置头像");
                cameraDialog.setItemTitles("拍照", "从手机相册选择");
                cameraDialog.show();

            }
            break;
            case R.id.personal_message_user_name_ly:
                // 进入修改用户名页面
                user_info_dialog = new DialogChangeInfo(mContext, handler, 11);
                user_info_dialog.setTitle("更改姓名");
                user_info_dialog.show();
                break;
            case R.id.personal_message_user_sex_ly:
                // 进入修改性别页面
                user_info_dialog = new DialogChangeInfo(mContext, handler, 12);
                // Gender (2) and education (3) call setIsSexLayout with different values, so the
                // two rows get different dialog layouts.
                user_info_dialog.setIsSexLayout(2);
                user_info_dialog.setTitle("更改性别");
                user_info_dialog.show();
                break;
            case R.id.personal_message_user_area_ly:
                // 进入修改用户所在地页面
                user_info_dialog = new DialogChangeInfo(mContext, handler, 13);
                user_info_dialog.setTitle("更改所在地");
                user_info_dialog.show();

                break;
            case R.id.personal_message_user_bothday_ly:
                // 进入修改生日页面
                datePickDialog = new DatePickDialog(mContext, handler);
                datePickDialog.setTitle("更改出生日期");
                datePickDialog.show();

                break;
            case R.id.personal_message_user_edulv_ly:
                // 进入修改教育程度页面
                user_info_dialog = new DialogChangeInfo(mContext, handler, 15);
                user_info_dialog.setIsSexLayout(3);
                user_info_dialog.setTitle("更改教育程度");
                user_info_dialog.show();
                break;
            case R.id.personal_message_user_interest_ly:
                // 进入修改兴趣爱好页面
                user_info_dialog = new DialogChangeInfo(mContext, handler, 16);
                user_info_dialog.setTitle("更改兴趣领域");
                user_info_dialog.show();
                break;
            default:
                break;
        }
    }

    private void choiceImageFromSD() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, IMAGE_REQUEST_CODE);

    }

    private void choiceCameraImg() {
        // With storage present, the camera is told to write into the cache folder, which is
        // created first if missing. Without storage, the intent is started with no output target.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Helper.hasSdcard()) {
            File outVideoFile = new File(Constants.IMAGES_CACHE_FOLDER);
            // 如果图片存放的目录不存在，就创建这个目录
            if (!outVideoFile.exists()) {
                outVideoFile.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Constants.IMAGES_CACHE_FOLDER + File.separator + IMAGE_FILE_NAME)));
        }
        startActivityForResult(intent, CAMERA_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 选择相册或拍照后取得图片路径并上传头像
         */
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case IMAGE_REQUEST_CODE:
                    // 相册传得到的
                    Uri uri = data.getData();
                    imagePath = Helper.getFilePathFromContentUri(PersernalMessageActivity.this, uri);
                    if (!TextUtils.isEmpty(imagePath)) {
                        uploadImage();
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // 相机传得到的
                    if (Helper.hasSdcard()) {
                        // Rebuilds the same path passed as EXTRA_OUTPUT and uploads only if the
                        // camera actually wrote a file there.
                        String photoPath=Constants.IMAGES_CACHE_FOLDER+ File.separator+IMAGE_FILE_NAME;
                        File temp=new File(photoPath);
                        if(temp.exists()){
                            imagePath = photoPath;
                            uploadImage();
                        }
                    } else {
                        // This case is reached when storage is missing at return time; the toast
                        // is the only feedback.
                        Helper.showToast(mContext, "SD卡不可用，请检查之后继续操作！");
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadImage() {

        // Uses user_id as both user_id and resource_id, attaches the file as octet-stream, and
        // asks for overwrite under the file's own name.
        ApiUtil.ApiRequestParams request = new ApiUtil.ApiRequestParams(ApiCodeEnum.UPLOAD_IMAGE);
        String userId = BaseApp.getInstance().getCurrentUser().getId();
        request.put("user_id", userId);
        request.put("resource_id", userId);
        File myFile = new File(imagePath);
        try {
            request.put("file1", myFile, "application/octet-stream");
        } catch (FileNotFoundException e1) {
            LogUtils.e(e1.getMessage());
            Helper.showToast(mContext, "图片文件错误！");
            return;
        }
        request.put("file_name", myFile.getName());
        request.put("overwirte", true);
        request.put("app_id", "YOUR_APP_ID");

        ApiUtil.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // On success the "record" object's "_id" is passed to updateUser with flag
                    // 103, which starts a second, signed request to link the image to the user.
                    if (response.getString("returncode").equals("000000")) {
                        Helper.showToast(mContext, "上传成功！");
                        response = response.getJSONObject("record");
                        String imageId= response.getString("_id");
                        // 上传成功后更新用户头像ID
                        updateUser(imageId,103);
                    } else {
                        Helper.showToast(mContext, response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    // Any missing key in the reply is shown to the user as the raw exception
                    // message.
                    Helper.showToast(mContext, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Upload failures only show a toast; imagePath keeps its value, but nothing
                // retries the upload.
                Helper.showToast(mContext, "上传失败！");
            }
        });
    }
}
