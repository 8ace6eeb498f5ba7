/*
 * Shows a swipeable set of promo pages in a ViewPager. The page count is taken from the launching
 * intent's "cant" extra. For each pager position, SectionsPagerAdapter creates a
 * PlaceholderFragment whose section number is the position plus one. When the fragment builds its
 * view, that number chooses which promo image URL DownloadImageTask loads into the page's
 * imagenfoto view, and today's date is written into the page's description label. Page titles come
 * from a fixed Promo1 to Promo5 mapping in the adapter.
 */
package ixlerel.jocks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Main22Activity extends AppCompatActivity {
    public String  cup1;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main22);
        Intent inte1 = getIntent();
        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // check here and again in getCount and getPageTitle.
        cup1 = inte1.getExtras().getString("cupon1");
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions start at 0 and section numbers start at 1, so position 0 becomes
            // section 1, which the fragment maps to the first promo image.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // The count is read from the intent's "cant" extra on every call, and a missing key
            // gives 0, which leaves the pager empty. A count above 5 produces pages that get no
            // image and a null title.
            Intent inte = getIntent();
            return inte.getExtras().getInt("cant");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 to 4 have titles, Promo1 to Promo5. Any other position falls
            // through to null.
            switch (position) {
                case 0:
                    Intent inte1 = getIntent();
                    Bundle bund = inte1.getExtras();
                    String cup1 = bund.getString("cupon1");
                    ImageView img1 = findViewById(R.id.imagenfoto);
                    return "Promo1";
                case 1:
                    Intent inte2 = getIntent();
                    Bundle bund2 = inte2.getExtras();
                    String cup2 = bund2.getString("cupon2");
                    return "Promo2";
                case 2:
                    Intent inte3 = getIntent();
                    Bundle bund3 = inte3.getExtras();
                    String cup3 = bund3.getString("cupon3");
                    return "Promo3";
                case 3:
                    Intent inte4 = getIntent();
                    Bundle bund4 = inte4.getExtras();
                    String cup4 = bund4.getString("cupon4");
                    return "Promo4";
                case 4:
                    Intent inte5 = getIntent();
                    Bundle bund5 = inte5.getExtras();
                    String cup5 = bund5.getString("cupon5");
                    return "Promo5";
            }
            return null;
        }
    }

    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The section number is stored in the arguments bundle rather than in a field, so the
         * framework keeps it when it recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main22, container, false);
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM");
            String Dia = formatter.format(today);

            // Sections 1 to 5 each pick one promo image. Any other number skips the download and
            // leaves imagenfoto as it was inflated.
            int posicion = getArguments().getInt(ARG_SECTION_NUMBER);
            switch (posicion) {
                case 1:

                    new DownloadImageTask(rootView.findViewById(R.id.imagenfoto))
                            .execute("http://promos.example/app/promo1.png");
                    break;
                case 2:

                    new DownloadImageTask(rootView.findViewById(R.id.imagenfoto))
                            .execute("http://promos.example/app/promo2.png");
                    break;
                case 3:

                    new DownloadImageTask(rootView.findViewById(R.id.imagenfoto))
                            .execute("http://promos.example/app/promo3.png");
                    break;
                case 4:

                    new DownloadImageTask(rootView.findViewById(R.id.imagenfoto))
                            .execute("http://promos.example/app/promo4.png");
                    break;
                case 5:

                    new DownloadImageTask(rootView.findViewById(R.id.imagenfoto))
                            .execute("http://promos.example/app/promo5.png");
                    break;

            }





            TextView fecha = rootView.findViewById(R.id.tvdesc);
            // Every page gets the same day/month label, whether or not an image was chosen for it.
            fecha.setText("Valido durante el:" + Dia);

            return rootView;
        }

    }
}
