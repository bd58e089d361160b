/*
 * Runs a three-page intro in a ViewPager, where each page fades in and slides its decorative
 * images. When the intro is closed, it records that the tutorial was shown and asks for location
 * permission before finishing or opening the main screen. ViewInfo events posted on EventBus carry
 * page views, which are bound to the first page's images, the TutorialAnimation, or the ship page.
 * After layout, their starting x positions go into static maps and the ParallaxTransformer is
 * installed. While the user scrolls, the transformer posts ParallaxEvents that translateClouds
 * turns into per-view offsets. It also drives the animation forward or backward according to the
 * direction onPageScrolled detected, and selecting a page resets and re-fades that page's views
 * and moves the red indicator dot.
 */
package com.ralvanex.mobiett.ui.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.customviews.TutorialAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppPreferences;
import androidx.fragment.app.Fragment;
import unnamed.BaseActivity;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentManager;
import androidx.annotation.NonNull;
import unnamed.MobiettOldApiHolder;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.ParallaxEvent;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TutorialPageFragment;
import unnamed.ViewInfo;
import unnamed.WarningDialogs;

public class TutorialActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to tell its own location request apart
     * from others.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 1012;
    private static final int PAGE_COUNT = 3;
    /**
     * These fields are static, so they outlive a single activity instance and are shared with the
     * static helpers and the transformer.
     */
    private static TextView[] indicatorDots;
    /**
     * X positions of the first page's views, keyed by view and recorded once they are laid out;
     * translateClouds and resetCloudPositions read them.
     */
    private static HashMap<ImageView, Float> cloudInitialX = new HashMap<>();
    private static HashMap<ImageView, Float> shipInitialX = new HashMap<>();
    private static AnimatorSet currentAnimatorSet;
    /**
     * Scroll direction as worked out in onPageScrolled; the transformer uses it to choose the
     * animation direction and to trigger the ship fade-in.
     */
    private static boolean scrolledBackward;
    /**
     * While true, the transformer stops posting ParallaxEvents; it is set when page 1 is selected
     * and cleared only once the pager is idle on page 0.
     */
    private static boolean onSecondPage;
    private static TutorialAnimation animationView;
    private static float lastOffset;
    private static int lastPosition;
    /**
     * Set while scrolling in the not-backward direction over the page holding R.id.root, and
     * consumed once when the ship page is next transformed in the backward direction.
     */
    private static boolean thirdScreenPending;
    /**
     * When true, closing the tutorial launches ActivityMain; finishOrOpenMain resets it so only
     * one close launches it.
     */
    public static Boolean launchMainOnClose = false;
    private MobiettOldApiHolder presenter;
    private ViewPager pager;
    private LinearLayout indicatorLayout;
    private ImageView centerBox;
    private ImageView cloudLeft;
    private ImageView cloudBottom;
    private ImageView car;
    private ImageView clock;
    private ImageView cloudRight;
    private ImageView sun;
    private ImageView bus;
    private ImageView thirdSun;
    private ImageView ship;
    private ImageView cloudThirdTop;
    private Button closeButton;
    private Context context;
    /**
     * Stays -1 until onPageSelected first runs; onPageScrollStateChanged only compares it with 0.
     */
    private int currentPage = -1;

    // Shifts each decoration of the first page by its own share of the page width while the pager scrolls.
    private static void translateClouds(float percent, int pageWidth, ImageView cloudLeft, ImageView cloudRight,
                                        ImageView cloudBottom, ImageView car, ImageView bus, ImageView clock, ImageView sun) {

        // percent is the page position from the transformer; remaining grows as the page moves
        // left. For example, with position 0.4 and a width of 1000, remaining is 0.6, so cloudLeft
        // gets 90, clock 180, cloudBottom and car 300, cloudRight and bus -222, and sun -660.
        double remaining = 1.0f - percent;

        float cloudLeftTarget = (float) (0.15 * remaining * pageWidth);
        float cloudLeftX = cloudInitialX.get(cloudLeft);

        float cloudBottomAndCarTarget = (float) (0.5 * remaining * pageWidth);
        float cloudBottomX = cloudInitialX.get(cloudBottom);
        float carX = cloudInitialX.get(car);

        float clockTarget = (float) (remaining * 0.3 * pageWidth);
        float clockX = cloudInitialX.get(clock);

        float cloudRightAndBusTarget = (float) (0.37 * -remaining * pageWidth);
        float cloudRightX = cloudInitialX.get(cloudRight);
        float busX = cloudInitialX.get(bus);

        float sunTarget = (float) (-remaining * 1.1 * pageWidth);
        float sunX = cloudInitialX.get(sun);


        // A translation is applied only if initialX + target stays above 0, so no view's x goes
        // past the parent's left edge. For example, if the sun starts at x 500, a target of -660
        // is skipped and the sun keeps its previous translation.
        if (cloudLeftTarget > (cloudLeftX * -1)) {
            cloudLeft.setTranslationX(cloudLeftTarget);
        }
        if (cloudBottomAndCarTarget > (cloudBottomX * -1)) {
            cloudBottom.setTranslationX(cloudBottomAndCarTarget);
        }
        if (cloudBottomAndCarTarget > (carX * -1)) {
            car.setTranslationX(cloudBottomAndCarTarget);
        }
        if (clockTarget > (clockX * -1)) {
            clock.setTranslationX(clockTarget);
        }
        if (cloudRightAndBusTarget > (cloudRightX * -1)) {
            cloudRight.setTranslationX(cloudRightAndBusTarget);
        }
        if (sunTarget > (sunX * -1)) {
            sun.setTranslationX(sunTarget);
        }
        if (cloudRightAndBusTarget > (busX * -1)) {
            bus.setTranslationX(cloudRightAndBusTarget);
        }
    }

    /**
     * Direction 0 plays the TutorialAnimation forward and any other value plays it backward; the
     * percent is passed through unchanged.
     */
    private static void animateTutorial(float percent, int pageWidth, int direction) {
        if (direction == 0) {
            animationView.moveForward(percent);
        } else {
            animationView.moveBackward(percent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered to this activity only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParallaxEvent event) {
        // The offset and width are the page position and page width that the transformer posted.
        translateClouds(event.getOffset(), event.getWidth(), cloudLeft, cloudRight, cloudBottom, car, bus, clock, sun);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ViewInfo vi) {
        // The id selects which page's views to bind; any id other than 1, 2 or 3 is ignored.
        switch (vi.getId()) {
            case 1:
                bindCloudViews(vi.getView(), vi.getArguments());
                break;
            case 2:
                bindAnimationView(vi.getView(), vi.getArguments());
                break;
            case 3:
                bindShipViews(vi.getView(), vi.getArguments());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        context = this;
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void initViews() {
        pager = findViewById(R.id.pager);
        indicatorLayout = findViewById(R.id.indicator_layout);
        // Pages are created on demand by the adapter, and their views arrive later through
        // ViewInfo events.
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));

        createIndicators();
        attachPageListener(pager);
        // Brings the pager above its siblings in the layout so it receives touches.
        pager.bringToFront();
    }

    private void createIndicators() {
        // One dot per page, all gray at first; dot 0 starts red because page 0 is shown first.
        indicatorDots = new TextView[PAGE_COUNT];

        for (int i = 0; i < PAGE_COUNT; i++) {
            indicatorDots[i] = new TextView(this);
            indicatorDots[i].setWidth((int) getResources().getDimension(R.dimen.dimen_12));
            indicatorDots[i].setHeight((int) getResources().getDimension(R.dimen.dimen_12));
            indicatorDots[i].setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.dimen_15), 0);
            indicatorDots[i].setLayoutParams(params);

            indicatorDots[i].setBackgroundResource(R.drawable.rounded_cell_gray);

            indicatorLayout.addView(indicatorDots[i]);
        }
        indicatorDots[0].setBackgroundResource(R.drawable.rounded_cell_red);
        indicatorDots[0].setGravity(Gravity.CENTER);
    }

    private void attachPageListener(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Marks backward when the offset grows on the same position (0.2 then 0.3 at
                // position 0) or the position rises while the offset falls (0.9 at 0, then 0.05 at
                // 1). A falling offset in any other case marks forward, and an equal offset leaves
                // the flag as it was.
                if ((positionOffset > lastOffset && position == lastPosition)
                        || (positionOffset < lastOffset && position > lastPosition)) {
                    scrolledBackward = true;
                } else if (positionOffset < lastOffset) {
                    scrolledBackward = false;
                }


                // These values are stored after the comparison, so the next callback compares
                // against this one.
                lastOffset = positionOffset;
                lastPosition = position;

                // The dots fade only between pages 1 and 2, whichever way the scroll goes: an
                // offset of 0.25 gives alpha 0.75, and it reaches 0 on page 2.
                if (position == 1 && scrolledBackward) {
                    indicatorLayout.setAlpha(1 - positionOffset);
                } else if (position == 1 && !scrolledBackward) {
                    indicatorLayout.setAlpha(1 - positionOffset);
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Entering page 1 snaps the first page's images back to their recorded x and hides
                // them, and cancels any running fade, so they can fade in again from the start.
                if (position == 1) {
                    currentPage = 1;
                    onSecondPage = true;
                    resetCloudPositions();
                    if (currentAnimatorSet != null) {
                        currentAnimatorSet.cancel();
                    }
                }

                if (position == 0) {
                    currentPage = 0;
                    animateCloudsIn();
                }

                // The ship page is hidden and re-faded each time it is selected; any earlier fade
                // is cancelled first so only one set animates.
                if (position == 2) {
                    currentPage = 2;
                    resetShipPositions();

                    if (currentAnimatorSet != null) {
                        currentAnimatorSet.cancel();
                    }
                    animateShipIn();
                }

                for (TextView mIndicatorDot : indicatorDots) {
                    mIndicatorDot.setBackgroundResource(R.drawable.rounded_cell_gray);
                }

                // position is always 0 to 2, matching the PAGE_COUNT dots.
                indicatorDots[position].setBackgroundResource(R.drawable.rounded_cell_red);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The ParallaxEvent suppression lifts only once scrolling has settled on page 0.
                if (currentPage == 0 && state == ViewPager.SCROLL_STATE_IDLE) {
                    onSecondPage = false;
                }
            }
        });
    }

    private void resetCloudPositions() {
        // setX with the recorded value undoes any parallax translation applied since layout.
        centerBox.setX(cloudInitialX.get(centerBox));
        cloudLeft.setX(cloudInitialX.get(cloudLeft));
        cloudBottom.setX(cloudInitialX.get(cloudBottom));
        car.setX(cloudInitialX.get(car));
        clock.setX(cloudInitialX.get(clock));
        cloudRight.setX(cloudInitialX.get(cloudRight));
        sun.setX(cloudInitialX.get(sun));
        bus.setX(cloudInitialX.get(bus));

        hideCloudViews();
    }

    private void resetShipPositions() {
        // The ship positions exist only after the ship page has been laid out; until then the
        // views are just hidden.
        if (shipInitialX.get(ship) != null) {
            ship.setX(shipInitialX.get(ship));
            thirdSun.setX(shipInitialX.get(thirdSun));
            cloudThirdTop.setX(shipInitialX.get(cloudThirdTop));
        }

        hideShipViews();
    }

    public void checkLocationPermission() {

        // Below API 23, location permissions are granted at install time, so the flow goes
        // straight to closing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (hasFineLocation == false || hasCoarseLocation == false) {

                // Only the missing permissions are requested, so the list holds one or two
                // entries.
                List<String> permissionList = new ArrayList<>(2);
                if (!hasFineLocation) {
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (!hasCoarseLocation) {
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                requestPermissions(permissionList.toArray(new String[permissionList.size()]), LOCATION_PERMISSION_REQUEST);

            } else {

                finishOrOpenMain();


            }
        } else {
            finishOrOpenMain();

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // An empty result array is handed to the base class. Otherwise only the first result
        // decides, which is fine location whenever that permission was among those requested.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finishOrOpenMain();

            } else {
                // On denial a warning is shown and the activity stays open, so the user can press
                // close again.
                WarningDialogs.getInstance().showWarning(this,
                        -1,
                        getResources().getString(R.string.all_reject_warning_location));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void finishOrOpenMain() {
        if (launchMainOnClose) {
            launchMainOnClose = false;
            // Marks the tutorial as shown again before starting the main screen, and finishes this
            // activity in both branches.
            AppPreferences.setTutorialShown(getApplicationContext(), true);
            startActivity(new Intent(this, ActivityMain.class));
            finish();
        } else {
            finish();
        }
    }

    private void bindCloudViews(View view, Bundle savedInstanceState) {

        centerBox = view.findViewById(R.id.center_box);
        cloudLeft = view.findViewById(R.id.cloud_Left);
        cloudBottom = view.findViewById(R.id.cloud_bottom);
        car = view.findViewById(R.id.car);
        clock = view.findViewById(R.id.clock);
        cloudRight = view.findViewById(R.id.cloud_right);
        sun = view.findViewById(R.id.sun);
        bus = view.findViewById(R.id.bus);


        // The images start invisible so the delayed fade-in starts from nothing.
        hideCloudViews();
        // Posting to the view defers recording until after layout, when getX holds the laid-out
        // positions.
        view.post(() -> onCloudLayoutReady(savedInstanceState));


        // The bundle here is the one carried by the ViewInfo; the automatic fade-in after 700 ms
        // runs only when it is null.
        if (savedInstanceState == null)
            new Handler().postDelayed(this::animateCloudsIn, 700);
    }

    private void onCloudLayoutReady(Bundle savedInstanceState) {

        recordCloudPositions(savedInstanceState);
    }

    private void bindAnimationView(View view, Bundle savedInstanceState) {

        animationView = view.findViewById(R.id.animation_view);
    }

    private void initShipViewsHidden() {
        ship.setAlpha(0f);
        thirdSun.setAlpha(0f);
        cloudThirdTop.setAlpha(0f);
    }


    private void bindShipViews(View view, Bundle savedInstanceState) {

        closeButton = view.findViewById(R.id.btn_close);
        // Closing marks the tutorial as shown and then enters the permission flow, which decides
        // between finishing and opening main.
        closeButton.setOnClickListener(this::onCloseClicked);

        cloudThirdTop = view.findViewById(R.id.cloud_thirdTop);
        ship = view.findViewById(R.id.ship);
        // Looked up within the ship page's view, so this sun is separate from the first page's sun
        // even though they share the id.
        thirdSun = view.findViewById(R.id.sun);


        initShipViewsHidden();
        view.post(() -> onShipLayoutReady(savedInstanceState));


        if (savedInstanceState == null)
            new Handler().postDelayed(this::animateShipIn, 700);
    }

    private void onCloseClicked(View view) {
        AppPreferences.setTutorialShown(context, true);
        checkLocationPermission();
    }

    private void onShipLayoutReady(Bundle savedInstanceState) {
        recordShipPositions(savedInstanceState);

    }

    private void recordCloudPositions(Bundle savedInstanceState) {
        cloudInitialX.put(centerBox, centerBox.getX());
        cloudInitialX.put(cloudLeft, cloudLeft.getX());
        cloudInitialX.put(cloudBottom, cloudBottom.getX());
        cloudInitialX.put(car, car.getX());
        cloudInitialX.put(clock, clock.getX());
        cloudInitialX.put(cloudRight, cloudRight.getX());
        cloudInitialX.put(sun, sun.getX());
        cloudInitialX.put(bus, bus.getX());

        // The transformer is installed only after the map is filled, because translateClouds reads
        // these entries. The ship page installs its own transformer too, and whichever runs later
        // replaces the earlier one.
        if (savedInstanceState == null) {
            pager.setPageTransformer(true, new ParallaxTransformer());
        }
    }

    private void recordShipPositions(Bundle savedInstanceState) {


        shipInitialX.put(ship, ship.getX());
        shipInitialX.put(thirdSun, thirdSun.getX());
        shipInitialX.put(cloudThirdTop, cloudThirdTop.getX());

        if (savedInstanceState == null) {
            pager.setPageTransformer(true, new ParallaxTransformer());
        }
    }

    private void hideCloudViews() {
        cloudLeft.setAlpha(0f);
        cloudBottom.setAlpha(0f);
        car.setAlpha(0f);
        clock.setAlpha(0f);
        cloudRight.setAlpha(0f);
        sun.setAlpha(0f);
        bus.setAlpha(0f);
    }

    private void hideShipViews() {
        ship.setAlpha(0f);
        thirdSun.setAlpha(0f);
        cloudThirdTop.setAlpha(0f);
    }

    /**
     * All fades play together, offset by their start delays: cloudLeft at 0 ms, clock at 50, car
     * at 200, bus at 500, cloudRight at 600, cloudBottom at 700 and sun at 900. The set ends at
     * 1600 ms, and centerBox is not faded.
     */
    private void animateCloudsIn() {

        ObjectAnimator cloudLeftFade = ObjectAnimator.ofFloat(cloudLeft, "alpha", 0f, 1f);
        cloudLeftFade.setDuration(700);

        ObjectAnimator cloudBottomFade = ObjectAnimator.ofFloat(cloudBottom, "alpha", 0f, 1f);
        cloudBottomFade.setDuration(700);

        ObjectAnimator carFade = ObjectAnimator.ofFloat(car, "alpha", 0f, 1f);
        carFade.setDuration(700);

        ObjectAnimator clockFade = ObjectAnimator.ofFloat(clock, "alpha", 0f, 1f);
        clockFade.setDuration(700);

        ObjectAnimator cloudRightFade = ObjectAnimator.ofFloat(cloudRight, "alpha", 0f, 1f);
        cloudRightFade.setDuration(700);

        ObjectAnimator sunFade = ObjectAnimator.ofFloat(sun, "alpha", 0f, 1f);
        sunFade.setDuration(700);

        ObjectAnimator busFade = ObjectAnimator.ofFloat(bus, "alpha", 0f, 1f);
        busFade.setDuration(700);

        // Kept in a field so that selecting another page can cancel it.
        currentAnimatorSet = new AnimatorSet();
        clockFade.setStartDelay(50);
        carFade.setStartDelay(200);
        busFade.setStartDelay(500);
        cloudBottomFade.setStartDelay(700);
        sunFade.setStartDelay(900);

        cloudRightFade.setStartDelay(600);

        currentAnimatorSet.play(cloudLeftFade).with(clockFade).with(carFade).with(busFade)
                .with(cloudBottomFade).with(sunFade).with(cloudRightFade);
        currentAnimatorSet.start();
    }


    /**
     * Fades in the close button at 0 ms, the ship at 200, the top cloud at 500 and the sun at 700,
     * so the set ends at 1400 ms. Any earlier set stored in the field is replaced without being
     * cancelled here.
     */
    private void animateShipIn() {

        ObjectAnimator closeButtonFade = ObjectAnimator.ofFloat(closeButton, "alpha", 0f, 1f);
        closeButtonFade.setDuration(700);

        ObjectAnimator shipFade = ObjectAnimator.ofFloat(ship, "alpha", 0f, 1f);
        shipFade.setDuration(700);

        ObjectAnimator thirdSunFade = ObjectAnimator.ofFloat(thirdSun, "alpha", 0f, 1f);
        thirdSunFade.setDuration(700);

        ObjectAnimator cloudThirdTopFade = ObjectAnimator.ofFloat(cloudThirdTop, "alpha", 0f, 1f);
        cloudThirdTopFade.setDuration(700);


        currentAnimatorSet = new AnimatorSet();

        shipFade.setStartDelay(200);
        thirdSunFade.setStartDelay(700);
        cloudThirdTopFade.setStartDelay(500);

        currentAnimatorSet.play(closeButtonFade).with(shipFade).with(thirdSunFade).with(cloudThirdTopFade);
        currentAnimatorSet.start();
    }

    class ParallaxTransformer implements ViewPager.PageTransformer {
        private ParallaxTransformer() {
        }

        /**
         * Runs for each visible page on every scroll frame; position is 0 for the centered page,
         * negative to its left and positive to its right.
         */
        @Override
        public void transformPage(@NonNull View view, float position) {


            int pageWidth = view.getWidth();

            if (scrolledBackward && view.findViewById(R.id.center_box) != null) {

                animateTutorial(position, pageWidth, 0);

            }

            if (!scrolledBackward && view.findViewById(R.id.root) != null) {

                animateTutorial(position, pageWidth, 1);
                thirdScreenPending = true;

            }

            // position at or below 1 covers the centered page, pages to its left, and the page
            // entering from the right.
            if (position <= 1) {

                if (!onSecondPage && view.findViewById(R.id.root) != null) {
                    EventBus.getDefault().post(new ParallaxEvent(position, pageWidth));
                }

                // thirdScreenPending limits this fade-in to once for each not-backward pass over
                // the root page.
                if (scrolledBackward && view.findViewById(R.id.third_screen) != null && thirdScreenPending) {
                    animateShipIn();
                    thirdScreenPending = false;
                }


            }
        }
    }

    class TutorialPagerAdapter extends FragmentPagerAdapter {

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index under "position"; FragmentPagerAdapter calls getItem only
            // when it has no fragment yet for that index.
            TutorialPageFragment fragment = new TutorialPageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
