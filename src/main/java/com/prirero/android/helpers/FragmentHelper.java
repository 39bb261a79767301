/*
 * Runs the app's fragment transactions across four containers: nav_container, nav_container2 (a
 * second pane used on tablets), fullscreen_container and sync_container. The clear, loading and
 * top-fragment methods hand their work to AppHelper.INSTANCE.onActivityVisible as a callback and
 * act on the FragmentManager that callback receives. addTopFragment picks a container and removes
 * the fragment that the new one covers when needed. It pushes the new one on the back stack named
 * by its tag, drops any loading fragment and disables accessibility on the "home" fragment.
 * Clearing the back stack reverses this. Back-stack entry names equal fragment tags, and
 * getPreviousBackStackFragment and getTopFragmentTag depend on that.
 */
package com.prirero.android.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.BottomNavUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentHelper {

    private static final String TAG = FragmentHelper.class.getSimpleName();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    /**
     * With an empty tag, the breadcrumb has no "Caused by" part.
     */
    public static void clearFragmentsBackStack(FragmentManager fmgr) {
        clearFragmentsBackStack(fmgr, "");
    }

    public static void clearFragmentsBackStack(FragmentManager fmgr, String possibleTag) {
        AppHelper.INSTANCE.onActivityVisible((currentFragmentManager) -> {
            StringBuilder sb = new StringBuilder();
            // The breadcrumb is built before popping, so it still lists the screens that are about
            // to be removed.
            buildGoingTo1stScreenBreadCrumbText(sb, currentFragmentManager, possibleTag);
            ReportingUtils.leaveBreadcrumb(sb.toString());

            // Synchronously pops the entry with id 0 and every entry above it, then resets the
            // bottom navigation back stack to match.
            currentFragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            BottomNavUtils.clearBackstack();

            // With the stack cleared, home is exposed again, which undoes disableHomeAccessibility
            // from addTopFragment.
            enableHomeAccessibility(currentFragmentManager);
        });
    }

    /**
     * Uses the given manager directly and pops asynchronously. Unlike the non-lazy variant, it
     * neither clears the bottom navigation stack nor re-enables home accessibility.
     */
    public static void clearFragmentsBackStackLazy(FragmentManager fmgr) {
        StringBuilder sb = new StringBuilder().append("Lazy ");
        buildGoingTo1stScreenBreadCrumbText(sb, fmgr, "");
        ReportingUtils.leaveBreadcrumb(sb.toString());

        fmgr.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Example: with tag "x" and back-stack entries "a" then "b", the text is "Going back to 1st
     * screen. Caused by x. Following screens will be removed: b,a,". Entries are listed top first,
     * with a trailing comma.
     */
    protected static void buildGoingTo1stScreenBreadCrumbText(final StringBuilder sb, final FragmentManager fmgr, final String possibleTag) {
        sb.append("Going back to 1st screen. ");

        if (!Strings.isNullOrEmpty(possibleTag)) {
            sb.append("Caused by ").append(possibleTag).append(". ");
        }

        int backStackEntryCount = fmgr.getBackStackEntryCount();
        if (backStackEntryCount != 0) {
            sb.append("Following screens will be removed: ");
            for (int i = backStackEntryCount - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry entryAt = fmgr.getBackStackEntryAt(i);
                String name = entryAt.getName();
                sb.append(name).append(",");
            }
        } else {
            sb.append("No screens was opened, nothing to remove.");
        }
    }

    public static void addLoadingFragment(final LoadingFragment newFragment) {

        AppHelper.INSTANCE.onActivityVisible((currentFragmentManager) -> {
            final FragmentTransaction ft = currentFragmentManager.beginTransaction();

            final int targetFrame;
            // The second pane is used only on a dual-pane tablet once at least one screen is on
            // the stack. addTopFragment checks only for a tablet.
            if (currentFragmentManager.getBackStackEntryCount() != 0 && mApp.isTablet() && mApp.isDualPanes()) {
                targetFrame = R.id.nav_container2;
            } else {
                targetFrame = R.id.nav_container;
            }

            final Fragment fullscreenFrg = currentFragmentManager.findFragmentById(R.id.fullscreen_container);
            final boolean previousFragmentWasFullscreen = fullscreenFrg != null && fullscreenFrg.isVisible();

            // A visible fullscreen fragment would cover the normal containers, so the loader goes
            // on top of it without its own toolbar.
            if (previousFragmentWasFullscreen) {
                newFragment.setOwnToolbar(false);
                // The fixed tag "loading_fragment" is how removeLoadingFragmentIfNecessary finds
                // this fragment later.
                ft.add(R.id.fullscreen_container, newFragment, "loading_fragment");
            } else {
                ft.add(targetFrame, newFragment, "loading_fragment");
            }

            // Committed synchronously and kept off the back stack, so back navigation never lands
            // on the loader.
            ft.commitNow();
        });
    }

    public static void addTopFragment(final Fragment newFragment, final String tag, final boolean fullScreenRequired) {

        AppHelper.INSTANCE.onActivityVisible((currentFragmentManager) -> {

            // Flushes earlier asynchronous commits so that the back-stack count and the container
            // lookups below see the current state.
            currentFragmentManager.executePendingTransactions();

            final int targetFrame;
            // On a tablet, the first screen goes into nav_container and every later one into
            // nav_container2.
            if (mApp.isTablet() && currentFragmentManager.getBackStackEntryCount() != 0) {
                targetFrame = R.id.nav_container2;
            } else {
                targetFrame = R.id.nav_container;
            }

            final Fragment fullscreenFrg = currentFragmentManager.findFragmentById(R.id.fullscreen_container);
            final boolean previousFragmentWasFullscreen = fullscreenFrg != null && fullscreenFrg.isVisible();
            // Fullscreen is sticky: once a fullscreen fragment is visible, the next screen also
            // opens fullscreen, even when it was not asked for.
            final boolean openNewFragmentFullscreen = fullScreenRequired || previousFragmentWasFullscreen;

            final Fragment syncContainerFrg = currentFragmentManager.findFragmentById(R.id.sync_container);
            final boolean previousFragmentWasInSyncContainer = syncContainerFrg != null && syncContainerFrg.isVisible();

            final Integer previousFrame;

            final FragmentTransaction fragmentTransaction = currentFragmentManager.beginTransaction();
            try {
                final Fragment previousFragment;
                // The covered fragment is chosen in this order: a visible sync-container fragment,
                // then a visible fullscreen fragment, then the fragment of the top back-stack
                // entry.
                if (previousFragmentWasInSyncContainer) {
                    previousFragment = syncContainerFrg;
                } else if (previousFragmentWasFullscreen) {
                    previousFragment = fullscreenFrg;
                } else {
                    // Throws IllegalStateException when the back stack is empty. The catch below
                    // then skips hiding the keyboard and removing anything.
                    previousFragment = getPreviousBackStackFragment(currentFragmentManager);
                }

                DeviceHelper.hideKeyboard(previousFragment.getActivity(), previousFragment.getView());

                if (previousFragment.getView() != null) {
                    // The parent view's id is the container the previous fragment sits in.
                    previousFrame = ((ViewGroup) previousFragment.getView().getParent()).getId();
                } else {
                    previousFrame = null;
                }

                // Example: on a tablet with nav_container2 already holding a screen, the target is
                // nav_container2 and equals the previous frame, so that screen is removed. If the
                // previous screen sits in nav_container, it stays visible beside the new one.
                final boolean needToReplaceFragment = previousFrame != null && targetFrame == previousFrame;

                if (needToReplaceFragment || openNewFragmentFullscreen || previousFragmentWasInSyncContainer) {
                    fragmentTransaction.remove(previousFragment);
                }
            } catch (IllegalStateException e) {
                // No previous nav fragment on the back stack, nothing to remove
            }


            // The new fragment goes into the same special container that the covered fragment was
            // in. A CoreFragment placed there drops its own toolbar.
            if (previousFragmentWasInSyncContainer) {
                if (newFragment instanceof CoreFragment) {
                    ((CoreFragment) newFragment).setOwnToolbar(false);
                }
                fragmentTransaction.add(R.id.sync_container, newFragment, tag);
            } else if (openNewFragmentFullscreen) {
                if (newFragment instanceof CoreFragment) {
                    ((CoreFragment) newFragment).setOwnToolbar(false);
                }
                fragmentTransaction.add(R.id.fullscreen_container, newFragment, tag);
            } else {
                fragmentTransaction.add(targetFrame, newFragment, tag);
                // Only fragments in the normal nav containers are reported to the bottom
                // navigation.
                if (BottomNavUtils.isNavAvailable()) {
                    BottomNavUtils.onFragmentAdded(currentFragmentManager, newFragment);
                }
            }

            // The entry is named with the fragment's tag so that later lookups by entry name can
            // find the fragment.
            fragmentTransaction.addToBackStack(tag);
            // commit is asynchronous. The loading-fragment removal and the accessibility change
            // below are issued right after scheduling, before the transaction has run.
            fragmentTransaction.commit();

            removeLoadingFragmentIfNecessary(currentFragmentManager);

            // Home stays underneath the new screen, so its views are taken out of accessibility
            // until the stack is cleared.
            disableHomeAccessibility(currentFragmentManager);

        });
    }

    public static void enableHomeAccessibility(FragmentManager fragmentManager) {
        // The cast requires that a fragment tagged "home" is a NavFragment. Without one, nothing
        // happens.
        NavFragment homeFragment = (NavFragment) fragmentManager.findFragmentByTag("home");
        if (homeFragment != null) {
            homeFragment.enableViewAccessibility();
        }
    }

    private static void disableHomeAccessibility(FragmentManager fragmentManager) {
        NavFragment homeFragment = (NavFragment) fragmentManager.findFragmentByTag("home");
        if (homeFragment != null) {
            homeFragment.disableViewAccessibility();
        }
    }

    private static void removeLoadingFragmentIfNecessary(FragmentManager currentFragmentManager) {
        LoadingFragment loadingFragment = (LoadingFragment) currentFragmentManager.findFragmentByTag("loading_fragment");
        if (loadingFragment != null) {
            loadingFragment.removeSelf();
        }
    }

    /**
     * The fragment is found by the top entry's name, which works because addTopFragment names
     * entries after tags. Returns null if no fragment carries that tag.
     */
    private static Fragment getPreviousBackStackFragment(FragmentManager fmgr) throws IllegalStateException {
        int backStackEntryCount = fmgr.getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            throw new IllegalStateException("No nav fragment yet added");
        }

        FragmentManager.BackStackEntry lastBackStackEntry = fmgr.getBackStackEntryAt(backStackEntryCount - 1);
        Fragment lastFragment = fmgr.findFragmentByTag(lastBackStackEntry.getName());

        return lastFragment;
    }

    public static void addEventListFragment(FragmentManager fmgr, Map<String, Object> params) {
        addEventListFragmentInner(fmgr, params, true);
    }

    public static void displayEventListFragment(FragmentManager fmgr) {
        addEventListFragmentInner(fmgr, null, false);
    }

    /**
     * The event list always opens in fullscreen_container with bottom slide animations. It is
     * pushed on the back stack as "events" only when addToBackStack is true, and params are
     * attached only when non-null.
     */
    protected static void addEventListFragmentInner(FragmentManager fmgr, Map<String, Object> params, boolean addToBackStack) {
        EventListFragment eventListFragment = new EventListFragment();

        if (params != null) {
            Bundle args = new Bundle();
            args.putSerializable("params", new LinkedHashMap<>(params));    // Creating an ordered Map to make it serializable
            eventListFragment.setArguments(args);
        }

        FragmentTransaction transaction = fmgr.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.freeze, R.anim.freeze, R.anim.slide_out_bottom)
                .add(R.id.fullscreen_container, eventListFragment, "events");

        if (addToBackStack) {
            transaction.addToBackStack("events");
        }

        transaction.commit();
    }

    public static void addLandingFragment(FragmentManager fmgr) {
        addLandingFragmentInner(fmgr, true, null);
    }

    public static void displayLoginFragment(FragmentManager fmgr) {
        addLandingFragmentInner(fmgr, false, null);
    }

    public static void displayLoginFragmentWithBundle(final FragmentManager fmgr, final Bundle bundle) {
        addLandingFragmentInner(fmgr, false, bundle);
    }

    /**
     * Removes whatever occupies the sync and fullscreen containers, then places the landing page
     * in sync_container in the same transaction.
     */
    private static void addLandingFragmentInner(FragmentManager fmgr, boolean addToBackStack, final Bundle bundleArgs) {
        LandingPageFragment landingPageFragment = new LandingPageFragment();

        Fragment currentFullScreenFragment = fmgr.findFragmentById(R.id.fullscreen_container);
        Fragment syncContainerFragment = fmgr.findFragmentById(R.id.sync_container);

        FragmentTransaction transaction = fmgr.beginTransaction();

        if (bundleArgs != null) {
            landingPageFragment.setArguments(bundleArgs);
        }

        if (syncContainerFragment != null) {
            transaction.remove(syncContainerFragment);
        }
        if (currentFullScreenFragment != null) {
            transaction.remove(currentFullScreenFragment);
        }

        transaction.add(R.id.sync_container, landingPageFragment, "landing_fragment");

        if (addToBackStack) {
            transaction.addToBackStack("landing_fragment");
        }

        // Allows commit after the activity state is saved, at the cost that this change can be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        // Pushes -1 onto the bottom navigation back stack whether or not the transaction went on
        // the back stack.
        BottomNavUtils.pushToBackstack(-1);
    }

    /**
     * Returns the top back-stack entry's name, which is the fragment tag when it was pushed by
     * addTopFragment, or null when the stack is empty.
     */
    public static String getTopFragmentTag(FragmentManager fragmentManager) {
        int entryCount = fragmentManager.getBackStackEntryCount();

        return entryCount > 0
                ? fragmentManager.getBackStackEntryAt(entryCount - 1).getName()
                : null;
    }
}
