/*
 * Edits the signed-in user's profile. onCreate binds views, builds fixed sex and avatar-source
 * options and loads details on a worker thread; InfoHandler receives results on the main thread,
 * keyed by message codes 0 to 5. Text fields, selection dialogs and the date picker write into the
 * shared userDetail bean and call save, which shows the save button and sets modified; that button
 * submits every field in one request, and success finishes the activity. Avatar changes take their
 * own path: camera or gallery, system crop, a temporary PNG, upload, then message 4. Back
 * navigation asks for confirmation while modified is set.
 */
package com.dalritro.ierp.me;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.IdentityBean;
import com.dalritro.ierp.bean.NetUserDetail;
import com.dalritro.ierp.bean.NetUserDetailData;
import com.dalritro.ierp.bean.NetUserInfoUpdateDetail;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.UserDetailBean;
import com.dalritro.ierp.frame.BaseChildActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AccountApi;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.MessageDialog;
import unnamed.SelectDialog;

public class PersionInfoActivity extends BaseChildActivity implements TextWatcher,
            View.OnClickListener, SelectDialog.OnMenuClickListener {
	
	/**
	 * Non-null while an avatar upload or an info submit runs; submitInfo refuses a second submit
	 * while it is set, and InfoHandler cancels and clears it on every message. The initial load
	 * uses showLoadingView instead.
	 */
	private Dialog loadingDialog;
	
	private AccountApi userService  = null;
	private Handler    handler      = null;
	
    private View iconLayout        = null;
    private View contentLayout     = null;
    
    private CircleImageView photoView    = null;   // 头像
    private View            nicknameLayout = null;   // 昵称
    private EditText        nicknameEdit = null;
    private View            nameLayout   = null;   // 姓名
    private EditText        nameEdit     = null;
    private View            sexLayout    = null;   // 性别
    private TextView        sexText      = null;
    private View            roleLayout   = null;   // 身份
    private TextView        roleText     = null;
    private View            birthdayLayout = null; // 出生日期
    private TextView        birthdayText = null;
    private View            qqLayout    = null;
    private EditText        qqEdit      = null;
    private View            addressLayout = null;
    private EditText        addressEdit   = null;
    private View            companyLayout = null;
    private EditText        companyEdit   = null;
    
    private UserDetailBean  userDetail    = null;
    private List<IdentityBean> sexOptions = new ArrayList<IdentityBean>(2);
    private List<IdentityBean> iconOptions = new ArrayList<IdentityBean>(2);
    /**
     * Null until showUserDetail fills it from the server response.
     */
    private List<IdentityBean> roleOptions = null;
    /**
     * Set by save, cleared after showUserDetail fills the form and after a successful submit;
     * confirmExit asks before leaving only while it is true.
     */
    private boolean            modified    = false;  // 标识资料是否被编辑
    /**
     * The cropped avatar is kept here so updateLocalUser can show it once the upload succeeds.
     */
    private Bitmap  photo     = null;      // 新头像位图.
    /**
     * Set to the camera output file or the gallery URI, then read by startCrop as the crop input.
     */
    Uri photoUri = null;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persion_info);
        setTitleRes(R.string.edit_persioninfo_text);
        // Views are bound and options built before the load, because showUserDetail fills these
        // views and looks up sex text in sexOptions.
        bindViews();
        userService = new AccountApi();
        handler = new InfoHandler(this);
        initOptions();
        loadUserDetail();
    }
	
    private void initOptions() {
        IdentityBean maleOpt = new IdentityBean();
        // The values "1" and "2" are what userDetail stores for sex; the list position is the
        // index SelectDialog reports back.
        maleOpt.setValue("1");
        maleOpt.setText("男");
        IdentityBean opt = new IdentityBean();
        opt.setValue("2");
        opt.setText("女");
        sexOptions.add(maleOpt);
        sexOptions.add(opt);
        
        opt = new IdentityBean();
        // Index 0 of the avatar options launches the camera; onClick(tag, index) treats any other
        // index as the gallery.
        opt.setValue("1");
        opt.setText("拍照");
        IdentityBean albumOpt = new IdentityBean();
        albumOpt.setValue("2");
        albumOpt.setText("从相册获取");
        iconOptions.add(opt);
        iconOptions.add(albumOpt);
    }
    
    /**
     * 非立即提交的修改需要用户点击头标栏右侧按钮来提交.
     */
    private void save() {
    		// Sends nothing; it only exposes the save button and marks the form as edited.
    		showRightNormalButton();
    		setRightNormalText("保存");
    		
    		modified = true;
    }
    
    /**
     * Returns "" when the list is null or no option matches, so an unknown sex value shows blank
     * text; a null value never matches.
     */
    private String findTextByValue(List<IdentityBean> opts, final String value) {
        if (opts != null) {
            for (IdentityBean opt : opts) {
                if (opt.getValue().equals(value))
                    return opt.getText();
            }
        }
        return "";
    }
    
    /**
     * Returns -1 when nothing matches, the same index the avatar dialog is opened with.
     */
    private int findIndexByValue(List<IdentityBean> opts, final String value) {
        if (opts != null) {
            int i = 0;
            for (IdentityBean opt : opts) {
                if (opt.getValue().equals(value))
                    return i;
                i++;
            }
        }
        return -1;
    }
    
    /**
     * 绑定界面控件
     */
    private void bindViews() {
        iconLayout   = findViewById(R.id.icon_layout);
        contentLayout = findViewById(R.id.content_layout);
        
        photoView = (CircleImageView)findViewById(R.id.person_info_photo);
        nicknameLayout = findViewById(R.id.nickname);
        nicknameEdit =  (EditText)findViewById(R.id.nickname_value);
        nameLayout     = findViewById(R.id.name);
        nameEdit      =  (EditText)findViewById(R.id.name_value);
        sexLayout      = findViewById(R.id.sex);
        sexText       =  (TextView)findViewById(R.id.sex_value);
        roleLayout     = findViewById(R.id.role);
        roleText      =  (TextView)findViewById(R.id.role_value);
        birthdayLayout = findViewById(R.id.birthday);
        birthdayText   =  (TextView)findViewById(R.id.birthday_value);
        qqLayout           = findViewById(R.id.qq);
        qqEdit            =  (EditText)findViewById(R.id.qq_value);
        addressLayout      = findViewById(R.id.address);
        addressEdit       =  (EditText)findViewById(R.id.address_value);
        companyLayout      = findViewById(R.id.company);
        companyEdit       =  (EditText)findViewById(R.id.company_value);
        
        // The form stays hidden until showUserDetail has data to show.
        contentLayout.setVisibility(View.GONE);
        
        // One watcher serves all five fields; afterTextChanged tells them apart by the identity of
        // the Editable it receives.
        nicknameEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);
        qqEdit.addTextChangedListener(this);
        addressEdit.addTextChangedListener(this);
        companyEdit.addTextChangedListener(this);
        
        // The nickname, name, qq, address and company layouts are registered here, but their
        // onClick branches are empty.
        iconLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        roleLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
    }
    
    
    @Override
    public void onRightNormalClick() {
        // 点击右侧保存按钮, 提交修改后的信息
    	submitInfo();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Outcomes: code 0 sends message 0 with the data; code 3109 goes to handleSessionExpired; any
     * other code sends message 1 with the server text; a null response or an exception sends
     * message 1 without text, which gives the generic toast.
     */
    private void loadUserDetail() {
    		showLoadingView();
    		new Thread(new Runnable() {
    			public void run() {
    				try {
    					NetUserDetail rsp = userService.getUserDetail();
    					if (rsp != null) {
    						int code = rsp.getCode();
    						if (code == 0) {
    							handler.obtainMessage(0, rsp.getData()).sendToTarget();
    						} else if (code == 3109) {
    							handleSessionExpired(handler);
    						} else {
    							handler.obtainMessage(1, rsp.getMessage()).sendToTarget();
    						}
    					} else {
    						handler.sendEmptyMessage(1);
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    					handler.sendEmptyMessage(1);
    				}
    			}
    		}).start();
    }
    
    /**
     * 更新用户头像
     */
    private void uploadAvatar(final File tempFile) {
        // Success sends message 4 with the returned UserBean; a null response, a nonzero code or
        // an exception all end in message 5.
        loadingDialog = AppUtils.showLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUserLogin rsp = userService.uploadPhoto(tempFile);
                    if (rsp != null && rsp.getCode() == 0) {
                        handler.obtainMessage(4, rsp.getData()).sendToTarget();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handler.sendEmptyMessage(5);
            }
        }).start();
    }
    
    /**
     * 提交用户信息
     */
    private void submitInfo() {
        // The nickname is read from userDetail, which afterTextChanged keeps in step with the
        // field, and must be 1 to 16 characters; 17 characters are rejected before any request.
        String value = userDetail.getNickname();
        if (value.length() == 0) {
            AppUtils.showToast("昵称不能为空！", this);
            return;
        } else if (value.length() > 16) {
            AppUtils.showToast("昵称长度不能大于16位！", this);
            return;
        }
        // A showing dialog means an upload or submit is already running.
        if (loadingDialog != null) {
            AppUtils.showToast("正在提交信息..！", this);
            return;
        }
        loadingDialog = AppUtils.showLoadingDialog(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Each field passes through nullToEmpty, so the request always carries eight
                    // strings.
                    NetUserInfoUpdateDetail rsp = userService.updateUserInfo(
                    		nullToEmpty(userDetail.getNickname()),
                    		nullToEmpty(userDetail.getRealname()),
                    		nullToEmpty(userDetail.getSex()),
                    		nullToEmpty(userDetail.getIdentity()),
                    		nullToEmpty(userDetail.getBirthday()),
                    		nullToEmpty(userDetail.getQq()),
                    		nullToEmpty(userDetail.getAddresses()),
                    		nullToEmpty(userDetail.getSchool()));
                    if (rsp != null && rsp.getCode() == 0) {
                        // Posted before the session update below; the handler then finishes the
                        // activity on the main thread.
                        handler.obtainMessage(2, rsp.getData()).sendToTarget();
                        // Copies the nickname returned by the server into the session user.
                        UserBean user = AppSession.getInstance().getUser();
                        user.setNickname(rsp.getData().getNickname());
                        AppSession.getInstance().setUser(user);
                        return;
                    } else if (rsp != null){
                        handler.obtainMessage(3, rsp.getMessage()).sendToTarget();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached for a null response or an exception; obj stays null, so the handler
                // shows its generic update toast.
                handler.sendEmptyMessage(3);
            }
        }).start();
    }
    
    /**
     * 刷新界面信息
     */
    public void showUserDetail(NetUserDetailData detail) {
        // Clears the loading or retry state shown before the form appears.
        removeStateView();
        roleOptions  = detail.getIdentity();
        contentLayout.setVisibility(View.VISIBLE);
        UserDetailBean bean = detail.getUser();
        // This bean is edited in place by every handler and submitted as a whole.
        userDetail    = bean;
        // Setting text fires afterTextChanged, and userDetail is already assigned, so each of
        // these calls save; the button hiding and modified reset below undo that, so a fresh load
        // does not count as an edit.
        nicknameEdit.setText(bean.getNickname());
        nameEdit.setText(bean.getRealname());
        sexText.setText(findTextByValue(sexOptions, bean.getSex()));
        roleText.setText(findTextByValue(roleOptions, bean.getIdentity()));
        birthdayText.setText(bean.getBirthday());
        qqEdit.setText(bean.getQq());
        addressEdit.setText(bean.getAddresses());
        companyEdit.setText(bean.getSchool());
        
        // The avatar URL joins the material server URL and the image path with the file separator.
        if (bean.getImgUrl() != null) 
        		ImageLoader.getInstance().displayImage(bean.getMaterialServerUrl()+File.separatorChar+bean.getImgUrl(), photoView);
        
        hideRightNormalButton();
        modified = false;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * 更新本地保存的用户信息
     */
    private void updateLocalUser(UserBean user) {
    		// Shows the locally cropped bitmap instead of reloading from the server, then stores
    		// the user returned by the upload in the session.
    		photoView.setImageBitmap(photo);
    		AppSession.getInstance().setUser(user);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == iconLayout.getId()) {
            /** 修改头像 */
            SelectDialog.show(this, iconOptions, -1, "修改头像", "icon");
        } else if (v.getId() == nicknameLayout.getId()) {
        } else if (v.getId() == nameLayout.getId()) {
        } else if (v.getId() == sexLayout.getId()) {
            /** 修改性别 */
            SelectDialog.show(this, sexOptions, findIndexByValue(sexOptions, userDetail.getSex()), "修改性别", "sex");
        } else if (v.getId() == roleLayout.getId()) {
            /** 修改身份 */
            SelectDialog.show(this, roleOptions, findIndexByValue(roleOptions, userDetail.getIdentity()), "修改身份", "role");
        } else if (v.getId() == birthdayLayout.getId()) {
            /** 弹出日期选择框 */
            Calendar cal = Calendar.getInstance();
            // When parsing gives null, the calendar stays at the current date.
            Date date = AppUtils.parseDate(userDetail.getBirthday(), "yyyy-MM-dd");
            if (date != null) {
	            cal.setTime(date);
	        }
            showDatePicker(cal);
        } else if (v.getId() == qqLayout.getId()) {
        } else if (v.getId() == addressLayout.getId()) {
        } else if (v.getId() == companyLayout.getId()) {
        }
    }
    
    /**
     * Hides the form and shows the retry view; onRetryClick clears it and loads again.
     */
    public void showEmptyState() {
        contentLayout.setVisibility(View.GONE);
        showRetryView();
    }
    
    @Override
    protected void onRetryClick() {
        removeStateView();
        loadUserDetail();
    }
    
    private void showDatePicker(Calendar cal) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                // DatePicker months are zero-based, hence the +1; parts are not zero-padded, so
                // month index 2 and day 7 give "-3-7" after the year.
                String value = year + "-" + (month + 1) + "-" + day;
                birthdayText.setText(value);
                userDetail.setBirthday(value);
                save();
            }
        };
        // Calendar.MONTH is zero-based, which is what the dialog expects.
        DatePickerDialog dpd = new DatePickerDialog(this, R.style.DatePickerDialog,
        		listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
        		cal.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
            case 22:
                // 选取了系统相册中的照片
                if (data == null) {
                    // 返回数据为空表明出现问题
                    return;
                }
                // The picked gallery URI becomes the crop input.
                photoUri = data.getData();
                startCrop();
                break;
            case 24:
                // 照相返回照片
                startCrop();
                break;
            case 23:
                // 裁切照片照片
                if (data != null) {
                    handleImageResult(data);
                }
                break;
            }
        }
    }
    
    private void handleImageResult(Intent data) {
        // The crop asks for return-data, so the bitmap may arrive in the "data" extra; otherwise
        // it is read from the returned URI.
        photo = data.getParcelableExtra("data");
        if (photo == null) {
            // 未直接返回位图时, 从Uri读取
            Uri uri = data.getData();
            if (uri != null) {
                photo = loadBitmapFromUri(uri);
            }
        }

        if (photo != null) {
            // Written to a temporary PNG because uploadPhoto takes a File.
            File tempFile = saveBitmapToFile(photo);
            uploadAvatar(tempFile);
        }
    }

    private Bitmap loadBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        // Try-with-resources closes the stream; an IOException leaves the bitmap null, so no
        // upload starts.
        try (InputStream in = this.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * 启动系统裁切界面. 在相册选择或拍摄到新照片之后
     */
    private void startCrop() {
        // Asks for a square crop at 100x100, returned inline; the result comes back under request
        // code 23.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 23);
    }
    
    
    /**
     * 将Bitmap转换成文件保存到本地
     */
    public File saveBitmapToFile(Bitmap bitmap) {

        File tempFile = null;
        FileOutputStream fos = null;
        try {
            tempFile = AppUtils.createTempPngPath();
            // Creates the parent directories first, since createNewFile throws when they are
            // missing.
            new File(tempFile.getParent()).mkdirs();
            tempFile.createNewFile();
            fos = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null instead of a partly written file.
            tempFile = null;
        } finally {
            try {
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return tempFile;
    }
    
    @Override
    public void onClick(String tag, int index) {
        // The tag tells which SelectDialog made the choice: "icon", "sex" or "role".
        if (tag.equals("icon")) {
            if (index == 0) {
                // When either permission check fails, this method does nothing more.
                if (AppUtils.checkCameraPermission(this) && AppUtils.checkStoragePermission(this)) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    try {
                        // Creating the temporary path can throw, which is reported as a missing SD
                        // card.
                        photoUri = Uri.fromFile(AppUtils.createTempPngPath());
                        intent.putExtra("output", photoUri);
                        startActivityForResult(intent, 24);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast("检测到您没有SD卡,无法使用相机", this);
                    }
                }
            } else {
                // Image content picked here returns under request code 22.
                Intent intent = new Intent("android.intent.action.GET_CONTENT",
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 22);
            }
        } else if (tag.equals("sex")) {
            // The index is a list position from the dialog; the option's value goes into the bean
            // and its text is looked up again for display.
            IdentityBean opt = sexOptions.get(index);
            userDetail.setSex(opt.getValue());
            sexText.setText(findTextByValue(sexOptions, opt.getValue()));
            save();
        } else if (tag.equals("role")) {
            IdentityBean opt = roleOptions.get(index);
            userDetail.setIdentity(opt.getValue());
            roleText.setText(findTextByValue(roleOptions, opt.getValue()));
            save();
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // userDetail is null until the first load, so edits before then are not recorded.
        if (s != null && userDetail != null) {
            save();
            // Reference comparison, since each EditText hands this watcher its own Editable.
            if (nicknameEdit.getText() == s) {
                userDetail.setNickname(s.toString());
            } else if (nameEdit.getText() == s) {
                userDetail.setRealname(s.toString());
            } else if (qqEdit.getText() == s) {
                userDetail.setQq(s.toString());
            } else if (addressEdit.getText() == s) {
                userDetail.setAddresses(s.toString());
            } else if (companyEdit.getText() == s) {
                userDetail.setSchool(s.toString());
            }
        }
    }
    
    @Override
    protected boolean shouldFinishOnBack() {
        return false;
    }
    
    @Override
    protected void onBackClick() {
        super.onBackClick();
        confirmExit();
    }

    private void confirmExit() {
    		// With unsaved edits, finishing waits for the dialog's confirm; otherwise it happens
    		// at once.
    		if (modified) {
    			MessageDialog dialog = MessageDialog.create(this, "提示", getString(R.string.no_save_persion_info_toast));
    			dialog.setListener(new MessageDialog.OnConfirmListener() {
    				@Override
    				public void onConfirm() {
    					finish();
    				}
    			});
    			dialog.show();
    		} else {
    			finish();
    		}
    }
    
    @Override
    public void onBackPressed() {
    		confirmExit();
    }


    private String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Holds the activity weakly, so a collected activity's messages are dropped; every message
     * first cancels the loading dialog.
     */
    static class InfoHandler extends Handler {
        private WeakReference<PersionInfoActivity> activityRef   = null;
        
        InfoHandler(PersionInfoActivity activity) {
            this.activityRef = new WeakReference<PersionInfoActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            PersionInfoActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.cancel();
                    activity.loadingDialog = null;
                }
                switch (msg.what) {
                case 0:
                    // Task完成
                    activity.showUserDetail((NetUserDetailData)msg.obj);
                    break;
                case 1:
                    String errMsg = (String)msg.obj;
                    if (errMsg != null)
                        AppUtils.showToast(errMsg, activity);
                    else
                        AppUtils.showToast("数据获取失败!请检查网络是否连接!", activity);
                    activity.showEmptyState();
                    break;
                case 2:
                    AppUtils.showToast("操作成功!", activity);
                    // Clears the edited state before finishing after a successful submit.
                    activity.hideRightNormalButton();
                    activity.modified = false;
                    activity.finish();
                    break;
                case 3:
                    errMsg = (String)msg.obj;
                    if (errMsg != null)
                        AppUtils.showToast(errMsg, activity);
                    else
                        AppUtils.showToast("更新失败了!请检查网络是否连接!", activity);
                    break;
                case 4:
                    // Runs only after a successful avatar upload.
                    activity.updateLocalUser((UserBean)msg.obj);
                    break;
                case 5:
                    AppUtils.showToast("头像修改失败了!请检查网络是否连接!", activity);
                    break;
                }
            }
        }
    }
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
