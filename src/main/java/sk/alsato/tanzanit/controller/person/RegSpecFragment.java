/*
 * Dialog that lets the user pick one specialisation for either a Task (regSpecItem) or a Position
 * (regSpecDbItem) and hands the edited record back to its form. The caller sets one of the two
 * records, the matching saveController or saveListener, and specList before showing it. onResume
 * prefills specButton once, and tapping the button opens the right sidebar picker. onPayloadAdded
 * takes the choice back into the button, and the confirm button runs saveSpec, which writes the
 * choice into the record and closes the dialog. specButton's tag holds the chosen id throughout,
 * with 0 meaning none.
 */
package sk.alsato.tanzanit.controller.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.a.a.util.KeyboardUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.records.Position;
import sk.alsato.tanzanit.records.Task;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;

public class RegSpecFragment extends BaseFragment implements RightFragmentListener {

  private LinearLayout specLayout;
  private ViewBox1 specBox;
  private ViewButtonBox1 specButton;
  private Button confirmButton;
  private Button cancelButton;

  /**
   * Receives the Task on save, so it must be set whenever regSpecItem is.
   */
  public RegisterEditFragment saveController;
  /**
   * Receives the Position on save, so it must be set whenever regSpecDbItem is.
   */
  public PersonEditFragment saveListener;
  Task regSpecItem;
  Position regSpecDbItem;
  /**
   * Passed to the picker as its category list, and onPayloadAdded swaps the chosen id in it, so it
   * must not be null.
   */
  ClassifierList specList;

  @Override
  public String getTitle() {
    return AppPrefs.getStringRes(R.string.app_name);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    bindViews(getView());
    setupViews();
  }

  /**
   * Assign variables to their views.
   *
   * @param rootView the fragment's root view
   */
  public void bindViews(View rootView) {
    this.specLayout = rootView.findViewById(R.id.reg_spec_vSpec);
    this.specBox = rootView.findViewById(R.id.reg_spec_boxSpec);
    this.specButton = rootView.findViewById(R.id.reg_spec_btnSpec);
  }

  /**
   * Sets up the dialog buttons, the width and the click listeners.
   */
  public void setupViews() {
    cancelButton = specBox.cancelButton;
    confirmButton = specBox.okButton;
    ViewGroup.LayoutParams layoutParams = specLayout.getLayoutParams();
    // The dialog is 60% of the shorter screen side, so 1080 px gives 648 px.
    layoutParams.width = (int) (AppPrefs.smallerScreenSide * 0.6);
    specBox.setupButton(cancelButton, 12);
    specBox.setupButton(confirmButton, 8);
    specButton.setOnClickListener(this);
    specBox.setOnClickListener(this);
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState
          ) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_reg_spec, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments();
  }

  /**
   * itemType is the id of the clicked view; this returns true for the two views this dialog
   * handles and false for any other.
   */
  @Override
  public boolean onItemClick(int itemType, Object tag) {
    boolean ret = false;
    int res = 0;
    switch (itemType) {
      case R.id.reg_spec_btnSpec:
        showSpecPicker();
        ret = true;
        break;
      case R.id.reg_spec_boxSpec:
        // For the button box the tag is the pressed button, and that button's own tag is compared
        // with the ok and cancel button ids.
        res = (int) ((View) tag).getTag();
        if (res == confirmButton.getId()) {
          saveSpec();
        } else if ( res == cancelButton.getId()) {
          KeyboardUtil.hideKeyboardFragment(this);
          FragmentNavigator.hideDialog(getAppCompatActivity());
        }
        ret = true;
        break;
    }
    return ret;
  }

  @Override
  public void onPayloadRemoved(RightFragment fragment, Payload data) {

  }

  @Override
  public void onPayloadAdded(RightFragment fragment, Payload data) {
    if (data != null) {
      // Only type 1 payloads carry a Classifier chosen in the spec picker; other payloads are
      // ignored.
      if (data.type == 1) {
        // Replaces the previous choice in specList: with tag 5 and a pick of id 7, id 5 is removed
        // and a Classifier holding only id 7 is added.
        if ((int) (specButton.getTag()) > 0) {
          specList.removeById((int) (specButton.getTag()));
        }
        Classifier chosen = (Classifier) data.value;
        specButton.setTag(chosen.id);
        specButton.code = chosen.code;
        specButton.setText(chosen.name);
        Classifier spec = new Classifier();
        spec.id = chosen.id;
        specList.add(spec);
      }
    }
  }

  /**
   * Opens the right sidebar with the specialisation picker.
   */
  private void showSpecPicker() {
    ViewStyler.applyColors(specButton.textView, false, 0, R.color.TRANSPARENT_COLOR);
    Booking screen = new Booking();
    screen.kind = 1;
    screen.titleRes = R.string.Right_TitleSpec;
    screen.category = this.specList;
    // The picker's classifierType follows which record is being edited, and the Task wins if both
    // are set.
    if (regSpecItem != null) {
      screen.classifierType = 8;
    } else if (regSpecDbItem != null) {
      screen.classifierType = 9;
    }
    setupRightSidebar(17, screen, this);
  }

  /**
   * Runs its body once per fragment instance. The tag is set to 0 ("nothing chosen") before
   * anything else, because saveSpec and onPayloadAdded unbox it to int and would throw on a
   * null tag.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (initialized == false) {
      initialized = true;
      specButton.setTag(0);
      // With no record to edit, the button stays at tag 0.
      if (regSpecItem == null && regSpecDbItem == null) {
        return;
      }
      // A typeCode or code of 0 means there is no specialisation yet, so nothing is prefilled.
      if (regSpecItem != null && regSpecItem.typeCode == 0 ) {
        return;
      }
      // regSpecDbItem cannot be null here, because the case with both records null has already
      // returned.
      if (regSpecItem == null && regSpecDbItem.code == 0) {
        return;
      }
      fillButton();
    }
  }

  /**
   * Fills specButton with the item's current specialisation.
   */
  public void fillButton() {
    if (regSpecItem != null) {
      specButton.setTag(regSpecItem.typeCode);
      specButton.code = regSpecItem.title;
      specButton.setText(regSpecItem.comment);
    } else if (regSpecDbItem != null) {
      specButton.setTag(regSpecDbItem.code);
      specButton.code = regSpecDbItem.title;
      specButton.setText(regSpecDbItem.description);
    }
  }

  /**
   * Validates the chosen specialisation and hands the item to the owning form.
   */
  public void saveSpec() {
    KeyboardUtil.hideKeyboardFragment(this);
    TextView error = null;
    // Tag 0 means nothing was chosen, so the field is coloured as an error and the dialog stays
    // open.
    if ((int) (specButton.getTag()) == 0) {
      ViewStyler.applyColors(specButton.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
      error = specButton.textView;
    }
    if (error != null) {
      return;
    }
    // The Task path takes precedence, and only the record that was set is written and passed on.
    if (regSpecItem != null) {
      int oldSpec = regSpecItem.typeCode;
      regSpecItem.typeCode = (int) (specButton.getTag());
      regSpecItem.title = specButton.code;
      regSpecItem.comment = specButton.getText();
      saveController.addSpec(regSpecItem);
    } else if (regSpecDbItem != null) {
      int oldSpec = regSpecDbItem.code;
      regSpecDbItem.code = (int) (specButton.getTag());
      regSpecDbItem.title = specButton.code;
      regSpecDbItem.description = specButton.getText();
      saveListener.addSpec(regSpecDbItem);
    }
    // Closes only after a successful save, because the error path returned above.
    FragmentNavigator.hideDialog(getAppCompatActivity());
  }

}
