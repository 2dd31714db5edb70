/*
 * Drives the message detail screen and the report screens it links to, through simulated pushes
 * and a fake server, on a fresh install. Each scenario first logs in, has a push arrive, then
 * opens the newest stored message the way the list does and checks what the screen shows. Web
 * content is checked through Robolectric's WebView shadow, which records loaded data, loaded URLs
 * and evaluated JavaScript. The report pages reach the app through the "cloud" JavaScript bridge,
 * and the app answers each request by evaluating a httpReqResp call in the page.
 */
package com.elnomex.seats.ui.message;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.Push;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.util.DeviceWebBridge;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

import static com.elnomex.seats.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One message, and the monthly and yearly reports it can lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    /** The newest stored message, opened as the list does. */
    private static MessageDetailActivity openNewest() {
        // Relies on Push.mine() listing the newest message first, so index 0 is the push that just
        // arrived.
        Message message = Push.mine().get(0);
        Intent intent = new Intent(AppRunner.app(), MessageDetailActivity.class).putExtra("msgInfo", message);
        return AppRunner.start(intent);
    }

    private static ShadowWebView web(View view) {
        return shadowOf(AppRunner.webView(view));
    }

    @Test
    public void seatTextAndOfficialMessagesAreShownAndMarkedRead() {
        AppRunner.startLoggedIn("13800000401", "secret401");

        String alarm = Push.arrive("Seats", "Seat A", "alarm",
                Push.data("did", "D1", "title", "Seat A alarm", "content", "Child left in Seat A", "uid", Push.me()));
        // The alarm carries its title and content in the push itself, so they can be checked right
        // away without waiting on the server.
        MessageDetailActivity seat = openNewest();
        assertEquals("Seat A alarm", text(seat, R.id.tv_msg_title));
        assertEquals("Child left in Seat A", text(seat, R.id.tv_msg_content));
        assertTrue(Push.mine().get(0).isRead());
        // Opening the message also takes its notification off the shade.
        assertFalse(Push.showing(alarm));

        // The server's message: its HTML, shown once it came; the read is reported.
        int id = TestSeatsApp.server.pushOfficialMessage("Safety week", "<p>Check the straps</p>");
        Push.arrive("Seats", "Safety week", "message",
                Push.data("id", String.valueOf(id), "title", "Safety week", "note", "Tips", "uid", Push.me()));
        MessageDetailActivity official = openNewest();
        View page = official.findViewById(R.id.web_msg_content);
        // The HTML is fetched from the fake server before it is loaded, so the test must wait
        // rather than read it at once.
        AppRunner.waitUntil("the message's page", () -> web(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(web(page).getLastLoadDataWithBaseURL().data.contains("<body><p>Check the straps</p></body>"));
        // Reading is reported in the background; the wait ends when the fake server has counted
        // exactly one click for this message id.
        AppRunner.waitUntil("the read reported", () -> TestSeatsApp.server.clicks(1, id) == 1);
        assertTrue(Push.mine().get(0).isRead());

        // A message that is a link opens the page.
        Push.arrive("Seats", "Seat guide", "message", Push.data("type", 2, "url", "http://guide.example/seat.html",
                "title", "Seat guide", "note", "How to fit it", "uid", Push.me()));
        MessageDetailActivity link = openNewest();
        View linkPage = link.findViewById(R.id.web_msg_content);
        // With type 2 and a url, the page is loaded by URL instead of from fetched HTML, so the
        // check is on the last loaded URL.
        AppRunner.waitUntil("the linked page", () -> "http://guide.example/seat.html".equals(web(linkPage).getLastLoadedUrl()));

        // One the server no longer has: its answer is shown, nothing is loaded.
        Push.arrive("Seats", "Old news", "message",
                Push.data("id", "999", "title", "Old news", "note", "Gone", "uid", Push.me()));
        MessageDetailActivity gone = openNewest();
        // Id 999 was never pushed to the fake server, so its answer is a toast and the WebView
        // stays empty.
        AppRunner.waitForToast("Not found");
        assertNull(web(gone.findViewById(R.id.web_msg_content)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void reportLinksOpenTheReportsWhosePageGetsItsDataThroughTheApp() throws Exception {
        AppRunner.startLoggedIn("13800000402", "secret402");
        TestSeatsApp.server.addDevice("13800000402", "D7", "AA:BB:CC:00:00:77", "nbgdck", "Seat R");

        Push.arrive("Seats", "Seat R", "report", Push.data("type", 0, "title", "Your monthly report", "uid", Push.me()));
        UserReportActivity month = openReport();
        assertEquals(month.getString(R.string.month_report), text(month, R.id.tv_title));
        ShadowWebView page = web(month.findViewById(R.id.fragment_root_layout));
        assertEquals("http://report.example:10001/html/monthReport/index.html", page.getLastLoadedUrl());

        // The page asks through the bridge; the app fetches with the session and answers the page.
        DeviceWebBridge cloud = (DeviceWebBridge) page.getJavascriptInterface("cloud");
        // The request is for last month, and the year is taken from the same Calendar: run in
        // January, last becomes December of the year before, and the query asks for that year and
        // month 12.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Calendar.MONTH counts from zero, hence the +1 here and in the check on the reply.
        cloud.httpReq("report", "v1/report/month?year=" + last.get(Calendar.YEAR) + "&month="
                + (last.get(Calendar.MONTH) + 1), "GET", "", true);
        // The bridge answers asynchronously; answer() waits for the next JavaScript evaluation and
        // parses its argument.
        JSONObject reply = answer(page);
        assertEquals(0, reply.getJSONObject("data").getInt("code"));
        JSONObject report = reply.getJSONObject("data").getJSONObject("data");
        assertEquals(last.get(Calendar.MONTH) + 1, report.getInt("month"));
        assertEquals("Seat R", report.getJSONArray("seats").getJSONObject(0).getString("name"));
        // The yearly request goes by POST with a JSON body; its report has a year but no month
        // field.
        cloud.httpReq("report", "v1/report/year", "POST", "{\"year\":" + last.get(Calendar.YEAR) + "}", true);
        report = answer(page).getJSONObject("data").getJSONObject("data");
        assertEquals(last.get(Calendar.YEAR), report.getInt("year"));
        assertFalse(report.has("month"));

        // Sharing to WeChat needs WeChat.
        cloud.thirdShare("{\"target\":\"weixin\",\"type\":\"web_page\",\"url\":\"http://report.example/r\",\"scene\":\"scene_moments\"}");
        assertEquals(month.getString(R.string.no_install_weixin), ShadowToast.getTextOfLatestToast());

        Push.arrive("Seats", "Seat R", "report", Push.data("type", 1, "title", "Your yearly report", "uid", Push.me()));
        UserReportActivity year = openReport();
        assertEquals(year.getString(R.string.year_report), text(year, R.id.tv_title));
        ShadowWebView yearPage = web(year.findViewById(R.id.fragment_root_layout));
        assertEquals("http://report.example:10001/html/yearReport/index.html", yearPage.getLastLoadedUrl());

        // Without the session the server refuses; the page hears it and the app asks to log in again.
        ((DeviceWebBridge) yearPage.getJavascriptInterface("cloud"))
                .httpReq("report", "v1/report/year", "POST", "{\"year\":2024}", false);
        // 10006 is the refusal code the fake server returns here; the app then shows the log-in
        // prompt and ends the session.
        assertEquals(10006, answer(yearPage).getJSONObject("data").getInt("code"));
        assertEquals(year.getString(R.string.auth_error_relogin),
                ((TextView) AppRunner.dialog("the log-in prompt").findViewById(R.id.content)).getText().toString());
        assertFalse(UserSession.getInstance().isSessionActive());
    }

    /** Opens the newest message and taps its link to the report. */
    private static UserReportActivity openReport() {
        MessageDetailActivity detail = openNewest();
        TextView content = (TextView) detail.findViewById(R.id.tv_msg_content);
        assertEquals(detail.getString(R.string.click_see), content.getText().toString());
        ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(content);
        // A report message shows only the link text, so the report screen is reached only through
        // this span.
        return AppRunner.next(UserReportActivity.class);
    }

    /** The app's next answer to the page: httpReqResp('{flag, url, data}'). */
    private static JSONObject answer(ShadowWebView page) throws Exception {
        // Remembering the last evaluation lets the wait ignore a reply to an earlier request; the
        // yearly request on the same page needs this.
        String before = page.getLastEvaluatedJavascript();
        AppRunner.waitUntil("the answer to the page", () -> page.getLastEvaluatedJavascript() != null
                && !page.getLastEvaluatedJavascript().equals(before));
        String js = page.getLastEvaluatedJavascript();
        // "httpReqResp('" is 13 characters long, so adding 13 starts the substring just after the
        // opening quote; it ends at the closing "') }".
        String arg = js.substring(js.indexOf("httpReqResp('") + 13, js.indexOf("') }"));
        // Undoes the escaping the app put on quotes and backslashes to fit the JSON inside a
        // single-quoted JavaScript string.
        JSONObject reply = new JSONObject(arg.replace("\\'", "'").replace("\\\\", "\\"));
        assertEquals("report", reply.getString("flag"));
        return reply;
    }
}
