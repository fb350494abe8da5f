package unnamed;

import android.net.Uri;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 文件描述:负责获取密信相关的服务类
 */

public class SecretService extends BaseApi {
    /**
     * 保存密码
     *
     * @param secret 密码
     * @param code   验证码，用户输入的验证码
     */
    public BaseBean saveSecret(String secret, String code) {
        // The secret and code are encoded as query values, so characters such as & or = reach the
        // server as they are.
        String url = buildUrlWithToken("/phone/dxh/secret/edit.save?secret=" + Uri.encode(secret) + "&code=" + Uri.encode(code));
        String json = config.request(url);
        return json != null ? jsonHelper.fromJson(json, BaseBean.class) : null;
    }

    /**
     * 保存密码时发送验证码
     */
    public BaseBean sendVerifyCode() {
        String url = buildUrlWithToken("/phone/dxh/secret/sendVerify.save?");
        String json = config.request(url);
        return json != null ? jsonHelper.fromJson(json, BaseBean.class) : null;
    }
}
