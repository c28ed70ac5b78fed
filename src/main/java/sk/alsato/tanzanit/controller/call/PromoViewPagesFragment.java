/*
 * Shows the pages of one promo in a ViewPager and ties that promo to the current call session.
 * onCreate reads the promo and page ids from arguments, onActivityCreated binds views and builds
 * an empty pager adapter, and onResume takes the session from the call controller and runs
 * loadPromo. loadPromo either finds the existing page among the session tasks or builds a new page
 * and adds it as a task, then refreshPages fills one pager item per device record of the promo.
 * Taps on a page arrive as type 50014 and either move to a linked page or hide the app bar, while
 * type 60005 and onStart bring the bar back.
 */
package sk.alsato.tanzanit.controller.call;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.DetailItem;
import sk.alsato.tanzanit.adapter.ItemPagerAdapter;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.promoview.PromoDao;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallFile;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.model2.DocumentEntry;
import sk.alsato.tanzanit.model5.AreaRecord;
import sk.alsato.tanzanit.model5.DeviceRecord;
import sk.alsato.tanzanit.model5.ReadingRecord;
import sk.alsato.tanzanit.model5.SlotHistoryRecord;
import sk.alsato.tanzanit.model5.SlotRecord;
import sk.alsato.tanzanit.model5.TagRecord;
import sk.alsato.tanzanit.model5.ZoneRecordList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import d.a.a.util.KeyboardUtil;

/**
 Podriadeny fragment, ktory obsluhuje stranky promosu.
 */
public class PromoViewPagesFragment extends BaseFragment {

    /** ID promosu, ktory sa nahlada */
    private int promoId;
    /** ID stranky, ktora sa nahlada (ak je 0, vytvori sa nova) */
    private int viewId;
    /** Ciselnikove udaje promosu */
    private TagRecord promoData;
    /** Udaje o aktualnej strane */
    private ReadingRecord currentPage;
    /** Udaje o novej strane */
    private ReadingRecord newPage;
    /** Udaje o hlavnom servise */
    private Call callSession;
    /** Menu */
    private ViewMenuBar menuBar;
    /** Menu volania */
    private ViewCallBar callBar;
    // Formular
    /** Tlacidlo pre otvorenie krokov nahladu */
    private Button promoViewButton;
    /** Prezerac stranok */
    private ViewPager pager;
    /**
     * Panel that slides up together with the app bar when the bar is hidden.
     */
    private LinearLayout menuPanel;
    /**
     * Toolbar layout of the activity, shared with other screens.
     */
    private AppBarLayout appBarLayout;
    // Zoznamy
    /** Zoznam pre spravu stranok */
    private ArrayList<DetailItem> pageItems;
    /**
     * Adapter over pageItems, created once in setupPager with the activity's fragment manager.
     */
    private ItemPagerAdapter pagesAdapter;

    /**
     * Content frame top margin saved when the app bar was hidden; animateAppBar treats a value
     * above 0 as the hidden state and 0 as shown.
     */
    private int savedTopMargin = 0;

    /**
     Otvori obrazovku s krokmi nahladu promo pre aktualnu stranu.
     */
    private void openPromoSteps() {
        // Schovanie klavesnice
        KeyboardUtil.hideKeyboardFragment(this);
        // Priprava argumentov a otvorenie fragmentu
        Bundle args = new Bundle();
        // Without a current page there is no page id to pass, so nothing opens, though the
        // keyboard has already been hidden.
        if (currentPage == null) {
            return;
        }
        args.putInt("PRM_VIEW_ID", currentPage.viewId);
        Fragment fragment = new CallPromoViewFragment();
        fragment.setArguments(args);
        FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "PROMOVIEWSTEPS");
    }

    /**
     * Empties the pager and removes every PromoPageFragment from the activity's fragment manager,
     * releasing each one's image first. The adapter was built on the activity's manager, so its
     * page fragments live there and are removed here explicitly.
     */
    private void clearPageFragments() {
        pageItems.clear();
        pagesAdapter.setItems(pageItems);
        pagesAdapter.notifyDataSetChanged();

        FragmentManager fm = getAppCompatActivity().getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment instanceof PromoPageFragment) {
                    ((PromoPageFragment)fragment).releaseImage();
                    ft.remove(fragment);
                }
            }
            // commitAllowingStateLoss does not throw when this runs after the activity state was
            // saved, as can happen from onDestroyView.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Handles a tap on the current page: a tap inside one of the page's area bounds moves the
     * pager to the page whose server id equals that area's level, and a tap outside every area
     * hides the app bar.
     */
    private void onPointTouched(PointF point){
        boolean coordinatesInAreaRect = false;
        int pageIndex = pager.getCurrentItem();
        if(promoData.device.size() > pageIndex) {
            DeviceRecord aPageData = promoData.device.get(pageIndex);

            for (AreaRecord area : aPageData.scheduleRef) {
                if(area.bounds.contains(point.x, point.y)){
                    coordinatesInAreaRect = true;
                    // pageIndex is reused for the target page; a result of -1 leaves the pager
                    // where it is, but the tap still counts as inside an area, so the bar stays.
                    pageIndex = promoData.device.indexOfServerId(area.level);
                    if(pageIndex > -1){
                        // E.g. from page 2, a target of 3 scrolls with animation, while a target
                        // of 5 jumps straight there.
                        if (Math.abs(pageIndex - pager.getCurrentItem()) > 1){ // ak je rozdiel indexu viac ako 1, nebudeme pouzivat animaciu pre setCurrentItem
                            pager.setCurrentItem(pageIndex, false);
                        }else {
                            pager.setCurrentItem(pageIndex, true);
                        }
                    }
                    // Only the first area containing the point is used.
                    break;
                }
            }
        }
        if(!coordinatesInAreaRect){
            animateAppBar(false);
        }
    }

    // Pomocne metody

    /**
     Najde data promosu podla zvoleneho ID. Ak je zadane ID stranky, najde ju v udajoch hlavneho servisu,
     inak vytvori novu stranu. Ak sa data nenajdu, vypise hlasenie "Data neexistuju".
     */
    private void loadPromo() {
        // Najdenie udajov o aktualnom promo
        PromoDao promoDao = new PromoDao();
        promoDao.rowCount = 1;
        promoData = promoDao.findById(promoId);
        if (promoData != null) {
            // A non-zero viewId looks up the existing task by session id and page id; when none
            // matches, currentPage keeps its previous value.
            if (viewId != 0) {
                if (callSession != null && callSession.tasks != null) {
                    CallPerson pageTarget = callSession.tasks.findByKey(callSession.id, viewId);
                    if (pageTarget != null) {
                        currentPage = pageTarget.person;
                    }
                }
            } else if (callSession != null && callSession.tasks != null) {
                // A zero viewId builds a new page whose id comes from the session's task list. The
                // register and person records below share that same id as serverId.
                newPage = new ReadingRecord();
                newPage.viewId = callSession.tasks.findViewId();
                newPage.promoId = promoId;
                newPage.userId = AppPrefs.userId;
                newPage.promoName = promoData.name;
                newPage.masterFileDataId = promoData.status;
                newPage.masterExtension = promoData.code;
                newPage.regTime = new Date();
                // Priradenie hlavnych udajov
                CallFile callFile = callSession.contact;
                // The register and person records are attached only when the session has a contact
                // or an owner; otherwise those fields stay unset.
                if (callFile != null) {
                    SlotHistoryRecord recordEntry = new SlotHistoryRecord();
                    recordEntry.serverId = newPage.viewId;
                    recordEntry.status = callFile.fileId;
                    newPage.register = recordEntry;
                }
                DocumentEntry documentEntry = callSession.owner;
                if (documentEntry != null) {
                    SlotRecord slotEntry = new SlotRecord();
                    slotEntry.serverId = newPage.viewId;
                    slotEntry.status = documentEntry.siteId;
                    newPage.person = slotEntry;
                }
                // The new page starts with an empty nextSteps list. The pager pages still come from
                // promoData.device, not from this page.
                newPage.nextSteps = new ZoneRecordList();
                // Nastavenie do aktualneho a docasneho objektu
                CallPerson newTask = new CallPerson();
                // The task copies the new page's key fields, so releaseCurrentPage can later
                // remove it by session id and the page's viewId.
                newTask.callId = callSession.id;
                newTask.personId = newPage.viewId;
                newTask.role = promoId;
                newTask.phone = promoData.name;
                newTask.status = newPage.masterFileDataId;
                newTask.note = newPage.masterExtension;
                newTask.createdDate = newPage.regTime;
                newTask.person = newPage;
                callSession.tasks.add(newTask);
                currentPage = newPage;
                // Obnova multimedii
                Fragment mediaFragment = FragmentNavigator.findFragment(getAppCompatActivity(), "MULTIMEDIAS");
                if (mediaFragment != null) {
                    ((BaseFragment)mediaFragment).onItemClick(50013, null);
                }
            }
            // Test pre nacitanim
            reloadIfReady();
        }
        // Ak sa nepodarilo najst, vypise hlasenie
        if (promoData == null) {
            // Shown whenever findById returned null; no pages are built in that case.
            Dialogs.showInfoDialog(getContext(), 0, R.string.CallPromoViewPages_DataNotExist);
        }
    }

    /**
     Animacia skryvania a obnovenia AppBar-u
     @param onlyRestore ak je true, AppBar sa iba obnovi, ak bol skryty
     */
    private void animateAppBar(boolean onlyRestore){
        // Both branches use a 1 ms duration, so hiding and restoring look instant.
        int deltaY = 0;
        long animDuration = 1;
        Interpolator tweenInterpolator = new AccelerateInterpolator();
        // A saved margin above 0 means the bar is hidden: translations go back to 0, the content
        // margin animates back to the saved value, and the saved value resets to 0. This branch
        // runs whatever onlyRestore says.
        if(savedTopMargin > 0){
            int startVal = 0;

            appBarLayout.animate().setDuration(animDuration).translationY(deltaY).setInterpolator(tweenInterpolator).start();
            menuPanel.animate().setDuration(animDuration).translationY(deltaY).setInterpolator(tweenInterpolator).start();
            final View layout = getActivity().findViewById(R.id.content_frame);
            final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.content_frame).getLayoutParams();
            ValueAnimator anim = ValueAnimator.ofInt(layoutParams.topMargin, savedTopMargin);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the value into the same LayoutParams object and requests a
                    // new layout so the frame moves.
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    layoutParams.topMargin = val;
                    layout.requestLayout();
                }
            });
            anim.setDuration(animDuration);
            anim.start();

            // Resetting to 0 marks the bar as shown, so the next call with onlyRestore false hides
            // it again.
            savedTopMargin = startVal;
        }else if(!onlyRestore) {
            // The bar and the panel move up by their own bottom edges, e.g. a bar whose bottom is
            // at 168 px moves by -168.
            deltaY = -appBarLayout.getBottom();
            appBarLayout.animate().setDuration(animDuration).translationY(deltaY).setInterpolator(tweenInterpolator).start();

            deltaY = -menuPanel.getBottom();
            menuPanel.animate().setDuration(animDuration).translationY(deltaY).setInterpolator(tweenInterpolator).start();

            final View layout = getActivity().findViewById(R.id.content_frame);
                    final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.content_frame).getLayoutParams();
            // The current margin is stored before it changes, then animated to minus the panel's
            // bottom so the content fills the space that was freed.
            savedTopMargin = layoutParams.topMargin;
            ValueAnimator anim = ValueAnimator.ofInt(savedTopMargin, -menuPanel.getBottom());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    layoutParams.topMargin = val;
                    layout.requestLayout();
                }
            });
            anim.setDuration(animDuration);
            anim.start();
        }
    }

    /** Znovu naplni zoznam stranok promosu */
    public void refreshPages() {
        // Vycisti stranky a ich fragmenty
        clearPageFragments();
        // Vytvara DataItems pre zoznam
        for (DeviceRecord itemData : promoData.device) {
            // Records without a location reference still get an item with an empty value, so pager
            // positions match indexes in promoData.device, which onPointTouched relies on.
            if(itemData.locationRef != null) {
                String filePath = FileUtils.getFilePath(2253, itemData.locationRef.name, itemData.locationRef.status);
                DetailItem newItem = new DetailItem();
                newItem.value = filePath;
                int pageId = itemData.serverId;

                pageItems.add(newItem);
            }else{
                DetailItem newItem = new DetailItem();
                newItem.value = "";
                int pageId = itemData.serverId;

                pageItems.add(newItem);
            }
        }
        // Vymaze a doplni nove udaje
        int coordSize=pageItems.size();
        // The adapter is given the same list object again after it has been filled.
        pagesAdapter.setItems(pageItems);
        pagesAdapter.notifyDataSetChanged();
    }

    /** Odstrani aktualnu stranu zo zoznamu hlavnych dat */
    public boolean releaseCurrentPage() {
        // Without a session or task list nothing changes, yet true is still returned.
        if (callSession != null && callSession.tasks != null) {
            // Only a page that existed before opening (non-zero viewId) is added to idListD; a
            // page created in loadPromo is just taken out of the tasks.
            if (viewId != 0 && currentPage != null) {
                callSession.idListD.add(currentPage.viewId);
            }
            if (currentPage != null) {
                // Removal uses the same session id and page id key that loadPromo used to find or
                // add the task.
                callSession.tasks.removeByKey(callSession.id, currentPage.viewId);
            }
            // Odstrani oznacenie aktualnej stranky
            currentPage = null;
            // Obnova multimedii
            Fragment mediaFragment = FragmentNavigator.findFragment(getAppCompatActivity(), "MULTIMEDIAS");
            if (mediaFragment != null) {
                ((BaseFragment)mediaFragment).onItemClick(50013, null);
            }
        }
        return true;
    }

    /** Pripravi menu, callBar a prezerac stranok */
    public void setupPager() {
        // Pripravi menu a callBar
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, R.id.btnMultimedia);
        // Pripravi formularove komponenty
        pageItems = new ArrayList<>();
        FragmentManager fm = getAppCompatActivity().getSupportFragmentManager();
        pagesAdapter = new ItemPagerAdapter(fm, pageItems, true);
        pager.setAdapter(pagesAdapter);

        // onItemClick has a case for this button's id that opens the steps screen.
        promoViewButton.setOnClickListener(this);
    }

    /** Ziska odkazy na komponenty formulara */
    public void bindViews(View view) {
        // Ziska odkazy na vsetky komponenty
        menuBar = (ViewMenuBar) view.findViewById(R.id.call_promo_view_pages_vMenuBar);
        callBar = (ViewCallBar) view.findViewById(R.id.call_promo_view_pages_vCallBar);
        // Formular
        promoViewButton = (Button) view.findViewById(R.id.call_promo_view_pages_btnPromoView);
        pager = (ViewPager) view.findViewById(R.id.call_promo_view_pages_vPager);
        menuPanel = (LinearLayout) view.findViewById(R.id.call_promo_view_pages_vMenuPanel);
        // The app bar is part of the activity layout, so it is looked up through getActivity
        // rather than the fragment view.
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.toolbar_layout);
    }

    /** Obnovi stranky, ak su nacitane data promosu */
    public void reloadIfReady() {
        if (promoData != null && promoData.device != null) {
            refreshPages();
        }
    }

    // Metody fragmentu

    // Spojenie komponentov s triedou a doplnenie dat
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Vyjme parametre
        if (savedInstanceState != null) {
            promoId = savedInstanceState.getInt("PRM_PROMO_ID",0);
            viewId = savedInstanceState.getInt("PRM_VIEW_ID",0);
        }
        // Views must be bound before setupPager, which uses menuBar, callBar, pager and
        // promoViewButton.
        bindViews(getView());
        setupPager();
    }

    // Cinnosti pri vytvarani fragmentu
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vyjme parametre
        Bundle args = getArguments();
        if (args != null) {
            promoId = args.getInt("PRM_PROMO_ID",0);
            viewId = args.getInt("PRM_VIEW_ID",0);
        }
    }

    // Vytvaranie komponentov fragmentu
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_promo_view_pages, container, false);
    }

    @Override
    public void onDestroyView() {
        // Page fragments are removed from the activity's manager before this view goes away.
        clearPageFragments();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Brings the app bar back if the fragment was left while it was hidden; when it is shown,
        // nothing happens.
        animateAppBar(true);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!initialized) {
            initialized = true;
        }
        // Ziskanie udajov hlavneho servisu z aktivity a nacitanie promosu
        if (this.callSession == null) {
            CallGeneralActivity callController = callBar.getCallGeneralController();
            if (callController != null) {
                this.callSession = callController.callSession;
            }
            loadPromo();
        }
    }

    @Override
    public boolean onItemClick(int type, Object payload) {
        // The promo view button opens the steps screen, 60005 only restores the app bar, and 50014
        // carries the PointF of a tap on a page.
        switch (type) {
            case R.id.call_promo_view_pages_btnPromoView:
                openPromoSteps();
                break;

            case 60005:
                animateAppBar(true);
                break;

            case 50014:
                PointF point = (PointF)payload;
                onPointTouched(point);
                break;
        }
        // Returns true for every type, whether or not it was handled.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Vykona standardnu aktualizaciu fragmentu
        super.onSaveInstanceState(outState);
        // Odosle ID vybraneho zaznamu
        outState.putInt("PRM_PROMO_ID", promoId);
        // viewId keeps the value it was opened with; a page created in loadPromo is held only in
        // currentPage and the session tasks.
        outState.putInt("PRM_VIEW_ID", viewId);
    }
}
