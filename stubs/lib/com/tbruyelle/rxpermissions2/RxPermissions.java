// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): checks permissions with the platform
// (ContextCompat.checkSelfPermission) and requests the missing ones through a headless support
// fragment, answering with Permission objects on an io.reactivex.Observable.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final FragmentActivity mActivity;
    private final Fragment mFragment;
    private boolean mLogging;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    /**
     * Emits one Permission per name, asking the user for those not granted yet.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return requestAll(permissions).flatMapIterable(new Function<List<Permission>, Iterable<Permission>>() {
            @Override
            public Iterable<Permission> apply(List<Permission> list) {
                return list;
            }
        });
    }

    /**
     * Emits one Permission for all names: its name is the names joined, granted only when all
     * are, and shouldShowRequestPermissionRationale when any is.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestAll(permissions).map(new Function<List<Permission>, Permission>() {
            @Override
            public Permission apply(List<Permission> list) {
                List<String> names = new ArrayList<>();
                boolean granted = true;
                boolean rationale = false;
                for (Permission p : list) {
                    names.add(p.name);
                    granted &= p.granted;
                    rationale |= p.shouldShowRequestPermissionRationale;
                }
                return new Permission(TextUtils.join(", ", names), granted, rationale);
            }
        });
    }

    /**
     * Emits the answers for all names at once, in their order; granted ones are not asked again.
     */
    private Observable<List<Permission>> requestAll(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<List<Permission>>>() {
            @Override
            public ObservableSource<List<Permission>> call() {
                Context context = mActivity != null ? mActivity : mFragment.getActivity();
                final List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    return Observable.just(inOrder(permissions, new ArrayList<Permission>()));
                }
                return getFragment().request(missing.toArray(new String[0]))
                        .map(new Function<List<Permission>, List<Permission>>() {
                            @Override
                            public List<Permission> apply(List<Permission> answers) {
                                return inOrder(permissions, answers);
                            }
                        }).toObservable();
            }
        });
    }

    /**
     * The answer for every name: the one asked about, or granted when it was not asked.
     */
    private static List<Permission> inOrder(String[] permissions, List<Permission> answers) {
        List<Permission> result = new ArrayList<>();
        for (String permission : permissions) {
            Permission found = null;
            for (Permission answer : answers) {
                if (answer.name.equals(permission)) {
                    found = answer;
                    break;
                }
            }
            result.add(found != null ? found : new Permission(permission, true, false));
        }
        return result;
    }

    /**
     * Finds the headless fragment, adding it on first use.
     */
    private RxPermissionsFragment getFragment() {
        FragmentManager manager = mActivity != null
                ? mActivity.getSupportFragmentManager() : mFragment.getChildFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.setLogging(mLogging);
        return fragment;
    }
}
