/*
 * Edits a note for the driver. The text arrives in the NOTES_TO_DRIVER extra, and tapping Done
 * returns the trimmed text under the same key with RESULT_OK and closes the screen. While the user
 * types, a counter shows how many characters remain under the configured limit. A warning icon and
 * a red counter appear once the text passes the warning limit. The Done item is redrawn blue when
 * the field holds any text and grey otherwise. The up button closes the screen without setting a
 * result.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.global.BundleKey;

public class DriverNotesActivity extends CabsBaseActivity {

    /**
     * Both limits come from integer resources bound in ButterKnife.bind, so they stay 0 until
     * onCreate has bound them.
     */
    @BindInt(R.integer.notes_character_limit)
    int lengthOfCharacter;
    @BindInt(R.integer.notes_warning_character_limit)
    int lengthOfCharacterWarning;

    /**
     * One SpannableString is reused for the menu title, and each recolour adds a new colour span
     * over its full length.
     */
    private SpannableString addText = new SpannableString("Done");

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.driver_note_editText)
    TextInputEditText noteEditText;
    @BindView(R.id.textOverflow)
    TextView textOverflow;
    @BindView(R.id.warningImage)
    ImageView warningImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_note);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notes_to_driver_label);

        Bundle dataBundle = getIntent().getExtras();

        // The counter starts at the full limit and is overwritten below when a note is prefilled.
        textOverflow.setText(getString(R.string.character_counter, lengthOfCharacter));
        if (dataBundle != null && dataBundle.containsKey(BundleKey.NOTES_TO_DRIVER.key)) {
            String noteToDriver = dataBundle.getString(BundleKey.NOTES_TO_DRIVER.key);
            noteEditText.setText(noteToDriver);
            // Puts the cursor after the prefilled text.
            noteEditText.setSelection(noteEditText.getText().length());
            // The watcher is attached only after the prefill, so setText above does not trigger
            // it. The counts are updated by hand here instead, except when the extra holds null.
            if (noteToDriver != null)
                updateCharacterCounts(noteToDriver);
        }
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateCharacterCounts(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        noteEditText.requestFocus();
    }

    private void updateCharacterCounts(String editTextString) {
        // The remaining count is the limit minus the length and is not clamped: with a limit of
        // 200 and 210 characters typed, it shows -10.
        int currentLength = lengthOfCharacter - editTextString.length();
        textOverflow.setText(getString(R.string.character_counter, currentLength));

        // Makes onPrepareOptionsMenu run again so the Done colour follows the current text.
        invalidateOptionsMenu();
        // The warning shows only when the length is strictly above the warning limit; at exactly
        // that length it stays hidden.
        if (editTextString.length() > lengthOfCharacterWarning) {
            if (warningImage.getVisibility() != View.VISIBLE)
                warningImage.setVisibility(View.VISIBLE);
            textOverflow.setTextColor(ContextCompat.getColor(this, R.color.dark_red));
        } else {
            if (warningImage.getVisibility() != View.INVISIBLE)
                warningImage.setVisibility(View.INVISIBLE);
            textOverflow.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        }
    }

    private void submitDriverNote(String note) {
        Intent intent = new Intent();
        intent.putExtra(BundleKey.NOTES_TO_DRIVER.key, note);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        addText.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, addText.length(), 0);
        menu.findItem(R.id.action_add).setTitle(addText);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the untrimmed length, so text of only spaces shows Done in blue even though
        // selecting it does nothing.
        if (noteEditText.getText().length() > 0) {
            addText.setSpan(new ForegroundColorSpan(Color.parseColor("#3F51B5")), 0, addText.length(), 0);
            menu.findItem(R.id.action_add).setTitle(addText);
        } else {
            addText.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, addText.length(), 0);
            menu.findItem(R.id.action_add).setTitle(addText);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish is called, and the item then falls through to the superclass handler.
                finish();
                break;
            case R.id.action_add:
                // A note that trims to empty is not submitted; the screen stays open and the item
                // still counts as handled.
                String note = noteEditText.getText().toString().trim();
                if (note.length() > 0)
                    submitDriverNote(note);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
