/*
 * Shows nine fixed subsidy scheme controls (eight radio buttons and one checkbox), fetches the
 * scheme list with an async task when the view is built, and fills each control from the list by
 * position. onCreateView binds views and starts the fetch with a timeout. handleCallback pairs
 * each control with a scheme in binder. Every later check change goes through
 * onRadioButtonCheckChange, which edits the shared radioList and hands the whole list to the host
 * activity through dataPasser. The host must implement OnDataPass, and binder must be filled
 * before any control fires a check event.
 */
package com.landavo.base.v5.activity.user.subsidy;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.landavo.api.ro.taxisubsidy.SubsidySchemeDataBinder;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeModel;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.user.update.MyDetailsActivity;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.subsidy.GetSubsidySchemeTask;
import com.landavo.base.v5.base.BaseFragment;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;

import java.util.ArrayList;

public class TaxiSubsidyYesFragment extends BaseFragment implements AsyncTaskCallback {

    /**
     * Created with the fragment, so the timeout runnable runs on that thread's looper.
     * handleCallback clears it so a result that arrives in time is not cancelled.
     */
    protected Handler stopHandler = new Handler();
    /**
     * Static and assigned from outside this class, so every instance shares it. onHiddenChanged
     * dereferences it without a null check.
     */
    public static TaxiSubsidySchemeActivity delegate;
    /**
     * Static like delegate, and read only when isFromMyDetails is true, inside setUserVisibleHint.
     */
    public static MyDetailsActivity myDetailsActivityDelegate;
    @BindView(R.id.radio_current_location)
    RadioButton currentLocation;
    @BindView(R.id.checkbox_interstate)
    CheckBox interState;
    @BindView(R.id.radio_mptp)
    RadioButton mptp;
    @BindView(R.id.radio_tuss)
    RadioButton tuss;
    @BindView(R.id.radio_ttss_act)
    RadioButton ttss_act;
    @BindView(R.id.radio_ttss)
    RadioButton ttss_nsw;
    @BindView(R.id.radio_tss_tas)
    RadioButton tss_tas;
    @BindView(R.id.radio_tss_qld)
    RadioButton tss_qld;
    @BindView(R.id.radio_tss_nt)
    RadioButton tss_nt;
    @BindView(R.id.see_more_less_button)
    Button seeMoreLessBtn;
    /**
     * Assigned in onAttach by casting the activity. Every check handler calls it with the full
     * current radioList.
     */
    public OnDataPass dataPasser;
    private View rootView;
    /**
     * Running selection list sent to the host. Checking appends an enabled entry. Unchecking drops
     * every entry with that schemeId, and in details mode appends a disabled one. Checking never
     * removes older entries for the same id, so in details mode a scheme turned off and then on
     * again holds both a disabled and an enabled entry.
     */
    ArrayList<SubsidySchemeDataBinder> radioList = new ArrayList<>();
    private ArrayList<SubsidySchemeModel> subsidySchemeData = new ArrayList<>();
    /**
     * After a successful callback this refers to the same list object as subsidySchemeData, so the
     * two are never filtered apart.
     */
    private ArrayList<SubsidySchemeModel> filteredSubsidySchemeData = new ArrayList<>();
    /**
     * Position-indexed pairing of control to scheme. 0 currentLocation, 1 interState, 2 mptp, 3
     * ttss_nsw, 4 ttss_act, 5 tss_qld, 6 tss_tas, 7 tss_nt, 8 tuss. It is null until the first
     * unflagged callback, and onRadioButtonCheckChange reads it by these indexes.
     */
    private ArrayList<SubsidySchemeDataBinder> binder;
    private GetSubsidySchemeTask getSubsidySchemeTask;
    private boolean isFromMyDetails;

    // Cancels the subsidy scheme task if it has not finished in time
    private Runnable stopAsyncTaskRunnable = new Runnable() {
        @Override
        public void run() {
            // A task already in FINISHED is left alone. Otherwise cancel(true) also asks AsyncTask
            // to interrupt the thread still running it.
            if (getSubsidySchemeTask != null && !getSubsidySchemeTask.getStatus().equals(AsyncTask.Status.FINISHED))
                getSubsidySchemeTask.cancel(true);
        }
    };

    /**
     * The host receives the complete current list after every change, not just the entry that
     * changed.
     */
    public interface OnDataPass {
        public void onDataPass(ArrayList<SubsidySchemeDataBinder> data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.taxi_subsidy_yes, container, false);
        // Binding must come before getSubsidyScheme, because handleCallback writes straight into
        // the bound views.
        ButterKnife.bind(this, rootView);
        if (this.getArguments() != null) {
            // Bundle.getBoolean returns false when the key is absent, so the fragment runs outside
            // details mode unless the flag is set explicitly.
            isFromMyDetails = getArguments().getBoolean(BundleKey.EDIT_PROFILE.key);
        }
        getSubsidyScheme();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement OnDataPass. That is
        // a precondition for every check handler.
        dataPasser = (OnDataPass) activity;
    }

    @Override
    public void setErrorMsg(String error) {
    }

    private void getSubsidyScheme() {
        // Uses the application context instead of the activity, and passes this fragment as the
        // AsyncTaskCallback that will receive handleCallback.
        getSubsidySchemeTask = new GetSubsidySchemeTask(getActivity().getApplicationContext(), this);
        getSubsidySchemeTask.execute();
        // Posted after execute. If no callback has removed it within Params.TIMEOUT_SHORT, the
        // runnable cancels the task.
        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
    }

    // Used for AsyncTaskCallback when task is finish retrieval of data
    @Override
    public void handleCallback(Object o, AsyncTaskType asyncTaskType, boolean b) {
        // Removed before the switch, so even a flagged or unmatched callback stops the pending
        // timeout.
        stopHandler.removeCallbacks(stopAsyncTaskRunnable);
        switch (asyncTaskType) {
            case GET_SUBSIDY_SCHEME:
                // When the flag is true the result is ignored, binder stays as it was, and the
                // controls keep their layout state.
                if (b)
                    return;
                // Unchecked cast: the task is expected to deliver an ArrayList<SubsidySchemeModel>
                // for this task type.
                subsidySchemeData = (ArrayList<SubsidySchemeModel>) o;
                binder = new ArrayList<>();
                // A non-empty list needs at least nine entries, because indexes 0 to 8 are read
                // below. A list of one to eight entries throws IndexOutOfBoundsException partway
                // through, leaving binder and the controls partly filled.
                if (subsidySchemeData.size() > 0) {

                    currentLocation.setVisibility(View.VISIBLE);
                    seeMoreLessBtn.setVisibility(View.VISIBLE);
                    filteredSubsidySchemeData = subsidySchemeData;

                    // Each binder entry is added before its control's setChecked, for a reason.
                    // setChecked(true) on an unchecked control fires its @OnCheckedChanged
                    // handler, which reads binder at the same index. For example, if entry 0 is
                    // enabled, onCurrentLocationChanged runs and appends that scheme to radioList,
                    // and the host receives it.
                    binder.add(new SubsidySchemeDataBinder(currentLocation,
                            filteredSubsidySchemeData.get(0).name,
                            filteredSubsidySchemeData.get(0).state,
                            filteredSubsidySchemeData.get(0).schemeId,
                            filteredSubsidySchemeData.get(0).isEnabled));
                    currentLocation.setChecked(filteredSubsidySchemeData.get(0).isEnabled);
                    currentLocation.setText(filteredSubsidySchemeData.get(0).name);

                    // interState is the one checkbox, so it can be checked alongside any radio
                    // button. Its handler path is the same as the radios', with index 1.
                    binder.add(new SubsidySchemeDataBinder(interState,
                            filteredSubsidySchemeData.get(1).name,
                            filteredSubsidySchemeData.get(1).state,
                            filteredSubsidySchemeData.get(1).schemeId,
                            filteredSubsidySchemeData.get(1).isEnabled));
                    interState.setChecked(filteredSubsidySchemeData.get(1).isEnabled);
                    interState.setText(filteredSubsidySchemeData.get(1).name);

                    binder.add(new SubsidySchemeDataBinder(mptp,
                            filteredSubsidySchemeData.get(2).name,
                            filteredSubsidySchemeData.get(2).state,
                            filteredSubsidySchemeData.get(2).schemeId,
                            filteredSubsidySchemeData.get(2).isEnabled));
                    // For this and the remaining controls the text is set before the check state.
                    // Only the check state matters to the listener, so this ordering differs
                    // harmlessly from indexes 0 and 1.
                    mptp.setText(filteredSubsidySchemeData.get(2).name);
                    mptp.setChecked(filteredSubsidySchemeData.get(2).isEnabled);

                    binder.add(new SubsidySchemeDataBinder(ttss_nsw,
                            filteredSubsidySchemeData.get(3).name,
                            filteredSubsidySchemeData.get(3).state,
                            filteredSubsidySchemeData.get(3).schemeId,
                            filteredSubsidySchemeData.get(3).isEnabled));
                    ttss_nsw.setText(filteredSubsidySchemeData.get(3).name);
                    ttss_nsw.setChecked(filteredSubsidySchemeData.get(3).isEnabled);

                    binder.add(new SubsidySchemeDataBinder(ttss_act,
                            filteredSubsidySchemeData.get(4).name,
                            filteredSubsidySchemeData.get(4).state,
                            filteredSubsidySchemeData.get(4).schemeId,
                            filteredSubsidySchemeData.get(4).isEnabled));
                    ttss_act.setText(filteredSubsidySchemeData.get(4).name);
                    ttss_act.setChecked(filteredSubsidySchemeData.get(4).isEnabled);

                    binder.add(new SubsidySchemeDataBinder(tss_qld,
                            filteredSubsidySchemeData.get(5).name,
                            filteredSubsidySchemeData.get(5).state,
                            filteredSubsidySchemeData.get(5).schemeId,
                            filteredSubsidySchemeData.get(5).isEnabled));
                    tss_qld.setText(filteredSubsidySchemeData.get(5).name);
                    tss_qld.setChecked(filteredSubsidySchemeData.get(5).isEnabled);

                    binder.add(new SubsidySchemeDataBinder(tss_tas,
                            filteredSubsidySchemeData.get(6).name,
                            filteredSubsidySchemeData.get(6).state,
                            filteredSubsidySchemeData.get(6).schemeId,
                            filteredSubsidySchemeData.get(6).isEnabled));
                    tss_tas.setText(filteredSubsidySchemeData.get(6).name);
                    tss_tas.setChecked(filteredSubsidySchemeData.get(6).isEnabled);

                    binder.add(new SubsidySchemeDataBinder(tss_nt,
                            filteredSubsidySchemeData.get(7).name,
                            filteredSubsidySchemeData.get(7).state,
                            filteredSubsidySchemeData.get(7).schemeId,
                            filteredSubsidySchemeData.get(7).isEnabled));
                    tss_nt.setText(filteredSubsidySchemeData.get(7).name);
                    tss_nt.setChecked(filteredSubsidySchemeData.get(7).isEnabled);

                    binder.add(new SubsidySchemeDataBinder(tuss,
                            filteredSubsidySchemeData.get(8).name,
                            filteredSubsidySchemeData.get(8).state,
                            filteredSubsidySchemeData.get(8).schemeId,
                            filteredSubsidySchemeData.get(8).isEnabled));
                    tuss.setText(filteredSubsidySchemeData.get(8).name);
                    tuss.setChecked(filteredSubsidySchemeData.get(8).isEnabled);
                } else {
                    // Only currentLocation is hidden. Every other control keeps its layout
                    // visibility, and binder is left as an empty list.
                    currentLocation.setVisibility(View.GONE);
                }
                break;
        }
    }

    // Called when the fragment's visibility to the user changes
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only in details mode, and only when the host's updated list is non-empty. Each
        // setChecked(false) on a control that is currently checked fires its handler. That handler
        // removes the scheme from radioList, appends a disabled entry, and passes the list to the
        // host.
        if (isVisibleToUser && isFromMyDetails) {
            myDetailsActivityDelegate.getUpdatedRadioList();
            if (myDetailsActivityDelegate.getUpdatedRadioList().size() > 0) {
                currentLocation.setChecked(false);
                interState.setChecked(false);
                mptp.setChecked(false);
                ttss_nsw.setChecked(false);
                ttss_act.setChecked(false);
                tss_tas.setChecked(false);
                tss_qld.setChecked(false);
                tss_nt.setChecked(false);
                tuss.setChecked(false);

            }
        }
    }

    @Override
    public void onHiddenChanged(boolean isShow) {
        super.onHiddenChanged(isShow);
        // The platform passes true when the fragment becomes hidden, so despite the parameter name
        // this branch runs when it is shown again.
        if (!isShow) {
            delegate.updateButtonStates();
        }
    }


    /**
     * Every handler below follows the same pattern. It turns its view id into a list update
     * through onRadioButtonCheckChange and forwards the whole result to the host, including when
     * the change came from setChecked in code.
     */
    @OnCheckedChanged(R.id.radio_current_location)
    public void onCurrentLocationChanged(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.radio_current_location, isChecked);
        dataPasser.onDataPass(data);
    }

    /**
     * Maps to binder index 1, the interstate checkbox.
     */
    @OnCheckedChanged(R.id.checkbox_interstate)
    public void onRadio1Changed(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.checkbox_interstate, isChecked);
        dataPasser.onDataPass(data);
    }

    @OnCheckedChanged(R.id.radio_mptp)
    public void onRadio2Changed(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.radio_mptp, isChecked);
        dataPasser.onDataPass(data);
    }

    /**
     * R.id.radio_ttss is bound to the ttss_nsw field and maps to binder index 3.
     */
    @OnCheckedChanged(R.id.radio_ttss)
    public void onRadio3Changed(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.radio_ttss, isChecked);
        dataPasser.onDataPass(data);
    }

    @OnCheckedChanged(R.id.radio_ttss_act)
    public void onRadio4Changed(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.radio_ttss_act, isChecked);
        dataPasser.onDataPass(data);
    }

    @OnCheckedChanged(R.id.radio_tss_qld)
    public void onRadio5Changed(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.radio_tss_qld, isChecked);
        dataPasser.onDataPass(data);
    }

    @OnCheckedChanged(R.id.radio_tss_tas)
    public void onRadio6Changed(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.radio_tss_tas, isChecked);
        dataPasser.onDataPass(data);
    }

    @OnCheckedChanged(R.id.radio_tss_nt)
    public void onRadio7Changed(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.radio_tss_nt, isChecked);
        dataPasser.onDataPass(data);
    }

    /**
     * tuss is declared second among the fields but maps to the last binder index, 8.
     */
    @OnCheckedChanged(R.id.radio_tuss)
    public void onRadio8Changed(boolean isChecked) {
        ArrayList<SubsidySchemeDataBinder> data = onRadioButtonCheckChange(R.id.radio_tuss, isChecked);
        dataPasser.onDataPass(data);
    }

    /**
     * Builds one entry from the binder item at the index fixed for that view id, then updates and
     * returns the shared radioList itself rather than a copy. Suppose binder gives mptp schemeId 7
     * and tuss schemeId 9. From an empty list, checking mptp gives [7 on], then checking tuss
     * gives [7 on, 9 on]. Unchecking mptp gives [9 on], or [9 on, 7 off] in details mode.
     */
    public ArrayList<SubsidySchemeDataBinder> onRadioButtonCheckChange(int id, boolean checked) {
        SubsidySchemeDataBinder singleObj = new SubsidySchemeDataBinder();
        // The lock is the fragment instance, so any other code synchronizing on the fragment is
        // serialized with these list updates.
        synchronized (this) {
            switch (id) {
                case R.id.radio_current_location:
                    // The entry copies schemeId and state from binder, not the name. isEnabled is
                    // always true in this branch.
                    if (checked) {
                        singleObj.schemeId = binder.get(0).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(0).state;
                        radioList.add(singleObj);
                    } else {
                        // removeModel returns the same radioList object, so this assignment keeps
                        // the reference unchanged while dropping every entry with that id,
                        // duplicates included.
                        radioList = removeModel(binder.get(0).schemeId);
                        // In details mode an explicit disabled entry is kept so the host can tell
                        // that the scheme was turned off, not just missing.
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(0).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(0).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;

                case R.id.checkbox_interstate:
                    if (checked) {
                        singleObj.schemeId = binder.get(1).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(1).state;
                        radioList.add(singleObj);
                    } else {
                        radioList = removeModel(binder.get(1).schemeId);
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(1).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(1).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;
                case R.id.radio_mptp:
                    if (checked) {
                        singleObj.schemeId = binder.get(2).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(2).state;
                        radioList.add(singleObj);
                    } else {
                        radioList = removeModel(binder.get(2).schemeId);
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(2).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(2).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;
                case R.id.radio_ttss:
                    if (checked) {
                        singleObj.schemeId = binder.get(3).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(3).state;
                        radioList.add(singleObj);
                    } else {
                        radioList = removeModel(binder.get(3).schemeId);
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(3).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(3).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;
                case R.id.radio_ttss_act:
                    if (checked) {
                        singleObj.schemeId = binder.get(4).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(4).state;
                        radioList.add(singleObj);
                    } else {
                        radioList = removeModel(binder.get(4).schemeId);
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(4).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(4).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;
                case R.id.radio_tss_qld:
                    if (checked) {
                        singleObj.schemeId = binder.get(5).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(5).state;
                        radioList.add(singleObj);
                    } else {
                        radioList = removeModel(binder.get(5).schemeId);
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(5).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(5).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;
                case R.id.radio_tss_tas:
                    if (checked) {
                        singleObj.schemeId = binder.get(6).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(6).state;
                        radioList.add(singleObj);
                    } else {
                        radioList = removeModel(binder.get(6).schemeId);
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(6).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(6).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;
                case R.id.radio_tss_nt:
                    if (checked) {
                        singleObj.schemeId = binder.get(7).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(7).state;
                        radioList.add(singleObj);
                    } else {
                        radioList = removeModel(binder.get(7).schemeId);
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(7).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(7).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;
                case R.id.radio_tuss:
                    if (checked) {
                        singleObj.schemeId = binder.get(8).schemeId;
                        singleObj.isEnabled = checked;
                        singleObj.state = binder.get(8).state;
                        radioList.add(singleObj);
                    } else {
                        radioList = removeModel(binder.get(8).schemeId);
                        if (isFromMyDetails) {
                            singleObj.schemeId = binder.get(8).schemeId;
                            singleObj.isEnabled = checked;
                            singleObj.state = binder.get(8).state;
                            radioList.add(singleObj);
                        }
                        return radioList;
                    }
                    break;
            }
            // Reached after any checked branch, and also for an id with no case. In that last case
            // singleObj is discarded and the list is returned unchanged.
            return radioList;
        }
    }

    /**
     * Loops over a snapshot copy so that removing from radioList inside the loop does not raise
     * ConcurrentModificationException on the list being iterated. Every entry whose schemeId
     * matches is removed, and an id not present leaves the list untouched.
     */
    private ArrayList<SubsidySchemeDataBinder> removeModel(int id) {
        ArrayList<SubsidySchemeDataBinder> arrayList = new ArrayList<>(radioList);
        for (SubsidySchemeDataBinder singleItem : arrayList) {
            if (singleItem.schemeId == id) {
                radioList.remove(singleItem);
            }
        }
        return radioList;
    }

}
