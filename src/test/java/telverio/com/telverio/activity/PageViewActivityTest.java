/*
 * Opens the instructions pager from two places on the main screen and checks its pages and
 * buttons, then checks the PDF action. From the Activity tab's help button the pager starts on its
 * last page, where the button reads DONE and closes it; from More's pairing instructions row it
 * starts on the first page, Next moves one page and the back arrow closes it. The PDF test checks
 * that the bundled raw resource is copied byte for byte into the app's files and that a view
 * intent carries its FileProvider content URI with read permission granted.
 */
package telverio.com.telverio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.adapter.MyPageAdapter;
import telverio.com.telverio.fragment.ActivityFragment;
import telverio.com.telverio.fragment.MoreFragment;
import telverio.com.telverio.fragment.TutorialFragment;
import telverio.com.telverio.utill.AppUtil;

/** J21: the instructions pager, its start page, next and close, and the instructions PDF. */
@RunWith(RobolectricTestRunner.class)
public class PageViewActivityTest {

    @Before
    public void resetApp() {
        // Reset before each test so singletons from the previous test do not carry over.
        AppHost.reset();
    }

    @Test
    public void activityTabHelpOpensTheLastOfSevenPagesWhereNextCloses() {
        AdvertiseActivity main = AppHost.startMain();
        // The Activity tab, through AdvertiseActivity.onClick: the build gives it no listener.
        main.onClick(main.findViewById(R.id.activity_layout));
        AppHost.idle();

        AppUtil.getInstance().checkIfFragmentExists(ActivityFragment.class).getView().findViewById(R.id.set_up_question).performClick();
        // next builds the activity the help button started, which must be the pager.
        PageViewActivity pages = (PageViewActivity) AppHost.next(main);

        ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        for (int i = 0; i < 7; i++)
            assertTrue(((MyPageAdapter) pager.getAdapter()).getItem(i) instanceof TutorialFragment);
        // Index 6 is the seventh and last page, since pages count from 0.
        assertEquals(6, pager.getCurrentItem());
        Button next = (Button) pages.findViewById(R.id.next_page);
        assertEquals("DONE", next.getText().toString());
        // The click finishes the pager directly; no idle is needed before the check.
        next.performClick();
        assertTrue(pages.isFinishing());
    }

    @Test
    public void nextAdvancesAPageAndBackCloses() {
        PageViewActivity pages = startFromMore();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager);
        // Opened from More, the pager starts on its first page.
        assertEquals(0, pager.getCurrentItem());

        pages.findViewById(R.id.next_page).performClick();
        assertEquals(1, pager.getCurrentItem());
        // One Next moves to index 1, whose header reads Pairing and whose button reads NEXT,
        // unlike DONE on the last page.
        assertEquals("Pairing", ((TextView) pages.findViewById(R.id.header2)).getText().toString());
        assertEquals("NEXT", ((Button) pages.findViewById(R.id.next_page)).getText().toString());

        pages.findViewById(R.id.left_view).performClick();
        assertTrue(pages.isFinishing());
    }

    @Test
    public void instructionsPdfIsCopiedToTheAppFilesAndOfferedToAViewer() throws IOException {
        // FileProvider keeps each authority's paths from its first use in this JVM, which may have
        // been under another test's files directory.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        PageViewActivity pages = startFromMore();

        pages.findViewById(R.id.more_page).performClick();

        File pdf = new File(pages.getFilesDir(), "pdf/instructions_en-US.pdf");
        byte[] bundled = read(pages.getResources().openRawResource(R.raw.mybioness_app_instructions));
        // The copy must match the raw resource byte for byte.
        assertArrayEquals(bundled, read(new FileInputStream(pdf)));
        Intent view = shadowOf(pages).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI under the FileProvider authority rather than a file path,
        // so it needs the read grant checked next.
        assertEquals(Uri.parse("content://telverio.com.l300util.limited.fileprovider/pdf/instructions_en-US.pdf"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** More's pairing instructions row, which the limited build hides but leaves its listener. */
    private static PageViewActivity startFromMore() {
        AdvertiseActivity main = AppHost.startMain();
        main.findViewById(R.id.more_layout).performClick();
        AppHost.idle();
        AppUtil.getInstance().checkIfFragmentExists(MoreFragment.class).getView().findViewById(R.id.pairing_instuction).performClick();
        return (PageViewActivity) AppHost.next(main);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, writing only the n bytes each call filled, since the last
        // chunk may be shorter than 4096.
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
