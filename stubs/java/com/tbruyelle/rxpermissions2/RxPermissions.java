// Stand-in for the RxPermissions library: asks Android for the permissions not yet granted (through
// a headless fragment that gets the answer) and emits one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

	private final Activity mActivity;

	public RxPermissions(Activity activity) {
		mActivity = activity;
	}

	// Names already granted are emitted at once, the others when Android answers.
	public Observable<Permission> requestEach(final String... permissions) {
		return Observable.create(new ObservableOnSubscribe<Permission>() {
			@Override
			public void subscribe(ObservableEmitter<Permission> emitter) {
				List<String> ask = new ArrayList<String>();
				for (String name : permissions) {
					// Before Android 6 every permission is granted at install.
					if (Build.VERSION.SDK_INT < 23 || mActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
						emitter.onNext(new Permission(name, true, false));
					} else {
						ask.add(name);
					}
				}
				if (ask.isEmpty()) {
					emitter.onComplete();
					return;
				}
				RequestFragment fragment = new RequestFragment();
				fragment.mEmitter = emitter;
				fragment.mNames = ask.toArray(new String[ask.size()]);
				// Kept across a configuration change so the answer still reaches the emitter.
				fragment.setRetainInstance(true);
				mActivity.getFragmentManager().beginTransaction().add(fragment, null).commit();
				mActivity.getFragmentManager().executePendingTransactions();
				fragment.requestPermissions(fragment.mNames, 1);
			}
		});
	}

	public static class RequestFragment extends Fragment {
		ObservableEmitter<Permission> mEmitter;
		String[] mNames;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// An interrupted request answers with empty arrays: the names count as refused.
			for (int i = 0; i < mNames.length; i++) {
				boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
				mEmitter.onNext(new Permission(mNames[i], granted, !granted && shouldShowRequestPermissionRationale(mNames[i])));
			}
			mEmitter.onComplete();
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
