/*
 * Shows the user's payment cards and lets them choose a default card or cash, delete a card, add
 * one, or open a blocked card's details. Intent extras choose one of three modes: the user's own
 * cards, a picker with a cash row, or a picker without one. onResume and pull-to-refresh both call
 * doSync. Every background task reports back through handleCallback, keyed by AsyncTaskType.
 * Saving a card setting triggers a refresh, and while currentTaskState is UPDATE_DEFAULT that
 * refresh returns selectedCard to the caller and finishes. A delayed Runnable on stopHandler is a
 * timeout for fetch and delete, and it is removed at the start of every callback.
 */
package com.landavo.base.v5.activity.payment.cardlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.SecurityOption;
import com.landavo.api.ro.Card;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.core.CabsRecyclerViewActivity;
import com.landavo.base.v5.activity.payment.AddCard;
import com.landavo.base.v5.activity.payment.DisplayCard;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.DeleteCardTask;
import com.landavo.base.v5.asyctask.GetCardsTask;
import com.landavo.base.v5.asyctask.SaveCardSettingTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.util.NetworkOperator;

import java.util.ArrayList;

/**
 * Acts both as the callback target for its own background tasks and as the item listener for the
 * row popup that showMenu opens.
 */
public class PaymentCardListActivity extends CabsRecyclerViewActivity implements AsyncTaskCallback, PopupMenu.OnMenuItemClickListener {

    /**
     * READY means a refresh only redraws the list. UPDATE_DEFAULT means a default change is
     * pending, so the next successful GET_CARDS callback sets the result and finishes.
     */
    private enum TASK_STATE {
        READY,
        UPDATE_DEFAULT
    }

    private boolean isMyCards = true;
    /**
     * The initializer is true, but onCreate overwrites it from the intent with a default of false,
     * so the cash row shows outside my-cards mode only if the caller sets the extra.
     */
    private boolean showCashOption = true;
    private TextView empty;
    private RelativeLayout llCash;
    /**
     * Made visible on every successful card refresh; the adapter can also toggle it through
     * setCashTickVisible.
     */
    TextView ivCashTick;
    private FloatingActionButton fabAddNew;
    /**
     * Reset to READY only when the chosen card is already default. After a default change, the
     * next successful refresh always finishes.
     */
    private TASK_STATE currentTaskState = TASK_STATE.READY;
    /**
     * Runs mStopSyncTask after Params.TIMEOUT_LONG once a fetch or delete starts; onPause and
     * handleCallback remove it so a finished task does not trigger a late timeout.
     */
    private Handler stopHandler;
    private GetCardsTask getCardsTask;
    private DeleteCardTask deleteCardTask;
    private RelativeLayout loadingPanel;
    private TextView loadingText;
    private AppEventLogger eventLogger;

    /**
     * Sent back to the caller as the CARD_TO_DISPLAY extra after a default change. It is null when
     * the default was cleared for cash, so the result intent then has no card.
     */
    CardToDisplay selectedCard;

    private PaymentCardListRVAdapter adapter;
    private PaymentCardListCardViewInterface paymentCardListCardViewInterface;

    /**
     * Each successful GET_CARDS result replaces this list. Positions reported by the adapter and
     * by showMenu index into it, so they refer to the list as of the last refresh.
     */
    private ArrayList<CardToDisplay> listItems;
    /**
     * Filled by setErrorMsg and read by each error branch of handleCallback.
     */
    private StringBuilder errorSb;
    private boolean isPaymentAvailable;
    private SaveCardSettingTask saveCardTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);

        stopHandler = new Handler();
        listItems = new ArrayList<>();
        errorSb = new StringBuilder();

        //
        // Get parameters
        //
        Intent intentPassed = getIntent();
        if (intentPassed != null) {
            // Defaults apply only to missing extras: my-cards mode stays on, while the cash option
            // and payment availability stay off.
            isMyCards = intentPassed.getBooleanExtra(BundleKey.MY_CARDS.key, true);
            showCashOption = intentPassed.getBooleanExtra(BundleKey.SHOW_CASH_OPTION.key, false);
            isPaymentAvailable = intentPassed.getBooleanExtra(BundleKey.PAYMENT_AVAILABLE.key, false);
        }

        //Toolbar Initialisation
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nav_item_my_cards);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Track Firebase Event
                Bundle bundle = new Bundle();
                bundle.putString("eventCategory", "Button");
                bundle.putString("eventAction", "Touch");
                bundle.putString("eventLabel", "Back");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                finish();
            }
        });

        loadingPanel = findViewById(R.id.loading_indicator_panel);
        loadingText = findViewById(R.id.loading_indicator_text);
        // Hidden right after lookup so the panel only appears once a default change calls
        // showProgress.
        hideProgress();

        mSwipeRefreshWidget = findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.swipe_refresh_color1, R.color.swipe_refresh_color2, R.color.swipe_refresh_color3,
                R.color.swipe_refresh_color4);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doSync();
            }
        });

        fabAddNew = findViewById(R.id.fab_add_new);
        fabAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Track Firebase Event
                Bundle bundle = new Bundle();
                bundle.putString("eventCategory", "Button");
                bundle.putString("eventAction", "Touch");
                bundle.putString("eventLabel", "Add payment Method");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                addCard();
            }
        });

        empty = findViewById(R.id.empty);

        llCash = findViewById(R.id.card_list_row_cash);
        ivCashTick = findViewById(R.id.card_default_text);

        // Three modes. My-cards mode clears the server default for cash. The cash-picker mode
        // returns at once. Otherwise the cash row is hidden.
        if (isMyCards) {
            llCash.setVisibility(View.VISIBLE);
            llCash.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //Track Firebase Event
                    Bundle bundle = new Bundle();
                    bundle.putString("eventCategory", "Button");
                    bundle.putString("eventAction", "Touch");
                    bundle.putString("eventLabel", "Cash/Eftpos");
                    CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                    // Clears the first default card found and waits. The SAVE_CARD_SETTING
                    // callback leaves selectedCard null and refreshes, and that refresh finishes
                    // with an empty result. For [A, B(default)], the loop stops at i = 1 and saves
                    // B as non-default. With no default card, cash is already chosen, so it
                    // returns RESULT_OK immediately.
                    boolean found = false;
                    for (int i = 0; i < listItems.size(); i++) {
                        CardToDisplay mCard = listItems.get(i);
                        if (mCard.isDefault) {
                            currentTaskState = TASK_STATE.UPDATE_DEFAULT;
                            showProgress("Updating...");
                            selectedCard = null;
                            removeDefaultCard(mCard);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                }
            });
        } else if (showCashOption) {
            llCash.setVisibility(View.VISIBLE);
            llCash.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Each default card is sent as non-default and placed in the result under one
                    // key, so with several defaults the last one found is returned. Result code 1
                    // is set and the activity finishes at once, without waiting for the save
                    // callback.
                    for (int i = 0; i < listItems.size(); i++) {
                        CardToDisplay mCard = listItems.get(i);
                        if (mCard.isDefault) {
                            saveCard(prepareCardAsNonDefault(mCard));
                            intent.putExtra(BundleKey.CARD_TO_DISPLAY.key, mCard);
                        }
                    }
                    setResult(1, intent);
                    finish();
                }
            });
        } else {
            llCash.setVisibility(View.GONE);
        }

        initializeControls();
        initializeAdapter();

        eventLogger = new AppEventLogger();
    }

    /**
     * Takes the tapped view's grandparent as the row and stores its adapter position for
     * onMenuItemClick; if the grandparent is not a View, no menu opens.
     */
    public void showMenu(View v) {
        ViewParent card_row = v.getParent().getParent();
        if (card_row instanceof View) {
            removedCardIdx = rv.getChildAdapterPosition((View) card_row);
            PopupMenu popup = new PopupMenu(this, v);
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.card_menu, popup.getMenu());

            popup.show();
        }
    }

    /**
     * -1 until showMenu records a row position.
     */
    int removedCardIdx = -1;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only card_remove is handled; returning false leaves other items to other handlers.
        switch (item.getItemId()) {
            case R.id.card_remove:
                removeRVItem(new int[]{removedCardIdx});
                return true;

            default:
                return false;
        }
    }

    void showProgress(String text) {
        loadingText.setText(text);
        loadingPanel.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        loadingPanel.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timeout is removed first so it cannot fire later and report a connection error for
        // tasks cancelled here. Fetch and delete are cancelled unless finished, which includes
        // pending ones; the save task is cancelled only while running.
        stopHandler.removeCallbacks(mStopSyncTask);

        if (getCardsTask != null && !getCardsTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            getCardsTask.cancel(true);
        }

        if (deleteCardTask != null && !deleteCardTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            deleteCardTask.cancel(true);
        }

        if (mSwipeRefreshWidget != null) {
            if (mSwipeRefreshWidget.isRefreshing()) {
                mSwipeRefreshWidget.setRefreshing(false);
            }
        }

        if (saveCardTask != null && saveCardTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            saveCardTask.cancel(true);
        }

        popupDialogManager.hideWaitMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventLogger.logScreen(this, "payment_list");
        // Refreshing on every resume also picks up changes made in AddCard or DisplayCard.
        doSync();
    }

    /**
     * initializeAdapter involves in initialising PaymentCardListRVAdapter
     * and PaymentCardListCardViewInterface
     */
    private void initializeAdapter() {

        paymentCardListCardViewInterface = new PaymentCardListCardViewInterface() {
            public void setSelectedObject(Object object) {

            }

            @Override
            public void openEditMenu(final int selectedPosition, View view) {

                // The edit popup exists only in my-cards mode. Its edit item sets the default
                // without the progress panel or UPDATE_DEFAULT, so the refresh that follows only
                // reloads the list.
                if (isMyCards) {
                    ContextThemeWrapper wrapper;
                    wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.MyPopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.card_list_context_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.edit_card_item:
                                    setDefaultCard(listItems.get(selectedPosition));
                                    break;
                                case R.id.delete_card_item:
                                    // selectedPosition is captured when the menu opens, so the
                                    // confirmed delete uses the card at that index in the list
                                    // current at confirmation.
                                    popupDialogManager.showChoiceMessage(DIALOG_TITLE_CONFIRMATION, getString(R.string.info_confirmation_delete_card), getString(R.string.btn_yes), getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteCard(listItems.get(selectedPosition));
                                        }
                                    }, null);
                                    break;
                                default:
                                    break;
                            }

                            return true;
                        }
                    });

                    popup.show();
                }
            }

            @Override
            public void setCashTickVisible(Boolean tickVisible) {
                if (tickVisible) {
                    ivCashTick.setVisibility(View.VISIBLE);
                } else {
                    ivCashTick.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void setSelectedPosition(int selectedPosition) {
                // A blocked card opens its details instead of becoming default. Otherwise my-cards
                // mode logs the tap, where position 0 gives the label "Method 1", and sets the
                // default. Picker mode does the same only when payment is available and shows an
                // error otherwise.
                CardToDisplay mCard = listItems.get(selectedPosition);
                if (mCard.isBlocked) {
                    displayCard(mCard);
                } else {
                    if (isMyCards) {
                        //Track Firebase Event
                        Bundle bundle = new Bundle();
                        bundle.putString("eventCategory", "Button");
                        bundle.putString("eventAction", "Touch");
                        bundle.putString("eventLabel", "Method " + (selectedPosition + 1));
                        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                        currentTaskState = TASK_STATE.UPDATE_DEFAULT;
                        showProgress("Updating...");
                        setDefaultCard(mCard);
                    } else if (isPaymentAvailable) {
                        currentTaskState = TASK_STATE.UPDATE_DEFAULT;
                        showProgress("Updating...");
                        setDefaultCard(mCard);
                    } else {
                        popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, getString(R.string.error_app_payment_not_supported), null);
                    }
                }
            }

        };

        // The adapter starts with the empty list from onCreate; later lists reach it through
        // updateList in reloadData.
        adapter = new PaymentCardListRVAdapter(listItems, paymentCardListCardViewInterface);
        rv.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The empty label appears only when there are no cards and the cash option is off. With no
     * cards and the cash row shown, the label keeps whatever visibility it had.
     */
    private void reloadData() {

        adapter.notifyDataSetChanged();
        adapter.updateList(listItems);
        if (listItems.size() <= 0) {
            if (!showCashOption) {
                empty.setVisibility(View.VISIBLE);
            }
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleCallback(Object result, AsyncTaskType mAsyncTaskType, boolean isError) {

        // Any callback means a task has ended, so the pending timeout is dropped before handling.
        stopHandler.removeCallbacks(mStopSyncTask);

        switch (mAsyncTaskType) {

            case GET_CARDS:
                // The wait dialog is hidden only if this fetch showed it, and the flag is cleared
                // so a second callback does not hide it again.
                if (getCardsTask != null && getCardsTask.messageShown) {
                    popupDialogManager.hideWaitMessage();
                    getCardsTask.messageShown = false;
                }

                if (isError) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorSb.toString(), null);
                } else {
                    //
                    // show cash option
                    //
                    ivCashTick.setVisibility(View.VISIBLE);

                    try {
                        // The cast is unchecked; a result of another type throws here and falls
                        // back to an empty list.
                        listItems = (ArrayList<CardToDisplay>) result;
                    } catch (Exception e) {
                        listItems = new ArrayList<>();
                    }

                    mSwipeRefreshWidget.setRefreshing(false);
                    reloadData();

                    // Finishing here completes a default change. A cash choice leaves selectedCard
                    // null, so only RESULT_OK with an empty intent is returned.
                    if (currentTaskState == TASK_STATE.UPDATE_DEFAULT) {
                        Intent intent = new Intent();
                        if (selectedCard != null) {
                            intent.putExtra(BundleKey.CARD_TO_DISPLAY.key, selectedCard);
                        }
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }

                break;
            // On success, the remove event is logged with the card type and class set at
            // confirmation, and the list is refreshed so the deleted card disappears.
            case DELETE_CARD:
                if (isError) {
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errorSb.toString(), null);
                } else {
                    /* Log custom event */
                    eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventRemovePaymentCard);
                    eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventRemovePaymentCard);
                    AppEventLogger.logEventWithName(AppEventLogger.kEventRemovePaymentCard, eventLogger.logParameters(AppEventLogger.kEventRemovePaymentCard));
                    doSync();
                }
                break;
            case SAVE_CARD_SETTING:
                // The progress panel is hidden on both outcomes. An error leaves currentTaskState
                // unchanged, so while it is UPDATE_DEFAULT a later successful refresh still sets
                // the result and finishes.
                hideProgress();
                if (isError) {
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errorSb.toString(), null);
                } else {
                    // Rebuilt from the saved Card only when it is now default; a cleared default
                    // leaves no card. Fields not copied there, such as blocked status, are lost.
                    Card savedCard = (Card) result;
                    selectedCard = savedCard.isDefault ? cardToDisplay(savedCard) : null;
                    doSync();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        // Cleared first so an earlier message never carries over; a null or blank message leaves
        // the buffer empty.
        errorSb.setLength(0);
        if (!LibUtilities.stringIsNullOrEmptyOrBlank(errorMsg)) {
            errorSb.append(errorMsg);
        }
    }

    @Override
    protected void removeRVItem(final int positions[]) {
        final int selectedPosition = positions[0];

        /* Log custom event */
        eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventAttemptRemovePaymentCard);
        eventLogger.setValue(listItems.get(selectedPosition).cardType.toString(), AppEventLogger.kCardType, AppEventLogger.kEventAttemptRemovePaymentCard);
        eventLogger.setValue(listItems.get(selectedPosition).getCardClass(), AppEventLogger.kCardClass, AppEventLogger.kEventAttemptRemovePaymentCard);
        AppEventLogger.logEventWithName(AppEventLogger.kEventAttemptRemovePaymentCard, eventLogger.logParameters(AppEventLogger.kEventAttemptRemovePaymentCard));

        popupDialogManager.showChoiceMessage(DIALOG_TITLE_CONFIRMATION, getString(R.string.info_confirmation_delete_card), getString(R.string.btn_yes), getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                eventLogger.setValue(listItems.get(selectedPosition).cardType.toString(), AppEventLogger.kCardType, AppEventLogger.kEventRemovePaymentCard);
                eventLogger.setValue(listItems.get(selectedPosition).getCardClass(), AppEventLogger.kCardClass, AppEventLogger.kEventRemovePaymentCard);
                deleteCard(listItems.get(selectedPosition));
            }
        }, null);
    }

    @Override
    protected void doSync() {
        // Offline, no task starts and an error is shown instead. messageShown tells the GET_CARDS
        // callback that this fetch opened the wait dialog.
        if (isInternetConnected()) {
            getCardsTask = new GetCardsTask(this, this);

            popupDialogManager.showWaitMessage();
            getCardsTask.messageShown = true;
            getCardsTask.execute();
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_LONG);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_internet_error), getString(R.string.error_internet_error), null);
        }
    }

    private void setDefaultCard(CardToDisplay mCard) {
        // Saving an already-default card is skipped. The progress panel is hidden, and the
        // state returns to READY without a refresh.
        if (!mCard.isDefault) {
            // A non-default card is sent with isDefault set; the SAVE_CARD_SETTING callback then
            // rebuilds selectedCard and refreshes.
            saveCard(prepareCardAsDefault(mCard));
        } else {
            currentTaskState = TASK_STATE.READY;
            hideProgress();
        }
    }

    /**
     * Its only caller passes a card already found default; for a non-default card it does nothing.
     */
    private void removeDefaultCard(CardToDisplay mCard) {
        if (mCard.isDefault) {
            saveCard(prepareCardAsNonDefault(mCard));
        }
    }

    private void saveCard(Card mCard) {
        if (LibUtilities.stringIsNullOrEmptyOrBlank(mCard.cardId)) {
        }

        // The card's own isEditable check gates the network call. When it fails, its errors are
        // shown, no task starts, and handleCallback is not reached for this save. The task runs on
        // NetworkOperator's executor rather than through plain execute.
        if (mCard.isEditable()) {
            saveCardTask = new SaveCardSettingTask(this, this);
            saveCardTask.executeOnExecutor(NetworkOperator.executor(), mCard);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), mCard.errors.toString(), null);
        }
    }

    /**
     * Rebuilds a display card from a saved Card, with cardNumber becoming cardNumberDisplay.
     * isDefault is always true because handleCallback calls it only for cards saved as default.
     */
    private CardToDisplay cardToDisplay(Card mCard) {
        CardToDisplay c = new CardToDisplay();
        c.cardId = mCard.cardId;
        c.cardType = mCard.cardType;
        c.cardNumberDisplay = mCard.cardNumber;
        c.cardName = mCard.cardName;
        c.securityOption = SecurityOption.AUTO;
        c.isDefault = true;
        return c;
    }

    /**
     * Copies id, type, display number and name and forces SecurityOption.AUTO; it differs from
     * prepareCardAsNonDefault only in the isDefault value.
     */
    private Card prepareCardAsDefault(CardToDisplay mCard) {
        Card c = new Card();
        c.cardId = mCard.cardId;
        c.cardType = mCard.cardType;
        c.cardNumber = mCard.cardNumberDisplay;
        c.cardName = mCard.cardName;
        c.securityOption = SecurityOption.AUTO;
        c.isDefault = true;
        return c;
    }

    /**
     * Same field copy as prepareCardAsDefault, with isDefault false, used to clear a card's
     * default flag.
     */
    private Card prepareCardAsNonDefault(CardToDisplay mCard) {
        Card c = new Card();
        c.cardId = mCard.cardId;
        c.cardType = mCard.cardType;
        c.cardNumber = mCard.cardNumberDisplay;
        c.cardName = mCard.cardName;
        c.securityOption = SecurityOption.AUTO;
        c.isDefault = false;
        return c;
    }

    private void deleteCard(CardToDisplay mCard) {
        // Only the card id is sent. The wait dialog is shown without the messageShown flag, and
        // the same timeout as a fetch is posted.
        if (isInternetConnected()) {
            deleteCardTask = new DeleteCardTask(this, this);

            popupDialogManager.showWaitMessage();
            deleteCardTask.execute(mCard.cardId);
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_LONG);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    private void addCard() {
        Intent addCardIntent = new Intent(this, AddCard.class);
        startActivity(addCardIntent);
    }

    private void displayCard(CardToDisplay mCard) {
        Intent cardDetailsIntent = new Intent(this, DisplayCard.class);
        cardDetailsIntent.putExtra(BundleKey.CARD_TO_DISPLAY.key, mCard);
        startActivity(cardDetailsIntent);
    }

    /**
     * The timeout cancels an unfinished fetch or delete, hides the wait dialog and shows a
     * connection error with stopActivityListener. A running save is cancelled silently, with no
     * dialog.
     */
    protected Runnable mStopSyncTask = new Runnable() {
        @Override
        public void run() {
            if (getCardsTask != null && !getCardsTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mSwipeRefreshWidget.setRefreshing(false);
                getCardsTask.cancel(true);
                popupDialogManager.hideWaitMessage();
                popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error), stopActivityListener);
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
}
