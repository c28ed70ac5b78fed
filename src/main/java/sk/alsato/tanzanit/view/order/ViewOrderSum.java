/*
 * Shows an order's two sums and the percentage discount between them. The constructor inflates the
 * layout into this view and binds the value views, after which showSummary fills them from an
 * Order.
 */
package sk.alsato.tanzanit.view.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.util.NumberUtils;
import d.a.a.util.TextUtil;

public class ViewOrderSum extends LinearLayout {
	/**
	 * Set by initViews during construction and written by showSummary.
	 */
	private TextView sumValue1;
	private TextView sumValue2;
	private TextView discountValue;
	
	public ViewOrderSum(Context context, AttributeSet attSet) {
		super(context, attSet);
		this.inflateLayout(context);
	}
	
	/**
	 * Looks up views in the inflated layout; it keeps only the three value views in fields.
	 */
	private void initViews() {
		LinearLayout vOrderSum = findViewById(R.id.view_order_sum_vOrderSum);
		TextView label1 = findViewById(R.id.view_order_sum_lbTitleSum1);
		sumValue1 = findViewById(R.id.view_order_sum_lbSum1);
		TextView label2 = findViewById(R.id.view_order_sum_lbTitleSum2);
		sumValue2 = findViewById(R.id.view_order_sum_lbSum2);
		TextView label3 = findViewById(R.id.view_order_sum_lbTitleDiscount);
		discountValue = findViewById(R.id.view_order_sum_lbDiscount);
	}
	
	private void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_order_sum, this);
		// bind the child views right after inflating
		this.onFinishInflate();
	}
	
	public void showSummary(Order order){
		sumValue1.setText(TextUtil.formatNumberWithUnit(order.sum1, 2, order.currencyCode));
		sumValue2.setText(TextUtil.formatNumberWithUnit(order.sum2, 2, order.currencyCode));
		double discountRatio = 0.0;
		// If either sum is zero or negative, the discount stays 0, which also avoids dividing by
		// zero.
		if (order.sum1 > 0.0 && order.sum2 > 0.0) {
			// The discount of sum2 from sum1 as a percentage, rounded to one decimal: sum1 200 and
			// sum2 150 give 25.0.
			discountRatio = NumberUtils.roundDecimals(100.0 - order.sum2 / order.sum1 * 100.0, 1);
		}
		// The doubled percent sign in the format string prints a literal percent sign after the
		// number.
		discountValue.setText(String.format("%s %%", TextUtil.formatNumber(discountRatio, 1)));
	}
	
	/**
	 * Called from inflateLayout, so views are bound only after the layout exists.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
}
