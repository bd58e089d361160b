/*
 * Shows the signed-in user's favorites in a list: bus lines, bus stops and other places, loaded
 * from the API and sorted before display. Tapping a row opens stop or line detail. The floating
 * action menu opens the screens for adding a place or a stop. A long press starts multi-select,
 * and its delete action removes the chosen rows from the adapter and from the server. A
 * semi-transparent progress overlay is shown before a load, and the load callbacks hide it. The
 * multi-choice callbacks record checked rows in checkedPositions, and the delete action reads
 * them.
 */
package unnamed;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.github.clans.fab.FloatingActionButton;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Favorite;

import java.util.ArrayList;
import java.util.Collections;

import rx.schedulers.Schedulers;

/**
 * Acts as its own list multi-choice listener and pull-to-refresh listener, so selection, deletion
 * and reload all go through this instance.
 */
public class FavoriteListFragment extends BaseToolbarFragment implements AbsListView.MultiChoiceModeListener, SwipeRefreshLayout.OnRefreshListener {

    private FavoriteAdapter adapter;
    private ListView listView;

    Snackbar snackbar;
    ActionMode actionMode;
    /**
     * Positions of rows checked in the current action mode. selectPosition keeps them free of
     * duplicates, and they are cleared after a delete and when the mode is destroyed.
     */
    ArrayList<Integer> checkedPositions = new ArrayList<>();
    private RelativeLayout favoritePageLayout, rootLayout;
    private FloatingActionMenu fabMenu;

    private LinearLayout segmentedButtonsLayout, progressRootLayout;
    private ProgressView progressView;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        initViews();
        EventBus.getDefault().post(new PageIndexEvent(2));
        setupFabAnimation();
        if (LoginDialogHelper.isLoggedIn(getContext())) {
            progressRootLayout.getBackground().setAlpha(75);
            progressRootLayout.setVisibility(View.VISIBLE);
            progressView.start();
            loadFavorites();
        } else {
            LoginDialogHelper.showLoginIfNeeded(getContext(), getFragmentManager());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favourite_list;
    }

    @Override
    public void onPause() {
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
        // Pairs with the register call in onResume; EventBus throws if the same object is
        // registered twice, so each resume needs this matching unregister.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up the views, attaches the adapter, enables modal multi-select with this fragment as
     * listener, wires row taps and builds the two mini buttons of the floating menu in code.
     */
    public void initViews() {

        setTitle(getResources().getString(R.string.page_settings));
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        progressRootLayout = (LinearLayout) findRootViewById(R.id.root_progress);
        listView = (ListView) findRootViewById(R.id.lv_favorite_list);
        progressRootLayout = (LinearLayout) findRootViewById(R.id.root_progress);
        adapter = new FavoriteAdapter();
        listView.setAdapter(adapter);
        // In this mode a long press starts an ActionMode, and later taps toggle checks; each
        // toggle is reported to onItemCheckedStateChanged.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Favorite selectedItem = adapter.getItem(position);

                // The stop is tested first, so a favorite carrying both a stop and a line opens
                // stop detail. A favorite with neither does nothing when tapped.
                if (selectedItem.getBusStop() != null) {
                    AppUtils.trackStopClick(getActivity(), selectedItem.getBusStop());
                    StopDetailFragment details = new StopDetailFragment();
                    Bundle extras = new Bundle();
                    extras.putParcelable("busStop", selectedItem.getBusStop());
                    details.setArguments(extras);
                    pushFragment(details, AppState.Screen.STOP_DETAIL.getLabel());

                } else if (selectedItem.getBusLine() != null) {
                    AppUtils.trackBusLineClick(selectedItem.getBusLine());
                    BusDetailFragment2 details = new BusDetailFragment2();
                    Bundle extras = new Bundle();
                    extras.putParcelable("busLine", selectedItem.getBusLine());
                    details.setArguments(extras);
                    pushFragment(details, AppState.Screen.BUSLINE_DETAIL.getLabel());
                }
            }
        });

        favoritePageLayout = (RelativeLayout) findRootViewById(R.id.page_favorite);
        rootLayout = (RelativeLayout) findRootViewById(R.id.rootView);

        fabMenu = (FloatingActionMenu) findRootViewById(R.id.menu_favori);
        fabMenu.setContentDescription(getResources().getString(R.string.action_favorites_add));
        fabMenu.getMenuIconView().setImageResource(R.drawable.ic_star);

        // The menu buttons are created here rather than in the layout, and addMenuButton appends
        // them in order: the place button first, then the stop button.
        FloatingActionButton addPlaceButton = new FloatingActionButton(getContext());
        addPlaceButton.setContentDescription(getResources().getString(R.string.page_favori_how2go));
        addPlaceButton.setId(View.generateViewId());
        addPlaceButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        addPlaceButton.setLabelText(getResources().getString(R.string.page_favori_how2go));
        addPlaceButton.setImageResource(R.drawable.ic_star);
        fabMenu.addMenuButton(addPlaceButton);
        addPlaceButton.setOnClickListener(view -> onAddPlaceClick(view));

        FloatingActionButton addStopButton = new FloatingActionButton(getContext());
        addStopButton.setContentDescription(getResources().getString(R.string.page_favori_mobiett));
        addStopButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        addStopButton.setLabelText(getResources().getString(R.string.page_favori_mobiett));
        addStopButton.setImageResource(R.drawable.ic_star);
        fabMenu.addMenuButton(addStopButton);
        addStopButton.setOnClickListener(view -> onAddStopClick(view));
        // Replaces the menu button's click handling; onFabMenuClick opens or closes the menu
        // itself through fabMenu.toggle(true).
        fabMenu.setOnMenuButtonClickListener(view -> onFabMenuClick(view));

    }

    private void onAddPlaceClick(View view) {
        pushFragment(new FavoriteAddPlaceFragment(), AppState.Screen.FAVORITE_ADD_PLACE.getLabel());
    }

    private void onAddStopClick(View view) {
        pushFragment(new FavoriteAddBusStopFragment(), AppState.Screen.FAVORITE_ADD_STOP.getLabel());
    }

    /**
     * Shows the tap-target tutorial only once, because the preference flag is set right after. It
     * then shows the dimming overlay when the menu is about to open and hides it when the menu is
     * about to close.
     */
    private void onFabMenuClick(View view) {

        if (!AppPreferences.isFavShowcaseShown(getActivity())) {
            showTapTargetPrompt();
            AppPreferences.setFavShowcaseShown(getActivity(), true);
        }
        // The overlay field is first assigned here. onResume touches it only when the menu is
        // open, which can only happen after this method has run.
        segmentedButtonsLayout = (LinearLayout) findRootViewById(R.id.segmentedButtonsView);
        // Alpha uses a 0–255 scale, so 100 gives an overlay about 39% opaque.
        segmentedButtonsLayout.getBackground().setAlpha(100);
        segmentedButtonsLayout.setVisibility(View.VISIBLE);
        // The overlay is made visible first and hidden again when fabMenu.isOpened() is true.
        if (fabMenu.isOpened()) segmentedButtonsLayout.setVisibility(View.GONE);
        fabMenu.toggle(true);
    }

    /**
     * Removes the entry equal to position. The Integer is unboxed, so values are compared, and at
     * most one entry matches because selectPosition never adds a duplicate.
     */
    void deselectPosition(int position) {
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.get(i) == position) {
                checkedPositions.remove(i);
            }
        }
    }

    /**
     * Adds position only when it is absent. With [3, 1], selecting 1 finds one match and leaves
     * the list unchanged, while selecting 5 gives [3, 1, 5].
     */
    void selectPosition(int position) {
        int sameElementCount = 0;
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.get(i) == position) {
                sameElementCount++;
            }
        }

        if (sameElementCount == 0) {
            checkedPositions.add(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Highlights the view with id menu_favori using the add-favorites title and an explanatory
     * line, on the nav_color background.
     */
    public void showTapTargetPrompt() {
        new MaterialTapTargetPrompt.Builder(getActivity(), R.style.MaterialTapTargetPromptTheme_FabTarget)
                .setPrimaryText(getResources().getString(R.string.action_favorites_add))
                .setSecondaryText(getResources().getString(R.string.page_favorite_showcase))
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setIcon(R.drawable.ic_star)
                .setTarget(R.id.menu_favori)
                .setBackgroundColour(getResources().getColor(R.color.nav_color))
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (fabMenu.isOpened()) {
            fabMenu.close(true);
            segmentedButtonsLayout.setVisibility(View.GONE);
        }

        // The overlay background alpha is on a 0–255 scale, so 75 is about 29% opaque. It is shown
        // on every resume, and the load callbacks hide it, or the else branch when no load runs.
        progressRootLayout.getBackground().setAlpha(75);
        progressRootLayout.setVisibility(View.VISIBLE);
        progressView.start();
        if (LoginDialogHelper.isLoggedIn(getContext())) {
            loadFavorites();
        } else {
            progressRootLayout.setVisibility(View.GONE);
            progressView.stop();
        }
    }

    /**
     * Builds the icon animation that the menu plays when it toggles. The icon shrinks to 20% over
     * 50 ms, then grows back to full size over 150 ms, about 200 ms in total.
     */
    private void setupFabAnimation() {

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1f);
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is swapped at the start of the scale-in, while the button is at its
                // smallest, so the change is hard to see. The choice depends on fabMenu.isOpened() at
                // that moment.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.ic_star : R.drawable.ic_close);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        // Scale-in starts only after scaleOutX ends. The X and Y animators of each phase run
        // together.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // Tension 2 makes the icon pass its target scale and settle back. The set's interpolator
        // applies to every child animator.
        set.setInterpolator(new OvershootInterpolator(2));
        fabMenu.setIconToggleAnimatorSet(set);
        fabMenu.setContentDescription(getResources().getString(R.string.action_favorites_add));
    }

    /**
     * Shows a long snackbar on the given layout whose action reloads favorites. The local variable
     * shadows the snackbar field, which stays unchanged.
     */
    public void showSnackbar(RelativeLayout layout, String text, String actionText, int color) {
        Snackbar snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction(actionText, view1 -> onReloadClick(view1));
        View view = snackbar.getView();
        view.setBackgroundColor(color);
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    private void onReloadClick(View view) {
        loadFavorites();
    }

    @Subscribe
    public void onEvent(PageIndexEvent event) {
    }

    /**
     * Requests the favorites on an IO thread and delivers them on the main thread. onNext sorts
     * and keeps the list, and onCompleted shows either the list or the empty placeholder, stores
     * the list and hides the overlay. The progress overlay is not shown here; callers show it
     * first.
     */
    public void loadFavorites() {

        Subscriber observer = new Subscriber() {

            // Starts empty, so a stream that completes without onNext shows the empty-page layout
            // and gives the adapter an empty list.
            ArrayList<Favorite> favorites = new ArrayList<>();

            @Override
            public void onNext(Object data) {
                // The raw Subscriber passes Object, and the cast assumes the API emits an
                // ArrayList of Favorite.
                onFavoritesLoaded((ArrayList<Favorite>) data);
            }

            @Override
            public void onCompleted() {
                // For example, three favorites show the list and hide the placeholder; zero
                // favorites show the placeholder and hide the list.
                if (favorites.size() > 0) {
                    favoritePageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    favoritePageLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                adapter.setItems(favorites);
                // AppState.favorites gets the same list object that was passed to the adapter.
                AppState.favorites = favorites;
                progressRootLayout.setVisibility(View.GONE);
                progressView.stop();
                progressRootLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable error) {
                // On failure only the overlay is hidden and the message is logged. The list, the
                // placeholder and the adapter keep whatever they showed before.
                progressView.stop();
                progressRootLayout.setVisibility(View.GONE);
                Log.e("PageFavoriteList","" + error.getLocalizedMessage());
            }

            public void onFavoritesLoaded(ArrayList<Favorite> favoriteList) {
                // sortFavorites reorders the received list in place and returns that same object.
                favorites = sortFavorites(favoriteList);
            }
        };

        // A request is made only when a device exists and the user id is non-null and not empty.
        // Without a device the overlay is hidden; a logged-in user always has a user id.
        if (getDevice() != null) {
            if (AppPreferences.getLoggedInUserGuid(getContext()) != null) {

                if (!AppPreferences.getLoggedInUserGuid(getContext()).equals("")) {
                    // Sends the user id and the selected city id. With observeOn on the main
                    // thread, the callbacks above can touch views.
                    getHelper().getApi().getFavorites(AppPreferences.getLoggedInUserGuid(getContext()),
                            AppPreferences.getSelectedCityId(getActivity())
                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(observer);

                }
            }
        } else {
            progressRootLayout.setVisibility(View.GONE);
            progressView.stop();
        }
    }

    // Reorders the list in place: bus lines first, then bus stops, then all other favorites.
    private ArrayList<Favorite> sortFavorites(ArrayList<Favorite> favoriteList) {
        // Works in one pass and keeps the original order inside each group. For example, [stop A,
        // line B, place C, line D] becomes [line B, line D, stop A, place C]. Types are matched
        // exactly against "busLine" and "busStop", so any other value, including a different
        // letter case, goes to the last group.
        ArrayList<Favorite> busLines = new ArrayList<>();
        ArrayList<Favorite> busStops = new ArrayList<>();
        ArrayList<Favorite> others = new ArrayList<>();

        if (favoriteList != null) {
            for (Favorite favorite : favoriteList) {
                if (favorite.getType().equals("busLine")) {
                    busLines.add(favorite);
                } else if (favorite.getType().equals("busStop")) {
                    busStops.add(favorite);
                } else {
                    others.add(favorite);
                }
            }
            // Clearing and refilling the caller's list reuses that object, so the returned
            // reference is the argument itself.
            favoriteList.clear();
            favoriteList.addAll(busLines);
            favoriteList.addAll(busStops);
            favoriteList.addAll(others);
            busLines.clear();
            busStops.clear();
            others.clear();
        }
        return favoriteList;
    }

    // Picks one side of a "from - to" description, falling back to the last part.
    private String formatDirection(final String direction, int index) {
        // The limit of 2 keeps any later hyphens in the second part. "A - B - C" splits into "A "
        // and " B - C"; index 0 gives "A" and index 1 gives "B - C". A string without a hyphen
        // gives one part, so any index is clamped to 0.
        String directions[] = direction.split("-", 2);
        index = Math.min(index, directions.length - 1);
        // The trimmed part fills the direction_capitalize format string.
        return getString(R.string.direction_capitalize, directions[index].trim());
    }


    @Override
    public void onRefresh() {
        // Stops the swipeRefreshLayout spinner before reloading, in the same order every time.
        swipeRefreshLayout.setRefreshing(false);
        // loadFavorites does not show the progress overlay, so a pull-to-refresh reload runs
        // without it.
        loadFavorites();
    }

    /**
     * Sends one delete request for one favorite. A missing or empty user id, or a favorite without
     * an id, shows a general error toast and sends no request. HOME and WORK are the localized
     * labels that a favorite's type is compared with.
     */
    private void deleteFavorite(Favorite favori) {
        final String HOME = getResources().getString(R.string.how2go_favorite_home);
        final String WORK = getResources().getString(R.string.how2go_favorite_work);
        // The answer may come after the user has left this screen; the flags are still cleared.
        final Context context = getContext();

        if (AppPreferences.getLoggedInUserGuid(getContext()) != null
                && !AppPreferences.getLoggedInUserGuid(getContext()).equals("")
                && favori != null
                && favori.getId() != null) {
            getHelper().getApi().deleteFavori(AppPreferences.getLoggedInUserGuid(getContext()), favori.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object data) {
                            onDeleteResponse((JsonObject) data);
                        }

                        @Override
                        public void onCompleted() {

                            // Clears the matching saved flag for home or work, then, unless the
                            // user has left, reloads the list so it reflects the deletion.
                            if (favori.getType().equals(HOME)) {
                                AppPreferences.setHome(context, false);
                            } else if (favori.getType().equals(WORK)) {
                                AppPreferences.setWork(context, false);
                            }
                            // getResources and getContext cannot be used once the fragment is
                            // detached, so after clearing the flags the method stops here when
                            // there is no activity.
                            if (getActivity() == null) return;
                            // Each successful deletion starts its own reload, so deleting three
                            // rows at once makes three list requests.
                            loadFavorites();
                            Toast.makeText(getContext(), getResources().getString(R.string.removed_from_favs), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            if (getActivity() == null) return;
                            // The row was already removed from the adapter before the request, so
                            // reloading brings back the server's list, including the row that
                            // failed to delete.
                            loadFavorites();
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }

                        public void onDeleteResponse(JsonObject response) {
                        }
                    });
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the snackbar in the field, has no action, and uses the nav_color background with
     * white text.
     */
    public void showSnackbarMessage(String text) {
        snackbar = Snackbar.make(rootLayout, text, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.BLACK);
        View view = snackbar.getView();
        view.setBackgroundColor(getResources().getColor(R.color.nav_color));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The latest mode is kept so that onPause can finish it.
        actionMode = mode;
        if (checked) selectPosition(position);
        else deselectPosition(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        mode.setTitle(R.string.delete);
        // Returning true starts the action mode with a single delete menu inflated from
        // menu_advanced_alarm.
        mode.getMenuInflater().inflate(R.menu.menu_advanced_alarm, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        // False tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        actionMode = mode;
        switch (item.getItemId()) {
            case R.id.action_delete_alarm:
                listView.getCheckedItemPositions();
                // Each removal moves the later rows up, so the rows are removed from the last one.
                Collections.sort(checkedPositions, Collections.reverseOrder());
                for (int i = 0; i < checkedPositions.size(); i++) {
                    // The row leaves the adapter at once, before the server answers;
                    // deleteFavorite's callbacks reload the list afterwards.
                    Favorite removedFavorite = adapter.removeItemAt(checkedPositions.get(i));
                    deleteFavorite(removedFavorite);
                }
                checkedPositions.clear();
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = mode;
        // The list clears its checks without telling onItemCheckedStateChanged.
        checkedPositions.clear();
    }

    /**
     * Builds the rows for the three kinds of favorite on top of ItemListAdapter, reusing views
     * through a view holder stored in each row's tag.
     */
    class FavoriteAdapter extends ItemListAdapter<Favorite> {

        private FavoriteAdapter() {
        }

        /**
         * Caches the child views of one row so that recycled rows skip findViewById.
         */
        class FavoriteViewHolder {
            TextView upText;
            TextView underText;
            TextView code;
            TextView how2go;
            TextView county;
            ImageView image;

        }

        @Override
        @SuppressLint("RestrictedApi")
        public View getView(int position, View view, ViewGroup parent) {
            FavoriteViewHolder holder = null;
            if (view == null) {

                holder = new FavoriteViewHolder();
                LayoutInflater inflater =
                        (LayoutInflater) parent.getContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    view = inflater.inflate(R.layout.list_item_favourite, parent, false);
                    holder.upText = view.findViewById(R.id.search_up_text);
                    holder.underText = view.findViewById(R.id.search_under_text);
                    holder.code = view.findViewById(R.id.search_code);
                    holder.image = view.findViewById(R.id.item_search_image);
                    holder.how2go = view.findViewById(R.id.search_how2go);
                    holder.county = view.findViewById(R.id.search_county);
                    view.setTag(holder);
                }
            } else {
                holder = (FavoriteViewHolder) view.getTag();
            }
            resetHolder(holder);
            // Reads through the fragment's adapter field, which refers to this same adapter.
            Favorite favori = adapter.getItem(position);
            // Bus line: name on the top line and line code below, with the stop code, county and
            // place label hidden.
            if (favori.getBusLine() != null) {
                holder.how2go.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.icon_global_bus);
                holder.upText.setText(favori.getBusLine().getName());
                holder.underText.setText(favori.getBusLine().getCode());
                holder.code.setVisibility(View.GONE);
                holder.county.setVisibility(View.GONE);
            } else if (favori.getBusStop() != null) {
                holder.code.setVisibility(View.VISIBLE);
                holder.county.setVisibility(View.VISIBLE);
                holder.how2go.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.icon_global_busstop);
                holder.code.setText(String.format("%s %s", getResources().getString(R.string.stop_code), String.valueOf(favori.getBusStop().getCode())));
                holder.upText.setText(favori.getBusStop().getName());
                holder.county.setText(favori.getBusStop().getCounty());
                // Index 0 takes the part before the first hyphen; for "A - B" the lower line shows
                // "A" in the direction format.
                holder.underText.setText(formatDirection(favori.getBusStop().getdirectionDescription(), 0));
            } else {
                // Any other favorite shows only its name, in upper case, in the place label, with
                // the point-of-interest icon.
                holder.how2go.setVisibility(View.VISIBLE);
                holder.code.setVisibility(View.GONE);
                holder.county.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.icon_search_poi);
                holder.how2go.setText(favori.getName().toUpperCase());
            }
            return view;
        }

        /**
         * Only texts are cleared, because every branch of getView sets the icon and the visibility
         * of code, county and the place label.
         */
        public void resetHolder(FavoriteViewHolder holder) {
            holder.how2go.setText("");
            holder.underText.setText("");
            holder.county.setText("");
            holder.upText.setText("");
            holder.code.setText("");
        }
    }

}
