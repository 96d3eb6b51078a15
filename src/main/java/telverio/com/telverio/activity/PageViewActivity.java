/*
 * Runs a seven-page swipeable tutorial with a tab strip and a second header that changes per page,
 * and lets the user open a bundled instructions PDF. The intent's "skip" extra picks the starting
 * page in onCreate. After that, the page listener keeps currentPosition in step with the pager,
 * and the Next button reads it to either advance or finish. The instructions button copies a raw
 * PDF resource, chosen by a localized string, into the app's files directory and hands it to a PDF
 * viewer through a content URI.
 */
package telverio.com.telverio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import telverio.com.telverio.R;
import telverio.com.telverio.adapter.MyPageAdapter;
import telverio.com.telverio.fragment.TutorialFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user instructions as a series of tutorial pages.
 */

public class PageViewActivity extends FragmentActivity {
    private ViewPager pager;
    /**
     * Index of the page on screen. It is set from the "skip" extra before the pager exists, then
     * by onPageSelected, and the Next button reads it.
     */
    private int currentPosition = 0;
    /**
     * Number of tutorial pages. getFragments builds the same count, so the last index is tabCount
     * - 1 = 6.
     */
    private int tabCount = 7;
    private TextView headerText;
    private ImageView leftButton;
    private TabLayout mTabLayout;
    private TextView header2Text;
    private Button next;
    private Button more;

    /**
     * on create method of Pageview activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_view);
        Bundle extras = getIntent().getExtras();

        // Maps a section name to a page index: "bike" opens page 5, "activity" page 6, "quick"
        // page 4 and "manage" page 3. "setup", "first", "more", an unknown name or a missing extra
        // all keep page 0.
        String skip = extras.getString("skip");
        if (skip != null) {
            switch (skip) {
                case"setup":
                    currentPosition = 0;
                    break;
                case "first":
                    currentPosition = 0;
                    break;
                case "more":
                    currentPosition = 0;
                    break;
                case "bike":
                    currentPosition = 5;
                    break;
                case "activity":
                    currentPosition = 6;
                    break;
                case "quick":
                    currentPosition = 4;
                    break;
                case "manage":
                    currentPosition = 3;
                    break;
            }
        }
        mTabLayout = (TabLayout)findViewById(R.id.tab_layout);
        for(int i = 0; i < tabCount; i++)
            mTabLayout.addTab(mTabLayout.newTab());
        headerText = (TextView) findViewById(R.id.header);
        leftButton = (ImageView) findViewById(R.id.left_view);
        next = (Button) findViewById(R.id.next_page);
        more = (Button) findViewById(R.id.more_page);
        header2Text = (TextView) findViewById(R.id.header2);
        headerText.setText(getString(R.string.user_instructions).toUpperCase());
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On pages 0 to 5 this moves one page forward, which fires onPageSelected and
                // updates currentPosition. On page 6 it closes the activity.
                if (currentPosition < tabCount - 1) {
                    pager.setCurrentItem(currentPosition + 1);
                } else {
                    finish();
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstructionsForUse();
            }
        });
        List<Fragment> fragments = getFragments();
        MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        pager = (ViewPager)findViewById(R.id.viewpager);
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 6 is the last page, so its button reads Done instead of NEXT. Pages 0, 1
                // and 4 each get their own second header, and pages 2, 3, 5 and 6 share the
                // controls text.
                currentPosition = position;
                if(currentPosition == 6) {
                    next.setVisibility(View.VISIBLE);
                    next.setText(getString(R.string.done));
                } else {
                    next.setVisibility(View.VISIBLE);
                    next.setText(getString(R.string.next).toUpperCase());
                }
                if (currentPosition == 0)
                    header2Text.setText(R.string.navigation_instructions);
                else if (currentPosition == 1)
                    header2Text.setText(R.string.pairing_instruction);
                else if (currentPosition == 4) {
                    header2Text.setText(R.string.manage_devices);
                } else
                    header2Text.setText(R.string.controls_instructions);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setupWithViewPager(pager);
        // Jumps to the page picked from the "skip" extra. The adapter is set above, so that index
        // exists.
        pager.setCurrentItem(currentPosition);
    }

    private void openInstructionsForUse() {
        try
        {

            // This localized string acts as a language tag: it names the cached file, for example
            // instructions_de-DE.pdf, and picks the resource below.
            String instructions = getString(R.string.instructions_for_use);
            final File dir = new File(this.getFilesDir(), "pdf");

            if (!dir.exists()) {
                // If the folder can't be made, opening the output stream throws and the catch
                // below logs it.
                dir.mkdir();
            }
            String file = "instructions_" + instructions + ".pdf";
            final File instructionsPdf = new File(dir, file);

            // A copy left from an earlier tap is removed, so the viewer gets a fresh copy of the
            // bundled resource.
            if (instructionsPdf.exists()) {
                instructionsPdf.delete();
            }

            InputStream is = null;
            // "de-DE" uses the German manual; "en-US" and any other tag use the English one.
            switch (instructions) {
                case "en-US":
                    is = getResources().openRawResource(R.raw.mybioness_app_instructions);
                    break;
                case "de-DE":
                    is = getResources().openRawResource(R.raw.benutzeranleitung);
                    break;
                default:
                    is = getResources().openRawResource(R.raw.mybioness_app_instructions);
                    break;
            }
            if (is != null) {
                // try-with-resources closes both streams even if copying throws, so the file is
                // complete before it is shared.
                try (InputStream in = is; OutputStream out = new FileOutputStream(instructionsPdf)) {
                    copyFile(in, out);
                }
            }

            if (instructionsPdf.exists()) {

                // FileProvider turns the private file into a content URI. The authority must
                // belong to a provider that covers the pdf folder; otherwise this throws and the
                // failure is only logged.
                Uri path =  FileProvider.getUriForFile(this,"telverio.com.l300util.limited.fileprovider",instructionsPdf);

                Intent objIntent = new Intent(Intent.ACTION_VIEW);
                objIntent.setDataAndType(path, "application/pdf");
                objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(objIntent);
            }

        }
        catch (Exception e)
        {
            // Every failure ends here and is only logged, including the case where no installed
            // app can show PDFs.
            Log.d("PDF", "Unable to open PDF File " + e.toString());
        }
    }

    /**
     * This method used for copy pdf file to the app's files folder
     *
     * @param in source stream
     * @param out destination stream
     * @throws IOException if reading or writing fails
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the count actually read.
        // For example, a 2500-byte PDF is written as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**This is method is used for building the tutorial pages
     *
     * @return the list of tutorial fragments
     */
    private List<Fragment> getFragments() {
        // Seven pages tagged "1" to "7". Their order sets the page indices used by the skip
        // mapping and the header texts.
        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(TutorialFragment.newInstance("1"));
        fList.add(TutorialFragment.newInstance("2"));
        fList.add(TutorialFragment.newInstance("3"));
        fList.add(TutorialFragment.newInstance("4"));
        fList.add(TutorialFragment.newInstance("5"));
        fList.add(TutorialFragment.newInstance("6"));
        fList.add(TutorialFragment.newInstance("7"));
        return fList;
    }

}
