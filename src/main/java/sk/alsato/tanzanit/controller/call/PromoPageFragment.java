/*
 * Shows one promo image file in a zoomable view as a single page. newInstance puts the page
 * number, the file path from the item's value and a flag into the arguments, and onCreate keeps
 * only the path. onCreateView decodes the file on the calling thread and forwards each tap to the
 * PROMOVIEW fragment as code 50014 with the tap point. releaseImage drops both the path and the
 * displayed bitmap.
 */
package sk.alsato.tanzanit.controller.call;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import sk.welvilor.common.controls.ImageTouchView;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.DetailItem;
import sk.alsato.tanzanit.controller.BaseFragment;

public class PromoPageFragment extends Fragment {
    String filePath;
    private ImageTouchView imageView;

    public static PromoPageFragment newInstance(int page, DetailItem item, boolean setMaxOnLoad) {
        PromoPageFragment fragment = new PromoPageFragment();
        Bundle args = new Bundle();
        args.putInt("num", page);
        args.putString("file", item.value);
        args.putBoolean("setMaxOnLoad", setMaxOnLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("num");
        filePath = getArguments().getString("file");
        getArguments().getBoolean("setMaxOnLoad");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.item_call_promo_view_page, container, false);
        getActivity();
        imageView = root.findViewById(R.id.item_call_promo_view_page_img);
        imageView.setMaxScale(5);
        imageView.keepZoomOnLayout = true;
        // decodeFile returns null when the path is null or the file cannot be decoded, leaving the
        // view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
        imageView.setOnImgClickListener(new ImageTouchView.OnImageClickListener() {
            @Override
            public void onImageClick(float x, float y) {
                // The host is looked up on every tap; if no PROMOVIEW fragment is found, the tap
                // is ignored.
                Fragment controller = FragmentNavigator.findFragment((AppCompatActivity) getActivity(), "PROMOVIEW");
                if (controller != null) {
                    ((BaseFragment) controller).onItemClick(50014, new PointF(x, y));
                }
            }
        });
        return root;
    }

    /**
     * Works before the view exists, because only the path is cleared then.
     */
    public void releaseImage() {
        filePath = null;
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }
}
