package unnamed;

import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbumResponse;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudioResponse;

/**
 * Crazy English albums by category and the audios of an album; null when the request or the
 * parse fails.
 */
public class CrazyEnglishService extends BaseApi {

    /**
     * @param category 学段名称（小学/初中/高中），编码后放入查询串
     */
    public CrazyEnglishAlbumResponse getAlbums(String category, int start, int length) {
        // Category names are Chinese, so they must be percent-encoded. start and length are
        // numbers and need none.
        String url = baseUrl + "/phone/crazyEnglish/album.json?category=" + AppUtils.urlEncode(category)
                + "&start=" + start + "&length=" + length;
        // A null reply or any exception leaves null.
        CrazyEnglishAlbumResponse response = null;
        try {
            String json = config.request(url);
            if (json != null) {
                response = jsonHelper.fromJson(json, CrazyEnglishAlbumResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * A length of 0 asks for every audio of the album.
     */
    public CrazyEnglishAudioResponse getAudios(String albumId, int start, int length) {
        // start counts rows, not pages: start 10 with length 10 is the second page of ten.
        String url = baseUrl + "/phone/crazyEnglish/audio.json?albumId=" + albumId + "&start=" + start + "&length=" + length;
        CrazyEnglishAudioResponse response = null;
        try {
            String json = config.request(url);
            if (json != null) {
                response = jsonHelper.fromJson(json, CrazyEnglishAudioResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
