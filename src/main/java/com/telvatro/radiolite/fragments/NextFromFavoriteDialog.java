/*
 * Lets the user choose whether the next selection plays from favorites or at random, and saves
 * that choice through StationManager. The dialog has no title and cannot be cancelled. After the
 * layout is inflated, onActivityCreated wires the views and pre-checks the radio button that
 * matches the stored preference. The change listener is registered only after that check, so the
 * initial check does not fire it. Choosing favorites with fewer than two favorites keeps the
 * dialog open and shows a warning; otherwise, and for the random option, a toast confirms the
 * choice and the dialog closes.
 */
package com.telvatro.radiolite.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.AddFavoritesActivity;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationManager;

public class NextFromFavoriteDialog extends DialogFragment
    implements RadioGroup.OnCheckedChangeListener {

  /**
   * Warning view that onCheckedChanged makes visible when favorites is chosen without enough
   * favorites; it is assigned in setUpViews, so the listener depends on setUpViews having run
   * first.
   */
  private View mFavWarning;


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
    // Blocks back-button dismissal; together with setCanceledOnTouchOutside(false) below, the
    // dialog closes only through its own controls or a selection.
    setCancelable(false);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_next_from_fav, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // getDialog() is non-null by this point of the lifecycle, so outside touches can be disabled
    // here.
    getDialog().setCanceledOnTouchOutside(false);
    setUpViews();
  }

  private void setUpViews() {
    getView().findViewById(R.id.next_from_fav_ib_close).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        }
    );
    getView().findViewById(R.id.next_from_fav_button_no_thanks).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        }
    );
    mFavWarning = getView().findViewById(R.id.next_from_fav_tv_warning);

    TextView addFav = getView().findViewById(R.id.next_from_fav_tv_add_fav);
    // OR-ing in the underline flag keeps any paint flags the text view already has.
    addFav.setPaintFlags(addFav.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    addFav.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the add-favorites screen and closes the dialog without changing the stored
        // preference.
        startActivity(new Intent(getContext(), AddFavoritesActivity.class));
        dismiss();
      }
    });
    RadioGroup rg = getView().findViewById(R.id.next_from_fav_rg);
    boolean isFavEnabled = StationManager.getInstance().isPlayFavoritesOnNextSelection(getContext());
    // The button is checked before the listener is attached, so restoring the saved state does not
    // save it again or dismiss the dialog.
    rg.check(isFavEnabled ? R.id.next_from_fav_rb_fav : R.id.next_from_fav_rb_rand);
    rg.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(RadioGroup radioGroup, int checked) {
    switch (checked) {
      case R.id.next_from_fav_rb_fav:
        // The favorites preference is saved even when validation fails; the dialog then stays open
        // with the warning, so the user can add favorites or switch to random.
        StationManager.getInstance().setPlayNextSelectionAsFavorites(getContext(), true);
        if (!validateFavorite()) {
          mFavWarning.setVisibility(View.VISIBLE);
        } else {
          Toast.makeText(getContext(), R.string.your_fav_pref, Toast.LENGTH_LONG).show();
          dismiss();
        }
        break;
      case R.id.next_from_fav_rb_rand:
        StationManager.getInstance().setPlayNextSelectionAsFavorites(getContext(), false);
        Toast.makeText(getContext(), R.string.your_random_pref, Toast.LENGTH_LONG).show();
        dismiss();
        break;
      default:
        break;
    }
  }

  //Needs at least two favorites
  private boolean validateFavorite() {
    // Passes only with two or more favorites: one favorite gives 1 > 1, which is false.
    return RadioManager.getInstance().getAllFavoritesToDisplay(getContext()).size() > 1;
  }
}
