// Stand-in for RxPermissions (its AndroidX build is not served by the registry).
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions and answers with an Observable: true only when all are granted.
 * Permissions not yet granted are asked for, on subscription, through a headless fragment.
 */
public class RxPermissions {
    static final String FRAGMENT_TAG = "RxPermissionsFragment";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Emits once whether all the permissions are granted, then completes. Subscribe on the main thread. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            Context context = activity != null ? activity : fragment.requireContext();
            if (allGranted(context, permissions)) {
                return Observable.just(true);
            }
            return getPermissionsFragment().request(permissions);
        });
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private PermissionsFragment getPermissionsFragment() {
        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        PermissionsFragment headless = (PermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (headless == null) {
            headless = new PermissionsFragment();
            fm.beginTransaction().add(headless, FRAGMENT_TAG).commitNow();
        }
        return headless;
    }

    /** Headless fragment that makes the system request and hands the answer to the waiting subject. */
    public static class PermissionsFragment extends Fragment {
        private final SparseArray<PublishSubject<Boolean>> pending = new SparseArray<>();
        private int nextRequestCode = 1;

        public PermissionsFragment() {
        }

        Observable<Boolean> request(String[] permissions) {
            int requestCode = nextRequestCode;
            // Fragment request codes must fit in 16 bits.
            nextRequestCode = nextRequestCode >= 0xff ? 1 : nextRequestCode + 1;
            PublishSubject<Boolean> subject = PublishSubject.create();
            pending.put(requestCode, subject);
            requestPermissions(permissions, requestCode);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PublishSubject<Boolean> subject = pending.get(requestCode);
            if (subject == null) {
                return;
            }
            pending.remove(requestCode);
            // An interrupted request comes back with empty arrays and counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
