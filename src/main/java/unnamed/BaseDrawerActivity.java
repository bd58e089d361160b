/*
 * Base activity for the drawer screens: it owns an end-side navigation drawer, a five-tab bottom
 * bar and one fragment frame, and every screen is swapped into that frame through showFragment.
 * Calling setContentView drives the setup: the drawer is sized and wired, the advert download
 * starts, the tab views are bound, and tab 1 with the home fragment is shown. A static Stack
 * records each fragment shown, so a tap on the screen already on top does nothing. While
 * accessibility is on, a shake sends a refresh broadcast, and EventBus PageIndexEvents recolour
 * the bottom bar.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.di.MobiettApplication;
import com.ralvanex.mobiett.models.oldModels.Advertisement;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.squareup.picasso.Target;
import com.squareup.seismic.ShakeDetector;
import rx.Subscriber;

public abstract class BaseDrawerActivity extends ConnectivityActivity {
    public static ActivityMain mainActivity;
    /**
     * Static, so every instance of every subclass shares it. showFragment creates it lazily,
     * pushes each fragment it shows and compares the top with the requested fragment. Nothing in
     * this class ever pops it.
     */
    public static Stack<Fragment> backStack;
    /**
     * getClass is resolved at runtime, so this holds the concrete subclass's name, not this base
     * class's.
     */
    protected final String simpleName = getClass().getSimpleName();
    // Fields
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Created in initComponents during onCreate. loadAdvertisements uses it from inside
     * setContentView, so a subclass must call setContentView only after super.onCreate, or this is
     * still null.
     */
    public MobiettOldApiHolder dataRepository;
    protected RelativeLayout fragmentFrame;
    /**
     * Tab views numbered 1 to 5, bound in bindBottomBar. selectBottomTab and resetBottomTabs
     * dereference all fifteen, so they must not run before binding.
     */
    LinearLayout bottomArea1, bottomArea2, bottomArea3, bottomArea4, bottomArea5;
    ImageView bottomIcon1, bottomIcon2, bottomIcon3, bottomIcon4, bottomIcon5;
    TextView bottomText1, bottomText2, bottomText3, bottomText4, bottomText5;
    /**
     * Each tab fragment is created once per activity and reused on every tap. That lets
     * showFragment's equality check, which for Fragment is identity, see a repeated tap on the
     * current tab.
     */
    MainFragment homeFragment = new MainFragment();
    FavoriteListFragment favoriteFragment = new FavoriteListFragment();
    DetailAlarmFragment alarmListFragment = new DetailAlarmFragment();
    AnnouncementsFragment announcementFragment = new AnnouncementsFragment();
    PhoneForLoginFragment userProfilePhoneFragment = new PhoneForLoginFragment();
    ProfileFragment userProfileFragment = new ProfileFragment();
    private ShakeDetector shakeDetector;
    private AccessibilityManager accessibilityManager;
    /**
     * This flag belongs to each instance but backStack is static, so each new activity instance
     * starts at false and replaces the shared stack on its first showFragment.
     */
    public Boolean stackReady = false;
    /** Picasso keeps a Target only weakly, so the adverts' icon targets are held here. */
    private final ArrayList<Target> advertIconTargets = new ArrayList<>();

    /**
     * Creates the API holder, the accessibility manager and the shake detector, but does not start
     * the detector; onResume starts it. On a shake the listener first has screen readers announce
     * the refreshing text, then sends a local broadcast with the token-updated action to receivers
     * registered through LocalBroadcastManager.
     */
    void initComponents() {

        dataRepository = new MobiettOldApiHolder(this);
        accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        shakeDetector = new ShakeDetector(new ShakeDetector.Listener() {
            @Override
            public void hearShake() {
                AccessibilityUtils.announceForAccessibility(getString(R.string.base_activity_screen_is_refreshing), getWindow().getDecorView(), accessibilityManager);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.ralvanex.mobiettTOKEN_UPDATED"));
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass calls setContentView, which depends on dataRepository already
        // existing.
        initComponents();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shake-to-refresh is only active while accessibility services are on
        if (AccessibilityUtils.isAccessibilityActive(this)) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // start registers a sensor listener with the given manager. onPause stops it, so
            // shakes are only detected while the activity is in the foreground.
            shakeDetector.start(sensorManager);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calling this in onPause applies these animations to the transition that caused the
        // pause.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        shakeDetector.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets the window's soft input mode to hidden, rather than dismissing the keyboard through
        // InputMethodManager.
        hideSoftInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
    }

    public void hideSoftInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows a fragment in the frame unless it is already on top of backStack. Example: with
     * backStack [home], tapping home again skips the transaction. Tapping favorites replaces the
     * frame and gives [home, favorite]. Tapping home next gives [home, favorite, home], because
     * only the top element is compared. The keyboard is hidden, the analytics event is logged and
     * the drawer is closed on every call, even when no transaction happens.
     */
    public void showFragment(Fragment fragment, String fragmentName) {
        AppUtils.hideKeyboard(BaseDrawerActivity.this);
        if (!stackReady) {
            backStack = new Stack<>();
            stackReady = true;
        }

        AppUtils.hideKeyboard(this);
        AnalyticsLogger.logViewItem(fragmentName);

        // Closing the drawer here lets a drawer menu choice reveal the screen it opened. The null
        // check covers calls made before setupDrawer has bound the layout.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }

        // Both branches run the same transaction. The size check comes first because lastElement
        // throws on an empty stack, which the second branch handles. commit is asynchronous, but
        // the fragment is pushed right away.
        if (backStack.size() >= 1 && !backStack.lastElement().equals(fragment)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // The tag is the fragment's class name, so different instances of the same class share
            // a tag.
            ft.replace(R.id.new_fragment_frame, fragment, fragment.getClass().getSimpleName());
            // This records the change in the FragmentManager's own back stack, which the system
            // back button pops. That stack is separate from the static backStack.
            ft.addToBackStack(null);
            ft.commit();

            backStack.push(fragment);
        } else if (backStack.size() == 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.new_fragment_frame, fragment, fragment.getClass().getSimpleName());
            ft.addToBackStack(null);
            ft.commit();

            backStack.push(fragment);
        }


    }

    public MobiettApplication getMobiettApplication() {
        return (MobiettApplication) getApplication();
    }

    // PageIndexEvent
    @Subscribe
    public void onEvent(PageIndexEvent event) {
        // Only recolours the bottom bar; no fragment is shown. For example, the drawer's beyazmasa
        // item posts page 1, which highlights tab 1.
        selectBottomTab(event.getPage());
    }

    /**
     * Binds the five tabs. Tabs 1, 2, 3 and 5 highlight themselves and then show their fragment.
     * Tab 4 shows no fragment and only toggles the drawer. Icons and texts are looked up after the
     * listeners are set; that is enough because the listeners only run later, on clicks.
     */
    void bindBottomBar() {
        bottomArea1 = findViewById(R.id.btm_area_1);
        bottomArea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomTab(1);
                showFragment(homeFragment, AppState.Screen.MAIN.getLabel());
            }
        });
        bottomArea2 = findViewById(R.id.btm_area_2);
        bottomArea2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomTab(2);
                showFragment(favoriteFragment, AppState.Screen.FAVORITE.getLabel());
            }
        });
        bottomArea3 = findViewById(R.id.btm_area_3);
        bottomArea3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomTab(3);
                showFragment(alarmListFragment, AppState.Screen.ALARM_LIST.getLabel());
            }
        });
        bottomArea5 = findViewById(R.id.btm_area_5);
        bottomArea5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomTab(5);
                // The login state is read on each tap, so logging in or out changes which fragment
                // the next tap on tab 5 shows.
                if (AppPreferences.isUserLoggedIn(getApplicationContext())) {
                    showFragment(userProfileFragment, AppState.Screen.USER_PROFILE.getLabel());
                } else {
                    showFragment(userProfilePhoneFragment, AppState.Screen.USER_PROFILE_PHONE.getLabel());
                }
            }
        });
        bottomArea4 = findViewById(R.id.btm_area_4);
        bottomArea4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomTab(4);

                // Acts as a toggle: an open drawer closes, a closed one opens. Clicks on tab 4
                // assume setupDrawer has already set drawerLayout.
                if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    drawerLayout.openDrawer(GravityCompat.END);
                }

            }
        });

        bottomIcon1 = findViewById(R.id.btm_icon_1);
        bottomIcon2 = findViewById(R.id.btm_icon_2);
        bottomIcon3 = findViewById(R.id.btm_icon_3);
        bottomIcon4 = findViewById(R.id.btm_icon_4);
        bottomIcon5 = findViewById(R.id.btm_icon_5);

        bottomText1 = findViewById(R.id.btm_text_1);
        bottomText2 = findViewById(R.id.btm_text_2);
        bottomText3 = findViewById(R.id.btm_text_3);
        bottomText4 = findViewById(R.id.btm_text_4);
        bottomText5 = findViewById(R.id.btm_text_5);
    }

    /**
     * First paints all five tabs unselected (white background, gray icon and text), then paints
     * the chosen one pink with a white icon and text. For page 3, tabs 1, 2, 4 and 5 end gray and
     * tab 3 pink. A page outside 1 to 5 leaves every tab unselected.
     */
    public void selectBottomTab(int page) {

        bottomArea1.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon1.setColorFilter(getResources().getColor(R.color.bottomBarIconGray));
        bottomText1.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        bottomArea2.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon2.setColorFilter(getResources().getColor(R.color.bottomBarIconGray));
        bottomText2.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        bottomArea3.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon3.setColorFilter(getResources().getColor(R.color.bottomBarIconGray));
        bottomText3.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        bottomArea4.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon4.setColorFilter(getResources().getColor(R.color.bottomBarIconGray));
        bottomText4.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        bottomArea5.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon5.setColorFilter(getResources().getColor(R.color.bottomBarIconGray));
        bottomText5.setTextColor(getResources().getColor(R.color.bottomBarTextGray));


        if (page == 1) {
            bottomArea1.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon1.setColorFilter(getResources().getColor(R.color.white));
            bottomText1.setTextColor(getResources().getColor(R.color.white));

        } else if (page == 2) {
            bottomArea2.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon2.setColorFilter(getResources().getColor(R.color.white));
            bottomText2.setTextColor(getResources().getColor(R.color.white));

        } else if (page == 3) {
            bottomArea3.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon3.setColorFilter(getResources().getColor(R.color.white));
            bottomText3.setTextColor(getResources().getColor(R.color.white));

        } else if (page == 4) {
            bottomArea4.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon4.setColorFilter(getResources().getColor(R.color.white));
            bottomText4.setTextColor(getResources().getColor(R.color.white));

        } else if (page == 5) {
            bottomArea5.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon5.setColorFilter(getResources().getColor(R.color.white));
            bottomText5.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Works like selectBottomTab, except that unselected icons are tinted pink instead of gray.
     */
    public void resetBottomTabs(int page) {
        bottomArea1.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon1.setColorFilter(getResources().getColor(R.color.bottomBarPink));
        bottomText1.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        bottomArea2.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon2.setColorFilter(getResources().getColor(R.color.bottomBarPink));
        bottomText2.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        bottomArea3.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon3.setColorFilter(getResources().getColor(R.color.bottomBarPink));
        bottomText3.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        bottomArea4.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon4.setColorFilter(getResources().getColor(R.color.bottomBarPink));
        bottomText4.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        bottomArea5.setBackgroundColor(getResources().getColor(R.color.white));
        bottomIcon5.setColorFilter(getResources().getColor(R.color.bottomBarPink));
        bottomText5.setTextColor(getResources().getColor(R.color.bottomBarTextGray));

        if (page == 1) {
            bottomArea1.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon1.setColorFilter(getResources().getColor(R.color.white));
            bottomText1.setTextColor(getResources().getColor(R.color.white));

        } else if (page == 2) {
            bottomArea2.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon2.setColorFilter(getResources().getColor(R.color.white));
            bottomText2.setTextColor(getResources().getColor(R.color.white));

        } else if (page == 3) {
            bottomArea3.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon3.setColorFilter(getResources().getColor(R.color.white));
            bottomText3.setTextColor(getResources().getColor(R.color.white));

        } else if (page == 4) {
            bottomArea4.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon4.setColorFilter(getResources().getColor(R.color.white));
            bottomText4.setTextColor(getResources().getColor(R.color.white));

        } else if (page == 5) {
            bottomArea5.setBackgroundColor(getResources().getColor(R.color.bottomBarPink));
            bottomIcon5.setColorFilter(getResources().getColor(R.color.white));
            bottomText5.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Every layout set through this method runs initViews. The layout must therefore contain the
     * drawer, the navigation view, all fifteen bottom-bar views and the fragment frame, or
     * findViewById returns null and the setup fails. Calling it again rebinds listeners, inflates
     * the menu again and reloads the adverts.
     */
    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
        initViews();
    }

    void initViews() {
        // The drawer is set up first so drawerLayout exists for the tab 4 toggle. bindBottomBar
        // must come before selectBottomTab, which dereferences the tab views.
        setupDrawer();
        bindBottomBar();
        selectBottomTab(1);
        showFragment(homeFragment, AppState.Screen.MAIN.getLabel());


    }

    void setupDrawer() {

        drawerLayout = findViewById(R.id.new_drawer_layout);

        navigationView = findViewById(R.id.new_drawer_menu_naw_view);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        // Setting the width to the display's pixel width makes the open drawer cover the whole
        // screen width.
        params.width = displayMetrics.widthPixels;

        navigationView.setLayoutParams(params);

        // Handles the menu entries. Most open a fragment through showFragment, so the backStack
        // and analytics rules apply to them. The beyazmasa entry opens a dialog instead, and
        // unknown items fall back to the intent attached to the item. The drawer closes afterwards
        // in every case.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                int itemId = item.getItemId();

                if (itemId == R.id.nav_settings) {

                    SettingsFragment fragment = new SettingsFragment();
                    showFragment(fragment, AppState.Screen.MENU_SETTING.getLabel());

                } else if (itemId == R.id.nav_metrobus_stop) {

                    MetrobusLineFragment fragment = new MetrobusLineFragment();
                    showFragment(fragment, AppState.Screen.MENU_METROBUSLINE.getLabel());

                } else if (itemId == R.id.nav_journey) {
                    // Only the language part of the saved locale is checked: the Turkish code
                    // chooses one news page, and any other language chooses the other.
                    final Locale cur = LocaleManager.getLocale(getApplicationContext());
                    WebViewFragment fragment = new WebViewFragment();
                    Bundle nb = new Bundle();
                    if (cur.getLanguage().equals("tr")) {
                        nb.putString("webViewUrl", "https://www.transit.example/tr/main/news");
                    } else {
                        nb.putString("webViewUrl", "https://www.transit.example/en/main/announcement");
                    }

                    fragment.setArguments(nb);
                    showFragment(fragment, AppState.Screen.MENU_IETT_NEWS.getLabel());

                } else if (itemId == R.id.nav_announcement) {

                    showFragment(announcementFragment, AppState.Screen.MENU_ANNOUNCEMENT.getLabel());
                } else if (itemId == R.id.nav_iett_about) {

                    AboutFragment fragment = new AboutFragment();
                    showFragment(fragment, AppState.Screen.MENU_IETT_ABOUT.getLabel());
                } else if (itemId == R.id.nav_twitter) {

                    WebViewFragment fragment = new WebViewFragment();
                    Bundle nb = new Bundle();
                    nb.putString("webViewUrl", "https://twitter.com/transitagency");
                    fragment.setArguments(nb);

                    showFragment(fragment, AppState.Screen.MENU_TWITTER.getLabel());
                } else if (itemId == R.id.nav_beyazmasa) {
                    // Highlights tab 1 by going through onEvent rather than calling
                    // selectBottomTab directly.
                    EventBus.getDefault().post(new PageIndexEvent(1));

                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseDrawerActivity.this);

                    String[] pieces = {getString(R.string.call_153), getString(R.string.go_to_application_form)};


                    builder.setTitle(getString(R.string.white_table_options));
                    // The tapped row's index (0 or 1, matching the order of pieces) goes to
                    // onBeyazmasaOption along with the dial URI.
                    builder.setItems(pieces, (di, i) -> onBeyazmasaOption("tel:153", di, i));

                    builder.setNegativeButton(BaseDrawerActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                } else if (itemId == R.id.nav_ispark) {

                    ParkingPointsFragment fragment = new ParkingPointsFragment();
                    showFragment(fragment, AppState.Screen.ISPARK.getLabel());
                } else {
                    // For items without special handling, the intent attached to the menu item is
                    // started only when an activity resolves it, so a missing handler does not
                    // throw ActivityNotFoundException.
                    Intent intent = item.getIntent();
                    if (intent != null && AppUtils.isIntentResolvable(getApplicationContext(), intent)) {
                        startActivity(intent);
                    }
                }

                drawerLayout.closeDrawer(GravityCompat.END);

                // Returning true marks the item as handled, so the view shows it as selected.
                return true;
            }

            // Row 0 opens the dialer with the number filled in but does not place the call. Row 1
            // opens a web form through AppUtils.openInChrome. Any other index does nothing.
            private void onBeyazmasaOption(String number, DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(number));
                    startActivity(intent);
                } else if (which == 1) {
                    String url = "https://helpdesk.city.example/application/new";
                    AppUtils.openInChrome(url, BaseDrawerActivity.this);
                }
            }
        });

        // The menu is inflated after the listener is set and before the adverts load, so advert
        // items are added after the static entries.
        navigationView.inflateMenu(R.menu.activity_main_drawer);

        // Starts the asynchronous advert request. Its items are appended to the menu later, on the
        // main thread.
        loadAdvertisements();
    }

    /**
     * Adds one menu item per advert, with an empty title and the ampul drawable as a placeholder
     * icon. A click listener is attached only when the URL is non-empty, so adverts without a URL
     * do nothing when tapped. One specific URL opens outside the app; any other opens in a
     * WebViewFragment.
     */
    void showAdvertisementMenu(ArrayList<Advertisement> advertisements) {


        final Menu menu = navigationView.getMenu();

        for (final Advertisement advertisement : advertisements) {
            final MenuItem item = menu.add("");
            item.setIcon(R.drawable.ampul);

            if (!TextUtils.isEmpty(advertisement.getUrl())) {
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        if (advertisement.getUrl().equals("http://innovation.transit.example")) {
                            AppUtils.openInChrome(advertisement.getUrl(), BaseDrawerActivity.this);
                        } else {
                            WebViewFragment fragment = new WebViewFragment();
                            Bundle nb = new Bundle();
                            nb.putString("webViewUrl", advertisement.getUrl());
                            fragment.setArguments(nb);
                            showFragment(fragment, AppState.Screen.MENU_INOVATION.getLabel());
                        }


                        return true;
                    }
                });
            }
            // A saved language of "tr" picks Turkish messages, and any other value picks English.
            // If several messages match, the last one sets the title. If none match, the item
            // keeps its empty title.
            if (LocaleManager.getSavedLanguage(getApplicationContext()).equals("tr")) {
                for (int j = 0; j < advertisements.size(); j++) {
                    for (int i = 0; i < advertisement.getAdvertisementMessages().size(); i++) {
                        if (advertisement.getAdvertisementMessages().get(i).getLaguageCode().equals("tr"))
                            item.setTitle(advertisement.getAdvertisementMessages().get(i).getDescription());
                    }
                }
            } else {
                for (int j = 0; j < advertisements.size(); j++) {
                    for (int i = 0; i < advertisement.getAdvertisementMessages().size(); i++) {
                        if (advertisement.getAdvertisementMessages().get(i).getLaguageCode().equals("en"))
                            item.setTitle(advertisement.getAdvertisementMessages().get(i).getDescription());
                    }
                }
            }

            String imageUrl = advertisement.getImageUrl();
            // Without an image URL the item keeps the placeholder icon and the loop moves to the
            // next advert.
            if (TextUtils.isEmpty(imageUrl)) {
                continue;
            }
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    final Resources res = BaseDrawerActivity.this.getResources();
                    final BitmapDrawable db = new BitmapDrawable(res, bitmap);

                    // These bounds are in raw pixels, not dp, so the icon's physical size depends
                    // on screen density.
                    db.setBounds(0, 0, 24, 24);
                    item.setIcon(db);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.d("DEBUG", "onBitmapFailed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.d("DEBUG", "onPrepareLoad");
                }
            };

            advertIconTargets.add(target);
            // The URL first goes through applyServerHost. Picasso loads the image asynchronously
            // and calls the target on the main thread, which is where the menu icon is replaced.
            PicassoProvider.getPicasso(getApplicationContext())
                    .load(AppUtils.applyServerHost(imageUrl))
                    .into(target);
        }
    }

    /**
     * Fetches the menu adverts on the io scheduler and delivers them on the main thread, so menu
     * changes happen on the UI thread. onNext casts the raw Object to a list, and a null list is
     * ignored. Errors are only logged, which leaves the drawer with just its static entries.
     */
    void loadAdvertisements() {
        dataRepository.getApi().getMenuAdvertisement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        ArrayList<Advertisement> advertisements = (ArrayList<Advertisement>) object;
                        showAdvertisements(advertisements);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("MainActivity", "" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onCompleted() {

                    }


                    public void showAdvertisements(ArrayList<Advertisement> advertisements) {

                        if (advertisements != null) {

                            showAdvertisementMenu(advertisements);
                        }
                    }

                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping the base context here makes every
        // resource lookup in this activity use the locale chosen in the app.
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }


}
