/*
 * Shows one card passed in the CARD_TO_DISPLAY intent extra and lets the user delete it. onCreate
 * fills the views from that card and wires the remove button to a confirmation dialog. Confirming
 * starts a DeleteCardTask and posts mStopSyncTask as its timeout. handleCallback finishes the
 * activity on success or shows the error text, and onPause removes the timeout and cancels an
 * unfinished delete.
 */
package com.landavo.base.v5.activity.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.api.ro.CardToDisplay;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.asyctask.DeleteCardTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;

// Shows a card with its blocked reason and lets the user remove it
public class DisplayCard extends CabsAppCompatActivity {
    // UI controls
    private TextView tvMaskedCardNumber;
    private TextView tvCardName;
    private TextView tvTopMsg;
    private ImageView ivCardType;
    private Button btnRemoveCard;

    // Private
    private CardToDisplay card;
    /**
     * Kept so the timeout and onPause can cancel a delete still in progress.
     */
    private DeleteCardTask deleteCardTask;

    /**
     * Timeout for the delete, posted 10 seconds after it starts. It cancels the task, hides
     * the wait dialog and shows an error.
     */
    protected Runnable mStopSyncTask = new Runnable() {
        public void run() {
            if (deleteCardTask != null) {
                // PENDING and RUNNING both count as unfinished here, so a task not yet started is
                // cancelled as well.
                if (!deleteCardTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    deleteCardTask.cancel(true);
                    popupDialogManager.hideWaitMessage();
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
                }
            }
        }
    };

    /**
     * Created while the activity is built, so it posts mStopSyncTask to the main thread's looper.
     */
    private Handler stopHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_card);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVerticalFadingEdgeEnabled(true);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, where android.R.id.home simply
        // finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);

        tvTopMsg = (TextView) findViewById(R.id.act_display_card_tv_top_msg);
        tvMaskedCardNumber = (TextView) findViewById(R.id.act_display_card_tv_card_number);
        tvCardName = (TextView) findViewById(R.id.act_display_card_tv_card_name);
        ivCardType = (ImageView) findViewById(R.id.act_display_card_iv_card_type);
        btnRemoveCard = (Button) findViewById(R.id.act_display_card_btn_remove_card);

        final Intent intent = getIntent();
        if (intent != null) {
            // The card arrives as a Serializable extra; its blocked reason becomes the top message
            // and its type picks the icon through Utilities.
            card = (CardToDisplay) intent.getSerializableExtra(BundleKey.CARD_TO_DISPLAY.key);

            tvTopMsg.setText(card.blockedReason);
            tvMaskedCardNumber.setText(card.cardNumberDisplay);
            tvCardName.setText(card.cardName);
            ivCardType.setImageResource(Utilities.getCardResourceIdByCardType(card.cardType));
        }

        btnRemoveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete starts only from the yes listener; the no choice passes null.
                popupDialogManager.showChoiceMessage(DIALOG_TITLE_CONFIRMATION, getString(R.string.info_confirmation_delete_card), getString(R.string.btn_yes), getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard();
                    }
                }, null);

            }
        });

    }

    @Override
    protected void onResume() {
        // Only calls super, so a delete cancelled in onPause is not restarted on return.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timeout is removed first so it cannot fire while paused; any unfinished delete is
        // then cancelled and all dialogs are hidden.
        stopHandler.removeCallbacks(mStopSyncTask);
        if (deleteCardTask != null) {
            if (!deleteCardTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                deleteCardTask.cancel(true);
            }
        }
        popupDialogManager.hideAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void deleteCard() {
        if (isInternetConnected()) {
            deleteCardTask = new DeleteCardTask(this, this);
            popupDialogManager.showWaitMessage();
            deleteCardTask.execute(card.cardId);
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_SHORT);
        } else {
            // No timeout is posted here because no task was started.
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    @Override
    public void handleCallback(Object object, AsyncTaskType taskType, boolean isError) {
        // Only DELETE_CARD results are handled. The timeout is not removed here; on success
        // finish() leads to onPause, which removes it, and on error the screen stays open and
        // shows errorStringBuilder.
        if (taskType == AsyncTaskType.DELETE_CARD) {
            if (isError) {
                popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errorStringBuilder.toString(), null);
            } else {
                popupDialogManager.hideWaitMessage();
                finish();
            }
        }
    }

    @Override
    public void setErrorMsg(String s) {
        // Only delegates to the base class; errorStringBuilder, read in handleCallback, is not
        // touched here.
        super.setErrorMsg(s);
    }
}
