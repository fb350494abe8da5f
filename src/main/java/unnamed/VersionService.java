/*
 * Asks the server for the newest app version, sending the installed versionCode as the only query
 * parameter. Any exception or empty response yields null, which UpdateChecker treats as no update.
 */
package unnamed;

import com.dalritro.ierp.bean.version.NetNewVerInfo;

public class VersionService extends BaseApi {

	public NetNewVerInfo getLatestVersion(int currentVersionCode) {
		StringBuilder sb = new StringBuilder(baseUrl);
		sb.append("/phone/app/updatePhoneApp.json?");
		String queryString = "versionCode=" + currentVersionCode;
		sb.append(queryString);
		NetNewVerInfo latest = null;
		try {
			String res = config.doGet(sb.toString());
			if (res != null) latest = jsonHelper.fromJson(res, NetNewVerInfo.class);
		} catch (Exception e) {
			// ignore
		}
		return latest;
	}
}
