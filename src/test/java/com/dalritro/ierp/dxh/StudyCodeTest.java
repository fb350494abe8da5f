/*
 * Robolectric tests of the study-code lookup: a typed code reaching the result screen's web page,
 * the guardian prompt on that screen, and a code read by OCR from the camera. The typed-code test
 * checks the loaded query URL against the stub server, fetches that URL directly, and calls the
 * page's JavaScript bridge methods by hand, as the page's script would. OcrEngine gets its
 * recognised text per test and is reset after each one, so text from one test never reaches the
 * next.
 */
package com.dalritro.ierp.dxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritro.ierp.MainFunctionActivity;
import com.dskhekwds.dskjhewjd.R;
import com.renrevex.androidlib.widget.DXHWebView;
import com.renrevex.reg.OCRCaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import ocr.OcrEngine;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Study-code lookup (typed and by OCR) and the guardian prompt on its result screen. */
public class StudyCodeTest extends DxhTest {

    private static final String GUARD = "654321";

    @After
    public void clearOcr() {
        // Resets the static recognised text, which a later test would otherwise see.
        OcrEngine.setRecognizedText(null);
    }

    /**
     * Types the code, presses search and returns the result screen that was started; a guardian
     * prompt may be showing on it.
     */
    private RenreVexResultActivity lookUp(MainFunctionActivity hub, String code) {
        ((EditText) hub.findViewById(R.id.main_func_dxh_edit)).setText(code);
        click(hub, R.id.main_func_search_btn);
        return next(hub);
    }

    /**
     * Fetches a page over plain java.net, outside the app, in 4096-byte reads.
     */
    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8 so the page text compares as characters.
        return out.toString("UTF-8");
    }

    @Test
    public void typedCodeLoadsQueryPageWhoseCallsAct() throws Exception {
        setGuardOnServer(GUARD);
        RenreVexResultActivity result = lookUp(signedInHub(), "DXH2024");

        // the guardian prompt of the result screen
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        type(prompt, R.id.dialog_dxh_monitor_input_edit, GUARD);
        click(prompt, R.id.dialog_dxh_monitor_input_btn);
        assertFalse(prompt.isShowing());

        DXHWebView web = (DXHWebView) result.findViewById(R.id.renrevexlib_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the code, password=1 and a token; only the prefix is checked, so the
        // token value is not.
        assertTrue(url, url.startsWith(server.url() + "/phone/dxh/query.view?code=DXH2024&password=1&token="));
        // Fetching the same URL directly shows that the stub puts the code into the page.
        assertTrue(get(url).contains("<p id=\"code\">DXH2024</p>"));

        // The bridge is registered as daoxuehaolib, and calling its methods here acts as the
        // page's script would.
        DXHWebView.JsBridge page = (DXHWebView.JsBridge) shadowOf(web).getJavascriptInterface("daoxuehaolib");
        page.setAppTitle("导学号 DXH2024");
        // The bridge's UI work runs through the main looper, so it is idled before the title is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("导学号 DXH2024", ((TextView) result.findViewById(R.id.renrevexlib_title)).getText().toString());

        // openBrowser starts an ACTION_VIEW intent for the address it is given.
        page.openBrowser("http://example.org/more");
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/more", browser.getDataString());

        // a link on the page: the app's own page stays in the view, another site goes to the browser
        WebViewClient links = shadowOf(web).getWebViewClient();
        String own = server.url() + "/phone/dxh/query.view?code=DXH2025";
        // A link on the stub server's host loads in the same web view, while a link elsewhere
        // leaves the last loaded URL alone and starts a view intent.
        links.shouldOverrideUrlLoading(web, own);
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        links.shouldOverrideUrlLoading(web, "http://example.org/page");
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://example.org/page", shadowOf(result).getNextStartedActivity().getDataString());

        // passwordSetting opens DXHSettingActivity.
        page.passwordSetting();
        ShadowLooper.idleMainLooper();
        assertStarted(result, DXHSettingActivity.class);

        // monitoring is on: the answer waits for the guardian password
        page.openAnswer();
        // While monitoring is on, openAnswer asks for the password; once it passes, the web view
        // runs javascript:DXH.openAnswer().
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        type(ask, R.id.dialog_dxh_monitor_input_edit, GUARD);
        click(ask, R.id.dialog_dxh_monitor_input_btn);
        assertEquals("javascript:DXH.openAnswer()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void promptChecksPasswordAndCanSwitchMonitoringOff() {
        setGuardOnServer(GUARD);
        MainFunctionActivity hub = signedInHub();
        lookUp(hub, "DXH2024");
        Dialog prompt = ShadowDialog.getLatestDialog();
        CheckBox off = (CheckBox) prompt.findViewById(R.id.dialog_dxh_monitor_input_checkbox);
        // The checkbox for switching monitoring off is shown in this prompt.
        assertTrue(off.isShown());

        // An empty password and a wrong one each give a toast and keep the prompt open.
        type(prompt, R.id.dialog_dxh_monitor_input_edit, "");
        click(prompt, R.id.dialog_dxh_monitor_input_btn);
        assertEquals("请输入监护密码", ShadowToast.getTextOfLatestToast());
        type(prompt, R.id.dialog_dxh_monitor_input_edit, "111111");
        click(prompt, R.id.dialog_dxh_monitor_input_btn);
        assertEquals("监护密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());

        // With the box checked, the right password closes the prompt and stores monitor_open as
        // false.
        off.setChecked(true);
        type(prompt, R.id.dialog_dxh_monitor_input_edit, GUARD);
        click(prompt, R.id.dialog_dxh_monitor_input_btn);
        assertFalse(prompt.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("monitor_open", true));

        // the next lookup goes without the password
        RenreVexResultActivity again = lookUp(hub, "DXH2025");
        // With monitoring off, the next result screen starts without the password-toggle extra.
        assertFalse(again.getIntent().hasExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE"));
    }

    @Test
    public void ocrCodeComesBackAndOpensLookup() {
        MainFunctionActivity hub = launchToHub();
        // The OCR screen is started for result; the request is kept so that its result can be
        // returned later.
        click(hub, R.id.main_func_dxh_ocr);
        Intent request = shadowOf(hub).peekNextStartedActivityForResult().intent;
        OCRCaptureActivity ocr = next(hub);
        // The preview surface is reported as created before capture, so the camera preview can
        // start.
        surfaceCreated((SurfaceView) ocr.findViewById(R.id.ocr_preview));

        // nothing recognised: the user is asked to shoot again
        click(ocr, R.id.ocr_capture_btn);
        // With no recognised text, capture gives a toast and the OCR screen stays open.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "没有识别到导学号，请重新拍摄".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(ocr.isFinishing());

        // The surrounding spaces are trimmed, so the returned bc_dxh_reg extra is exactly
        // "DXH2024".
        OcrEngine.setRecognizedText(" DXH2024 ");
        click(ocr, R.id.ocr_capture_btn);
        waitUntilFinishing(ocr);
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        Intent data = shadowOf(ocr).getResultIntent();
        assertEquals("DXH2024", data.getStringExtra("bc_dxh_reg"));

        // Feeding the result back fills the code field and starts the lookup with the code in
        // RenreVexLib-KEY_DXH_INPUT_VALUE.
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        assertEquals("DXH2024", ((EditText) hub.findViewById(R.id.main_func_dxh_edit)).getText().toString());
        Intent lookup = shadowOf(hub).getNextStartedActivity();
        assertEquals(RenreVexResultActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals("DXH2024", lookup.getStringExtra("RenreVexLib-KEY_DXH_INPUT_VALUE"));
    }
}
