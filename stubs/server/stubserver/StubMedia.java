package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Media made in code: solid-colour PNG placeholders, a short WAV tone (the media file that video
 * and audio URLs point to), a placeholder update package, and the small HTML pages.
 */
public class StubMedia {

    /** A solid-colour PNG; the colour follows from the name, so different images differ. */
    public static byte[] png(String name, int width, int height) {
        int h = name.hashCode();
        int r = 64 + ((h >> 16) & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + (h & 0x7f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) r;
                row[2 + x * 3] = (byte) g;
                row[3 + x * 3] = (byte) b;
            }
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(width);
            hd.writeInt(height);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Two seconds of a 440 Hz tone, 8 kHz 8-bit mono PCM in a WAV container. */
    public static byte[] wav() {
        int rate = 8000, n = rate * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        le32(out, 36 + n);
        writeAscii(out, "WAVEfmt ");
        le32(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, rate);
        le32(out, rate);
        le16(out, 1);
        le16(out, 8);
        writeAscii(out, "data");
        le32(out, n);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, (v >>> 16) & 0xffff);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    /** The file behind the update download: a zip archive holding one text entry, not an app. */
    public static byte[] updatePackage(String versionName) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("placeholder update " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    /** The points recharge page; its buttons call the app's "ierp" bridge the way the pay flow expects. */
    public static String buyCreditsPage(String nickname, int points, String orderId) {
        String call = "ierp.order('stubpartner','" + orderId + "','nonce" + orderId + "','"
                + (System.currentTimeMillis() / 1000) + "','Sign=WXPay','stubsign')";
        return page("积分充值", "<p id=\"user\">" + esc(nickname) + "</p><p id=\"points\">当前积分：" + points + "</p>"
                + "<button id=\"buy\" onclick=\"" + call + "\">充值 1000 积分（10 元）</button>");
    }

    /** The study-code (导学号) query page; its links call the app's "daoxuehaolib" bridge. */
    public static String studyCodePage(String code) {
        return page("导学号 " + code, "<p id=\"code\">" + esc(code) + "</p>"
                + "<p>本导学号对应的学习资料与答案解析。</p>"
                + "<a id=\"answer\" href=\"javascript:daoxuehaolib.openAnswer()\">查看答案</a> "
                + "<a id=\"password\" href=\"javascript:daoxuehaolib.passwordSetting()\">家长密码</a>"
                + "<script>var DXH={openAnswer:function(){document.getElementById('code').innerHTML+=' (答案)';}};"
                + "if(window.daoxuehaolib)daoxuehaolib.setAppTitle('导学号 " + esc(code) + "');</script>");
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
