/*
 * Builds each account endpoint's URL from baseUrl and either passes it to userApi or requests it
 * through config and parses the reply with jsonHelper into the matching bean. Calls made for a
 * signed-in user build their URL with buildUrlWithToken. Login, registration, verify-code and
 * password-recovery calls append to baseUrl directly. Free-text values and passwords go through
 * AppUtils.urlEncode. Phone numbers, codes and ids are appended as given. Password recovery runs
 * as requestFindPwdVCode, then checkFindPwdVCode, then resetPassword.
 */
package unnamed;

import com.dalritro.ierp.bean.NetIntegral;
import com.dalritro.ierp.bean.NetRequestVCode;
import com.dalritro.ierp.bean.NetReturnInt;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetTotleIntegral;
import com.dalritro.ierp.bean.NetUserDetail;
import com.dalritro.ierp.bean.NetUserInfoUpdateDetail;
import com.dalritro.ierp.bean.NetUserLogin;

import java.io.File;

/**
 * Account endpoints: login, registration, verify codes, password, user detail and points. URLs are
 * handed to UserApi, which returns null on failure; calls that UserApi has no method for parse
 * here and return null on failure too.
 */
public class AccountApi extends BaseApi {

    /**
     * Built with the config inherited from BaseApi, so the requests it makes use the same
     * configuration as those made here.
     */
    private UserApi userApi = new UserApi(config);

    /**
     * 账号密码登录，用户名和密码以表单提交
     */
    public NetUserLogin login(String userName, String password) {
        String url = baseUrl + "/phone/user/login.json";
        // The two arrays are paired by position: name 0 goes with value 0 and name 1 with value 1.
        // This keeps the credentials out of the query string.
        return userApi.login(url, new String[]{"userName", "password"}, new String[]{userName, password});
    }

    /**
     * 微信登录
     */
    public NetUserLogin loginByWx(String nickname, String sex, String openid, String headImgUrl) {
        // Each of the four values is encoded, so a space or an & in a nickname or image URL cannot
        // split the query.
        String url = baseUrl + "/phone/user/wxLogin.json?nickname=" + AppUtils.urlEncode(nickname)
                + "&sex=" + AppUtils.urlEncode(sex) + "&openid=" + AppUtils.urlEncode(openid)
                + "&headImgUrl=" + AppUtils.urlEncode(headImgUrl);
        // The reply has the same shape as a password login and is parsed by requestLogin into
        // NetUserLogin.
        return requestLogin(url);
    }

    /**
     * 注册时获取验证码
     */
    public NetRequestVCode requestVcode(String phone) {
        // No token is attached, because the user has no account yet at this point.
        String url = baseUrl + "/phone/user/sendRegVCode.json?phone=" + phone;
        return userApi.requestVerifyCode(url);
    }

    public NetUserLogin register(String phone, String password, String vcode) {
        // Only the password is encoded; phone and vcode are appended as given.
        String url = baseUrl + "/phone/user/register.json?phone=" + phone
                + "&password=" + AppUtils.urlEncode(password) + "&vcode=" + vcode;
        // A successful registration returns the same login bean as login, so the caller gets a
        // signed-in result directly.
        return requestLogin(url);
    }

    /**
     * 找回密码时获取验证码
     */
    public NetRequestVCode requestFindPwdVCode(String phone) {
        String url = baseUrl + "/phone/user/sendFindPwdVCode.json?phone=" + phone;
        return userApi.requestVerifyCode(url);
    }

    public NetSimpleObject checkFindPwdVCode(String phone, String vcode) {
        String url = baseUrl + "/phone/user/checkFindPwdVCode.json?phone=" + phone + "&vcode=" + vcode;
        return userApi.postSimpleResult(url);
    }

    /**
     * Carries no code or token: the server resets the phone that last passed checkFindPwdVCode.
     */
    public NetSimpleObject resetPassword(String phone, String password, String confirmPassword) {
        String url = baseUrl + "/phone/user/resetPwd.json?phone=" + phone
                + "&password=" + AppUtils.urlEncode(password)
                + "&confirmPassword=" + AppUtils.urlEncode(confirmPassword);
        return userApi.postSimpleResult(url);
    }

    /**
     * 绑定手机时获取验证码
     */
    public NetRequestVCode requestBindVCode(String phone) {
        // The path already carries its query, and buildUrlWithToken turns that whole string into
        // the signed-in URL.
        String url = buildUrlWithToken("/phone/user/sendBindVCode.json?phone=" + phone);
        return userApi.requestVerifyCode(url);
    }

    public NetSimpleObject bindPhone(String phone, String vcode) {
        String url = buildUrlWithToken("/phone/user/bindPhone.json?phone=" + phone + "&vcode=" + vcode);
        return userApi.postSimpleResult(url);
    }

    public NetUserDetail getUserDetail() {
        String url = buildUrlWithToken("/phone/user/detail.json");
        return userApi.getUserDetail(url);
    }

    public NetUserInfoUpdateDetail updateUserInfo(String nickname, String realname, String sex, String identity,
                                                  String birthday, String qq, String addresses, String school) {
        // All eight fields are encoded and sent together on every call.
        String url = buildUrlWithToken("/phone/user/update.save?nickname=" + AppUtils.urlEncode(nickname)
                + "&realname=" + AppUtils.urlEncode(realname)
                + "&sex=" + AppUtils.urlEncode(sex)
                + "&identity=" + AppUtils.urlEncode(identity)
                + "&birthday=" + AppUtils.urlEncode(birthday)
                + "&qq=" + AppUtils.urlEncode(qq)
                + "&addresses=" + AppUtils.urlEncode(addresses)
                + "&school=" + AppUtils.urlEncode(school));
        return userApi.getUserInfoUpdateDetail(url);
    }

    /**
     * 上传头像，文件以 multipart 字段 "file" 提交；返回的用户信息含新的头像地址
     */
    public NetUserLogin uploadPhoto(File photo) {
        String url = buildUrlWithToken("/phone/user/uploadPhoto.save");
        NetUserLogin result = null;
        try {
            // A null reply leaves result null, and so does any exception from the upload or the
            // parse, which is printed.
            String json = config.upload(url, "file", photo);
            if (json != null) {
                result = jsonHelper.fromJson(json, NetUserLogin.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 积分明细
     */
    public NetIntegral getIntegral() {
        String url = buildUrlWithToken("/phone/user/integral/list.json");
        return userApi.getIntegral(url);
    }

    /**
     * 积分总数
     */
    public NetTotleIntegral getTotalIntegral() {
        String url = buildUrlWithToken("/phone/user/integral/total.json");
        NetTotleIntegral result = null;
        try {
            // Same request-then-parse pattern as requestLogin, with NetTotleIntegral as the target
            // type.
            String json = config.request(url);
            if (json != null) {
                result = jsonHelper.fromJson(json, NetTotleIntegral.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 缓存课程前扣除积分；data 为 1 表示扣除成功
     */
    public NetReturnInt deductIntegral(String courseId) {
        // The courseId goes into the query as given.
        String url = buildUrlWithToken("/phone/user/integral/deduct.json?courseId=" + courseId);
        NetReturnInt result = null;
        try {
            String json = config.request(url);
            if (json != null) {
                result = jsonHelper.fromJson(json, NetReturnInt.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shared by loginByWx and register. It returns null when config.request gives null or when the
     * request or the parse throws.
     */
    private NetUserLogin requestLogin(String url) {
        NetUserLogin result = null;
        try {
            String json = config.request(url);
            if (json != null) {
                result = jsonHelper.fromJson(json, NetUserLogin.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
