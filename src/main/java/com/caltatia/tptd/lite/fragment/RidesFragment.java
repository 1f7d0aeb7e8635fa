/*
 * Shows either the passings or the rankings of one event in a list fed from a Firebase path.
 * newInstance stores the path segment and event id as arguments. onStart reads them back and
 * builds the ref, adapter and data observer once. The observer and updateEmptyState switch between
 * the progress bar, the list and the no-data text, and they set dataLoaded. Tapping a row opens
 * driver details through the host RideActivity, but only after that activity reports that rides
 * are loaded.
 */
package com.caltatia.tptd.lite.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.CaltaTiaApplication;
import com.caltatia.tptd.lite.activity.RideActivity;
import com.caltatia.tptd.lite.adapter.BaseListAdapter;
import com.caltatia.tptd.lite.adapter.DriverListAdapter;
import com.caltatia.tptd.lite.adapter.RankingListAdapter;
import com.caltatia.tptd.lite.data.DbPaths;
import com.caltatia.tptd.lite.data.PathSegment;
import com.caltatia.tptd.lite.model.Passing;

public class RidesFragment extends Fragment {

    public static final String TAG = RidesFragment.class.getSimpleName();

    private ListView listView;
    BaseListAdapter adapter;
    private String eventId;
    private String firebaseChild;
    private Firebase firebaseRef;
    private View rootView;
    private DataSetObserver dataObserver;
    TextView noDataView;
    ProgressBar progressBar;
    /**
     * Becomes true once the adapter reports data or a change; it is read through isDataLoaded.
     */
    boolean dataLoaded = false;

    /**
     * firebaseChild must equal the value of PASSINGS or RANKINGS ("passings" or "ranking"); any
     * other value builds no adapter in setupAdapter.
     */
    public static RidesFragment newInstance(String firebaseChild, String eventId) {
        RidesFragment fragment = new RidesFragment();
        Bundle args = new Bundle();
        args.putString("arg_firebase_child", firebaseChild);
        args.putString("arg_event_id", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ride, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.drivers_listview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress_bar);
        noDataView = (TextView) rootView.findViewById(R.id.no_data_tv);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Arguments are read again on every start. setupAdapter reuses whatever ref, adapter and
        // observer already exist, so a restart keeps the same data source.
        firebaseChild = getArguments().getString("arg_firebase_child");
        eventId = getArguments().getString("arg_event_id");
        setupAdapter();
        setupListeners();
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyState();
    }

    final void updateEmptyState() {
        // adapter stays null before onStart or when firebaseChild matched neither segment; in
        // either case nothing here changes.
        if (adapter != null) {
            // Data counts as present once the adapter says it is loaded or holds any item. The
            // no-data text then shows only for an empty list.
            if (adapter.isLoaded() || !adapter.isEmpty()) {
                dataLoaded = true;
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            } else { // loading
                if (adapter.isLoaded() || !adapter.isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    // The adapter is neither loaded nor holding items, so it is still waiting and
                    // only the progress bar shows.
                    progressBar.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each null guard keeps setupAdapter idempotent across repeated onStart calls, so the observer
     * is registered on the adapter only once.
     */
    private void setupAdapter() {
        if (firebaseChild.equals(PathSegment.PASSINGS.toString())) {
            if (firebaseRef == null) {
                firebaseRef = CaltaTiaApplication.getInstance().getFirebaseRefByPath(DbPaths.passingsPath(eventId));
            }
            if (adapter == null) {
                adapter = new DriverListAdapter(firebaseRef, getActivity(), R.layout.passing_list_item, eventId);
            }
        } else if (firebaseChild.equals(PathSegment.RANKINGS.toString())) {
            if (firebaseRef == null) {
                firebaseRef = CaltaTiaApplication.getInstance().getFirebaseRefByPath(DbPaths.rankingsPath(eventId));
            }
            if (adapter == null) {
                adapter = new RankingListAdapter(firebaseRef, getActivity(), R.layout.ranking_list_item, eventId);
            }
        }
        if (dataObserver == null) {
            // onChanged marks the data as loaded even when the list is empty, which lets the
            // no-data text appear in place of the progress bar.
            dataObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // The count is read at each change, so this callback alone decides between the
                    // no-data text and the list.
                    boolean isEmpty = adapter.getCount() <= 0;
                    progressBar.setVisibility(View.GONE);
                    dataLoaded = true;
                    noDataView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onInvalidated() {
                    super.onInvalidated();
                    updateEmptyState();
                }
            };
            adapter.registerDataSetObserver(dataObserver);
        }
        // A recreated view has a fresh ListView with no adapter, so the existing adapter is
        // attached to it again here.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host must be a RideActivity. Until it reports that rides are loaded, a tap
                // only shows a toast.
                if (((RideActivity) getActivity()).isRidesLoaded()) {
                    // The entry is cast to Passing, so both adapters must hold Passing entries.
                    Passing p = (Passing) adapter.getEntry(position);
                    String displayedTitle = p.getDriverName();
                    String driverId = "";
                    String driverModel = "";
                    // The title prefers the linked driver record. For example, name N, id 12 and
                    // model M give "N (12) , M". Without a record, the passing's own name and
                    // driverId are used, and an empty id gives "N () ".
                    if (p.getDriver() != null) {
                        displayedTitle = p.getDriver().getDriverName();
                        driverId = p.getDriver().getDriverId();
                        if (!TextUtils.isEmpty(p.getDriver().getModel())) {
                            driverModel = ", " + p.getDriver().getModel();
                        }
                    } else if (!TextUtils.isEmpty(p.getDriverId())) {
                        driverId = p.getDriverId();
                    }
                    ((RideActivity) getActivity()).openDriverDetails(driverId, displayedTitle + " (" + driverId + ") " + driverModel);

                } else {
                    Toast.makeText(getActivity(), R.string.wait_for_data_load, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Valid only after onStart has built an adapter.
     */
    public String getAdapterKey() {
        return adapter.getCacheKey();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
