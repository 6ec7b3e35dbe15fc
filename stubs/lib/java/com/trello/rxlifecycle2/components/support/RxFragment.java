// Stand-in for rxlifecycle-components (com.trello.rxlifecycle2): RxFragment on AndroidX,
// publishing its lifecycle to the served rxlifecycle core.
package com.trello.rxlifecycle2.components.support;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class RxFragment extends Fragment implements LifecycleProvider<FragmentEvent> {
    private final BehaviorSubject<FragmentEvent> events = BehaviorSubject.create();

    @Override public Observable<FragmentEvent> lifecycle() { return events.hide(); }
    @Override public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent e) { return RxLifecycle.bindUntilEvent(events, e); }
    @Override public <T> LifecycleTransformer<T> bindToLifecycle() { return RxLifecycleAndroid.bindFragment(events); }

    @Override public void onAttach(Context c) { super.onAttach(c); events.onNext(FragmentEvent.ATTACH); }
    @Override public void onCreate(Bundle b) { super.onCreate(b); events.onNext(FragmentEvent.CREATE); }
    @Override public void onViewCreated(View v, Bundle b) { super.onViewCreated(v, b); events.onNext(FragmentEvent.CREATE_VIEW); }
    @Override public void onStart() { super.onStart(); events.onNext(FragmentEvent.START); }
    @Override public void onResume() { super.onResume(); events.onNext(FragmentEvent.RESUME); }
    @Override public void onPause() { events.onNext(FragmentEvent.PAUSE); super.onPause(); }
    @Override public void onStop() { events.onNext(FragmentEvent.STOP); super.onStop(); }
    @Override public void onDestroyView() { events.onNext(FragmentEvent.DESTROY_VIEW); super.onDestroyView(); }
    @Override public void onDestroy() { events.onNext(FragmentEvent.DESTROY); super.onDestroy(); }
    @Override public void onDetach() { events.onNext(FragmentEvent.DETACH); super.onDetach(); }
}
