// Stand-in for RxPermissions' headless fragment (com.tbruyelle.rxpermissions2): asks the platform
// for permissions and hands the answers from onRequestPermissionsResult to the waiting request.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

public class RxPermissionsFragment extends Fragment {

    private final SparseArray<String[]> mRequestedNames = new SparseArray<>();
    private final SparseArray<SingleSubject<List<Permission>>> mSubjects = new SparseArray<>();
    private int mNextRequestCode = 1;
    private boolean mLogging;

    void setLogging(boolean logging) {
        mLogging = logging;
    }

    /**
     * Asks for the given permissions; the answer comes once, in the order of the names.
     */
    Single<List<Permission>> request(String[] names) {
        // Support fragments allow only the lower 8 bits for their own request codes.
        int requestCode = mNextRequestCode;
        mNextRequestCode = mNextRequestCode % 0xff + 1;
        SingleSubject<List<Permission>> subject = SingleSubject.create();
        mRequestedNames.put(requestCode, names);
        mSubjects.put(requestCode, subject);
        log("requestPermissions " + Arrays.toString(names));
        requestPermissions(names, requestCode);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] names = mRequestedNames.get(requestCode);
        SingleSubject<List<Permission>> subject = mSubjects.get(requestCode);
        if (names == null || subject == null) {
            return;
        }
        mRequestedNames.remove(requestCode);
        mSubjects.remove(requestCode);
        List<Permission> result = new ArrayList<>();
        for (String name : names) {
            // A name missing from the answer (an interrupted request) counts as denied.
            boolean granted = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (name.equals(permissions[i])) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    break;
                }
            }
            boolean rationale = !granted && shouldShowRequestPermissionRationale(name);
            log("onRequestPermissionsResult " + name + " granted=" + granted);
            result.add(new Permission(name, granted, rationale));
        }
        subject.onSuccess(result);
    }

    private void log(String message) {
        if (mLogging) {
            Log.d(RxPermissions.TAG, message);
        }
    }
}
