/*
 * Shows one InvoiceDraft or Invoice as a row with its type name, a "code - name" target and its
 * frequency, and makes the whole row clickable. Both types are read the same way. Any other record
 * leaves type and target empty and shows a frequency of 0.
 */
package sk.alsato.tanzanit.controller.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.model.invoice.InvoiceDraft;

public class RegTargetCell extends LinearLayout {

  private TextView typeLabel;
  private TextView targetLabel;
  private TextView frequencyLabel;
  private View.OnClickListener clickListener;

  public RegTargetCell(Context context) {
    super(context);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    li.inflate(R.layout.item_reg_target_cell, this);
    // Inflating into this row does not run its own onFinishInflate, so the label lookups are
    // triggered here.
    onFinishInflate();
  }

  public void bind(BaseRecord item, Fragment parent) {
    String type = null;
    String target = null;
    int frequency = 0;
    if (item instanceof InvoiceDraft) {
      type =  ((InvoiceDraft) item).typeName;
      target = String.format("%s - %s",
              ((InvoiceDraft) item).targetCode,
              ((InvoiceDraft) item).targetName);
      // A frequency of 0 or less falls back to the default, so frequency 0 with default 30 shows
      // "30".
      frequency = ((InvoiceDraft) item).frequency > 0 ?
              ((InvoiceDraft) item).frequency
              : ((InvoiceDraft) item).defaultFrequency;
    } else if (item instanceof Invoice) {
      type =  ((Invoice) item).typeName;
      target = String.format("%s - %s",
              ((Invoice) item).targetCode,
              ((Invoice) item).targetName);
      frequency = ((Invoice) item).frequency > 0 ?
              ((Invoice) item).frequency
              : ((Invoice) item).defaultFrequency;
    }

    typeLabel.setText(type);
    targetLabel.setText(target);
    frequencyLabel.setText(String.format("%s", frequency));

    // Re-applies the stored listener so the row keeps responding after a rebind.
    setOnClickListener(clickListener);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    typeLabel = findViewById(R.id.reg_target_cell_lbType);
    targetLabel = findViewById(R.id.reg_target_cell_lbTarget);
    frequencyLabel = findViewById(R.id.reg_target_cell_lbFrequency);
  }

  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.clickListener = onClickListener;
    // Stored as well as registered, so bind can attach the same listener again.
    super.setOnClickListener(onClickListener);
  }
}
