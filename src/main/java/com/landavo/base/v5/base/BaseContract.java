/*
 * Defines paired presenter and view roles. A presenter is attached to a view with subscribe and
 * released with unSubscribe, and it routes errors to the view's message methods and progress
 * indicator.
 */
package com.landavo.base.v5.base;

import android.support.annotation.StringRes;

public interface BaseContract {

    interface Presenter {
        void subscribe(View view);

        void unSubscribe();

        void handleError(final Throwable e);
    }

    interface View {
        void showErrorMessage(String errorMessage);

        void showSnackBarMessage(String messageText);

        /**
         * The second argument is plain message text despite its name, unlike the two-resource
         * overload below.
         */
        void showErrorMessage(@StringRes int title, String messageErrorId);

        void showErrorMessage(String title, String messageText);

        void showErrorMessage(@StringRes int title, @StringRes int messageErrorId);

        void showSnackBarMessage(@StringRes int messageTextId);

        void showDialog();

        void hideDialog();
    }
}
