/*
 * Moves a user's saved payment cards to the AUTO security option, or deletes them, before the app
 * continues. On start a shared preference decides the path. If it is set, GetCardsTask fetches the
 * cards, and handleCallback counts those not yet AUTO and reveals the root layout with an update
 * button and a delete button. Each button starts one task per non-AUTO card, and handleCallback
 * counts successes until the count equals the number of such cards, then calls updateComplete. A
 * Handler posts mStopSyncTask as a timeout for fetch and delete tasks; onPause cancels unfinished
 * tasks and onResume refetches after a cancelled fetch.
 */
package com.landavo.base.v5.activity.onboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.SecurityOption;
import com.landavo.api.ro.Card;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.DeleteCardTask;
import com.landavo.base.v5.asyctask.GetCardsTask;
import com.landavo.base.v5.asyctask.SaveCardSettingTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;

import java.util.ArrayList;

/**
 * Implements AsyncTaskCallback: every task here is constructed with this activity, and
 * handleCallback branches on the task type it receives.
 */
public class UpdateToAuto extends CabsAppCompatActivity implements AsyncTaskCallback {
    private GetCardsTask getCardsTask;
    private DeleteCardTask deleteCardTask;
    /**
     * Holds only the most recently started save, because the update button starts one save per
     * card in a loop; mStopSyncTask and onPause can reach only that one.
     */
    private SaveCardSettingTask saveCardTask;
    private RelativeLayout rlayoutRoot;
    private Button btnUpdateCards;
    private Button btnDeleteCards;
    /**
     * Read from the launching intent; when true, completion returns RESULT_OK to the caller
     * instead of clearing the preference and restarting at Splash.
     */
    private boolean finishOnComplete = false;

    /**
     * Timeout posted by getAllCards and deleteCard. A fetch or delete that is not FINISHED
     * (PENDING or RUNNING) is cancelled and replaced by a connection error dialog; a save is
     * cancelled only while RUNNING and shows no dialog.
     */
    protected Runnable mStopSyncTask = new Runnable() {
        public void run() {
            if (getCardsTask != null) {
                if (!getCardsTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    getCardsTask.cancel(true);
                    popupDialogManager.hideWaitMessage();
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error), stopActivityListener);
                }
            }
            if (deleteCardTask != null) {
                if (!deleteCardTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    deleteCardTask.cancel(true);
                    popupDialogManager.hideWaitMessage();
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error), stopActivityListener);
                }
            }
            if (saveCardTask != null) {
                if (saveCardTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    saveCardTask.cancel(true);
                }
            }
        }
    };

    /**
     * Replaced wholesale by the GET_CARDS result; both buttons iterate it and skip cards that are
     * already AUTO.
     */
    private ArrayList<CardToDisplay> listItems = new ArrayList<CardToDisplay>();
    /**
     * Holds the last message passed to setErrorMsg; the error dialogs in handleCallback show its
     * contents.
     */
    private StringBuilder errorSb = new StringBuilder();
    /**
     * Count of fetched cards whose option is not AUTO; the delete and save success counters are
     * compared against it to decide completion.
     */
    private int totalNonAutoCards = 0;
    private int totalCardsDeleted = 0;
    private int totalCardsUpdated = 0;
    private Handler stopHandler = new Handler();
    /**
     * Deletes started and not yet reported to handleCallback; it goes up only when deleteCard
     * actually starts a task, so an offline attempt adds nothing.
     */
    private int pendingDeletes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_to_auto);

        // Extras may be absent, in which case finishOnComplete keeps its false default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(BundleKey.FINISH_ON_COMPLETE.key)) {
                finishOnComplete = bundle.getBoolean(BundleKey.FINISH_ON_COMPLETE.key, false);
            }
        }

        // This preference gates the screen: updateComplete clears it on the non-finishOnComplete
        // path, so later launches go straight to updateComplete.
        if (sharedPreferencesHelper.getPropertyShowUpdateCardToAuto()) {
            getAllCards();
        } else {
            // finish() does not end onCreate, so the view lookups and listeners below are still
            // set up.
            updateComplete();
        }

        rlayoutRoot = (RelativeLayout) findViewById(R.id.act_update_to_auto_rlayout_root);

        btnUpdateCards = (Button) findViewById(R.id.act_update_to_auto_btn_update_cards);
        btnUpdateCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts one SaveCardSettingTask per non-AUTO card without waiting for earlier
                // ones and without a timeout; handleCallback completes once totalCardsUpdated
                // equals totalNonAutoCards.
                for (int i = 0; i < listItems.size(); ++i) {
                    final CardToDisplay card = listItems.get(i);
                    if (card.securityOption != SecurityOption.AUTO) {
                        saveCard(prepareCard(card));
                    }
                }
            }
        });

        btnDeleteCards = (Button) findViewById(R.id.act_update_to_auto_btn_delete_cards);
        btnDeleteCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only from the positive choice's listener, with one
                // DeleteCardTask per non-AUTO card, each adding to pendingDeletes.
                popupDialogManager.showChoiceMessage("Are you sure ?", "All cards will be deleted. You will not be able to pay by card", "Delete", getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < listItems.size(); ++i) {
                            final CardToDisplay card = listItems.get(i);
                            if (card.securityOption != SecurityOption.AUTO) {
                                deleteCard(card);
                            }
                        }
                    }
                }, null);
            }
        });
    }

    @Override
    protected void onPause() {
        // Cancels every unfinished task before the screen goes to the background; the posted
        // timeout stays in place, and onResume removes it only when it restarts the fetch.
        super.onPause();
        if (getCardsTask != null) {
            if (!getCardsTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                getCardsTask.cancel(true);
            }
        }
        if (deleteCardTask != null) {
            if (!deleteCardTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                deleteCardTask.cancel(true);
            }
        }

        if (saveCardTask != null) {
            if (saveCardTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                saveCardTask.cancel(true);
            }
        }

        popupDialogManager.hideWaitMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isCancelled is true after onPause or the timeout cancelled the fetch; the stale timeout
        // is cleared before getAllCards posts a fresh one.
        if (getCardsTask != null && getCardsTask.isCancelled()) {
            stopHandler.removeCallbacks(mStopSyncTask);
            getAllCards();
        }
    }

    /**
     * Shows the wait dialog, starts the fetch and arms the TIMEOUT_LONG timeout; when offline only
     * an error is shown and nothing is retried.
     */
    protected void getAllCards() {
        if (isInternetConnected()) {
            getCardsTask = new GetCardsTask(this, this);
            popupDialogManager.showWaitMessage();
            getCardsTask.execute();
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_LONG);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_internet_error), getString(R.string.error_internet_error), null);
        }
    }

    private void deleteCard(final CardToDisplay card) {
        if (isInternetConnected()) {
            deleteCardTask = new DeleteCardTask(this, this);
            popupDialogManager.showWaitMessage();
            deleteCardTask.execute(card.cardId);
            // Each call posts its own timeout, and one removeCallbacks clears all of them at once,
            // which is why handleCallback waits for pendingDeletes to reach zero.
            pendingDeletes++;
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_LONG);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Builds the save request: fields are copied from the display item, the displayed number
     * becomes cardNumber, and securityOption is forced to AUTO whatever it was before.
     */
    private Card prepareCard(CardToDisplay item) {
        Card card = new Card();
        card.cardId = item.cardId;
        card.cardType = item.cardType;
        card.cardNumber = item.cardNumberDisplay;
        card.cardName = item.cardName;
        card.securityOption = SecurityOption.AUTO;
        card.isDefault = item.isDefault;

        return card;
    }

    /**
     * Example: two deletes leave pendingDeletes at 2; the first DELETE_CARD result drops it to 1
     * and keeps the timeout, and the second drops it to 0 and removes it. Other task types skip
     * the decrement because the || stops at the first true test.
     */
    @Override
    public void handleCallback(Object object, AsyncTaskType taskType, boolean isError) {
        // Pending watchdog posts are removed, except while other deletes are still in flight.
        if (taskType != AsyncTaskType.DELETE_CARD || --pendingDeletes <= 0) {
            stopHandler.removeCallbacks(mStopSyncTask);
        }
        popupDialogManager.hideWaitMessage();
        switch (taskType) {
            case GET_CARDS: {
                if (isError) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorSb.toString(), null);
                } else {
                    popupDialogManager.hideWaitMessage();
                    try {
                        // A result that is not an ArrayList throws ClassCastException and is
                        // replaced by an empty list, which yields zero non-AUTO cards and ends in
                        // updateComplete.
                        listItems = (ArrayList<CardToDisplay>) object;
                    } catch (Exception e) {
                        listItems = new ArrayList<CardToDisplay>();
                    }

                    for (int i = 0; i < listItems.size(); ++i) {
                        if (listItems.get(i).securityOption != SecurityOption.AUTO) {
                            this.totalNonAutoCards++;
                        }
                    }

                    // Example: three non-AUTO cards give the label "Delete 3 cards", exactly one
                    // gives "Delete my card", and none completes at once without showing the
                    // layout.
                    if (this.totalNonAutoCards <= 0) {
                        updateComplete();
                    } else if (this.totalNonAutoCards > 1) {
                        btnDeleteCards.setText("Delete " + String.valueOf(this.totalNonAutoCards) + " cards");
                        rlayoutRoot.setVisibility(View.VISIBLE);
                    } else {
                        btnDeleteCards.setText("Delete my card");
                        rlayoutRoot.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;
            case DELETE_CARD:
                if (isError) {
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errorSb.toString(), null);
                } else {
                    totalCardsDeleted++;
                    // Completes only when every non-AUTO card is deleted; with 2 cards and one
                    // failure the count stops at 1, so the screen stays open with the error.
                    if (totalCardsDeleted == totalNonAutoCards) {
                        updateComplete();
                    }
                }
                break;
            case SAVE_CARD_SETTING:
                if (!isError) {
                    totalCardsUpdated++;
                    // Same rule for saves: with 3 non-AUTO cards the third successful save
                    // completes, while a failure shows the error and blocks completion.
                    if (totalCardsUpdated == totalNonAutoCards) {
                        updateComplete();
                    }
                } else {
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errorSb.toString(), null);
                }
                break;
        }
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        // Cleared first so messages never pile up across calls; a message rejected by
        // stringIsNullOrEmptyOrBlank leaves the buffer empty.
        errorSb.setLength(0);
        if (!LibUtilities.stringIsNullOrEmptyOrBlank(errorMsg)) {
            errorSb.append(errorMsg);
        }
    }

    private void updateComplete() {
        // With finishOnComplete the caller gets RESULT_OK and the preference stays set; otherwise
        // the preference is cleared and Splash starts with CLEAR_TOP and APP_VERSION_SHOW false
        // before this activity finishes.
        if (finishOnComplete) {
            setResult(Activity.RESULT_OK);
        } else {
            sharedPreferencesHelper.setPropertyShowUpdateCardToAuto(false);
            Intent intent = new Intent(this, Splash.class);
            intent.putExtra(BundleKey.APP_VERSION_SHOW.key, false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }

    // region Tasks
    private void saveCard(final Card card) {
        // An uneditable card shows its errors and starts no task, so totalCardsUpdated cannot
        // reach totalNonAutoCards in that run; no timeout is posted for saves.
        if (card.isEditable()) {
            popupDialogManager.showWaitMessage();
            saveCardTask = new SaveCardSettingTask(this, this);
            saveCardTask.execute(card);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), card.errors.toString(), null);
        }
    }
    // endregion
}
