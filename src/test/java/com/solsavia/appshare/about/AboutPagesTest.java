/*
 * Tests the about pages of the settings screen under Robolectric, with the ShadowXml shadow
 * installed. Each test opens SettingsSecondActivity with a "settings_fragment" index, or hosts a
 * page in a plain activity. It then lays out the page's nested RecyclerViews and reads back header
 * titles, item rows and action icons as text. Taps, toolbar menus and dialog buttons are driven
 * through the helpers at the end, and the started intents, web dialogs, snackbars and log lines
 * they produce are checked. page refills the shared cards list each time it runs, so a card index
 * refers only to the rows that the latest page call read.
 */
package com.solsavia.appshare.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.appshare.R;
import com.solsavia.appshare.SampleDevice;
import com.solsavia.appshare.settings.SettingsSecondActivity;
import com.solsavia.appshare.testing.ShadowXml;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about pages, each opened from its settings item, and the web dialog of the policy menus. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class AboutPagesTest {

    /**
     * Card containers of the item rows, in the order the latest page call visited them across all
     * headers. The list is cleared and refilled on every page call, so after the adapter changes
     * an index is only valid once page has run again.
     */
    private final List<View> cards = new ArrayList<>();

    @Test
    public void changelogShowsVersionsAndOpensDownloadLinks() throws Exception {
        // Index 5 opens the changelog page, as the title in the next assertion shows.
        SettingsSecondActivity activity = open(5);
        assertEquals("Changelog\n1.0.0\n2026-08-01 | - First release | none\n", page(activity));
        // The shipped version row has no link and shows no action icon, so tapping it must start
        // nothing.
        cards.get(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The shipped file has no download entry: one is added to the page's own list.
        AboutItem download = new AboutItem();
        // Version and date are joined by a newline, the same form the XML handler gives version
        // titles (see the parse test below).
        download.title = "1.1\n2026-09-01";
        download.link = "http://developer.example/app_depository/appshare-1.1.apk";
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.about_fragment_recycler);
        ((HeaderAdapter) list.getAdapter()).getHeader(0).items.add(download);
        list.getAdapter().notifyDataSetChanged();
        // The added item has no subtitle, so the middle field is empty, and its link makes the
        // download icon show.
        assertTrue(page(activity).endsWith("1.1\n2026-09-01 |  | ic_ui_download\n"));
        // Index 1 exists only because the page call in the assertion above refilled cards with the
        // new row.
        cards.get(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // A linked version opens its link with ACTION_VIEW, the link being the intent data.
        assertEquals(Intent.ACTION_VIEW + " " + download.link, view.getAction() + " " + view.getDataString());

        // A row that showed an untitled header shows the title of the next header bound to it.
        AboutHeader header = ((HeaderAdapter) list.getAdapter()).getHeader(0);
        // The same header is bound first with an empty title, then with a real one, and each
        // rebind is laid out by page. The title view must end up shown, so whatever the empty
        // title hid is undone by the next bind.
        for (String title : new String[]{"", "Changelog"}) {
            header.title = title;
            list.getAdapter().notifyDataSetChanged();
            page(activity);
        }
        assertTrue(list.getChildAt(0).findViewById(R.id.about_header_title).isShown());
    }

    @Test
    public void translatorsOpenLinksAndHelpDialogEmailsOrLogs() throws Exception {
        SettingsSecondActivity activity = open(6);
        // The single language row carries a link, so its action icon is the website one.
        assertEquals("Translators\nEnglish | ExampleStudio | ic_ui_website\n", page(activity));
        cards.get(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.examplestudio.example", view.getAction() + " " + view.getDataString());

        // Without a registered mail activity no email intent starts (the FAQ test shows the
        // snackbar instead), so one is added before the help dialog.
        installMailApp();
        menu(activity, R.id.menu_item_help_translate);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEmail(activity, "feedback@examplestudio.example");

        // The negative button starts no activity and only leaves a log line under the
        // TranslatorFragment tag.
        menu(activity, R.id.menu_item_help_translate);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("TranslatorFragment").stream().anyMatch(log -> log.msg.contains("translate_no_thanks")));
    }

    @Test
    public void librariesShowTheirLicenceNotices() throws Exception {
        // Both library rows carry the licence-link icon; the notice text is loaded into the
        // dialog's WebView.
        SettingsSecondActivity activity = open(7);
        assertEquals("Libraries\n"
                + "Android Support Library 28.0.0 | The Android Open Source Project | ic_ui_license_link\n"
                + "LicensesDialog 1.8.3 | PSDev | ic_ui_license_link\n", page(activity));
        // Card 1 is the second library row, so its notice names that library and the Apache
        // licence text.
        cards.get(1).performClick();
        String notice = licenceNotice();
        assertTrue(notice, notice.contains("LicensesDialog 1.8.3") && notice.contains("Licensed under the Apache License, Version 2.0"));

        // No shipped library is MIT licensed: the fragment gets a tap on one the test builds.
        AboutItem mit = new AboutItem();
        mit.title = "Sample Lib";
        mit.extras.put("link", "http://developer.example/sample");
        mit.extras.put("copyright", "Copyright Sample");
        mit.extras.put("license", "mit");
        ((LibrariesFragment) activity.getFragmentManager().findFragmentByTag("settings")).onItemClick(null, mit);
        notice = licenceNotice();
        assertTrue(notice, notice.contains("Sample Lib") && notice.contains("Permission is hereby granted, free of charge"));
    }

    @Test
    public void faqAnswersAndFeedbackAddressOpenEmail() throws Exception {
        SettingsSecondActivity activity = open(8);
        // Six lines: the header title and five question rows.
        String[] lines = page(activity).split("\n");
        assertEquals(6, lines.length);
        assertEquals("FAQ", lines[0]);
        // Answers carry no action icon, shown as "none".
        assertTrue(lines[1], lines[1].startsWith("What does this app do? | It lists the apps installed") && lines[1].endsWith("| none"));
        assertEquals("Have a question that is not answered here? | Write to feedback@appmaker.example. | none", lines[5]);

        // Cards 0 and 4 are tapped with no mail app installed; the looper is idled so the snackbar
        // is posted. Neither tap may start an activity.
        cards.get(0).performClick();
        cards.get(4).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No app can send email", snackbar(activity));

        installMailApp();
        cards.get(4).performClick();
        Intent email = assertEmail(activity, "feedback@appmaker.example");
        // The body starts with the prompt, then blank lines for the reply, then the app version
        // line.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Your question or feedback:\n\n\n\n\nApp version: 1.0.0 (1)"));
        // The toolbar email item builds the same email as the feedback card.
        menu(activity, R.id.menu_item_email);
        assertEmail(activity, "feedback@appmaker.example");
    }

    @Test
    public void termsOfServiceShowFetchedPageInWebDialog() throws Exception {
        // Records the Host header plus request URI of every request, so the exact URL fetched can
        // be checked.
        List<String> asked = new ArrayList<>();
        // Binds port 80 on the loopback address; the assertion below expects exactly one request,
        // whose Host header names the terms host.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
            byte[] body = "<h1>Terms of service</h1>\n<p>Plain terms.</p>".getBytes("UTF-8");
            // Fixed-length response: the length passed must equal the bytes written, or the
            // exchange is cut short.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SettingsSecondActivity activity = open(4);
            menu(activity, R.id.menu_item_terms_of_service);
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView web = (WebView) dialog.findViewById(R.id.web_dialog_web_view);
            // The WebView is made visible only once the fetched page has been loaded into it, so
            // the test polls for that instead of idling once.
            SampleDevice.waitFor(() -> web.getVisibility() == View.VISIBLE);
            assertEquals("[examplestudio.example/mad/android/terms_of_service.html]", asked.toString());
            // The newline between the two tags in the served body is gone from the loaded data.
            assertEquals("<h1>Terms of service</h1><p>Plain terms.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
            assertEquals("Terms of service", shadowOf((AlertDialog) dialog).getTitle());
        } finally {
            // Stopping in finally frees port 80 even when an assertion fails, so later runs can
            // bind it again.
            server.stop(0);
        }
    }

    @Test
    public void billingPolicyFetchFailureClosesDialogAndSaysUnableToConnect() throws Exception {
        // Index 0 opens a page whose toolbar holds the billing-policy item; no server is started
        // here.
        SettingsSecondActivity activity = open(0);
        menu(activity, R.id.menu_item_billing_policy);
        // The dialog was shown; the refused fetch closes it (perhaps already while the menu ran).
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may already be closed when this runs, so the wait holds at once in that case.
        SampleDevice.waitFor(() -> !dialog.isShowing());
        SampleDevice.waitFor(() -> snackbar(activity) != null);
        assertEquals("Unable to connect", snackbar(activity));
    }

    @Test
    public void changelogLinesAndFailedParseShowsError() throws Exception {
        // Each non-blank line of a version's text becomes a "- " change; a repeated parse starts over.
        String xml = "<Changelogs><Header title=\"Changelog\">\n"
                + "<Changelog version=\"1.1\" date=\"2026-09-01\" link=\"\">\n  Fixed crash\n\n  Added theme\n</Changelog>\n"
                + "</Header><Header title=\"FAQ\"><Faq question=\"Q?\" answer=\"A.\"/></Header></Changelogs>";
        // One list is shared by both parses; getting two headers, not four, shows each parse
        // starts the list over.
        ArrayList<AboutHeader> headers = new ArrayList<>();
        for (int run = 0; run < 2; run++)
            Xml.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), Xml.Encoding.UTF_8,
                    new AboutXmlHandler(RuntimeEnvironment.getApplication(), headers));
        // Headers print as their titles.
        assertEquals("[Changelog, FAQ]", headers.toString());
        AboutItem version = (AboutItem) headers.get(0).items.get(0);
        // The blank line is dropped, leading spaces are trimmed and each change gets "- ", joined
        // by newlines: "  Fixed crash", "", "  Added theme" become "- Fixed crash\n- Added theme".
        assertEquals("1.1\n2026-09-01: - Fixed crash\n- Added theme", version.title + ": " + version.subtitle);
        // The FAQ header holds its single Faq element as one item.
        assertEquals(1, headers.get(1).items.size());

        // A page whose file cannot be parsed shows the error state instead of a list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new UnreadablePage()).commit();
        // The error state appears after the background load fails, so the test waits for the
        // status message view to exist and be visible.
        SampleDevice.waitFor(() -> activity.findViewById(R.id.task_status_message) != null
                && activity.findViewById(R.id.task_status_message).getVisibility() == View.VISIBLE);
        assertEquals("Unable to load the content", text(activity.findViewById(android.R.id.content), R.id.task_status_message));
        assertFalse(activity.findViewById(R.id.about_fragment_task_content_container).isShown());
    }

    /**
     * Changelog page pointed at a drawable instead of its XML file, so parsing fails and the page
     * must show its error state; it is public and static so it has the no-argument constructor
     * that fragments need.
     */
    public static class UnreadablePage extends ChangelogFragment {
        @Override
        public int getRawResId() {
            return R.drawable.ic_ui_stub;
        }
    }

    /**
     * Starts the settings screen for one page index; setup runs the activity through create, start
     * and resume.
     */
    static SettingsSecondActivity open(int item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSecondActivity.class).putExtra("settings_fragment", item);
        return Robolectric.buildActivity(SettingsSecondActivity.class, intent).setup().get();
    }

    /** The page as shown: each header title, then "title | subtitle | icon" per item; fills cards. */
    String page(Activity activity) throws Exception {
        // The outer list holds one child per header, and each header holds its own inner list of
        // items.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.about_fragment_recycler);
        // The adapter is set only once the page has loaded its content, possibly after a
        // background step.
        SampleDevice.waitFor(() -> list.getAdapter() != null);
        // A fixed 1080 by 4000 size makes the RecyclerView lay out its children; only rows that
        // fit in that height are read.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
        cards.clear();
        StringBuilder out = new StringBuilder();
        for (int h = 0; h < list.getChildCount(); h++) {
            out.append(text(list.getChildAt(h), R.id.about_header_title)).append('\n');
            RecyclerView items = (RecyclerView) list.getChildAt(h).findViewById(R.id.about_header_recycler);
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                ImageView icon = (ImageView) item.findViewById(R.id.about_item_action);
                out.append(text(item, R.id.about_item_title)).append(" | ").append(text(item, R.id.about_item_sub_title)).append(" | ")
                        .append(icon.getVisibility() != View.VISIBLE ? "none"
                                : activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()))
                        .append('\n');
                cards.add(item.findViewById(R.id.about_item_card_container));
            }
        }
        return out.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void menu(Activity activity, int id) {
        // Idling first lets the toolbar menu be inflated; the assertion then fails if the item is
        // missing or its action is not handled.
        shadowOf(getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.settings_second_activity_tool_bar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        // Runs the work the menu action posted, such as showing a dialog or starting a fetch.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Clicks one dialog button and runs what it posts to the main looper.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String licenceNotice() {
        // The licence dialog's custom view is the WebView holding the notice.
        WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static String snackbar(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    /**
     * Registers an activity with a SENDTO filter for the mailto scheme, so email intents resolve
     * to a handler; addActivityIfNotPresent keeps repeated calls in one test harmless.
     */
    static void installMailApp() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(mail);
        pm.addIntentFilterForActivity(mail, filter);
    }

    static Intent assertEmail(Activity activity, String address) {
        // Takes the next started activity off the queue, so each email can be checked only once.
        Intent email = shadowOf(activity).getNextStartedActivity();
        // Compares action, mailto address and subject in one string, so a mismatch shows every
        // part.
        assertEquals(Intent.ACTION_SENDTO + " mailto:" + address + " App Share",
                email.getAction() + " " + email.getScheme() + ":" + email.getData().getSchemeSpecificPart() + " " + email.getStringExtra(Intent.EXTRA_SUBJECT));
        return email;
    }
}
